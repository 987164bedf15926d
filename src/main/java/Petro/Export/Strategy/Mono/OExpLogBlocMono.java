/*
 * Generates the expression-string variables that describe a mono-mode process block in the
 * exported model. createVar builds three capping coefficients, then the output flows, then utility
 * variables when the component carries utilities; the flow methods then reference those
 * coefficients by name. The forward arrays K and P and the backward array Dr carry a value only at
 * index 0, each gated by a condition string from the static getConditionsFor helpers, while Dp is
 * a single value. Utility and Duc variables come from OExportConditionUtility, and
 * optimFlowPropagation hands the flow arrays to optimTab.
 */
package Petro.Export.Strategy.Mono;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.OComponentBlocExportPetri12;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportConditionUtility;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocMono extends OComponentBlocExportPetri12 {

    @Override
    public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src,
            Page pageSupervisor) throws GrifException {

        // src must be both an OLogBlocWithAttributsAndUtilities (cast inside createCoeffs) and an
        // OComponentWithFlow (cast on the next call); any other type throws ClassCastException and
        // aborts the export.
        createCoeffs(dstMng, (OComponentWithAttributs) src);

        createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());

        // Utility variables are optional: a component that is not an OComponentWithUtilities gets
        // only coefficients and output flows.
        if (src instanceof OComponentWithUtilities) {
            createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.values());
        }
    }

    // -------------------------------------------------------
    // ----------- Coefficients
    // ---------------------------------------------------------
    private void createCoeffs(DataManager dstMng, OComponentWithAttributs comp) {

        OLogBlocWithAttributsAndUtilities src = (OLogBlocWithAttributsAndUtilities) comp;
        // Both neighbours must exist and carry flows: a neighbour without flows fails this cast,
        // and a null neighbour fails on its first use below.
        OComponentWithFlow amont = (OComponentWithFlow) src.getPrevious();
        OComponentWithFlow aval = (OComponentWithFlow) src.getNext();
        Logical log;
        // The same single-element array is handed to all three sumTP calls below.
        int[] flowIdx = new int[] { 0 };
        String sumTP;
        StringBuffer K = new StringBuffer();
        // Ki = min (1, Ak/sum(Ti-1))
        sumTP = sumTP(amont.getVarNameK(src), flowIdx);
        // The ite keeps the division out when the upstream sum is zero, giving 0.0; otherwise the
        // ratio is capped at 1. Example: Ak = 50 with an upstream sum of 200 gives 0.25, while a
        // sum of 40 gives min(1.0, 1.25) = 1.0.
        K.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNameAk() + "/" + sumTP + ")"),
                "0.0"));
        log = createVar(src.getVarNameCoeffK(), CvtDomain.FLOAT, K.toString());
        addToManager(dstMng, log);

        // Di = min (1, Pk/sum(Di+1))
        StringBuffer D = new StringBuffer();
        // Same shape as K but driven by backward demand: Pk against the sum of the downstream Dr
        // array addressed to this block.
        sumTP = sumTP(aval.getVarNameDr(src), flowIdx);
        D.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNamePk() + "/" + sumTP + ")"),
                "0.0"));
        log = createVar(src.getVarNameCoeffD(), CvtDomain.FLOAT, D.toString());
        addToManager(dstMng, log);

        // Pi = min (1, Pk/sum(Pi-1))
        StringBuffer P = new StringBuffer();
        // Forward counterpart of D: Pk against the upstream P sum, with the same zero guard and
        // cap at 1.
        sumTP = sumTP(amont.getVarNameP(src), flowIdx);
        P.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNamePk() + "/" + sumTP + ")"),
                "0.0"));
        log = createVar(src.getVarNameCoeffP(), CvtDomain.FLOAT, P.toString());
        addToManager(dstMng, log);

    }

    // -------------------------------------------------------
    // ----------- Flow
    // -------------------------------------------------------

    @Override
    public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        // Only flow index 0 receives a value, the coefficient combined with the upstream K entry
        // through prodSVi; every other index is the constant 0.0, and a flow size of zero yields
        // an empty array.
        for (int i = 0; i < src.getFlowSize(); i++) {
            if (i == 0)
                vect.add(new FormatLogicals(
                        prodSVi(compSrc.getVarNameCoeffK(), amont.getVarNameK(src), i)));
            else
                vect.add(new FormatLogicals("0.0"));
        }
        // The array is named from this block towards aval, which is the name a downstream output
        // block reads as amont.getVarNameK(src).
        createTabFlow(dstMng, src.getVarNameK(aval), vect);

    }

    @Override
    public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        // The condition is built once and wraps index 0 only; when it is false that entry falls
        // back to 0.0.
        String conds = getConditionsForP(compSrc);
        for (int i = 0; i < src.getFlowSize(); i++) {
            if (i == 0)
                vect.add(
                        new FormatLogicals(
                                ite(conds,
                                        prodSVi(compSrc.getVarNameCoeffP(), amont.getVarNameP(src),
                                                i),
                                        "0.0")));
            else
                vect.add(new FormatLogicals("0.0"));

        }
        createTabFlow(dstMng, src.getVarNameP(aval), vect);

    }

    /**
     * Joins the utilities-P condition and the run condition with &, then appends a negated SIMOPS
     * term and a negated shutdown term only when the component implements those interfaces; with
     * all four present the pattern is "UP & RUN & !SIM & !SD".
     */
    public static String getConditionsForP(OLogBlocWithAttributsAndUtilities compSrc) {
        StringBuffer si = new StringBuffer();
        si.append(compSrc.getVarNameConditionUtilitiesP());
        si.append(" & ");
        si.append(compSrc.getVarNameConditionToRun());
        if (compSrc instanceof OComponentWithSIMOPS) {
            si.append(" & !");
            si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
        }
        if (compSrc instanceof OComponentWithStat) {
            si.append(" & !");
            si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
        }
        return si.toString();
    }

    @Override
    public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        // Sans objet ici
    }

    @Override
    public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();

        String conds = getConditionsForDr(compSrc);
        for (int i = 0; i < src.getFlowSize(); i++) {
            if (i == 0)
                vect.add(new FormatLogicals(
                        ite(conds, prodSVi(compSrc.getVarNameCoeffD(), aval.getVarNameDr(src), i),
                                "0.0")));
            else
                vect.add(new FormatLogicals("0.0"));
        }
        // The backward array is named towards amont, mirroring how K and P are named towards aval.
        createTabFlow(dstMng, src.getVarNameDr(amont), vect);

    }

    /**
     * The first term switches on the run condition: when not running the block needs Ak > 0, when
     * running Pk > 0; the utilities-K condition and the optional negated SIMOPS and shutdown terms
     * are then and-ed on.
     */
    public static String getConditionsForDr(OLogBlocWithAttributsAndUtilities compSrc) {
        StringBuffer si = new StringBuffer();
        si.append(ite("!"+compSrc.getVarNameConditionToRun(),compSrc.getVarNameAk()+" > 0",compSrc.getVarNamePk()+" > 0"));
        si.append(" & ");
        si.append(compSrc.getVarNameConditionUtilitiesK());
        if (compSrc instanceof OComponentWithSIMOPS) {
            si.append(" & !");
            si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
        }
        if (compSrc instanceof OComponentWithStat) {
            si.append(" & !");
            si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
        }
        return si.toString();
    }

    @Override
    public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {

        OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
        String conds = getConditionsForDp(compSrc);

        // Dp is one scalar rather than a per-flow array: the downstream Dp capped by Pk, or 0.0
        // when the conditions fail. Example: Pk = 30 with a downstream Dp of 45 gives 30.
        Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT,
                ite(conds, min(compSrc.getVarNamePk(), aval.getVarNameDp(src)), "0.0"));
        addToManager(dstMng, log);
    }

    /**
     * Produces exactly the same string as getConditionsForP, term for term.
     */
    public static String getConditionsForDp(OLogBlocWithAttributsAndUtilities compSrc) {
        StringBuffer si = new StringBuffer();
        si.append(compSrc.getVarNameConditionUtilitiesP());
        si.append(" & ");
        si.append(compSrc.getVarNameConditionToRun());
        if (compSrc instanceof OComponentWithSIMOPS) {
            si.append(" & !");
            si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
        }
        if (compSrc instanceof OComponentWithStat) {
            si.append(" & !");
            si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
        }
        return si.toString();
    }

    // -------------------------------------------------------
    // ----------- Duc
    // -------------------------------------------------------

    @Override
    public Logical createDuc(OComponentWithUtilities src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        // Duc and both utility conditions are built entirely by OExportConditionUtility; this
        // strategy adds nothing of its own.
        return OExportConditionUtility.createDuc(src, amont, aval);
    }

    // -------------------------------------------------------
    // ----------- Utility
    // -------------------------------------------------------

    @Override
    public Logical createConditionUtilitiesK(OComponentWithUtilities src) {
        return OExportConditionUtility.createConditionUtilitiesK(src);
    }

    @Override
    public Logical createConditionUtilitiesP(OComponentWithUtilities src) {
        return OExportConditionUtility.createConditionUtilitiesP(src);
    }
    @Override
    public void optimFlowPropagation(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponentWithFlow comp,
            long[] flowFlags) {
        // The assert is only evaluated with assertions enabled; otherwise any mode proceeds.
        assert mode == OComponentExportPetri12.ExportMode.PETRO_MONO;

        Logical log = (Logical) comp;
        // Names are requested with a null neighbour; Dp, created as a single value rather than an
        // array, is not passed to optimTab.
        optimTab(qMng, log, comp.getVarNameK(null), flowFlags);
        optimTab(qMng, log, comp.getVarNameP(null), flowFlags);
        optimTab(qMng, log, comp.getVarNameN(null), flowFlags);
        optimTab(qMng, log, comp.getVarNameDr(null), flowFlags);
    }
}
