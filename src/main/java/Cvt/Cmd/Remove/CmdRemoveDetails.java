/*
 * Deletes a set of logical data items, given directly or found from tool graphs through the
 * mediator, after checking whether other data still use them. firstdo gathers the items and calls
 * verifyNotUsed. That method either asks for a plain confirmation, cancels, or opens a
 * PanelLinkedData dialog whose DataUsedModel table lets the user change each property that still
 * points at an item. Edits made in that table and the deletion commands run afterwards are all
 * recorded in _cmds, in the order they run, and undo and redo simply delegate to that array.
 */
package Cvt.Cmd.Remove;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardDelete;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.TableModelWithLogical;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableUtils;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Bean.CvtPair;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Swing.Table.TableModelWithStringConverter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Supprime des caractéristiques.
 * Si des liens ont un objectif ou arbo parent, mais pas les parents de ces tools,
 * affiche ces liens dans un tablableau avec correspondance propriété mais laissant la possibilité de
 * modifier les objectifs et notamment les domaines ou les arbos.
 */
public class CmdRemoveDetails extends Command
{

    /**
     * Holds every sub-command run by this command: the edit commands recorded from the dialog
     * table first, then the deletion commands.
     */
    private final CmdArray _cmds;
    /**
     * Only one of _logs and _tgs is non-null, depending on which constructor was used; firstdo
     * tests _logs first.
     */
    private final Logical[] _logs;
    private final ToolGraph[] _tgs;
    /**
     * When false, firstdo stops after the verification step, so only the property edits made in
     * the dialog are kept and nothing is deleted.
     */
    private boolean performRemove = true;

    /**
     * Commande spéciale de suppression de la donnée passée, utilisée dans firstdo si non nulle.
     * La commande créée est ajoutée à cmds lors de l'appel (dans firstdo).
     */
    private Function<Logical, Command> specialRemoverCmd;

    /**
     * Constructeur.
     *
     * @param doc
     * @param log
     */
    public CmdRemoveDetails(final Document doc, final Logical... log)
    {
        // The given items are stored as passed; _tgs stays null so firstdo takes the per-item
        // deletion branch.
        super(doc);
        this._cmds = new CmdArray(doc);
        this._logs = log;
        this._tgs = null;
    }

    /**
     * Constructeur.
     *
     * @param doc
     * @param tg
     */
    public CmdRemoveDetails(final Document doc, final ToolGraph... tg)
    {
        // Items are not resolved here; firstdo asks the mediator for the logical of each tool
        // graph when it runs.
        super(doc);
        this._cmds = new CmdArray(doc);
        this._logs = null;
        this._tgs = tg;
    }

    protected Component getComponent()
    {
        // Parent window for the confirmation and option dialogs.
        return Appl.getAppl().getCurrentWindowFocusOwner();
    }

    /**
     * Spécifie la commande qui doit être utilisée lors du first do pour supprimer les éléments.
     * Cette commande est paramètrée par l'élément qui est à supprimer.
     *
     * @param cmdRemover
     */
    public void setSpecialRemoverCmd(final Function<Logical, Command> cmdRemover)
    {
        // Only consulted in the per-item branch of firstdo, so it has no effect on a command built
        // from tool graphs.
        this.specialRemoverCmd = cmdRemover;
    }

    /**
     * @return
     */
    public Function<Logical, Command> getSpecialRemoverCmd()
    {
        return this.specialRemoverCmd;
    }

