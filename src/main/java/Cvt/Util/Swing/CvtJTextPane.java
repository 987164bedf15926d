/*
 * Panel wrapping a scrollable JTextPane whose right-click menu lets the user edit a text paint
 * configuration and a rectangle paint configuration, or reset both. The two configurations are
 * only held here for callers to read through the getters; a null configuration stands for the
 * shared defaults. The edit actions start from a clone, so the dialog never changes the default or
 * the current value unless it is accepted.
 */
package Cvt.Util.Swing;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResIcon;
import Cvt.Util.Draw.BoxPaintConfig;
import Cvt.Util.Draw.BoxShapePaintConfig;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class CvtJTextPane extends CvtJPanel{

	/**
	 * Shared by all instances; never handed out directly, only cloned when a dialog is opened.
	 */
	private static TextPaintConfiguration _TEXT_DEFAULT_CONF = new TextPaintConfiguration();
	private TextPaintConfiguration _txtConfiguration;
	private static ShapePaintConfiguration _RECT_DEFAULT_CONF = new ShapePaintConfiguration();
	private ShapePaintConfiguration _rectConfiguration;
	
	private JTextPane _textEditor = new JTextPane();
	
	/**
	 * The menu is built once here; getTextConfigMenu builds a fresh menu with new actions on each
	 * call.
	 */
	public CvtJTextPane(){
		_textEditor.setComponentPopupMenu(getTextConfigMenu());

		add(new JScrollPane(_textEditor), new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100.0, 100.0));
	}

	
	public void setText(String text) {
		_textEditor.setText(text);
	}

	public String getText() {
		return _textEditor.getText();
	}

	public TextPaintConfiguration getTextConfiguration() {
		return _txtConfiguration;
	}

	public void setTextConfiguration(TextPaintConfiguration conf) {
		_txtConfiguration = conf;
	}

	public ShapePaintConfiguration getRectConfiguration() {
		return _rectConfiguration;
	}

	public void setRectConfiguration(ShapePaintConfiguration conf) {
		_rectConfiguration = conf;
	}

	public JPopupMenu getTextConfigMenu(){
		JPopupMenu textConfigMenu = new JPopupMenu();
		
		textConfigMenu.add(new JMenuItem(createEditFontAction()));
		textConfigMenu.add(new JMenuItem(createEditRectAction()));
		textConfigMenu.add(new JMenuItem(createEditResetAction()));
    	
    	return textConfigMenu;
	}

	/**
	 * The focused window of the application is used as owner of the configuration dialogs.
	 */
	private Window getCurrentWindow(){
		return Appl.getAppl().getCurrentWindowFocusOwner();
	}
	
	////// Actions ////////////////////////////////////////////////////////////////////////////////////////////////////////
	private GrifAbstractAction createEditFontAction(){
		TxtIcon fontIcon = new TxtIcon("Aa");
		fontIcon.setUnderline(false);
		return new ContextualGrifAbstractAction("MENU_EDIT_FONT", fontIcon, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				BoxPaintConfig dlg = BoxPaintConfig.createBoxPaintConfig(getCurrentWindow());
				dlg.setConfiguration(_txtConfiguration == null ? _TEXT_DEFAULT_CONF.clone() : _txtConfiguration.clone());
				// The preview shows the pane's current text on a white background.
				dlg.setPreviewTxt(getText());
				dlg.setPreviewBackgroundColor(Color.WHITE);

				// Only when DoModal returns true is the edited copy stored; cancelling leaves the
				// field as it was, including null.
				if (dlg.DoModal())
					_txtConfiguration = dlg.getConfiguration();
			}
		};
	}	
	private GrifAbstractAction createEditRectAction(){
		return new ContextualGrifAbstractAction("MENU_EDIT_RECT_PAINT", ResIcon.getIcon("curve-width.gif"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				BoxShapePaintConfig dlg = new BoxShapePaintConfig(getCurrentWindow());
				dlg.setConfiguration(_rectConfiguration == null ? _RECT_DEFAULT_CONF.clone() : _rectConfiguration.clone());
				if (dlg.DoModal())
					_rectConfiguration = dlg.getConfiguration();
			}
		};
	}	
	private GrifAbstractAction createEditResetAction(){
		return new ContextualGrifAbstractAction("MENU_EDIT_RESET_PAINT", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Back to null, so the next edit starts again from the defaults and the getters
				// return null.
				_txtConfiguration = null;
				_rectConfiguration = null;
			}
		};
	}	
}
