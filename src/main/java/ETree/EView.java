package ETree;

import Cvt.Appl;
import Cvt.View;

import java.awt.Color;

/**
 * View of the event tree module: the drawing area of the event trees.
 */
public class EView extends View {

	static final long serialVersionUID = 1L;

	public EView(Appl appl) {
		super(appl);
		// White background with a dark blue contour around the view.
		_viewBackground = Color.white;
		_viewContour = new Color(0x33, 0x33, 0x99);
	}
}
