/*
 * JUnit tests that drive GameScreen, Sound, MultiOutPut, Image2 and Opponent directly, inside a
 * headless MicroEmulator host that is started once before the class. Most tests build their own
 * GameScreen and call Update by hand, so no game thread runs them. The race helper starts a race
 * from the title by pressing FIRE. The drive helper holds UP and steers the road back to the
 * middle until the race ends. Images are replaced with grids of cells, each coloured by its index,
 * so a read-back pixel tells which cell was drawn.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest
{
	/**
	 * Key codes the tests expect getGameAction to map to the matching actions; 35 is '#', the code
	 * checked against KEY_POUND.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, POUND = 35;

	@BeforeClass
	public static void startHost() throws Exception
	{
		// The host is started only if none is running, then given up to 100 waits of 50 ms to load
		// GameMIDlet.
		if(MIDletBridge.getCurrentMIDlet() == null)
			Headless.main(new String[] {"--appclassloader", "system", "game.GameMIDlet"});
		for(int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); i++)
			Thread.sleep(50);
	}

	static GameScreen race(int level)
	{
		// A fresh screen, separate from the running MIDlet's, so the tests do not disturb each
		// other.
		GameScreen gs = new GameScreen();
		gs._level = (byte) level;
		gs.keyPressed(FIRE);
		return gs;
	}

	static void frames(GameScreen gs, int n)
	{
		for(int i = 0; i < n; i++)
			gs.Update();
	}

	//UP held, steering back to the middle of the road, to the race's end
	static void drive(GameScreen gs)
	{
		gs.keyPressed(UP);
		// The 2000-frame cap leaves room for the 1200 frames needed at full speed, plus slowdowns
		// from collisions.
		for(int i = 0; i < 2000 && gs._state == GameScreen.RACE; i++)
		{
			gs.keyReleased(LEFT);
			gs.keyReleased(RIGHT);
			if(gs._roadX != 0)
				gs.keyPressed(gs._roadX > 0 ? LEFT : RIGHT);
			gs.Update();
		}
	}

	@Test
	public void raceIsWonByOvertaking()
	{
		GameScreen gs = race(0);
		assertEquals(GameScreen.RACE, gs._state);
		assertEquals(3, gs._opponents.length);
		// All three opponents start ahead of the car.
		assertEquals(4, gs.Position());
		gs.keyPressed(UP);
		// 60 frames at +10 reach the 600 cap.
		frames(gs, 60);
		assertEquals(600, gs._speed);
		drive(gs);
		assertEquals(GameScreen.RESULT, gs._state);
		assertEquals(Player.STARTED, gs._sound._sp[1].getState());
		assertEquals(1, gs.Position());
		// Update returns early outside RACE, so the position is frozen on the results screen.
		frames(gs, 50);
		assertEquals(1, gs.Position());
		gs.keyPressed(FIRE);
		assertEquals(GameScreen.TITLE, gs._state);
	}

	@Test
	public void titleKeysChooseTheRace() throws Exception
	{
		GameScreen gs = ((GameMIDlet) MIDletBridge.getCurrentMIDlet())._gs;
		// Waits up to 2 s for the MIDlet's screen to become current.
		for(int i = 0; i < 40 && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != gs; i++)
			Thread.sleep(50);
		assertSame(gs, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
		// LEFT at level 0 and the extra RIGHT presses past 6 are ignored.
		gs.keyPressed(LEFT);
		assertEquals(0, gs._level);
		for(int i = 0; i < 8; i++)
			gs.keyPressed(RIGHT);
		assertEquals(6, gs._level);
		gs.keyPressed(UP);
		assertEquals(1, gs._mode);
		gs.keyPressed(DOWN);
		assertEquals(0, gs._mode);
		gs.keyPressed(POUND);
		assertEquals(1, gs._isMusic);
		gs.keyPressed(POUND);
		assertEquals(0, gs._isMusic);
		assertEquals(GameScreen.TITLE, gs._state);
	}

	@Test
	public void textFollowsTheLanguageAndIsCentred()
	{
		assertEquals("Niveau", new MultiOutPut(128, 128, 0, 1, 0).sTrad[1]);
		assertEquals("Stufe", new MultiOutPut(128, 128, 0, 1, 1).sTrad[1]);
		// Language 9 is out of range, and the checks below show English text is used.
		MultiOutPut text = new MultiOutPut(128, 128, 0, 1, 9);
		assertEquals(8, text.iNofTrads);
		assertEquals("Level", text.sTrad[1]);
		assertEquals("You lost", text.sTrad[7]);
		Image im = Image.createImage(176, 176);
		Graphics g = im.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 176);
		text.print(g, 0, 0, 0, 1 | 2);
		int row[] = new int[176];
		// Reads the row at 108 and requires the midpoint of its lit pixels to be within 2 of 89,
		// the centre of the play area.
		im.getRGB(row, 0, 176, 0, 44 + 64, 176, 1);
		int first = 0, last = 175;
		while((row[first] & 0xffffff) == 0)
			first++;
		while((row[last] & 0xffffff) == 0)
			last--;
		assertTrue(Math.abs((first + last) / 2 - (25 + 64)) <= 2);
		// With each font cell coloured by its index, a pixel's colour names the cell that was
		// drawn: the second character must land 7 pixels right of the first.
		text.imFont = cells(13, 6, 6, 8);
		im = Image.createImage(176, 176);
		text.printLen(im.getGraphics(), 0, 0, "1!", 2);
		assertEquals(53, pixel(im, 25, 44));
		assertEquals(62, pixel(im, 25 + 7, 44));
	}

	static int pixel(Image im, int x, int y)
	{
		int p[] = new int[1];
		im.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xffffff;
	}

	//cols x rows cells of w x h, cell f of colour f
	static Image cells(int cols, int rows, int w, int h)
	{
		// Cell f sits at column f % cols and row f / cols.
		Image im = Image.createImage(cols * w, rows * h);
		Graphics g = im.getGraphics();
		for(int f = 0; f < cols * rows; f++)
		{
			g.setColor(f);
			g.fillRect((f % cols) * w, (f / cols) * h, w, h);
		}
		return im;
	}

	@Test
	public void spritesLandWhereTheAnchorSays()
	{
		Image im = Image.createImage(176, 176);
		Graphics g = im.getGraphics();
		Image2 car = new Image2("/gfx/car.png", 1, 1);
		car.draw(g, 64, 64, 32 | 2);
		// The 16-wide car anchored with 32|2 must fill columns 56 to 71, centred on 64, with its
		// bottom row at 63; the white checks are the pixels just outside.
		int c = pixel(im, 25 + 56, 44 + 52);
		assertTrue(c != 0xffffff);
		assertEquals(c, pixel(im, 25 + 71, 44 + 63));
		assertEquals(0xffffff, pixel(im, 25 + 55, 44 + 52));
		assertEquals(0xffffff, pixel(im, 25 + 71, 44 + 64));
		Image2 sheet = new Image2("/gfx/opponent.png", 3, 15);
		// Frame 7 drawn with 8|1 must span columns 48 to 63, ending at x, and rows 58 to 69,
		// centred on y.
		sheet.im = cells(3, 15, 16, 12);
		im = Image.createImage(176, 176);
		sheet.drawFrame(im.getGraphics(), 64, 64, 7, 8 | 1);
		assertEquals(7, pixel(im, 25 + 48, 44 + 58));
		assertEquals(7, pixel(im, 25 + 63, 44 + 69));
		assertEquals(0xffffff, pixel(im, 25 + 64, 44 + 58));
		assertEquals(0xffffff, pixel(im, 25 + 48, 44 + 57));
	}

	@Test
	public void musicPlaysOneTuneUnlessSwitchedOff()
	{
		GameScreen gs = new GameScreen();
		Sound s = new Sound(gs);
		s.Load("/snd/race.mid", true, true, 0);
		s.Load("/snd/end.mid", true, false, 1);
		s.Start_Music(2); //no player: its file failed to load
		s.Start_Music(0);
		assertEquals(Player.STARTED, s._sp[0].getState());
		// While tune 0 plays, starting tune 1 leaves it only prefetched.
		s.Start_Music(1);
		assertEquals(Player.PREFETCHED, s._sp[1].getState());
		s.Stop_Music();
		assertEquals(Player.PREFETCHED, s._sp[0].getState());
		// _isMusic 1 means music off, so the tune stays prefetched.
		gs._isMusic = 1;
		s.Start_Music(1);
		assertEquals(Player.PREFETCHED, s._sp[1].getState());
	}

	@Test
	public void opponentsStartByModeAndLevel()
	{
		GameScreen gs = race(1);
		Opponent o = gs._opponents[2];
		// Checks the starting gap, top speed, acceleration and lane at level 1 in mode 0, then the
		// gaps for mode 1 at levels 4 and 5.
		assertEquals(-310, o._posY);
		assertEquals(460, o._speedMax);
		assertEquals(20, o._acc);
		assertTrue(o._pos == 1 || o._pos == 3);
		gs._mode = 1;
		gs._level = 4;
		o.Init();
		assertEquals(-1320, o._posY);
		assertEquals(30, o._acc);
		gs._level = 5;
		gs._opponents[1].Init();
		assertEquals(-720, gs._opponents[1]._posY);
		gs = race(6);
		assertEquals(1, gs._opponents.length);
		assertEquals(Opponent.FINAL, gs._difficulty);
	}

	@Test
	public void opponentsSpeedUpBesideTheCar()
	{
		GameScreen gs = race(2);
		Opponent o = gs._opponents[0];
		// Row 50 is inside the car's rows, where the opponent's top speed rises, more so when
		// aggressive, and drops back once it is ahead.
		o._posY = 50;
		o.Update();
		assertEquals(500, o._speedMax);
		gs._difficulty = Opponent.AGRESSIVE;
		o.Update();
		assertEquals(540, o._speedMax);
		o._posY = 20;
		o.Update();
		assertEquals(460, o._speedMax);
	}

	@Test
	public void finalOpponentEscapesTwice()
	{
		GameScreen gs = race(6);
		drive(gs);
		assertEquals(4, gs._escape);
		assertEquals(520, gs._opponents[0]._speedMax);
	}

	@Test
	public void rammedOpponentCrashesAndIsRepaired()
	{
		GameScreen gs = race(0);
		Opponent o = gs._opponents[0];
		// In the outer lane, with the road shifted by _roadX 4, the opponent is hit. The car's
		// speed coasts from 100 to 95 and is halved to 47; being slower, it only pushes.
		o._pos = 3;
		o._posY = 45;
		gs._roadX = 4;
		gs._speed = 100;
		o._speed = 460;
		gs.Update();
		assertEquals(8, o._decalX);
		assertFalse(o._boom);
		assertEquals(47, gs._speed);
		o._decalX = 0;
		o._posY = 45;
		gs._speed = 600;
		gs.Update();
		assertTrue(o._boom);
		// The crash turns into a repair within 12 frames, and the repair is over within a further
		// 51.
		frames(gs, 12);
		assertTrue(o._repair);
		assertFalse(o._boom);
		frames(gs, 51);
		assertFalse(o._repair || o._boom);
	}

	@Test
	public void opponentsSteerAsTheBendPasses()
	{
		GameScreen gs = race(0);
		Opponent o = gs._opponents[0];
		// A left entry with _bendY 20 below an opponent at row 30 steers it left; the right exit
		// steers it right until _bendY drops to 10.
		o._posY = 30;
		gs._bend = true;
		gs._bendX = -2;
		gs._bendY = 20;
		o.Update();
		assertEquals(-1, o._speedX);
		o.Update();
		assertEquals(0, o._anim);
		gs._bend = false;
		gs._inBend = true;
		gs._bendX = 1;
		o.Update();
		assertEquals(1, o._speedX);
		gs._bendY = 10;
		o.Update();
		assertEquals(0, o._speedX);
	}

	@Test
	public void carIsDrawnFirstOncePassed()
	{
		GameScreen gs = race(0);
		// At row 60 the opponent is behind the car's rows, so the car must be drawn first.
		gs._opponents[0]._posY = 60;
		gs.Update();
		assertTrue(gs._z);
		gs._opponents[0]._posY = 30;
		gs.Update();
		assertFalse(gs._z);
	}

	@Test
	public void bendCurvesToItsSideThenEnds()
	{
		GameScreen gs = race(0);
		gs.keyPressed(UP);
		// At 600 the entry covers frames 1 to 10. On frame 11 _bendY reaches 66 and the exit
		// begins, and the exit ends on frame 22. Its drift on frame 16 moves _roadX by +3, because
		// LEFT is never held.
		gs._speed = 600;
		gs._bend = true;
		gs._bendX = -3;
		frames(gs, 10);
		assertTrue(gs._decalX[0] < 0);
		assertEquals(0, gs._decalX[63]);
		frames(gs, 3);
		assertTrue(gs._inBend && !gs._bend);
		frames(gs, 9);
		assertFalse(gs._inBend || gs._bend);
		assertTrue(gs._roadX > 0);
		for(int y = 0; y < 64; y++)
			assertEquals(0, gs._decalX[y]);
	}
}
