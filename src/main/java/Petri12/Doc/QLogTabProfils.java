/*
 * Models a table-based profile logical whose profile type, held in the Type property, decides
 * which columns are kept, written to XML and validated. The table cells live in the inherited
 * _args list in row-major order, while the column-name formats live in the _colNames field, which
 * is reachable through the overridden property accessors. The validation method combines the
 * base-class checks with per-type checks on column names, constant-only cells, time ordering or
 * positive loop intervals, and the step expression. The XML writer and reader use matching
 * defaults, so the same properties round-trip through both.
 */
package Petri12.Doc;

import Cvt.Cmd.Command;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import Petri.Doc.PLogTab;

import Petri12.QVerifyUtils;
import Petri12.Res.ResPetri12;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtMath;
import Util.Math.Interval;
import Util.Swing.WithToolTip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

/**
 * Adds column names, a step expression and a profile type to the inherited table, and can be
 * filled by a plugin when the profile is of the flow kind.
 */
public class QLogTabProfils extends PLogTab implements WithPluginDefine {

    // Ajoutes depuis PLogTab

    public static final String PROPERTY_COL_COUNT = "colcount";
    public static final String PROPERTY_COL_NAMES = "colnames";

    /**
     * Backing store for the column-name property; it is kept outside the base property map, so
     * every access to PROPERTY_COL_NAMES must go through the overrides of setProperty and
     * getProperty below.
     */
    protected List<FormatLogicals> _colNames = new ArrayList<>();

    public static final String PROP_STEPS = "Steps";

    public static final String[] DEFAULT_STEPS_VALUES = { "0", "1", "2", "3", "4", "5", "12", "365" };

    public static final String PROP_FLOWS_QTY_CUMULATED = "QtyCumulated";
    public static final String PROP_TYPE = "Type";

    public static final String BASE_NAME = "Profile";

    /**
     * Profile kinds, two time-value and three flow kinds, each tied to a resource key for its
     * label and one for its tooltip.
     */
    public enum ProfilsType implements EnumWithDesc, WithToolTip {
        TIME_VALUE      ("DLG_EDIT_TAB_PROFILE_TIMEVALUE", "DLG_EDIT_TAB_PROFILE_TIMEVALUE_TOOLTIP"),
        TIME_VALUE_LOOP ("DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP", "DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP_TOOTLIP"),

        FLOWS           ("DLG_EDIT_TAB_PROFILE_FLOW", "DLG_EDIT_TAB_PROFILE_FLOW_TOOLTIP"),
        FLOWS_LOOP      ("DLG_EDIT_TAB_PROFILE_FLOW_LOOP", "DLG_EDIT_TAB_PROFILE_FLOW_LOOP_TOOLTIP"),
        FLOWS_QTY       ("DLG_EDIT_TAB_PROFILE_FLOW_QTY", "DLG_EDIT_TAB_PROFILE_FLOW_QTY_TOOLTIP"),
        ;
        
        // ----------------------------------------------------------------------------------------
        private String _descKey;
        private String _tipKey;

        // ------------------------------------------------------------------------
        ProfilsType(String descKey, String tipKey) {
            // Only the keys are stored, so the label is looked up in ResPetri12 each time getDesc
            // or getToolTip is called.
            _descKey = descKey;
            _tipKey = tipKey;
        } 
         
        @Override
        public String getDesc() {
            return ResPetri12.getString(_descKey);
        }
        
        @Override
        public String getToolTip() {
            return ResPetri12.getString(_tipKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
             // Returns every constant, so a choice list built from it shows all five kinds.
             return values();
        }
        
       
    }  // enum

    // -----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------
    public QLogTabProfils() { this(ProfilsType.TIME_VALUE); }
    
    public QLogTabProfils(ProfilsType type) {
        super();

        // The type is set first, because the type predicates below read it from the property map.
        setProperty(PROP_TYPE, type);

        // Deux par defaut car pour les flux on a temps et valeurs
        setProperty(PROPERTY_COL_COUNT, new CvtLong(2L));
        // Column count 2, automatic naming on, cumulated quantity on and a step expression of "0"
        // are the defaults; with "0" the profile is not discretized until a non-zero step is set.
        setProperty("AutoName", new CvtBool(true));
        setProperty(PROP_FLOWS_QTY_CUMULATED, new CvtBool(true));

        setProperty(PROP_STEPS, new FormatLogicals("0"));
    }

    @Override
    public Logical clone() {
        // The new instance starts with the source's type, then copy overwrites the remaining
        // properties and rebuilds the column list.
        QLogTabProfils clone = new QLogTabProfils((QLogTabProfils.ProfilsType)getProperty(PROP_TYPE));
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        assert(src instanceof QLogTabProfils);
        QLogTabProfils Src = (QLogTabProfils)src;

        // A fresh list is built so the copy and its source never share the same list object; each
        // entry goes through copyProperty instead of being reused as is.
        _colNames = new ArrayList<>();

        for (int i = 0; i < Src._colNames.size(); i++) {
            Object arg = copyProperty(Src._colNames.get(i), this);
            _colNames.add((FormatLogicals)arg);
        }
    }

