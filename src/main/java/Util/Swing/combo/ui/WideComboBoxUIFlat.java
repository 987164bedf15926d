/*
 * Gives FlatLaf combo boxes a popup whose width comes from the CvtComboBox's WideComboBoxUI, so
 * the drop-down list can be wider than the box itself.
 */
package Util.Swing.combo.ui;

import Util.Swing.combo.CvtComboBox;

import com.formdev.flatlaf.ui.FlatComboBoxUI;

import java.awt.Rectangle;

import javax.swing.plaf.basic.ComboPopup;

public class WideComboBoxUIFlat extends FlatComboBoxUI {

	private WideComboBoxUI getWideComboBoxUI() {
		if (comboBox instanceof CvtComboBox)
			return ((CvtComboBox)comboBox).getWideComboBoxUI();
		return null;
	}
	
	
	@Override protected ComboPopup createPopup() {
		
		final WideComboBoxUI wideComboBoxUI = getWideComboBoxUI();
		// Other combo boxes, or ones without a WideComboBoxUI, keep FlatLaf's default popup.
		if (wideComboBoxUI == null)
			return super.createPopup();
		
		return new FlatComboPopup(comboBox) {
			
			@Override protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
				
				// Only the width is replaced; position and height pass through unchanged.
				pw = wideComboBoxUI.computePopupBoundsWidth(pw);
				
				return super.computePopupBounds(px, py, pw, ph);
			}
		};
	}
	
}
