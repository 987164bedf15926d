/*
 * Extends the Petri12 variable with three optional Petro properties: profiles held as
 * FormatLogicals, a condition set and a model data set. Format compilation, XML writing and
 * checking skip any of them that is null and handle the rest after the parent's work. updateData
 * refuses a change in "simul" mode or when any of the three is set. toQLogVar and copyPropsTo
 * carry the variable over to a plain QLogVar with the three cleared. A static GlobalActionType
 * tells the global variable list how to sort, name, check, find, rename, duplicate and merge
 * variables.
 */
package Petro.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogMerge;
import Cvt.Cmd.CmdLogVarDuplicate;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;

import Petri12.Doc.QLogVar;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineModelData;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Collection;

/** Logical object property variable "Pétro".
 */
public class OLogVar extends QLogVar implements LineModelData.OModelData  {
    
    //=== Generic property ===
    
    // disque externe
    
    /** FormatLogicals (string). */
    public static final String PROP_PROFILS = "profils";
    
    /** Elementary conditions set manager (conditions, operator, values). */
    public static final String PROP_CONDITION = "condition";
    
    /** Elementary fixed data set manager (ID key, managers). */
    public static final String PROP_MODELDATA = "modeldata";
    
    
    // === Constructors ===    
    
    /** Duplicate and attach/detach doc. */
    public OLogVar() {}
    
    /** Create a boolean value. */
    public OLogVar(String name, boolean val) {
        // Each public constructor pairs a domain with the matching number wrapper. OLogVar("n", 3)
        // picks the long overload, so it makes an INT holding a CvtLong.
        this(name, CvtDomain.BOOL, new CvtBool(val));
    }
    
    /** Create a integer value. */
    public OLogVar(String name, long val) {
        this(name, CvtDomain.INT, new CvtLong(val));
    }
    
    /** Create a real value. */
    public OLogVar(String name, double val) {
        this(name, CvtDomain.FLOAT, new CvtFloat(val));
    }


    /** Create a variable with default properties. */
    protected OLogVar(String name, CvtDomain type, CvtNumber val) {
        // The parent sets the name, domain and value. The Petro properties are then set to null,
        // so a new variable has none of them.
        super(name, type, val);
        
        // disque externe
        setProperty(PROP_PROFILS, null);
        setProperty(PROP_CONDITION, null);
        setProperty(PROP_MODELDATA, null);
    }
    
    @Override
    public Logical clone()  {
        // The clone starts empty through the no-argument constructor and takes every property
        // through copy.
        OLogVar clone = new OLogVar();
        clone.copy(this);
        return clone;
    }
    
    public QLogVar toQLogVar() {
        // copy takes every property, so the three Petro properties are reset afterwards to leave a
        // plain Petri12 variable.
        QLogVar var = new QLogVar();
        var.copy(this);
        
        // clear the properties specific to this class
        var.setProperty(PROP_PROFILS, null);
        var.setProperty(PROP_CONDITION, null);
        var.setProperty(PROP_MODELDATA, null);
        
        return var;
    } 
    
    /** Copies this variable onto a variable of the Petri12 model having the same name: the
     *  target keeps its ID, name and creation index, and gets none of the Petro properties. */
    public void copyPropsTo(QLogVar dst) {
        // ID and name are read before the copy and put back after it, so the target keeps its own
        // identity while taking the rest of this variable.
        Object id = dst.getProperty(PROP_ID);
        Object name = dst.getProperty(PROP_NAME);
        dst.copyKeepingCreate(this);
        dst.setProperty(PROP_ID, id);
        dst.setProperty(PROP_NAME, name);
        dst.setProperty(PROP_PROFILS, null);
        dst.setProperty(PROP_CONDITION, null);
        dst.setProperty(PROP_MODELDATA, null);
    }
    
    
    @Override
    public void compilFormat(FormatLogsCompiler lfc)  {
        super.compilFormat(lfc);
        
        // Each Petro property is compiled only when present: profiles first, then conditions, then
        // model data.
        FormatLogicals fL = getFLProperty(PROP_PROFILS);
        if (fL != null)  lfc.action(fL); // string
        
        OConditionSet condSet = (OConditionSet) getProperty(PROP_CONDITION);
        if (condSet != null)  condSet.compilFormat(lfc);  
        
        OModelDataSet dataSet = (OModelDataSet) getProperty(PROP_MODELDATA);
        if (dataSet != null)  dataSet.compilFormat(lfc);  
    }
    
    
    /** Mise à jour des données locales (si modifiable), depuis un autre Logical. */
    @Override
    public boolean updateData(Logical logChg) {
        // exclude mode "simul"
        ToolsMode mode = _doc.getAppl().getCurrentMode();
        // The mode check comes first. In "simul" mode nothing is updated, whatever the properties
        // hold.
        if (mode.isMode(_doc, "simul"))  return false;

        // blocs variable (profils)
        FormatLogicals fL = getFLProperty(PROP_PROFILS);
        // Only a variable with no profiles, no conditions and no model data reaches the parent
        // update. If any of them is set, the method returns false.
        if (fL != null)  return false;
        
        // vars condition
        OConditionSet condSet = (OConditionSet) getProperty(PROP_CONDITION);
        if (condSet != null)  return false;
        
        // vars model data
        OModelDataSet dataSet = (OModelDataSet) getProperty(PROP_MODELDATA);
        if (dataSet != null)  return false;

        return super.updateData(logChg);
    }
      
    
    
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // The layout is <var attributes init="..."> followed by Define, then any of profils,
        // condition and modeldata that are set, then </var>.
        out.write("<var ");
        writeAttributXML(out);
        
