package Cvt.Cmd.CopyPaste;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Image placée dans le presse-papiers du système (copie de l'image de la page).
 * <p>
 * An image for the system clipboard.
 */
public class TransferableImage implements Transferable
{
	private final Image _image;

	/**
	 * @param image l'image.
	 */
	public TransferableImage(Image image)
	{
		_image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		// A new array on each call, so a caller cannot alter the supported flavors.
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// Only imageFlavor reaches this line; the same image object is returned each time.
		return _image;
	}
}
