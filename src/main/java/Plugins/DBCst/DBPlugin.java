/*
 * Lets constants take their "Init" value from records of configured databases. getDataBase reads
 * Database objects lazily and caches them in _databases, using the map as its lock. optionChanged
 * and the update action clear that cache, so the next lookup reads the source again. The actions
 * (configuration, import, update, save as CSV, define) build Command objects, run firstdo
 * themselves and register a command for undo only when it had an effect. DefineCmd links one
 * constant: it asks for a record in a dialog when no value is given, switches the constant's
 * plug-in choice to this plug-in, then stores the DBLogProps link.
 */
package Plugins.DBCst;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplProperties;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Launcher.QuabeVan;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.Box.IPluginLogPropsValueEditPanel;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.PluginOptionsCreator;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditCst;
import Cvt.TableLog.PanelEditLog;

import Plugins.DBCst.Box.DBLogPropsEditPanel;
import Plugins.DBCst.Box.DBPluginConfPanel;
import Plugins.DBCst.Cmd.DBCmdImportLogsFromDefines;
import Plugins.DBCst.Res.ResDBPlugin;
import Plugins.DBCst.Res.ResDBPluginIcon;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Cvt.Logging.GRIFMessagesBox;
import Util.Logging.Loggeur;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.xml.sax.SAXParseException;

/**
 * The db-cst plug-in: databases of constants. The value of a constant (its "Init") may be taken
 * from a record of a database configured in the plug-in: a CSV file, an Excel sheet or a JDBC
 * database (see {@link Database}). The plug-in lists the databases (configuration dialog), imports
 * records as new constants, updates the constants from their records, switches the constants of
 * a document (or of a case of a batch) to another database, and saves the constants of a document
 * as a new CSV database.
 */
public class DBPlugin extends LogicalDefinePlugin {

    /**
     * Stored as the plug-in id inside every DBLogProps, and used to find the plug-in in the
     * PluginManager and to build the property keys of the logicals.
     */
    public static final String PLUGIN_ID = "db-cst";
    public static final String VERSION = "1.0.0.0";

    private final DBPluginOptionsCreator _optionsCreator = new DBPluginOptionsCreator();

    /** The databases read, by identifier */
    private final Map<String, Database> _databases = new HashMap<String, Database>();

    /** The properties defined: the value of the constants */
    private static final Map<Integer, String[][]> __propDefines = new HashMap<Integer, String[][]>();
    static {
        // Only constants (LogCst.DATA_TYPE) are managed, and "Init" is their only defined
        // property. manageLogical and both getLogPropDefines read this map.
        __propDefines.put(LogCst.DATA_TYPE, new String[][] { { "Init" } });
    }

    /**
     * The single shared instance returned as the default value for every type.
     */
    private static final DBLogProps DEFAULT_VALUE = new DBLogProps();

    public DBPlugin() {
        super();
    }

    /**
     * @return the plug-in loaded, null when it is not
     */
    public static DBPlugin getInstance() {
        return (DBPlugin) PluginManager.getInstance().getPlugin(PLUGIN_ID);
    }

    @Override
    public boolean isCompatible(int softYear, String moduleID) {
        // The plug-in is offered only for modules that QuabeVan.isBooleanModule accepts; softYear
        // is ignored.
        return QuabeVan.isBooleanModule(moduleID);
    }

    @Override
    public ResPlugin getResources() {
        return ResDBPlugin.getInstance();
    }

    @Override
    public ResIconPlugin getIconResources() {
        return ResDBPluginIcon.getInstance();
    }

    @Override
    public String getPluginID() {
        return PLUGIN_ID;
    }

    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    @Override
    public String getPluginName() {
        return ResDBPlugin.getString(ResDBPlugin.DB_PLUGIN_NAME);
    }

    @Override
    protected PluginOptionsCreator getOptionsCreator() {
        return _optionsCreator;
    }

    @Override
    public void loadConfigAndInit() throws GrifException {
        // The superclass loads the configuration first, then the version is logged and the options
        // are initialised.
        super.loadConfigAndInit();
        Loggeur.log(Loggeur.CONFIG, PLUGIN_ID + '=' + VERSION);
        initOptions();
    }

    /**
     * The options changed: the databases will be read again.
     */
    @Override
    protected void optionChanged(ApplProperties newProps) {
        // Clearing the cache makes the next getDataBase call read each database again with the new
        // options.
        synchronized (_databases) {
            _databases.clear();
        }
    }

