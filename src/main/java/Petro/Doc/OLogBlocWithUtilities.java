/*
 * Adds a utilities condition set to a block unit with flow. Checking, format compilation and XML
 * writing each run the parent's step first and then handle that set. It also builds the names of
 * the three utility variables from the export name.
 */
package Petro.Doc;

import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/** Block unit with flow of utilities and value without formats. 
 */
public abstract class OLogBlocWithUtilities extends OLogBlocWithFlow implements OComponentWithUtilities {
    
    /** Create with default properties. */
    public OLogBlocWithUtilities() {
        super();
        // Every other method casts this property to OConditionSet, so it must be set here.
        setProperty(PROP_UTILITIES, new OConditionSet());
    }


    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);

        OConditionSet cond = (OConditionSet) getProperty(PROP_UTILITIES);
        // Both checks always run, because &= evaluates its right side even when result is already
        // false, so messages from both are reported. The second call adds a true flag.
        result &= cond.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_UTILITY"));
        result &= cond.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_UTILITY"), true);

        return result;
    }


    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);

        OConditionSet set = (OConditionSet) getProperty(PROP_UTILITIES);
        // Without this call, the values inside the set would not be compiled.
        set.compilFormat(lfc); //important to compile also values
    }


    @Override
    public void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);

        OConditionSet set = (OConditionSet) getProperty(PROP_UTILITIES);
        set.writeExternalXML(out, PROP_UTILITIES); 
    }



    @Override
    public String getVarNameConditionUtilitiesK() {
        // The name is the export name plus "_" plus the enum constant's name. For example, export
        // "B1" gives "B1_condition_utilities_K". The other two getters follow the same pattern.
        return getExport() + "_" + UtilityFlow.condition_utilities_K.name();
    }

    @Override
    public String getVarNameConditionUtilitiesP() {
        return getExport() + "_" + UtilityFlow.condition_utilities_P.name();
    }

    @Override
    public String getVarNameDuc() {
        return getExport() + "_" + UtilityFlow.Duc.name();
    }


}
