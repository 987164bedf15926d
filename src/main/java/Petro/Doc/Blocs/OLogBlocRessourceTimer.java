/*
 * Defines the timer bloc as a set of named properties: four condition sets, three affectation
 * expressions, a delay expression and a "delayMem" flag. The constructor fills every property, and
 * every later step finds its property by the same key. These steps are compiling, checking, XML
 * writing and reading, and Petri12 export. The CONDITIONS and AFFECTATIONS arrays drive these
 * loops, so an entry added there reaches compilation and XML content writing at once. Only
 * "delayMem" is stored as an XML attribute; the other properties are written as element content.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OLogBlocRessource;
import Petro.Export.Blocs.OExpLogBlocWithStatistic;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBlocRes;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Timer: it starts when "UserCondStart" holds (running the code "affectStart"), runs out after
 * "delay" (the elapsed time is kept when the condition falls if "delayMem"), then holds its end
 * until "UserCondEnd" holds (running "affectEnd"). "UserCondReset" resets it (running
 * "affectReset"), "UserCondResetWaiting" resets it while it waits. Its Petri12 model is the
 * prototype "Path"/"Timer".
 */
public class OLogBlocRessourceTimer extends OLogBlocRessource
{
    public static final String PROP_COND_START = "UserCondStart";
    public static final String PROP_AFFECT_START = "affectStart";
    public static final String PROP_DELAY = "delay";
    public static final String PROP_DELAY_MEM = "delayMem";
    public static final String PROP_COND_END = "UserCondEnd";
    public static final String PROP_AFFECT_END = "affectEnd";
    public static final String PROP_COND_RESET_WAITING = "UserCondResetWaiting";
    public static final String PROP_COND_RESET = "UserCondReset";
    public static final String PROP_AFFECT_RESET = "affectReset";

    /**
     * The order matters: getPetri12Exporter pairs each entry by index with a model name, so
     * UserCondStart feeds "Condition_to_start" and UserCondReset feeds "Condition_to_reset".
     */
    private static final String[] CONDITIONS = { PROP_COND_START, PROP_COND_END, PROP_COND_RESET_WAITING, PROP_COND_RESET };
    /**
     * Paired by index with "Affect_start", "Affect_end" and "Affect_reset" in getPetri12Exporter.
     */
    private static final String[] AFFECTATIONS = { PROP_AFFECT_START, PROP_AFFECT_END, PROP_AFFECT_RESET };

    public static final String ID_XML = "blocr-timer";

    /**
     * Every condition gets an empty OConditionSet, so the casts to OConditionSet in compilFormat,
     * isCorrect and writeContentXML hold from construction on. The delay defaults to 1.0, and
     * delayMem to false.
     */
    public OLogBlocRessourceTimer()
    {
        for (String cond : CONDITIONS)
            setProperty(cond, new OConditionSet());
        for (String affect : AFFECTATIONS)
            setProperty(affect, new FormatLogicals(""));
        setProperty(PROP_DELAY, new FormatLogicals("1.0"));
        setProperty(PROP_DELAY_MEM, new CvtBool(false));
    }

    @Override
    public Logical clone()
    {
        // Going through the constructor makes sure every property exists before copy overwrites
        // them with this bloc's values.
        OLogBlocRessourceTimer clone = new OLogBlocRessourceTimer();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 88;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "MENU_NET_BLOC_TIMER";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocRessourceTimer.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Timer";
    }

    /** Name of the state variable of the timer (0 stopped, 1 running, 2 ended). */
    public String getVarNameState()
    {
        return OExportUtils.getVarNameFromRdp(this, "state");
    }

    /** Name of the variable of the elapsed time. */
    public String getVarNameElapsed()
    {
        return OExportUtils.getVarNameFromRdp(this, "elapsed");
    }

    @Override
    public String getPetriFilePath()
    {
        // Uses the options of the owning document when there is one, else the application-wide
        // options. Both are read with the keys "Path" and "Timer".
        if (_doc != null)
            return (String) _doc.getDocOptions().getProperty("Path", "Timer");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Timer");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        // The delay is passed as a plain model property. Conditions and affectations are paired by
        // position with their model names, so reordering either array changes which model input
        // gets which value.
        return new OExpLogBlocWithStatistic.PropertiesExporter(new String[] { PROP_DELAY },
                CONDITIONS, new String[] { "Condition_to_start", "Condition_to_end", "Condition_to_reset_waiting", "Condition_to_reset" },
                AFFECTATIONS, new String[] { "Affect_start", "Affect_end", "Affect_reset" });
    }

    @Override
    public boolean withModelVar()
    {
        return true;
    }

    @Override
    public List<OModelVar> getModelVar()
    {
        // Builds a new list on each call with the two model variables "state" and "elapsed", each
        // labelled by a resource key.
        List<OModelVar> vars = new ArrayList<>();
        vars.add(new OModelVarBlocRes("state", "DLG_SIMUL_TIMER_STATE"));
        vars.add(new OModelVarBlocRes("elapsed", "DLG_SIMUL_TIMER_ELAPSED"));
        return vars;
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        // The superclass compiles first. Then the delay, every affectation and every condition set
        // are compiled, in that order.
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_DELAY));
        for (String affect : AFFECTATIONS)
            lfc.action(getFLProperty(affect));
        for (String cond : CONDITIONS)
            ((OConditionSet) getProperty(cond)).compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        // The &= operator always evaluates its right side, so every check still runs and adds its
        // messages after an earlier one has failed.
        boolean result = super.isCorrect(mess, opts);
        result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_DELAY), ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY"));
        for (String cond : CONDITIONS)
            result &= ((OConditionSet) getProperty(cond)).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_CONDITIONS"));
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // CvtBool.False is given as the default value of the attribute; readExternalXML reads it
        // back with the same default, false, so the two must stay in step.
        writePropertyXML(out, PROP_DELAY_MEM, CvtBool.False);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // The delay is written without a default, while each affectation is written with "" as its
        // default. Each condition set is written under its own property name.
        writeFLRessource(out, PROP_DELAY);
        for (String affect : AFFECTATIONS)
            writeFLRessource(out, affect, "");
        for (String cond : CONDITIONS)
            ((OConditionSet) getProperty(cond)).writeExternalXML(out, cond);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_DELAY_MEM, false);
    }
}
