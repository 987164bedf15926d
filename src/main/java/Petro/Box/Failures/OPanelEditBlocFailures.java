/*
 * Base Swing panel for editing failure rows of rotating machines in a sortable table, backed by an
 * OModelBlocFailures model and a CvtJXTable that the subclass builds in createTable. The caller
 * must call init with a data manager and a command list before copyToCtrl, and doCreate must run
 * before any other method touches _failuresModel or _failuresCtrl. doCreate lays out a toolbar
 * above the scrolled table. The toolbar buttons and the multi-edit popup run commands against the
 * document and append them to the shared _otherCmds list. copyFromCtrl and onCancel end any cell
 * edit that is still open.
 */
package Petro.Box.Failures;

import Cvt.Action.GrifAbstractAction;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.BoxEditMultiTable;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Petro.Cmd.OCmdCreateCCF;
import Petro.Cmd.OCmdCreateSpare;
import Petro.Cmd.OCmdCreateTeam;
import Petro.Res.Blocs.Misc.ResourceCCF;
import Petro.Res.Blocs.Misc.ResourceSpare;
import Petro.Res.Blocs.Misc.ResourceTeam;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.TableColumnAdjuster;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class OPanelEditBlocFailures extends BoxDialogEXPanel
{

  /**
   * Data manager given by init; getDoc and the subclasses' lookups and combo models read from it,
   * so it must be set before copyToCtrl.
   */
  protected DataManager _mng = null;

  /**
   * Shared command list passed by init; every command run from the create buttons and each
   * accepted multi-edit batch is appended to it.
   */
  protected CmdArray _otherCmds = null;

  /**
   * Both are assigned by the subclass's createTable, which doCreate calls; they stay null until
   * then.
   */
  protected OModelBlocFailures _failuresModel;
  protected CvtJXTable         _failuresCtrl;

  public void init(DataManager mng, CmdArray otherCmds)
  {
    _mng = mng;
    _otherCmds = otherCmds;
  }

  /**
   * Empties the model by re-initialising it with no data manager and no command list.
   */
  public void trash()
  {
    _failuresModel.init(null, null);
  }

  protected Document getDoc()
  {
    return _mng.getDoc();
  }

  protected DataManager getDataManager()
  {
    return _mng;
  }

  protected abstract CvtJXTable createTable();

  public CvtJXTable getTable()
  {
    return _failuresCtrl;
  }

  protected boolean withCCF()
  {
    return false;
  }

  /**
   * Sizes each column to fit its cell contents; header text is left out of the width calculation.
   */
  @Override
  public void copyToCtrl()
  {
    TableColumnAdjuster tca = new TableColumnAdjuster(_failuresCtrl);
    tca.setColumnHeaderIncluded(false);
    tca.adjustColumns();
  }

  /**
   * Stops editing here so a value still in an open cell editor is committed to the model rather
   * than lost.
   */
  @Override
  public void copyFromCtrl() throws DialogException
  {
    // On arrete l'edition
    _failuresCtrl.fireEditingStopped();
  }

  /**
   * Discards any open cell edit instead of committing it.
   */
  @Override
  public void onCancel()
  {
    // On arrete l'edition
    _failuresCtrl.fireEditingCanceled();
  }

  /**
   * Holds the toolbar; it is assigned in doCreate before the buttons are built and is handed to
   * the row-filter helper as its container.
   */
  private JPanel   _butsPanel = null;

  @Override
  public void doCreate()
  {
    CvtJXTable table = createTable();
    JPopupMenu popup = new JPopupMenu();
    // The multi-edit action in the popup is a separate instance from the one on the toolbar, but
    // both act on the same table.
    popup.add(createMultiEditAction(table));

    table.setComponentPopupMenu(popup);
    table.activateClipboardPaste();

    // Sorts the rows by column 0 at start-up; the row sorter compares that column by log name.
    table.getRowSorter().toggleSortOrder(0);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    JScrollPane scrolPane = new JScrollPane(table);

    // _butsPanel must be set before createButtonsPanel runs, because the row-filter helper uses it
    // as its container.
    _butsPanel = new CvtJPanel();
    _butsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    _butsPanel.add(createButtonsPanel(table), new GBC(0, 0).setFill(
        GBC.HORIZONTAL).setInsets(2, 0, 0, 0));

    // The toolbar takes row 0 with no vertical weight, and the table's scroll pane below it takes
    // all extra space in both directions.
    add(_butsPanel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0)
        .setAnchor(GBC.NORTH).setInsets(0));
    add(scrolPane, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));

  }

  /**
   * Empty hook where a subclass may add column-filter controls to the toolbar; the base class adds
   * none.
   */
  protected void addFilterColAction(Container parent, CvtJXTable table)
  {

  }

  /**
   * Builds the row-filter toggle action from a helper bound to this table; getPanelContainer reads
   * _butsPanel at the moment the helper calls it.
   */
  protected GrifAbstractAction createFilterRowAction(final CvtJXTable table)
  {
    CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils()
    {
      @Override
      protected CvtJXTable getTable()
      {
        return table;
      }

      @Override
      protected Container getPanelContainer()
      {
        return _butsPanel;
      }
    };

    return filterUtils.createFilterAction();
  }

  /**
   * Opens a modal multi-row editor on the selected rows, or does nothing when no row is selected.
   * Edits go through a fresh CmdArray installed in the model, and the model's previous command
   * list is put back whatever the outcome. Accepting moves the whole batch into _otherCmds as one
   * entry; cancelling undoes the batch and clears it.
   */
  protected GrifAbstractAction createMultiEditAction(final CvtJXTable table)
  {
    return new GrifAbstractAction("DLG_MULTIEDIT", ResIcon.getIcon("multiEdit.gif"))
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) return;

        Document doc = getDoc();
        OModelBlocFailures model = (OModelBlocFailures) table.getModel();

        // J'utilise un tableau de commande local afin de pouvoir l'annuler
        // avant de tenter l'édition en masse
        CmdArray oldCommands = model.getCommands();
        model.setCommands(new CmdArray(doc));

        Window parent = SwingUtilities.getWindowAncestor(OPanelEditBlocFailures.this);
        BoxEditMultiTable box = BoxEditMultiTable.create(parent, table, rows, true);
        if (box.DoModal())
        {
          // The batch is added as a single element of _otherCmds.
          _otherCmds.add(model.getCommands());
          model.setCommands(oldCommands);
        }
        else
        {
          // Undo comes before clear so the changes made in the editor are reverted before their
          // commands are dropped.
          model.getCommands().undo();
          model.getCommands().clear();
          model.setCommands(oldCommands);
        }
      }
    };
  }

  /**
   * Builds the toolbar: the row-filter toggle and any column filters on the left, the multi-edit
   * button between two glues, and the add-team, add-spare and optional add-CCF buttons on the
   * right.
   */
  private final JComponent createButtonsPanel(CvtJXTable table)
  {
    JToolBar but = new JToolBar();
    but.setFloatable(false);

    GrifAbstractAction filterRowAction = createFilterRowAction(table);
    GrifAbstractAction multiEditAction = createMultiEditAction(table);

    // The null checks let an overriding create method return null to leave that button out.
    if (filterRowAction != null)
    {
      JToggleButton filterBut = filterRowAction.createToggleButton();
      filterBut.setHideActionText(true);
      but.add(filterBut);
    }

    addFilterColAction(but, table);

    but.add(Box.createHorizontalGlue());

    if (multiEditAction != null)
    {
      AbstractButton editBut = multiEditAction.createButton();
      editBut.setHideActionText(true);
      but.add(editBut);
    }

    but.add(Box.createHorizontalGlue());

    JButton addTeam = new JButton(ResourceTeam.NEW_TEAM_ICON);
    addTeam.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
    addTeam.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Each create button runs its command once with firstdo and then records it in _otherCmds;
        // the spare and CCF buttons follow the same pattern.
        OCmdCreateTeam cmd = new OCmdCreateTeam(getDoc());
        cmd.firstdo();
        _otherCmds.add(cmd);
      }
    });
    but.add(addTeam);

    JButton addSpare = new JButton(ResourceSpare.NEW_SPARE_ICON);
    addSpare.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
    addSpare.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        OCmdCreateSpare cmd = new OCmdCreateSpare(getDoc());
        cmd.firstdo();
        _otherCmds.add(cmd);
      }
    });
    but.add(addSpare);

    // withCCF returns false in the base class, so the CCF button appears only when a subclass
    // overrides it.
    if (withCCF())
    {
      JButton addCCF = new JButton(ResourceCCF.NEW_CCF_ICON);
      addCCF.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
      addCCF.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdCreateCCF cmd = new OCmdCreateCCF(getDoc());
          cmd.firstdo();
          _otherCmds.add(cmd);
        }
      });
      but.add(addCCF);
    }

    return but;
  }

}
