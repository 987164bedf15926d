/*
 * Base class for vector image exports. firstdo takes the bounds of the current page, or of its
 * selection only, widens them by the margin, asks the user for a file with the subclass's
 * extension, and hands the file, page and bounds to the subclass's saveToFile.
 */
package Cvt.Export.Img;

import Cvt.Document;
import Cvt.Graphic.Page;

import Util.File.FileChooserUtility;

import java.awt.geom.Rectangle2D;
import java.io.File;

public abstract class VectorialImgExport {
	protected Document _doc;
	protected boolean _selectedOnly;
	protected int _marge;

	public VectorialImgExport(Document doc) {
		this(doc, true, 10);
	}

	public VectorialImgExport(Document doc, boolean selectedOnly, int marge) {
		_doc = doc;
		_selectedOnly = selectedOnly;
		_marge = marge;
	}

	public void firstdo() {
		Page _page = _doc.getCurrentPage();
		Rectangle2D clip = _page.getBoundsOfPage(_selectedOnly);
		if (clip == null)
			return; //rien à exporter
		// Only the width and height grow by the margin and the origin stays put: with marge 10, a
		// 100x50 box at (5,5) becomes 110x60 at (5,5).
		clip.setFrame(clip.getX(), clip.getY(), clip.getWidth() + _marge, clip.getHeight() + _marge);
		File file = FileChooserUtility.chooserSaveAsFile(_doc.getAppl().getCurrentModal(), getFileExtension(), null);
		if (file == null)
			return; //annulation

		saveToFile(file, _page, clip);
	}

	protected abstract String getFileExtension();

	protected abstract void saveToFile(File file, Page pg, Rectangle2D clip);

}