    @Override
    public void firstdo()
    {
        getComponent();
        // A LinkedHashSet keeps the caller's order and drops duplicates, so an item passed twice
        // is checked and deleted once.
        final Set<Logical> logs = new LinkedHashSet<>();

        if (this._logs != null)
        {
            logs.addAll(Arrays.asList(this._logs));
        } else if (this._tgs != null)
        {
            final Mediator med = this._doc.getMediator();
            for (final ToolGraph tg : this._tgs)
            {
                // Tool graphs without a logical are left out of the check, yet they are still
                // deleted below, because the clipboard delete receives the whole _tgs array.
                final Logical log = med.getLogical(tg);
                if (log != null)
                {
                    logs.add(log);
                }
            }
        }

        // A refusal can come after the user has already edited values in the dialog, so _cmds is
        // undone to revert those edits, and the command is flagged as having had no effect.
        if (!verifyNotUsed(logs))
        {
            this._cmds.undo();
            this.withoutEffect = true;
            return;
        }

        // Edits made through the dialog stay applied and recorded in _cmds even when no deletion
        // follows.
        if (!this.performRemove)
        {
            return;
        }

        // One clipboard delete removes all the given tool graphs at once; specialRemoverCmd is not
        // used on this path.
        if (this._tgs != null)
        {
            final CmdClipboardDelete cmd = new CmdClipboardDeleteTools(this._doc, this._tgs);
            cmd.firstdo();
            this._cmds.add(cmd);
        } else
        {
            // Each sub-command is run with firstdo before it is added, so _cmds lists commands in
            // the order they ran.
            for (final Logical log : logs)
            {
                // A special remover, when set, replaces both default ways of deleting the item.
                if (this.specialRemoverCmd != null)
                {
                    final Command cmd = this.specialRemoverCmd.apply(log);
                    cmd.firstdo();
                    this._cmds.add(cmd);
                } else
                {
                    // An item with no graph is deleted as pure data through the logical manager;
                    // otherwise its graph is deleted, which goes through the clipboard delete.
                    final ToolGraph tg = this._doc.getMediator().getGraph(log);
                    if (tg == null)
                    {
                        final CmdLogDataDel cmd = new CmdLogDataDel(this._doc,
                                                                    this._doc.getLogicalManager(),
                                                                    log);
                        cmd.firstdo();
                        this._cmds.add(cmd);
                    } else
                    {
                        final CmdClipboardDelete cmd = new CmdClipboardDeleteTools(this._doc, tg);
                        cmd.firstdo();
                        this._cmds.add(cmd);
                    }
                }
            }
        }
    }

    /**
     * Vérifie que le logical n'est pas utilisé par une autre donnée.
     * Si c'est le cas propose de remplacer les utilisations.
     *
     * @param logs
     * @return
     */
    protected final boolean verifyNotUsed(final Collection<Logical> logs)
    {
        // Recherche si l'élément sélectionné est utilisé par des
        // objectifs, des vérifications ou des noeuds d'arbo.
        boolean used = false;
        // Stops at the first item that has a non-empty user collection; one used item is enough to
        // show the three-choice dialog for the whole set.
        for (final Logical log : logs)
        {
            if (log.getUsers() != null && !log.getUsers().isEmpty())
            {
                used = true;
                break;
            }
        }
        if (used)
        {
            // Button order fixes the returned index: 0 keeps deleting, 1 opens the editing table,
            // 2 cancels.
            final String[] buttons = new String[]{ResCvt.getString("GLOBAL_OK"),
                ResCvt.getString("GLOBAL_EDIT"), ResCvt.getString("GLOBAL_CANCEL")};
            final int selectedIdx = CvtOptionPane.showOptionDialog(getComponent(),
                                                                   ResCvt.getString(
                                                                       "DLG_MSG_DEL_USED"),
                                                                   ResCvt.getString(
                                                                       "GLOBAL_REMOVE"),
                                                                   JOptionPane.OK_CANCEL_OPTION,
                                                                   JOptionPane.PLAIN_MESSAGE, null,
                                                                   buttons,
                                                                   buttons[0]);
            // Only index 2 cancels and only index 0 deletes directly; any other returned value
            // falls into the editing branch.
            if (selectedIdx == 2)
            {
                return false;
            } else if (selectedIdx == 0)
            {
                return true;
            } else
            {
                // EDIT : affiche les utilisations dans un tableau :
                // (la donnée à supprimer si plusieurs données)
                // la donnée qui l'utilise, son type,
                // le nom de la propriété qui l'utilise
                // et la valeur actuelle de cette propriété (éditable si possible).
                return displayInformations(logs);
            }
        } else
        {
            // No item is in use, so only the optional confirmation remains.
            return confirmDelete();
        }

    }

