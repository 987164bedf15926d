/*
 * Writes the column names and cell values of a Swing table, or of a bare table model, as separated
 * text into any Appendable or a file. The cell and line separators come from system properties and
 * fall back to ';' and '\n'. The file overloads wrap a BufferedWriter and pass it to the matching
 * Appendable overload. The Component overload first asks the user for a target file and shows an
 * error dialog if writing fails. Values are neither quoted nor escaped, so a value that contains
 * the separator spreads over extra columns.
 */
package Cvt.Export.Csv;

import Cvt.Res.ResCvt;

import Util.File.FileChooserUtility;
import Util.Swing.CvtOptionPane;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class CsvUtils {

	public static final String CSV_LINE_SEPARATOR = "\n";

	public static final String CSV_CELL_SEPARATOR = ";";
	
	/**
	 * Unlike the TableModel overload, this one writes a separator after every cell, including the
	 * last, so a 3-column row reads 'a;b;c;'. A null cell value becomes the text 'null' through
	 * String.valueOf. Column names pass through TextWrapper.unHtml, and a null name is written as
	 * empty text.
	 */
	public static void exportCsv(JTable table, Appendable sb) throws IOException {
		final String separator = System.getProperty("export.csv.cell.sep", CSV_CELL_SEPARATOR);
		final String lineSeparator = System.getProperty("export.csv.line.sep", CSV_LINE_SEPARATOR);
		for (int i = 0; i < table.getColumnCount(); i++) {
			String colName = TextWrapper.unHtml(table.getColumnName(i));
			sb.append(colName==null?"":colName);
			sb.append(separator);
		}
		sb.append(lineSeparator);
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int j = 0; j < table.getColumnCount(); j++) {
				sb.append(String.valueOf(table.getValueAt(i, j)));
				sb.append(separator);
			}
			sb.append(lineSeparator);
		}
	}
	
	public static void exportCsv(final JTable table, final File csvFile) throws IOException {
		try(final BufferedWriter fw = new BufferedWriter(new FileWriter(csvFile)) ) {
			exportCsv(table, fw);
			fw.close();
		}
	}

	public static void exportCsv(final JTable table, final Component parentComp) {
		// A null file means the user cancelled the chooser, so nothing is written.
		File file = FileChooserUtility.chooserSaveAsFile(parentComp, "csv", null);
		if (file == null) {
			return;//cancelled
		}
		try {
			CsvUtils.exportCsv(table, file);
		} catch (Exception e) {
			CvtOptionPane.showMessageDialog(parentComp,
					ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"),
					ResCvt.getString("GLOBAL_ERROR"), 0);
		}
	}

	public static void exportCsv(final TableModel model, final Appendable sb) throws IOException {
		final String separator = System.getProperty("export.csv.cell.sep", CSV_CELL_SEPARATOR);
		final String lineSeparator = System.getProperty("export.csv.line.sep", CSV_LINE_SEPARATOR);
		final int rowcount = model.getRowCount();
		final int colCount = model.getColumnCount();
		//header
		for (int i = 0; i < colCount; i++) {
			final String colName = TextWrapper.unHtml(model.getColumnName(i));
			sb.append(colName==null?"":colName);
			// A separator goes only between cells: with 3 columns, indices 0 and 1 get one and
			// index 2 does not, giving 'a;b;c'.
			if((i + 1) < colCount) {
				sb.append(separator);
			}
		}
		sb.append(lineSeparator);
		//data
		for (int i = 0; i < rowcount; i++) {
			for (int j = 0; j < colCount; j++) {
				sb.append(String.valueOf(model.getValueAt(i, j)));
				if((j + 1) < colCount) {
					sb.append(separator);
				}
			}
			sb.append(lineSeparator);
		}
	}
	
	public static void exportCsv(final TableModel model, final File csvFile) throws IOException {
		try(final BufferedWriter fw = new BufferedWriter(new FileWriter(csvFile))) {
			exportCsv(model, fw);
		}
	}
}
