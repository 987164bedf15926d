/*
 * Per-logical settings that link a logical to one row of a SIL components database: the database
 * path, the row id, the SIL family that selects the panel, and the code naming the column that
 * holds the value. updateValues points the shared connection manager at the database and loads it
 * if needed. It asks the user whether to continue when another constant already uses the same
 * link, then finds the row by id and builds commands that set the logical's Init value and Desc
 * text. The settings are also written to XML and summarised for display.
 */
package Plugins.DBSilComponents;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Res.ResCvt;

import Plugins.DBSilComponents.Res.ResDBSilCompsPlugin;

import SIL.BDD.BDDProvider;
import SIL.BDD.BDDTableModel;
import SIL.BDD.SManagerBDDConnexion;
import SIL.BDD.SPanelBDD;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * logical properties for db-SilComponents<br>
 */
public class DBSilCompsLogProps extends PluginLogPropsValue {

    public static final String OPT_DBSILCOMPS = "DBSilComps";
            
    public static final String PROP_DATABASE = "database";
    public static final String PROP_ID = "id";
    public static final String PROP_SILFAMILY = "silFamily";
    public static final String PROP_LASTUPDATE = "lastupdate";
    public static final String PROP_CODE = "code";

    /**
     * Defaults are empty strings and id -1; getUserDisplayInformation treats id -1 as no id.
     */
    public DBSilCompsLogProps() {
        setProperty("plugin-id", "db-SilComps");
        setProperty("plugin-version", "1.0.0.0");
        setProperty(PROP_DATABASE, "");
        setProperty(PROP_ID, new CvtLong(-1L));
        setProperty(PROP_LASTUPDATE, new CvtLong(-1L));
        setProperty(PROP_SILFAMILY, "");
        setProperty(PROP_CODE, "");
    }

    @Override
    public DBSilCompsLogProps clone() {
        DBSilCompsLogProps clone = new DBSilCompsLogProps();
        // copy fills a fresh instance, so the clone's values come from this object.
        clone.copy(this);
        return clone;
    }

    @Override
    public Command updateValues(Logical log, GRIFMessages msgs, String propKeyDefined, String[] properties, Object ... params) {
        Document doc = log.getDoc();
        CmdArray cmds = new CmdArray(doc);
        // The connection manager is fetched by a fixed id, so every caller using that id shares
        // it.
        SManagerBDDConnexion mngBDD = SManagerBDDConnexion.getInstance("DbSilCompsBDD_ID");
        BDDProvider provider = mngBDD.getProvider();
        String database = (String) getProperty(PROP_DATABASE);
        CvtLong id = (CvtLong) getProperty(PROP_ID);
        String silFamily = (String) getProperty(PROP_SILFAMILY);
        String lambda = (String) getProperty(PROP_CODE);

        // The path is set before the load check, so updateBDDManager and the later panel lookup
        // use this logical's database.
        mngBDD.getProvider().setBDDCurrentPath(database);

        if (!mngBDD.isLoaded()) {
            mngBDD.updateBDDManager(doc.getAppl().getFrame(), database, msgs);
        }

        // Returns null, unlike the empty cmds returned further down, when the user declines to
        // reuse a link another constant already holds.
        if (!checkExistingCst(msgs, doc, log))
            return null;
        
        // silFamily picks the panel; refreshDoc loads the manager's current database document into
        // it before its table model is read.
        SPanelBDD panel = provider.getBDDPanel(Appl.getAppl(), silFamily);
        panel.refreshDoc(mngBDD.getBDDDocument());
        BDDTableModel model = (BDDTableModel) panel.getTable().getModel();
        int row = -1;
        // Linear search comparing column 0 as text with the id; for example, id 42 matches a cell
        // "42", and the first match wins.
        for (int i = 0; i < model.getRowCount(); i++) {
            Object idInModel = model.getValueAt(i, 0);
            if (idInModel != null && idInModel.toString().equals(id.toString())) {
                row = i;
                break;
            }
        }
        if (row == - 1) {
            msgs.addError(ResDBSilCompsPlugin.msgFormat("DB_SIL_ERROR_NO_DATA_WITH_ID_MF", id));
            // A missing id adds an error and returns the still-empty command array.
            return cmds;
        }
        String desc = generateDesc(model, row);
        double value = Double.NaN;
        // The value comes from the column named by the code property; a null cell becomes "".
        Object val = model.getValueAt(row, model.getColumnIndex(lambda));
        String valStr = val == null ? "" : val.toString();
        try {
            // An empty or non-numeric cell leaves value as NaN, and NaN is still written to Init
            // if Init is requested.
            value = CvtNumber.parseDouble(valStr);
        } catch (NumberFormatException error) {
            msgs.addError(ResDBSilCompsPlugin.msgFormat("DB_SIL_ERROR_NOT_A_NUMBER_MF", valStr));
        }
        
         // Only "Init" and "Desc" are recognised; any other name is logged and skipped.
         for (String prop: properties) {
            switch (prop) {
                case "Init" -> {
                    CmdLogChgDataProperty cmdVal = new CmdLogChgDataProperty(doc, log, "Init", new CvtFloat(value), false);
                    cmds.add(cmdVal);
                }
                case "Desc" -> {
                    CmdLogChgDataProperty cmdDesc = new CmdLogChgDataProperty(doc, log, "Desc", desc, false);
                    cmds.add(cmdDesc);
                }
                default -> Loggeur.log(Level.SEVERE, "Unknown prop : " + prop);
            }
        }

        return cmds;
    }
    
