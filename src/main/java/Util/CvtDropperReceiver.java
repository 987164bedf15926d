package Util;

import java.io.File;
import java.util.List;

/**
 * Reçoit les fichiers déposés (glisser-déposer) sur une fenêtre, voir
 * {@link Util.File.FileDropTargetHandler}.
 */
public interface CvtDropperReceiver
{
	/**
	 * @param files les fichiers déposés, dans l'ordre de la sélection
	 */
	void receiveFile(List<File> files);
}
