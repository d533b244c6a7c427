/*
 * Draws text with a bitmap font laid out as a 13 by 6 grid of glyph cells, and holds the sentences
 * for one language read from a resource file. The constructor picks the language code, loads the
 * font image and sizes its cells, reads the matching section, then estimates each sentence's pixel
 * width. Those widths must exist before the aligned print is used. Each print variant maps a
 * character to a cell index and draws that cell through a clip rectangle offset by the playfield
 * origin used in Image2.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut {

    final static int MAXNOFTRADS=199;//max nof sentences
    int[] iTradSize;//approximate lenghts of sentences
    public String[] sTrad;//the sentence
    int iNofTrads=0;//nof sentences in the game file
    int iCharSizeX;//size of clipped font sample
    int iCharSizeY;
    int iCharSpacingX;//spacing between chars
    int iCharSpacingY;
    int iIndex;//id of font
    String sName;//name of font
    int SCREENWIDTH;//size of playing area
    int SCREENHEIGHT;
    int iDrawCharDeltaSizeX=0;//adjust spacing between chars
    int iDrawCharDeltaSizeY=0;
    Image imFont=null;//fonts image
    final static String sGfx="/gfx/";//path to gfx
    final static String sSigns="!?/*#:\".,-()<>;=";//signs after the digits in the font
    static String sLanguage=null;//language of sentences
    int iSpaceSize=0;//size of spaces

        
    public MultiOutPut(int Width,int height,int index, int adjustX,int lang){
        SCREENWIDTH=Width;
        SCREENHEIGHT=height;
        iDrawCharDeltaSizeX=adjustX;
        iIndex=index;
    
        sTrad=new String[MAXNOFTRADS];
        iTradSize=new int[MAXNOFTRADS];
	  // sLanguage is static, so the instance constructed last sets the language for all instances;
	  // any index outside 0..5 falls back to "en".
	  if (lang==0)sLanguage="fr";
	  else if (lang==1)sLanguage="de";
	  else if (lang==2)sLanguage="en";
	  else if (lang==3)sLanguage="es";
	  else if (lang==4)sLanguage="it";
	  else if (lang==5)sLanguage="pt";
        else sLanguage="en";//default
        
        try
        {
         imFont = Image.createImage(sGfx+"RegularFont"+index+".png");
        }
        catch(IOException ex)
        {
         System.out.println("Didnt find the font file RegularFont" + index +".png)");
        }
        // The cell size comes from dividing the image by the grid, so a 104x48 image gives 8x8
        // cells and, with adjustX 1, a spacing of 9.
        iCharSizeX=imFont.getWidth()/13;//the font is 13x6 character images 
        iCharSizeY=imFont.getHeight()/6;
        iCharSpacingX=(iCharSizeX+iDrawCharDeltaSizeX );
        iCharSpacingY=(iCharSizeY+iDrawCharDeltaSizeY);
        // With a spacing of 9, a space advances 9/2+1 = 5 pixels.
        iSpaceSize=(iCharSpacingX/2)+1;
        loadTrad();//loads a text file
//estimate lenghts of sentences, for aligning texts
        boolean flag=false;
        // Each non-space adds a full spacing and each space adds iSpaceSize. flag is reset on
        // every character, so the trailing adjustment is removed only when the last character is
        // not a space: "Go" with spacing 9 and delta 1 gives 18-1 = 17. The one-pixel narrowing
        // print applies to lowercase and I/J is not counted here.
        for(int i=0;i<iNofTrads;i++)
        {
            iTradSize[i]=0;
            for(int j=0;j<sTrad[i].length();j++)
            {
             flag=false;
             if(sTrad[i].charAt(j)==' ')
                 iTradSize[i]=iTradSize[i]+iSpaceSize;
             else
             {
             flag=true;
             iTradSize[i]=iTradSize[i]+iCharSpacingX;
             }
            }
            if(flag)
             iTradSize[i]-=iDrawCharDeltaSizeX;
        }
        System.gc();
    }    

    void cheatPrint(Graphics g,int x,int y,String s)
    {
        print(g,x,y,s);
    }
 //loads a text file 
boolean loadTrad() {
  int maxc = sLanguage.length();
  byte[] recu = new byte[1];
  byte[] code = sLanguage.getBytes();
  iNofTrads = 0;
  InputStream in = getClass().getResourceAsStream("/level/trad.txt");
  boolean codeok = false;
  try {
    while (codeok == false) {
      in.read(recu);
      if (recu[0] == 91) {
        codeok = true;
        for (int c = 0; c < maxc; c++) {
          in.read(recu);
          if (recu[0] != code[c]) {
            c = maxc;
            codeok = false;
          }
        }
        while (recu[0] != 93) {
          in.read(recu);
        }
      }
    }
    String s = "";
    in.read(recu); /* saute les newline */
    in.read(recu);
    // The section ends at the next '['. On a carriage return (13), two more bytes are read, the
    // line feed and the next line's first byte. That byte is kept as the start of the new
    // sentence, so a sentence is stored only when its line ends with a carriage return. Bytes
    // become chars one by one, with no charset decoding.
    while (recu[0] != 91) {
      in.read(recu);
      if (recu[0] == 13) { //si on tombe sur un newline, on change de string
        in.read(recu);
        in.read(recu);
        sTrad[iNofTrads] = s;
        s = "";

        iNofTrads++;
      }
      if (recu[0] != 91) {
        s = s + (char)recu[0];

      }
    }
    return true;
  }
  catch (IOException ex) {
    System.out.println("ERROR: chargement trad.txt");
    return false;
  }

}
public void print(Graphics g,int x,int y,int trad,int mode)
        {
        int tx=0;
        int ty=0;

        // Mode bits are 8 right, 32 bottom, 2 horizontal centre and 1 vertical centre. The centre
        // tests run last, so they override right or bottom. For a width of 128 and a 40-pixel
        // sentence, centring gives tx = 44, and x and y are added as offsets.
        if((mode & 8)!=0) tx=SCREENWIDTH-iTradSize[trad] ;//right
        if((mode & 32)!=0) ty=SCREENHEIGHT-iCharSizeY ;//bottom

        if((mode & 2)!=0)tx=(SCREENWIDTH-iTradSize[trad])>>1 ;//horizontal center
        if((mode & 1)!=0)ty=(SCREENHEIGHT-iCharSizeY)>>1 ;//vertical center

        print(g,tx+x,ty+y,trad);

        }
        public void print(Graphics g, int nx, int ny, int str)
        {
            print(g, nx, ny, sTrad[str]);
        }

