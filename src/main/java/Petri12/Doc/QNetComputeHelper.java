/*
 * Connects a Petri-net document to a case-analysis run and writes the net as Moca text.
 * createConnectionMap registers the document's logicals and its page-ordered transitions under
 * string keys, and createTarget later resolves engine identifiers back to them using the same
 * keys. verifyModel checks the run options before a run. writeDataEngine and printToMoca both
 * refresh the DelayHistory option and then call generateMocaData, which writes a whole net block
 * from the DataManager held in _mng. printDeclToMoca and printInitToMoca write the table
 * declarations and initial values inside that block.
 */
package Petri12.Doc;

import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.EngineComputeHelper;

import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaEngineManager;
import Moca.MocaDynAlgo;
import Moca.MocaOptions;
import Moca.ResMoca;

import Petri.Doc.PLogCst;
import Petri.Doc.PLogTab;
import Petri.Doc.PLogTrans;
import Petri.Doc.PLogVar;
import Petri.Doc.PToolTrans;

import Petri12.Computation.CATargetPlace;
import Petri12.Computation.CATargetTab;
import Petri12.Computation.CATargetTrans;
import Petri12.QDoc;
import Petri12.Res.ResPetri12;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * One helper serves one document: every lookup of logicals, pages and the mediator goes through
 * the manager passed to the constructor and kept in _mng.
 */
public class QNetComputeHelper implements EngineComputeHelper, Petri.Doc.PNetComputeHelper {
    public QNetComputeHelper(QNetManager qNetManager) {
        this._mng = qNetManager;
    }

    private Document getDoc() {
        return this._mng.getDoc();
    }

    @Override
    public void createConnectionMap(CaseAnalysis ca) {

        // Type 100, 106 and 105 logicals are keyed by their Name property, type 3 by ID and type
        // 108 by Name through toString. createTarget looks them up with these same keys, so any
        // change to a key here must be mirrored there.
        Iterator<? extends Logical> it = this._mng.iterator(100);
        while (it.hasNext()) {
            Logical logical = it.next();
            ca.addConnection(100, (String) logical.getProperty("Name"), logical);
        }
        it = this._mng.iterator(106);
        while (it.hasNext()) {
            Logical logical = it.next();
            ca.addConnection(106, (String) logical.getProperty("Name"), logical);
        }
        it = this._mng.iterator(105);
        while (it.hasNext()) {
            Logical logical = it.next();
            ca.addConnection(105, (String) logical.getProperty("Name"), logical);
        }
        it = this._mng.iterator(3);
        while (it.hasNext()) {
            Logical logical = it.next();
            // Type 3 keys use the ID property, the same value that generateMocaData writes after
            // PL: and after # in the initial markings.
            ca.addConnection(3, logical.getProperty("ID").toString(), logical);
        }

        it = this._mng.iterator(108);
        while (it.hasNext()) {
            Logical logical = it.next();
            ca.addConnection(108, logical.getProperty("Name").toString(), logical);
        }

        // Transitions are numbered in page order, starting at 1
        int cpt = 1;
        // Uses the same page-then-graphic walk as the network description in generateMocaData. For
        // example, two transitions on the first page and one on the second get the keys 1, 2 and
        // 3.
        Iterator i = this.getDoc().getGraphicManager().pageIterator();
        Mediator med = this.getDoc().getMediator();
        while (i.hasNext()) {
            Page pg = (Page) i.next();
            Iterator gI = pg.iterator();
            while (gI.hasNext()) {
                ToolGraph grph = (ToolGraph) gI.next();
                // Only PToolTrans graphics advance cpt, so other graphics on a page leave the
                // numbering unchanged.
                if (grph instanceof PToolTrans) {
                        PLogTrans tr = (PLogTrans) med.getLogical(grph);
                        ca.addConnection(4, String.valueOf(cpt), tr);
                        cpt ++;
                } 
            } 
        }
    }

