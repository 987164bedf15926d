/*
 * Models a repair-team resource bloc. The constructor gives every property a default.
 * compilFormat, isCorrect and the XML methods each run the inherited step first and then handle
 * the team's own properties. Compiling covers every team expression, the daily hours, the zones,
 * the condition and the planning, while isCorrect checks only the parts that the flags and the
 * AvailableMode select. The team is the periods provider of its detailed period set, linked at
 * construction and again after XML reading. Its Petri12 prototype path comes from the document
 * options, or from the application's options when there is no document.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OLogBlocRessource;
import Petro.Export.Blocs.OExpLogBlocRessourceTeam;
import Petro.Export.OComponentExportPetri12;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.WithPlanning;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBlocRes;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Repair team: "TeamCount" repairers repair and maintain the equipments. A team may need a
 * mobilisation ("WithMob": delay "MobTime", costs "CostMob" and "CostHourMob", failures to start
 * "NbFailToStart"), travel between geographic zones ("WithZones": the matrix of travel times
 * "Zones" between the depot and the zones), work only some hours ("WithHours": "StartHour" to
 * "StopHour", or per day of the week with "WithHoursWeek") and be available always, under a
 * condition ("AvailableCond") or by planning ("detailed" and "periodic" periods). Its Petri12
 * model is the prototype "Path"/"Team".
 */
public class OLogBlocRessourceTeam extends OLogBlocRessource implements CvtPeriodsProvider, WithPlanning
{
    /**
     * Keys under which the constructor stores the team properties and under which the XML methods
     * below write and read them.
     */
    public static final String PROP_TEAM_COUNT = "TeamCount";
    public static final String PROP_COST_HOUR = "CostHour";
    public static final String PROP_COST_HOUR_AVAILABLE = "CostHourAvailable";
    public static final String PROP_WITH_MOB = "WithMob";
    public static final String PROP_WITH_ZONES = "WithZones";
    public static final String PROP_NB_FAIL_TO_START = "NbFailToStart";
    public static final String PROP_COST_MOB = "CostMob";
    public static final String PROP_COST_HOUR_MOB = "CostHourMob";
    public static final String PROP_MOB_TIME = "MobTime";
    public static final String PROP_ZONES = "Zones";
    public static final String PROP_NEVER_STOP_IF_STARTED = "NeverStopIfStarted";
    public static final String PROP_WITH_HOURS = "WithHours";
    public static final String PROP_START_HOUR = "StartHour";
    public static final String PROP_STOP_HOUR = "StopHour";
    public static final String PROP_WITH_HOURS_WEEK = "WithHoursWeek";
    public static final String PROP_AVAILABLE_MODE = "AvailableMode";
    public static final String PROP_AVAILABLE_COND = "AvailableCond";
    public static final String PROP_PLANNING_DETAILED = "detailed";
    public static final String PROP_PLANNING_PERIODIC = "periodic";

    /** Working hours are given for each day of the week (monday to sunday). */
    public static final String[] PROPERTIES_WITH_HOURS_DAY = { "WithHoursDay1", "WithHoursDay2", "WithHoursDay3",
        "WithHoursDay4", "WithHoursDay5", "WithHoursDay6", "WithHoursDay7" };
    /**
     * Entry i is the start hour of the same day i as in PROPERTIES_WITH_HOURS_DAY (0 monday to 6
     * sunday); PROPERTIES_STOP_HOUR_DAY uses the same index for the stop hour.
     */
    public static final String[] PROPERTIES_START_HOUR_DAY = { "StartHourDay1", "StartHourDay2", "StartHourDay3",
        "StartHourDay4", "StartHourDay5", "StartHourDay6", "StartHourDay7" };
    public static final String[] PROPERTIES_STOP_HOUR_DAY = { "StopHourDay1", "StopHourDay2", "StopHourDay3",
        "StopHourDay4", "StopHourDay5", "StopHourDay6", "StopHourDay7" };

    /** Expressions of the team. */
    private static final String[] EXPRESSIONS = { PROP_TEAM_COUNT, PROP_COST_HOUR, PROP_COST_HOUR_AVAILABLE,
        PROP_NB_FAIL_TO_START, PROP_COST_MOB, PROP_COST_HOUR_MOB, PROP_MOB_TIME, PROP_START_HOUR, PROP_STOP_HOUR };

