/*
 * Builds a Swing panel for editing additional failures: a filterable table with a toolbar on the
 * left, a multi-row editing table on the right sharing the same table model, and a conditions
 * panel below. doCreate must run before init, because init calls into the model and tables that
 * doCreate creates through createAdditionnelFailurePanel. Rows enter through setList and leave
 * through getNewList, which turns each model row into an AdditionalFailure via
 * getAdditionalFailure and the ComponentCheck and verifyName checks. A selection listener keeps
 * the multi-row table and the duplicate button in step with the rows selected in the main table.
 * The team, spare and CCF buttons run creation commands and append them to the CmdArray given to
 * init.
 */
package Petro.Box;

import Cvt.Action.GrifAbstractAction;
import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.FindNameUtil;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtilsWithOptions;
import Cvt.Util.Swing.table.multi.CvtJXTableModelMulti;
import Cvt.Util.Swing.table.multi.JTableRowForMulti;

import Petro.Cmd.OCmdCreateCCF;
import Petro.Cmd.OCmdCreateSpare;
import Petro.Cmd.OCmdCreateTeam;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.PetroDoc;
import Petro.Res.Blocs.Misc.ResourceCCF;
import Petro.Res.Blocs.Misc.ResourceSpare;
import Petro.Res.Blocs.Misc.ResourceTeam;
import Petro.Res.ResPetro;
import Petro.Tables.AdditionalFailuresTable;
import Petro.Tables.AdditionalFailuresTableModel;
import Petro.Util.ComponentCheck;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OPanelEditAdditionalFailures extends CvtJPanel 
{
  private DataManager _mng;
  private Logical _log;
  /**
   * Set only by init; _otherCmds is the same CmdArray handed to the table controls and to the
   * ComponentCheck calls, and the team, spare and CCF actions append their executed commands to
   * it.
   */
  private CmdArray _otherCmds;

  /**
   * Created in doCreate and laid out under the failure tables.
   */
  public OPanelEditConditions _conditionsPanel;

  //=================
  // tab 1 data
  //=================
  protected AdditionalFailuresTableModel _additionalFailureModel;
  /**
   * Main editable table; it, the cloned table and the multi model all work on the single
   * _additionalFailureModel.
   */
  protected AdditionalFailuresTable _additionalFailureCtrl;
  
  /**
   * Created with the panel, but bound to the main table and the document options only in init.
   */
  private CvtJXTableColumnFilterUtilsWithOptions _columnFilterUtils = new CvtJXTableColumnFilterUtilsWithOptions();
  
  protected CvtJXTableModelMulti _additionalFailureMultiModel;
  protected JTableRowForMulti _additionalFailureMultiCtrl;
  /**
   * Copy of the main table with its own column filter, used by the multi-row table as the template
   * passed to initFromTableLog.
   */
  protected AdditionalFailuresTable _additionalFailureCtrlCloned;


  /**
   * Toolbar button of the copy action, kept so the selection listener can enable it only when
   * exactly one row is selected.
   */
  private JButton _duplicateFreq;
  
  /**
   * Builds nothing; doCreate creates the components and init then feeds them the data manager,
   * logical and command list.
   */
  public OPanelEditAdditionalFailures()
  {
  }

  //========================================================================
  //  INIT
  //  =====
  //========================================================================
  public void init(DataManager mng, Logical log, CmdArray otherCmds)
  {
    // Requires doCreate to have run first, otherwise the model and both tables are still null when
    // they are initialised below.
    _mng = mng;
    _log = log;
    _otherCmds = otherCmds;
    _additionalFailureModel.init(mng,log);
    _additionalFailureCtrl.init(mng,log, otherCmds);    
    _additionalFailureCtrlCloned.init(mng,log, otherCmds);
    
    // Default visible columns, by the indices getAdditionalFailure reads: 0 name, 1 failure law, 4
    // and 6 the two percentage expressions, 5 repair law, 7 team and 8 spare.
    int[] defaultCols = new int[] { 0,1,4,5,6,7,8};
    // The column choice is stored in the document options under the given section and key so it is
    // restored on later openings.
    _columnFilterUtils.init(_additionalFailureCtrl, _mng.getDoc().getDocOptions(), "Display", "AdditionalFailures.RM.Cols", defaultCols);
    // Column 0 holds the name, so it is kept out of the user's column choice.
    _columnFilterUtils.setUnmodifiableColumns(0);
    _columnFilterUtils.setUserPreferedCols();
    
    // Column 22 is the one read as FailureCost, so its visibility follows whether the document has
    // costs enabled.
    boolean withCost = ((PetroDoc)_mng.getDoc()).withCosts();
    
    CvtJXTableColumnFilter colFiler = _additionalFailureCtrl.getColumnFilter();
    ArrayList<Integer> unmodifiableColumns = new ArrayList<Integer>();
    if (!withCost)
    {
      // The cast makes remove take the Integer object, so value 22 is removed rather than whatever
      // sits at position 22.
      colFiler.getSelectedColumns().remove((Integer)22);
      unmodifiableColumns.add(22);
    }
    else
    {
      // With costs, column 22 is added to the shown columns and the list passed to the filter
      // stays empty.
      colFiler.getSelectedColumns().add((Integer)22);
      unmodifiableColumns.remove((Integer)22);
    }
    
    colFiler.setUnmodifiableColumns( unmodifiableColumns );
    // The filter is written back so the table applies the changed column set.
    _additionalFailureCtrl.setColumnFilter(colFiler);
    
    // With no logical, the SIMOPS and teething columns keep whatever visibility the filter already
    // gives them.
    if (_log != null)
    {
      setWithSimops(_log.getBoolProperty("WithSIMOPS"));  
      setWithTeething(_log.getBoolProperty("WithTeethingProblems"));
    }
    
  }

  /**
   * Public so the column can be toggled after init; column 11 is the one read as the simops flag,
   * and the model and the info label are updated alongside the filter.
   */
  public void setWithSimops(boolean withSimops)
  {
    CvtJXTableColumnFilter colFilter = _additionalFailureCtrl.getColumnFilter();
    if (withSimops)
    {
      colFilter.showCol(11);
    }
    else
    {
      colFilter.hideCol(11);
    }
    _additionalFailureCtrl.setColumnFilter(colFilter);
    
    _additionalFailureModel.setWithSimops(withSimops);
    _columnFilterUtils.updateInfoTxt();
  }
  /**
   * Same steps as setWithSimops, for column 12, the teething flag.
   */
  public void setWithTeething(boolean withTeething)
  {
    CvtJXTableColumnFilter colFilter = _additionalFailureCtrl.getColumnFilter();
    if (withTeething)
    {
      colFilter.showCol(12);
    }
    else
    {
      colFilter.hideCol(12);
    }
    _additionalFailureCtrl.setColumnFilter(colFilter);
    
    _additionalFailureModel.setWithTeething(withTeething);
    _columnFilterUtils.updateInfoTxt();
  }
  //========================================================================
  //  INITIALISATION DES LISTES
  //  =========================
  //========================================================================
  public void setList(List<AdditionalFailure> lst)
  {
    // Adds each failure to the model in list order; nothing here clears rows already present, and
    // a null list throws a NullPointerException.
    for(AdditionalFailure of : lst)
      _additionalFailureModel.addAdditionalFailure(of);
  }
  
  
  /**
   * Builds the tables first, since the table split pane creates the model and both tables that
   * init later uses.
   */
  public void doCreate()
  {
    JSplitPane additionnalFailuresCtrl = createAdditionnelFailurePanel();
    _conditionsPanel = new OPanelEditConditions();
    _conditionsPanel.setBorder(BorderFactory.createTitledBorder( ResPetro.getString("DLG_EDIT_TAB_FAILURE_CONDITION_TO_REPAIR")));
    
    // Vertical weights 40 and 60 share extra height between the failure tables and the conditions
    // panel in that ratio.
    add(additionnalFailuresCtrl, new GBC(0,0).setInsets(2).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100,40).setFill(GridBagConstraints.BOTH));
    add(_conditionsPanel, new GBC(0,1).setInsets(10, 2, 2, 2).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100,60).setFill(GridBagConstraints.BOTH));
  }

  /**
   * Returns failures in model row order, not the sorted or filtered view order; a DialogException
   * from any row ends the whole call, so no partial list is returned.
   */
  public List<AdditionalFailure> getNewList() throws DialogException
  {
    List<AdditionalFailure> addFailures = new ArrayList<AdditionalFailure>();
    
    // Called before the row count is read, so a cell still being edited is dealt with before the
    // model values are collected.
    _additionalFailureCtrl.fireEditingStopped();
    int size = _additionalFailureModel.getRowCount();
    for (int i = 0; i < size; i++)
      addFailures.add(getAdditionalFailure(i));
    
    return addFailures;
  }
  
  /**
   * Index i is a model row; each property comes from a fixed model column, e.g. column 2 is the
   * memory flag and column 3 its condition.
   */
  public AdditionalFailure getAdditionalFailure(int i) throws DialogException
  {

    String name = (String)_additionalFailureModel.getValueAt(i, 0);
    // An invalid name is reported through throwError with the view index of model column 0, so the
    // error points at the displayed name cell.
    ComponentCheck.checkNotNull(_mng,_additionalFailureCtrl, i, 0);
    if (!_mng.verifyName(100, name))
      CvtJXTable.throwError(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _additionalFailureCtrl, name, i, _additionalFailureCtrl.convertColumnIndexToView(0));
    Law lawFailure = ((Law) _additionalFailureModel.getValueAt(i, 1));             
    String nkFailure = (String)_additionalFailureModel.getValueAt(i, 4);
    // Columns 4 and 6 go through the percentage check, and columns 13 and 14 below through the
    // variable check, before the object is built.
    ComponentCheck.checkPrct(_mng, _otherCmds,_additionalFailureCtrl, i,4);
    Law lawRep = ((Law) _additionalFailureModel.getValueAt(i, 5));             
    String nkRep = (String)_additionalFailureModel.getValueAt(i, 6);
    ComponentCheck.checkPrct(_mng, _otherCmds,_additionalFailureCtrl, i,6);
    String team    = (String)_additionalFailureModel.getValueAt(i, 7);
    String spare   = (String)_additionalFailureModel.getValueAt(i, 8);
    String ccf     = (String)_additionalFailureModel.getValueAt(i, 9);
    Boolean failureMem = ((Boolean) _additionalFailureModel.getValueAt(i, 2));
    Boolean withSimops = ((Boolean) _additionalFailureModel.getValueAt(i, 11));
    Boolean withTeething = ((Boolean) _additionalFailureModel.getValueAt(i, 12));   
    String prio = (String)_additionalFailureModel.getValueAt(i, 13);
    ComponentCheck.checkVariable(_mng,_otherCmds,_additionalFailureCtrl, i, 13);
    String coeffDC = (String)_additionalFailureModel.getValueAt(i, 14);
    ComponentCheck.checkVariable(_mng,_otherCmds,_additionalFailureCtrl, i, 14);
    String failureInhibCond = (String)_additionalFailureModel.getValueAt(i, 15);
    String failureAssign = (String)_additionalFailureModel.getValueAt(i, 16);
    String repairAssign = (String)_additionalFailureModel.getValueAt(i, 18);
    String repairCond = (String)_additionalFailureModel.getValueAt(i, 19);
    Boolean failureDyn = ((Boolean) _additionalFailureModel.getValueAt(i, 17));
    Boolean repairDyn = ((Boolean) _additionalFailureModel.getValueAt(i, 20));
    Boolean seqGen = ((Boolean) _additionalFailureModel.getValueAt(i, 21));
    String memCond = (String)_additionalFailureModel.getValueAt(i, 3);
    String failureCost = (String)_additionalFailureModel.getValueAt(i, 22);
    
    Boolean occurEvenIfSB = ((Boolean) _additionalFailureModel.getValueAt(i, 10));
    
    // A new object is built on each call, so the copy action can rename its result without
    // touching the row it came from.
    AdditionalFailure of = new AdditionalFailure();
    of.setProperty("name"       , name);
    of.setProperty("lawFailure" , lawFailure);
    of.setProperty("failureMem" , new CvtBool(failureMem));
    of.setProperty("nkRelFailure", new FormatLogicals(nkFailure));
    of.setProperty("lawRep"     , lawRep);
    of.setProperty("nkRelRep"   , new FormatLogicals(nkRep));
    // Null team, spare and CCF cells become empty expressions; the other text columns are wrapped
    // as read.
    of.setProperty("team"       , new FormatLogicals(team == null ? "":team));
    of.setProperty("spare"      , new FormatLogicals(spare == null ? "":spare));
    of.setProperty("ccf"        , new FormatLogicals(ccf == null ? "":ccf));
    of.setProperty("occurEvenIfSBCCF" , new CvtBool(occurEvenIfSB));
    of.setProperty("simops"     , new CvtBool(withSimops));
    of.setProperty("teething"   , new CvtBool(withTeething));
    of.setProperty("repairPriority"     , new FormatLogicals(prio));
    of.setProperty("CoeffDC"     , new FormatLogicals(coeffDC));
    of.setProperty("FailInhibCond",   new FormatLogicals(failureInhibCond));
    of.setProperty("FailAssign",   new FormatLogicals(failureAssign));
    of.setProperty("RepairAssign",   new FormatLogicals(repairAssign));
    of.setProperty("RepairCond"  , new FormatLogicals(repairCond));
    of.setProperty("RepairDyn"  , new CvtBool(repairDyn));
    of.setProperty("FailureDyn"  , new CvtBool(failureDyn));
    of.setProperty("SeqGen"  , new CvtBool(seqGen));
    // The memory condition is kept only when the memory flag is set; with the flag false, text in
    // column 3 is dropped and an empty expression is stored.
    of.setProperty("MemCond"    , failureMem ? new FormatLogicals(memCond)  : new FormatLogicals(""));
    of.setProperty("FailureCost"     , new FormatLogicals(failureCost));
    
    return of;
      
  }
  
  
  //========================================================================
  //  CREATION - TAB ADDITIONNAL FAILURES
  //  =======================================
  //========================================================================
  /**
   * Cree le panneau des defaillances additionnelles.
   *
   */

  private JSplitPane createAdditionnelFailurePanel()
  {
    // The model and main table are created here, which is why init may only run after doCreate.
    _additionalFailureModel = new AdditionalFailuresTableModel();    
    _additionalFailureCtrl = new AdditionalFailuresTable(_additionalFailureModel, new DigitsFormater(0.0, 100.0));
    
    // The listener uses _additionalFailureMultiCtrl and _duplicateFreq, both created further down
    // in this method, before any selection can occur.
    SelectionModelListener selectionListner = new SelectionModelListener();
    _additionalFailureCtrl.getSelectionModel().addListSelectionListener(selectionListner);
    
    JScrollPane scrolPane = new JScrollPane(_additionalFailureCtrl);
    _additionalFailureCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));



    // The toolbar is built after the table because its add, copy and delete actions keep a
    // reference to _additionalFailureCtrl.
    JComponent buttonsPanel = createButtonsPanel();
    JPanel panel = new CvtJPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES")));
    panel.add(buttonsPanel, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,0).setAnchor(GridBagConstraints.NORTHEAST).setInsets(0));
    panel.add(scrolPane, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100,100));
    
    //======================================================
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                              panel,
                                              addMultiTable());
    splitPane.setOneTouchExpandable(true);
    // The divider starts 500 pixels from the left and can be collapsed with the one-touch arrows.
    splitPane.setDividerLocation(500);
    
    return splitPane;
  }
  
  
  private JPanel addMultiTable()
  {
    // The clone is pointed back at the shared model and given its own filter built from the model,
    // not the main table's filter.
    _additionalFailureCtrlCloned = _additionalFailureCtrl.clone();
    _additionalFailureCtrlCloned.setModel(_additionalFailureModel);
    _additionalFailureCtrlCloned.setColumnFilter(new CvtJXTableColumnFilter(_additionalFailureModel));
    
    // Background rule: a row whose column 1 is not editable gets __UNACTIVE, a row marked false in
    // _sameData gets white, and otherwise rows alternate, e.g. row 0 WHITELINE and row 1 GRAYLINE.
    _additionalFailureMultiModel = new CvtJXTableModelMulti(_additionalFailureModel)
    {
      @Override
      public Color computeBackGroundColor(int row, int col)
      {
        if (!isCellEditable(row,1))
          return __UNACTIVE;
        
        if (_sameData != null && !_sameData.get(row))
          return Color.WHITE;

        return row % 2 == 0 ? CvtTableCellRenderer.WHITELINE : CvtTableCellRenderer.GRAYLINE;
      }
    };
    // Starts in the same state as the empty-selection branch of the listener: reference row -1 and
    // no selected model rows.
    _additionalFailureMultiModel.setModelRowReference(-1);
    _additionalFailureMultiModel.setSelectedRowModelIdx(new ArrayList<Integer>());
    _additionalFailureMultiModel.fillEmptyDefFromColumnClass();
    
    _additionalFailureMultiCtrl = new JTableRowForMulti(_additionalFailureMultiModel);
    // The model and control point at each other, so the parent is set right after the control
    // exists.
    _additionalFailureMultiModel.setParentComponent(_additionalFailureMultiCtrl);
    _additionalFailureMultiCtrl.initFromTableLog(_additionalFailureCtrlCloned, true, -1);
    
    _additionalFailureMultiCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));
    
    JPanel panel = new CvtJPanel();
    panel.add(new JScrollPane(_additionalFailureMultiCtrl), new GBC(0, 0).setInsets(5,5,0,5).setFill(GridBagConstraints.BOTH).setWeight(100,100));
    
    return panel;
  }
  


  /**
   * Cree la barre d'outils du tableau des defaillances additionnelles.
   *
   */
  private JComponent createButtonsPanel()
  {
    // Toolbar order: column chooser and info label, glue, add, duplicate and delete, glue, then
    // the team, spare and CCF creation buttons, so the glue spaces the three groups apart.
    Action colsAction  = _columnFilterUtils.createColsAction();
    Action addAction = createAddAction(_additionalFailureCtrl);
    Action copyAction = createCopyAction(_additionalFailureCtrl);
    Action delAction   = createDelAction(_additionalFailureCtrl);

    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);

    toolBar.add(colsAction );
    toolBar.add(Box.createRigidArea(new Dimension(10, 35)));
    toolBar.add(_columnFilterUtils.createInfoLabel() );
    toolBar.add(Box.createGlue());
    toolBar.add(addAction );
    // JToolBar.add returns the button it creates for the action, which is the reference the
    // selection listener enables and disables.
    _duplicateFreq = toolBar.add(copyAction);
    toolBar.add(delAction );
    toolBar.add(Box.createGlue());
    toolBar.add(createAddTeamAction());
    toolBar.add(createAddSpareAction());
    toolBar.add(createAddCCFAction());
    return toolBar;
  }
  /**
   * Builds each row through getAdditionalFailure, so the row checks run too; if a row throws, the
   * error is logged and the list holds only the names of the rows before it.
   */
  private List<String> getExistingNames()
  {
    List<String> forbiddenNames = new ArrayList<String>();
    try
    {
      int size = _additionalFailureModel.getRowCount();
      for (int i = 0; i < size; i++)
      {
        String n = getAdditionalFailure(i).getProperty("name").toString();
        forbiddenNames.add(n);
      }
    }
    catch (DialogException ex)
    {
      Loggeur.log(ex);
    }
    return forbiddenNames; 
  }
  /**
   * Cree l'action relative au bouton Ajouter une defaillance additionnelle.
   *
   *
   * @param table La table
   * @return l'action
   */
  private Action createAddAction(final JTable table)
  {
    // A new row gets only a name: a name derived from AdditionalFailure1 by getNewName against the
    // current names; all other properties keep the defaults of a new AdditionalFailure.
    return new AbstractAction(null, ResIcon.getIcon("ADD_NEW"))
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        AdditionalFailure newAddFailure = new AdditionalFailure();
        String newName = "AdditionalFailure1";

        newName = FindNameUtil.getNewName(newName, getExistingNames());
        newAddFailure.setProperty("name",  newName);

        AdditionalFailuresTableModel model = (AdditionalFailuresTableModel)table.getModel();
        model.addAdditionalFailure(newAddFailure);
      }
    };
  }

  /**
   * Cree l'action relative au bouton Dupliquer la defaillance selectionnee.
   *
   *
   * @param table La table
   * @return l'action
   */
  private Action createCopyAction(final JTable table)
  {
    return new AbstractAction(null, ResIcon.getIcon("duplicate.gif"))
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Duplicating needs exactly one selected row; none or several selected rows only beep.
        int[] rowsInModel = CvtJXTable .getSelectedRowsInModel(table);
        if (rowsInModel.length != 1)
        {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        
        try
        {
          AdditionalFailuresTableModel model = (AdditionalFailuresTableModel)table.getModel();
          // The selected view row is converted to a model index because getAdditionalFailure reads
          // model rows; if the row fails its checks, the error is logged and no copy is added.
          AdditionalFailure newCopiedFailure = getAdditionalFailure( table.convertRowIndexToModel(table.getSelectedRow()));
          // The copy's name is derived from the source name against the existing names before the
          // copy is added as a new row.
          String newName = FindNameUtil.getNewName(newCopiedFailure.getProperty("name").toString(), getExistingNames());
          newCopiedFailure.setProperty("name",  newName);
          model.addAdditionalFailure(newCopiedFailure);
        }
        catch (DialogException ex)
        {
          Loggeur.log(ex);
        }
        
        
      }
    };
  }

  /**
   * Cree l'action relative au bouton Supprimer.
   *
   *
   * @param table La table
   * @return l'action
   */
  private Action createDelAction(final JTable table)
  {
    return new AbstractAction(null, ResIcon.getIcon("REMOVE"))
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Every selected row is removed in one call using model indices; an empty selection only
        // beeps.
        CvtDefaultTableModel model = (CvtDefaultTableModel)table.getModel();
        
        int[] rowsInModel = CvtJXTable.getSelectedRowsInModel(table);
        if (rowsInModel.length == 0)
        {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
       
        model.removeRows(rowsInModel);
      }
    };
  }
  
 //========================================================================
 //  DIALOG BOX ACTIONS - BASIC CREATION
 //  ===================================
 //========================================================================
 private Action createAddTeamAction()
{
  // The team is created at once on the document by firstdo, and the executed command is kept in
  // _otherCmds.
  return new GrifAbstractAction("MENU_NET_TEAM",
                                ResourceTeam.NEW_TEAM_ICON)
  {
    @Override
    public void actionPerformed( ActionEvent e )
    {
      OCmdCreateTeam cmd = new OCmdCreateTeam(_mng.getDoc());
      cmd.firstdo();
      _otherCmds.add(cmd);
    }

  };
}
 //========================================================================
 //  DIALOG BOX ACTIONS - BASIC CREATION
 //  ===================================
 //========================================================================
 private Action createAddSpareAction()
{
  // Same steps as the team action, creating a spare.
  return new GrifAbstractAction("MENU_NET_SPARE",
                                ResourceSpare.NEW_SPARE_ICON)
  {
    @Override
    public void actionPerformed( ActionEvent e )
    {
      OCmdCreateSpare cmd = new OCmdCreateSpare(_mng.getDoc());
      cmd.firstdo();
      _otherCmds.add(cmd);
    }
    
  };
}
 
 //========================================================================
 //  DIALOG BOX ACTIONS - BASIC CREATION
 //  ===================================
 //========================================================================
 private Action createAddCCFAction()
{
  // Same steps as the team action, creating a CCF item.
  return new GrifAbstractAction("MENU_NET_CCF",
                                ResourceCCF.NEW_CCF_ICON)
  {
    @Override
    public void actionPerformed( ActionEvent e )
    {
      OCmdCreateCCF cmd = new OCmdCreateCCF(_mng.getDoc());
      cmd.firstdo();
      _otherCmds.add(cmd);
    }
    
  };
}
 
 
  /**
   * Keeps the multi-row table and the duplicate button in step with the main table's selection.
   */
  public class SelectionModelListener implements ListSelectionListener
  {

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      // Intermediate events during a drag are ignored, so the multi table is rebuilt once per
      // finished selection change.
      if (e.getValueIsAdjusting())
        return;
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();       
      if (lsm.isSelectionEmpty())
      {
        // An empty selection resets the multi table to reference row -1 with no rows, as built in
        // addMultiTable, and disables duplication.
        _additionalFailureMultiCtrl.initFromTableLog(_additionalFailureCtrlCloned, true, -1);
        _additionalFailureMultiModel.setModelRowReference(-1);
        _additionalFailureMultiModel.setSelectedRowModelIdx(new ArrayList<Integer>());
        _additionalFailureMultiModel.fireTableDataChanged();
        
        _duplicateFreq.setEnabled(false);
        
      }
      else
      {
        
        // Duplicating is allowed only for a single selected row, matching the check in the copy
        // action.
        if (_additionalFailureCtrl.getSelectedRowsInModel().length == 1)
          _duplicateFreq.setEnabled(true);
        else
          _duplicateFreq.setEnabled(false);
        
        // The selected rows are passed as model indices, e.g. view rows 2 and 5 become whatever
        // model rows the sorter maps them to.
        List<Integer> selectedRowsInModel = Arrays.stream(_additionalFailureCtrl.getSelectedRowsInModel())
                                                            .boxed()
                                                            .collect(Collectors.toList());
        
        // getSelectedRow returns a view index, while setSelectedRowModelIdx is given model
        // indices. The reference row is therefore converted to model space before it is passed.
        int refRowInModel = _additionalFailureCtrl.convertRowIndexToModel(_additionalFailureCtrl.getSelectedRow());
        _additionalFailureMultiCtrl.initFromTableLog(_additionalFailureCtrlCloned, true, refRowInModel);
        _additionalFailureMultiModel.setModelRowReference(refRowInModel);
        _additionalFailureMultiModel.setSelectedRowModelIdx(selectedRowsInModel);
        // initData runs only when rows are selected; the empty branch just resets the references
        // and fires the change.
        _additionalFailureMultiModel.initData();
        _additionalFailureMultiModel.fireTableDataChanged();
        
      }
    }
  }
  
}
