/*
 * Drives the compute manager from the buttons under its action table and mirrors the "Compute"
 * application options in a bar of controls. Each button acts on the actions of the selected rows,
 * looked up through the table model. selectionChanged enables each button from the statuses the
 * manager reports, so it is called again after changes of selection, status, enabled flag or
 * frozen state. Starting a change of order freezes the manager and hands the ADDED actions to the
 * table; ending it passes the rows' order back as the queue and unfreezes. The CPU spinner and
 * check boxes read and write the options, and the spinner also sets the manager's CPU count.
 */
package Computation.Ihm;

import Computation.ComputeDriver;
import Computation.ComputeManager;
import Computation.ResultDisplayableAction;
import Computation.ResultDisplayer;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Action.Action;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.JTableWithRowOrderUtils;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.JToggleButton.ToggleButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Buttons of the compute manager window: stop, suspend, resume, remove the selected actions,
 * remove the actions that are over, show the results of an action, change the order of the
 * waiting actions; and the options of the compute manager (CPUs allowed, results opened at the
 * end, window always visible, window hidden at the end, default case used), read live from the
 * application options "Compute".
 * <p>
 * While the order is changed the queue is frozen; the new order is given to the compute manager
 * when the order panel is closed.
 */
public class ComputeManagerActionPanel extends JTableWithRowOrderUtils
{
    private final ComputeManagerTable _table;
    private final JPanel _container;
    /**
     * Null until setComputeManager is called; getSelectedActions then returns an empty list,
     * getStatus returns UNKNOWN and the queue buttons stay disabled.
     */
    private ComputeManager _computeManager;

    private GrifAbstractAction _stopAction;
    private GrifAbstractAction _suspendAction;
    private GrifAbstractAction _resumeAction;
    private GrifAbstractAction _removeAction;
    private GrifAbstractAction _removeFinishedAction;
    private GrifAbstractAction _showResultsAction;
    private GrifAbstractAction _orderAction;

    /**
     * Null until createButtonsPanel runs; setVisibleOrderButton records its choice in
     * _displayOrderButton so that a button built later still follows it.
     */
    private AbstractButton _orderButton;
    /**
     * Null until createButtonsPanel runs; syncCPUFromOptions then only updates the compute
     * manager.
     */
    private JSpinner _cpuSpinner;
    /**
     * Filled by createOptionBox and cleared each time the bar is rebuilt.
     */
    private final List<JCheckBox> _optionBoxes = new ArrayList<JCheckBox>();

    private boolean _displayOrderButton = true;
    /**
     * Set by setEnabled; selectionChanged combines it with the manager's frozen flag.
     */
    private boolean _enabled = true;

    /**
     * @param table the table of the actions
     * @param container the panel holding the buttons, where the order panel is shown
     */
    public ComputeManagerActionPanel(ComputeManagerTable table, JPanel container)
    {
        _table = table;
        _container = container;
        // Must run before any other call, because selectionChanged and refreshUI dereference the
        // action fields it fills.
        createActions();
    }

    public void setComputeManager(ComputeManager computeManager)
    {
        _computeManager = computeManager;
        // The options' CPU count is pushed to the new manager before the buttons are recomputed;
        // when the option is absent, the count is read from this manager instead.
        syncCPUFromOptions();
        selectionChanged();
    }

    @Override
    protected JTableWithRowOrder getTable()
    {
        return _table;
    }

    @Override
    protected Container getPanelContainer()
    {
        return _container;
    }

    // ----------------------------------------------------------------------------------------
    // Order of the actions
    // ----------------------------------------------------------------------------------------

    /** No waiting action starts while the user changes the order. */
    @Override
    protected void orderWillBeChanged()
    {
        if (_computeManager == null)
            return;
        // The manager is frozen before the waiting actions are collected, so the list can't go
        // stale while it is built.
        _computeManager.freeze();
        List<Action> waitings = new ArrayList<Action>();
        for (Action action : _computeManager.getActions())
        {
            ComputeDriver.ActionInfo info = _computeManager.getInfo(action);
            // Only actions with status ADDED are passed to the table; actions with no info, or any
            // other status, are left out.
            if (info != null && info.status == ComputeDriver.ActionStatus.ADDED)
                waitings.add(action);
        }
        _table.setWaitingActions(waitings);
    }

