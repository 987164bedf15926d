/*
 * Abstract Swing panel that lists the current document's logical elements in a filterable,
 * sortable table and wires toolbar buttons, keyboard shortcuts and a context menu to actions
 * stored in a string-keyed map. Subclasses supply the table model through createModelLog and may
 * supply add, import, duplicate and similar actions through create...Action hooks; these return
 * null by default, and then no button or menu item is built for them. After construction, init
 * runs doCreate, which builds the model and table, fills the action map, lays out the toolbar and
 * scroll pane, binds shortcuts and the popup, then loads the document. Selection changes recompute
 * which actions are enabled, and can feed a navigation history owned by an enclosing
 * JTabbedPanelEdits. A document change listener refreshes the model, and trash unregisters it.
 */
package Cvt.TableLog;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Box.BoxEditMultiLog;
import Cvt.Box.BoxManageColumns;
import Cvt.Cmd.CmdArrayUpdateTableSelection;
import Cvt.Cmd.Command;
import Cvt.Cmd.Remove.CmdRemoveDetails;
import Cvt.Document;
import Cvt.Export.CmdExportDatasTxt;
import Cvt.Graphic.ToolGraph;
import Cvt.Help.CvtHelp;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogSelector;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Plugin.PluginManager;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.CvtJTabbedPanelEX;
import Cvt.Util.Swing.JTabbedPanelEdits;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTablePanel;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtils;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Util.Export.Excel.XlsWriter;
import Util.Export.Pdf.PdfTableWriter;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.History;
import Util.LanguageChangeListener;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.JToolBarMultiLineLayout;
import Util.Swing.SwingUtils;
import Util.Swing.ToolBarButtonUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Panel d'affichage et d'édition d'une liste d'éléments logiques dans une table.<br>
 * Ce panel contient :
 *    1) le modèle associé (par défaut un ModelTableLogDocListener)<br>
 *    2) le CvtJXTableLog associé<br>
 *    3) les boutons pour les actions sur la liste (Importer, Modifier, Ajout, Suppression, colonnes, filtre, export ...)<br>
 *    4) le tout dans un scrollpane <p>
 *    Pour gérer les modifications, les classes filles implémentent certaines actions spécifiques (create...Action)
 */