    @Override
    public String getUserDisplayInformation(OptionsToolsInterface options, Document doc) {
        StringBuilder sb = new StringBuilder();
        Object dataBase = getProperty(PROP_DATABASE);
        Object id = getProperty(PROP_ID);
        sb.append(ResDBSilCompsPlugin.getString("DB_SIL_DATABASE"));
        sb.append(" : ");
        sb.append(dataBase != null ? dataBase : " ");
        sb.append('\n');
        sb.append("ID : ");
        // A blank is shown for the default id -1 or for a value that is not a CvtLong.
        String idStr = ((id instanceof CvtLong) && (((CvtLong) id).Long() != -1)) 
                ? id.toString() : " ";
        sb.append(idStr);
        
        return sb.toString();
    }

    private String generateDesc(BDDTableModel model, int row) {
        // Reads columns 4, 6, 8 and 7 by position. Each non-empty value becomes one "label :
        // value" line and null or empty values are dropped, so a row with only a description gives
        // a single line.
        Object desc = model.getValueAt(row, 4);
        Object instru = model.getValueAt(row, 6);
        Object source = model.getValueAt(row, 8);
        Object manufacturer = model.getValueAt(row, 7);
        
        BiFunction<String, Object, String> func = (res, val) -> {
            StringBuilder sb = new StringBuilder();
            if (val != null && !val.toString().isEmpty()) {
                sb.append(ResCvt.getString(res));
                sb.append(" : ");
                sb.append(val);
                sb.append('\n');
            }
            return sb.toString();
        };
        
        StringBuilder sb = new StringBuilder();
        sb.append(func.apply("GLOBAL_DESCRIPTION", desc));
        sb.append(func.apply("DB_SIL_TYPE_INSTRU", instru));
        sb.append(func.apply("GLOBAL_SOURCE", source));
        sb.append(func.apply("DB_SIL_MANUFACTURER", manufacturer));
        
        return sb.toString();
    }
    
    @Override
    protected void writeContentsXML(IndentWriter out) throws IOException {
        XMLUtils.writeLogPropertyXML(out,PROP_DATABASE, getProperty(PROP_DATABASE), "");
        XMLUtils.writeLogPropertyXML(out,PROP_ID, getProperty(PROP_ID), new CvtLong(-1L));
        XMLUtils.writeLogPropertyXML(out,PROP_LASTUPDATE, getProperty(PROP_LASTUPDATE), new CvtLong(0L));
        XMLUtils.writeLogPropertyXML(out,PROP_SILFAMILY, getProperty(PROP_SILFAMILY), "");
        XMLUtils.writeLogPropertyXML(out,PROP_CODE, getProperty(PROP_CODE), "");
    }
    
    private boolean checkExistingCst(GRIFMessages msgs, Document doc, Logical log) {
        String database = (String) getProperty(PROP_DATABASE);
        CvtLong id = (CvtLong) getProperty(PROP_ID);
        String silFamily = (String) getProperty(PROP_SILFAMILY);
        String lambda = (String) getProperty(PROP_CODE);
        
        // Scans the logicals returned by collect(101), skipping the one being updated and any
        // without these plugin properties.
        for (Object obj : doc.getLogicalManager().collect(101)) {
            LogCst cst = (LogCst) obj;
            if (log == cst)
                continue;
            String propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin(101, "db-SilComps", "Init");
            Object props = cst.getProperty(propKeyPlugin);
            if (!(props instanceof DBSilCompsLogProps)) 
                continue;
            DBSilCompsLogProps cstSilProps = (DBSilCompsLogProps) props;
            String cstDB = (String) cstSilProps.getProperty(PROP_DATABASE);
            CvtLong cstID = (CvtLong) cstSilProps.getProperty(PROP_ID);
            String cstSilFamily = (String) cstSilProps.getProperty(PROP_SILFAMILY);
            String cstLambda = (String) cstSilProps.getProperty(PROP_CODE);
            // All four fields must match. Only the first matching constant prompts the user:
            // answering no adds an error and stops the update, and any other answer lets it
            // continue.
            if (cstDB.equals(database) 
                    && cstID.equals(id) 
                    && cstSilFamily.equals(silFamily) 
                    && cstLambda.equals(lambda) ) {
                int res = CvtOptionPane.showConfirmDialog(doc.getAppl().getFrame(), 
                        ResDBSilCompsPlugin.msgFormat("DB_SIL_WARNING_EXISTING_CST_MF", cst.getUserUnderstandableName()), 
                        ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
                if (res == JOptionPane.NO_OPTION) {
                    msgs.addError(ResDBSilCompsPlugin.getString("DB_SIL_ERROR_EXISTING_CST"));
                    return false;
                }   
                break;
            }
        }
        return true;
    }
}
