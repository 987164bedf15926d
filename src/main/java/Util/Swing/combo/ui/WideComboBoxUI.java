package Util.Swing.combo.ui;

import Util.Txt.TextWrapper;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * Computes the popup width of a combo box according to one of the DROPDOWN_* modes.
 */
public class WideComboBoxUI {

	/* the drop down list size is the same as the combo one, but might be less that the desired width.
	 * eg: "MP4 Video" */
	public final static int DROPDOWN_WITH_COMBO_SIZE = -1; //default 
	/* the drop down list width is the combo's preferred width */
	public final static int DROPDOWN_WITH_PREFERED_SIZE = -2;
	/* the drop down list width is the last computed width of the longest row, at least the combo width */
	public final static int DROPDOWN_FORCED = -3;
	/* the width of the longest row is recomputed each time the popup bounds are computed,
	and the drop down list is at least as wide as the combo */
	public final static int DROPDOWN_AUTOFIT = -4;
	
	
	private final JComboBox comboBox;
	private int _mode = DROPDOWN_WITH_COMBO_SIZE;
	private int _popupListWidth = -1;
	
	public WideComboBoxUI(JComboBox comboBox) {
		this.comboBox = comboBox;
	}

	/**
	 * mode should be one of the DROPDOWN_* constants; any other value asserts and then keeps the
	 * width passed in.
	 */
	public void setDropDownListMode(int mode) {
		_mode = mode;
	}
	
	public int computePopupBoundsWidth(int pw) {
		int mode = _mode;
		
		if (mode == DROPDOWN_WITH_COMBO_SIZE) {
			return pw;
		}
		else if (mode == DROPDOWN_WITH_PREFERED_SIZE) {
			return (int)comboBox.getPreferredSize().getWidth();
		}
		else if (mode == DROPDOWN_FORCED) {
			// Until updateDropDownListSize has run, _popupListWidth is -1, so the combo width is
			// used.
			return (int)Math.max(_popupListWidth, comboBox.getSize().getWidth());
		}
		else if (mode == DROPDOWN_AUTOFIT) {
			updateDropDownListSize();
			return (int)Math.max(_popupListWidth, comboBox.getSize().getWidth());
		}
		else {
			assert false;
		}
		return pw;
	}
	
	public void updateDropDownListSize() {
		// A scratch list passed to the renderer; it is not displayed.
		JList tmp = new JList();
		ListCellRenderer comboRenderer = comboBox.getRenderer();
		int popupListWidth = -1;
		JLabel lbl;
		String txt;
		for (int i=0; i<comboBox.getModel().getSize(); i++) {
			lbl = (JLabel)comboRenderer.getListCellRendererComponent(tmp, comboBox.getItemAt(i), i, false, false);
			txt = lbl.getText();
			if (txt != null) {
				// HTML markup is stripped so that tags are not counted in the width.
				txt = TextWrapper.unHtml(txt);
				
				// the text is measured with the window's font metrics, the rendered label has no parent
				int txtW = SwingUtilities.getWindowAncestor(comboBox).getGraphics().getFontMetrics().stringWidth(txt);
				
				popupListWidth = Math.max(txtW, popupListWidth);
			}
		}
		// With no items or no text the result is 24, and computePopupBoundsWidth then falls back
		// to the combo width.
		_popupListWidth = popupListWidth + 25;  // 25 for icon, margins, and scroll bar
	}
	
}
