/*
 * Tooltip using MultiLineFocusableToolTipUI that can also open its tip text, with a DataManager,
 * in a modal dialog.
 */
package Cvt.Util.Swing;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logical.DataManager;

import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class CvtMultiLineFocusableToolTip extends JToolTip{

	private static final String uiClassID = "ToolTipUI";
	boolean tooltipFocusable = false;
	
	public CvtMultiLineFocusableToolTip() {
		updateUI();
	}

	@Override
	public void updateUI() 
	{
		setUI(MultiLineFocusableToolTipUI.createUI(this));
	}

		public void setTooltipFocusable(boolean focusable){
			tooltipFocusable = focusable;	
		}
	
		/**
		 * Does nothing unless setTooltipFocusable(true) was called; the dialog's owner is the
		 * window holding the component the tip belongs to.
		 */
		public void showDialog(DataManager mng){
			if(!tooltipFocusable)
				return;
			ToolTipBoxDialog panel = new ToolTipBoxDialog();
			panel.init(mng,getTipText());
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(getComponent()), panel);
			box.DoModal();		
		}
}
