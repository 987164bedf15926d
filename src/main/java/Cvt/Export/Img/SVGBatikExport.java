/*
 * Exports the current page of a document as an SVG file, using the parent class's flow for
 * choosing the file and supplying only the extension and the writing step.
 */
package Cvt.Export.Img;

import Cvt.Document;
import Cvt.Graphic.Drawable;
import Cvt.Graphic.DrawablePage;
import Cvt.Graphic.Page;
import Cvt.Images.ImageUtilities;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.io.File;

public class SVGBatikExport  extends VectorialImgExport{
	
	public SVGBatikExport(Document doc) {
		this(doc, true, 10);
	}

	public SVGBatikExport(Document doc, boolean selectedOnly, int marge) {
		super(doc, selectedOnly, marge);
	}

	@Override
	protected String getFileExtension() {
		return "svg";
	}

	@Override
	protected void saveToFile(File file, Page pg, Rectangle2D clip) {
		// The drawable gets the page and the selected-only flag; the clip rectangle is not passed
		// to it. A false result from ImageUtilities.toSVG shows an error dialog that names the
		// file.
		Drawable drawable = new DrawablePage(pg, _selectedOnly);
		if (!ImageUtilities.toSVG(drawable, file))
			CvtOptionPane.showErrorDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + " :\n" + file);
	}

}
