package Cvt.File;

import Util.Logging.Loggeur;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Réception des fichiers déposés (glisser-déposer) sur un composant : les fichiers déposés sont
 * passés à {@link #doCommands(List)}, que les panneaux redéfinissent pour les joindre au document.
 */
@SuppressWarnings("serial")
public abstract class FileDropHandler extends TransferHandler {

	/**
	 * Traite les fichiers déposés
	 * @param files les fichiers (la liste peut être modifiée)
	 * @return true si le dépôt a été pris en compte
	 */
	protected abstract boolean doCommands(List<File> files);

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		Transferable transferable = support.getTransferable();
		try {
			Object data = transferable.getTransferData(DataFlavor.javaFileListFlavor);
			// The flavor promises a list of files, but a payload that is not a List is refused
			// rather than cast.
			if (!(data instanceof List))
				return false;
			// A fresh list is built because doCommands may modify the list it receives.
			List<File> files = new ArrayList<>();
			// Entries that are not File objects are skipped. If none are left, the drop is
			// refused, so doCommands never receives an empty list.
			for (Object obj : (List<?>) data) {
				if (obj instanceof File)
					files.add((File) obj);
			}
			if (files.isEmpty())
				return false;
			return doCommands(files);
		} catch (Exception e) {
			Loggeur.log(e);
			return false;
		}
	}
}
