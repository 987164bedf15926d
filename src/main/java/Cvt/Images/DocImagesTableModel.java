package Cvt.Images;

import Cvt.Res.ResCvt;

import java.io.File;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * Tableau des images d'un document : un aperçu, le nom et le fichier d'origine de chaque image.
 * Les cellules ne sont pas éditées directement : donner un chemin de fichier à une ligne
 * ({@link #setValueAt(Object, int, int)}) remplace l'image de cette ligne par ce fichier.
 */
public class DocImagesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final int COL_PREVIEW = 0;
	public static final int COL_NAME = 1;
	public static final int COL_FILE = 2;

	/** Taille des aperçus */
	private static final int PREVIEW_SIZE = 16;

	private static final String[] COLUMN_KEYS = { "GLOBAL_IMAGE", "GLOBAL_NAME", "GLOBAL_FILE" };

	private final DocImagesList _images;

	public DocImagesTableModel(DocImagesList images) {
		_images = images;
	}

	@Override
	public int getRowCount() {
		return _images.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		// The column must be 0 to 2, otherwise the array access throws.
		return ResCvt.getString(COLUMN_KEYS[column]);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Declaring Icon lets the table draw the preview as an icon rather than as text.
		return columnIndex == COL_PREVIEW ? Icon.class : String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The table never edits cells; setValueAt is only reached by a direct call.
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DocImage img = _images.get(rowIndex);
		// A row with no image shows empty cells.
		if (img == null)
			return null;
		switch (columnIndex) {
		case COL_PREVIEW:
			return img.getImageIcon(null, PREVIEW_SIZE, PREVIEW_SIZE);
		case COL_NAME:
			return img.getUserKey();
		case COL_FILE:
			return img.getLastFile();
		default:
			return null;
		}
	}

	/**
	 * Remplace l'image de la ligne par le fichier dont le chemin est donné ; l'image garde son
	 * identifiant, les graphiques qui l'affichent sont prévenus.
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		DocImage img = _images.get(rowIndex);
		if (img == null || value == null)
			return;
		// The value is read as a path. A missing file or a directory is silently ignored, and the
		// column is not used.
		File file = new File(value.toString());
		if (!file.isFile())
			return;
		img.initializeFromFile(file);
		// List listeners are told first, then the table repaints this row.
		_images.fireImageChanged(img);
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
}
