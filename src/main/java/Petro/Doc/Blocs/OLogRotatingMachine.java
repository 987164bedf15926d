/*
 * Models a rotating machine or static equipment whose model parameters are named properties. Two
 * tables drive most of the code: MODEL_EXPRESSIONS lists the numeric expressions and MODEL_FLAGS
 * lists the boolean switches. The constructor, compilFormat, the XML writers and the XML reader
 * all loop over these tables, so a name added to one table is defaulted, compiled and saved
 * without further changes. Failure modes are held in three lists whose elements compile, validate
 * and save themselves. Keys with exactly three "$"-separated parts address properties of those
 * list elements. isCorrect checks only the parameters of the features that are switched on.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;

import Petro.Doc.BlocType;
import Petro.Doc.BlocTypeWithIcon;
import Petro.Doc.EfficiencyModel;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.LogProp.CriticalFailure;
import Petro.Doc.LogProp.OtherFailure;
import Petro.Doc.OComponentWithConditionsToRepair;
import Petro.Doc.OComponentWithContributionCountFailures;
import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.OComponentWithZoneGeo;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.Blocs.OExpLogRotatingMachine;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Rotating machine (equipment) of the network: pump, compressor, turbine, or static equipment.
 * Its capacity is "Nk" (or "NkRel" times the capacity of the group of level "NkRelTo" with
 * "WithNkRel"). It fails critically (rate "LambdaC", repair "MttrC", modes "CriticalFailures",
 * other serial failures "OtherFailures"), may have degraded ("WithDegradedFailure") or hidden
 * ("WithHidenFailure") failures, additional failures ("AdditionalFailures"), a by-pass, teething
 * problems, ageing, a start delay, failures on demand ("WithGamma"), preventive maintenances and
 * may be stopped for SIMOPS. Its Petri12 model is the prototype "Path"/"RotatingMachine", or its
 * own file ("PetriFile") for a generic machine.
 */
