/*
 * Drives one computer car whose depth _posY runs relative to the player, with 0..55 being the
 * visible band. Init places it behind the start according to game mode and level, resets its state
 * and picks a lane. Update runs each frame: it reads the player's speed, the road curve and the
 * bend data from GameScreen and moves the car through driving, crashed (_boom) and repairing
 * states. Under the final difficulty it also drives the shared escape counters, and it sets _gs._z
 * once the car passes below the player.
 */
package game;

public class Opponent
{

	public Opponent(GameScreen gs, byte pnum)
	{
		_posX = 0;
		_posY = 0;
		_decalX = 0;
		_pos = 0;
		_speed = 0;
		_speedX = 0;
		_speedMax = 0;
		_acc = 0;
		_zoom = 0;
		_boom = false;
		_cptBoom = 0;
		_repair = false;
		_cptRepair = 0;
		_anim = 0;
		_sprite = 0;
		_onScreen = false;
		_gs = gs;
		_num = pnum;
		// Consecutive car numbers cycle through three sprites.
		_sprite = (byte)(_num % 3);
	}

	void Init()
	{
		if(_gs._mode == 0)
		{
			// In mode 0 the cars are staggered by the level delay, so car 2 on level 1 starts at
			// -10-2*150 = -310.
			_posY = (-10 - _num * _delay[_gs._level]);
			_speedMax = 460;
			_acc = 20;
		} else
		{
			_speedMax = _speedM[_gs._level];
			_acc = _accel[_gs._level];
			switch(_gs._level) {
			    case 0:
			        _posY = (-10 - _num * 150);
			        break;
			    case 1:
			        _posY = (-100 - _num * 400);
			        break;
			    case 2:
			        _posY = (-10 - _num * 250);
			        break;
			    case 3:
			        _posY = (-10 - _num * 150);
			        break;
			    case 4:
			    case 5:
			        _posY = (-120 - _num * 600);
			        break;
				case 6:
					_posY = -150;
					break;
			}
		}
		// A lane value of 2 is replaced by 1, so lane 2 is never chosen here.
		_pos = 1 + _gs.Abs(_gs._rand.nextInt() % 3);
		if(_pos == 2)
			_pos = 1;
		_decalX = 0;
		_speed = 0;
		_speedX = 0;
		_zoom = 0;
		_boom = false;
		_cptBoom = 0;
		_repair = false;
		_cptRepair = 0;
	}

	void Update()
	{
		// dsp is positive when the player is faster, which moves this car down the screen; every
		// other frame it moves by dsp/40, so 500 against 460 gives +1.
		int dsp = _gs._speed - _speed;
		if(_speed < _speedMax)
			_speed += _acc;
		else
		if(_speed > _speedMax)
			_speed = _speedMax;
		_onScreen = true;
		if(_posY <= 5)
			_onScreen = false;
		else
		if(_posY > 55)
			_onScreen = false;
		if(_boom == false && _repair == false)
		{
			if(_gs._cptMain % 2 == 0)
				_posY += dsp / 40;
			// The screen X is recomputed only while 0 < _posY < 64, and _decalX eases back toward
			// 0 by one pixel per frame.
			if(_posY > 0 && _posY < 140 - 76)
			{
				if(_decalX < 0)
					_decalX++;
				else
				if(_decalX > 0)
					_decalX--;
				_posX = (49 - _posY) + _decalX - (_gs._roadX * _posY) / 6 + _gs._decalX[_posY] + ((30 + (_posY * 2)) * _pos) / 4;
			}
			switch(_gs._difficulty) {
			    case NORMAL:
			        if(_posY > 45 && _posY < 60)
			            _speedMax = 500;
			        else
			            _speedMax = _speedM[_gs._level];
			        break;
			    case AGRESSIVE:
			        if(_posY <= 60 && _posY >= 45)
			            _speedMax = 540;
			        else
			            _speedMax = _speedM[_gs._level];
			        break;
			    case FINAL:
			        // Crossing depth 40 starts the escape step (0→1, or 2→3). The counter then
			        // runs past 100 before _escape advances again, and the car uses the top speed
			        // 680 while it runs.
			        if(_posY > 40 && _gs._escape == 0)
			        {
			            _gs._escape = 1;
			            _gs._cptEscape = 1;
			        } else
			        if(_posY > 40 && _gs._escape == 2)
			        {
			            _gs._escape = 3;
			            _gs._cptEscape = 1;
			        }
			        if(_gs._cptEscape > 0)
			        {
			            _gs._cptEscape++;
			            if(_gs._cptEscape > 100)
			            {
			                _gs._cptEscape = 0;
			                _gs._escape++;
			            }
			            _speedMax = 680;
			        } else
			        if(_gs._escape == 0)
			            _speedMax = 560;
			        else
			            _speedMax = 520;
			        break;
			}
			if(_speedX < 0)
			    _anim = 0;
			else
			if(_speedX > 0)
			    _anim = 2;
			else
			    _anim = 1;
		} else
		if(_boom)
		{
			// A crashed car stops and drifts down by an amount set by the player's speed. _cptBoom
			// rises every other frame, so after it exceeds 5 the car becomes hidden and moves to
			// repair.
			_speed = 0;
			if(_gs._speed > 350)
			    _posY += 6;
			else
			if(_gs._speed > 200)
			    _posY += 4;
			else
			if(_gs._speed > 100)
			    _posY += 2;
			if(_gs._cptMain % 2 == 0)
			    _cptBoom++;
			if(_cptBoom > 5)
			{
			    _onScreen = false;
			    _boom = false;
			    _repair = true;
			    _cptRepair = 0;
			}
		} else
		if(_repair)
		{
			if(_gs._speed > 350)
			    _posY += 6;
			else
			if(_gs._speed > 200)
			    _posY += 4;
			else
			if(_gs._speed > 100)
			    _posY += 2;
			// Repair ends once the counter passes 50 frames.
			_cptRepair++;
			if(_cptRepair > 50)
			    _repair = false;
		}
		// The zoom level is depth/10 clamped to 0..ZOOM_MAX, so _posY 37 gives 3.
		_zoom = (byte)(_posY / 10);
		if(_zoom < 0)
			_zoom = 0;
		if(_zoom > ZOOM_MAX)
			_zoom = ZOOM_MAX;
		_speedX = 0;
		// A sideways lean is set only while the bend's Y lies within 15 above to 5 below the car;
		// it takes the sign of _bendX.
		if((_gs._bend || _gs._inBend) && (_gs._bendY >= _posY - 15 && _gs._bendY <= _posY + 5))
			if(_gs._bendX < 0)
				_speedX = -1;
			else
			if(_gs._bendX > 0)
				_speedX = 1;
		if(_posY > _gs._Y + _gs._vY)
			_gs._z = true;
	}

	GameScreen _gs;
	byte _num;
	int _posX;
	int _posY;
	int _decalX;
	int _pos;
	int _speed;
	int _speedX;
	int _speedMax;
	int _acc;
	byte _zoom;
	boolean _boom;
	byte _cptBoom;
	boolean _repair;
	byte _cptRepair;
	byte _anim;
	byte _sprite;
	boolean _onScreen;
	static final byte NICE = 0;
	static final byte NORMAL = 1;
	static final byte AGRESSIVE = 2;
	static final byte FINAL = 3;
	static final byte ZOOM_MAX = 4;
	static final int _accel[] = {
		10, 10, 20, 20, 30, 30, 40
	};
	static final int _speedM[] = {
		460, 460, 460, 460, 460, 500, 500
	};
	static final int _delay[] = {
		300, 150, 250, 250, 400, 400, 200
	};

}
