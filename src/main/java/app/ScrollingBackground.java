/*
 * Paints three image layers that scroll sideways from one shared static offset. Each layer is
 * drawn twice, one period apart, so the strip tiles. scrollTo sets the offset from a day number,
 * and paint turns it into x positions for each layer.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public  final class ScrollingBackground
{
	private static ScrollingBackground instance;

	public static double offsetX = 0;

	private static double scale;
	private Image greenImage,redImage,blueImage;

	private int width=0;
	private int redX,greenX,blueX;

	public ScrollingBackground()
	{
		instance = this ;
		scale = 1.0;
		ImageLoader.reset();
		greenImage= ImageLoader.load("green.png");
		ImageLoader.reset();
		redImage = ImageLoader.load("red.png");
		ImageLoader.reset();
		blueImage = ImageLoader.load("blue.png");
	}

	public static  ScrollingBackground getInstance()
	{
		return instance;
	}

	public void attach(BiorhythmScreen parent)
	{
	}

	public void paint(Graphics g)
	{
		// On the first paint, width becomes 240 and the offset moves right by half of it, 120.
		if (width == 0 )
		{
			width = 240;
			offsetX += (int)(width/2);
		}

		if (offsetX < 0) // each layer wraps at its own period
		{
			// Java's % keeps the sign, so with offset -120 and scale 1, greenX = -120, while the
			// other layers wrap at 337 and 397.
			greenX = (int)(offsetX % (277 * scale));
			redX = (int)(offsetX % (337 * scale));
			blueX = (int)(offsetX % (397 * scale));
		}
		else if(offsetX > (int)(width/2))
		{
			// Offsets past half the width are clamped to 120, and the layer x values keep their
			// previous values for this frame.
			offsetX = (int)(width/2);
		}
		else
		{
			greenX = (int) offsetX;
			redX = (int) offsetX;
			blueX = (int) offsetX;
		}

		System.out.println("GreenX------------>" + greenX);

		g.drawImage(blueImage,blueX, BiorhythmScreen.topPanel.getHeight() + 1, 0);
		g.drawImage(greenImage ,greenX, BiorhythmScreen.topPanel.getHeight() + 1, 0);
		g.drawImage(redImage,redX, BiorhythmScreen.topPanel.getHeight() + 1, 0);


		g.drawImage(blueImage, (int) (blueX + (397 * scale)), BiorhythmScreen.topPanel.getHeight() + 1, 0);
		g.drawImage(greenImage, (int) (greenX + (277 * scale)), BiorhythmScreen.topPanel.getHeight() + 1, 0);
		g.drawImage(redImage, (int) (redX + (337 * scale)), BiorhythmScreen.topPanel.getHeight() + 1, 0);
	}

	public void scrollTo(int day){
		// Example: day 10 at scale 1 gives 120 - 120 = 0.
		offsetX = (int)(width/2) - day * 12 * scale;
		System.out.println("x------------>" + offsetX);
	}
	
}