void print(Graphics g, int nx, int ny, String str)
    {
            int l=str.length();//length of the sentence
            for(int i=0;i<l;i++)
            {
                boolean space=false;
                int j=str.charAt(i);
                if(j==' ')
                  space=true;
                boolean down=false;
                int small=0;
                // Cell indexes are 'A'-'Z' 0-25, 'a'-'z' 26-51 (97-71 = 26), digits 52-61 ('0' is
                // 48, +4) and the signs 62-77 in the order of sSigns. Any other character keeps
                // its own code as the index.
                if((j>='a')&&(j<='z'))
                {
                    // Descending letters are drawn 2 pixels lower, and ny is restored after the
                    // glyph so the baseline does not drift.
                    if((j=='g')||(j=='p')||(j=='q')||(j=='y'))
                    	down=true;
		    j-=71;
		    small=1;
                }
                else
                    if((j>='A')&&(j<='Z'))
                    {
                        if((j=='I')||(j=='J'))
                       		small=1;
			j-=65;
                    }
                	else
		    if((j>='0')&&(j<='9'))
		    	j += 4;
		    else
		    if(j=='!') j=62;
			else
		    if(j=='?') j=63;
			else
		    if(j=='/') j=64;
			else
		    if(j=='*') j=65;
			else
		    if(j=='#') j=66;
			else
		    if(j==':') j=67;
			else
		    if(j=='"') j=68;
			else 
		    if(j=='.') j=69;
			else
		    if(j==',') j=70;
			else
		    if(j=='-') j=71;
			else
		    if(j=='(') j=72;
			else
		    if(j==')') j=73;
			else
		    if(j=='<') j=74;
			else
		    if(j=='>') j=75;
			else
		    if(j==';') j=76;
			else
		    if(j=='=') j=77;

                                        if(down) ny+=2;
                    // The index is split into the 13-wide grid, so 'z' (51) is column 12, row 3.
                    int xd = (j%13)*iCharSizeX;
                    int yd = (j/13)*iCharSizeY;
                    if(space==false)
                    {
                    
                    // The clip limits drawing to one glyph cell, and the whole font image is
                    // shifted so that cell lands at nx, ny; the clip is left set afterwards.
                    g.setClip(nx+Image2.OFFSET_X,ny+Image2.OFFSET_Y,iCharSizeX,iCharSizeY);
                    g.drawImage(imFont,((nx+Image2.OFFSET_X)-xd),((ny+Image2.OFFSET_Y)-yd),0);
		    // Lowercase letters and I/J advance one pixel less than the normal spacing.
		    nx+=iCharSpacingX-small;
		    
                    }
                  else
                    nx+=iSpaceSize;//space
                    if(down) ny-=2;


            }
    }

