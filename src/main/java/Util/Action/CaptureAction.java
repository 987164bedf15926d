package Util.Action;

import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Capture d'écran d'une fenêtre de l'application : le raccourci {@link #CAPTURE_KEY}
 * (Ctrl+Maj+F12) copie l'image du contenu de la fenêtre dans le presse-papiers.
 */
public class CaptureAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/** Nom de l'action dans la table des actions de la fenêtre */
	public static final String CAPTURE_ACTION_KEY = "CaptureAction";

	/** Raccourci de la capture */
	public static final KeyStroke CAPTURE_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F12,
			InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

	private final RootPaneContainer _window;

	private CaptureAction(RootPaneContainer window)
	{
		super(CAPTURE_ACTION_KEY);
		_window = window;
	}

	/**
	 * Installe le raccourci de capture dans une fenêtre (JFrame, JDialog...).
	 *
	 * @param window la fenêtre
	 */
	public static void installCaptureAction(RootPaneContainer window)
	{
		JRootPane root = window.getRootPane();
		// Without a root pane, no shortcut is installed.
		if (root == null)
			return;
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut work whichever component of the window has the
		// focus.
		InputMap imap = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap amap = root.getActionMap();
		// The key is bound to the name, and the name to the action. Both maps are needed for the
		// shortcut to work.
		imap.put(CAPTURE_KEY, CAPTURE_ACTION_KEY);
		amap.put(CAPTURE_ACTION_KEY, new CaptureAction(window));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		BufferedImage img = capture(_window.getRootPane());
		// For a window of zero size, nothing is copied and nothing is logged.
		if (img == null)
			return;
		try
		{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// With a null owner, no one is told when another copy replaces the image.
			clipboard.setContents(new ImageTransferable(img), null);
			Loggeur.log(Loggeur.FINE, "Window captured to clipboard (" + img.getWidth() + "x" + img.getHeight() + ")");
		}
		catch (Exception ex)
		{
			Loggeur.log(Loggeur.WARNING, "Capture not copied : " + ex.getMessage());
		}
	}

	/**
	 * @param comp un composant affiché
	 * @return l'image du composant, ou null s'il n'a pas de taille
	 */
	public static BufferedImage capture(Component comp)
	{
		// The BufferedImage constructor rejects a width or height of zero or less, so such
		// components return null.
		if (comp == null || comp.getWidth() <= 0 || comp.getHeight() <= 0)
			return null;
		BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try
		{
			// printAll paints the component and all its children into the image.
			comp.printAll(g);
		}
		finally
		{
			// Released in finally, so the graphics are freed even if painting throws.
			g.dispose();
		}
		return img;
	}

	/** Image pour le presse-papiers */
	private static final class ImageTransferable implements Transferable
	{
		private final Image _image;

		ImageTransferable(Image image)
		{
			_image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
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
			// Any flavor other than an image is refused, as Transferable requires.
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return _image;
		}
	}
}