    @Override
    public String getExport() { return (String)getProperty("Name"); }

    @Override
    public Object getKey() { return getProperty("Name"); }

    @Override
    public int getDataType() { return 107; }

    @Override
    public String getBaseName() { return BASE_NAME; }

    // ----------------------------------------------------------------
    public boolean isTimeValueProfile() { 
        // TIME_VALUE and TIME_VALUE_LOOP count as time-value profiles; their column names are
        // neither written to XML nor checked per flow.
        return (getProperty(PROP_TYPE) == ProfilsType.TIME_VALUE) || 
               (getProperty(PROP_TYPE) == ProfilsType.TIME_VALUE_LOOP); 
    }

    public boolean isLoopProfile() {
        // The loop kinds are TIME_VALUE_LOOP and FLOWS_LOOP, and neither can take a discretization
        // step.
        return (getProperty(PROP_TYPE) == ProfilsType.TIME_VALUE_LOOP) || 
               (getProperty(PROP_TYPE) == ProfilsType.FLOWS_LOOP);
    }

    public boolean isQtyProfile() { return getProperty(PROP_TYPE) == ProfilsType.FLOWS_QTY; }

    /**
     * Only TIME_VALUE and FLOWS pass this test, because quantity and loop profiles are excluded.
     */
    public boolean canBeDiscretized() { return !isQtyProfile() && !isLoopProfile(); }

    public boolean isDiscretized() {
        // The type gate comes first, so a loop or quantity profile reports false whatever its step
        // text says.
        if (!canBeDiscretized()) return false;
        return isDiscretizedEx();
    }
    /**
     * Decides from the step text alone, without the type gate, which lets isCorrect detect a step
     * set on a loop profile.
     */
    private boolean isDiscretizedEx() {
        FormatLogicals fl = getFLProperty(PROP_STEPS);
        // A missing or empty step text means no discretization.
        if (fl == null || fl.getText() == null || fl.getText().isEmpty()) return false;
        DataManager mng = getDoc().getLogicalManager();
        Double value = QVerifyUtils.getCstValueIfPossible(mng, fl.getText());

        // Only a value equal to 0.0 turns discretization off, so "0" gives false and "12" gives
        // true; a null or NaN result also counts as discretized.
        return value == null || Double.isNaN(value) || !CvtMath.equalsDouble(value, 0.0);
    }

    // ----------------------------------------------------------------
    @Override
    protected String getXMLKey() { return "tabp"; }

    @Override
    protected void writeContentsXML(IndentWriter out) throws IOException {
        super.writeContentsXML(out);

        // Column names are written only for the flow kinds, since time-value profiles do not keep
        // per-column names.
        if (!isTimeValueProfile()) LogXMLUtils.writeFLProperties(out, PROPERTY_COL_NAMES, null, _colNames);
        // The step expression is written only when it is active, so a profile with step 0 has no
        // step entry in its XML.
        if (canBeDiscretized() && isDiscretized()) writeFLRessource(out, PROP_STEPS, null);

        if (PluginLogProps.hasContentXML(this)) PluginLogProps.writeContentXML(out, this);
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);

        // COL_NAMES in writeContentXml car on n'ecrit pas si timevalue ou timevalue loop
        writePropertyXML(out, PROPERTY_COL_COUNT);
        // The defaults given here, TIME_VALUE and true, match the defaults used by
        // readExternalXML, and the two must be changed together.
        writeEnumPropertyXML(out, PROP_TYPE, ProfilsType.TIME_VALUE);
        writePropertyXML(out, PROP_FLOWS_QTY_CUMULATED, CvtBool.True);
        PluginLogProps.writeAttributXML(out, this, "Args");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);

        // Defaults of 2 columns, TIME_VALUE and cumulated true apply when an attribute is absent,
        // which matches what the constructor sets.
        readLongPropertyXML(attMap, helper, PROPERTY_COL_COUNT, 2L);
        readEnumPropertyXML(attMap, helper, PROP_TYPE, ProfilsType.class, ProfilsType.TIME_VALUE);
        readBoolPropertyXML(attMap, helper, PROP_FLOWS_QTY_CUMULATED, true) ;

