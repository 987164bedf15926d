package Tree.Import;

import Cvt.Document;

import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Grouped import of events from a CSV file: one event a line, its cells separated by ';' (or ',',
 * or tabulations); the columns (number, name, law, description) are recognised from their content
 * as for a table pasted from the clipboard.
 */
public class TCmdImportEvtFromCSV extends TCmdImportEvtFromTable {

	/** File to read, asked to the user when not given */
	private File _file;

	public TCmdImportEvtFromCSV(Document doc) {
		super(doc);
	}

	/**
	 * @param file the file to read (the user chooses it when it is not given)
	 */
	public void setFile(File file) {
		_file = file;
	}

	@Override
	protected TableModel createTableModel() {
		File file = _file;
		// When no file was given, the user chooses one; a cancelled choice gives null and nothing
		// is imported.
		if (file == null)
			file = FileChooserUtility.chooserOpenFile(_doc.getAppl().getCurrentModal(), "csv", null);
		if (file == null)
			return null;
		List<String[]> rows = new ArrayList<String[]>();
		int nbCols = 0;
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			Character sep = null;
			while ((line = reader.readLine()) != null) {
				// Blank lines make no row and do not choose the separator.
				if (line.trim().isEmpty())
					continue;
				// The first non-blank line sets the separator for the whole file. For example, a
				// first line "1;Pump;0.01" makes every later line split on ';', even a line that
				// only holds commas.
				if (sep == null)
					sep = Character.valueOf(findSeparator(line));
				String[] cells = split(line, sep.charValue());
				// Lines may have different numbers of cells. The model is as wide as the longest
				// line, and shorter lines are padded with "".
				nbCols = Math.max(nbCols, cells.length);
				rows.add(cells);
			}
		} catch (IOException e) {
			Loggeur.log(e);
			_msgs.addException(e);
			return null;
		}
		// A file holding only blank lines gives no table.
		if (rows.isEmpty())
			return null;
		final CvtDefaultTableModel model = new CvtDefaultTableModel(rows.size(), nbCols) {
			static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}
		};
		for (int r = 0; r < rows.size(); r++) {
			String[] cells = rows.get(r);
			for (int c = 0; c < nbCols; c++)
				model.setValueAt(c < cells.length ? cells[c] : "", r, c);
		}
		return model;
	}

	private static char findSeparator(String line) {
		// ';' wins over a tabulation, which wins over ','. A line "a;b,c" splits into "a" and
		// "b,c".
		if (line.indexOf(';') >= 0)
			return ';';
		if (line.indexOf('\t') >= 0)
			return '\t';
		return ',';
	}

	/**
	 * Splits a line of CSV, the cells between double quotes keeping their separators.
	 */
	private static String[] split(String line, char sep) {
		List<String> cells = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				// Inside quotes a doubled quote gives one quote: "a""b" gives a"b. Any other quote
				// opens or closes the quoted part.
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cur.append('"');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == sep && !quoted) {
				cells.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		// The last cell is always added: "a;b;" gives three cells, the last one empty.
		cells.add(cur.toString().trim());
		return cells.toArray(new String[0]);
	}
}
