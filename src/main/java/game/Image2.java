/*
 * Loads one image as a sprite sheet of px columns by py rows and derives the cell size and half
 * size from it. It draws either the whole image or a single cell, shifting every position by the
 * fixed playfield offset.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2
{
	static final byte OFFSET_X = 25;
	static final byte OFFSET_Y = 44;
	static final int SCREENWIDTH = 128;
	static final int SCREENHEIGHT = 128;
	Image im;
	String name;
	int px;
	int py;
	public Image2(String names,int pxs,int pys)
	{
		im = null;
		im2 = null;
		name = names;
		px = pxs;
		py = pys;
		Load();
	}

	/**
	 * If the image cannot be created, the exception is swallowed, so im stays null and the cell
	 * sizes stay zero.
	 */
	void Load()
	{
		try
		{
			im = Image.createImage(name);
			_width = im.getWidth() / px;
			_height = im.getHeight() / py;
			_width_2 = _width / 2;
			_height_2 = _height / 2;
		}
		catch(Exception e) { }
	}

	public void draw(Graphics g, int X, int Y, int anchor)
	{
		if((anchor & 32) != 0) //Bas
			Y -= _height;
		else if((anchor & 1) != 0) //Centre
			Y -= _height_2;
		if((anchor & 8) != 0) //Droite
			X -= _width;
		else if((anchor & 2) != 0) //Centrehorizontal
			X -= _width_2;
		g.drawImage(im, X + OFFSET_X, Y + OFFSET_Y,Graphics.TOP | Graphics.LEFT);
	}

	void drawFrame(Graphics g, int X, int Y, int frame, int anchor)
	{
		if((anchor & 32) != 0)
			Y -= _height;
		else if((anchor & 1) != 0)
			Y -= _height_2;
		if((anchor & 8) != 0)
			X -= _width;
		else if((anchor & 2) != 0)
			X -= _width_2;
		g.setClip(X + OFFSET_X, Y + OFFSET_Y, _width, _height);
		// The clip window shows one cell and the whole sheet is shifted behind it; with px=4 and
		// frame 6, column 6%4=2 and row 6/4=1, so the sheet is drawn 2*_width left and 1*_height
		// up.
		int tmpx = frame % px;
		if(tmpx < 0)
			tmpx = -tmpx;
		g.drawImage(im, (X - tmpx * _width) + OFFSET_X,
						 (Y - (frame / px) * _height) + OFFSET_Y, 0);
	}

	int _width;
	int _height;
	int _width_2;
	int _height_2;
	Image im2;
}
