package Tree.Doc;

import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.WithRmk;

import java.awt.geom.Rectangle2D;

/**
 * Element of a fault tree drawn as a symbol (the gate or the event) below a remark rectangle.
 * The remark is joined to the symbol by a vertical line; the information text is written under
 * the symbol or to its right.
 * @see TToolNodeUtils#updateRessource(java.awt.Graphics2D, ToolWithSymbolAndRemark)
 */
public interface ToolWithSymbolAndRemark extends WithRmk {

	/**
	 * @return the rectangle of the symbol (the live rectangle, updated in place)
	 */
	Rectangle2D getSymbolRectangle();

	/**
	 * @return the width of the symbol
	 */
	int getSymbolWidth();

	/**
	 * @return the height of the symbol
	 */
	int getSymbolHeight();

	/**
	 * @return the space between the remark and the symbol
	 */
	int getSymbolMargeHeight();

	/**
	 * @return true when the information text is written to the right of the symbol, false when it
	 *         is written under it
	 */
	boolean isInfoOnRight();

	/**
	 * @return the remark rectangle of the element
	 */
	@Override
	DescRectAbstract getRmk();

	/**
	 * The element has one remark only.
	 */
	@Override
	default DescRectAbstract getRmk(int idx) {
		// The index is ignored.
		return getRmk();
	}

	/**
	 * @param tool an element
	 * @return the height of the remark, of the space below it and of the symbol
	 */
	static double getRmkPlusSymbolHeight(ToolWithSymbolAndRemark tool) {
		DescRectAbstract rmk = tool.getRmk();
		// The remark and its space count only when the remark is shown: remark 30, space 10,
		// symbol 40 gives 80; without remark 40.
		double rmkHeight = rmk.withDesc() ? rmk.getHeight() + tool.getSymbolMargeHeight() : 0;
		return rmkHeight + tool.getSymbolHeight();
	}
}
