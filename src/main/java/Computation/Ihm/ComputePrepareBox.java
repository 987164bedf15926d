package Computation.Ihm;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import java.awt.Dimension;

/**
 * Dialog preparing computations on several documents at once: the cases picked from the result
 * banks of the open documents are gathered in a table (ComputePreparePanel); OK builds the action
 * computing all of them (ComputePreparePanel.getAction).
 */
public class ComputePrepareBox extends DefaultBoxDialogEx
{
    private static final long serialVersionUID = 1L;

    public ComputePrepareBox(Appl appl, ComputePreparePanelAction action)
    {
        // The panel is built by a static method because it must be passed to the super
        // constructor, before this box has any state of its own.
        super(appl.getFrame(), createPanel(appl, action), ResCvt.getString("DLG_COMPUTE_PREPARE_TITLE"));
        setResizable(true);
        setSize(new Dimension(900, 650));
    }

    private static ComputePreparePanel createPanel(Appl appl, ComputePreparePanelAction action)
    {
        // The box is modal and made anew each time: the language can't change while it is shown,
        // so the panel is not registered as a language listener (the application keeps its
        // listeners for good).
        return new ComputePreparePanel(appl, action);
    }

    @Override
    public ComputePreparePanel getPanel()
    {
        return (ComputePreparePanel) super.getPanel();
    }
}