    /**
     * Effectue une confirmation de suppressions si elle est active.
     *
     * @return
     */
    protected final boolean confirmDelete()
    {
        // Confirmation de la suppression
        final boolean ret = true;
        // The question is asked only when the document option ConfirmDelete is set; otherwise
        // deletion is accepted without asking.
        if (this._doc.getDocOptions().isProperty("Options", "ConfirmDelete"))
        {
            final int ret2 = CvtOptionPane.showConfirmDialog(getComponent(),
                                                             ResCvt.getString(
                                                                 "DLG_ARBO_ACTION_DEL_CONFIRM"));
            // Any answer other than OK, such as No or Cancel, stops the deletion.
            if (ret2 != JOptionPane.OK_OPTION)
            {
                return false;
            }
        }
        return ret;
    }

    /**
     * Affiche les informations.
     *
     * @param logs
     * @return
     */
    protected final boolean displayInformations(final Collection<Logical> logs)
    {
        final PanelLinkedData panel = new PanelLinkedData();
        // The full set to delete is handed to the panel before the dialog is built, because
        // copyToCtrl reads it to build the table and to skip users that are themselves being
        // deleted.
        panel.logs = logs;
        // Lancement de la boite de dialogue
        final DefaultBoxDialogEx box = new DefaultBoxDialogEx(
            Appl.getAppl().getCurrentWindowFocusOwner(), panel);
        // The dialog result becomes the verification result, so closing it without validating
        // makes firstdo undo any edits and delete nothing.
        return box.DoModal();

    }

    /**
     * Undo.
     */
    @Override
    public void undo()
    {
        // Reverts both the deletions and any property edits recorded from the dialog.
        this._cmds.undo();
    }

    /**
     * Redo.
     */
    @Override
    public void redo()
    {
        this._cmds.redo();
    }

    /**
     * @return Can be undo or redo
     *
     * @see Cvt.Cmd.Command#isUndoable()
     */
    @Override
    public boolean isUndoable()
    {
        assert this._cmds.isUndoable();
        // The answer depends entirely on the recorded sub-commands.
        return this._cmds.isUndoable();
    }

    /**
     * @param b
     */
    public void performRemove(final boolean b)
    {
        // Must be called before firstdo to change what firstdo does.
        this.performRemove = b;

    }

    /**
     * Panneau de paramètres.
     */
    private class PanelLinkedData extends BoxDialogEXPanel
    {

        /**
         * Contient les données à supprimer.
         */
        public Collection<Logical> logs;
        /**
         * Shows either the name of the single item to delete or a generic message when there are
         * several.
         */
        private JLabel infoLbl;
        /**
         * Shows one row per property that still refers to an item being deleted, built by
         * copyToCtrl.
         */
        private CvtJXTable table;

        /**
         * Constructeur.
         */
        public PanelLinkedData()
        {
            super();
        }

