/*
 * Tabbed pane that can switch to a FlatLaf UI with tighter spacing: no padding around the tab
 * area, and 2 px above and below and 8 px beside each tab title.
 */
package Cvt.Util.Swing;

import com.formdev.flatlaf.ui.FlatTabbedPaneUI;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class CvtJTabbedPaneToolBar extends JTabbedPane{

	public CvtJTabbedPaneToolBar(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}

	public CvtJTabbedPaneToolBar(int tabPlacement) {
		super(tabPlacement);
	}

	public CvtJTabbedPaneToolBar() {
		super();
	}

	/**
	 * Must be called explicitly; a later updateUI, such as on a look-and-feel change, installs the
	 * UI manager's default and drops these overrides.
	 */
	public void initFlatLafUI() {
	    setUI(new FlatTabbedPaneUI() {
	        @Override
	        protected Insets getTabAreaInsets(int tabPlacement) {
	            return new Insets(0, 0, 0, 0); 
	        }
	        @Override
	        protected Insets getTabInsets(int tabPlacement, int tabIndex) {
	            return new Insets(2, 8, 2, 8);
	        }
	        @Override
	        protected JButton createMoreTabsButton() {
				return new FlatTabbedPaneUI.FlatMoreTabsButton() {
					@Override protected JMenuItem createTabMenuItem( int tabIndex) {
						JMenuItem ret = super.createTabMenuItem(tabIndex);
						// Overflow menu items lose their title text and get a fixed width of 50
						// px, keeping the default height.
						ret.setText(null);
						Dimension dim = ret.getPreferredSize();
						ret.setPreferredSize(new Dimension(50, dim.height));
						return ret;
					}
				};
			}
	    });
	}
}
