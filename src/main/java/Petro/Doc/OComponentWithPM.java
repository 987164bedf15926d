package Petro.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.WithPlanning;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Component with preventive maintenance (PM). The planning of the maintenances is held by two
 * properties: "detailed", one set of dated periods, and "periodic", a list of sets of periods
 * repeated periodically. "withPM" switches the maintenances on, "PMTeam" names the repair team
 * doing them.
 * <p>
 * The default methods give the storage, XML and checks of these properties, so that every
 * component (bloc or connector) handles them the same way.
 */
public interface OComponentWithPM extends OComponentWithRdp, CvtPeriodsProvider, WithPlanning {

    public static final String PROP_WITH_PM = "withPM";
    public static final String PROP_PM_TEAM = "PMTeam";
    public static final String PROP_PLANNING_DETAILED = "detailed";
    public static final String PROP_PLANNING_PERIODIC = "periodic";

    /** Creates the properties of the maintenances (no maintenance, no team). */
    public default void createInstancePM() {
        // Maintenances start switched off, with an empty team expression.
        setProperty(PROP_WITH_PM, new CvtBool(false));
        setProperty(PROP_PM_TEAM, new FormatLogicals(""));
    }

    /** Creates an empty planning. */
    public default void createInstancePlanning() {
        CvtPeriodSet detailed = new CvtPeriodSet();
        // The detailed set is linked to this component as its periods provider.
        detailed.setPeriodsProvider(this);
        setProperty(PROP_PLANNING_DETAILED, detailed);
        // The periodic sets start as an empty list.
        setProperty(PROP_PLANNING_PERIODIC, new CvtList<CvtPeriodSet>());
    }

    /** The set of dated periods. */
    public default CvtPeriodSet getPlanningDetailed() {
        return (CvtPeriodSet) getProperty(PROP_PLANNING_DETAILED);
    }

    /** The sets of periodic periods. */
    @SuppressWarnings("unchecked")
    public default List<CvtPeriodSet> getPlanningPeriodic() {
        // When the property is missing, a new empty list is returned, and anything added to it is
        // not stored on the component.
        Object lst = getProperty(PROP_PLANNING_PERIODIC);
        return lst == null ? new ArrayList<CvtPeriodSet>() : (List<CvtPeriodSet>) lst;
    }

    /** True when the maintenances are switched off or no period is planned. */
    public default boolean isEmptyPlanning() {
        // Only an explicit false switches the planning off; a missing withPM goes on to look at
        // the periods.
        Boolean with = getBoolProperty(PROP_WITH_PM);
        if (with != null && !with.booleanValue())
            return true;
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null && !detailed.getPeriods().isEmpty())
            return false;
        // Null periodic sets are skipped; one non-empty set is enough to make the planning
        // non-empty.
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null && !set.getPeriods().isEmpty())
                return false;
        return true;
    }

    /** Every period of the planning (dated then periodic ones) in one set. */
    public default CvtPeriodSet getAllPeriodsInOne() {
        // The dated periods come first, then those of each periodic set in list order.
        List<CvtPeriod> periods = new ArrayList<>();
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            periods.addAll(detailed.getPeriods());
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                periods.addAll(set.getPeriods());
        CvtPeriodSet all = new CvtPeriodSet();
        // The merged set gets this component as its provider, like the detailed set.
        all.setPeriodsProvider(this);
        all.setPeriods(periods);
        return all;
    }

    /** The repair team doing the maintenances, null when none is chosen. */
    public default OLogBlocRessourceTeam getPMTeam() {
        FormatLogicals fl = getFLProperty(PROP_PM_TEAM);
        if (fl == null)
            return null;
        // Only the first logical counts; a logical that is not a repair team gives null.
        Logical log = fl.getFirstLogical();
        return (log instanceof OLogBlocRessourceTeam) ? (OLogBlocRessourceTeam) log : null;
    }

    // XML

    public default void readExternalXMLPM(Map attMap, XMLHelperReader helper) throws SAXParseException {
        ((Logical) this).readBoolPropertyXML(attMap, helper, PROP_WITH_PM, false);
    }

    public default void writeAttributXMLPM(IndentWriter out) throws IOException {
        ((Logical) this).writePropertyXML(out, PROP_WITH_PM, CvtBool.False);
    }

    public default void writeContentXMLPM(IndentWriter out) throws IOException {
        ((Logical) this).writeFLRessource(out, PROP_PM_TEAM, "");
    }

    public default void readExternalXMLPlanning(Map attMap, XMLHelperReader helper) throws SAXParseException {
        // Les périodes sont lues comme contenu de l'élément (voir writeContentXMLPlanning).
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.setPeriodsProvider(this);
    }

    public default void writeAttributXMLPlanning(IndentWriter out) throws IOException {
        // Le planning n'a pas d'attribut, il est écrit en contenu.
    }

    public default void writeContentXMLPlanning(IndentWriter out) throws IOException {
        // The team is written inside the planning content, ahead of the periods.
        writeContentXMLPM(out);
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.writeExternalXML(out, PROP_PLANNING_DETAILED);
        // Each periodic set is written under the same name "periodic", one element per set, in
        // list order.
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                set.writeExternalXML(out, PROP_PLANNING_PERIODIC);
    }

    // Compilation

    public default void compilFormatPlanning(FormatLogsCompiler lfc) {
        // The team is compiled before the periods.
        FormatLogicals team = getFLProperty(PROP_PM_TEAM);
        if (team != null)
            lfc.action(team);
        CvtPeriodSet detailed = getPlanningDetailed();
        if (detailed != null)
            detailed.compilFormat(lfc);
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                set.compilFormat(lfc);
    }

    /**
     * Checks the planning: every period must be correct and, when maintenances are planned, the
     * team must be known.
     */
    public default boolean isCorrectPlanning(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String desc) {
        boolean result = true;
        CvtPeriodSet detailed = getPlanningDetailed();
        // The &= does not short-circuit, so every period is checked and every message is reported.
        if (detailed != null)
            for (CvtPeriod period : detailed.getPeriods())
                result &= period.isCorrect(log, mess, opts, desc);
        for (CvtPeriodSet set : getPlanningPeriodic())
            if (set != null)
                for (CvtPeriod period : set.getPeriods())
                    result &= period.isCorrect(log, mess, opts, desc);
        FormatLogicals team = getFLProperty(PROP_PM_TEAM);
        // A detached team expression is reported whether or not any period is planned.
        if (team != null && team.withDetach()) {
            GRIFMessageLog.addLogicalError(mess, log, desc + " : " + ResPetro.getString("DLG_EDIT_TAB_FAILURE_TEAM"));
            result = false;
        }
        return result;
    }
}