        @Override
        public void doCreate()
        {
            this.infoLbl = new JLabel();
            this.table = new CvtJXTable();
            // Turns on pasting from the clipboard into the table.
            this.table.activateClipboardPaste();

            // The label takes row 0 and stretches only horizontally; the scrolled table below
            // takes all the remaining space.
            add(this.infoLbl, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
            add(new JScrollPane(this.table),
                new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(0, 10, 10, 10));
        }

        @Override
        public void copyToCtrl()
        {
            // Construction du model
            // On va recuperer les informations
            // pour chaque logical à supprimer on va recherche ceux qui l'utilise
            // puis parcourir les utilisateurs et voir les propriétés qui utilisent cette donnée.
            final Map<Logical, Map<Logical, Set<String>>> mapPropsToUpdates = new LinkedHashMap<>();
            // For each item, builds a map from each data that uses it to the names of the
            // properties holding it; this is the input of DataUsedModel.
            for (final Logical log : this.logs)
            {
                final Map<Logical, Set<String>> toUpdates = new LinkedHashMap<>();
                final Collection<LogUser> users = log.getUsers();
                // An item with null users gets no entry at all, which changes the count tested
                // below.
                if (users == null)
                {
                    continue;
                }
                // Reset for each item, so the same user can appear again under another item being
                // deleted.
                final Set<Logical> parentsAlreadyDone = new HashSet<>();
                for (final LogUser user : users)
                {
                    final Logical parent = user.getParent();
                    // A user without a parent cannot be shown in the table; it is logged, with its
                    // formatted text when it is a FormatLogicals, and skipped.
                    if (parent == null)
                    {
                        Loggeur.log(Level.SEVERE,
                                    "CmdRemoveDetails : LogUser with parent null.");
                        if (user instanceof FormatLogicals)
                        {
                            Loggeur.log(Level.SEVERE, "CmdRemoveDetails : "
                                                      + ((FormatLogicals) user).getFormatedText());
                        }
                        continue;
                    } else if (parentsAlreadyDone.contains(parent) || this.logs.contains(parent))
                    {
                        continue;
                    }
                    parentsAlreadyDone.add(parent);

                    // Properties are taken from the first user met for that parent only, because
                    // later users with the same parent are skipped above.
                    final Set<String> propsOfValue = parent.getPropertiesOfValue(user);
                    final Set<String> properties = toUpdates.computeIfAbsent(parent, p -> {
                        return new HashSet<>();
                    });
                    properties.addAll(propsOfValue);
                }
                // Stored even when no user was kept, so an item whose users are all being deleted
                // still counts as an entry.
                mapPropsToUpdates.put(log, toUpdates);
            }

            // Counts entries, not selected items: with two items where one has null users the map
            // has one entry, and the label names that single item.
            if (mapPropsToUpdates.size() == 1)
            {
                this.infoLbl.setText(ResCvt.msgFormat("DLG_REMOVE_DETAILS_LBL_MSG",
                                                      mapPropsToUpdates.keySet().iterator().next()));
            } else
            {
                this.infoLbl.setText(ResCvt.getString("DLG_REMOVE_DETAILS_LBL_MULTI"));
            }

            // The model is rebuilt from the current state each time the controls are filled.
            final DataUsedModel model = new DataUsedModel(mapPropsToUpdates);
            this.table.setModel(model);
            this.table.revalidate();
        }


        @Override
        public void copyFromCtrl() throws DialogException
        {
            // les modifications sont automatiquement passées dans le modèle.

        }

        @Override
        public String getTitle()
        {
            return ResCvt.getString("GLOBAL_REMOVE");
        }
    }

