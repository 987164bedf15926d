/*
 * Carries a list of template tree nodes during a drag. Inside the same JVM it hands out a copy of
 * the node list under the local-object flavor that TemplateDndTargetHandler checks for. Other
 * applications get one file per template, built from each node's absolute path.
 */
package Cvt.Util.Templates;

import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Documents modèles glissés depuis l'arbre des modèles : dans l'application, la liste des noeuds
 * ({@link #templateFlavor}) ; vers d'autres applications, la liste des fichiers.
 */
public class TemplateDndTransferable implements Transferable {

	/** Liste de {@link TemplateTreeNodeDoc}, dans la même application. */
	public static final DataFlavor templateFlavor = createTemplateFlavor();

	private static DataFlavor createTemplateFlavor() {
		try {
			// The local-object MIME type keeps this flavor to transfers inside the same JVM; if
			// the string is rejected, a flavor built from the List class is used instead.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "GRIF templates");
		} catch (IllegalArgumentException e) {
			return new DataFlavor(List.class, "GRIF templates");
		}
	}

	private final List<TemplateTreeNodeDoc> _templates;

	/**
	 * @param templates les modèles glissés
	 */
	public TemplateDndTransferable(List<TemplateTreeNodeDoc> templates) {
		// Copied so that later changes to the caller's list do not alter what is dragged.
		_templates = new ArrayList<>(templates);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {templateFlavor, DataFlavor.javaFileListFlavor};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return templateFlavor.equals(flavor) || DataFlavor.javaFileListFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (templateFlavor.equals(flavor)) {
			// A new list on each call, so a receiver cannot change the stored templates.
			return new ArrayList<>(_templates);
		}
		if (DataFlavor.javaFileListFlavor.equals(flavor)) {
			final List<File> files = new ArrayList<>();
			for (TemplateTreeNodeDoc t : _templates) {
				// One File per node, in the node order.
				files.add(new File(t.getFileAbsolutePath()));
			}
			return files;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