public class OLogRotatingMachine extends OLogBlocWithAttributsAndUtilities
        implements OComponentWithPM, OComponentWithSIMOPS, OComponentWithStat, OComponentWithZoneGeo,
        OComponentWithConditionsToRepair, OComponentWithContributionToLoss, OComponentWithContributionCountFailures,
        OComponentWithStoppedAffectation
{
    public static final String PROP_PETRI_FILE = "PetriFile";
    public static final String PROP_ENGINE_TYPE = "EngineType";
    public static final String PROP_NK = "Nk";
    public static final String PROP_NK_REL = "NkRel";
    public static final String PROP_WITH_NK_REL = "WithNkRel";
    public static final String PROP_NK_REL_TO = "NkRelTo";
    public static final String PROP_COST = "Cost";
    public static final String PROP_TEAM = "team";
    public static final String PROP_SPARE = "spare";
    public static final String PROP_CCF = "ccf";
    public static final String PROP_WITH_CF = "WithCF";
    public static final String PROP_LAMBDA_C = "LambdaC";
    public static final String PROP_MTTR_C = "MttrC";
    public static final String PROP_CRITICAL_FAILURES = "CriticalFailures";
    public static final String PROP_OTHER_FAILURES = "OtherFailures";
    public static final String PROP_WITH_ADDITIONAL_FAILURES = "withAdditionalFailures";
    public static final String PROP_ADDITIONAL_FAILURES = "AdditionalFailures";
    public static final String PROP_WITH_DEGRADED_FAILURE = "WithDegradedFailure";
    public static final String PROP_LAMBDA_D = "LambdaD";
    public static final String PROP_MTTR_D = "MttrD";
    public static final String PROP_NK_REL_D = "NkRelD";
    /**
     * This is a flag in MODEL_FLAGS, not an expression, even though its name reads like a
     * quantity.
     */
    public static final String PROP_NK_DEG_REPAIR = "NkDegRepair";
    /**
     * Has effect only together with WithDegradedFailure; see withDFImpactingCF.
     */
    public static final String PROP_DF_IMPACTING_CF = "DFImpactingCF";
    /**
     * The spelling is the key used for the XML attribute, so renaming it would stop existing files
     * from restoring this flag.
     */
    public static final String PROP_WITH_HIDDEN_FAILURE = "WithHidenFailure";
    public static final String PROP_LAMBDA_H = "LambdaH";
    public static final String PROP_TEST_PERIOD_H = "TestPeriodH";
    public static final String PROP_WITH_BYPASS = "WithByPass";
    public static final String PROP_BYPASS_DELAY = "ByPassDelay";
    public static final String PROP_WITH_TEETHING = "WithTeethingProblems";
    public static final String PROP_TEETHING_DURATION = "TeethingDuration";
    public static final String PROP_TEETHING_COEFF = "TeethingCoeff";
    public static final String PROP_WITH_AGEING = "WithAgeing";
    public static final String PROP_AGEING_ETA = "Eta";
    public static final String PROP_AGEING_BETA = "Beta";
    /**
     * Holds an EfficiencyModel enum rather than an expression, and is written and read as an enum
     * attribute.
     */
    public static final String PROP_AGEING_MODE = "EfficiencyModel";
    public static final String PROP_AGEING_REP_EFF = "AgeingRepEff";
    public static final String PROP_WITH_START_DELAY = "WithStartDelay";
    public static final String PROP_START_DELAY = "StartDelay";
    public static final String PROP_WITH_GAMMA = "WithGamma";
    public static final String PROP_GAMMA = "Gamma";

    /** Expressions given to the model of the machine (same names in the model). */
    static final String[] MODEL_EXPRESSIONS = { PROP_NK, PROP_NK_REL, PROP_COST, PROP_LAMBDA_C, PROP_MTTR_C,
        PROP_LAMBDA_D, PROP_MTTR_D, PROP_NK_REL_D, PROP_LAMBDA_H, PROP_TEST_PERIOD_H, PROP_BYPASS_DELAY,
        PROP_TEETHING_DURATION, PROP_TEETHING_COEFF, PROP_AGEING_ETA, PROP_AGEING_BETA, PROP_AGEING_REP_EFF,
        PROP_START_DELAY, PROP_GAMMA };

    /** Flags given to the model of the machine. */
    static final String[] MODEL_FLAGS = { PROP_WITH_NK_REL, PROP_WITH_CF, PROP_WITH_ADDITIONAL_FAILURES,
        PROP_WITH_DEGRADED_FAILURE, PROP_NK_DEG_REPAIR, PROP_DF_IMPACTING_CF, PROP_WITH_HIDDEN_FAILURE,
        PROP_WITH_BYPASS, PROP_WITH_TEETHING, PROP_WITH_AGEING, PROP_WITH_START_DELAY, PROP_WITH_GAMMA,
        PROP_WITH_SIMOPS, OComponentWithPM.PROP_WITH_PM };

    /**
     * Element name of this bloc in the XML files.
     */
    public static final String ID_XML = "bloc-rotating";

    /** Kinds of rotating machine, each one drawn with its own icon. */
    public enum EngineType implements BlocTypeWithIcon
    {
        /** Standard rotating machine (pump, compressor). */
        ROTATING_GENERIC_STD("TOOL_ROTATING_MACHINE_STD"),
        /** Rotating machine. */
        ROTATING_GENERIC("TOOL_ROTATING_MACHINE"),
        /** Static equipment (vessel, exchanger). */
        STATIC_GENERIC("TOOL_STATIC_EQUIPMENT");

        /**
         * Resource key of the kind. getDescKey returns it as is, and getDesc resolves it through
         * ResPetro.
         */
        private final String _desc;

        EngineType(String desc)
        {
            _desc = desc;
        }

        /** True for the rotating kinds. */
        public boolean isRotating()
        {
            // Every kind except STATIC_GENERIC counts as rotating, so a constant added later is
            // rotating unless this test changes.
            return this != STATIC_GENERIC;
        }

        @Override
        public ToolIcon createIcon()
        {
            // Each call builds a new icon; no icon is cached here.
            return new OToolRotatingMachine.MachineIcon(this);
        }

        @Override
        public String getDescKey()
        {
            return _desc;
        }

        @Override
        public String getDesc()
        {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues()
        {
            return values();
        }

        @Override
        public String toString()
        {
            // Returns the localized text, so lists that show the enum display the description
            // rather than the constant name.
            return getDesc();
        }
    }

    public OLogRotatingMachine()
    {
        // The kind is set first; the model defaults follow in a fixed order.
        setProperty(PROP_ENGINE_TYPE, EngineType.ROTATING_GENERIC_STD);
        // Every model expression is first set to "0", and the lines below then override some of
        // them. For example, LambdaD stays "0" while LambdaC becomes "1E-4". The overrides must
        // stay after this loop, or the loop would reset them to "0".
        for (String expr : MODEL_EXPRESSIONS)
            setProperty(expr, new FormatLogicals("0"));
        setProperty(PROP_NK, new FormatLogicals("100"));
        setProperty(PROP_NK_REL, new FormatLogicals("1.0"));
        setProperty(PROP_LAMBDA_C, new FormatLogicals("1E-4"));
        setProperty(PROP_MTTR_C, new FormatLogicals("10"));
        setProperty(PROP_NK_REL_D, new FormatLogicals("0.5"));
        setProperty(PROP_TEETHING_COEFF, new FormatLogicals("1.0"));
        setProperty(PROP_AGEING_ETA, new FormatLogicals("1000"));
        setProperty(PROP_AGEING_BETA, new FormatLogicals("1"));
        setProperty(PROP_AGEING_REP_EFF, new FormatLogicals("1"));
        setProperty(PROP_AGEING_MODE, EfficiencyModel.DEFAULT_MODEL);
        // Every flag, including the PM flag, starts false; WithCF is turned back on just after, so
        // critical failures are modelled by default.
        for (String flag : MODEL_FLAGS)
            setProperty(flag, new CvtBool(false));
        // This matches the reader, which also defaults WithCF to true when the attribute is
        // missing.
        setProperty(PROP_WITH_CF, new CvtBool(true));
        // The relative capacity refers to the group of level 1 unless changed.
        setProperty(PROP_NK_REL_TO, new CvtLong(1));
        setProperty(PROP_TEAM, new FormatLogicals(""));
        setProperty(PROP_SPARE, new FormatLogicals(""));
        setProperty(PROP_CCF, new FormatLogicals(""));
        setProperty(PROP_ZONE_GEO, new FormatLogicals(""));
        // Each list starts empty, so the failure loops do nothing until failures are added.
        setProperty(PROP_CRITICAL_FAILURES, new CvtList<CriticalFailure>());
        setProperty(PROP_OTHER_FAILURES, new CvtList<OtherFailure>());
        setProperty(PROP_ADDITIONAL_FAILURES, new CvtList<AdditionalFailure>());
        // The PM and planning instances are created after all plain properties are set.
        createInstancePM();
        createInstancePlanning();
    }

    @Override
    public Logical clone()
    {
        // Starts from a default instance, so properties the source lacks keep their constructor
        // defaults before copy is applied.
        OLogRotatingMachine clone = new OLogRotatingMachine();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 80;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "MENU_ARBO_ROTATINGMACHINE";
    }

    @Override
    public Class getToolClass()
    {
        return OToolRotatingMachine.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "RM";
    }

    /** The kind of machine (and its icon). */
    public EngineType getEngineType()
    {
        Object type = getProperty(PROP_ENGINE_TYPE);
        // Any other value, including null, falls back to ROTATING_GENERIC_STD, so callers always
        // get a kind.
        return (type instanceof EngineType) ? (EngineType) type : EngineType.ROTATING_GENERIC_STD;
    }

    @Override
    public BlocType getComponentSubType()
    {
        // The subtype is the engine kind, which carries the icon (see EngineType.createIcon).
        return getEngineType();
    }

    // Properties of the elements of the lists ("AdditionalFailures$0$lawRep")

    @Override
    public Object setProperty(String key, Object value)
    {
        // A key such as "AdditionalFailures$0$lawRep" splits into three parts and goes to
        // setPropertyEx. A plain key like "Nk" gives one part and goes to super. Because
        // String.split drops trailing empty strings, "a$b$" gives two parts and also goes to
        // super.
        if (key != null && key.split("\\$").length == 3)
            return setPropertyEx(this, key, value);
        return super.setProperty(key, value);
    }

    @Override
    public Object getProperty(String key)
    {
        // Uses the same three-part routing as setProperty, so a list element's property is read
        // through the key it was written with.
        if (key != null && key.split("\\$").length == 3)
            return getPropertyEx(this, key);
        return super.getProperty(key);
    }

    // Failures

    @SuppressWarnings("unchecked")
    public CvtList<AdditionalFailure> getAdditionalFailures()
    {
        // toCvtList makes sure callers always get a list, even if the property is missing or
        // stored as a plain List.
        return toCvtList(getProperty(PROP_ADDITIONAL_FAILURES));
    }

    @SuppressWarnings("unchecked")
    public CvtList<OtherFailure> getOtherFailures()
    {
        return toCvtList(getProperty(PROP_OTHER_FAILURES));
    }

    @SuppressWarnings("unchecked")
    public CvtList<CriticalFailure> getCriticalFailures()
    {
        return toCvtList(getProperty(PROP_CRITICAL_FAILURES));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static CvtList toCvtList(Object lst)
    {
        // A stored CvtList is returned as the same object, so changes made by the caller act on
        // the property itself.
        if (lst instanceof CvtList)
            return (CvtList) lst;
        CvtList result = new CvtList();
        // Another java.util.List is copied into a new CvtList, so changes to the result are not
        // stored back. Null or any other value gives a new empty list.
        if (lst instanceof java.util.List)
            result.addAll((java.util.List) lst);
        return result;
    }

    /** The degraded failures increase the rate of the critical failures (coefficient "CoeffDC"). */
    public boolean withDFImpactingCF()
    {
        // Both flags are required: DFImpactingCF alone has no effect while degraded failures are
        // off.
        return getBoolProperty(PROP_WITH_DEGRADED_FAILURE) && getBoolProperty(PROP_DF_IMPACTING_CF);
    }

    /** The machine fails on demand (probability "Gamma" at each start). */
    public boolean withGamma()
    {
        return getBoolProperty(PROP_WITH_GAMMA);
    }

    /** The machine restarts after a delay ("StartDelay"). */
    public boolean withStartDelay()
    {
        return getBoolProperty(PROP_WITH_START_DELAY);
    }

    /** A generic machine has its own Petri12 model. */
    public boolean isGeneric()
    {
        // PetriFile is read through super.getProperty. The machine counts as generic only when
        // PetriFile holds non-blank text; null, "" or spaces mean the default prototype.
        Object file = super.getProperty(PROP_PETRI_FILE);
        return file != null && !file.toString().trim().isEmpty();
    }

    /** Path of the prototype of the rotating machines in the options of the document. */
    public static String getDefaultPetriFilePath(Document doc)
    {
        if (doc != null)
            return (String) doc.getDocOptions().getProperty("Path", "RotatingMachine");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "RotatingMachine");
    }

    @Override
    public String getPetriFilePath()
    {
        if (isGeneric())
            return super.getProperty(PROP_PETRI_FILE).toString();
        // Every non-generic machine shares the prototype path from the options. When _doc is null,
        // the application options supply it.
        return getDefaultPetriFilePath(_doc);
    }

    // Variables of the model

    @Override
    public String getVarNameConditionToSimops()
    {
        // Each of these methods returns the name that OExportUtils.getVarNameFromRdp gives for the
        // named variable of this machine's model. The quoted names must match the variables of the
        // model in use.
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_simops");
    }

    @Override
    public String getVarNameConditionToShutdown()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_shutdown");
    }

    @Override
    public String getVarNameConditionToRepearFTS()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_repair_FTS");
    }

    @Override
    public String getVarNameConditionToRepearD()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_repair_D");
    }

    @Override
    public String getVarNameConditionToRepearC()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_repair_C");
    }

    @Override
    public String getVarNameConditionToRepearA()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_repair_A");
    }

    @Override
    public String getVarNameConditionToContrib()
    {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_contrib");
    }

    // Export

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogRotatingMachine();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        return true;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        // Unlike the utility output, this machine may be switched to either the utility or the
        // process network.
        return true;
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // All model expressions are compiled whatever the flags. Team, spare, ccf and zone follow,
        // then every element of the three failure lists, and finally the planning.
        for (String expr : MODEL_EXPRESSIONS)
            lfc.action(getFLProperty(expr));
        lfc.action(getFLProperty(PROP_TEAM));
        lfc.action(getFLProperty(PROP_SPARE));
        lfc.action(getFLProperty(PROP_CCF));
        lfc.action(getFLProperty(PROP_ZONE_GEO));
        for (CriticalFailure cf : getCriticalFailures())
            cf.compilFormat(lfc);
        for (OtherFailure of : getOtherFailures())
            of.compilFormat(lfc);
        for (AdditionalFailure af : getAdditionalFailures())
            af.compilFormat(lfc);
        compilFormatPlanning(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        // Each check is combined with &=, which does not short-circuit, so every check runs and
        // reports its messages even after one has failed.
        boolean result = super.isCorrect(mess, opts);
        // Only the capacity in use is checked: the relative one when WithNkRel is set, the
        // absolute "Nk" otherwise.
        if (getBoolProperty(PROP_WITH_NK_REL))
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_NK_REL), ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_REL"));
        else
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_NK), ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_TRUE"));
        // The critical rate, its MTTR and the elements of both serial-failure lists are checked
        // only when critical failures are enabled.
        if (getBoolProperty(PROP_WITH_CF)) {
            result &= OComponentUtils.isCorrectLambda(this, mess, getFLProperty(PROP_LAMBDA_C), ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA"));
            result &= OComponentUtils.isCorrectTime(getFLProperty(PROP_MTTR_C), this, mess, ResPetro.getString("DLG_EDIT_TAB_FAILURE_MTTR"), false);
            for (CriticalFailure cf : getCriticalFailures())
                result &= cf.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURES"));
            for (OtherFailure of : getOtherFailures())
                result &= of.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_OTHER_FAILURES"));
        }
        // Additional failures are checked only when their flag is set; otherwise the list may hold
        // anything.
        if (getBoolProperty(PROP_WITH_ADDITIONAL_FAILURES))
            for (AdditionalFailure af : getAdditionalFailures())
                result &= af.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_ADDITIONAL_FAILURES"));
        if (getBoolProperty(PROP_WITH_DEGRADED_FAILURE)) {
            result &= OComponentUtils.isCorrectLambda(this, mess, getFLProperty(PROP_LAMBDA_D), ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA"));
            // The degraded relative capacity is checked as a probability, since it is a fraction
            // of the nominal capacity (default 0.5).
            result &= OComponentUtils.isCorrectProba(this, mess, getFLProperty(PROP_NK_REL_D), ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_REL"));
        }
        if (getBoolProperty(PROP_WITH_AGEING)) {
            // Both ageing parameters go through the time check.
            result &= OComponentUtils.isCorrectTime(getFLProperty(PROP_AGEING_ETA), this, mess, ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA"), false);
            result &= OComponentUtils.isCorrectTime(getFLProperty(PROP_AGEING_BETA), this, mess, ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA"), false);
        }
        // The probability of failing on demand is checked only when WithGamma is set.
        if (withGamma())
            result &= OComponentUtils.isCorrectProba(this, mess, getFLProperty(PROP_GAMMA), ResPetro.getString("DLG_EDIT_TAB_FAILURE_GAMMA"));
        // Team, spare and ccf are checked whatever the flags.
        result &= getFLProperty(PROP_TEAM).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_FAILURE_TEAM"), true);
        result &= getFLProperty(PROP_SPARE).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_FAILURE_SPARE"), true);
        result &= getFLProperty(PROP_CCF).isCorrect(this, mess, opts, ResPetro.getString("DLG_BLOC_CCF_LAMBDA"), true);
        result &= isCorrectPlanning(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_PERIOD_MAINTENANCE"));
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        writePropertyXML(out, PROP_PETRI_FILE);
        // The engine type and ageing mode are given their constructor defaults as the writer's
        // default values.
        writeEnumPropertyXML(out, PROP_ENGINE_TYPE, EngineType.ROTATING_GENERIC_STD);
        writeEnumPropertyXML(out, PROP_AGEING_MODE, EfficiencyModel.DEFAULT_MODEL);
        // NkRelTo is written against the default CvtLong(1), the value the constructor and the
        // reader use.
        writePropertyXML(out, PROP_NK_REL_TO, new CvtLong(1));
        for (String flag : MODEL_FLAGS)
            if (!OComponentWithPM.PROP_WITH_PM.equals(flag))
                writePropertyXML(out, flag);
        writeAttributXMLPM(out);
        writeAttributXMLPlanning(out);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // Each model expression is saved as content under its own property name, the same name the
        // model uses.
        for (String expr : MODEL_EXPRESSIONS)
            writeFLRessource(out, expr);
        writeFLRessource(out, PROP_TEAM, "");
        writeFLRessource(out, PROP_SPARE, "");
        writeFLRessource(out, PROP_CCF, "");
        writeFLRessource(out, PROP_ZONE_GEO, "");
        // Each failure element writes itself, with its list's property name passed as the tag.
        for (CriticalFailure cf : getCriticalFailures())
            cf.writeExternalXML(out, PROP_CRITICAL_FAILURES);
        for (OtherFailure of : getOtherFailures())
            of.writeExternalXML(out, PROP_OTHER_FAILURES);
        for (AdditionalFailure af : getAdditionalFailures())
            af.writeExternalXML(out, PROP_ADDITIONAL_FAILURES);
        writeContentXMLPlanning(out);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        // The model file is read first, so isGeneric and getPetriFilePath see the saved value.
        readStringPropertyXML(attMap, helper, PROP_PETRI_FILE, true, null);
        readEnumPropertyXML(attMap, helper, PROP_ENGINE_TYPE, EngineType.class, EngineType.ROTATING_GENERIC_STD);
        readEnumPropertyXML(attMap, helper, PROP_AGEING_MODE, EfficiencyModel.class, EfficiencyModel.DEFAULT_MODEL);
        // A missing NkRelTo reads as 1.
        readLongPropertyXML(attMap, helper, PROP_NK_REL_TO, 1);
        for (String flag : MODEL_FLAGS)
            if (!OComponentWithPM.PROP_WITH_PM.equals(flag))
                readBoolPropertyXML(attMap, helper, flag, PROP_WITH_CF.equals(flag));
        readExternalXMLPM(attMap, helper);
        readExternalXMLPlanning(attMap, helper);
    }
}