public abstract class PanelEditLog extends CvtJXTablePanel
    implements  LogSelector, LanguageChangeListener {

  /**
   * Application object that supplies the current document, options, edit mode, cursor and
   * contextual action manager; set in the constructor and used by nearly every method.
   */
  protected Appl m_appl;
  /**
   * Table model built by the subclass in createModelLog; it is null until createCtrlLog runs and
   * null again after trash, so most methods assume the panel is initialized and not yet trashed.
   */
  protected ModelTableLogDocListener m_modelLog;
  /**
   * Registry filled by createActions and keyed by the ACTION_* constants; a value may be null when
   * a hook declines an action, which is why readers test for null before use.
   */
  protected final Map<String,GrifAbstractAction> _actionsMap = new HashMap<>();
  /**
   * BorderLayout container with the scrolling table in the centre and, when buttons are shown, the
   * button panel at the top; addRoot places it in this panel.
   */
  protected JPanel _rootPanel;
  /**
   * When false, the button panel is still built but never added, the column manager action is
   * disabled, and both the selection-toggle and edit-group flags are forced off.
   */
  protected boolean _withButtons;
  /**
   * GridBagLayout holder of the toolbar; the row filter utility also uses it as the container for
   * its filter panel, so it must exist before that action runs.
   */
  protected JPanel _buts;
  private JToolBar _butsToolBar;
  /**
   * Controls whether doCreate and refreshUI build a table popup menu and whether selection changes
   * update that menu's enabled states.
   */
  protected boolean _withPopup=true;
  private JToggleButton _filter; 
  /**
   * True only when buttons are shown and editing was requested; it gates the middle toolbar group
   * and the Edit entry of the popup.
   */
  private boolean _displayEditButton;
  /**
   * True only when buttons are shown and requested; it decides whether the eye toggle is created.
   */
  private final boolean _displaySelectionButton;

  /**
   * History navigation buttons; they stay null until addLeftActions runs, so setActivateHistory
   * checks them before changing visibility.
   */
  private AbstractButton _histoPrevBut;
  private AbstractButton _histoNextBut;

  /**
   * Off by default; doCreate ends by calling setActivateHistory(false), so a subclass has to
   * enable history after init.
   */
  private boolean _activateHistory;
  
  
  /**
   * Returns null when no document is open.
   */
  public DataManager getManager() {
    if (null == getDocument()) return null;
    return getDocument().getLogicalManager();
  }

  public Document getDocument() {
    return m_appl.getDocument();
  }

  public boolean isTypeForMe(int dataType) {
    return m_modelLog.isTypeForMe(dataType);
  }

  /**
   * Gives the same answer as isTypeForMe here; it is overridable.
   */
  public boolean isTypeForOnlyMe(int dataType) {
    return isTypeForMe(dataType);
  }

  /**
   * getSelectedRowInModel yields the model index of the selected row, or -1 when nothing is
   * selected, which gives null here.
   */
  public Logical getSelectedLog() {
    int index = getTable().getSelectedRowInModel();
    if (index != -1) {
      return m_modelLog.getLogical(index);
    }
    return null;
  }

  /**
   * Définit le mode de sélection de la table (sélection simple ou multiple).
   * @param selectionModeCvt mode de sélection de la table
   */
  public void setSelectionMode(int selectionModeCvt) {
	  // Before createCtrlLog has set the table, the call is ignored.
	  if (getTable()!= null) {
		  getTable().setSelectionModeCvt(selectionModeCvt);
	  }
  }

  /**
   * Shows the buttons, the selection toggle and the edit group.
   */
  public PanelEditLog(Appl appl) {
    this(appl,true,true,true);
  }

  /**
   * One flag drives both the selection toggle and the edit group.
   */
  public PanelEditLog(Appl appl, boolean withButtons, boolean logWithToolGraph) {
      this(appl,withButtons,logWithToolGraph,logWithToolGraph);
  }
  
  /**
   * Nothing is built here; init must be called afterwards. Each display flag is ANDed with
   * withButtons, so withButtons false with displayEditButton true still leaves the edit group
   * hidden.
   */
  public PanelEditLog(Appl appl, boolean withButtons, boolean displaySelectionButton, boolean displayEditButton) {
    super();
    m_appl = appl;
    _withButtons = withButtons;
    _displaySelectionButton = _withButtons && displaySelectionButton;
    _displayEditButton = _withButtons && displayEditButton;
   }

  /**
   * Running doCreate from here, and not from the base constructor, lets the overridden hooks see
   * subclass fields that are already initialized.
   */
  public final void init() {
    doCreate();
  }

  /**
   * Activation de l'historique de sélection.
   * l'historique est la liste des éléments sélectionnés dans le document.
   * par defaut elle est désactivée.
   * @param activation active ou non l'historique
   */
  public void setActivateHistory(boolean activation) {
    _activateHistory = activation; 
    if (_histoPrevBut != null) {
      _histoPrevBut.setVisible(activation);
    }
    if (_histoNextBut != null) {
      _histoNextBut.setVisible(activation);
    }
  }

  /**
   * Indique si l'historique peut etre actif
   * @see #setActivateHistory(boolean)
   * @return true si l'historique est activé et disponible
   */
  protected boolean canActivateHistory() {
    // Besides the flag, the panel must sit inside a JTabbedPanelEdits, otherwise getHistory
    // returns null and history stays inactive.
    return _activateHistory && getHistory() != null;
  }

  /**
   * Static, so it is shared by every PanelEditLog: while true, the selection listener of any panel
   * skips history recording. It is raised around programmatic selections, and setBlocListeners
   * lets other code raise it for all panels.
   */
  private static boolean _blocListener=false;
  /**
   * Eye toggle built by createDisplaySelectButton; it stays null when the selection button is not
   * displayed.
   */
  private AbstractButton _mSelect;

  public static void setBlocListeners(boolean bock) {
    _blocListener = bock;
  }
  
  /**
   * Returns false without touching the selection when there is no data manager, the log is null,
   * the manager does not hold it, the model lacks it, or the row filter hides it (view index -1).
   * Otherwise it records the log in history, selects that row across every column and scrolls it
   * into view.
   */
  public boolean select(Logical log) {
    DataManager mng = m_modelLog.getDataManager();
    if (mng == null) return false;
    if (log == null) return false;
    if (!mng.containsData(log)) {
      return false;
    }
    int modelIdx = m_modelLog.indexOf(log);
    if (modelIdx == -1) {
      return false;
    }
    int viewIdx = getTable().convertRowIndexToView(modelIdx);
    if (viewIdx == -1) {
      return false;
    }
    if(canActivateHistory()) {
      getHistory().add(log);
    }
    // History was already updated just above, so the listener is blocked to keep it from adding
    // the same log a second time while the row is being selected.
    _blocListener = true;
    getTable().setRowSelectionInterval(viewIdx, viewIdx);
    getTable().setColumnSelectionInterval(0,getTable().getColumnCount()-1);
    getTable().scrollRectToVisible(getTable().getCellRect(viewIdx, 0, true));
    _blocListener = false;
    return true;
  }

  /**
   * Logicals missing from the model or hidden by the filter are skipped; for three logs with one
   * filtered out, two rows are selected and true is returned. It makes no history entry; it
   * returns false only when no row was found.
   */
  public boolean select(List<Logical> logs) {
    List<Integer> viewIdxs = new ArrayList<>();
    for (Logical logical : logs) {
      int modelIdx = m_modelLog.indexOf(logical);
      if (modelIdx != -1) {
        int viewIdx = getTable().convertRowIndexToView(modelIdx);
        if (viewIdx != -1) {
          viewIdxs.add(viewIdx);
        }
      }
    }
    if (! viewIdxs.isEmpty()) {
      _blocListener = true;
      getTable().setSelectedIdx(viewIdxs);
      _blocListener = false;
      return true;
    }
    return false;
  }

  public void selectAll() {
	getTable().selectAll();
  }

  public void selectNone() {
    // Clears the selection through the selection model, over the index range from zero to the
    // model's row count minus one.
    ListSelectionModel model = getTable().getSelectionModel();
    model.removeSelectionInterval(0, getTable().getModel().getRowCount() - 1);
  }
  /**
   * Toggles the user row filter, then refreshUI rebuilds the labels and the popup.
   */
  public void setSortAndFilter(boolean sortNfilter) {
    getTable().setUserFilterRowActivated(sortNfilter);
    refreshUI();
  }

  /**
   * cette méthode doit etre définie dans les classes implementées, et determine le modele
   * pour un Cvtjxtable. <br>
   * Elle peut simplement etre du type :<br>
   * <pre>
   * <code> 
   * protected void createModelLog() {
   *       m_modelLog = new MyModel(m_appl);
   * }
   * </code>
   * </pre>
   */
  protected abstract void createModelLog();

  /**
   * The mode is a JTable auto-resize constant; it is ignored before the table exists.
   */
  public final void setColsPolicy(int mode) {
	  if (getTable() != null) {
		  getTable().setAutoResizeMode(mode);
	  }
  }

  /**
   * Called once from createCtrlLog, after setTable, because every listener here is attached to
   * getTable().
   */
  protected void setTableListener() {
    getTable().activateClipboardPaste(); // pour coller des données du presse-papier
    getTable().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e){
        if (e.isConsumed()) return ;
        // Delete runs the remove action, if one is registered, with a synthetic event whose source
        // is the table; the key event is consumed even when there is no remove action.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          GrifAbstractAction delAction = _actionsMap.get(ACTION_REMOVE);
          if (delAction != null) {
            ActionEvent ae = new ActionEvent(e.getSource(),ActionEvent.ACTION_PERFORMED,"DELETE");
            delAction.actionPerformed(ae);
          }
          e.consume();
        }
      }
    });
    // Repaints the table when it loses focus, so its cells are redrawn in the unfocused state.
    getTable().addFocusListener(new FocusAdapter(){
      public void focusLost(FocusEvent e){
        CvtJXTable table = (CvtJXTable)e.getSource();
        table.repaint();
      }
    });
    getTable().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.isConsumed()) {
          return;
        }
        // Only a left-button double click reaches doubleClicData, which is empty in this class.
        if (e.getButton() == MouseEvent.BUTTON1  && e.getClickCount() == 2 )   {
          doubleClicData(e);
          e.consume();
        }
      }
    });

    ListSelectionModel selMod = getTable().getSelectionModel();
    // Allows multiple intervals; a later setSelectionMode call can still change the mode.
    selMod.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    selMod.addListSelectionListener((e)->{
      // History gets an entry only for the final event of a selection gesture, not while dragging,
      // and not during select(), which raises the block flag. updateActions runs on every event,
      // including adjusting ones.
      if (!_blocListener && !e.getValueIsAdjusting() && canActivateHistory()) {
        Logical log = getSelectedLog();
        getHistory().add(log);
      }
      updateActions();
        if(_withPopup) {
            SwingUtils.updateParentsMenuStates(getTable().getComponentPopupMenu());
        }
    });
    super.setTableListener();
  }

  /**
   * Order matters: the model must exist and be initialized before the document listener and the
   * table use it, and the table must be set before setTableListener and getOptionPropertyKey read
   * it.
   */
  protected void createCtrlLog() {
    createModelLog();
    m_modelLog.init();
    setDocListener();
    CvtJXTableLog tableLog = createTable(m_modelLog);
    setTable(tableLog);
    setTableListener();
    // The option is stored as a Long; when it is absent, the table keeps its own resize mode.
    Long mode = (Long)m_appl.getApplOptions().getProperty("Options", "Columns.Resize");
    if (mode != null) {
      tableLog.setAutoResizeMode(mode.intValue());
    }
    tableLog.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    // The key is derived from the model's saving property, so the model must already exist.
    tableLog.setKeyPropertyString(getOptionPropertyKey());
    // Stops a keystroke from starting cell editing by itself.
    tableLog.putClientProperty("JTable.autoStartsEdit", false);  // gere les raccourcis clavier qui lance la saisie
  }

  /**
   * Overridable factory for subclasses that need a specialised table.
   */
  protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
    return new CvtJXTableLog(model);
  }

  /**
   * Returns null when the key is absent or mapped to null, so callers add the button only when it
   * exists; otherwise the standard toolbar size is applied.
   */
  protected AbstractButton createButton(String actionkey) {
    GrifAbstractAction action = _actionsMap.get(actionkey);
    if (action == null) {
      return null;
    } else {
      AbstractButton but = action.createButton();
      ToolBarButtonUtils.configureSize(but);
      return but;
    }
  }
  
  /**
   * A null action gives a null item.
   */
  protected JMenuItem createMenuItem(GrifAbstractAction action) {
      if (action == null) {
        return null;
      } else {
        return action.createMenuItem();
      }    
  }
  
  protected JToggleButton createToggleButton(String actionkey) {
    GrifAbstractAction action = _actionsMap.get(actionkey);
    if (action == null) {
      return null;
    } else {
      JToggleButton but =  action.createToggleButton();
      ToolBarButtonUtils.configureSize(but);
      return but;
    }
  }

  /**
   * Builds a button whose dialog lists the selected log's export text, its users and its parent
   * users; it beeps when nothing is selected and does nothing without a document.
   */
  private JButton createDebugButton() {
    JButton delBut = new JButton("?");
    delBut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (getDocument()==null) return ;
        Logical log = getSelectedLog();
        if (log==null) {
          Toolkit.getDefaultToolkit().beep();
        } else {
          StringBuilder sb = new StringBuilder();
          sb.append(log.getExport());
          sb.append(" : ");
          sb.append("\n - users = ");
          if (log.getUsers()!=null) {
            for (Iterator iter=log.getUsers().iterator(); iter.hasNext();) {
              LogUser user=(LogUser)iter.next();
              sb.append("FL:");
              sb.append(user.toString());
              sb.append(",");
            }
          }
          sb.append("\n - parentUser = ");
          if (log.getParentUsers()!=null) {
            for (Iterator iter=log.getParentUsers().iterator(); iter.hasNext();) {
              Logical parent = (Logical)iter.next();
              sb.append(parent.toString());
              sb.append(",");
            }
          }
          CvtOptionPane.showMessageDialog(PanelEditLog.this, sb.toString());
        }
      }
    });
    return delBut;
  }

  /**
   * Submenu holding the all-columns and visible-columns multi-edit entries; fillPopUp adds it when
   * the multi action exists.
   */
  private JMenu createMultiActionMenu() {
    JMenu menu = new JMenu(ResCvt.getString("DLG_MULTIEDIT"));
    menu.setIcon(ResIcon.getIcon("multiEdit.gif"));
    
    menu.add(createMenuItem(_actionsMap.get(ACTION_MULTIEDIT_ALLCOLS)));
    menu.add(createMenuItem(_actionsMap.get(ACTION_MULTIEDIT_FILTEREDCOLS)));
    return menu;
  }

  /**
   * Selected view rows are converted to model indexes one by one, so the list follows view order;
   * it is empty when nothing is selected.
   */
  public List<Logical> getSelectedLogs() {
    ArrayList<Logical> logs = new ArrayList<>();
    int[] selectedIdxs = getTable().getSelectedRows();
    for(int i=0;i<selectedIdxs.length;i++){
      logs.add(m_modelLog.getLogical(getTable().convertRowIndexToModel(selectedIdxs[i])));
    }
    return logs;
  }
  
  /**
   * Keeps only the logicals for which the mediator returns a graph; a document must be open.
   */
  public List<ToolGraph> getSelectedTools() {
      List<ToolGraph> selection = new ArrayList<>();
        List<Logical> logs = getSelectedLogs();
        Mediator med = getDocument().getMediator();
        for (Logical log : logs) {
            ToolGraph tg = med.getGraph(log);
            if (tg != null) {
                selection.add(tg);
            }
        }
        return selection;
  }

  /**
   * Because of erasure the cast is not checked here; a row of another type only fails with
   * ClassCastException when the caller reads that element.
   */
  @SuppressWarnings("unchecked")
  public <T extends Logical> List<T> getSelectedLogs(Class<T> type) {
    List<T> logs = new ArrayList<>();
    int[] selectedIdxs = getTable().getSelectedRows();
    for(int i=0;i<selectedIdxs.length;i++){
      logs.add((T) m_modelLog.getLogical(getTable().convertRowIndexToModel(selectedIdxs[i])));
    }
    return logs;
  }
  
  /**
   * Wraps the logs in one command array and opens a modal box on their view rows. filteredCols is
   * inverted for the box, so false means all columns. On confirmation the array goes to the undo
   * stack; on cancel it is undone and emptied, reverting whatever it already applied.
   */
  public void actionMultiEdit(Document doc, List<Logical> logs, boolean filteredCols) {
    CmdArrayUpdateTableSelection cmds = new CmdArrayUpdateTableSelection(doc, logs, this);
    Window parent = SwingUtilities.getWindowAncestor(this);
    CvtJXTableLog table = (CvtJXTableLog) getTable();
    ModelTableLogDocListener model = table.getModelTableLog();
    // View row positions parallel to logs, so the box can address the same rows the user selected.
    int[] selectedRows = new int[logs.size()];
    for(int i=0;i<logs.size();i++) {
        selectedRows[i] = table.convertRowIndexToView(model.indexOf(logs.get(i))); 
    }     
      
    BoxEditMultiLog box = BoxEditMultiLog.create(parent, cmds, (CvtJXTableLog)getTable(),selectedRows, !filteredCols);
    if (box.DoModal()) {
      doc.addCommandUndo(cmds);
    } else {
      cmds.undo();
      cmds.clear();
    }
  }

  /**
   * Stops quietly when editing is not allowed or nothing is selected. Afterwards the edited
   * logicals are selected again by identity, so the selection follows them if sorting moved their
   * rows.
   */
  public void actionMultiEdit( boolean filteredCols) {
    Document doc = m_modelLog.getDoc();
    if (! isModificationAllowed() ) {
      return;
    }    
    List<Logical> logs = this.getSelectedLogs();
    if (logs.isEmpty()){
        return;
    }
    actionMultiEdit(doc, logs, filteredCols);
    select(logs);
  }

  /**
   * The utility returns null when it has nothing to hide, and then the current column filter is
   * kept.
   */
  public void actionAutoHide() {
    CvtJXTableColumnFilter colFilter = CvtJXTableColumnFilterUtils.autoHideColumns(getTable());
    if (colFilter != null) {
      setColFilter(colFilter);
    }    
  }

  /**
   * Any cell edit in progress is cancelled before the dialog opens. The new column filter is built
   * from the current one only when the dialog is confirmed.
   */
  protected void actionColsChange() {
    getTable().editingCanceled(null);
    BoxManageColumns filterBox = getTable().getColFilterBox();
    if (filterBox.DoModal()) {
      CvtJXTableColumnFilter colFilter = filterBox.createColFilter(getTable().getColumnFilter());
      setColFilter(colFilter);
    }
  }

  /**
   * Three groups are built left to right. The middle and right groups are first built in a scratch
   * toolbar, so a 20 by 20 separator is added only when a group has buttons; with the edit group
   * hidden and no right actions, only the left group shows. Adding each component to the real
   * toolbar removes it from the scratch one.
   */
  protected void addActions(JToolBar but) {
	  addLeftActions(but);

	  JToolBar tmp = new JToolBar();
	  addMidActions(tmp);
	  List<Component> comps = new ArrayList<>();
	  for (int i=0;i<tmp.getComponentCount();i++) {
		  comps.add(tmp.getComponentAtIndex(i));
	  }
	  if (! comps.isEmpty()) {
	    but.addSeparator(new Dimension(20,20));
	    for(Component c : comps) {
	      but.add(c);
	    }
	  }

	  tmp = new JToolBar();
	  addRightActions(tmp);
	  comps = new ArrayList<>();
	  for (int i=0;i<tmp.getComponentCount();i++) {
		  comps.add(tmp.getComponentAtIndex(i));
	  }
	  if (! comps.isEmpty()) {
	    but.addSeparator(new Dimension(20,20));
	    for(Component c : comps) {
	      but.add(c);
	    }
	  }
   }

  /**
   * Buttons appear in this order when their actions exist: history back and forward (thin size),
   * save, import, result columns, columns, filter toggle, eye toggle. The history and filter
   * buttons are kept in fields for later visibility and state changes.
   */
  protected void addLeftActions(JToolBar but) {

    _histoPrevBut = createButton(ACTION_HISTO_PREV);
    _histoNextBut = createButton(ACTION_HISTO_NEXT);
    AbstractButton saveBut = createButton(ACTION_SAVEAS);
    AbstractButton importBut = createButton(ACTION_OPEN);
    AbstractButton resultColEditBut = createButton(ACTION_RESULTS_COL_EDIT);
    AbstractButton colsBut = createButton(ACTION_COLS);
    AbstractButton displaySelectBut = null;
    if (_displaySelectionButton) {
      displaySelectBut = createDisplaySelectButton();
    }
    _filter = createToggleButton(ACTION_FILTER);
    
    if (_histoPrevBut != null) {
      ToolBarButtonUtils.configureSizeThinSize(_histoPrevBut);
      but.add(_histoPrevBut);
    }
    if (_histoNextBut!= null) {
      ToolBarButtonUtils.configureSizeThinSize(_histoNextBut);
      but.add(_histoNextBut);
    }
   if (saveBut != null) {
      but.add(saveBut);
    }
    if (importBut != null) {
      but.add(importBut);
    }
    if (resultColEditBut != null) {
      but.add(resultColEditBut);
    }
    if (colsBut != null) {
      but.add(colsBut);
    }
    if (_filter != null) {
        but.add(_filter);
      }    
    
    if (displaySelectBut != null) {
      but.add(displaySelectBut);
    }
  }

  /**
   * Builds nothing unless the edit group is enabled; find/replace, edit, multi-edit and plugins
   * are then added when present.
   */
  protected void addMidActions(JToolBar but) {
	if (! _displayEditButton) {
    	return;
    }
	  
    AbstractButton findReplaceBut = createButton(ACTION_FIND_REPLACE);
    AbstractButton multiModifBut = createButton(ACTION_MULTI);
    AbstractButton editBut = createButton(ACTION_EDIT);
    AbstractButton pluginBut = createButton(ACTION_PLUGINS);
    if (findReplaceBut != null) {
      but.add(findReplaceBut);
    }
    if (editBut != null) {
      but.add(editBut);
    }
    if (multiModifBut != null) {
      but.add(multiModifBut);
    }
    if (pluginBut != null) {
    	but.add(pluginBut);
      }
   }

  /**
   * Add, add-multiple and duplicate are null unless a subclass overrides their hooks; remove is
   * present unless withDelAction returns false.
   */
  protected void addRightActions(JToolBar but) {
    AbstractButton addBut = createButton(ACTION_ADD);
    AbstractButton addMultiBut = createButton(ACTION_ADD_MULTIPLE);
    AbstractButton duplicateBut = createButton(ACTION_DUPLICATE);
    AbstractButton delBut = createButton(ACTION_REMOVE);
    if (addBut != null) {
      but.add(addBut);
    }
    if (addMultiBut != null) {
      but.add(addMultiBut);
    }
    if (duplicateBut != null) {
        but.add(duplicateBut);
      }    
    if (delBut != null) {
      but.add(delBut);
    }
  }

  /**
   * Starts selected and switches the table's display-selection mode on. Each toggle passes the new
   * state to the table, and turning it on re-sends the currently selected row. It runs from
   * addLeftActions, after the table already exists.
   */
  private AbstractButton createDisplaySelectButton() {
    _mSelect  = new JToggleButton(ResIcon.getIcon("EYE"));
    _mSelect.setHideActionText(true);
    ToolBarButtonUtils.configureSize(_mSelect);
    _mSelect.setToolTipText(ResCvt.getString("DLG_PANEL_DISPLAY_SELECT"));
    _mSelect.setSelected(true);
    ((CvtJXTableLog)getTable()).setDisplaySelection(true);
    _mSelect.addActionListener(e -> {
        ((CvtJXTableLog)getTable()).setDisplaySelection(_mSelect.isSelected());
        if (_mSelect.isSelected()) {
              ((CvtJXTableLog)getTable()).selectionChanged(getTable().getSelectedRow(), 0);
        }
    });
    return _mSelect;
    
  }
  /**
   * Always built, even when buttons are hidden, because the filter action uses the panel. The
   * toolbar reports a minimum width of zero and a height of one button, so the multi-line layout
   * can wrap buttons as the panel narrows.
   */
  protected final Container createButtonsPanel() {
    _buts = new JPanel(new GridBagLayout());
    _buts.setBorder(BorderFactory.createEmptyBorder());
    _butsToolBar = new JToolBar() {
        @Override
        public Dimension getMinimumSize() {
          return new Dimension(0,ToolBarButtonUtils.getDefaultButtonHeight());
        }
    };
    _butsToolBar.setFloatable(false);
    _butsToolBar.setLayout(new JToolBarMultiLineLayout(0));
    // on doit seulement paramétrer que le composant s'occupe du revalidate du toolBar
    // cela n'agit pas sur le parent qui est géré peu importe la taille grace aux contraintes
    // weightx et weighty à 100
    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        _butsToolBar.revalidate();
      }
    });
    addActions(_butsToolBar);
    _buts.add(_butsToolBar,
        new GBC(0, 0).setFill(GBC.BOTH).setInsets(2, 0, 0, 0).setWeight(100.0,100.).setAnchor(GBC.NORTHWEST));
    return _buts;
  }

  /**
   * Order matters: actions are created after the table, which the filter and plugin actions use,
   * and before the toolbar, keys and popup read the map. Shortcuts are bound under
   * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they work while any child has focus. The document is
   * loaded last, and history ends up off with its buttons hidden.
   */
  public void doCreate() {
    createCtrlLog();
    createActions();
    _rootPanel = new JPanel(new BorderLayout());
    JScrollPane scroll = new JScrollPane(getTable());
    _rootPanel.add(scroll,BorderLayout.CENTER);
    createButtonsPanel();
    if (_withButtons) {
      _rootPanel.add(_buts, BorderLayout.NORTH);
    }
    addRoot();
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap(); 
    GrifActionMap.addActionKeys(_actionsMap, imap,amap);

    if (_withPopup) {
      JPopupMenu popup = new JPopupMenu();
      fillPopUp(popup);
      getTable().setComponentPopupMenu(popup);
    }
    m_modelLog.refreshDoc(getDocument());
    CvtHelp.setHelpID(this, "Reseau.Tableaux");
    updateActions();
    refreshUI();
    setActivateHistory(false);
    super.doCreate();
  }

  /**
   * _y is a row counter inherited from the superclass and moves to the next grid row on each
   * addition.
   */
  protected void addRoot() {
    add(_rootPanel,new GBC(0,_y++).setFill(GBC.BOTH).setWeight(100.0,100.0).setAnchor(GBC.NORTHWEST));
  }


  /**
   * Enables or disables the table as well as the panel itself.
   */
  public void setEnabled(boolean enabled) {
    getTable().setEnabled(enabled);
    super.setEnabled(enabled);
  }
  
  public void clearSelection() {
     getTable().clearSelection();
  }

  /**
   * Changes only the toggle's state: setSelected fires no ActionEvent, so the listener that passes
   * the state to the table does not run.
   */
  public void setDisplayLog(boolean display) {
    if (_mSelect != null) {
      _mSelect.setSelected(display);
    }
  }

  public ModelTableLogDocListener getModel() {
    return m_modelLog;
  }

  /**
   * When the document is closed (null), the model is refreshed even while the panel is hidden, so
   * it drops its data; otherwise only a visible panel refreshes, and a hidden one catches up in
   * setVisible.
   */
  private final ChangeListener _docListener = e -> {
		Document doc = getDocument();
		if (doc == null || isVisible()) {
			refreshDoc(doc);
		}
	};

  /**
   * Registered on the application's document holder; trash removes it.
   */
  protected void setDocListener(){
    m_appl.getDoc().addChangeListener(_docListener);
  }

  /**
   * On becoming visible, a model still holding a different document is fully refreshed; otherwise
   * only the action states are recomputed. This happens before the superclass shows the panel.
   */
  public void setVisible(boolean visible) {
    if (visible && !isVisible()) {
      if (m_modelLog != null) {
        if (m_modelLog.getDoc() != getDocument()) {
          refreshDoc(getDocument());
        } else {
          updateActions();
        }
      }
    }
    super.setVisible(visible);
  }

  /**
   * History is cleared first, since its entries refer to the previous document contents.
   */
  protected void refreshDoc(Document doc) {
    if (canActivateHistory()) {
      getHistory().clear();
    }
    m_modelLog.refreshDoc(doc);
    updateActions();
  }

  /**
   * The listener is removed first so no refresh can arrive afterwards; refreshing with null
   * empties the model before the reference is dropped. Any later call that needs m_modelLog will
   * fail.
   */
  public void trash() {
    m_appl.getDoc().removeChangeListener(_docListener);
    refreshDoc(null);
    m_modelLog = null;
    super.trash();
  }

  /**
   *  Rafraîchit le modèle, les libellés des actions et le menu contextuel
   */
  public void refreshUI() {
    // Refreshes the model and every action's text, resets the eye toggle's tooltip, and replaces
    // the popup with a newly filled one, for example after a language change.
    m_modelLog.refreshUI();
    for (Map.Entry<String,GrifAbstractAction> entry : _actionsMap.entrySet()) {
      GrifAbstractAction action = entry.getValue();
      if (null != action) {
        action.refreshUI();
        action.deleteTextButtons();
      }
    }
    if (_mSelect != null) {
      _mSelect.setToolTipText(ResCvt.getString("DLG_PANEL_DISPLAY_SELECT"));
    }
      if(_withPopup) {
          JPopupMenu popupMenu = new JPopupMenu();
          fillPopUp(popupMenu);
          getTable().setComponentPopupMenu(popupMenu);
      }
    getTable().revalidate();
  }

  /**
   * The listener receives every selection event of the table, adjusting ones included.
   */
  public void addListSelectionListener(ListSelectionListener listener) {
    getTable().getSelectionModel().addListSelectionListener(listener);
  }

  /**
   * Applies the cursor to the application, the panel and the table, then repaints.
   */
  protected void setCurseur(Cursor curseur) {
    m_appl.setApplCursor(curseur.getType());
    this.setCursor(curseur);
    getTable().setCursor(curseur);
    repaint();
  }

  /**
   * Keys of the action map; GrifActionMap also uses the map entries to bind keyboard shortcuts in
   * doCreate.
   */
  protected static final String ACTION_HISTO_PREV ="ACTION_HISTO_BACK";
  protected static final String ACTION_HISTO_NEXT ="ACTION_HISTO_FWD";
  protected static final String ACTION_SAVEAS ="ACTION_SAVEAS";
  protected static final String ACTION_SAVEAS_TXT_FULL ="ACTION_SAVEAS_TXT_FULL";
  protected static final String ACTION_SAVEAS_TXT_PARTIAL ="ACTION_SAVEAS_TXT_PARTIAL";
  protected static final String ACTION_SAVEAS_PDF_FULL ="ACTION_SAVEAS_PDF_FULL";
  protected static final String ACTION_SAVEAS_PDF_PARTIAL ="ACTION_SAVEAS_PDF_PARTIAL";
  protected static final String ACTION_SAVEAS_XML_FULL ="ACTION_SAVEAS_XML_FULL";
  protected static final String ACTION_SAVEAS_DATABASE ="ACTION_SAVEAS_DATABASE";
  protected static final String ACTION_SAVEAS_EXCEL_PARTIAL ="ACTION_SAVEAS_EXCEL_PARTIAL";
  protected static final String ACTION_SAVEAS_EXCEL_FULL ="ACTION_SAVEAS_EXCEL_FULL";
  protected static final String ACTION_OPEN = "ACTION_OPEN";
  protected static final String ACTION_EDIT ="ACTION_EDIT";
  protected static final String ACTION_COLS ="ACTION_COLS";
  protected static final String ACTION_FILTER ="ACTION_FILTER";
  public static final String ACTION_ADD="ACTION_ADD";
  protected static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";   
  protected static final String ACTION_DUPLICATE="ACTION_DUPLICATE";
  protected static final String ACTION_REMOVE="ACTION_REMOVE";
  protected static final String ACTION_MULTI="ACTION_MULTI";
  protected static final String ACTION_MULTIEDIT_ALLCOLS="multiEditAllCols";
  protected static final String ACTION_MULTIEDIT_FILTEREDCOLS = "multiEditFilteredCols";
  protected static final String ACTION_RESULTS_COL_EDIT = "ACTION_RESULTS_COL_EDIT";
  protected static final String ACTION_FIND_REPLACE ="ACTION_FIND_REPLACE";
  protected static final String ACTION_AUTO_HIDE_COLUMN="ACTION_AUTO_HIDE_COLUMN";
  protected static final String ACTION_CLOSE_PANEL = "ACTION_CLOSE_PANEL";
  protected static final String ACTION_PLUGINS="ACTION_PLUGINS";

  public static final String ACTION_INCERT_MOVE_IN_CURRENT_PG="Incert.Move.To.Page";

  /**
   * Every entry may be null when its hook declines. The save popup reads the export entries from
   * the map each time it is clicked, and the plugin action is null when no plugin offers anything.
   */
  protected void createActions() {
    _actionsMap.put(ACTION_HISTO_PREV,createHistoPrevAction());
    _actionsMap.put(ACTION_HISTO_NEXT,createHistoNextAction());
    
    _actionsMap.put(ACTION_SAVEAS_TXT_FULL, createSaveAsTxtAction(true));
    _actionsMap.put(ACTION_SAVEAS_PDF_FULL, createSaveAsPdfAction(true));
    _actionsMap.put(ACTION_SAVEAS_TXT_PARTIAL, createSaveAsTxtAction(false));
    _actionsMap.put(ACTION_SAVEAS_PDF_PARTIAL, createSaveAsPdfAction(false));
    _actionsMap.put(ACTION_SAVEAS, createSaveAction());

    _actionsMap.put(ACTION_SAVEAS_EXCEL_PARTIAL, createSaveAsExcel(false));
    _actionsMap.put(ACTION_SAVEAS_EXCEL_FULL, createSaveAsExcel(true));

    _actionsMap.put(ACTION_EDIT,createEditAction());
    _actionsMap.put(ACTION_COLS,createColsAction());
    _actionsMap.put(ACTION_FILTER,createFilterAction());
    _actionsMap.put(ACTION_MULTI, createMultiActionAction());
    _actionsMap.put(ACTION_MULTIEDIT_ALLCOLS, createMultiActionActionAllCols());
    _actionsMap.put(ACTION_MULTIEDIT_FILTEREDCOLS, createMultiActionActionFilteredCols());
    _actionsMap.put(ACTION_OPEN, createImportAction());
    _actionsMap.put(ACTION_ADD,createAddAction());
    _actionsMap.put(ACTION_ADD_MULTIPLE,createAddMultipleAction());
    _actionsMap.put(ACTION_DUPLICATE,createDuplicateAction());
    _actionsMap.put(ACTION_REMOVE,createDelAction());
    _actionsMap.put(ACTION_RESULTS_COL_EDIT, createResultColEditAction());
    _actionsMap.put(ACTION_FIND_REPLACE, createFindReplaceAction());
    _actionsMap.put(ACTION_AUTO_HIDE_COLUMN, createAutoHideColAction());
    _actionsMap.put(ACTION_PLUGINS, createActionPlugins()); 
 }

  public Map<String,GrifAbstractAction> getActions() {
    return _actionsMap;
  }
  /**
   * Looks up the enclosing JTabbedPanelEdits on every call; it returns null when the panel has no
   * such ancestor.
   */
  protected History getHistory() {
    JTabbedPanelEdits tabs = (JTabbedPanelEdits) SwingUtilities.getAncestorOfClass(JTabbedPanelEdits.class, this);
    if (tabs == null) {
      return null;
    }
    return tabs.getHistory();
  }
  /**
   * With n selected rows in an editable document: remove and duplicate need n of at least 1, the
   * three multi-edit actions need n above 1, edit needs n equal to 1, and add, add-multiple,
   * result columns and find/replace need only editing rights. With two rows selected, multi-edit
   * is enabled and edit is not. The column manager follows _withButtons alone.
   */
  public void updateActions() {
     int nbOfRow = getTable().getSelectedRows().length;
    boolean create = isModificationAllowed();
     History histo = getHistory();
    if (canActivateHistory()) {
      if (null != _actionsMap.get(ACTION_HISTO_PREV)) {
        _actionsMap.get(ACTION_HISTO_PREV).setEnabled(histo.hasPrevious());
      }
      if (null != _actionsMap.get(ACTION_HISTO_NEXT)) {
        _actionsMap.get(ACTION_HISTO_NEXT).setEnabled(histo.hasNext());
      }
    }
    if (null != _actionsMap.get(ACTION_REMOVE)) {
      _actionsMap.get(ACTION_REMOVE).setEnabled(create && nbOfRow >= 1);
    }

    if (null != _actionsMap.get(ACTION_DUPLICATE)) {
      _actionsMap.get(ACTION_DUPLICATE).setEnabled(create && nbOfRow > 0);
    }


    if (null != _actionsMap.get(ACTION_MULTI)) {
      _actionsMap.get(ACTION_MULTI).setEnabled(create && nbOfRow > 1 );
    }
    
    if (null != _actionsMap.get(ACTION_MULTIEDIT_ALLCOLS)) {
      _actionsMap.get(ACTION_MULTIEDIT_ALLCOLS).setEnabled(create && nbOfRow > 1 );
    }
    if (null != _actionsMap.get(ACTION_MULTIEDIT_FILTEREDCOLS)) {
      _actionsMap.get(ACTION_MULTIEDIT_FILTEREDCOLS).setEnabled(create && nbOfRow > 1 );
    }    
    if (null != _actionsMap.get(ACTION_ADD)) {
      _actionsMap.get(ACTION_ADD).setEnabled( create);
    }
    if (null != _actionsMap.get(ACTION_ADD_MULTIPLE)) {
      _actionsMap.get(ACTION_ADD_MULTIPLE).setEnabled( create);
    }    
    if (null != _actionsMap.get(ACTION_COLS)) {
      _actionsMap.get(ACTION_COLS).setEnabled(_withButtons);
    }
    if (null != _actionsMap.get(ACTION_EDIT)) {
      _actionsMap.get(ACTION_EDIT).setEnabled( create && nbOfRow==1);
    }
    if (null != _actionsMap.get(ACTION_RESULTS_COL_EDIT)) {
      _actionsMap.get(ACTION_RESULTS_COL_EDIT).setEnabled(create);
    }
    if (null != _actionsMap.get(ACTION_FIND_REPLACE)) {
      _actionsMap.get(ACTION_FIND_REPLACE).setEnabled(create);
    }
    
    // Contextual actions named by the subclass are enabled exactly when editing is allowed.
    String[] actionsCtx = this.getContextualActionIds();
    if (actionsCtx != null) {
        ContextualActionsManager actions = m_appl.getContextualActionManager();
        for(String actionID : actionsCtx) {
            ContextualGrifAbstractAction action = (ContextualGrifAbstractAction)actions.getAction(actionID);
            action.setEnabled(create);
        }
    }
    

    // Relies on the filter entry having this type; the filter toggle and its panel are
    // synchronised with the table's row filter.
    CvtJXTableRowFilterUtils.GrifActionJTableWithRowFilter filterAction = (CvtJXTableRowFilterUtils.GrifActionJTableWithRowFilter)this._actionsMap.get(ACTION_FILTER);
    if (filterAction != null) {
      boolean filterInUsed = getTable().getUserRowFilterActivated();
      filterAction.setSelected(filterInUsed);
      filterAction.showHideFilterPanel(filterInUsed);
    }
  }

  /**
   * Editing needs an open document, an application in create mode and a document that is not
   * read-only.
   */
  protected boolean isModificationAllowed() {
    Document doc = getDocument();
    return doc != null && m_appl.getCurrentMode().isCreateMode() && !doc.isReadOnly();
  }

  /**
   * Action affichant l'élément précédent de l'historique encore présent dans le tableau.
   */
  protected GrifAbstractAction createHistoPrevAction() {
    return new GrifAbstractAction("GLOBAL_PREVIOUS", new TxtIcon("<") , KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK)) {
      public void actionPerformed(ActionEvent e) {
        Document doc = getDocument();
        if (doc == null) {
          return;
        }
        History histo = getHistory();
        Logical prev = null;
        while(histo.hasPrevious()) {
          Logical prevTmp = (Logical)histo.getPrevious();
          if ( prevTmp != null && m_modelLog.contains(prevTmp)) {
            prev = prevTmp;
            break;
          }
        }
        if (prev == null) {
          updateActions();
          return;
        }
        boolean oldActivation = histo.getActivation();
        histo.activation(false);
        boolean onView = _mSelect == null || _mSelect.isSelected();
        m_appl.displayLogical(prev, onView, true , true, true);
        histo.activation(oldActivation);
        if (oldActivation) {
          updateActions();
        }
      }
    };
  }
  /**
   * Mirror of the back action on Alt+Right, walking forward through the history with the same
   * skipping and the same suspension of recording.
   */
  protected GrifAbstractAction createHistoNextAction() {
    return new GrifAbstractAction("GLOBAL_NEXT", new TxtIcon(">") , KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK)) {
      public void actionPerformed(ActionEvent e) {
        Document doc = getDocument();
        if (doc == null) {
          return;
        }
        History histo = getHistory();
        Logical next = null;
        while(histo.hasNext()) {
          Logical nextTmp = (Logical)histo.getNext();
          if ( nextTmp != null && m_modelLog.contains(nextTmp)) {
            next = nextTmp;
            break;
          }
        }
        if (next == null) {
          updateActions();
          return;
        }
        boolean oldActivation = histo.getActivation();
        histo.activation(false);
        boolean onView = _mSelect == null || _mSelect.isSelected();
        m_appl.displayLogical(next, onView, true , true, true);
        histo.activation(oldActivation);
        if (oldActivation) {
          updateActions();
        }
      }
    };
  }

  /**
   * Beeps and stops on an empty model; full tells the command whether to export everything or only
   * what is displayed.
   */
  protected GrifAbstractAction createSaveAsTxtAction(boolean full) {
    return new GrifAbstractAction(full ? "DLG_PANEL_SAVE_AS_TXT_FULL" : "DLG_PANEL_SAVE_AS_TXT_PARTIAL") {
      public void actionPerformed(ActionEvent e) {
        if (m_modelLog.getRowCount() == 0) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        CmdExportDatasTxt cmd = new CmdExportDatasTxt(getDocument(),
                                                      getTable(), full);
        cmd.firstdo();
      }
    };
  }

  /**
   * Returns quietly if the file chooser is cancelled. A full export prints a clone that shares the
   * model and row filters but shows every model column; a partial export prints the visible table.
   * Any failure is reported with the exception message, and the written file is opened on success.
   */
  protected GrifAbstractAction createSaveAsPdfAction(boolean full) {
    return new GrifAbstractAction(full ? "DLG_PANEL_SAVE_AS_PDF_FULL" : "DLG_PANEL_SAVE_AS_PDF_PARTIAL") {
      public void actionPerformed(ActionEvent e) {
        if (m_modelLog.getRowCount() == 0) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        File select = FileChooserUtility.chooserSaveAsFile(PanelEditLog.this, "pdf", null);
        if (select == null) {
          return;
        }
        try {
          CvtJXTable table = getTable();
          if (full) {
            table = getTable().clone();
            table.setModel(getTable().getModel());
            table.copyFilters(getTable());
            table.setColumnFilter( new CvtJXTableColumnFilter(table.getModel()));
          }
          PdfTableWriter.writeTable(table,select);
          FileUtility.open(select);
        } catch (Exception e1) {
          StringBuilder sb = new StringBuilder(128);
          sb.append(ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"));
          sb.append("\nMess : ").append(e1.getMessage());
          CvtOptionPane.showMessageDialog(PanelEditLog.this, sb.toString(), ResCvt.getString("GLOBAL_ERROR"), 0);
        }
      }
    };
  }

  /**
   * The sheet title comes from the resource for getKeyTitle, or "Page1" when there is none; full
   * and partial choose the table exactly as the PDF export does.
   */
  protected GrifAbstractAction createSaveAsExcel(boolean full) {
    return new GrifAbstractAction(!full ? "DLG_PANEL_SAVE_AS_EXCEL_PARTIAL" : "DLG_PANEL_SAVE_AS_EXCEL_FULL", ResIcon.getIcon("EXPORT_XLS")) {
      public void actionPerformed(ActionEvent e) {
        String title = getKeyTitle() != null ? ResCvt.getString(getKeyTitle()) : "Page1";
        CvtJXTable table = getTable();
        CvtJXTable tableToImport = null;
        if (full) {
          tableToImport = table.clone();
          tableToImport.setModel(table.getModel());
          tableToImport.copyFilters(table);
          tableToImport.setColumnFilter(new CvtJXTableColumnFilter(table.getModel()));
        } else {
          tableToImport = table;
        }
        XlsWriter.exportTable(tableToImport, PanelEditLog.this.getParentFrame(), title, "", 1, 1, null);
      }
    };
  }

  /**
   * Shows the six export entries in a popup placed at the source component's x and y, taken
   * relative to this panel.
   */
  protected GrifAbstractAction createSaveAction() {
    return new GrifAbstractAction("GLOBAL_SAVE_AS", ResIcon.getIcon("save.gif")) {
      public void actionPerformed(ActionEvent e) {
        JPopupMenu saveMenu = new JPopupMenu();
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_TXT_FULL));
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_TXT_PARTIAL));
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_PDF_FULL));
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_PDF_PARTIAL));
// EXPORT XLS        
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_EXCEL_FULL));
        saveMenu.add(_actionsMap.get(ACTION_SAVEAS_EXCEL_PARTIAL));
        saveMenu.show(PanelEditLog.this,((Component)e.getSource()).getX(),((Component)e.getSource()).getY());
      }
    };
  }

  /**
   * A throwaway popup checks whether any plugin offers actions; without any, no action is created.
   * On click the menu is rebuilt so it matches the current plugins, and it opens below the clicked
   * component.
   */
  protected GrifAbstractAction createActionPlugins() {
	    JPopupMenu popupMenu = new JPopupMenu();
	    PluginManager.getInstance().createActionsPanelEditLog(popupMenu, this);
	    if (popupMenu.getComponentCount() <= 0) {
	    	return null;
	    }
        return new GrifAbstractAction("MENU_PLUGINS", ResIcon.getIcon("PLUGIN_16")) {
          public void actionPerformed(ActionEvent e) {
            JPopupMenu popupMenuPlug = new JPopupMenu();
            PluginManager.getInstance().createActionsPanelEditLog(popupMenuPlug, PanelEditLog.this);
            Component src = (Component)e.getSource();
            if (popupMenuPlug.getComponentCount() > 0) {
            	popupMenuPlug.show(src, 0, src.getHeight());
            }
          }
        }; 	    
   }
  
  /**
   * Alt+Enter: beeps when nothing is selected, and stops when the mediator has no graph for the
   * log. The properties dialog opens only if the graph allows property changes and the document is
   * not read-only.
   */
  protected GrifAbstractAction createEditAction() {
    return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER")) {
      public void actionPerformed(ActionEvent e) {
        Document doc = getDocument();
        if (doc == null) {
          return;
        }
        Logical log = getSelectedLog();
        if (log==null) {
          Toolkit.getDefaultToolkit().beep();
        } else {
          ToolGraph grf = doc.getMediator().getGraph(log);
          if (grf == null) {
            return;
          }
          if (grf.isPropertiesModificable() && !doc.isReadOnly()) {
            grf.setProperties();
          }
        }
      }
    };
  }

  protected GrifAbstractAction createColsAction() {
     return new GrifAbstractAction("DLG_COLUMN_MANAGER_TITLE", ResIcon.getIcon("cols.gif")) {
      public void actionPerformed(ActionEvent e) {
        actionColsChange();
      }
    };
  }

  /**
   * The utility is given this panel's table and the button holder for its filter panel;
   * updateActions casts the result to GrifActionJTableWithRowFilter, so an override must return
   * that type or null.
   */
  protected GrifAbstractAction createFilterAction() {
      CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils() {

    @Override
    protected CvtJXTable getTable() {
        return PanelEditLog.this.getTable();
    }

    @Override
    protected Container getPanelContainer() {
        return PanelEditLog.this._buts;
    }
    
      };
      return filterUtils.createFilterAction();
  }
  /**
   * Null by default, so no duplicate button or popup entry is created unless a subclass provides
   * one.
   */
  protected GrifAbstractAction createDuplicateAction() {
    return null;
  }


  /**
   * Null by default; the add button appears only when a subclass supplies the action.
   */
  protected GrifAbstractAction createAddAction(){
    return null;
  }

  protected GrifAbstractAction createAddMultipleAction(){
	    return null;
	  }  
  
  /**
   * Null by default; no import button is added then.
   */
  protected GrifAbstractAction createImportAction(){
    return null;
  }

  /**
   * Null by default; no result-column button is added then.
   */
  protected GrifAbstractAction createResultColEditAction(){
    return null;
  }
  /**
   * Runs find and replace over this table at once and puts the command on the document's undo
   * stack.
   */
  protected GrifAbstractAction createFindReplaceAction(){
      return new GrifAbstractAction("DLG_PANEL_FIND_REPLACE_ON_TABLE",ResIcon.getIcon("BINOCULARS16")) {
        public void actionPerformed(ActionEvent e) {
          CmdFindReplaceInTableLog cmd = new CmdFindReplaceInTableLog(getDocument(),(CvtJXTableLog)getTable(),null,null,false);
          cmd.firstdo();
          getDocument().addCommandUndo(cmd);
        }
      };
  }

  /**
   * Override to return false, and no remove action, button, popup item or Delete handling is
   * registered.
   */
  protected boolean withDelAction() {
    return true;
  }
  
  /**
   * Optional per-logical factory of a custom removal command, passed to the remove command; null
   * leaves its default behaviour.
   */
  protected Function<Logical,Command> getSpecialRemoverCmd() {
      return null;
  }

  /**
   * Final so the removal rules stay fixed; a subclass can only disable the action or supply a
   * special remover.
   */
  protected final GrifAbstractAction createDelAction() {
      if (! withDelAction()) {
          return null;
      }
    return new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
      public void actionPerformed(ActionEvent e) {
        Document doc = getDocument();
        // Removes every selected logical in one command that is undoable as a whole; it beeps when
        // nothing is selected and does nothing when editing is not allowed.
        if (doc == null || !isModificationAllowed()) {
          return;
        }
        List<Logical> selectedLogs = getSelectedLogs();
        if(selectedLogs.isEmpty()) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        CmdRemoveDetails cmd = new CmdRemoveDetails(doc, selectedLogs.toArray(Logical[]::new));
        cmd.setSpecialRemoverCmd(getSpecialRemoverCmd());
        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
    };
  }
  /**
   * Hides this panel's tab when it lives in a CvtJTabbedPanelEX; otherwise it hides the owning
   * window, unless that window is the main application frame.
   */
  protected final GrifAbstractAction createCloseAction() {
    return new GrifAbstractAction("GLOBAL_CLOSE", UIManager.getIcon("InternalFrame.closeIcon")){
      public void actionPerformed(ActionEvent e) {
        CvtJTabbedPanelEX parentTabs = (CvtJTabbedPanelEX)SwingUtilities.getAncestorOfClass(CvtJTabbedPanelEX.class, getTable());
        if (parentTabs != null) {
          parentTabs.hideTab(PanelEditLog.this);
        } else {
          Window parentWindow = (Window)SwingUtilities.getAncestorOfClass(Window.class, getTable());
          if (parentWindow != null) {
            if (parentWindow != Appl.getAppl().getFrame()) {
              parentWindow.setVisible(false);
            }
          }
        }
      }
    };
  }

  /**
   * Shows the two multi-edit variants in a popup below the clicked component.
   */
  protected GrifAbstractAction createMultiActionAction(){
    return new GrifAbstractAction("DLG_MULTIEDIT",ResIcon.getIcon("multiEdit.gif")) {
      public void actionPerformed(ActionEvent e) {
          JPopupMenu menu = new JPopupMenu();
          menu.add(PanelEditLog.this.createMenuItem(_actionsMap.get(ACTION_MULTIEDIT_ALLCOLS)));
          menu.add(PanelEditLog.this.createMenuItem(_actionsMap.get(ACTION_MULTIEDIT_FILTEREDCOLS)));
          JComponent but = (JComponent)e.getSource();
          menu.show(but, 0, but.getHeight());
      }
    };
  }

  protected GrifAbstractAction createMultiActionActionAllCols(){
      return new GrifAbstractAction("DLG_MULTIEDIT") {
        public void actionPerformed(ActionEvent e) {
            // false reaches the box inverted, so every column is offered.
            actionMultiEdit(false);
        }
      };
  }
  protected GrifAbstractAction createMultiActionActionFilteredCols(){
      return new GrifAbstractAction("DLG_MULTIEDIT_ONVISIBLECOLS") {
        public void actionPerformed(ActionEvent e) {
            // true limits the edit to the columns currently visible.
            actionMultiEdit(true);
        }
      };
  }

  protected GrifAbstractAction createAutoHideColAction(){
      return new GrifAbstractAction("DLG_PANEL_AUTO_HIDE_COLUMNS",ResIcon.getIcon("COLUMN_AUTO_HIDE")) {
        public void actionPerformed(ActionEvent e) {
            actionAutoHide();
        }
      };
  }


    /**
     * Les id des actions du panel contextual lorsque actif
     * @return null si rien à ajouter au menu de contextuel (par defaut).
     */
    protected String[] getContextualMenuItemsIds() {
        return null;
    }
    /**
     * The same ids are enabled or disabled by updateActions according to editing rights.
     */
    protected String[] getContextualActionIds() {
        return null;
    }
    protected String[] getContextualMenuIds() {
        return null;
    }

  /**
   * Hook for a left double click on the table; empty here.
   */
  protected void doubleClicData(MouseEvent evt){
  }

  /**
   * Remplit le menu contextuel de la table avec les actions du panel et les actions contextuelles
   */
  protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
    // Adds entries in this order: multi-edit submenu, duplicate, remove, a separator and
    // contextual entries, and finally a separator and Edit when the edit group is shown. A null
    // menu is returned unchanged.
    if (iPopupMenu == null) {
      return iPopupMenu;
    }

    if (null != _actionsMap.get(ACTION_MULTI)) {
      iPopupMenu.add(createMultiActionMenu());
    }

    if (null != _actionsMap.get(ACTION_DUPLICATE)) {
      iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_DUPLICATE)));
    }
    if (null != _actionsMap.get(ACTION_REMOVE)) {
      iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_REMOVE)));
    }

    
    String[] menuitemsCtx = this.getContextualMenuItemsIds();
    if (menuitemsCtx != null) {
         String[] ids = this.getContextualActionIds();
        // Missing id arrays become empty lists, so the contains checks below need no null test.
        List<String> actionsCtx = ids == null ? new ArrayList<>() : Arrays.asList(ids);
        ids = this.getContextualMenuIds();
        List<String> menusCtx = ids == null ? new ArrayList<>() : Arrays.asList(ids); 
        if (iPopupMenu.getComponentCount() > 0) {
            iPopupMenu.addSeparator();
        }
        ContextualActionsManager actionsMng = m_appl.getContextualActionManager();
        for(String ID : menuitemsCtx) {
            if (ID == null) {
                iPopupMenu.addSeparator();
            } else if(actionsCtx.contains(ID)) {
                ContextualGrifAbstractAction action = (ContextualGrifAbstractAction)actionsMng.getAction(ID);
                // The assertions run only when the JVM has assertions enabled.
                assert (action != null);
                iPopupMenu.add(new JMenuItem(action));
            } else if(menusCtx.contains(ID)) {
                JMenu menuitem  = actionsMng.createMenuItem(ID);
                assert menuitem != null;
                iPopupMenu.add(menuitem);
            }
        }
        // Before the popup appears on a right press or the context-menu key, the contextual
        // actions receive the current selection. Each fill that has contextual items adds another
        // such pair of listeners to the table.
        getTable().addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    updateContextualActions(actionsMng, actionsCtx);
                }
            }
        });
        
        getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                     updateContextualActions(actionsMng, actionsCtx);
                }
            }   
        });
        
    }


    if (_displayEditButton && null != _actionsMap.get(ACTION_EDIT)) {
      if (iPopupMenu.getComponentCount() > 0) {
        iPopupMenu.addSeparator();
      }
      iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_EDIT)));
    }
    return iPopupMenu;
  }

    /**
     * Transmet la sélection courante aux actions contextuelles
     * @param actionsMng gestionnaire des actions contextuelles
     * @param actionsCtx identifiants des actions à mettre à jour
     */
    public void updateContextualActions(ContextualActionsManager actionsMng, List<String> actionsCtx)  {     
       for (String actionID : actionsCtx) {
           GrifAbstractAction action = actionsMng.getAction(actionID);
           if (action instanceof ContextualGrifAbstractAction) {
                ((ContextualGrifAbstractAction)action).setSelection(getSelectedTools());
           }
       }         
    }    
  
  /**
   * Prefixes the model's saving property, so a model returning "Abc" gives "PanelEditLog.Abc"; the
   * model must exist.
   */
  public String getOptionPropertyKey() {
    StringBuilder prop = new StringBuilder();
      prop.append("PanelEditLog.");
      prop.append(m_modelLog.getFullSavingProperty());
    return prop.toString();
  }

  /**
   * Appends the name after a dot, so prop "width" with the key above gives
   * "PanelEditLog.Abc.width".
   */
  public final String getFullSavingProperty(String prop) {
    String option = getOptionPropertyKey();
    assert (option != null);
    return option + "." + prop;
  }
  
  


}
