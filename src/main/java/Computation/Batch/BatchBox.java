package Computation.Batch;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Dialog defining a batch of computations. Besides OK (save the batch and start its
 * computations) and Cancel, it has a "Save" button that saves the batch without starting the
 * computations (isSave). The subclass builds its content in doCreateBatch.
 */
public abstract class BatchBox extends BoxDialogEX
{
    private static final long serialVersionUID = 1L;

    private static final String CMD_SAVE = "SAVE";

    /** The box was closed with "Save": the batch is saved, nothing is computed. */
    private boolean _save = false;

    protected JButton _buttonSave;

    public BatchBox(JFrame parent)
    {
        super(parent);
    }

    /**
     * Builds the content of the box, usually ending with classicInit.
     */
    protected abstract void doCreateBatch();

    @Override
    protected void doCreate()
    {
        setTitle(ResCvt.getString("DLG_BATCH_PANEL_TITLE"));
        doCreateBatch();
    }

    /**
     * OK, Cancel and Help, with the "Save" button before them.
     */
    @Override
    protected void addButtons()
    {
        super.addButtons(true, true, true);
        _buttonSave = new JButton(ResCvt.getString("DLG_BATCH_SAVE_ONLY"));
        _buttonSave.setToolTipText(ResCvt.getString("DLG_BATCH_SAVE_ONLY_TOOLTIP"));
        _buttonSave.setActionCommand(CMD_SAVE);
        _buttonSave.addActionListener(this);
        resizeButton(_buttonSave);
        // Without a button panel, the "Save" button is created but not shown.
        if (_buttons != null)
        {
            // Index 0 puts "Save" before the other buttons.
            _buttons.add(_buttonSave, 0);
            _buttons.revalidate();
        }
    }

    /**
     * @return true when the box was closed with "Save": the batch is to be saved without being
     *         computed
     */
    public boolean isSave()
    {
        return _save;
    }

    @Override
    public boolean DoModal()
    {
        // Each showing starts as a plain OK, so a save from an earlier showing doesn't carry over.
        _save = false;
        return super.DoModal();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (CMD_SAVE.equals(event.getActionCommand()))
        {
            // Closes as OK does (with the checks of the controls), but marked as a save only.
            _save = true;
            // The event is sent again as "OK", with the same source and id, so the base class runs
            // its checks and closes.
            super.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "OK"));
            // A refused value keeps the box open: it is not a save yet.
            if (isVisible())
                _save = false;
            return;
        }
        // A plain OK clears any save flag left from a refused "Save".
        if ("OK".equals(event.getActionCommand()))
            _save = false;
        super.actionPerformed(event);
    }
}