    /**
     * Table model with one row per item to delete, using data and property, whose last column
     * shows the property value through the renderer and editor of a hidden table of the using
     * data's type, so edits follow the same rules and produce the same document commands as in
     * that table.
     */
    private class DataUsedModel extends CvtDefaultTableModel
        implements TableModelWithColumnDefines, TableModelWithLogical, TableModelWithStringConverter
    {


        /**
         * Contient les données à supprimer, et pour chacune les données qui l'utilisent,
         * chacune associée aux noms des propriétés qui l'utilisent.
         */
        private final Map<Logical, Map<Logical, Set<String>>> logToUsed;

        /**
         * Mapping des tableau de chaque type de donnée.
         * cela permet d'accéder au CellRenderer et CellEditor adéquat pour corriger la valeur.
         */
        private final Map<Integer, CvtJXTable> dataTypeToTableLog = new HashMap<>();
        /**
         * Renderer of the value cell, keyed by the row index in this model.
         */
        private final Map<Integer, TableCellRenderer> rowToModelTableLogRenderer
            = new HashMap<>();

        /**
         * Editor of the value cell, keyed by row; a null editor makes that row read-only.
         */
        private final Map<Integer, TableCellEditor> rowToModelTableLogEditor = new HashMap<>();
        /**
         * Row and column of the property in the hidden type table's model, or -1 for each one that
         * could not be found.
         */
        private final Map<Integer, CvtPair<Integer, Integer>> rowToModelTableLogIndices
            = new HashMap<>();
        /**
         * True when more than one item is listed, which adds a first column naming the item to
         * delete and shifts the other columns by one.
         */
        private final boolean withRemoved;

        public DataUsedModel(final Map<Logical, Map<Logical, Set<String>>> logToUsed)
        {
            super();
            this.logToUsed = logToUsed;
            // First pass creates one hidden table per data type found among the users, filled from
            // the current document; when no model can be created, computeIfAbsent stores nothing,
            // so that type has no table and the attempt and log repeat for its next user.
            logToUsed.forEach((toRemove, toUpdates) -> {
                toUpdates.forEach((toUpdate, props) -> {
                    this.dataTypeToTableLog.computeIfAbsent(toUpdate.getDataType(), x -> {
                        final ModelTableLogDocListener model = CmdRemoveDetails.this._doc.getLogicalManager()
                                                                                         .createTableModel(
                                                                                             toUpdate.getDataType());
                        if (model == null)
                        {
                            final String typeName = CmdRemoveDetails.this._doc.getLogicalManager()
                                                                                 .getTypeName(
                                                                                     toUpdate.getDataType());
                            Loggeur.log(Level.SEVERE,
                                        "unable to create tableModel for type " + typeName);
                            return null;
                        } else
                        {
                            model.init();
                            model.refreshDoc(CmdRemoveDetails.this._doc);
                            final CvtJXTable table = new CvtJXTable(model);
                            // The filter is attached to the hidden table, so its view indices can
                            // differ from the model indices; both sets are therefore kept.
                            table.setColumnFilter(new CvtJXTableColumnFilter(model, false));
                            return table;
                        }
                    });
                });
            });

            // Counts map entries, matching the test used for the label in copyToCtrl.
            this.withRemoved = logToUsed.size() > 1;
            if (this.withRemoved)
            {
                addColumn(ResCvt.getString("DLG_REMOVE_DETAILS_COL_TOREMOVE"), null);
            }
            // The value column is always added last; isCellEditable, getCellEditor and
            // getCellRenderer rely on this by testing the last column index.
            addColumn(ResCvt.getString("DLG_REMOVE_DETAILS_COL_USEDBY"), null);
            addColumn(ResCvt.getString("DLG_REMOVE_DETAILS_COL_TYPE"), null);
            addColumn(ResCvt.getString("DLG_REMOVE_DETAILS_COL_PROP"), null);
            addColumn(ResCvt.getString("DLG_REMOVE_DETAILS_COL_VALUE"), null);

            logToUsed.forEach((toRemove, toUpdates) -> {
                toUpdates.forEach((toUpdate, properties) -> {
                    // Pour chaque utilisateur on récupère le type est on regarde à quoi correspond la propriété
                    // On ajoute une ligne dans le tableau pour chaque propriété qui utilise le logical à supprimer.
                    properties.forEach(prop -> {
                        // Sized on the current column count: five cells when the item column is
                        // present, four otherwise.
                        final Object[] row = new Object[getColumnCount()];
                        int i = 0;
                        if (this.withRemoved)
                        {
                            row[i++] = toRemove;
                        }
                        row[i++] = toUpdate;

                        final String typeName = CmdRemoveDetails.this._doc.getLogicalManager()
                                                                             .getTypeName(
                                                                                 toUpdate.getDataType());
                        row[i++] = typeName;

                        final CvtJXTable table = this.dataTypeToTableLog.get(
                            toUpdate.getDataType());
                        final ModelTableLogDocListener model =
                            table == null ? null : (ModelTableLogDocListener) table.getModel();
                        // Attention l'index des colonnes de propriétés est valable sur le model original.
                        // alors que getValueAt et getRenderer utilise les indices de la table et pas du model.
                        final int modelColIdx = model == null ? -1 : model.getColumnIdxForProp(prop);
                        final int modelRowIdx = model == null ? -1 : model.indexOf(toUpdate);
                        final int tableRowIdx =
                            table == null ? -1 : table.convertRowIndexToView(modelRowIdx);
                        final int tableColIdx =
                            table == null ? -1 : table.convertColumnIndexToView(modelColIdx);

                        // Read before addRow, so it is the index this row is about to get; the
                        // renderer, editor and index maps are keyed by it.
                        final int rowIdx = getRowCount();
                        this.rowToModelTableLogIndices.put(rowIdx,
                                                           new CvtPair<>(modelRowIdx, modelColIdx));

                        // Any missing index, for example a property the type table has no column
                        // for, gives a read-only row: a translated property label, the raw value,
                        // and a renderer chosen by the value's class, or by String when the value
                        // is null.
                        if (modelRowIdx < 0 || modelColIdx < 0 || tableRowIdx < 0
                            || tableColIdx < 0)
                        {
                            Loggeur.log(Level.WARNING,
                                        "getColumnIdxForProp is undefined on type " + typeName
                                        + " for property " + prop);
                            // Affichage dans le tableau standard.
                            row[i++] = ResLogProp.getString(ResLogProp.getLogPropCode(prop));
                            final Object value = toUpdate.getProperty(prop);

                            // Affichage : le libellé de la propriété et sa valeur,
                            // sans éditeur (non modifiable).
                            this.rowToModelTableLogRenderer.put(rowIdx,
                                                                CvtJXTableUtils.getColumnCellRenderer(
                                                                    null,
                                                                    value == null ? String.class
                                                                                  : value.getClass()));
                            this.rowToModelTableLogEditor.put(rowIdx, null);
                            row[i++] = value;
                        } else
                        {
                            // The label, renderer and editor come from the hidden table at view
                            // indices, while the value is read from its model at model indices, as
                            // the comment above requires.
                            row[i++] = model.getColumnName(modelColIdx);

                            this.rowToModelTableLogRenderer.put(rowIdx,
                                                                table.getCellRenderer(tableRowIdx,
                                                                                      tableColIdx));
                            this.rowToModelTableLogEditor.put(rowIdx,
                                                              table.getCellEditor(tableRowIdx,
                                                                                  tableColIdx));
                            row[i++] = model.getValueAt(modelRowIdx, modelColIdx);
                        }

                        addRow(row);
                    });
                });
            });
        }

        @Override
        public void setValueAt(final Object aValue, final int row, final int column)
        {
            // The row's own data decides which hidden table receives the edit; only the last
            // column is editable, so column is the value column.
            final Logical toModified = getLogical(row);

            final CvtJXTable table = this.dataTypeToTableLog.get(toModified.getDataType());
            final ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
            final int modelRowIdx = this.rowToModelTableLogIndices.get(row).getE1();
            final int modelColIdx = this.rowToModelTableLogIndices.get(row).getE2();
            // View indices are recomputed here rather than stored, because the hidden table's view
            // order can change after the model was built.
            final int tableRowIdx = table.convertRowIndexToView(modelRowIdx);
            final int tableColIdx = table.convertColumnIndexToView(modelColIdx);

            if (modelRowIdx >= 0 && modelColIdx >= 0 && tableRowIdx >= 0 && tableColIdx >= 0)
            {
                final CmdArray cmds = new CmdArray(CmdRemoveDetails.this.getDoc());
                // While the short-circuit is active, commands produced by the hidden table are
                // collected into cmds; the finally block ends it and appends cmds to _cmds even if
                // setting the value throws, so the edit can still be undone with the rest.
                CmdRemoveDetails.this.getDoc().beginCmdShortCircuit(cmds);
                try
                {
                    table.setValueAt(aValue, tableRowIdx, tableColIdx);
                } finally
                {
                    CmdRemoveDetails.this.getDoc().stopCmdShortCicuit();
                    CmdRemoveDetails.this._cmds.add(cmds);
                }

                // Updates this model's own cell so the dialog shows the new value.
                super.setValueAt(aValue, row, column);
            } else
            {
                assert false;
            }

        }

        @Override
        public boolean isCellEditable(final int row, final int column)
        {
            // For example, with one item and four columns, only column 3 of rows that found their
            // property in a type table can be edited.
            return column == getColumnCount() - 1 && this.rowToModelTableLogEditor.get(row) != null;
        }

        @Override
        public TableCellEditor getColumnCellEditor(final int col)
        {
            // No editor is given for a whole column; editors are chosen per cell by getCellEditor.
            return null;
        }

        @Override
        public TableCellEditor getCellEditor(final int row, final int col)
        {
            if (col == getColumnCount() - 1)
            {
                return this.rowToModelTableLogEditor.get(row);
            }
            return null;
        }

        @Override
        public TableCellRenderer getColumnCellRenderer(final int col)
        {
            // No renderer is given for a whole column; renderers are chosen per cell by
            // getCellRenderer.
            return null;
        }

        @Override
        public TableCellRenderer getCellRenderer(final int row, final int col)
        {
            if (col == getColumnCount() - 1)
            {
                return this.rowToModelTableLogRenderer.get(row);
            }
            return null;
        }

        @Override
        public int getColPreferedSize(final int col)
        {
            return 0;
        }

        @Override
        public int getColMaxSize(final int col)
        {
            return 0;
        }

        @Override
        public int getColMinSize(final int col)
        {
            return 0;
        }

        @Override
        public Logical getLogical(final int row)
        {
            // The using data sits in column 1 when the item column is shown, otherwise in column
            // 0.
            return (Logical) getValueAt(row, this.withRemoved ? 1 : 0);
        }

        @Override
        public int indexOf(final Logical log)
        {
            // Looks the data up in that same column; a data that uses the item through several
            // properties fills several rows.
            return getColumnDatas(this.withRemoved ? 1 : 0).indexOf(log);
        }

        @Override
        public Object convertStringToModelObject(final String value, final Class expectedClass,
                                                 final int row, final int col)
            throws GrifException
        {
            final Logical toModified = getLogical(row);

            final CvtJXTable table = this.dataTypeToTableLog.get(toModified.getDataType());
            final ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
            final int modelRowIdx = this.rowToModelTableLogIndices.get(row).getE1();
            final int modelColIdx = this.rowToModelTableLogIndices.get(row).getE2();
            if (modelRowIdx >= 0 && modelColIdx >= 0)
            {
                // Conversion is handed to the type table's model, using that model's column class
                // for the property rather than expectedClass.
                return model.convertStringToModelObject(value, model.getColumnClass(modelColIdx),
                                                        modelRowIdx, modelColIdx);
            }
            assert false;
            return null;
        }

        @Override
        public String convertModelObjectToString(final Object value, final int row, final int col)
        {
            final Logical toModified = getLogical(row);

            final CvtJXTable table = this.dataTypeToTableLog.get(toModified.getDataType());
            final ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
            final int modelRowIdx = this.rowToModelTableLogIndices.get(row).getE1();
            final int modelColIdx = this.rowToModelTableLogIndices.get(row).getE2();
            if (modelRowIdx >= 0 && modelColIdx >= 0)
            {
                // Formatting is handed to the type table's model, with its own row and column
                // indices, so values show as they do in that table.
                return model.convertModelObjectToString(value, modelRowIdx, modelColIdx);
            }
            assert false;
            return null;
        }

    }

}