    public static final String ID_XML = "blocr-team";

    /** Availability of the team. */
    public enum AvailableMode implements EnumWithDesc
    {
        /** Always available. */
        ALWAYS("DLG_BLOC_TEAM_AVAILABLE_ALWAYS"),
        /** Available while the condition holds. */
        CONDITION("DLG_BLOC_TEAM_AVAILABLE_CONDITION"),
        /** Available out of the periods of the planning. */
        PLANNING("DLG_BLOC_TEAM_AVAILABLE_PLANNING");

        /**
         * Resource key, resolved through ResPetro on each getDesc call rather than stored as text.
         */
        private final String _desc;

        AvailableMode(String desc)
        {
            _desc = desc;
        }

        @Override
        public String getDesc()
        {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues()
        {
            // Returns all three constants.
            return values();
        }

        @Override
        public String toString()
        {
            return getDesc();
        }
    }

    public OLogBlocRessourceTeam()
    {
        // Defaults: one repairer, zero costs and delays, mobilisation, zones and working hours
        // off, a day from 8 to 17, and always available.
        setProperty(PROP_TEAM_COUNT, new FormatLogicals("1"));
        setProperty(PROP_COST_HOUR, new FormatLogicals("0"));
        setProperty(PROP_COST_HOUR_AVAILABLE, new FormatLogicals("0"));
        setProperty(PROP_WITH_MOB, new CvtBool(false));
        setProperty(PROP_WITH_ZONES, new CvtBool(false));
        setProperty(PROP_NB_FAIL_TO_START, new FormatLogicals("0"));
        setProperty(PROP_COST_MOB, new FormatLogicals("0"));
        setProperty(PROP_COST_HOUR_MOB, new FormatLogicals("0"));
        setProperty(PROP_MOB_TIME, new FormatLogicals("0"));
        setProperty(PROP_ZONES, new AssocValues());
        setProperty(PROP_NEVER_STOP_IF_STARTED, new CvtBool(false));
        setProperty(PROP_WITH_HOURS, new CvtBool(false));
        setProperty(PROP_START_HOUR, new FormatLogicals("8"));
        setProperty(PROP_STOP_HOUR, new FormatLogicals("17"));
        setProperty(PROP_WITH_HOURS_WEEK, new CvtBool(false));
        // i < 5 is true for indices 0 to 4 only; readExternalXML passes the same i < 5 as the
        // default for each day flag.
        for (int i = 0; i < 7; i++) {
            // Du lundi au vendredi par défaut.
            setProperty(PROPERTIES_WITH_HOURS_DAY[i], new CvtBool(i < 5));
            setProperty(PROPERTIES_START_HOUR_DAY[i], new FormatLogicals("8"));
            setProperty(PROPERTIES_STOP_HOUR_DAY[i], new FormatLogicals("17"));
        }
        setProperty(PROP_AVAILABLE_MODE, AvailableMode.ALWAYS);
        setProperty(PROP_AVAILABLE_COND, new OConditionSet());
        CvtPeriodSet detailed = new CvtPeriodSet();
        // The detailed set takes this team as its periods provider; readExternalXML sets it again
        // after reading.
        detailed.setPeriodsProvider(this);
        setProperty(PROP_PLANNING_DETAILED, detailed);
        // Periodic planning starts as an empty list of period sets.
        setProperty(PROP_PLANNING_PERIODIC, new CvtList<CvtPeriodSet>());
    }

    @Override
    public Logical clone()
    {
        // The constructor defaults come first, then copy is given this bloc.
        OLogBlocRessourceTeam clone = new OLogBlocRessourceTeam();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 84;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "MENU_NET_BLOC_TEAM";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocRessourceTeam.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Team";
    }

    /** Path of the prototype of the teams in the options of the document (or of the application). */
    public static String getDefaultPetriFilePath(Document doc)
    {
        // With a null document the application's document options are used; the Path/Team option
        // is cast to String, so a value of another type throws ClassCastException.
        if (doc != null)
            return (String) doc.getDocOptions().getProperty("Path", "Team");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Team");
    }

    @Override
    public String getPetriFilePath()
    {
        // Uses the _doc field; when it is null the path comes from the application options.
        return getDefaultPetriFilePath(_doc);
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocRessourceTeam();
    }

