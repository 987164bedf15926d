/*
 * Shows a list of file logicals in a table, which the user edits through a toolbar, the Delete key
 * or by dropping files. The owner calls init and the setters before doCreate, which builds the
 * table, listeners, layout and drop handler in that order; copyToCtrl loads _listLogs into the
 * table model and copyFromCtrl reads the model back. Adding files from disk or by drop runs
 * CmdCreateLogFile and records it in the shared CmdArray, which onCancel undoes. Picking logicals
 * from the document or removing rows only rewrites the table's list and records no command.
 */
package Cvt.File;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.File.Utils.FileCommonActions;
import Cvt.File.Utils.FilePathCellRender;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTablePanel;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.ToolBarButtonUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class PanelAttachedLogFile extends CvtJXTablePanel {

    private Appl _appl;
    private Document _doc;
    /**
     * Command list supplied by the caller through init; file-creation commands are appended here
     * and undone together by onCancel.
     */
    private CmdArray _cmds;
    /**
     * Raw predicate passed to the logical selector and also tested on dropped File objects in the
     * drop handler.
     */
    private Predicate _filter;
    private List<String> _allowedExt;
    /**
     * Applied to the table only in doCreate, so setSelectionMode has effect only when called
     * before it.
     */
    private int _selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    private JPanel _rootPanel;
    private JPanel _buts;
    private JToolBar _butsToolBar;
    private ModelTableAttachedLogFile _modelLog;
    /**
     * List exchanged with the owner: copyToCtrl reads it into the table and copyFromCtrl replaces
     * it with the table's current list.
     */
    private List<Logical> _listLogs;

    /**
     * Keyed by the ACTION_ constants and filled in addActions; updateActions reads the open-file
     * and open-dir entries without a null check, so it relies on doCreate having run.
     */
    private final Map<String, GrifAbstractAction> _actionsMap;

    private static final String ACTION_OPEN_FILE = "openFile";
    private static final String ACTION_OPEN_DIR = "openDir";
    private static final String ACTION_ADD_FROM_LOGFILES = "ACTION_ADD_FROM_LOGFILES";
    private static final String ACTION_ADD_FROM_FILES = "ACTION_ADD_FROM_FILES";
    private static final String ACTION_REMOVE = "ACTION_REMOVE";

    public PanelAttachedLogFile(Appl appl) {
        super();
        _appl = appl;
        _actionsMap = new HashMap<>();
    }

    public void init(Logical log, CmdArray cmds) {
        init(log.getDoc(), cmds);
    }

    public void init(Document doc, CmdArray cmds) {
        _doc = doc;
        _cmds = cmds;
    }

    public void setFilter(Predicate filter) {
        _filter = filter;
    }

    public void setAllowedExtensions(List<String> ext) {
        _allowedExt = ext;
    }

    public void setSelectionMode(int selectionMode) {
        _selectionMode = selectionMode;
    }

    public CmdArray getCmds() {
        return _cmds;
    }

    public List<Logical> getLogicals() {
        return _listLogs;
    }

    public void setLogicals(List<Logical> logs) {
        _listLogs = logs;
    }

    @Override
    public void doCreate() {
        // Order matters: the table must exist before its selection mode and listeners are set, and
        // createLayout builds _rootPanel and the toolbar whose actions updateActions and refreshUI
        // then read.
        createTable();
        getTable().getSelectionModel().setSelectionMode(_selectionMode);
        setTableListener();
        createLayout();
        super.doCreate();

        // One handler serves both the panel and the table, so files dropped on either go through
        // doCommands.
        MyFileDropHandler dropHandler = new MyFileDropHandler();
        _rootPanel.setTransferHandler(dropHandler);
        getTable().setTransferHandler(dropHandler);

        updateActions();
        refreshUI();
    }

    @Override
    public void copyToCtrl() {
        getTableModel().clear();
        getTableModel().setLogicals(_listLogs);
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // Captures the model's current list, including rows added or removed by the actions.
        _listLogs = getTableModel().getLogicals();
    }

    @Override
    protected boolean withInfoBottom() {
        return false;
    }

    @Override
    public String getJavaHelpID() {
        return "Aide.AttachFile";
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onCancel() {
        // Undoes every command recorded in this panel's list, so init must have been given a
        // non-null CmdArray.
        _cmds.undo();
    }

    private void createTable() {
        _modelLog = new ModelTableAttachedLogFile();
        // The table forces the file-path renderer on view column 0, whatever the model supplies.
        CvtJXTable tableLog = new CvtJXTable(_modelLog) {
            @Override
            public TableCellRenderer getColumnCellRenderer(int column) {
                if (column == 0) {
                    return new FilePathCellRender();
                }
                return super.getColumnCellRenderer(column);
            }
        };
        setTable(tableLog);
        // The option is stored as a Long and narrowed to int; when it is absent the table keeps
        // its default resize mode.
        Long mode = (Long) _appl.getApplOptions().getProperty("Options", "Columns.Resize");
        if (mode != null) {
            tableLog.setAutoResizeMode(mode.intValue());
        }

        tableLog.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // Swing client property that stops typing from starting a cell edit, so keys such as
        // Delete reach the key listener instead.
        tableLog.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    }

    private void createLayout() {
        _rootPanel = new JPanel(new BorderLayout());

        JScrollPane scroll = new JScrollPane(getTable());
        _rootPanel.add(scroll, BorderLayout.CENTER);

        createButtonsPanel();
        _rootPanel.add(_buts, BorderLayout.NORTH);

        // _y is the inherited row counter; the post-increment places any later component on the
        // next grid row.
        add(_rootPanel, new GBC(0, _y++).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setAnchor(GridBagConstraints.NORTHWEST));
    }

    private Container createButtonsPanel() {
        _buts = new JPanel(new GridBagLayout());
        _buts.setBorder(BorderFactory.createEmptyBorder());

        _butsToolBar = new JToolBar() {
            @Override
            public Dimension getMinimumSize() {
                // Zero minimum width lets the toolbar shrink in a narrow dialog, while the height
                // stays at one button's height.
                return new Dimension(0, ToolBarButtonUtils.getDefaultButtonHeight());
            }
        };
        _butsToolBar.setFloatable(false);

        addActions(_butsToolBar);

        _buts.add(_butsToolBar, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setInsets(2, 0, 0, 0).setWeight(100, 100).setAnchor(GridBagConstraints.NORTHWEST));

        return _buts;
    }

    private ModelTableAttachedLogFile getTableModel() {
        return _modelLog;
    }

    private void addActions(JToolBar but) {
        CvtJXTable table = getTable();
        FileCommonActions actions = new FileCommonActions(_appl, _rootPanel, table);
        _actionsMap.put(ACTION_OPEN_FILE, actions.createActionOpenFile());
        _actionsMap.put(ACTION_OPEN_DIR, actions.createActionOpenDir());

        _actionsMap.put(ACTION_ADD_FROM_LOGFILES, createAddActionFromDoc());
        _actionsMap.put(ACTION_ADD_FROM_FILES, createAddActionFromRepertory());

        _actionsMap.put(ACTION_REMOVE, createDelAction());

        // Glue separates the open buttons from the add and remove group.
        but.add(Box.createGlue());
        but.add(createButton(ACTION_OPEN_FILE));
        but.add(createButton(ACTION_OPEN_DIR));
        but.add(Box.createGlue());
        but.add(createButton(ACTION_ADD_FROM_LOGFILES));
        but.add(createButton(ACTION_ADD_FROM_FILES));
        but.add(createButton(ACTION_REMOVE));

    }

    protected AbstractButton createButton(String actionkey) {
        GrifAbstractAction action = _actionsMap.get(actionkey);
        // Returns null when no action is registered under the key.
        if (action == null) {
            return null;
        }
        AbstractButton but = action.createButton();
        ToolBarButtonUtils.configureSize(but);
        return but;
    }

    private GrifAbstractAction createAddActionFromDoc() {
        return new GrifAbstractAction("DLG_FILE_ADD_FROM_DOC", ResIcon.getIcon("FILES_16")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                PanelSelectLogicals panel = new PanelSelectLogicals();
                panel.init(_doc.getGraphicManager(), _doc.getLogicalManager());
                panel.setInTablesDataTypes(_doc.getLogicalManager(), 109);
                panel.setAllowedFilter(_filter);
                // The selector starts with the table's current rows already selected.
                panel.setSelectedItems(_modelLog.getLogicals());
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentWindow(), panel);
                // Cancelling the dialog leaves the table untouched.
                if (box.DoModal() == false) {
                    return;
                }
                List<Logical> logs = panel.getSelectedItems();
                // The selection replaces the whole list, so rows the user deselected disappear; no
                // command is recorded for this.
                getTableModel().clear();
                getTableModel().addLogicals(logs);
                getTableModel().fireTableDataChanged();
            }
        };
    }

    private GrifAbstractAction createAddActionFromRepertory() {
        return new GrifAbstractAction("DLG_FILE_ADD_FROM_REP", ResIcon.getIcon("NEW_FILES_16")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CmdCreateLogFile cmd = new CmdCreateLogFile(_doc);
                // Only files with the allowed extensions are accepted; the command runs before the
                // checks below, and its logicals reach the table only when a command list exists
                // and the command had an effect.
                cmd.setExtensionsAllowed(_allowedExt);
                cmd.firstdo();

                if ((_cmds != null) && (cmd.noEffect() == false)) {
                    _cmds.add(cmd);
                    getTableModel().addLogicals(cmd.getLogicals());
                    getTableModel().fireTableDataChanged();
                }

            }
        };
    }

    private GrifAbstractAction createDelAction() {
        return new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits early when the application has no open document, even though the panel
                // otherwise works on _doc.
                Document doc = _appl.getDocument();
                if (doc == null) {
                    return;
                }

                // Working on a copy keeps the model's own list unchanged until setLogicals swaps
                // it in.
                List<Logical> tableFiles = new ArrayList(getTableModel().getLogicals());

                if (!tableFiles.isEmpty() && getTable().getSelectedRows().length != 0) {
                    int[] selectedRows = getTable().getSelectedRows();
                    for (int i = 0; i < selectedRows.length; ++i) {
                        // View rows are converted to model rows because sorting or filtering can
                        // make them differ.
                        selectedRows[i] = getTable().convertRowIndexToModel(selectedRows[i]);
                    }
                    // Example: selected model rows 3 and 1 in a five-row list sort to [1, 3];
                    // index 3 is removed first, then 1, whereas removing 1 first would shift the
                    // old row 3 to index 2.
                    Arrays.sort(selectedRows);
                    // Remove from the end so the remaining indices stay valid
                    for (int i = selectedRows.length - 1; i >= 0; --i) {
                        int rowToDelete = selectedRows[i];
                        tableFiles.remove(rowToDelete);
                    }
                }

                // Runs even when nothing is selected, which simply reloads the same list.
                getTableModel().setLogicals(tableFiles);
                getTableModel().fireTableDataChanged();
            }
        };
    }

    private class MyFileDropHandler extends FileDropHandler {

        @Override
        protected boolean doCommands(List<File> files) {
            if (files == null) {
                return false;
            }

            List<File> existingFile = new ArrayList();
            for (File f : files) {
                // A file is kept only if it exists, is readable and passes the filter, or if no
                // filter is set.
                if (f.exists() && f.canRead() && (_filter == null || _filter.test(f))) {
                    existingFile.add(f);
                }
            }

            if (existingFile.size() != files.size()) {
                CvtOptionPane.showMessageDialog(getParentWindow(), ResCvt.getString("DLG_FILE_INFO_BAD_FILE"), ResCvt.getString("GLOBAL_INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                // removeAll mutates the dropped list so that it holds only the rejected files,
                // whose names are then logged; setLength trims the last ", " separator.
                files.removeAll(existingFile);
                StringBuilder sb = new StringBuilder();
                sb.append("Files that can't be read/don't exist : ");
                for (File file : files) {
                    sb.append(file.getName());
                    sb.append(", ");
                }
                sb.setLength(sb.length() - 2);
                Loggeur.log(Level.SEVERE, sb.toString());
            }

            // With nothing usable, the drop is refused and no command is created.
            if (existingFile.isEmpty()) {
                return false;
            }

            // Uses the application's current document rather than _doc.
            CmdCreateLogFile cmd = new CmdCreateLogFile(_appl.getDocument(), existingFile.stream().toArray(File[]::new));
            cmd.firstdo();

            // Unlike the toolbar path, this records the command without checking _cmds for null or
            // whether the command had an effect, and adds both new and updated logicals.
            _cmds.add(cmd);
            getTableModel().addLogicals(cmd.getAddedAndUpdatedLogicals());
            getTableModel().fireTableDataChanged();

            return true;
        }

    }

    @Override
    protected void setTableListener() {
        getTable().activateClipboardPaste();
        getTable().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    // Delete builds a fresh remove action and runs it at once; consuming the event
                    // stops the table's own handling of the key.
                    GrifAbstractAction delAction = createDelAction();
                    ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "DELETE");
                    delAction.actionPerformed(ae);
                    e.consume();

                }
            }
        });
        getTable().addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                CvtJXTable table = (CvtJXTable) e.getSource();
                // Repaint on focus loss so the selection is redrawn in its unfocused look.
                table.repaint();
            }

        });

        // When the table already has a JComponent ancestor, clicks on that ancestor also refresh
        // which actions are enabled.
        JComponent parent = (JComponent) SwingUtilities.getAncestorOfClass(JComponent.class, getTable());
        if (parent != null) {
            parent.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    updateActions();
                }
            });
        }
        getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point pt = new Point(e.getX(), e.getY());
                int row = getTable().rowAtPoint(pt);
                int col = getTable().columnAtPoint(pt);
                // A click outside any cell returns without changing the selection.
                if (row < 0 || col < 0) {
                    return;
                }
                if (row < getModel().getRowCount() && col < getModel().getColumnCount()) {
                    // Clicking a cell outside the current selection reduces the selection to that
                    // single row and column, so the open actions then see exactly one row.
                    if (!getTable().isCellSelected(row, col)) {
                        getTable().setRowSelectionInterval(row, row);
                        getTable().setColumnSelectionInterval(col, col);
                    }
                    updateActions();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Release also refreshes action states so drag selections are reflected.
                updateActions();
            }

        });

        super.setTableListener();
    }

    public void updateActions() {
        // Open-file and open-dir need exactly one selected row; the add and remove actions are
        // never disabled here.
        int nbOfRow = getTable().getSelectedRows().length;
        _actionsMap.get(ACTION_OPEN_FILE).setEnabled(nbOfRow == 1);
        _actionsMap.get(ACTION_OPEN_DIR).setEnabled(nbOfRow == 1);
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        for (Map.Entry<String, GrifAbstractAction> entry : _actionsMap.entrySet()) {
            GrifAbstractAction action = entry.getValue();
            // Each registered action is refreshed, and then deleteTextButtons is called on it.
            if (null != action) {
                action.refreshUI();

                action.deleteTextButtons();
            }
        }
    }
}
