package Util.File;

import java.io.File;

/**
 * Action appliquée à chaque fichier trouvé par {@link FileSearch}.
 */
public interface FileSearchAction
{
	/**
	 * @param file un fichier trouvé
	 */
	void doAction(File file);
}