    /** The order of the rows becomes the order of the queue. */
    @Override
    protected void orderChanged()
    {
        if (_computeManager == null)
            return;
        // Rows are read by model index 0 to n-1, so the queue receives the model's order, not a
        // sorted view's order.
        ComputeManagerTableModel model = (ComputeManagerTableModel) _table.getModel();
        List<Action> actions = new ArrayList<Action>();
        for (int row = 0; row < model.getRowCount(); row++)
            actions.add(model.getAction(row));
        _computeManager.setActions(actions);
        // setActions runs before unfreeze, so no waiting action can start in the old order once
        // the queue resumes.
        _table.setWaitingActions(null);
        _computeManager.unfreeze();
    }

    // ----------------------------------------------------------------------------------------
    // Actions
    // ----------------------------------------------------------------------------------------

    private void createActions()
    {
        _stopAction = new GrifAbstractAction("DLG_COMPUTE_STOP", ResIcon.getIcon("COMPUTE_STOP"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Actions that are over, or not ActionStoppable, are skipped, so a mixed selection
                // stops only what can be stopped.
                for (Action action : getSelectedActions())
                    if (action instanceof ActionStoppable && !getStatus(action).isOver())
                        _computeManager.stopAction((ActionStoppable) action);
                // Statuses have just changed, so the buttons are enabled again from the new state.
                selectionChanged();
            }
        };
        _suspendAction = new GrifAbstractAction("DLG_COMPUTE_SUSPEND", ResIcon.getIcon("COMPUTE_SUSPEND"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                for (Action action : getSelectedActions())
                    if (canSuspend(action))
                        _computeManager.suspendAction((ActionPausable) action);
                selectionChanged();
            }
        };
        _resumeAction = new GrifAbstractAction("DLG_COMPUTE_RESUME", ResIcon.getIcon("COMPUTE_RESUME"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                for (Action action : getSelectedActions())
                    if (canResume(action))
                        _computeManager.resumeAction((ActionPausable) action);
                selectionChanged();
            }
        };
        _removeAction = new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Actions whose status reports isRunning are kept; the other selected actions are
                // removed.
                for (Action action : getSelectedActions())
                    if (!getStatus(action).isRunning())
                        _computeManager.removeAction(action);
                selectionChanged();
            }
        };
        _removeFinishedAction = new GrifAbstractAction("DLG_COMPUTE_REMOVE_FINISHED", ResIcon.getIcon("TRASH"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _computeManager.removeFinished();
                selectionChanged();
            }
        };
        _showResultsAction = new GrifAbstractAction("DLG_CASEANALYSIS_ENGINE_RESULTS", ResIcon.getIcon("Global.Edit"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                List<Action> actions = getSelectedActions();
                // Results are shown only for exactly one selected action, the same rule
                // selectionChanged uses to enable this button.
                if (actions.size() != 1)
                    return;
                Action action = actions.get(0);
                ResultDisplayer displayer = getDisplayer(action);
                if (displayer == null)
                    return;
                try
                {
                    displayer.showResult(Appl.getAppl().getFrame(), action);
                }
                catch (Exception ex)
                {
                    // A failure of the displayer is logged rather than thrown out of the button's
                    // event handler.
                    Loggeur.log(ex);
                }
            }
        };
        _orderAction = createOrderAction();
    }

    /** @return the actions of the selected rows */
    private List<Action> getSelectedActions()
    {
        List<Action> actions = new ArrayList<Action>();
        if (_computeManager == null)
            return actions;
        ComputeManagerTableModel model = (ComputeManagerTableModel) _table.getModel();
        for (int row : _table.getSelectedRows())
        {
            // Selected indexes are view indexes and the table may be sorted, so each is converted
            // before the model is read; an index outside the model's rows is skipped.
            int modelRow = _table.convertRowIndexToModel(row);
            if (modelRow >= 0 && modelRow < model.getRowCount())
            {
                Action action = model.getAction(modelRow);
                if (action != null)
                    actions.add(action);
            }
        }
        return actions;
    }

    private ComputeDriver.ActionStatus getStatus(Action action)
    {
        ComputeDriver.ActionInfo info = _computeManager == null ? null : _computeManager.getInfo(action);
        // An action the manager doesn't know, or a missing manager, yields UNKNOWN instead of a
        // null info.
        return info == null ? ComputeDriver.ActionStatus.UNKNOWN : info.status;
    }

    private boolean canSuspend(Action action)
    {
        ComputeDriver.ActionStatus status = getStatus(action);
        // Suspending needs a pausable action that is STARTED or RESUMED and that reports itself
        // suspendable at this moment; refreshSuspend re-evaluates this as progress changes.
        return action instanceof ActionPausable
                && (status == ComputeDriver.ActionStatus.STARTED || status == ComputeDriver.ActionStatus.RESUMED)
                && ((ActionPausable) action).isSuspendable();
    }

    private boolean canResume(Action action)
    {
        return action instanceof ActionPausable && getStatus(action) == ComputeDriver.ActionStatus.SUSPENDED;
    }

    private ResultDisplayer getDisplayer(Action action)
    {
        if (!(action instanceof ResultDisplayableAction))
            return null;
        ResultDisplayer displayer = ((ResultDisplayableAction) action).getResultDisplayer();
        // The displayer decides from the current status whether it can show anything; a refusal
        // disables the results button.
        if (displayer == null || !displayer.isDisplayable(action, getStatus(action)))
            return null;
        return displayer;
    }

    // ----------------------------------------------------------------------------------------
    // State of the buttons
    // ----------------------------------------------------------------------------------------

    /** The selection of the table changed: the buttons follow the selected actions. */
    public void selectionChanged()
    {
        boolean frozen = _computeManager != null && _computeManager.isFrozen();
        // A frozen queue disables every queue-changing button, even when _enabled is true.
        boolean active = _enabled && _computeManager != null && !frozen;
        List<Action> actions = getSelectedActions();
        boolean stop = false, suspend = false, resume = false, remove = false;
        // Each flag turns true as soon as one selected action allows the operation, so a button
        // works on a mixed selection and the handlers filter action by action.
        for (Action action : actions)
        {
            ComputeDriver.ActionStatus status = getStatus(action);
            if (action instanceof ActionStoppable && !status.isOver())
                stop = true;
            if (canSuspend(action))
                suspend = true;
            if (canResume(action))
                resume = true;
            if (!status.isRunning())
                remove = true;
        }
        _stopAction.setEnabled(active && stop);
        _suspendAction.setEnabled(active && suspend);
        _resumeAction.setEnabled(active && resume);
        _removeAction.setEnabled(active && remove);
        // Removing finished actions doesn't depend on the selection, only on the panel being
        // active.
        _removeFinishedAction.setEnabled(active);
        // Not gated by the active flag, so results stay viewable while the queue is frozen or the
        // panel is disabled.
        _showResultsAction.setEnabled(actions.size() == 1 && getDisplayer(actions.get(0)) != null);
        // The order button stays enabled while frozen, so a change of order in progress can still
        // be ended; e.g. _enabled false and frozen true still enable it.
        _orderAction.setEnabled(_computeManager != null && (_enabled || frozen));
    }

    /** The status of an action changed. */
    public void selectionChanged(Action action, ComputeDriver.ActionStatus status)
    {
        selectionChanged();
    }

    /** The progress of an action changed: it may now be suspended (or not). */
    public void refreshSuspend(Action action, ComputeDriver.ActionStatus status)
    {
        // Only the suspend button is recomputed, and only from the action whose progress changed:
        // it is enabled only if that action is selected and can be suspended now.
        _suspendAction.setEnabled(_enabled && _computeManager != null && !_computeManager.isFrozen()
                && isSelected(action) && canSuspend(action));
    }

    /** The progress of an action changed: it may now be resumed (or not). */
    public void refreshResume(Action action, ComputeDriver.ActionStatus status)
    {
        // Same rule as refreshSuspend, applied to resuming a SUSPENDED pausable action.
        _resumeAction.setEnabled(_enabled && _computeManager != null && !_computeManager.isFrozen()
                && isSelected(action) && canResume(action));
    }

    private boolean isSelected(Action action)
    {
        // The selected list is rebuilt on every call and compared by identity.
        for (Action selected : getSelectedActions())
            if (selected == action)
                return true;
        return false;
    }

    /**
     * @param enabled false while the queue is frozen: the actions on the queue are disabled
     * @param keepOrder true to leave the order button usable (to end the change of order)
     */
    public void setEnabled(boolean enabled, boolean keepOrder)
    {
        _enabled = enabled;
        selectionChanged();
        // selectionChanged enables ordering only when _enabled or frozen is true; with enabled
        // false and the queue not frozen it would turn the button off, hence the override
        // afterwards.
        if (keepOrder)
            _orderAction.setEnabled(_computeManager != null);
    }

    public void setVisibleOrderButton(boolean displayOrderButton)
    {
        _displayOrderButton = displayOrderButton;
        // Before the bar exists only the flag is stored; createButtonsPanel applies it.
        if (_orderButton != null)
            _orderButton.setVisible(displayOrderButton);
    }

    /** The language changed: the texts of the actions are read again. */
    public void refreshUI()
    {
        _stopAction.refreshUI();
        _suspendAction.refreshUI();
        _resumeAction.refreshUI();
        _removeAction.refreshUI();
        _removeFinishedAction.refreshUI();
        _showResultsAction.refreshUI();
        _orderAction.refreshUI();
    }

    // ----------------------------------------------------------------------------------------
    // Panel
    // ----------------------------------------------------------------------------------------

    /**
     * Builds the bar of the buttons and of the options. The options are read again each time the
     * bar is painted, so that a change made in the options dialog shows at once.
     */
    public JComponent createButtonsPanel()
    {
        JPanel panel = new CvtJPanel()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g)
            {
                // Each repaint re-reads the CPU option, so a change made in the options dialog
                // reaches the spinner and the manager without a listener.
                syncCPUFromOptions();
                super.paintComponent(g);
            }
        };
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        buttons.add(createButton(_stopAction));
        buttons.add(createButton(_suspendAction));
        buttons.add(createButton(_resumeAction));
        buttons.add(createButton(_removeAction));
        buttons.add(createButton(_removeFinishedAction));
        buttons.add(createButton(_showResultsAction));
        JToggleButton order = _orderAction.createToggleButton();
        // The order toggle, like the other buttons, shows only its icon when it has one.
        order.setHideActionText(_orderAction.getValue(javax.swing.Action.SMALL_ICON) != null);
        order.setVisible(_displayOrderButton);
        _orderButton = order;
        buttons.add(order);

        JPanel options = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        options.add(new JLabel(ResCvt.getString("DLG_COMPUTE_CPU_ALLOWED")));
        int nbCPU = getCPUAllowedOption();
        // The spinner allows 1 to the larger of the option and the processor count; e.g. an option
        // of 12 on 8 processors gives a maximum of 12.
        int maxCPU = Math.max(nbCPU, Runtime.getRuntime().availableProcessors());
        _cpuSpinner = new JSpinner(new SpinnerNumberModel(nbCPU, 1, Math.max(maxCPU, 1), 1));
        _cpuSpinner.setToolTipText(ResCvt.getString("DLG_COMPUTE_CPU_ALLOWED_TOOLTIP"));
        _cpuSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Values are written only when they differ, so the change fired when
                // syncCPUFromOptions sets the spinner writes nothing back.
                int nb = ((Number) _cpuSpinner.getValue()).intValue();
                OptionsToolsInterface opts = getOptions();
                if (opts != null && getCPUAllowedOption() != nb)
                    opts.setProperty("Compute", "CPUAllowed", Long.valueOf(nb));
                if (_computeManager != null && _computeManager.getNbCPUAllowed() != nb)
                    _computeManager.setNbCPUAllowed(nb);
            }
        });
        options.add(_cpuSpinner);
        // Clearing first means rebuilding the bar doesn't keep boxes from an earlier build.
        _optionBoxes.clear();
        options.add(createOptionBox("AutoOpenResults", "DLG_COMPUTE_OPT_AUTO_OPEN_RESULTS"));
        options.add(createOptionBox("AlwaisVisible", "DLG_COMPUTE_OPT_ALWAYS_VISIBLE"));
        options.add(createOptionBox("HideOnFinish", "DLG_COMPUTE_OPT_HIDE_ON_FINISH"));
        options.add(createOptionBox("UseDefaultCA", "DLG_COMPUTE_OPT_USE_DEFAULT_CA"));

        // The buttons take the spare width on the west; the options keep their preferred size on
        // the east.
        panel.add(buttons, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(0));
        panel.add(options, new GBC(1, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.EAST).setInsets(0));
        // Sets the initial enabled states, now that the buttons exist.
        selectionChanged();
        return panel;
    }

    private AbstractButton createButton(GrifAbstractAction action)
    {
        AbstractButton but = action.createButton();
        // Buttons with an icon show the icon only; the text stays in the tool tip.
        but.setHideActionText(action.getValue(javax.swing.Action.SMALL_ICON) != null);
        return but;
    }

    /**
     * Check box of a boolean option "Compute"/id, whose state is read in the options each time it
     * is painted.
     */
    private JCheckBox createOptionBox(final String id, String key)
    {
        JCheckBox box = new JCheckBox(ResCvt.getString(key));
        box.setToolTipText(ResCvt.getString(key + "_TOOLTIP"));
        // The model reads the option on every isSelected, so the box always shows the stored value
        // rather than a copy kept in the box.
        box.setModel(new ToggleButtonModel()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isSelected()
            {
                OptionsToolsInterface opts = getOptions();
                // With no application or no options, the box shows unchecked.
                return opts != null && opts.isProperty("Compute", id);
            }

            @Override
            public void setSelected(boolean b)
            {
                OptionsToolsInterface opts = getOptions();
                // The option is written only when it differs; the base model then records the
                // state and notifies its listeners.
                if (opts != null && opts.isProperty("Compute", id) != b)
                    opts.setProperty("Compute", id, Boolean.valueOf(b));
                super.setSelected(b);
            }
        });
        _optionBoxes.add(box);
        return box;
    }

    private static OptionsToolsInterface getOptions()
    {
        Appl appl = Appl.getAppl();
        return appl == null ? null : appl.getApplOptions();
    }

    private int getCPUAllowedOption()
    {
        OptionsToolsInterface opts = getOptions();
        long nb = 1;
        // Priority: the stored option, then the manager's current count, then 1; e.g. no option
        // and no manager gives 1.
        if (opts != null && opts.getProperty("Compute", "CPUAllowed") != null)
            nb = opts.getLongProperty("Compute", "CPUAllowed");
        else if (_computeManager != null)
            nb = _computeManager.getNbCPUAllowed();
        // Clamped before the cast, so an option of 0 or a negative value becomes 1.
        return (int) Math.max(1, nb);
    }

    /** The number of CPUs of the options goes to the spinner and to the compute manager. */
    private void syncCPUFromOptions()
    {
        int nb = getCPUAllowedOption();
        if (_cpuSpinner != null && ((Number) _cpuSpinner.getValue()).intValue() != nb)
        {
            SpinnerNumberModel model = (SpinnerNumberModel) _cpuSpinner.getModel();
            // The spinner's maximum is raised first so its range covers the new value, e.g. an
            // option of 16 on a spinner built with maximum 8.
            if (((Number) model.getMaximum()).intValue() < nb)
                model.setMaximum(nb);
            _cpuSpinner.setValue(nb);
        }
        // The manager follows the option even when the spinner hasn't been built yet.
        if (_computeManager != null && _computeManager.getNbCPUAllowed() != nb)
            _computeManager.setNbCPUAllowed(nb);
    }
}
