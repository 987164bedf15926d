package Util.Swing.combo.ui;

import com.formdev.flatlaf.ui.FlatArrowButton;
import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.function.Supplier;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Filter combo UI that adds a search button, fired through the given action listener, beside the
 * arrow button.
 */
public class CvtComboBoxFilterUIFlat extends WideComboBoxUIFlat {

	protected JButton searchButton;
	private final ActionListener searchAction;
	private final Supplier<Integer> popUpDisplayModeProvider;


	public CvtComboBoxFilterUIFlat(ActionListener searchAction) {
		this(searchAction, null);
	}


	/**
	 * The display mode provider may be null; the one-argument constructor passes null.
	 */
	public CvtComboBoxFilterUIFlat(ActionListener searchAction, Supplier<Integer> popUpDisplayModeProvider) {
		this.searchAction = searchAction;
		this.popUpDisplayModeProvider = popUpDisplayModeProvider;
	}



	@Override protected void installComponents() {

		// The search button is added before the base components, so it is already present when the
		// base class installs the arrow button and editor.
		searchButton = createSearchButton();
		if (searchButton != null) {
			comboBox.add(searchButton);
			configureSearchButton();
		}

		super.installComponents();
	}

	@Override
	protected void uninstallComponents() {
		// The base components are removed first; the listener is detached before the reference is
		// dropped.
		super.uninstallComponents();
		if ( searchButton != null) {
			unconfigureSearchButton();
		}
		searchButton = null;
	}

	protected JButton createSearchButton(){
		return new CvtSearchComboButton();
	}

	/**
	 * Sets listeners and modifies other attributes of the searchButton.  Override this to customize features.
	 */
	public void configureSearchButton(){
		if (searchButton != null) {
			searchButton.setEnabled(comboBox.isEnabled());
			searchButton.setFocusable(comboBox.isFocusable());
			// The same listener instance is removed in unconfigureSearchButton, so it must not
			// change between install and uninstall.
			searchButton.addActionListener(searchAction);
			searchButton.setRequestFocusEnabled(false);
			searchButton.resetKeyboardActions();
			searchButton.setInheritsPopupMenu(true);
		}
	}