        // The "Args" key must be the same one used in writeAttributXML, or plugin data would not
        // be read back.
        PluginLogProps.readExternalXML(attMap, helper, this, "Args");

    }

    // ----------------------------------------------------------------
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);

        // Every column-name format is handed to the compiler, followed by the step format when one
        // is present.
        List<FormatLogicals> lst = (List<FormatLogicals>)getProperty(PROPERTY_COL_NAMES);
        for (FormatLogicals fl : lst) lfc.action(fl);
        FormatLogicals fl = getFLProperty(PROP_STEPS);
        if (fl != null) lfc.action(fl);
    }

    // ----------------------------------------------------------------
    public int getColumnCount() { return getLongProperty(PROPERTY_COL_COUNT).intValue(); }

    // ----------------------------------------------------------------
    @Override
    public Object setProperty(String key, Object value) {
        // Column names replace the field's list by reference and return the previous list; every
        // other key goes to the base property map.
        if (key.equals(PROPERTY_COL_NAMES)) {
            List old = _colNames;
            _colNames = (List) value;
            return old;
        }

        return super.setProperty(key, value);
    }

    @Override
    public Object getProperty(String key) {
        if (key.equals(PROPERTY_COL_NAMES)) return _colNames;
        return super.getProperty(key);
    }

    // ----------------------------------------------------------------
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean isCorrect = super.isCorrect(mess, opts);

        ProfilsType type = (ProfilsType)getProperty(PROP_TYPE);
        String desc = ResPetri12.getString("DLG_EDIT_TAB_PROFILE");
        // Each table cell is checked first as a plain format against the profile description.
        for (FormatLogicals arg : _args) isCorrect &= FormatLogicals.isCorrect(this, mess, opts, arg, desc, false, false);

        // The expected number of column names is derived from this count: for example, with 3
        // flows FLOWS and FLOWS_QTY need 4 names and FLOWS_LOOP needs 5.
        int flowSize = getDoc().getLogicalManager().size(89);
        List<FormatLogicals> flColumns = (List<FormatLogicals>)getProperty(PROPERTY_COL_NAMES);
        // cas où le nombre de colonnes analyseés est différent de 
        // la liste des flux
        if (type == ProfilsType.FLOWS) {
            // For FLOWS, entry 0 is not checked in this loop; entries 1 and onward are checked one
            // per flow.
            if (flColumns.size() != (flowSize+1)) {
                mess.addMessage(new GRIFMessageLog(this, "Invalid column names"));
                isCorrect = false;
            }
            else {
                for (int i = 1 ; i < flColumns.size() ; i++) {
                    FormatLogicals fl = flColumns.get(i);
                    isCorrect &= FormatLogicals.isCorrect(this, mess, opts, fl, desc, false, false);
                }
            }
        }
        else if (type == ProfilsType.FLOWS_LOOP) { 
            // FLOWS_LOOP has one extra trailing column, so only entries 1 to size-2 are checked.
            if (flColumns.size() != (flowSize+2)) {
                mess.addMessage(new GRIFMessageLog(this, "Invalid column names"));
                isCorrect = false;
            }
            else {
                // on ne prend pas les formats logicals sur la dernière case du tableau,
                // elle n'est pas pertinente
                for (int i = 1 ; i < flColumns.size()-1 ; i++) {
                    FormatLogicals fl = flColumns.get(i);
                    isCorrect &= FormatLogicals.isCorrect(this, mess, opts, fl, desc, false, false);
                }
            }
        }
        else if (type == ProfilsType.FLOWS_QTY) {
            if (flColumns.size() != (flowSize+1)) {
                mess.addMessage(new GRIFMessageLog(this, "Invalid column names"));
                isCorrect = false;
            }
            else {
                // For FLOWS_QTY every entry is checked, including entry 0.
                for (int i = 0 ; i < flColumns.size() ; i++) {
                    FormatLogicals fl = flColumns.get(i);
                    isCorrect &= FormatLogicals.isCorrect(this, mess, opts, fl, desc, false, false);
                }
            }
        }
        else { for (FormatLogicals fl : flColumns) isCorrect &= FormatLogicals.isCorrect(this, mess, opts, fl, desc, false, true); }

        // on verifie si les valeurs du tableau sont des constantes
        isCorrect &= isCorrectTabValues(mess, opts);

        // Que les temps des differentes lignes soient ordonnees et 
        // que les temps des lignes pour les loop profiles soient des invervales
        // positifs
        if (type == ProfilsType.FLOWS || type == ProfilsType.TIME_VALUE) isCorrect &= isCorrectTabColTime(mess, opts, 0);
        else if (type == ProfilsType.FLOWS_LOOP || type == ProfilsType.TIME_VALUE_LOOP) isCorrect &= isCorrectTabColTimeLoop(mess, opts, 0);
        
        // si la colonne étape a une définition valide

        if (canBeDiscretized()) {
            // The step expression is checked only when the type allows discretization.
            FormatLogicals fl = getFLProperty(PROP_STEPS);
            isCorrect &= QVerifyUtils.isCorrectExpression(this, mess, opts, fl, desc, true);
        }

        // Si c'est un profil qui utilise un tableau de quantite
        if (type == ProfilsType.FLOWS_QTY && !flColumns.isEmpty()) {
            FormatLogicals fl = flColumns.get(0);
            isCorrect &= FormatLogicals.isCorrect(this, mess, opts, fl, desc, false, false);            
        }
        
        // si dans le cas d' un profil en boucle on souhaite appliquer un pas de discretisation, cela n'est pas correct
        if (this.isLoopProfile() && this.isDiscretizedEx()) {
            mess.addMessage(new GRIFMessageLog(this, Level.WARNING, ResPetri12.getString("DLG_EDIT_TAB_PROFILE_STEPS_LOOP")));
            isCorrect = false;
        }
        
                
        return isCorrect;
    }

    // ----------------------------------------------------------------
    private boolean isCorrectTabValues(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean isCorrect = true;

        final int colCount = getColumnCount();
        // Rows are derived by integer division, and cell (i, j) sits at index i*colCount+j; for
        // example, 2 columns and 6 cells give 3 rows, and row 1, column 0 is at index 2. Any
        // leftover cells beyond full rows are not checked.
        final int rowCount = _args.size() / colCount;

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < colCount; ++j) {
                final FormatLogicals flValue = _args.get(i * colCount + j);

                // Every cell must be a constant format, and each cell that is not gets its own
                // error.
                if (!LogCst.isCstLogicalFormats(flValue)) {
                    GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_TABPROFIL_NOT_CST_MF", flValue.getFormatedText()));
                    isCorrect = false;
                }
            }
        }

        return isCorrect;
    }

    // ----------------------------------------------------------------
    private boolean isCorrectTabColTime(GRIFMessages mess, OptionsToolsInterface opts, int colTimeIdx) {
        boolean isCorrect = true;

        DataManager mng = _doc.getLogicalManager();
        EvaluateHelper helper = mng.getEvaluateHelper();

        final int colCount = getColumnCount();
        final int rowCount = _args.size() / colCount;
        // The starting value is -1, so the first time must be greater than -1 to pass.
        double precTime = -1.;

        for (int i = 0; i < rowCount; ++i) {
            final FormatLogicals flTime = _args.get(i * colCount + colTimeIdx);

            try {
                double time = helper.evaluate(flTime);

                // Equal times also fail: for the times 0, 5, 5, the third row reports "[5.0 ->
                // 5.0]" and the scan stops at that first error.
                if (time <= precTime) {
                    final StringBuilder err = new StringBuilder();
                    err.append(ResPetri12.getString("VERIFY_TABPROFIL_ORDERED")); err.append(" ["); err.append(precTime); err.append(" -> "); err.append(time); err.append("]");
                    GRIFMessageLog.addLogicalError(mess, this, err);
                    isCorrect = false;
                    break;
                } else precTime = time;
            }
            catch (GrifException e) { GRIFMessageLog.addLogicalError(mess, this, e.getMessage()); isCorrect = false; break; }
        }
        return isCorrect;
    }
    
    private boolean isCorrectTabColTimeLoop(GRIFMessages mess, OptionsToolsInterface opts, int colTimeIdx) {
        boolean isCorrect = true;

        DataManager mng = _doc.getLogicalManager();
        EvaluateHelper helper = mng.getEvaluateHelper();

        final int colCount = this.getColumnCount();
        final int rowCount = _args.size() / colCount;

        for (int i = 0; i < rowCount; ++i) {
            final FormatLogicals flTime = _args.get(i * colCount + colTimeIdx);
            try {
                double time = helper.evaluate(flTime);
                final StringBuilder err = new StringBuilder();

                // Each loop time is checked on its own against the positive interval, with no
                // ordering between rows; the first failing row stops the scan.
                if (!Interval.POSITIV_INTERVAL.verify(time, err)) {
                    GRIFMessageLog.addLogicalError(mess, this, err);
                    isCorrect = false;
                    break;
                }
            } catch (GrifException e){
                GRIFMessageLog.addLogicalError(mess, this, e.getMessage()); 
                isCorrect = false; 
                break; 
            }
        }
        return isCorrect;
    }
   
     // ----------------------------------------------------------------
     // ------------------------------ Define plugin ---------------------
     // ----------------------------------------------------------------
    /**
     *    Manage plugin
     */
    @Override
    public boolean canBeDefinedByPlugin() { return getProperty(PROP_TYPE) == ProfilsType.FLOWS; }

    @Override
    public boolean isLockedByPlugin(String propKey) { return LogicalDefinePlugin.isUsedByPlugin(this, propKey); }

    @Override
    public Command updateFromPlugin(GRIFMessages msgs) { return LogicalDefinePlugin.updateValues(this, msgs); }



}
