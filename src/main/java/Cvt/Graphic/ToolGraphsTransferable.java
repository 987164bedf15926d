package Cvt.Graphic;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Graphiques transportés par un glisser-déposer depuis la vue. Le transfert ne sort pas de
 * l'application : il porte la liste des graphiques eux-mêmes, et leurs noms en texte.
 */
public class ToolGraphsTransferable implements Transferable {

	/** Format des graphiques transportés (liste de {@link ToolGraph}, dans la même JVM) */
	public static final DataFlavor toolGraphFlavor = createFlavor();

	private static DataFlavor createFlavor() {
		try {
			// A JVM-local flavour, so the List of graphs itself is handed over within this JVM.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Tool graphs",
					ToolGraphsTransferable.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// java.util.List is always available.
			throw new IllegalStateException(e);
		}
	}

	private static final DataFlavor[] FLAVORS = { toolGraphFlavor, DataFlavor.stringFlavor };

	private final List<ToolGraph> _graphs;

	/**
	 * @param graphs les graphiques transportés (copiés dans une nouvelle liste)
	 */
	public ToolGraphsTransferable(List<ToolGraph> graphs) {
		// The list is copied, so later changes to the caller's list do not change what is dropped.
		// null gives an empty transfer.
		_graphs = graphs != null ? new ArrayList<ToolGraph>(graphs) : new ArrayList<ToolGraph>();
	}

	/**
	 * @return les graphiques transportés.
	 */
	public List<ToolGraph> getGraphs() {
		return Collections.unmodifiableList(_graphs);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A copy of the shared array is returned, so callers cannot change FLAVORS.
		return FLAVORS.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : FLAVORS) {
			if (f.equals(flavor))
				return true;
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (toolGraphFlavor.equals(flavor))
			return getGraphs();
		if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuilder sb = new StringBuilder();
			for (ToolGraph tg : _graphs) {
				// Graphs without a document, or with an empty name, are skipped. Names are joined
				// by newlines, with none at the end; no usable name gives "".
				String name = tg.getParentDoc() != null ? tg.getDisplayedName() : "";
				if (name == null || name.length() == 0)
					continue;
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(name);
			}
			return sb.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
