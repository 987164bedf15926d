/*
 * Provides an abstract dialog panel that edits periods in a table, with a toolbar above it and an
 * optional top panel. doCreate builds the toolbar from overridable button factories, then the
 * model from createModel and the table from createTable, and stacks them in a grid-bag column.
 * init must supply the data manager, logical and commands before copyToCtrl. copyToCtrl drops any
 * open cell edit, binds the column filter to the table and the document options, and then applies
 * the ageing column visibility. copyFromCtrl commits the open edit; deleting rows is handled here,
 * and the other toolbar actions are left to subclasses.
 */
package Petro.Box.PM;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtilsWithOptions;

import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.Box.CvtModelTablePeriods;
import Petro.Planning.Impl.PM.Box.OBoxSelectComponents;
import Petro.Res.ResPetro;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public abstract class OPanelEditPeriodsAbstract extends BoxDialogEXPanel {

    protected DataManager _mng;
    protected Logical _log;
    protected CmdArray _otherCmds;
    /**
     * Kept so copyToCtrl can apply the ageing column choice again each time the panel is shown.
     */
    protected boolean _ageing;
    
    protected CvtJXTableDigits _periodTable;
    protected CvtModelTablePeriods _periodModel;
    /**
     * createButtonsBar gets the column action and info label from this helper during doCreate, but
     * the helper is bound to the table only later, in copyToCtrl.
     */
    protected CvtJXTableColumnFilterUtilsWithOptions _columnFilterUtils = new CvtJXTableColumnFilterUtilsWithOptions();

    /**
     * After the hook changes column visibility, the filter's info text is refreshed so the label
     * matches the columns now shown.
     */
    public final void setWithAgeing(boolean ageing) {
        _ageing = ageing;
        refreshVisibleColumns(ageing);
        _columnFilterUtils.updateInfoTxt();
    }
    
    /**
     * Must run before copyToCtrl, which reads the document options through _mng; the table's
     * completion lookup returns null until _mng is set.
     */
    public void init(DataManager mng, Logical log, CmdArray cmds) {
        _mng = mng;
        _log = log;
        _otherCmds = cmds;
    }

    protected abstract String getOptionKeyColFilter();

    
    /**
     * Hook with no default effect, called by setWithAgeing and at the end of copyToCtrl, after the
     * user's preferred columns are restored, so the ageing choice is applied last.
     */
    protected void refreshVisibleColumns(boolean withAgeing) {
    }

    /** Opérations à faire au moment d'afficher le panel. */
    @Override
    public void copyToCtrl() {
	// Discards an edit still open in the table rather than committing it when the panel is shown
	// again.
	_periodTable.fireEditingCanceled();
	int[] defaultCols = _periodModel.getDefaultCols();

	// Column choices are stored in the document options under "Display" with the subclass key, and
	// the model's default columns are the fallback.
	_columnFilterUtils.init(_periodTable, _mng.getDoc().getDocOptions(), "Display", getOptionKeyColFilter(), defaultCols);
	_columnFilterUtils.setUserPreferedCols();

	refreshVisibleColumns(_ageing);
    }

    /** Accès aux données saisies par l'utilisateur. */
    @Override
    public void copyFromCtrl() throws DialogException {
	// Commits the cell being edited so its value is in the model before subclasses read the rows.
	_periodTable.fireEditingStopped();
    }

    /** Retourne la CvtBox d'ajout d'une période simple */
    protected abstract CvtBoxNewPeriods getDlgNewPeriod();

    /** Retourne la CvtBox d'édition saisie multipériode */
    protected abstract DefaultBoxDialogEx getDlgEditMultiPeriod();

    /** Retourne le model de la table */
    protected abstract CvtModelTablePeriods createModel();

    /**
     * The anonymous subclass supplies an autocompletion list per column: the view column is mapped
     * to its model index, because columns can be hidden or moved, and the manager's list is
     * returned only where the model flags completion.
     */
    protected CvtJXTableDigits createTable(DigitsFormater df, final CvtModelTablePeriods model) {
	CvtJXTableDigits table = new CvtJXTableDigits(df) {
	    @Override
	    protected Collection getAutoCompletionList(int col) {
		if (OPanelEditPeriodsAbstract.this._mng != null) {
		    int modelCol = convertColumnIndexToModel(col);
		    if (model.isWithCompletion(modelCol))
			return _mng.getCompletionList();
		}
		return null;
	    }
	};

	table.setAllowCompletion(true);

	table.activateClipboardPaste();
	table.setSelectionModeCvt(0);

	table.setModel(model);

	return table;
    }


    @Override
    public void doCreate() {
	// The buttons are built before the model and table exist, so button factories and
	// createButtonsBarMiddleActions must not use _periodModel or _periodTable while building.
	JComponent buts = createButtonsBar();

	_periodModel = createModel();
	// Accepts only values from 0 up to Double.MAX_VALUE, and digits before and after the separator
	// are both optional.
	DigitsFormater df = new DigitsFormater(0.0, Double.MAX_VALUE);
	df.setDigitsAfterSeparatorOptional(true);
	df.setDigitsBeforeSeparatorOptional(true);
	df.setDigitsBeforeSeparator(8);
	_periodTable = createTable(df, _periodModel);
	_periodTable.setName("pm.period.table");

	JComponent topPanel = createTopPanel();

	// y counts grid rows, so the buttons bar moves up to row 0 when there is no top panel; with a
	// top panel the rows are top 0, buttons 1, table 2.
	int y = 0;
	if (topPanel != null)
	    add(topPanel, new GBC(0,y++).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(2,2,0,2).setWeight(100,0));
	add(buts, new GBC(0,y++).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(2,2,0,2).setWeight(100,0));

	JScrollPane pane = new JScrollPane(_periodTable);
	// A zero width with a 200 px height leaves the final width to the grid bag's fill and weights.
	pane.setMaximumSize(new Dimension(0, 200));
	pane.setPreferredSize(new Dimension(0, 200));
	add(pane, new GBC(0,y++).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setInsets(2).setWeight(100,100));
	
    }

    /**
     * Hook that returns null by default, which leaves out the top row.
     */
    protected JComponent createTopPanel() {
	return null;
    }

    /**
     * Each button factory can be overridden, and a null result drops that button and its gap from
     * the toolbar.
     */
    protected JButton createButtonMultiEdit() {
	JButton multiEditButton = new JButton(ResIcon.getIcon("multiEdit.gif"));
	multiEditButton.addActionListener(e -> actionMultiEdit());
	multiEditButton.setBorder(BorderFactory.createEtchedBorder());
	multiEditButton.setToolTipText(ResCvt.getString("DLG_MULTIEDIT"));
	return multiEditButton;
    }

    protected JButton createButtonAdd() {
	JButton addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
	addButton.addActionListener(e -> actionAdd());
	addButton.setBorder(BorderFactory.createEtchedBorder());
	addButton.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
	return addButton;
    }

    protected abstract JButton createButtonEdit();

    protected JButton createButtonDuplicate() {
	JButton duplicateButton = new JButton(ResIcon.getIcon("duplicate.gif"));
	duplicateButton.addActionListener(e -> actionDuplicate());
	duplicateButton.setBorder(BorderFactory.createEtchedBorder());
	duplicateButton.setToolTipText(ResPetro.getString("GLOBAL_DUPLICATE"));
	return duplicateButton;
    }

    protected JButton createButtonDuplicateFromLog() {
	JButton duplicateButton = new JButton(ResIcon.getIcon("copy.gif"));
	duplicateButton.addActionListener(e -> actionCopy());
	duplicateButton.setBorder(BorderFactory.createEtchedBorder());
	duplicateButton.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_PM_DUPLICATE"));
	return duplicateButton;
    }

    protected JButton createButtonImportXLs() {
	return null;
    }

    protected JButton createButtonDel() {
	JButton delButton = new JButton(ResIcon.getIcon("REMOVE"));
	delButton.addActionListener(e -> actionDel());
	delButton.setBorder(BorderFactory.createEtchedBorder());
	delButton.setToolTipText(ResCvt.getString("GLOBAL_REMOVE"));
	return delButton;
    }

    /**
     * Lays out, from left to right, the column chooser, the filter info label, glue, the
     * subclass's middle components, glue, and then each button present, each followed by a 10 px
     * gap.
     */
    private JComponent createButtonsBar() {
	JButton multiEditButton = createButtonMultiEdit();
	JButton addButton = createButtonAdd();
	JButton editButton = createButtonEdit();
	JButton duplicateButton = createButtonDuplicate();
	JButton duplicateButtonFromLog = createButtonDuplicateFromLog();
	JButton importButtonFromXls = createButtonImportXLs();
	JButton delButton = createButtonDel();

	// Construction de la barre de boutons
	JPanel buttons = new CvtJPanel(new GridBagLayout());
	buttons.setBorder(new EmptyBorder(0,0,0,0));

	Action cols = _columnFilterUtils.createColsAction();

	// Box does not pass setEnabled on to its children, so this override enables or disables each
	// direct child as well.
	Box toolBar = new Box(BoxLayout.X_AXIS) {
		@Override
		public void setEnabled(boolean enabled) {
		    super.setEnabled(enabled);
		    Component[] components = getComponents();
		    for (Component component : components)
			component.setEnabled(enabled);
		}
	    };

	buttons.add(toolBar, new GBC(0,0).setFill(GBC.HORIZONTAL).setInsets(2,0,0,0).setWeight(100,0));
	// This strut is 35 px tall, against 30 for the others, so the bar is at least 35 px high.
	toolBar.add(Box.createRigidArea(new Dimension(10, 35)));
	JButton colBut = new JButton(cols);
	colBut.setHideActionText(true);
	colBut.setBorder(BorderFactory.createEtchedBorder());
	toolBar.add(colBut);
	toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	toolBar.add(_columnFilterUtils.createInfoLabel());
	toolBar.add(Box.createGlue());

	createButtonsBarMiddleActions(toolBar);
	
	toolBar.add(Box.createGlue());

	if (multiEditButton != null) {
	    toolBar.add(multiEditButton);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (addButton != null) {
	    toolBar.add(addButton);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (editButton != null) {
	    toolBar.add(editButton);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (duplicateButton != null) {
	    toolBar.add(duplicateButton);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (duplicateButtonFromLog != null) {
	    toolBar.add(duplicateButtonFromLog);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (importButtonFromXls != null) {
	    toolBar.add(importButtonFromXls);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	if (delButton != null) {
	    toolBar.add(delButton);
	    toolBar.add(Box.createRigidArea(new Dimension(10, 30)));
	}

	return buttons;
    }


    /**
     * Hook for inserting components between the two glues; by default it adds none.
     */
    protected void createButtonsBarMiddleActions(Box toolBar) {
    }
    
    protected abstract void actionAdd();
    
    protected abstract void actionEdit();
    protected abstract void actionCopy();
    protected abstract void actionDuplicate();
    protected abstract void actionMultiEdit();
	

    /**
     * Selected view rows are converted to model indices before any removal, because sorting or
     * filtering can order the view differently from the model; an empty selection does nothing.
     */
    protected final void actionDel() { 
	int[] rows = _periodTable.getSelectedRows();

	if ((rows == null) || (rows.length == 0))
	    return;

	int[] rowsModel = new int[rows.length];
	for (int i=0; i<rows.length; i++)
	    rowsModel[i] = _periodTable.convertRowIndexToModel(rows[i]);
	_periodModel.removeRows(rowsModel);
    }

    /**
     * Returns null by default; the detailed subclass's copy action opens the dialog returned here.
     */
    protected OBoxSelectComponents getDlgSelectComponents() {
	return null;
    }
}
