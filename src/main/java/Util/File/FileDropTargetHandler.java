package Util.File;

import Util.CvtDropperReceiver;
import Util.Logging.Loggeur;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reçoit les fichiers déposés sur une fenêtre (glisser-déposer depuis le gestionnaire de fichiers)
 * et les transmet à un {@link CvtDropperReceiver}. Les fichiers arrivent sous forme de liste de
 * fichiers (Windows, macOS) ou de liste d'URI texte (Linux).
 */
public class FileDropTargetHandler extends DropTargetAdapter
{
	/**
	 * Built once, on first use, under the class lock held by getURIListFlavor.
	 */
	private static DataFlavor __uriListFlavor;

	private final CvtDropperReceiver _receiver;

	/**
	 * @param receiver reçoit les fichiers déposés
	 */
	public FileDropTargetHandler(CvtDropperReceiver receiver)
	{
		_receiver = receiver;
	}

	/**
	 * @return le format "liste d'URI" (text/uri-list)
	 */
	public static synchronized DataFlavor getURIListFlavor()
	{
		if (__uriListFlavor == null)
		{
			try
			{
				__uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
			}
			catch (ClassNotFoundException e)
			{
				// String est toujours chargée
				throw new IllegalStateException(e);
			}
		}
		return __uriListFlavor;
	}

	/**
	 * @param flavors formats proposés
	 * @return vrai si l'un est une liste de fichiers
	 */
	public static boolean containsFileFlavor(DataFlavor[] flavors)
	{
		if (flavors != null)
			for (DataFlavor f : flavors)
				if (DataFlavor.javaFileListFlavor.equals(f))
					return true;
		return false;
	}

	/**
	 * @param flavors formats proposés
	 * @return vrai si l'un est une liste d'URI
	 */
	public static boolean containsURIListFlavor(DataFlavor[] flavors)
	{
		if (flavors != null)
			for (DataFlavor f : flavors)
				if (getURIListFlavor().equals(f))
					return true;
		return false;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Drags that offer neither a file list nor a URI list are refused here, before any drop.
		// Accepted drags are copies, so the dragged files stay where they are.
		if (containsFileFlavor(dtde.getCurrentDataFlavors()) || containsURIListFlavor(dtde.getCurrentDataFlavors()))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	@Override
	public void drop(DropTargetDropEvent dtde)
	{
		drop(dtde, dtde.getTransferable(), _receiver);
	}

	/**
	 * Lit les fichiers d'un dépôt et les transmet au receveur.
	 *
	 * @param dtde l'événement de dépôt, à accepter et terminer ; null quand le dépôt est déjà
	 *            accepté (TransferHandler)
	 * @param tr les données déposées
	 * @param receiver reçoit les fichiers
	 * @return vrai si des fichiers ont été reçus
	 */
	public static boolean drop(DropTargetDropEvent dtde, Transferable tr, CvtDropperReceiver receiver)
	{
		List<File> files = new ArrayList<>();
		try
		{
			// The file list is tried first. The URI list is read only when no file list is
			// offered.
			if (tr != null && tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				// The drop is accepted before its data is read. A null event means the caller has
				// already accepted it.
				if (dtde != null)
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
				// Entries that are not File objects are skipped.
				for (Object o : (List<?>) tr.getTransferData(DataFlavor.javaFileListFlavor))
					if (o instanceof File)
						files.add((File) o);
			}
			else if (tr != null && tr.isDataFlavorSupported(getURIListFlavor()))
			{
				if (dtde != null)
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
				String data = (String) tr.getTransferData(getURIListFlavor());
				// URI list lines end with CRLF; the pattern also accepts a bare LF.
				for (String line : data.split("\r?\n"))
				{
					String l = line.trim();
					// les lignes de commentaires commencent par #
					if (l.isEmpty() || l.startsWith("#"))
						continue;
					try
					{
						// Only file: URIs become files; other schemes are dropped silently. A
						// malformed URI, or one that new File(URI) rejects, is logged and skipped
						// without losing the other lines.
						URI uri = new URI(l);
						if ("file".equalsIgnoreCase(uri.getScheme()))
							files.add(new File(uri));
					}
					catch (Exception e)
					{
						Loggeur.log(Loggeur.FINE, "Dropped item ignored : " + l);
					}
				}
			}
			else
			{
				if (dtde != null)
					dtde.rejectDrop();
				return false;
			}
		}
		catch (Exception e)
		{
			// Any failure while reading ends the drop as failed, and the receiver is not called.
			Loggeur.log(e);
			if (dtde != null)
				dtde.dropComplete(false);
			return false;
		}
		// The drop counts as successful only if at least one file was gathered.
		if (dtde != null)
			dtde.dropComplete(!files.isEmpty());
		// The receiver is never called with an empty list. An empty result still returns false
		// after the drop has been completed.
		if (files.isEmpty() || receiver == null)
			return false;
		receiver.receiveFile(files);
		return true;
	}
}