    public AvailableMode getAvailableMode()
    {
        Object mode = getProperty(PROP_AVAILABLE_MODE);
        // A missing value or one of another type reads as ALWAYS, so this method never returns
        // null.
        return (mode instanceof AvailableMode) ? (AvailableMode) mode : AvailableMode.ALWAYS;
    }

    // Planning

    /** The dated periods of unavailability. */
    public CvtPeriodSet getPlanningDetailed()
    {
        // The cast yields null when the property is absent; the callers below check for null.
        return (CvtPeriodSet) getProperty(PROP_PLANNING_DETAILED);
    }

    /** The periodic periods of unavailability. */
    @SuppressWarnings("unchecked")
    public List<CvtPeriodSet> getPlanningPeriodic()
    {
        Object lst = getProperty(PROP_PLANNING_PERIODIC);
        // A null property gives a new empty list, so entries added to it are not stored on the
        // bloc.
        return lst == null ? new ArrayList<CvtPeriodSet>() : (List<CvtPeriodSet>) lst;
    }

    /** Compiles the expressions of the planning. */
    public void compilFormatPlanning(FormatLogsCompiler lfc)
    {
        // A null detailed set and null periodic entries are skipped.
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.compilFormat(lfc);
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                set.compilFormat(lfc);
    }

    @Override
    public boolean withModelVar()
    {
        return true;
    }

