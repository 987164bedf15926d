/*
 * Metal counterpart of the FlatLaf UI: for a CvtComboBox the popup is a BasicComboPopup whose
 * computePopupBounds asks the box's WideComboBoxUI for the width, while position and height go to
 * the base computation unchanged.
 */
package Util.Swing.combo.ui;

import Util.Swing.combo.CvtComboBox;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class WideComboBoxUIMetal extends MetalComboBoxUI {

	private WideComboBoxUI getWideComboBoxUI() {
		if (comboBox instanceof CvtComboBox)
			return ((CvtComboBox)comboBox).getWideComboBoxUI();
		return null;
	}
	
	
	@Override protected ComboPopup createPopup() {
		
		final WideComboBoxUI wideComboBoxUI = getWideComboBoxUI();
		// Any other combo box, or one where no WideComboBoxUI is found, gets Metal's default
		// popup.
		if (wideComboBoxUI == null)
			return super.createPopup();
		
	    final BasicComboPopup newPopup = new BasicComboPopup(comboBox) {
	    	
			@Override protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
				
				pw = wideComboBoxUI.computePopupBoundsWidth(pw);
				
				return super.computePopupBounds(px, py, pw, ph);
			}
		 };
	    
	    return newPopup;
	}
	
}
