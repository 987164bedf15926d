package Util.Wizard;

import Cvt.Box.BoxDialogEXPanel;

import java.awt.LayoutManager;

/**
 * Page of a wizard (WizardBox). The box builds each page once (doCreate), fills it when it is
 * shown (copyToCtrl), checks and stores it before going to the next page (copyFromCtrl; a
 * DialogException keeps the user on the page), and calls onClosing or onCancel on every page when
 * it closes.
 */
public abstract class WizardPanel extends BoxDialogEXPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors only pass their argument on to BoxDialogEXPanel; a page adds no state of
	 * its own here.
	 */
	public WizardPanel() {
		super();
	}

	public WizardPanel(LayoutManager layout) {
		super(layout);
	}
}