    /**
     * Resolves an engine identifier into a target. The unquoted name is tried among type 100 and
     * type 106 logicals, then as a table element, and otherwise only under the requested type. A
     * name that matches nothing yields a CATargetNotConnected rather than null.
     */
    @Override
    public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {

        String nameInGRIF = DataManager.unQuote(engineID);

        // Both types are tried in the order 100 then 106, so a type 106 request can resolve to a
        // type 100 logical and the reverse.
        if ((dataType == 106) || (dataType == 100)) {
            Logical existingLog = ca.getLogical(100, nameInGRIF, onComputedDoc);
            if (existingLog != null) {
                return new CATargetLogical(existingLog, engineID);
            }
            existingLog = ca.getLogical(106, nameInGRIF, onComputedDoc);
            if (existingLog != null) {
                return new CATargetLogical(existingLog, engineID);
            }
            // Table element names have the form <table>_<index>
            int l = nameInGRIF.lastIndexOf("_");
            // Splitting at the last underscore keeps underscores inside table names. For example,
            // T_a_3 gives table T_a and index 3.
            if (l != -1) {
                String tabName = nameInGRIF.substring(0, l);
                String tabIndex = nameInGRIF.substring(l + 1);
                // A non-numeric suffix leaves index at -1, so a name like T_x is not taken as a
                // table element and falls through to the lookup below.
                int index = -1;
                try {
                    index = Integer.parseInt(tabIndex);
                } catch (final NumberFormatException e) {
                }

                existingLog = ca.getLogical(105, tabName, onComputedDoc);
                // Only an index of 1 or more is accepted, so T_0 falls through. The parsed index
                // is passed on without being checked against the table size.
                if (existingLog != null && index > 0) {
                    return new CATargetTab(existingLog, engineID, index);
                }
            }
        }

        // For types 100 and 106 this repeats a lookup that already failed above, so those types
        // end in CATargetNotConnected here.
        Logical existingLog = ca.getLogical(dataType, nameInGRIF, onComputedDoc);
        if (existingLog == null) {
            return new CATargetNotConnected(engineID);
        }

        // Type 4 keys are the page-order counters from createConnectionMap, and type 3 keys are
        // place IDs.
        if (dataType == 4) {
            return new CATargetTrans(existingLog, engineID);
        }

        if (dataType == 3) {
            return new CATargetPlace(existingLog, engineID);
        }

        if ((dataType == 108) || (dataType == 105)) {
            return new CATargetLogical(existingLog, engineID);
        }

        assert (false);
        return null;
    }

