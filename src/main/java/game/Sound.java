/*
 * Holds one media player per slot, up to _nbFiles of them. Load builds a realized, prefetched MIDI
 * or WAV player from a resource, set to loop forever or play once, and ignores load errors.
 * Start_Music plays one slot, and Stop_Music stops every loaded player.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound
{

	public Sound(GameScreen gs)
	{
		_curMusic = 0;
		_gs = gs;
		_sp = new Player[_nbFiles];
		_in = new InputStream[_nbFiles];
	}

	void Free_Music()
	{
		for(byte i = 0; i < _nbFiles; i++)
			_sp[i] = null;

		System.gc();
	}

	void Load(String file, boolean isMidi, boolean isLoop, int i)
	{
		try
		{
			_in[i] = getClass().getResourceAsStream(file);
			if(isMidi)
				_sp[i] = Manager.createPlayer(_in[i], "audio/midi");
			else
				_sp[i] = Manager.createPlayer(_in[i], "audio/x-wav");
			_sp[i].realize();
			if(isLoop)
			    _sp[i].setLoopCount(-1);
			else
			    _sp[i].setLoopCount(1);
			_sp[i].prefetch();
		}
		catch(MediaException e) { }
		catch(IOException e) { }
		catch(IllegalArgumentException e) { }
	}

	void Start_Music(int i)
	{
		// Nothing starts when _isMusic is 1 or the slot is empty, and nothing starts while any
		// other player is in the STARTED state.
		if(_gs._isMusic == 1 || _sp[i] == null)
			return;
		for(byte j = 0; j < _nbFiles; j++)
			if(_sp[j] != null && _sp[j].getState() == Player.STARTED)
				return;

		try
		{
			_sp[i].start();
		}
		catch(MediaException e) { }
	}

	void Stop_Music()
	{
		try
		{
			for(byte i = 0; i < _nbFiles; i++)
				if(_sp[i] != null)
					_sp[i].stop();

		}
		catch(MediaException e) { }
	}

	static final byte _nbFiles = 7;
	GameScreen _gs;
	Player _sp[];
	int _curMusic;
	InputStream _in[];
}
