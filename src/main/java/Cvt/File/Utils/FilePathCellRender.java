/*
 * Renders a file-path cell with its middle elided. Paths with more than five name elements show
 * the root, the first two names, "...", then the last three names, and shorter paths appear
 * unchanged. The tooltip always shows the full value.
 */
package Cvt.File.Utils;

import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTable;

/**
 * Cell render for file path.
 *
 */
public class FilePathCellRender extends CvtTableCellRendererDisableable {
	
	@Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {
		// The cell value must be a String path, or this cast fails.
		String absPath = (String) value;
		
		File file = new File(absPath);
		Path path = file.toPath();
		int count = path.getNameCount();
		
		// formatting if path has enough elements
		int countFirst = 2;
		int countEnd = 3;
		// For example, /a/b/c/d/e/f/g has seven names and renders as /a/b/.../e/f/g.
		if (count <= countFirst + countEnd) {
            return absPath;
        }
		
		StringBuilder sb = new StringBuilder();
		sb.append(path.getRoot());
		for (int i = 0; i < countFirst; i++) {
			sb.append(path.getName(i));
			sb.append(File.separator);
		}
		sb.append("...");
		sb.append(File.separator);
		for (int i = count - countEnd; i < count - 1; i++) {
			sb.append(path.getName(i));
			sb.append(File.separator);
		}
		sb.append(path.getName(count - 1));
		
		return sb.toString();
	}
	
	@Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {
		return value.toString();
	}
    
}
