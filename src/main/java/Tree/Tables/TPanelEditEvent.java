/*
 * Builds the editing panel for the table of events: it supplies an event table model, toolbar and
 * popup actions, and the menus that group them. createActions registers each action in _actionsMap
 * under a string key. The save and import buttons, updateActions, fillPopUp and addRightActions
 * then look those actions up by the same keys, so a key used in one place must match the key
 * registered in another. Most actions that change the document first run a command with firstdo
 * and then record it with addCommandUndo. The text export instead builds a four-column copy of the
 * visible table and writes it out without recording an undo step.
 */
package Tree.Tables;

import Bool.Cmd.CmdAttachNewComp;
import Bool.Tables.EditScriptColumnAction;
import Bool.Tables.PanelEditFailureMode;
import Bool.Tables.TModelTableEvent;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Export.CmdExportDatasTxt;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Tree.Cmd.TCmdMoveOrShorcutEvent;
import Tree.Doc.EventType;
import Tree.Doc.LogEvt;
import Tree.Doc.ToolEvent;
import Tree.Import.TCmdImportEvtFromCSV;
import Tree.Import.TCmdImportEvtFromClipboard;
import Tree.Import.TCmdImportEvtFromDag;
import Tree.Import.TCmdImportEvtFromGRIF;
import Tree.Res.ToolEventIcon16;

import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Panneau d'edition des evenements.
 */
public class TPanelEditEvent extends PanelEditFailureMode {
	
	/**
	 * Keys under which createActions stores the extra actions; the menus and updateActions read
	 * them back with the same strings.
	 */
	public static final String ACTION_IMPORT_EVT_GRIF_FILE = "ImportEvt.GrifFile";
	public static final String ACTION_IMPORT_EVT_DAG_FILE = "ImportEvt.DagFile";
	public static final String ACTION_IMPORT_EVT_CSV_FILE = "ImportEvt.CSVFile";
	public static final String ACTION_IMPORT_EVT_CLIPBORD = "ImportEvt.Clipboard";
	public static final String ACTION_CREATE_COMPONENT_BY_SELEC = "CreateComponent.By.Selec";
	public static final String ACTION_SAVEAS_TXT_FOR_IMPORT = "ExportEvt.ForImport";

    /**
     * Constructeur.
     */
    public TPanelEditEvent(final Appl appl) {
        super(appl);
        _icon=new ToolEventIcon16(EventType.ELEM);
    }

    @Override
	protected void createModelLog() {
		// The text export checks this model's row count to decide whether there is anything to
		// write.
		m_modelLog = new TModelTableEvent(m_appl);
	}

    @Override
    protected GrifAbstractAction createResultColEditAction() {
        // Edits of the result column go through a script column action bound to this panel.
        return new EditScriptColumnAction(this);
    }

	@Override
	protected boolean withDelAction() {
		// Answers false when the base class asks whether a delete action is wanted.
		return false;
	}