    // ---------------------------------------------------------------------------
    // Databases
    // ---------------------------------------------------------------------------

    /**
     * @param props the options of the plug-in
     * @param idx the index of a database
     * @return the options of the database, with the defaults
     */
    public Properties getOptions(Properties props, String idx) {
        return DBPluginOptionsCreator.getIndexedOptions(props, idx, true);
    }

    /**
     * @param identifier the identifier of a database
     * @return its options, null when there is no such database
     */
    public Properties getDataBaseOptions(String identifier) {
        // Scans the indexed option sets 0 to count-1 and returns the first whose identifier is
        // exactly equal (case-sensitive) to the one given. A null identifier is not expected here.
        ApplProperties glb = getOptions();
        int count = DBPluginOptionsCreator.getCount(glb);
        for (int i = 0; i < count; i++) {
            Properties opts = getOptions(glb, String.valueOf(i));
            if (identifier.equals(opts.getProperty(DBPluginOptionsCreator.KEY_IDENTIFIER))) {
                return opts;
            }
        }
        return null;
    }

    /**
     * @param identifier the identifier of a database
     * @return the database read, null when it is unknown
     */
    public Database getDataBase(String identifier) {
        return getDataBase(identifier, true);
    }

    /**
     * @param identifier the identifier of a database
     * @param showErrors true to show the errors of the reading
     * @return the database (read if possible), null when it is unknown
     */
    public Database getDataBase(String identifier, boolean showErrors) {
        if (identifier == null || identifier.isEmpty()) {
            return null;
        }
        synchronized (_databases) {
            Database db = _databases.get(identifier);
            // A cached database is reused only when it is ready. A cached one that failed to read
            // is read again on each call, so a source that was unavailable can recover.
            if (db != null && db.isReady()) {
                return db;
            }
            Properties opts = getDataBaseOptions(identifier);
            if (opts == null) {
                return null;
            }
            // The read happens under the map lock, so concurrent callers for any identifier wait
            // for it to finish.
            db = new Database(opts);
            GRIFMessages msgs = new GRIFMessages();
            db.connectAndpopulateBDD(msgs);
            // Messages are always logged. They are shown in a dialog only when showErrors is true
            // and an application frame exists, so background lookups stay silent.
            if (!msgs.isEmpty()) {
                msgs.log();
                if (showErrors && Appl.getAppl() != null && Appl.getAppl().getFrame() != null) {
                    GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(), msgs);
                }
            }
            // Cached even when not ready, and replaced by the next call as described above.
            _databases.put(identifier, db);
            return db;
        }
    }

    /**
     * Links constants to the records of the same identifiers in another database, and updates their
     * values.
     *
     * @param doc the document
     * @param msgs receives the records not found
     * @param dbIdentifier the identifier of the database
     * @param logs the constants (only those linked to a database are switched)
     * @param propKeyDefined the property defined ("Init")
     * @return the command (not done), null when nothing is to change
     */
    public CmdArray switchDatabase(Document doc, GRIFMessages msgs, String dbIdentifier, List<Logical> logs,
            String propKeyDefined) {
        // Errors of the read are not shown here; a target that cannot be read yields one connect
        // error in msgs, with an empty second message argument, and null.
        Database db = getDataBase(dbIdentifier, false);
        if (db == null || !db.isReady()) {
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_CONNECT_ERROR, dbIdentifier, ""));
            return null;
        }
        CmdArray cmds = new CmdArray(doc);
        for (Logical log : logs) {
            // Skips constants of another type and constants whose defined property is not driven
            // by a plug-in.
            if (!manageLogical(log.getDataType()) || !LogicalDefinePlugin.isUsedByPlugin(log, propKeyDefined)) {
                continue;
            }
            String propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin(log.getDataType(), PLUGIN_ID, propKeyDefined);
            Object old = log.getProperty(propKeyPlugin);
            // Only constants already linked to a database record can be switched.
            if (!(old instanceof DBLogProps)) {
                continue;
            }
            // The link is cloned so the command carries the new link while the logical keeps the
            // old one for undo.
            DBLogProps props = ((DBLogProps) old).clone();
            // A constant already on the target database is left alone.
            if (dbIdentifier.equals(props.getProperty(DBLogProps.PROP_DATABASE))) {
                continue;
            }
            Object id = props.getProperty(DBLogProps.PROP_ID);
            // A record missing from the target database leaves that constant on its old database.
            // Passing msgs lets the lookup report it.
            if (id == null || db.getRecordByStringID(id.toString(), msgs) == null) {
                continue;
            }
            props.setProperty(DBLogProps.PROP_DATABASE, dbIdentifier);
            // Only the database property of the link changes, and the command is not run here.
            cmds.add(new CmdLogChgPluginDefineProperty(doc, log, propKeyPlugin, props));
        }
        // A null result tells the caller there is nothing to change, rather than handing back an
        // empty command.
        return cmds.sizeOfCmds() == 0 ? null : cmds;
    }

    // ---------------------------------------------------------------------------
    // Actions
    // ---------------------------------------------------------------------------

    @Override
    public List<GrifPluginAction> getActions() {
        List<GrifPluginAction> actions = new ArrayList<GrifPluginAction>();
        actions.add(new GrifPluginAction(ResDBPlugin.DB_ACTION_CONFIG) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                DBPluginConfPanel panel = new DBPluginConfPanel();
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getFrame(), panel);
                // Writes the options only when the dialog ends with OK and produced options. They
                // are copied into a fresh ApplProperties before writeProperties is called.
                if (box.DoModal() && panel.properties != null) {
                    ApplProperties props = new ApplProperties();
                    props.putAll(panel.properties);
                    writeProperties(props);
                }
            }
        });
        actions.add(createImportAction());
        actions.add(createUpdateAction());
        return actions;
    }

    private GrifPluginAction createImportAction() {
        return new GrifPluginAction(ResDBPlugin.DB_ACTION_COPY) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Document doc = getDocument();
                if (doc == null) {
                    return;
                }
                DBCmdImportLogsFromDefines cmd = new DBCmdImportLogsFromDefines(doc);
                // The import command runs at once and goes on the undo stack only when it changed
                // something.
                cmd.firstdo();
                if (!cmd.noEffect()) {
                    doc.addCommandUndo(cmd);
                }
            }
        };
    }

    private GrifPluginAction createUpdateAction() {
        return new GrifPluginAction(ResDBPlugin.DB_ACTION_UPDATE) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Document doc = getDocument();
                if (doc == null) {
                    return;
                }
                // Clearing the cache forces every database to be read again from its source, so
                // edits made to a file since the last read are picked up.
                synchronized (_databases) {
                    _databases.clear();
                }
                GRIFMessages msgs = new GRIFMessages();
                CmdArray cmds = new CmdArray(doc);
                // Iterates over a copied list of the document's constants.
                Collection<Logical> csts = new ArrayList<Logical>(doc.getLogicalManager().logicals(LogCst.DATA_TYPE));
                for (Logical log : csts) {
                    Command cmd = LogicalDefinePlugin.updateValues(log, msgs);
                    if (cmd != null) {
                        // Each command is run as it is made, then gathered into one CmdArray, so a
                        // single undo reverts the whole update.
                        cmd.firstdo();
                        cmds.add(cmd);
                    }
                }
                if (!cmds.noEffect()) {
                    doc.addCommandUndo(cmds);
                }
                // Missing records and read errors are collected for all constants and shown once
                // at the end.
                if (!msgs.isEmpty()) {
                    GRIFMessagesBox.showMessages(getFrame(), msgs);
                }
            }
        };
    }

    /**
     * Action saving the constants of the document as a new CSV database, then adding it to the
     * databases of the plug-in.
     *
     * @param panel the panel of the constants
     * @return the action
     */
    public GrifAbstractAction createSaveAsDatabaseAction(final PanelEditCst panel) {
        return new GrifAbstractAction("DB_ACTION_SAVEAS") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Document doc = getDocument();
                if (doc == null) {
                    return;
                }
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter("CSV", "csv"));
                if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File file = chooser.getSelectedFile();
                // Adds the extension when it is missing: "data" becomes "data.csv", while
                // "DATA.CSV" is kept because the test ignores case.
                if (!file.getName().toLowerCase().endsWith(".csv")) {
                    file = new File(file.getParentFile(), file.getName() + ".csv");
                }
                // If writing fails, the error is logged and shown and the options are left
                // unchanged.
                try {
                    saveAsCSV(doc, file);
                } catch (IOException ex) {
                    Loggeur.log(ex);
                    GRIFMessages msgs = new GRIFMessages();
                    msgs.addError(ex.getMessage());
                    GRIFMessagesBox.showMessages(getFrame(), msgs);
                    return;
                }
                ApplProperties glb = getOptions();
                int count = DBPluginOptionsCreator.getCount(glb);
                // The new database is named after the file name, so saving to the same file name
                // again reuses its entry.
                Properties opts = DBPluginOptionsCreator.createCSVDefaultOptions();
                opts.setProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, file.getName());
                DBPluginOptionsCreator.changeCSVFile(opts, file);
                String idx = String.valueOf(count);
                // Looks for an existing database with that identifier. With 3 databases and no
                // match, idx stays "3" and the count becomes 4. A match at index 1 overwrites
                // entry 1 and the count stays 3.
                for (int i = 0; i < count; i++) {
                    Properties other = getOptions(glb, String.valueOf(i));
                    if (file.getName().equals(other.getProperty(DBPluginOptionsCreator.KEY_IDENTIFIER))) {
                        idx = String.valueOf(i);
                        break;
                    }
                }
                DBPluginOptionsCreator.addDatabaseOptions(glb, opts, idx);
                if (idx.equals(String.valueOf(count))) {
                    glb.setProperty(DBPluginOptionsCreator.KEY_COUNT, String.valueOf(count + 1));
                }
                writeProperties(glb);
            }
        };
    }

    /**
     * Writes the constants of a document in a CSV file (ID;Name;Value;Desc;Dim;Unit).
     */
    static void saveAsCSV(Document doc, File file) throws IOException {
        // Written in UTF-8 and closed by try-with-resources. Files.newOutputStream with no options
        // creates the file or truncates an existing one.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                StandardCharsets.UTF_8))) {
            // The header gives the column order, which matches the fields of a record.
            out.println("ID;Name;Value;Desc;Dim;Unit");
            for (Object log : doc.getLogicalManager().logicals(LogCst.DATA_TYPE)) {
                // Entries that are not LogCst are skipped, so only real constants become rows.
                if (!(log instanceof LogCst)) {
                    continue;
                }
                LogCst cst = (LogCst) log;
                Object dim = cst.getProperty("Dimension");
                Object unit = cst.getUnit();
                // The value is written as its toString without csv() quoting. The dimension is
                // written by its enum name, or empty when it is not an enum.
                out.println(csv(cst.getProperty(Logical.PROP_ID)) + ";" + csv(cst.getProperty(Logical.PROP_NAME)) + ";"
                        + cst.getValue() + ";" + csv(cst.getProperty(Logical.PROP_DESC)) + ";"
                        + csv(dim instanceof Enum ? ((Enum<?>) dim).name() : "") + ";"
                        + csv(unit == null ? "" : unit.toString()));
            }
        }
    }

    /**
     * Quotes a field only when it holds a semicolon, a double quote or a newline, and doubles
     * every inner quote. For example, 5"2 becomes "5""2" and a;b becomes "a;b".
     */
    private static String csv(Object value) {
        String text = value == null ? "" : value.toString();
        if (text.contains(";") || text.contains("\"") || text.contains("\n")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    // ---------------------------------------------------------------------------
    // Definitions
    // ---------------------------------------------------------------------------

    @Override
    public boolean manageLogical(int type) {
        return __propDefines.containsKey(type);
    }

    @Override
    public String[][] getLogPropDefines(int type) {
        return __propDefines.get(type);
    }

    @Override
    protected Map<Integer, String[][]> getLogPropDefines() {
        return __propDefines;
    }

    @Override
    public GrifPluginDefineAction getDefineAction(final Logical log, final String propDefined) {
        return new GrifPluginDefineAction(ResDBPlugin.DB_ACTION_LINKDB, log, propDefined) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Command cmd = getDefineActionCmd(log, propDefined);
                // firstdo may open the record dialog. A cancelled dialog leaves the command
                // without effect, so it is not added to the undo stack.
                cmd.firstdo();
                if (!cmd.noEffect()) {
                    log.getDoc().addCommandUndo(cmd);
                }
            }
        };
    }

    @Override
    public Command getDefineActionCmd(Logical log, String propPlugin) {
        return getDefineActionCmd(log, propPlugin, null);
    }

    @Override
    public Command getDefineActionCmd(Logical log, String propPlugin, Object newValue) {
        // Any newValue that is not a DBLogProps counts as null, which makes firstdo ask for the
        // record in a dialog.
        return new DefineCmd(log, propPlugin, newValue instanceof DBLogProps ? (DBLogProps) newValue : null);
    }

    /**
     * Links a constant to a record: chosen in a dialog when no value is given.
     */
    private final class DefineCmd extends Command {
        private final Logical _log;
        private final String _propDefined;
        /**
         * Filled by the dialog during firstdo when no value was given, and kept afterwards, so
         * redo never reopens the dialog.
         */
        private DBLogProps _value;
        /**
         * Collects the sub-commands actually run, in order, so undo and redo replay exactly them.
         */
        private final CmdArray _cmds;

        DefineCmd(Logical log, String propDefined, DBLogProps value) {
            super(log.getDoc());
            _log = log;
            _propDefined = propDefined;
            _value = value;
            _cmds = new CmdArray(log.getDoc());
        }

        @Override
        public void firstdo() {
            String propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin(_log.getDataType(), PLUGIN_ID, _propDefined);
            if (_value == null) {
                Object current = _log.getProperty(propKeyPlugin);
                // Edits a clone of the current link, or a blank link, so cancelling leaves the
                // constant untouched.
                DBLogProps edited = current instanceof DBLogProps ? ((DBLogProps) current).clone() : new DBLogProps();
                DBLogPropsEditPanel panel = new DBLogPropsEditPanel();
                panel.setValue(edited);
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel);
                if (!box.DoModal()) {
                    withoutEffect = true;
                    return;
                }
                _value = panel.getValue();
            }
            // When the constant's property is set to be driven by another plug-in, the choice is
            // first switched to this one. This happens before the link is stored, and the CmdArray
            // undoes the two steps in reverse.
            String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(_log.getDataType(), _propDefined);
            if (choiceKey != null && !PLUGIN_ID.equals(_log.getProperty(choiceKey))) {
                CmdLogChgPluginDefineProperty choice = new CmdLogChgPluginDefineProperty(_doc, _log, choiceKey, PLUGIN_ID);
                choice.firstdo();
                _cmds.add(choice);
            }
            CmdLogChgPluginDefineProperty cmd = new CmdLogChgPluginDefineProperty(_doc, _log, propKeyPlugin, _value);
            cmd.firstdo();
            _cmds.add(cmd);
            // The command counts as having an effect only if one of its sub-commands changed
            // something.
            withoutEffect = _cmds.noEffect();
        }

        @Override
        public void undo() {
            _cmds.undo();
        }

        @Override
        public void redo() {
            _cmds.redo();
        }

        @Override
        public boolean isUndoable() {
            return true;
        }
    }

    @Override
    public List<GrifPluginAction> getTableCtxActions(CvtJXTableLog tableLog) {
        return new ArrayList<GrifPluginAction>();
    }

    @Override
    public List<GrifPluginAction> getTableToolBarActions(PanelEditLog panel) {
        List<GrifPluginAction> actions = new ArrayList<GrifPluginAction>();
        // Toolbar actions are offered only on the constants panel, the one type this plug-in
        // manages.
        if (panel instanceof PanelEditCst) {
            actions.add(createImportAction());
            actions.add(createUpdateAction());
        }
        return actions;
    }

    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model) {
        return null;
    }

    /**
     * The columns of the records (LogRecordsTableModel) are not a ModelTableLogDelegate, which the
     * framework asks for: no column is added.
     */
    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String propPluginChoice) {
        return null;
    }

    @Override
    public PluginLogProps readPluginsLogProps(Map attMap, XMLDocumentHandler handler) throws SAXParseException {
        // Rebuilds a link from its XML attributes, starting from the default plug-in id, version
        // and empty properties.
        DBLogProps props = new DBLogProps();
        props.readAttributsXML(attMap, handler);
        return props;
    }

    @Override
    public PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int type) {
        return DEFAULT_VALUE;
    }

    @Override
    public IPluginLogPropsValueEditPanel getPanelEditLogPropsValue() {
        return new DBLogPropsEditPanel();
    }

    @Override
    public String getSecretUUID() {
        return null;
    }
}
