package Markov;

import Cvt.Appl;
import Cvt.View;

import java.awt.Color;

/**
 * View of the Markov module: the drawing area of the Markov graphs.
 */
public class MView extends View {

	static final long serialVersionUID = 1L;

	public MView(Appl appl) {
		super(appl);
		_viewBackground = Color.white;
		_viewContour = new Color(0x33, 0x66, 0x33);
	}
}
