/*
 * A ComponentDrawer built with the given font size and 1, drawing exactly as its parent does.
 */
package SIL.Draw;

import java.awt.Component;
import java.awt.Graphics2D;

public class SolverDrawer extends ComponentDrawer {

	public SolverDrawer(int fontSizeForCodeCode) {
		super(fontSizeForCodeCode,1);
	}
    @Override
	public void draw(Component comp, Graphics2D g) {
		super.draw(comp, g);
	}
}