    @Override
    public boolean verifyModel(CaseAnalysis ca, Util.Logging.GRIFMessages sb) {
        boolean result = true;
        final Computation.Case.CAParams opts = ca.getParams();
        final boolean seqgen = opts.isProperty("Moca", "SeqGenMode");
        // In sequence-generation mode, a SEQGEN attribute linked to type 4 must exist. The
        // SeqGenTgt option must also name a QLogVar that is observed and has withGRIFEtatStat
        // true.
        if (seqgen) {
            final Attribut att = (Attribut) this._mng.findByName(108, "SEQGEN");

            if (att == null || !att.getLinkedDataTypes().contains(4)) {
                sb.addError(ResPetri12.getString("VERIFY_SEQGEN_MISSING_ATTRIBUT"));
                result = false;
            }


            final FormatLogicals fl = (FormatLogicals) opts.getProperty("Moca", "SeqGenTgt");
            Logical logTgt = null;
            if (fl != null) {
                logTgt = fl.getFirstLogical();
            }
            // A missing option, a format with no first logical, or a target of another class all
            // lead to the same global value error.
            if (logTgt != null && logTgt instanceof QLogVar) {
                if (!logTgt.isBoolProperty("Observed") || !((QLogVar) logTgt).withGRIFEtatStat()) {
                    sb.addError(ResMoca.getString("DLG_DATABOX_SEQGEN_TARGET") + "\n"
                            + MessageFormat.format(ResPetri12.getString("VERIFY_VAR_OBS_NO_STAT_TYPE"),
                                    logTgt.getUserUnderstandableName()));
                    result = false;
                }
            } else {
                sb.addError(ResMoca.getString("DLG_DATABOX_SEQGEN_TARGET") + "\n"
                        + ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
                result = false;
            }
        }
        final long nbHst = opts.getLongProperty("Moca", "NbrHistory");
        // With OldSeedMngt the history count is capped at 1E9, otherwise at 1E13. For example, 2E9
        // histories fail only under the old seed management.
        if (opts.isProperty("Moca", "OldSeedMngt") && (nbHst > 1.e9d)) {
            sb.addError(ResMoca.getString("DLG_MSG_DATABOX_NB_H") + "\n" + nbHst + ">1E9");
            result = false;
        } else if (nbHst > 1.e13d) {
            sb.addError(ResMoca.getString("DLG_MSG_DATABOX_NB_H") + "\n" + nbHst + ">1E13");
            result = false;
        }

        return this._mng.isCorrect(sb, opts) && result;
    }

    /**
     * Assigned once in the constructor and read by every method.
     */
    private DataManager _mng;


    /**
     * Static, so net names from printToMoca(Writer) are numbered by a single counter shared by all
     * helper instances, not one counter per document.
     */
    protected static long _idxPrint = 0;
    public static final int MocaFlagSimul = 1;

    /**
     * Returns the largest value from getMaxTimeInHours over type 100 logicals that are observed
     * and have their own non-empty Time, and over type 106 logicals with their own non-empty Time.
     * With none it returns negative infinity, which the Math.max in updateOptionToolComputeTime
     * discards.
     */
    private double getMaximumDataComputeTime() {
        double max = Double.NEGATIVE_INFINITY;
        Iterator<? extends Logical> it = this._mng.iterator(100);
        while (it.hasNext()) {
            final Logical log = it.next();
            final CvtBool observed = (CvtBool) log.getProperty("Observed");
            final CvtBool defaultTimes = ((CvtBool) log.getProperty("DefTime"));
            final String times = (String) log.getProperty("Time");
            if (observed.Bool() && !defaultTimes.Bool() && (times.length() != 0)) {
                final String unit = (String) log.getProperty("TimeUnit");
                final Long timeType = log.getLongProperty("TimeType");
                max = Math.max(max, MocaOptions.getMaxTimeInHours(times, timeType,
                        TimeUnit.getUnit(unit)));
            }
        }
        // Unlike the type 100 loop above, this loop has no Observed test.
        it = this._mng.iterator(106);
        while (it.hasNext()) {
            final Logical log = it.next();
            final String times = (String) log.getProperty("Time");
            final CvtBool defaultTimes = (CvtBool) log.getProperty("DefTime");
            if (!defaultTimes.Bool() && (times.length() != 0)) {
                final String unit = (String) log.getProperty("TimeUnit");
                final Long timeType = log.getLongProperty("TimeType");
                max = Math.max(max, MocaOptions.getMaxTimeInHours(times, timeType,
                        TimeUnit.getUnit(unit)));
            }
        }
        return max;
    }

    @Override
    public void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException {
        final Computation.Case.CAParams opts = ca.getParams();
        updateOptionToolComputeTime(opts);

        if (opts.isProperty("Moca", "ExportOnlyMocaData")) {
            this.generateMocaData(opts, wr);
        } else {
            this.generateFormatHisto(wr);
            wr.append("## parser Moca\n");
            this.generateMocaData(opts, wr);
            wr.append("## endparser\n");
        }
    }

    /**
     * Acts only when AutoDuration is set. It then sets DelayHistory to the larger of the global
     * compute times and the data times, both taken from getMaxTimeInHours; for example, 100 and
     * 250 give 250.0. Otherwise the stored DelayHistory stays as it is.
     */
    private void updateOptionToolComputeTime(final OptionsToolsInterface opts) {
        final Boolean autoduration = (Boolean) opts.getProperty("Moca", "AutoDuration");
        if (autoduration) {
            final String unit = opts.getProperty("Moca", "ComputeTimesUnit").toString();
            final String computeTime = opts.getProperty("Moca", "ComputeTimes").toString();
            final long timeType = ((Long) opts.getProperty("Moca", "TimesType")).longValue();
            final double lastComputationTime = MocaOptions.getMaxTimeInHours(computeTime,
                Long.valueOf(timeType), TimeUnit.getUnit(unit));
            final double histoDelay = Math.max(this.getMaximumDataComputeTime(), lastComputationTime);
            opts.setProperty("Moca", "DelayHistory", new Double(histoDelay));
        }
    }

    /**
     * Writes one format block named Grif.HstState.XML whose body is the XML history format of each
     * type 100 logical, in iteration order.
     */
    public void generateFormatHisto(Appendable out) throws IOException {
        out.append("set format ");
        out.append("Grif.HstState.XML");
        out.append(" {\n ");
        Iterator<QLogVar> it = (Iterator<QLogVar>) this._mng.iterator(100);
        while (it.hasNext()) {
            final QLogVar var = it.next();
            var.printHistoFormatXML(out);
        }
        out.append("};\n");
    }

    /**
     * Builds the name Petri12_ followed by the current counter and returns it, so the caller can
     * refer to the net just written. The first call in a process writes Petri12_0.
     */
    public String printToMoca(Writer out) throws IOException {
        final String netName = "Petri12_" + this._idxPrint++;
        return this.printToMoca(out, netName);
    }

    public String printToMoca(Writer out, String netName) throws IOException {
        // The duration update and the two overrides go to the object returned by clone(), not to
        // the object getDocOptions returns.
        final OptionsTools opts = this.getDoc().getDocOptions().clone();
        this.updateOptionToolComputeTime(opts);
        opts.setProperty("Moca", "NetName", netName);
        opts.setProperty("Moca", "DisablePlTrStat", new Boolean(true));
        this.generateMocaData(opts, out);
        return netName;
    }

    /**
     * Writes one net block in a fixed order: header options, then declarations of constants,
     * variables and tables, then definitions of variables and tables, then each page's
     * transitions, place mnemonics, initial markings, statistic states and compute types, closed
     * by };. Each declaration section comes before its matching definition section.
     */
    public void generateMocaData(Util.Appl.Option.OptionsToolsInterface opts,
        Appendable out) throws IOException {
        final String netName = (String) opts.getProperty("Moca", "NetName");
        int cpt;
        out.append("net " + netName + " {\n");

        out.append("  OPT: title \"");
        out.append(opts.getProperty("Moca", "Title").toString());
        out.append("\" ;\n");

        // PrintDelay, DelayHistory and the other read options must already be set. Within this
        // class, DelayHistory is computed only when AutoDuration is on.
        final boolean addcensuredDelay = ((Boolean) opts.getProperty("Moca", "PrintDelay")).booleanValue();
        if (addcensuredDelay) {
            out.append("  OPT: add_censured_hst true ;\n");
        }

        out.append("  OPT: duration ");
        out.append(String.valueOf(opts.getProperty("Moca", "DelayHistory")));
        out.append(" ;\n");

        out.append("  OPT: times ");
        out.append(MocaOptions.getConvertedComputeString(opts));
        out.append(" ;\n");

        if (opts.isProperty("Moca", "SeedHst")) {
            out.append("  OPT: seed_histogram true ;\n");
        }

        if (opts.isProperty("Moca", "DisablePlTrStat")) {
            out.append("  OPT: without_default_statistics true ;\n");
        }
        out.append("  OPT: dynamic_treatment ");
        out.append(String.valueOf(MocaDynAlgo.getAlgo(opts).getCode()));
        out.append(" ;\n");

        out.append("  OPT: convergence_step ");
        out.append(String.valueOf(opts.getLongProperty("Moca", "ConvergenceSteps")));
        out.append(" ;\n");

        if (opts.isProperty("Moca", "MaxInstHisto")) {
            out.append("  OPT: max_instantaneous_histogram true;\n");
        }
        if (opts.isProperty("Moca", "NbrInstChrono")) {
            out.append("  OPT: nbr_instantaneous_chronogram true;\n");
        }

        // In simulation mode every variable and table is written, even one flagged as not useful.
        final boolean simulationMode = ((QDoc) this.getDoc()).isSimulMode();

        if (this._mng.size(101) > 0) {
            out.append("\n/* Declaration des constantes */\n");
            final Iterator i = this._mng.iterator(101);
            while (i.hasNext()) {
                final PLogCst log = (PLogCst) i.next();
                // Constants flagged as not useful are skipped whatever the mode, and are only
                // logged at FINEST.
                if (!log.isNotUseful()) {
                    log.printDeclToMoca(out);
                } else {
                    Loggeur.log(Loggeur.FINEST, "Not declared const :" + log.getExport());
                }
            }
        }

        if (this._mng.size(100) > 0) {
            out.append("\n/* Declaration des variables */\n");
            final Iterator i = this._mng.iterator(100);
            while (i.hasNext()) {
                final PLogVar log = (PLogVar) i.next();
                // A variable is kept if simulation mode is on, if it is useful, or if it is a
                // WithEtatStat that is observed. The definition pass below uses the same test, so
                // declarations and definitions stay paired.
                if (simulationMode || !log.isNotUseful() ||
                        ((log instanceof WithEtatStat)
                        && log.getBoolProperty("Observed"))) {
                    log.printDeclToMoca(out);
                } else {
                    Loggeur.log(Loggeur.FINEST, "Not declared var :" + log.getExport());
                }
            }
        }

        if ((this._mng.size(105) > 0) ||
                (this._mng.size(107) > 0)) {
            out.append("\n/* Declaration des tableaux generaux*/\n");
            // Types 105 and 107 are iterated together and treated as PLogTab. The declaration and
            // definition passes use the same keep test.
            final Iterator i = this._mng.iterator(105, 107);
            while (i.hasNext()) {
                final PLogTab log = (PLogTab) i.next();
                if (simulationMode || !log.isNotUseful() || log.getBoolProperty("Observed")) {
                    this.printDeclToMoca(out, log);
                } else {
                    Loggeur.log(Loggeur.FINEST, "Not declared tab :" + log.getExport());
                }
            }
        }

        if (this._mng.size(100) > 0) {
            out.append("\n/* Definition des variables */\n");
            final Iterator i = this._mng.iterator(100);
            while (i.hasNext()) {
                final PLogVar log = (PLogVar) i.next();
                if (simulationMode || !log.isNotUseful() ||
                        ((log instanceof WithEtatStat)
                        && log.getBoolProperty("Observed"))) {
                    log.printDefToMoca(out);
                } else {
                    Loggeur.log(Loggeur.FINEST, "Not defined var :" + log.getExport());
                }
            }
        }

        if (this._mng.size(105) > 0 || this._mng.size(107) > 0) {
            out.append("\n/* Definition des tableaux generaux*/\n");
            final Iterator i = this._mng.iterator(105, 107);

            while (i.hasNext()) {
                final PLogTab log = (PLogTab) i.next();
                if (simulationMode || !log.isNotUseful() || log.getBoolProperty("Observed")) {
                    this.printInitToMoca(out, log);
                } else {
                    Loggeur.log(Loggeur.FINEST, "Not defined tab :" + log.getExport());
                }
            }
        }

        out.append("\n/* Description du reseau */\n");
        final Iterator pI = this.getDoc().getGraphicManager().pageIterator();
        final Mediator med = this.getDoc().getMediator();
        while (pI.hasNext()) {
            final Page pg = (Page) pI.next();
            out.append("  /* ");
            out.append(pg.getFullName());
            out.append(" */\n");
            final Iterator gI = pg.iterator();
            while (gI.hasNext()) {
                final ToolGraph grph = (ToolGraph) gI.next();
                // Each transition is cast to QLogTrans and given the options, so its output can
                // depend on the same settings as the header.
                if (grph instanceof PToolTrans) {
                    final QLogTrans tr = (QLogTrans) med.getLogical(grph);
                    tr.printToMoca(out, opts);
                }
            }
        }

        if (this._mng.size(3) > 0) {
            out.append("\n/* Mnemoniques des places*/\n");
            final Iterator i = this._mng.iterator(3);
            while (i.hasNext()) {
                // Place mnemonics are grouped three per PL: line, so seven places give lines of 3,
                // 3 and 1.
                out.append("  PL: ");
                for (cpt = 0; (cpt < 3) && i.hasNext(); cpt++) {
                    if (cpt > 0) {
                        out.append(", ");
                    }
                    final Logical log = (Logical) i.next();
                    out.append(log.getProperty("ID").toString());
                    out.append(" ");
                    out.append(MocaEngineManager.quote(log.getProperty("Name").toString()));
                }
                out.append(";\n");
            }
        }

        if (this._mng.size(3) > 0) {
            out.append("\n/* Marquages initiales des places*/\n");
            final Iterator i = this._mng.iterator(3);
            while (i.hasNext()) {
                out.append("  AI: ");
                // Initial markings are grouped twelve per AI: line, so the same seven places fit
                // on one line.
                for (cpt = 0; (cpt < 12) && i.hasNext(); cpt++) {
                    if (cpt > 0) {
                        out.append(", ");
                    }
                    final Logical log = (Logical) i.next();
                    out.append("#");
                    out.append(log.getProperty("ID").toString());
                    out.append(" = ");
                    out.append(log.getProperty("Init").toString());
                }
                out.append(";\n");
            }
        }

        // The header is written when the three counts sum to more than zero. The states are then
        // written in the order 106, 100, 105.
        if (this._mng.size(106) +
                this._mng.size(100) + this._mng.size(105) > 0) {
            out.append("\n/* Definition des etats statistiques */\n");
            Iterator i = this._mng.iterator(106);
            while (i.hasNext()) {
                final QLogStat log = (QLogStat) i.next();
                log.printToMoca(out);
            }
            i = this._mng.iterator(100);
            while (i.hasNext()) {
                final QLogVar log = (QLogVar) i.next();
                log.printESToMoca(out);
            }
            i = this._mng.iterator(105);
            while (i.hasNext()) {
                final QLogTab log = (QLogTab) i.next();
                log.printESToMoca(out);
            }
        }

        final String type = (String) opts.getProperty("Moca", "ComputeTypes");
        // An absent or empty ComputeTypes option leaves out the TS: line.
        if ((type != null) && (type.length() > 0)) {
            out.append("  TS: ");
            out.append(type);
            out.append(";\n");
        }

        out.append("};\n");
    }

    /**
     * Writes the element type, the quoted name and the size in brackets; a 5-element INT table
     * gives int, its name and [5];. An empty table gets [], and a domain other than BOOL, INT or
     * FLOAT writes no type keyword.
     */
    public void printDeclToMoca(Appendable out, PLogTab log) throws IOException {
        final CvtDomain type = (CvtDomain) log.getProperty("Domain");
        switch (type) {
            case BOOL:
                out.append("  bool ");
                break;
            case INT:
                out.append("  int ");
                break;
            case FLOAT:
                out.append("  float ");
                break;
        }
        final String nameInMoca = MocaEngineManager.quote(log.getProperty("Name").toString());
        out.append(nameInMoca);
        out.append("[");
        final int n = log.getArgsCount();
        if (n > 0) {
            out.append(String.valueOf(n));
        }
        out.append("]");
        out.append(";\n");
    }

    /**
     * Empty tables produce nothing. Otherwise one of three layouts is used: a single AI:
     * assignment when every element parses to zero, numbered assignments for state tables with
     * more than 1000 elements, and a brace list for all other tables, prefixed by AI: only for
     * state tables.
     */
    public void printInitToMoca(Appendable out, PLogTab log) throws IOException {
        final int n = log.getArgsCount();
        if (n == 0) {
            return;
        }
        final String nameInMoca = MocaEngineManager.quote(log.getProperty("Name").toString());
        // Check whether every element is numerically zero
        boolean zero = true;
        for (int i = 0; i < n; i++) {
            try {
                // An element that does not parse as a double counts as nonzero and forces one of
                // the element-wise layouts.
                final FormatLogicals fl = log.getArg(i);
                final double val = Double.parseDouble(fl.toString());
                if (val != 0.) {
                    zero = false;
                    break;
                }
            } catch (final NumberFormatException e) {
                zero = false;
                break;
            }
        }
        if (zero) {
            out.append("  AI: ");
            out.append(nameInMoca);
            out.append("[");
            out.append(String.valueOf(n));
            out.append("]=");
            // When all elements are zero, only the last element's code is written after name[n]=,
            // so a 4-element zero table gives name[4]= followed by that element's code.
            final FormatLogicals fl = log.getArg(n - 1);
            final String txt = MocaEngineManager.toMocaCode(fl);
            out.append(txt);
            out.append(";\n");
        } else {
            final boolean isStateTable = log.isStateTable();
            if (isStateTable && n > 1000) {
                // Large state tables are split into several AI statements
                out.append("  AI: ");
                int cpt = 0;
                for (int i = 0; i < n; i++) {
                    out.append(nameInMoca);
                    out.append("[");
                    out.append(String.valueOf(i + 1));
                    out.append("]=");
                    final FormatLogicals fl = log.getArg(i);
                    final String txt = MocaEngineManager.toMocaCode(fl);
                    out.append(txt);
                    if ((i + 1 < n) && (cpt < 100)) {
                        out.append(", ");
                    } else {
                        out.append(";\n");
                        // The last element always ends with a semicolon, and no empty AI: line is
                        // started after it.
                        if (i + 1 < n) {
                            out.append("  AI: ");
                            cpt = 0;
                        }
                    }
                    cpt++;
                }
            } else {
                out.append("  ");
                // Tables that are not state tables get a plain brace initializer with no AI:
                // prefix.
                if (isStateTable) {
                    out.append("AI: ");
                }
                out.append(nameInMoca);
                out.append("[] = {");
                for (int i = 0; i < n; i++) {
                    if (i > 0) {
                        out.append(", ");
                    }
                    final FormatLogicals fl = log.getArg(i);
                    final String txt = MocaEngineManager.toMocaCode(fl);
                    out.append(txt);
                }
                out.append("};\n");
            }
        }
    }
}