    @Override
    protected GrifAbstractAction createSaveAction() {
        return new GrifAbstractAction("GLOBAL_SAVE_AS", ResIcon
                .getIcon("save.gif")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The popup is rebuilt on every click from _actionsMap, so it shows whatever
                // actions are registered under these keys at that moment. Only
                // ACTION_SAVEAS_TXT_FOR_IMPORT is registered in this class; the literal keys are
                // not.
                final JPopupMenu saveMenu = new JPopupMenu();
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_TXT_FULL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_TXT_PARTIAL"));
                saveMenu.add(_actionsMap.get(ACTION_SAVEAS_TXT_FOR_IMPORT));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_PDF_FULL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_PDF_PARTIAL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_EXCEL_FULL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_EXCEL_PARTIAL"));
                // The popup is placed at the source button's own x/y; the import popup adds a 5
                // pixel offset to the same values.
                saveMenu.show(TPanelEditEvent.this,
                        ((Component) e.getSource()).getX(), ((Component) e
                                .getSource()).getY());
            }
        };
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return new DocGrifAbstractAction("GLOBAL_ADD", ResIcon
                .getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final Page page = doc.getCurrentPage();
                // Adding is allowed only when the current page's getMngType returns 1; on any
                // other value the click does nothing.
                if (page.getMngType() != 1) {
                    return;
                }
                // addNewEvt has already executed the creation, so this call only records it for
                // undo.
                doc.addCommandUndo(addNewEvt(doc));
            }

        };
    }

    /**
     * Ajoute un evemenent.
     */
    private Command addNewEvt(final Document doc) {
        // Creates one ToolEvent on the current page and executes its creation command right away.
        // The command is returned unrecorded, so the caller decides whether it becomes its own
        // undo step or part of a CmdArray.
        final Page page = doc.getCurrentPage();
        final ToolEvent evt = new ToolEvent();
        // The position is taken from findAvailablePlace before the node is created.
        evt.setCoord(page.findAvailablePlace());
        final CmdCreateNode cmd = new CmdCreateNode(doc, evt);
        cmd.firstdo();
        return cmd;
    }
    
    @Override
    protected GrifAbstractAction createAddMultipleAction() {
        return new DocGrifAbstractAction("DLG_PANEL_DATA_MULTIPLE_ADD",
                ResIcon.getIcon("OPTADD")) {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final String res = CvtOptionPane.showInputDialog(
                		TPanelEditEvent.this,
                		ResCvt
                        .msgFormat("DLG_PANEL_DATA_MULTIPLE_ADD_NUMBER_MF", ResCvt
                        .getString("GLOBAL_EVENTS")),
                ResCvt.getString("DLG_PANEL_DATA_MULTIPLE_ADD"), JOptionPane.QUESTION_MESSAGE);
                // A null result means the dialog was cancelled, so nothing is added.
                if (res == null) {
                    return;
                }
                // The 1 is never used: parsing either overwrites it or fails and returns. Input
                // such as "abc" or "2.5" shows the error message and stops.
                int nb = 1;
                try {
                    nb = Integer.parseInt(res);
                } catch (final Exception e) {
                	CvtOptionPane.showMessageDialog(TPanelEditEvent.this,
                            ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
                    return;
                }
                // Counts above 1000 need confirmation. For example, 1000 goes straight through,
                // while 1001 asks first, and any answer other than YES cancels.
                if (nb > 1000) {
                    final int confirm = CvtOptionPane.showConfirmDialog(TPanelEditEvent.this,
                            ResCvt
                                    .msgFormat(
                                            "DLG_PANEL_DATA_MULTIPLE_ADD_CONFIRM_MF",
                                            Integer.valueOf(nb), 
                                            ResCvt.getString("GLOBAL_EVENTS")));
                    if (confirm != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // All new events go into one CmdArray, so a single undo removes the whole batch. A
                // count of 0 or less runs the loop zero times and creates no events.
                final CmdArray cmds = new CmdArray(getDocument());
                for (int i = 0; i < nb; i++) {
                    cmds.add(addNewEvt(doc));
                }
                getDocument().addCommandUndo(cmds);
            }

        };
    }

    @Override
    protected void createActions() {
        // The base actions are registered first; TPanelEditUtils adds the observed-element actions
        // at the end of this method.
        super.createActions();
        // Each import action builds its command, runs firstdo, and then records it as one undo
        // step. The GRIF import uses the application's own icon.
        _actionsMap.put(ACTION_IMPORT_EVT_GRIF_FILE, new DocGrifAbstractAction(
                "DLG_PANEL_IMPORT_EVTS_GRIF", ResIcon.getIcon(Appl.getAppl()
                        .getApplIconKey())) {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final TCmdImportEvtFromGRIF importTree = new TCmdImportEvtFromGRIF(
                        doc);
                importTree.firstdo();
                doc.addCommandUndo(importTree);
            }
        });

        _actionsMap.put(ACTION_IMPORT_EVT_DAG_FILE, new DocGrifAbstractAction(
                "DLG_PANEL_IMPORT_EVTS_DAG") {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final TCmdImportEvtFromDag importDag = new TCmdImportEvtFromDag(
                        doc);
                importDag.firstdo();
                doc.addCommandUndo(importDag);
            }
        });

        _actionsMap.put(ACTION_IMPORT_EVT_CSV_FILE, new DocGrifAbstractAction(
                "DLG_PANEL_IMPORT_EVTS_CSV") {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final TCmdImportEvtFromCSV importCSV = new TCmdImportEvtFromCSV(
                        doc);
                importCSV.firstdo();
                doc.addCommandUndo(importCSV);
            }
        });

        _actionsMap.put(ACTION_IMPORT_EVT_CLIPBORD, new DocGrifAbstractAction(
                "DLG_PANEL_IMPORT_EVTS_CLIPBORD") {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final TCmdImportEvtFromClipboard importClipboard = new TCmdImportEvtFromClipboard(
                        doc);
                importClipboard.firstdo();
                doc.addCommandUndo(importClipboard);
            }
        });

        // This literal key is repeated in updateActions, fillPopUp and addRightActions, so all
        // four strings must stay identical. The command receives the selected rows that are
        // LogEvt.
        _actionsMap.put("Incert.Move.To.Page", new DocGrifAbstractAction(
                "DLG_PANEL_INSERT_MOVE_TO_PAGE", ResIcon
                        .getIcon("INSERT_INTO_PAGE")) {
            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final List<LogEvt> evts = 
                	getSelectedLogs(LogEvt.class);
                final TCmdMoveOrShorcutEvent moveToPg = new TCmdMoveOrShorcutEvent(
                        doc, evts);
                moveToPg.firstdo();
                doc.addCommandUndo(moveToPg);
            }
        });

        _actionsMap.put(ACTION_CREATE_COMPONENT_BY_SELEC,
                new DocGrifAbstractAction("MENU_TOOLS_ATTACH_NEW_COMP") {
                    @Override
                    public void actionPerformed(final Document doc, final ActionEvent ae) {
                        // Acts on the selected tools rather than on logical rows.
                        final List<ToolGraph> evts = TPanelEditEvent.this
                                .getSelectedTools();
                        final CmdAttachNewComp cmd = new CmdAttachNewComp(doc, evts);
                        cmd.firstdo();
                        // The command is recorded even when it turns out to have no effect; only
                        // the later panel switch is skipped in that case.
                        doc.addCommandUndo(cmd);
                        if (cmd.noEffect()) {
                            return;
                        }

                        // Opens edit panel 52, clears its selection, and selects only the logical
                        // the command created.
                        doc.getAppl().displayTabbedPanelEdit(52);
                        doc.getAppl().getTabbedPanelEdit(52)
                                .selectNone();
                        doc.getAppl().getTabbedPanelEdit(52).select(
                                cmd.getCreatedLogical());
                    }
                });
        
        _actionsMap.put(ACTION_SAVEAS_TXT_FOR_IMPORT,
                new DocGrifAbstractAction("DLG_PANEL_SAVE_AS_TXT_FOR_IMPORT") {
                    @Override
                    public void actionPerformed(final Document doc, final ActionEvent ae) {
                        // An empty event table gives a beep and exports nothing.
                        if (m_modelLog.getRowCount() == 0) {
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                        
                        // Construction d'un modele de table avec les 4 colonnes essentielles (ID, Name, Law, Desc)
                		final TModelTableEvent model = new TModelTableEvent(m_appl);
                		model.init();
                		model.setDataManager(getManager());

                		// Column indexes are found by property name in the fresh model; each
                		// column's delegate also receives the data manager so it can read cell
                		// values.
                		final int idIdx = model.getColumnIdxForProp(
                				"ID");
                		final int nameIdx = model.getColumnIdxForProp(
                				"Name");
                		final int lawIdx = model.getColumnIdxForProp(
                				"Law");
                		final int descIdx = model.getColumnIdxForProp(
                				"Desc");
                		
                		model.getDelegate(idIdx).setDataManager(getManager());
                		model.getDelegate(nameIdx).setDataManager(getManager());
                		model.getDelegate(lawIdx).setDataManager(getManager());
                		model.getDelegate(descIdx).setDataManager(getManager());

                		// Construction de la table representative des 4 colonnes
            			final CvtJXTable table4cols = new CvtJXTable(model);
            			final CvtJXTable refTable = getTable();
            			// Sharing the visible table's sorter and user row filter makes the export
            			// follow the same row order and filtering the user sees.
            			table4cols.setRowSorter(refTable.getRowSorter());
            			table4cols.setUserRowFilter(refTable.getUserRowFilter());

            			// The column filter restricts the copy to the ID, Name, Law and Desc
            			// columns.
            			final CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter();
            			final Collection<Integer> cols = new ArrayList<Integer>();
            			cols.add(idIdx);
            			cols.add(nameIdx);
            			cols.add(lawIdx);
            			cols.add(descIdx);
            			
            			colFilter.setSelectedColums(cols);
            			table4cols.setColumnFilter(colFilter);
                		
                		// Exportation de la table en donnees de texte brut
                		final CmdExportDatasTxt cmd = new CmdExportDatasTxt(
                				getDocument(), table4cols, false);
                        // The export is run directly and is not added to the undo history.
                        cmd.firstdo();
                    }
                });

        // Passing false registers the observed-element actions without the minimal-cut pair. The
        // table is cast to CvtJXTableLog for these actions.
        TPanelEditUtils.createActions(getDocument(),
                (CvtJXTableLog) getTable(), _actionsMap, false);
    }

    @Override
    public void updateActions() {
        // Only the four import actions and the move-to-page action follow isModificationAllowed
        // here; the other actions in this class are left as the base class sets them.
        super.updateActions();
        final boolean modif = isModificationAllowed();
        _actionsMap.get(ACTION_IMPORT_EVT_GRIF_FILE).setEnabled(modif);
        _actionsMap.get(ACTION_IMPORT_EVT_DAG_FILE).setEnabled(modif);
        _actionsMap.get(ACTION_IMPORT_EVT_CSV_FILE).setEnabled(modif);
        _actionsMap.get(ACTION_IMPORT_EVT_CLIPBORD).setEnabled(modif);
        _actionsMap.get("Incert.Move.To.Page").setEnabled(modif);
    }

    @Override
    protected GrifAbstractAction createImportAction() {
        return new GrifAbstractAction("DLG_PANEL_IMPORT_EVTS", ResIcon
                .getIcon("IMPORT")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Like the save menu, this popup is rebuilt on each click and lists the four
                // import actions.
                final JPopupMenu importMenu = new JPopupMenu();
                importMenu
                        .add(_actionsMap.get(ACTION_IMPORT_EVT_GRIF_FILE));
                importMenu.add(_actionsMap.get(ACTION_IMPORT_EVT_DAG_FILE));
                importMenu.add(_actionsMap.get(ACTION_IMPORT_EVT_CSV_FILE));
                importMenu
                        .add(_actionsMap.get(ACTION_IMPORT_EVT_CLIPBORD));
                importMenu.show(TPanelEditEvent.this, ((Component) e
                        .getSource()).getX() + 5,
                        ((Component) e.getSource()).getY() + 5);
            }
        };
    }

    /**
     * Construction du popup.
     */
    @Override
    protected JPopupMenu fillPopUp(final JPopupMenu iPopupMenu) {
        // Menu order is: the base items, then move-to-page, then attach-component, then the
        // observed-elements submenu. false leaves the cut entries out, matching createActions.
        super.fillPopUp(iPopupMenu);
        iPopupMenu.add(new JMenuItem(_actionsMap.get("Incert.Move.To.Page")));
        iPopupMenu.add(new JMenuItem(_actionsMap
                .get(ACTION_CREATE_COMPONENT_BY_SELEC)));
        TPanelEditUtils.fillPopUp(_actionsMap, iPopupMenu, false);
        return iPopupMenu;
    }

    @Override
    protected void addRightActions(final JToolBar but) {
        // The move button is placed before the base class's right-hand buttons.
        but.add(createButton("Incert.Move.To.Page"));
        super.addRightActions(but);
    }

}
