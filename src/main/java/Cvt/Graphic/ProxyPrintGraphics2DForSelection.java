/*
 * Subclasses ProxyPrintGraphics2D without adding behaviour; its constructor only hands the
 * Graphics2D and PrinterJob to the parent.
 */
package Cvt.Graphic;

import Util.Graphics.ProxyPrintGraphics2D;

import java.awt.Graphics2D;
import java.awt.print.PrinterJob;

public class ProxyPrintGraphics2DForSelection extends ProxyPrintGraphics2D {

	public ProxyPrintGraphics2DForSelection(Graphics2D g2d, PrinterJob pj) {
		super(g2d, pj);
	}

}