	/**
	 * Removes listeners and modifies other attributes of the searchButton.  Override this to customize features.
	 */
	public void unconfigureSearchButton(){
		if (searchButton != null) {
			searchButton.removeActionListener(searchAction);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public Dimension getMinimumSize(JComponent c) {
		Dimension minimumSize = super.getMinimumSize(c);
		if (searchButton != null) {
			// Widens the base minimum by the search button so the button never overlaps the
			// current value area.
			minimumSize.width += searchButton.getPreferredSize().width;
		}
		return minimumSize;
	}



	@Override protected LayoutManager createLayoutManager() {
		return new BasicComboBoxUI.ComboBoxLayoutManager() {
			/**
			 * Places the search button at the trailing edge of the combobox, the arrow button next to it,
			 * and the editor in the current value area.
			 */
			@Override
			public void layoutContainer( Container parent ) {
				JComboBox<?> cb = (JComboBox<?>) parent;
				int width = cb.getWidth();
				int height = cb.getHeight();

				Insets insets = getInsets();
				// Buttons fill the inner height and are square unless squareButton is false. For
				// example, a height of 24 with top and bottom insets of 1 gives 22x22 buttons.
				int buttonHeight = height - ( insets.top + insets.bottom );
				int buttonWidth = buttonHeight;

				if ( searchButton != null ) {
					Insets arrowInsets = searchButton.getInsets();
					buttonWidth = squareButton
							? buttonHeight
									: searchButton.getPreferredSize().width + arrowInsets.left + arrowInsets.right;
				}

				// x marks the search button's leading edge; with no search button it stays at the
				// full width and the arrow is placed from there.
				int x = width;
				if ( searchButton != null ) {
					if ( cb.getComponentOrientation().isLeftToRight() ) {
						x = width - ( insets.right + buttonWidth );
						searchButton.setBounds( x, insets.top, buttonWidth, buttonHeight );
					} else {
						x = insets.left;
						searchButton.setBounds( x, insets.top, buttonWidth, buttonHeight );
					}
				}

				if ( arrowButton != null ) {
					Insets arrowInsets = arrowButton.getInsets();
					buttonWidth = squareButton
							? buttonHeight
									: arrowButton.getPreferredSize().width + arrowInsets.left + arrowInsets.right;
				}

				if ( arrowButton != null ) {
					if ( cb.getComponentOrientation().isLeftToRight() ) {
						arrowButton.setBounds( ( x - ( insets.right + buttonWidth ) ), insets.top, buttonWidth,
								buttonHeight );
					} else {
						// In right-to-left layout the arrow follows the search button, offset from
						// x by the search button's width, or sits at the left inset without one.
						arrowButton.setBounds( searchButton != null ? x + searchButton.getWidth() : insets.left,
								insets.top, buttonWidth, buttonHeight );
					}
				}

				if ( editor != null ) {
					Rectangle cvb = rectangleForCurrentValue();
					editor.setBounds( cvb );
				}
			}
		};
	}

	protected class CvtSearchComboButton extends FlatArrowButton {
		protected CvtSearchComboButton() {
			// Uses the same arrow colors as the combo's arrow button, with no hover or pressed
			// backgrounds.
			this(SOUTH, arrowType, buttonArrowColor, buttonDisabledArrowColor, buttonHoverArrowColor, null,
					buttonPressedArrowColor, null);
		}

		protected CvtSearchComboButton(int direction, String type, Color foreground,
				Color disabledForeground, Color hoverForeground, Color hoverBackground,
				Color pressedForeground, Color pressedBackground) {
			super(direction, type, foreground, disabledForeground, hoverForeground, hoverBackground,
					pressedForeground, pressedBackground);
		}

		protected void updateStyle() {
			updateStyle(arrowType, buttonArrowColor, buttonDisabledArrowColor,
					buttonHoverArrowColor, null, buttonPressedArrowColor, null);
		}

		@Override
		protected boolean isHover() {
			// A non-editable combo also counts hovering over the whole box, so the button
			// highlights together with the box.
			return super.isHover() || (!comboBox.isEditable() && hover);
		}

		@Override
		protected boolean isPressed() {
			return super.isPressed() || (!comboBox.isEditable() && pressed);
		}

		@Override
		protected Color getArrowColor() {
			// use foreground color for arrow if this is cell renderer and background has been changed
			if (isCellRenderer() && isCellRendererBackgroundChanged())
				return comboBox.getForeground();

			return super.getArrowColor();
		}

		/**
		 * Checks whether the combo box button is a cell renderer.
		 */
		private boolean isCellRenderer() {
			// True when the combo is used as a table or list cell renderer.
			return (comboBox.getParent() instanceof CellRendererPane);
		}

		/**
		 * Checks whether the background color of the combo box button is different from the background color of the
		 * first parent component. This is used to detect when the background of the cell renderer is changed
		 * to indicate selection, because it is different from the background color of the list.
		 */
		private boolean isCellRendererBackgroundChanged() {
			// Called only after isCellRenderer succeeds, so the parent is not null.
			Container parentParent = comboBox.getParent().getParent();
			return parentParent != null && !comboBox.getBackground().equals(parentParent.getBackground());
		}

		@Override
		protected void paintArrow( Graphics2D g ) {
			// Draws a magnifier instead of an arrow: a 10px ring with a 1px wall plus a diagonal
			// handle, shifted down by 2px. The translation is undone afterwards.
			float ax = 0;
			float ay = 2;
			g.translate( ax, ay );

			Area area = new Area( new Ellipse2D.Float( 2, 2, 10, 10 ) );
			area.subtract( new Area( new Ellipse2D.Float( 3, 3, 8, 8 ) ) );
			area.add( new Area( FlatUIUtils.createPath( 10.813, 9.75, 14, 12.938, 12.938, 14, 9.75, 10.813 ) ) );

			g.fill( area );

			g.translate( -ax, -ay );
		}

	}

}
