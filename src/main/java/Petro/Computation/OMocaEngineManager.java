/*
 * Adapts the QMoca engine manager to Petro documents by creating this engine's case analyses, edit
 * commands and batch commands. Before a run, it copies the cost settings from the document options
 * into the case parameters. The run is built on the logical manager of the QDoc cached on the
 * PetroDoc, which PetroComputeHelper.writeDataEngine fills, not on the Petro model itself. After
 * the base result parsing, it adds failure targets, sojourn times per component state,
 * contribution-group actions and mean production to the case analysis.
 */
package Petro.Computation;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.CmdEditCAParams;
import Computation.ComputationException;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import Moca.Computation.MocaCAPointSojournTime;

import Petri12.Computation.QMocaCaseAnalysis;
import Petri12.Computation.QMocaEngineManager;
import Petri12.Computation.QMocaXMLReader;
import Petri12.QDoc;

import Petro.Cmd.OCmdBatchLaunch;
import Petro.Cmd.OCmdComputeMoca;
import Petro.Computation.ContribGroups.OContribGroupUtils;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.PetroDoc;

import Util.Action.ActionStoppable;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * G&egrave;re un moteur de calcul MOCA-RP. Ce moteur g&egrave;re des documents Petri12, src : QDoc.
 * Ce manager est construit depuis un PetroDoc pour g&eacute;rer l'acc&egrave;s &agrave; cet objet
 */
public class OMocaEngineManager extends QMocaEngineManager {

    /**
     * S&eacute;parateur des champs du nom.
     * <ul><pre>
     * ex : "MyCptPlace.1_AvailabilityGS"
     * </pre></ul>
     */
    public final static String SEP = "_";
    /** Suffixe de la cible pour les sojourn times r&eacute;partis par niveau de production. */
    public final static String INST_AVAILABILITY_SUFF = SEP + "INST_AVAILABILITY";
    /** Suffixe de la cible pour les production moyennes par niveau de production. */
    public final static String PROD_AVAILABILITY_SUFF = SEP + "PROD_AVAILABILITY";

    @Override
    public CaseAnalysis createEmptyCaseAnalysis(String type) {
        // The concrete type matters: parseResult casts every case it receives to
        // OMocaCaseAnalysis, so cases made here pass that cast.
        OMocaCaseAnalysis ca = new OMocaCaseAnalysis();
        ca.setCAType(type);
        ca.setName("default-Moca");
        return ca;
    }

    @Override
    public CmdCompute getCmdCompute(Document doc, CaseAnalysis ca) {
        return new OCmdComputeMoca(doc, ca);
    }

