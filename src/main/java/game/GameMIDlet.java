/*
 * The first startApp builds one GameScreen, runs it on its own thread and shows it, and later
 * starts reuse it. Pausing stops the music, and destroying also frees it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

	public GameMIDlet()
	{
		_gs = null;
	}

	protected void startApp()
	{
		if(_gs == null)
		{
			_gs = new GameScreen();
			new Thread(_gs).start();
		}
		Display.getDisplay(this).setCurrent(_gs);
	}

	protected void pauseApp()
	{
		_gs._sound.Stop_Music();
	}

	protected void destroyApp(boolean unconditional)
	{
		_gs._sound.Stop_Music();
		_gs._sound.Free_Music();
	}

	GameScreen _gs;
}