        CvtNumber init = (CvtNumber)  getProperty("Init");
        // The init attribute is written only when the Init property exists, as the String.valueOf
        // text of that property.
        if (init != null) {
            out.write(" init=\"");
            out.write(String.valueOf(getProperty("Init")));
            out.write("\"");
        }
        
        out.write(">\n");
        out.addIndent(1);
        
        writeFLRessource(out, "Define", "");
        FormatLogicals fL = getFLProperty(PROP_PROFILS);
        // Each optional property is written only when present, in the same order as compilation.
        if (fL != null) writeFLRessource(out, PROP_PROFILS, "");
        OConditionSet condSet = (OConditionSet) getProperty(PROP_CONDITION);
        if (condSet != null) condSet.writeExternalXML(out, PROP_CONDITION);
        OModelDataSet dataSet = (OModelDataSet) getProperty(PROP_MODELDATA);
        if (dataSet != null) dataSet.writeExternalXML(out, PROP_MODELDATA);
     
        
        out.addIndent(-1);
        out.write("</var>");
    }
    
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // Results are combined with &=, so every present property is checked and one failure makes
        // the result false.
        boolean isCorrect = super.isCorrect(mess, opts);

        // blocs conditionnelles
        FormatLogicals flProfils = getFLProperty(PROP_PROFILS);
        // Profiles are checked with the flags true and false under the profiles label.
        if (flProfils != null)  isCorrect &= FormatLogicals.isCorrect(this, mess, opts, flProfils, 
                ResPetro.getString("DLG_VARS_PROFILS"), true, false);

        // vars condition
        OConditionSet condSet = (OConditionSet) getProperty(PROP_CONDITION);
        if (condSet != null)  isCorrect &= condSet.isCorrect(this, mess, opts, 
                ResPetro.getString("DLG_VARS_CONDITION"));
        
        // vars model data
        OModelDataSet dataSet = (OModelDataSet) getProperty(PROP_MODELDATA);
        if (dataSet != null)  isCorrect &= dataSet.isCorrect(this, mess, opts,
                ResPetro.getString("DLG_VARS_MODELDATA"));

        return  isCorrect;
    }
    
    //=== Liste variables globales ===
       
    /** Actions globales sur les variables. */
    public static GlobalActionType getGlobalAction() { return _globalAction; }
    
    /**
     * A single anonymous instance shared by all variables and returned by getGlobalAction.
     */
    protected static GlobalActionType _globalAction = new GlobalActionType() {
        
        @Override
        public String getTypeName(Document doc) { return ResCvt.getString("GLOBAL_VARIABLES"); }
        
        /** Actions possibles. */
        @Override
        public boolean canAction(int type) {
            // every action except type 2
            return type != 2;
        }
        
        /** On utilise le nombre de parents comme critère de classement. */
        @Override
        public int isDataOf(Object data) {
            // Sorting uses the number of parent users. A variable used by 3 parents gives 3, one
            // with no parent collection gives Integer.MAX_VALUE, and any object that is not an
            // OLogVar gives Integer.MIN_VALUE.
            if (data instanceof OLogVar) {
                Logical log = (Logical) data; 
                Collection parent = log.getParentUsers();
                
                return  (parent == null)? 
                    Integer.MAX_VALUE: parent.size();
            }
        
            return Integer.MIN_VALUE; 
        }
        
        @Override
        public String getKeyName(Object data) {
            return  (String) ((Logical) data).getProperty("Name");
        }

        @Override
        public boolean verifyName(Document doc, String name) {
            // Names are checked in namespace 100, the same one find searches.
            return  doc.getLogicalManager().verifyName(100, name);
        }
        
        
        @Override
        public int getKeyID(Object data) {
            // The ID is stored as a CvtLong and returned here as an int.
            return (int) ((CvtLong) ((Logical) data).getProperty("ID")).Long();
        }
                
        @Override
        public boolean verifyKeyID(int num) { return (num > 0); }
                
        @Override
        public Command define(Object data, String sval, 
                int ival, boolean withAutoname) {

            OLogVar log = (OLogVar) data;
            
            // no change
            if (sval.equals(log.getProperty("Name")))  return null;
            
            // A rename is returned as a command array holding one change of the Name property. It
            // is built only when the new name differs from the current one; otherwise null is
            // returned.
            Document doc = log.getDoc();
            CmdArray cmds = new CmdArray(doc);
            cmds.add(new CmdLogChgDataProperty(doc, log, "Name", sval));
            return cmds;
        }
        
        @Override
        public Object find(Document doc, Object data, String sval, int ival) {
            DataManager mng = doc.getLogicalManager();
            // The lookup uses the name sval alone.
            return mng.findByNamespace(100, sval);
        }

        /** Compare (test identique). */
        @Override
        public int compare(Object data1, String name1, int id1, Object data2, String name2, int id2) {
            // order by ID
            return  id1 - id2;
        }       
        
        @Override
        public CmdGlobalMerge duplicate(Object data, String sval, int ival, Document doc) {
            // The duplicate command is given the new name sval and the key ID ival.
            CmdLogVarDuplicate cmd = new CmdLogVarDuplicate(doc, (OLogVar) data, sval);
            cmd.setKeyID(ival);
            return cmd;
        }
        
        @Override
        public CmdGlobalMerge merge(Object data, Object other, Document doc) {
            // Merging is delegated to a command that joins data with other in the given document.
            return new CmdLogMerge(doc, (Logical) data, (Logical) other);
        }
    };

 
}