    @Override
    public List<OModelVar> getModelVar()
    {
        List<OModelVar> vars = new ArrayList<>();
        // Three simulation variables, available, busy and waiting, each built with its name and a
        // resource key.
        vars.add(new OModelVarBlocRes("Team_available", "DLG_SIMUL_TEAM_AVAILABLE"));
        vars.add(new OModelVarBlocRes("Team_busy", "DLG_SIMUL_TEAM_BUSY"));
        vars.add(new OModelVarBlocRes("Team_waiting", "DLG_SIMUL_TEAM_WAITING"));
        return vars;
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        // Compiles, in order, the inherited expressions, the nine team expressions, the start and
        // stop hours of all seven days, the zone matrix, the availability condition and the
        // planning. This happens whatever the flags are set to, whereas isCorrect checks only the
        // active parts.
        super.compilFormat(lfc);
        for (String prop : EXPRESSIONS)
            lfc.action(getFLProperty(prop));
        for (int i = 0; i < 7; i++) {
            lfc.action(getFLProperty(PROPERTIES_START_HOUR_DAY[i]));
            lfc.action(getFLProperty(PROPERTIES_STOP_HOUR_DAY[i]));
        }
        ((CompilFormater) getProperty(PROP_ZONES)).compilFormat(lfc);
        ((OConditionSet) getProperty(PROP_AVAILABLE_COND)).compilFormat(lfc);
        compilFormatPlanning(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        // The team count and both hourly costs are always checked; &= keeps evaluating after a
        // failure, so every message reaches mess.
        boolean result = super.isCorrect(mess, opts);
        result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_TEAM_COUNT), ResPetro.getString("DLG_BLOC_TEAM_COUNT"));
        result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_COST_HOUR), ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR"));
        result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_COST_HOUR_AVAILABLE), ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR_AVAILABLE"));
        // Mobilisation time, costs and the fail-to-start count are checked only when WithMob is
        // true.
        if (getBoolProperty(PROP_WITH_MOB)) {
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_MOB_TIME), ResPetro.getString("DLG_BLOC_TEAM_MOB_TIME"));
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_COST_MOB), ResPetro.getString("DLG_BLOC_TEAM_COST_MOB"));
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_COST_HOUR_MOB), ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR_MOB"));
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_NB_FAIL_TO_START), ResPetro.getString("DLG_BLOC_TEAM_NB_FAIL_TO_START"));
        }
        if (getBoolProperty(PROP_WITH_HOURS)) {
            // With per-day hours, each enabled day is checked on its own hours and the single
            // StartHour/StopHour pair is ignored; otherwise only that pair is checked.
            if (getBoolProperty(PROP_WITH_HOURS_WEEK)) {
                for (int i = 0; i < 7; i++) {
                    // Days whose flag is off are skipped, so their hours raise no error; with the
                    // defaults, indices 5 and 6 are skipped.
                    if (!getBoolProperty(PROPERTIES_WITH_HOURS_DAY[i]))
                        continue;
                    result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROPERTIES_START_HOUR_DAY[i]), ResPetro.getString("DLG_BLOC_TEAM_START_HOUR"));
                    result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROPERTIES_STOP_HOUR_DAY[i]), ResPetro.getString("DLG_BLOC_TEAM_STOP_HOUR"));
                }
            } else {
                result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_START_HOUR), ResPetro.getString("DLG_BLOC_TEAM_START_HOUR"));
                result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_STOP_HOUR), ResPetro.getString("DLG_BLOC_TEAM_STOP_HOUR"));
            }
        }
        // ALWAYS adds no check; CONDITION checks the condition set; PLANNING checks every period
        // of the detailed set and of each non-null periodic set.
        switch (getAvailableMode()) {
        case CONDITION:
            result &= ((OConditionSet) getProperty(PROP_AVAILABLE_COND)).isCorrect(this, mess, opts, ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_CONDITION"));
            break;
        case PLANNING:
            CvtPeriodSet detailed = getPlanningDetailed();
            if (detailed != null)
                for (CvtPeriod period : detailed.getPeriods())
                    result &= period.isCorrect(this, mess, opts, ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_PLANNING"));
            for (CvtPeriodSet set : getPlanningPeriodic())
                if (set != null)
                    for (CvtPeriod period : set.getPeriods())
                        result &= period.isCorrect(this, mess, opts, ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_PLANNING"));
            break;
        default:
            break;
        }
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        // Boolean flags and the mode go into the attributes, each passed its default (false,
        // ALWAYS); readExternalXML reads the same keys with the same defaults, except the day
        // flags, which are passed no default here but i < 5 when read.
        super.writeAttributXML(out);
        writePropertyXML(out, PROP_WITH_MOB, CvtBool.False);
        writePropertyXML(out, PROP_WITH_ZONES, CvtBool.False);
        writePropertyXML(out, PROP_NEVER_STOP_IF_STARTED, CvtBool.False);
        writePropertyXML(out, PROP_WITH_HOURS, CvtBool.False);
        writePropertyXML(out, PROP_WITH_HOURS_WEEK, CvtBool.False);
        for (int i = 0; i < 7; i++)
            writePropertyXML(out, PROPERTIES_WITH_HOURS_DAY[i]);
        writeEnumPropertyXML(out, PROP_AVAILABLE_MODE, AvailableMode.ALWAYS);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        // Content order: inherited content, the nine expressions, the hours of each day, the
        // zones, the condition, then the detailed planning and one element per non-null periodic
        // set under the same key.
        super.writeContentXML(out);
        for (String prop : EXPRESSIONS)
            writeFLRessource(out, prop);
        for (int i = 0; i < 7; i++) {
            writeFLRessource(out, PROPERTIES_START_HOUR_DAY[i]);
            writeFLRessource(out, PROPERTIES_STOP_HOUR_DAY[i]);
        }
        ((AssocValues) getProperty(PROP_ZONES)).writeExternalXML(out, PROP_ZONES);
        ((OConditionSet) getProperty(PROP_AVAILABLE_COND)).writeExternalXML(out, PROP_AVAILABLE_COND);
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.writeExternalXML(out, PROP_PLANNING_DETAILED);
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                set.writeExternalXML(out, PROP_PLANNING_PERIODIC);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        // Reads the flags and the mode written by writeAttributXML, after the inherited
        // attributes, passing i < 5 as the day default, the same rule the constructor uses.
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_WITH_MOB, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_ZONES, false);
        readBoolPropertyXML(attMap, helper, PROP_NEVER_STOP_IF_STARTED, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_HOURS, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_HOURS_WEEK, false);
        for (int i = 0; i < 7; i++)
            readBoolPropertyXML(attMap, helper, PROPERTIES_WITH_HOURS_DAY[i], i < 5);
        readEnumPropertyXML(attMap, helper, PROP_AVAILABLE_MODE, AvailableMode.class, AvailableMode.ALWAYS);
        // Binds this team as periods provider of the detailed set in place after reading, as the
        // constructor does for its own set.
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.setPeriodsProvider(this);
    }
}
