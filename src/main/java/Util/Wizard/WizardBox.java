/*
 * Shows a sequence of WizardPanels one at a time in the center of the dialog, moved through with
 * Back and Continue/Finish buttons. _panels holds the order and _currentIdx the shown position.
 * setPanel swaps the component and updates the index, and updateButtonsStates derives the button
 * state from that index. Continue first copies the current panel's input and stays on that panel
 * if a DialogException occurs; on the last panel it closes with a positive response. Closing and
 * cancel are passed to every panel in the list.
 */
package Util.Wizard;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardBox extends DefaultBoxDialogEx {

	protected JButton _butBack;
	
	protected final List<WizardPanel> _panels = new ArrayList<>();
	
	/**
	 * Stays -1 until setPanel shows a panel that is in _panels.
	 */
	protected int _currentIdx = -1;

	public WizardBox(Window parent) {
		super(parent, null);
	}

	public WizardBox(Window parent, WizardPanel... panels) {
		// The first panel, if any, is handed to the superclass as the initial panel; the list is
		// filled afterwards.
		super(parent, (panels.length > 0 ? panels[0] : null));
		assert panels.length >= 0;
		addPanels(panels);
	}

	@Override
	public final void setPanel(BoxDialogEXPanel panel) {
		// A non-null panel must already be in _panels. changePanel runs before super.setPanel, so
		// _panel still refers to the old panel there.
		assert panel == null || panel instanceof WizardPanel;

		if (panel == null) {
			super.setPanel(panel);
		} else {
			int idx = _panels.indexOf(panel);
			assert idx >= 0;
			WizardPanel oldPanel = (WizardPanel) _panel;
			WizardPanel newPanel = (WizardPanel) panel;
			changePanel(oldPanel, newPanel);
			super.setPanel(newPanel);
			_currentIdx = idx;
		}
	}

	/**
	 * Removes the old panel first so that only one panel sits in the CENTER position, then
	 * revalidates and repaints so the swap shows.
	 */
	protected void changePanel(WizardPanel oldPanel, WizardPanel newPanel) {
		if (oldPanel != null) {
			_root.remove(oldPanel);
		}
		_root.add(newPanel, BorderLayout.CENTER);
		_root.revalidate();
		_root.repaint();
	}
	
	public void addPanels(WizardPanel... panels) {
		for (int i = 0; i < panels.length; i++) {
			assert !_panels.contains(panels[i]);
			// doCreate runs only while the superclass flag says the panels have not been built
			// yet.
			if (!_panelAlreadyConstructed) {
				panels[i].doCreate();
			}
			_panels.add(panels[i]);
		}
	}
	
	public void insertPanels(int idx, WizardPanel... panels) {
		// Inserting in reverse at the same index keeps the given order: inserting [A,B] at 1 into
		// [X,Y] gives [X,A,B,Y].
		for (int i = panels.length - 1; i >= 0; --i) {
			assert !_panels.contains(panels[i]);
			if (!_panelAlreadyConstructed) {
				panels[i].doCreate();
			}
			_panels.add(idx, panels[i]);
		}
		// Shifts the index so the same panel stays current; for example, current 2 with two panels
		// inserted at 0 becomes 4.
		if (idx <= _currentIdx) {
			_currentIdx += panels.length;
			updateButtonsStates();
		}
	}
	
	/**
	 * Back is enabled after the first panel; the OK label reads Continue before the last panel and
	 * Finish on it.
	 */
	private void updateButtonsStates() {
		_butBack.setEnabled(_currentIdx > 0);

		if (_currentIdx < _panels.size() - 1) {
			_buttonOK.setText(ResCvt.getString("GLOBAL_GO_CONTINUE"));
		} else if (_currentIdx == _panels.size() - 1) {
			_buttonOK.setText(ResCvt.getString("GLOBAL_GO_FINISH"));
		}
	}

	@Override
	protected void addButtons() {
		this.createButtons(false, true, true);

		_butBack = new JButton(ResCvt.getString("GLOBAL_GO_BACK"));
		
		_butBack.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (_currentIdx > 0) {
					 setPanel(_panels.get(_currentIdx - 1));
				}
				
				updateButtonsStates();
			}
		});
		// A new OK button replaces the one from createButtons, with wizard navigation in place of
		// a plain close.
		_buttonOK = new JButton(ResCvt.getString("GLOBAL_GO_CONTINUE"));
		_buttonOK.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (_currentIdx < _panels.size()) {
					try {
						_panel.copyFromCtrl();
					} catch (DialogException exc) {
						displayDialogException(exc);
						return;
					}

					// On the last panel, every panel gets onClosing, the response is marked
					// positive and the dialog hides.
					if (_currentIdx >= _panels.size() - 1) {
						
						onClosing();
						_response = true;
						setVisible(false);
						return;
					}  else {
						setPanel(_panels.get(_currentIdx + 1));
						// Loads the newly shown panel's controls from its data.
						_panel.copyToCtrl();
					}
				}
				
				updateButtonsStates();
			}
		});
		_buttonOK.setDefaultCapable(true);
        // A grid with six equal cells: Back, a gap, Cancel, Help, a gap, then OK.
        _buttons = new JPanel(new GridLayout(1, 6, 5, 5));
        _buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        _buttons.add(_butBack);
        _buttons.add(Box.createHorizontalStrut(3));
        _buttons.add(_buttonCANCEL);
        _buttons.add(_buttonHELP);
        _buttons.add(Box.createHorizontalStrut(3));
        _buttons.add(_buttonOK);
        _root.add(_buttons, BorderLayout.SOUTH);
	}
	
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		updateButtonsStates();
	}

	@Override
	protected void onClosing() {
		for (int i=0; i<_panels.size(); i++) {
			_panels.get(i).onClosing();
		}
	}
	
	@Override
    protected void onCancel() {
		for (int i=0; i<_panels.size(); i++) {
			_panels.get(i).onCancel();
		}
	}
}
