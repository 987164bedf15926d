package Plugins.DBCst;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Plugins.DBCst.Res.ResDBPlugin;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloat;
import Util.Logging.GRIFMessages;

/**
 * Link of a constant to a record of a database of the db-cst plug-in: the identifier of the
 * database ("database") and the identifier of the record ("id"). The value of the constant
 * ("Init") is the value of the record.
 */
public class DBLogProps extends PluginLogPropsValue {

    public static final String PROP_DATABASE = "database";
    public static final String PROP_ID = "id";

    public DBLogProps() {
        setProperty(PROP_PLUGIN_ID, DBPlugin.PLUGIN_ID);
        setProperty(PROP_PLUGIN_VERSION, DBPlugin.VERSION);
        // A new link starts with empty identifiers, so getBDD returns null until a database is
        // chosen.
        setProperty(PROP_DATABASE, "");
        setProperty(PROP_ID, "");
    }

    @Override
    public DBLogProps clone() {
        DBLogProps clone = new DBLogProps();
        clone.copy(this);
        return clone;
    }

    /**
     * @return the database of the record, read if needed; null when it is unknown or the plug-in
     *         is not loaded
     */
    public Database getBDD() {
        DBPlugin plugin = DBPlugin.getInstance();
        Object db = getProperty(PROP_DATABASE);
        // A missing or empty database identifier gives null without asking the plug-in.
        if (plugin == null || db == null || db.toString().isEmpty()) {
            return null;
        }
        return plugin.getDataBase(db.toString());
    }

    /**
     * @return the record, null when it cannot be found
     */
    public BDDRecord getBDDRecord() {
        Database db = getBDD();
        Object id = getProperty(PROP_ID);
        // A database that is not ready gives null, just as an unknown record does.
        if (db == null || !db.isReady() || id == null) {
            return null;
        }
        return db.getRecordByStringID(id.toString(), null);
    }

    /**
     * The value of the constant ("Init") becomes the value of the record.
     */
    @Override
    public Command updateValues(Logical log, GRIFMessages msgs, String propKeyDefined, String[] properties,
            Object... params) {
        Document doc = log.getDoc();
        CmdArray cmds = new CmdArray(doc);
        BDDRecord rec = getBDDRecord();
        // When the record is not found, an error is added and an empty command is returned, so the
        // constant is left unchanged.
        if (rec == null) {
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_ID_NOT_FOUND, getProperty(PROP_ID),
                    getProperty(PROP_DATABASE)));
            return cmds;
        }
        for (String prop : properties) {
            if ("Init".equals(prop)) {
                // rec.getValue() never returns null, because BDDRecord turns a null value into
                // NaN. Property names other than "Init" and "Desc" are ignored.
                cmds.add(new CmdLogChgDataProperty<CvtFloat>(doc, log, "Init", new CvtFloat(rec.getValue().doubleValue()),
                        false));
            } else if ("Desc".equals(prop)) {
                cmds.add(new CmdLogChgDataProperty<String>(doc, log, "Desc", rec.getDesc(), false));
            }
        }
        return cmds;
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log, String propKeyPlugin) {
        if (getBDDRecord() == null) {
            mess.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_ID_NOT_FOUND, getProperty(PROP_ID),
                    getProperty(PROP_DATABASE)));
            return false;
        }
        return true;
    }

    @Override
    public String getUserDisplayInformation(OptionsToolsInterface options, Document doc) {
        BDDRecord rec = getBDDRecord();
        String db = String.valueOf(getProperty(PROP_DATABASE));
        // When the record is not found, the raw identifier is shown in place of the record name.
        return rec == null ? db + " : " + getProperty(PROP_ID) : db + " : " + rec.getName();
    }
}
