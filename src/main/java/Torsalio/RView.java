package Torsalio;

import Cvt.Appl;
import Cvt.View;

import Torsalio.Doc.RToolNode;

import java.awt.Color;

/**
 * View of the Torsalio module: the drawing area of the reliability networks.
 */
public class RView extends View {

	static final long serialVersionUID = 1L;

	/** Colour of the outline of the pages */
	public static final Color RVIEW_CONTOUR_COLOR = RToolNode.RNODE_BACKGROUND_COLOR.darker().darker();

	/**
	 * The page outline is two steps darker than the node background.
	 */
	public RView(Appl appl) {
		super(appl);
		_viewBackground = Color.white;
		_viewContour = RVIEW_CONTOUR_COLOR;
	}
}