    @Override
    public CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca) {
        return new OCmdChangeMoca12Data(doc, ca);
    }

    @Override
    public void editBatch(Document doc, ResultBankDir batchDir) {
        // editBatch and computeBatch differ only in the flag given to OCmdBatchLaunch (true here,
        // false there); in both, the command runs once through firstdo and is then recorded in the
        // document's undo history.
        CmdManualBatchLaunch cmd = new OCmdBatchLaunch(doc, batchDir, true);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    @Override
    public void computeBatch(Document doc, ResultBankDir batchDir) {
        CmdManualBatchLaunch cmd = new OCmdBatchLaunch(doc, batchDir, false);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    @Override
    public void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err) throws ComputationException {
        // The base preparation runs first; the cast then requires the helper to be a
        // PetroComputeHelper, or a ClassCastException is thrown.
        super.prepareComputation(ca, helper, err);
        PetroComputeHelper oHelper = (PetroComputeHelper) helper;
        Document doc = oHelper.getDoc();
        OptionsTools docOpts = doc.getDocOptions();
        CAParams caOpts = ca.getParams();
        boolean withCost = docOpts.isProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_ENABLE);
        // Cost parameters are copied only when the document enables costs; otherwise the case
        // keeps the cost values it already held, and none are reset to false. The currency is read
        // from the "Options"/"Currency" entry rather than from the Moca category.
        if (withCost) {
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_ENABLE, withCost);
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_DETAIL_ENABLE, docOpts.isProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_DETAIL_ENABLE));
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_CURRENCY, docOpts.getProperty("Options", "Currency"));
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_ACTUAL, docOpts.getFloatProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_ACTUAL));
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_INFLAT, docOpts.getFloatProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_INFLAT));
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_REPAYMENT, docOpts.getFloatProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_REPAYMENT));
            caOpts.setProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_TAXE, docOpts.getFloatProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_RATE_TAXE));
        }
    }

    @Override
    protected ActionStoppable createActionCompute(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper) throws IOException {
        PetroDoc doc = (PetroDoc) mng.getDoc();
        OComputeCache cache = doc.getCacheCompute();
        QDoc qDoc = cache.getCache();
        // A null return means no compute action, because the exported QDoc has not been cached
        // yet.
        if (qDoc == null) {
            return null;
        }
        // The base action is built on the QDoc's logical manager, so the engine works on the
        // exported model and not on mng.
        return super.createActionCompute(qDoc.getLogicalManager(), ca, helper);
    }

    private OComponentWithAttributs.ComponentState getState(Object value) {
        try {
            // Takes the value's string form as an int, e.g. "2" gives 2, which is passed to
            // getComponentState. Any exception, whether non-numeric text or a null value, is
            // logged and null is returned, and the caller treats null as an unrecognized state.
            int state = Integer.parseInt(value.toString());
            return OComponentWithAttributs.ComponentState.getComponentState(state);
        } catch (Exception e) {
            Loggeur.log(e);
            return null;
        }
    }

    @Override
    protected QMocaXMLReader createXMLReader(CaseAnalysis ca, EngineComputeHelper helper) {
        return new QMocaXMLReader((QMocaCaseAnalysis) ca, helper);
    }

    /**
     * @param ca caseAnalysis
     */
    private void createTargetFailures(OMocaCaseAnalysis ca) {
        // Each type-3 target's other info is its name in Moca; targets without one are skipped.
        // The name is unquoted to look it up on the GRIF side, but the failure target is stored
        // under the quoted Moca name.
        Collection<CATarget> tgtPlaces = ca.getAllTargets(3);
        for (CATarget tgt : tgtPlaces) {
            assert tgt instanceof CATargetNotConnected;
            String nameInMoca = ((CATargetNotConnected) tgt).getOtherInfo();
            if (nameInMoca == null) {
                continue;
            }
            String nameInGRIF = DataManager.unQuote(nameInMoca);    // nettoie apostrophes
            CATargetFailureStat tgtFailureStat = CATargetFailureStat.createTarget(ca, nameInGRIF);
            if (tgtFailureStat != null) {
                ca.addTargetFailure(nameInMoca, tgtFailureStat);
            }
        }
    }

    private void addStatePlaceSojourn(OMocaCaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException {
        // The "_Component" and "_State" attribute maps are both keyed by the same place targets;
        // if either map is missing, the method returns and adds nothing.
        CATarget tgtAttributComponents = ca.getTarget(helper, 108, "_Component");
        Map<CATarget, Object> placesComponent = ca.getAttributValues(tgtAttributComponents, 3);
        if (placesComponent == null) {
            return;
        }
        Map<String, MocaCAPointSojournTime> placesTimes = ca.getMapSojournTime();
        CATarget tgtAttributState = ca.getTarget(helper, 108, "_State");
        Map<CATarget, Object> values = ca.getAttributValues(tgtAttributState, 3);
        if (values == null) {
            return;
        }
        for (Map.Entry<CATarget, Object> entry : values.entrySet()) {
            CATarget plTgt = entry.getKey();
            assert plTgt instanceof CATargetNotConnected;
            Object value = entry.getValue();
            OComponentWithAttributs.ComponentState state = getState(value);
            if (state == null) {
                Loggeur.log(Loggeur.WARNING, "unrecognized state value : " + value.toString());
                continue;
            }
            String plName = ((CATargetNotConnected) plTgt).getOtherInfo();
            // A place without a sojourn-time entry under its Moca name is skipped silently, unlike
            // an unknown state or component, which log a warning.
            MocaCAPointSojournTime mocaCAPointSojournTime = placesTimes.get(plName);
            if (mocaCAPointSojournTime == null) {
                continue;
            }
            String componentName = (String) placesComponent.get(plTgt);
            // Lookup order: type 20 first, then type 21 when nothing is found under 20, matching
            // the two kinds connected in PetroComputeHelper.createConnectionMap.
            Logical component = ca.getLogical(Integer.valueOf(20), componentName);
            if (component == null) {
                component = ca.getLogical(Integer.valueOf(21), componentName);
            }
            if (component == null) {
                Loggeur.log(Loggeur.WARNING, "component not found : " + componentName);
                continue;
            }
            ca.addStatePlaceSojourn(component, state, plTgt, mocaCAPointSojournTime);
        }
    }

    @Override
    protected void parseResult(CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException {
        // The base parsing comes first; the steps after it read targets, attribute values and
        // sojourn times from the case analysis, and mean production is built last.
        super.parseResult(ca, helper);
        OMocaCaseAnalysis oca = (OMocaCaseAnalysis) ca;
        createTargetFailures(oca);
        addStatePlaceSojourn(oca, helper);
        OContribGroupUtils.readAction(oca);
        oca.createResultMeanProd(helper);
    }
}