public void printLen(Graphics g, int nx, int ny, int n, int _max)
    {
        printLen(g, nx, ny, sTrad[n], _max);
    }
    /**
     * Draws the same way as print but stops after _max characters, or at the end of the string if
     * it is shorter. The sSigns lookup gives the same sign indexes as the chain in print.
     */
    void printLen(Graphics g, int nx, int ny, String s, int _max)
    {
            int max=_max;
            int l=s.length();
            if(max>l)
                max=l;
	for(int i=0;i<max;i++)
            {
                boolean space=false;
                int j=s.charAt(i);
                if(j==' ')
                  space=true;
                boolean down=false;
                int small=0;
                if((j>='a')&&(j<='z'))
                {
                    if((j=='g')||(j=='p')||(j=='q')||(j=='y'))
                    	down=true;
		    j-=71;
		    small=1;

                }
                else
                    if((j>='A')&&(j<='Z'))
                    {
                        if((j=='I')||(j=='J'))
                    		small=1;
			j-=65;
                    }
                	else
		    if((j>='0')&&(j<='9'))
		    	j += 4;
		    else
		    if(sSigns.indexOf(j)>=0)
		    	j=62+sSigns.indexOf(j);

                    if(down) ny+=2;
                    int xd = (j%13)*iCharSizeX;
                    int yd = (j/13)*iCharSizeY;
                    if(space==false)
                    {
                    
                    g.setClip(nx+Image2.OFFSET_X,ny+Image2.OFFSET_Y,iCharSizeX,iCharSizeY);
                    g.drawImage(imFont,((nx+Image2.OFFSET_X)-xd),((ny+Image2.OFFSET_Y)-yd),0);

		    nx+=iCharSpacingX-small;
                    }
                  else
                    nx+=iSpaceSize;
                    if(down) ny-=2;
            }
    }

    /**
     * The width is one cell plus one spacing for each extra digit, found by repeated division by
     * 10, so 345 with 8-pixel cells and a spacing of 9 gives 8+9+9 = 26. Negative values are
     * measured as a single cell.
     */
    public void printValue(Graphics g, int _x, int _y, int _value, int mode)
    {
     int tx=0;
     int ty=0;
     int val=_value;
     int ofs=iCharSizeX;
     while(val>9)
     {
      val/=10;
      ofs+=iCharSpacingX;
     }        

 		 if((mode & 8)!=0) tx=SCREENWIDTH-ofs ;
       if((mode & 32)!=0) ty=SCREENHEIGHT-iCharSizeY ;
       if((mode & 2)!=0)tx=(SCREENWIDTH-ofs)>>1 ;
       if((mode & 1)!=0)ty=(SCREENHEIGHT-iCharSizeY)>>1 ;

       cheatPrint(g,tx+_x,ty+_y,""+_value);

    }

    public void printValue(Graphics g, int nx, int ny, int nval)
    {
        print(g, nx, ny, ""+nval);
    }

}
