package Cvt.Util.Swing;

import Cvt.Res.ResIcon;

import Util.Logging.Loggeur;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Gives a window the icon of the application, at the sizes the system uses (title bar, task bar,
 * task switcher).
 */
public final class WindowIconUtils
{
	/** Sizes of the images given to the window. */
	private static final int[] SIZES = { 16, 24, 32, 48, 64, 128 };

	private WindowIconUtils()
	{
	}

	/**
	 * @param window the window
	 * @param iconKey the key of the icon in the icon resources
	 */
	public static void setIcon(Window window, String iconKey)
	{
		// A null window or key does nothing.
		if (window == null || iconKey == null)
			return;
		List<Image> images = new ArrayList<>();
		for (int size : SIZES)
		{
			// A size that fails is logged and skipped; the other sizes are still given.
			try
			{
				Image image = ResIcon.getImageRes(iconKey, size);
				if (image != null)
					images.add(image);
			}
			catch (RuntimeException e)
			{
				Loggeur.log(Level.FINE, "Icon " + iconKey + " not available at size " + size + " : " + e);
			}
		}
		// When no sized image exists, the plain image of the key is used.
		if (images.isEmpty())
		{
			Image image = ResIcon.getImage(iconKey);
			if (image != null)
				images.add(image);
		}
		// With no image at all, the window keeps the icons it had.
		if (!images.isEmpty())
			window.setIconImages(images);
	}
}
