/*
 * A canvas that runs the whole game on a loop: its own thread calls Update and then repaint about
 * every 50 ms. Key events only set or clear bits in _keys, which Update reads on the next frame.
 * On the TITLE screen the keys pick the level, mode and music, and FIRE calls Start_Race. In RACE,
 * Update handles speed, steering, bends (through Road), opponents and collisions until _dist
 * reaches 720000, which switches to RESULT. On RESULT, FIRE returns to the title. paint draws
 * whichever state is current, using RoadX and the per-row offsets that Road leaves in _decalX.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable
{

	public GameScreen()
	{
		_mode = 0;
		_level = 0;
		_difficulty = Opponent.NICE;
		_rand = new Random();
		_speed = 0;
		_dist = 0;
		_cptMain = 0;
		_cptText = 0;
		_roadX = 0;
		_decalX = new int[64];
		_bend = false;
		_inBend = false;
		_bendX = 0;
		_bendY = 0;
		_Y = 40;
		_vY = 10;
		_z = false;
		_escape = 0;
		_cptEscape = 0;
		_isMusic = 0;
		_state = TITLE;
		_keys = 0;
		_opponents = new Opponent[0];
		_sound = new Sound(this);
		String locale = System.getProperty("microedition.locale");
		// The two-letter code's index in the list, divided by 3, gives the language number, so
		// "de" at index 3 gives 1. An unknown or missing locale gives 2, the third entry.
		int lang = locale == null ? -1 : "fr de en es it pt".indexOf(locale.substring(0, 2));
		_text = new MultiOutPut(Image2.SCREENWIDTH, Image2.SCREENHEIGHT, 0, 1, lang < 0 ? 2 : lang / 3);
		_car = new Image2("/gfx/car.png", 1, 1);
		_opp = new Image2("/gfx/opponent.png", 3, 15);
	}

	public void run()
	{
		while(true)
		{
			Update();
			repaint();
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e) { }
		}
	}

	int Abs(int a)
	{
		return a < 0 ? -a : a;
	}

	void Start_Race()
	{
		_difficulty = _diff[_level];
		// The last level, 6, races a single opponent; every other level has three.
		Opponent opponents[] = new Opponent[_level == 6 ? 1 : 3];
		for(byte i = 0; i < opponents.length; i++)
		{
			opponents[i] = new Opponent(this, i);
			opponents[i].Init();
		}
		// The array is swapped in only after every opponent is initialised.
		_opponents = opponents;
		_speed = 0;
		_dist = 0;
		_roadX = 0;
		_decalX = new int[64];
		_bend = false;
		_inBend = false;
		_bendY = 0;
		_escape = 0;
		_cptEscape = 0;
		_sound.Load("/snd/race.mid", true, true, 0);
		_sound.Load("/snd/end.mid", true, false, 1);
		_sound.Start_Music(0);
		_state = RACE;
	}

	protected void keyPressed(int key)
	{
		int action = getGameAction(key);
		// Each game action owns one bit, so several held keys are tracked at once until
		// keyReleased clears them.
		_keys |= 1 << action;
		if(_state == TITLE)
		{
			// The level stays within 0 to 6, the indices of _diff.
			if(action == LEFT && _level > 0)
				_level--;
			else
			if(action == RIGHT && _level < 6)
				_level++;
			else
			if(action == UP || action == DOWN)
				_mode = (byte)(1 - _mode);
			else
			if(key == KEY_POUND)
				_isMusic = (byte)(1 - _isMusic);
			else
			if(action == FIRE)
				Start_Race();
		} else
		if(_state == RESULT && action == FIRE)
		{
			// Leaving the results screen stops the end tune and frees the loaded tunes; Start_Race
			// loads them again.
			_sound.Stop_Music();
			_sound.Free_Music();
			_state = TITLE;
		}
		repaint();
	}

	protected void keyReleased(int key)
	{
		_keys &= ~(1 << getGameAction(key));
	}

	//left end of road line y, 0 the horizon
	int RoadX(int y)
	{
		// With no steering and no bend, row 0 starts at x 49 and row 63 at -14, where the road is
		// 156 wide. Steering adds _roadX*y/6, so _roadX 6 shifts row 60 left by 60.
		return 49 - y - (_roadX * y) / 6 + _decalX[y];
	}

	int Position()
	{
		// An opponent with a smaller _posY than the car's top row counts as ahead, so a start with
		// all three ahead gives position 4.
		int p = 1;
		for(byte i = 0; i < _opponents.length; i++)
			if(_opponents[i]._posY < _Y)
				p++;
		return p;
	}

	void Update()
	{
		_cptMain++;
		_cptText++;
		if(_state != RACE)
			return;
		// Holding UP adds 10 a frame, reaching the 600 cap in 60 frames; DOWN brakes 30 and
		// coasting loses 5, never below 0.
		if((_keys & (1 << UP)) != 0)
			_speed = Math.min(_speed + 10, 600);
		else
		if((_keys & (1 << DOWN)) != 0)
			_speed = Math.max(_speed - 30, 0);
		else
			_speed = Math.max(_speed - 5, 0);
		if(_cptMain % 2 == 0)
		{
			if((_keys & (1 << LEFT)) != 0)
				_roadX--;
			if((_keys & (1 << RIGHT)) != 0)
				_roadX++;
		}
		// The car's bottom row is _Y+_vY, 50. With x = 49-50 = -1, the road spans -1 to 129, which
		// contains column 64, so the car is on the road.
		int x = RoadX(_Y + _vY);
		if(64 < x || 64 > x + 30 + 2 * (_Y + _vY)) //off the road
			_speed = Math.min(_speed, 200);
		Road();
		_z = false;
		for(byte i = 0; i < _opponents.length; i++)
		{
			Opponent o = _opponents[i];
			o.Update();
			// A hit needs the opponent inside the car's rows 40 to 50 and within 12 pixels of its
			// column. It is pushed 8 pixels to its own side, crashes only if the car is faster,
			// and the car's speed is always halved.
			if(o._onScreen && !o._boom && !o._repair && o._posY >= _Y && o._posY <= _Y + _vY && Abs(o._posX - 64) <= 12)
			{
				o._decalX = o._posX < 64 ? -8 : 8;
				if(_speed > o._speed)
					o._boom = true;
				_speed /= 2;
			}
		}
		// At the full speed of 600 the finish is 1200 frames away, about a minute at the 50 ms
		// sleep.
		_dist += _speed;
		if(_dist >= 720000)
		{
			_state = RESULT;
			_cptText = 0;
			_sound.Stop_Music();
			_sound.Start_Music(1);
		}
	}

	void Road()
	{
		// With no bend under way, each frame has about a 1 in 100 chance of starting one, with
		// strength 1 to 3 and a random side.
		if(!_bend && !_inBend && Abs(_rand.nextInt() % 100) == 0)
		{
			_bend = true;
			_bendY = 0;
			_bendX = 1 + Abs(_rand.nextInt() % 3);
			if(_rand.nextInt() < 0)
				_bendX = -_bendX; //left
		}
		if(!_bend && !_inBend)
			return;
		// At speed 600, _bendY grows by 6 a frame, so the entry passes 63 on its 11th frame. An
		// equally long exit follows, and then both flags are false. At speed 0 the bend does not
		// advance.
		_bendY += _speed / 100;
		if(_bendY > 63)
		{ //the bend ends and its exit begins, or the exit ends
			_inBend = _bend;
			_bend = false;
			_bendY = 0;
		}
		// During the exit, every 8th frame pushes the road against the bend's side unless the
		// player holds the key toward that side.
		if(_inBend && _cptMain % 8 == 0 && (_keys & (1 << (_bendX < 0 ? LEFT : RIGHT))) == 0)
			_roadX -= _bendX;
		for(int y = 0; y < 64; y++)
		{
			int d = 0;
			if(_bend && y < _bendY)
				d = _bendY - y;
			else
			if(_inBend)
				d = 64 - Math.max(y, _bendY);
			// In the entry, only rows above _bendY curve, by (_bendY-y)^2/256. With _bendX -3,
			// _bendY 12 and y 0, that is -432/256, which Java truncates to -1. In the exit the
			// curve fades as _bendY grows.
			_decalX[y] = _bendX * d * d / 256;
		}
	}

	protected void paint(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if(_state == TITLE)
		{
			_text.print(g, 20, 20, 0);
			_text.printValue(g, 90, 20, _mode + 1);
			_text.print(g, 20, 40, 1);
			_text.printValue(g, 90, 40, _level + 1);
			_text.print(g, 0, 70, 2 + _isMusic, 2);
			_text.print(g, 0, 100, 4, 2);
			return;
		}
		if(_state == RESULT)
		{
			// _cptText was reset on arrival, so the win or loss text is revealed over successive
			// frames.
			_text.printLen(g, 20, 40, Position() == 1 ? 6 : 7, _cptText);
			_text.print(g, 20, 70, 5);
			_text.printValue(g, 90, 70, Position());
			return;
		}
		g.setClip(Image2.OFFSET_X, Image2.OFFSET_Y, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		g.setColor(0x6080ff); //sky
		g.fillRect(Image2.OFFSET_X, Image2.OFFSET_Y, Image2.SCREENWIDTH, 64);
		g.setColor(0x208020); //grass
		g.fillRect(Image2.OFFSET_X, 108, Image2.SCREENWIDTH, 64);
		g.setColor(0x808080);
		for(int y = 0; y < 64; y++)
			g.fillRect(Image2.OFFSET_X + RoadX(y), 108 + y, 30 + 2 * y, 1);
		// When _z is set, the car goes under the opponents; otherwise it is drawn after them, on
		// top.
		if(_z)
			_car.draw(g, 64, 64 + _Y + _vY, 32 | 2);
		for(byte i = 0; i < _opponents.length; i++)
		{
			Opponent o = _opponents[i];
			if(o._onScreen)
				_opp.drawFrame(g, o._posX, 64 + o._posY, (o._sprite * 5 + o._zoom) * 3 + o._anim, 32 | 2);
		}
		g.setClip(Image2.OFFSET_X, Image2.OFFSET_Y, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		if(!_z)
			_car.draw(g, 64, 64 + _Y + _vY, 32 | 2);
		_text.printValue(g, 0, 2, _speed, 8);
		_text.print(g, 2, 2, 5);
		_text.printValue(g, 70, 2, Position());
	}

	static final byte TITLE = 0;
	static final byte RACE = 1;
	static final byte RESULT = 2;
	/**
	 * Difficulty for each level 0 to 6.
	 */
	static final byte _diff[] = {
		Opponent.NICE, Opponent.NICE, Opponent.NORMAL, Opponent.NORMAL, Opponent.AGRESSIVE, Opponent.AGRESSIVE, Opponent.FINAL
	};
	byte _mode;
	byte _level;
	byte _difficulty;
	Random _rand;
	int _speed;
	int _dist;
	int _cptMain;
	int _cptText;
	int _roadX;
	/**
	 * Extra horizontal shift of each of the 64 road rows, caused by the current bend.
	 */
	int _decalX[];
	boolean _bend;
	boolean _inBend;
	int _bendX;
	int _bendY;
	/**
	 * The car's top road row; with _vY it bounds the rows used for collisions and the car's
	 * drawing position.
	 */
	int _Y;
	int _vY;
	boolean _z;
	byte _escape;
	byte _cptEscape;
	byte _isMusic;
	byte _state;
	int _keys;
	Opponent _opponents[];
	Sound _sound;
	MultiOutPut _text;
	Image2 _car;
	Image2 _opp;
}
