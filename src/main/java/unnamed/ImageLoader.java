package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images of the game's resources.
 */
public final class ImageLoader
{
	/** the image of the resource at path, or null when it can't be read */
	public static Image load (String path)
	{
		try
		{
			return Image.createImage (path);
		}
		catch (IOException e)
		{
			// A read failure is printed and returned as null, so callers never see the exception.
			e.printStackTrace ();
			return null;
		}
	}
}
