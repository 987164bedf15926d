/*
 * Dialog that edits one tab-profile logical: it shows the profile type, can offer to create a
 * variable, can edit a discretization step count, and lists define expressions in a table. The
 * visibility flags and setArgs are meant to be set by the caller before the dialog fills its
 * controls. copyToCtrl loads the controls from _log, _steps, _createVar/_createVarName and _args.
 * copyFromCtrl validates the input and writes it back into those fields, plus a fresh CmdArray
 * that callers read through getCmds.
 */
package Petri12.Box;

import Cvt.Action.GrifAbstractAction;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.ListOfValueTablePanel;

import Petri12.Doc.QLogTabProfils;
import Petri12.Res.ResPetri12;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QBoxEditOneTabProfil extends BoxEditLogNameIDDesc
{
    //Type
    protected JLabel            _typeCtrl;

    //variable
    protected JCheckBox         _varCtrl;
    /**
     * The profile-name listener rewrites this field only while its text ends with "_Var". For
     * example, renaming the profile to "Speed" sets "Speed_Var", but a typed name such as
     * "myVariable" is left alone.
     */
    protected CvtJTextField     _varNameCtrl;
    /**
     * Exchanged with the caller: copyToCtrl reads these and copyFromCtrl writes them, but only
     * when the variable panel is visible.
     */
    public String               _createVarName = "";
    public boolean              _createVar = false;

    //values
    public String               _steps;
    /**
     * A checked box means the profile is discretized with the step count from _stepsCtrl;
     * unchecked stores "0" in _steps.
     */
    protected JCheckBox         _withStepCtrl;
    protected JComboBox<String> _stepsCtrl;
    protected JPanel            _stepsPanel;
    protected boolean           _stepsPanelVisible = true;

    /**
     * Null until createTabPanel runs; copyToCtrl and copyFromCtrl both dereference it.
     */
    protected ListOfValueTablePanel _tabPanel = null;
    protected boolean               _headerPanelVisible = true;
    protected boolean               _varPanelVisible = false;
    protected boolean               _valuesEditable = true;

    /**
     * setArgs must be called before copyToCtrl, which iterates this list. copyFromCtrl replaces it
     * with a new list built from the table rows.
     */
    protected List<FormatLogicals> _args;
    /**
     * Rebuilt on every copyFromCtrl and handed to each syntax verification; null before the first
     * call.
     */
    protected CmdArray             _cmds;

    public QBoxEditOneTabProfil(Window parent)
    {
        super(parent);
        setPreferredSize(new Dimension(450,600));
    }

    @Override
    protected void createCtrlComponents()
    {
        super.createCtrlComponents();
        _ctrlName.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void removeUpdate(DocumentEvent e) { updateVar(); }
            @Override
            public void insertUpdate(DocumentEvent e) { updateVar(); }
            // Attribute-only changes do not alter the name text, so no sync is needed.
            @Override
            public void changedUpdate(DocumentEvent e) { }

            // keep a generated variable name in sync with the profile name
            public void updateVar()
            {
                // A name that no longer ends in "_Var" counts as chosen by the user and stops
                // being synced.
                if (_varNameCtrl.getText().endsWith("_Var"))
                {
                    _varNameCtrl.setText(_ctrlName.getText()+"_Var");
                }
            }

        });
    }

    /**
     * createPanel reads the header and variable flags to decide which rows to lay out, and
     * copyToCtrl and copyFromCtrl read them again to decide which fields to exchange.
     */
    public void headerPanelVisible(boolean visible) { _headerPanelVisible = visible; }
    public void varPanelVisible(boolean visible) { _varPanelVisible = visible; }
    public void setValuesEditable(boolean editableValues) { _valuesEditable = editableValues; }
    public void setStepsPanelVisible(boolean visible) { _stepsPanelVisible = visible; }
    public void setArgs(List<FormatLogicals> args)
    {
        // The assert runs only when assertions are enabled, so a null list is otherwise stored as
        // is.
        assert(args != null);
        _args = args;
    }
    public List<FormatLogicals> getArgs() { return _args; }
    public CmdArray getCmds() { return _cmds; }

    @Override
    protected void copyToCtrl()
    {
        if (_headerPanelVisible)
            super.copyToCtrl();

        if (_varPanelVisible)
        {
            _varCtrl.setSelected(_createVar);
            _varNameCtrl.setText(_createVarName);
        }

        // Assumes _log is a QLogTabProfils whose "Type" property holds a ProfilsType; any other
        // value throws ClassCastException here.
        QLogTabProfils log = (QLogTabProfils)_log;
        QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType)log.getProperty("Type");
        _typeCtrl.setText(type.getDesc());
        _typeCtrl.setToolTipText(type.getToolTip());

        // The steps panel appears only when the profile supports discretization and the caller
        // allows the panel.
        boolean stepVisible = (log.canBeDiscretized() && _stepsPanelVisible);
        _stepsPanel.setVisible(stepVisible);
        if (stepVisible)
        {
            _stepsCtrl.setSelectedItem(_steps);
            boolean isDiscretized = log.isDiscretized();
            // The box is set to the opposite state and then clicked, so it ends at isDiscretized
            // while firing its action listeners, which keeps whatever reacts to clicks in step.
            // For example, discretized true: set false, click, true.
            _withStepCtrl.setSelected(!isDiscretized);
            _withStepCtrl.doClick(0);
        }

        // The table model receives the formatted text of each define, in _args order.
        List<String> defines = new ArrayList<>();
        for (FormatLogicals fl : _args)
        {
            defines.add(fl.getFormatedText());
        }

        QTabProfilsTableModel model = createTableModel();
        model.init(_mng,(QLogTabProfils)_log, defines, false);
        _tabPanel.init(model);

        // Column reordering is turned off for loop profiles.
        _tabPanel.getTable().getTableHeader().setReorderingAllowed(!((QLogTabProfils)_log).isLoopProfile());

        _tabPanel.getTable().setEditable(_valuesEditable);
    }

    /**
     * Hook for subclasses to supply a model subtype; copyFromCtrl casts the table model back to
     * QTabProfilsTableModel.
     */
    protected QTabProfilsTableModel createTableModel() { return new QTabProfilsTableModel(); }

    @Override
    protected void copyFromCtrl() throws DialogException
    {
        // Runs first so that a cell still being edited is included in the data read below.
        _tabPanel.getTable().fireEditingStopped();

        if (_headerPanelVisible)
            super.copyFromCtrl();

        if (_varPanelVisible)
        {
            _createVar = _varCtrl.isSelected();
            _createVarName = _varNameCtrl.getText();
            if (_createVar)
            {
                // A requested variable needs a non-empty name that passes verifyName for namespace
                // 100.
                if ((_createVarName==null)
                 || (_createVarName.isEmpty())
                 || (!_mng.verifyName(100, _createVarName)))
                {
                    throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _varNameCtrl);
                }
                //verify name conflict with existing variable
                if ((Boolean)_mng.getDoc().getAppl().getApplOptions().getProperty("Paste", "Nonameconflict"))
                {
                    // The duplicate check runs only when the application's
                    // "Paste"/"Nonameconflict" option is true.
                    Logical found = _mng.findByNamespace(100, _createVarName);
                    if (found!=null)
                        throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _varNameCtrl);
                }
            }
        }

        FormatLogsVerifyHelper helper = getVerifyHelper();
        _cmds = new CmdArray(_mng.getDoc());

        // When the panel is hidden, _steps keeps its previous value.
        if (_stepsPanel.isVisible())
        {
            boolean isDiscretized = _withStepCtrl.isSelected();
            String value = isDiscretized?(String)_stepsCtrl.getSelectedItem():"0";
            if (isDiscretized)
            {
                // An editable combo can hold any text, so the step value is syntax-checked before
                // it is accepted.
                try { helper.verifySyntax(_mng, _cmds, false, 1, false, value); }
                catch(GrifException e)
                {
                    throw new DialogException(e,_stepsCtrl);
                }
            }
            _steps = value;
        }

        QTabProfilsTableModel model = (QTabProfilsTableModel)_tabPanel.getTable().getModel();

        List<String> defines = model.getDatas(_tabPanel.getTable());

        // If a define fails, the exception leaves _args holding only the defines verified before
        // it.
        _args = new ArrayList<>();
        for (String define : defines)
        {
            try
            {
                // Rows are verified in table order against the same _cmds, and the first bad row
                // aborts with the table as the reported control.
                helper.verifySyntax(_mng, _cmds, true, 1, false, define);
            }
            catch(GrifException e)
            {
                throw new DialogException(e,_tabPanel.getTable());
            }
            _args.add(new FormatLogicals(define));
        }

        //a created variable needs at least one define
        if (_varPanelVisible && _createVar && _args.isEmpty())
            throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _tabPanel.getTable());
    }

    /* verify Syntax helper */
    protected FormatLogsVerifyHelper getVerifyHelper()
    {
        // Subclasses can override this to verify against a different helper.
        return _mng.getSyntaxVerifyHelper();
    }

    @Override
    protected JComponent createPanel()
    {

        //type panel
        JPanel typePanel = new CvtJPanel(new GridLayout(1,2));
        _typeCtrl = new JLabel();
        typePanel.add(new JLabel(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_TYPE")));
        typePanel.add(_typeCtrl);

        //variable panel
        JPanel varPanel = new CvtJPanel(new ToggleBorderLayout());
        _varCtrl = new JCheckBox(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_CREATE_VAR"));
        _varCtrl.setToolTipText(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_CREATE_VAR_TOOLTIP"));
        JPanel insidePane = new CvtJPanel();
        JLabel varNameLbl = new JLabel(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_CREATE_VAR_NAME"));
        _varNameCtrl = new CvtJTextField();
        insidePane.add(varNameLbl, new GBC(0,0).setAnchor(GBC.WEST).setInsets(5,5,5,5).setFill(GBC.NONE).setWeight(0,0));
        insidePane.add(_varNameCtrl, new GBC(1,0).setAnchor(GBC.EAST).setInsets(5,5,5,5).setFill(GBC.HORIZONTAL).setWeight(100,0));
        // Ties the checkbox to the inner pane it toggles.
        ToggleBorderLayout.configureEX(varPanel, _varCtrl, insidePane, 0, true);

        //discretization panel
        _stepsPanel = new CvtJPanel(new ToggleBorderLayout());
        _withStepCtrl = new JCheckBox(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_WITH_STEPS"));
        _withStepCtrl.setToolTipText(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_STEPS_TOOLTIP"));
        JPanel stepsInsidePane = new CvtJPanel();
        JLabel stepsLbl = new JLabel(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_STEPS"));
        stepsLbl.setToolTipText(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_STEPS_TOOLTIP"));
        // The combo is editable, so the user may type a count not in the defaults.
        _stepsCtrl = new JComboBox<>(QLogTabProfils.DEFAULT_STEPS_VALUES);
        _stepsCtrl.setEditable(true);
        _stepsCtrl.setToolTipText(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_STEPS_TOOLTIP"));
        stepsInsidePane.add(stepsLbl, new GBC(0,0).setAnchor(GBC.WEST).setInsets(5,5,5,5).setFill(GBC.NONE).setWeight(0,0));
        stepsInsidePane.add(_stepsCtrl, new GBC(1,0).setAnchor(GBC.EAST).setInsets(5,5,5,5).setFill(GBC.HORIZONTAL).setWeight(100,0));
        ToggleBorderLayout.configureEX(_stepsPanel, _withStepCtrl, stepsInsidePane, 0, true);

        //tab panel
        JPanel tabPanel = createTabPanel();

        CvtJPanel panel = new CvtJPanel();
        // Rows are numbered only for the panels actually added, so hidden parts leave no gaps. For
        // example, with header and variable panels hidden: type row 0, steps 1, table 2.
        int grdy = 0;
        if (_headerPanelVisible)
        {
            panel.add(super.createPanel(), new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100,0));
            panel.add(createDescPanel(), new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 20));
        }
        panel.add(typePanel, new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100,0));
        if (_varPanelVisible)
            panel.add(varPanel, new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100,0));
        // Always added; copyToCtrl decides whether it is shown.
        panel.add(_stepsPanel, new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100,0));
        // The table's vertical weight of 100 against the description's 20 gives it most of the
        // extra height.
        panel.add(tabPanel, new GBC(0,grdy++).setInsets(5,5,0,5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
        return panel;
    }

    protected JPanel createTabPanel()
    {
        // Replaces the panel's add-row action with one that asks the profile model to append a
        // row.
        _tabPanel = new ListOfValueTablePanel()
        {
            @Override
            protected GrifAbstractAction createAddRowAction(final JTable table)
            {
                return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        QTabProfilsTableModel model = (QTabProfilsTableModel)table.getModel();
                        model.addNewRow();
                    }
                };
            }
        };
        // getTable is used only after doCreate.
        _tabPanel.doCreate();
        _tabPanel.getTable().setPreferredScrollableViewportSize(new Dimension(200,250));

        return _tabPanel;
    }

}
