/*
 * Default engine manager for risk documents. It creates CaseAnalysisRisk studies and Albizia
 * compute commands that show results through DResultDisplayer. Before a run, prepareComputation
 * adds Aralia scale options built from LOPA bar studies and then writes the doc files. During
 * result collection, addCAResult files each risk-matrix point both in a per-phase result and
 * through the base class.
 */
package Risk.Computation;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.Riskmatrix.AlbiziaEngineManagerRiskMatrix;
import Bool.Computation.Riskmatrix.CAPointRiskMatrix;
import Bool.Computation.Riskmatrix.CAResultWithPhase;

import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.DefaultCaseAnalysis;
import Computation.EngineComputeHelper;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Option.StringListOption;

import Risk.Doc.DLogLopaSimplBarStudy;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Engine de calcul utilisé par défaut par le risqueur
 */
public class AlbiziaEngineManagerRisk extends AlbiziaEngineManagerRiskMatrix {

    @Override
    public CaseAnalysis createEmptyCaseAnalysis(String caid) {
        // The new study uses the engine ID "arnica", and the passed case ID becomes its study
        // type.
        BDDDefaultCaseAnalysis ca = new CaseAnalysisRisk("arnica", caid);
        ca.setName("default-Albizia");
        return ca;
    }

    /**
     * Création de la commande de calcul
     *
     * @param doc : document courant
     * @param ca  : étude de calcul à réaliser
     * @return commande de calcul
     */
    public CmdCompute getCmdCompute(Document doc, CaseAnalysis ca) {
        return new CmdComputeAlbizia(doc, ca, new DResultDisplayer());
    }

    /**
     * Fonction de préparation des données avant lancement d'un calcul.
     *
     * @param ca : étude de calcul à réaliser
     */
    public void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err) {
        super.prepareComputation(ca, helper, err);

        // The helper is cast here and again below, so it must be a BoolComputeHelper.
        BoolComputeHelper boolManager = (BoolComputeHelper) helper;

        CAParams options = ca.getParams();

        // The scale block runs only when isProperty returns false for the Aralia "Scales"
        // property.
        if (!options.isProperty("Aralia", "Scales")) {
            Iterator<DLogLopaSimplBarStudy> it = (Iterator<DLogLopaSimplBarStudy>) boolManager.getDoc().getLogicalManager().iterator(307);
            DLogLopaSimplBarStudy lopa;
            // A set, so each study adds one SIMPL_..._BARS_TOSTUDY variable name and duplicates
            // collapse.
            Set<String> scaleVars = new HashSet<String>();
            while (it.hasNext()) {
                lopa = it.next();
                scaleVars.add(DComputeHelper.getVariableName("SIMPL_", lopa, "_BARS_TOSTUDY"));
            }
            // "Scales" is switched on only if at least one type-307 study exists, but the system
            // list and probability scale names below are written in both cases, with an empty list
            // when there is none.
            if (!scaleVars.isEmpty()) {
                options.setProperty("Aralia", "Scales", new Boolean(true));
            }
            options.setProperty("Aralia","@SYSTEMSFORSCALE", new StringListOption(new ArrayList<String>(scaleVars)));
            options.setProperty("Aralia","Probabilityscales","PFD");
            options.setProperty("Aralia","Probawscales","PFH");
            options.setProperty("Aralia","Probalbdeqscales","NONE");
            options.setProperty("Aralia","ProbaFscales","NONE");
        }

        ((DefaultCaseAnalysis) ca).writeDocFiles(((BoolComputeHelper) helper).getDoc());
    }


    @Override
    protected void addCAResult(CaseAnalysis ca, CATarget matTarget, CAPointRiskMatrix pt) {
        CATarget consequenceTgt = pt.getConsequenceTgt();
        // Only consequence targets that carry a phase get a per-phase result; other points go
        // straight to the base class.
        if (consequenceTgt instanceof CATargetWithPhase) {
            int phase = ((CATargetWithPhase) consequenceTgt).getPhase();
            //garantie de réutilisation du résultat déjà présent
            BDDCAResult result = (BDDCAResult) ca.getCAResult(57, BDDComputeTypes.RISK, matTarget, null, phase) ;
            if (result == null) {
                result = new CAResultWithPhase();
                ((CAResultWithPhase) result).setPhase(phase);
                result.setComputeType(BDDComputeTypes.RISK);
                result.setTarget(matTarget);
                // In a CaseAnalysisRisk this addResult call puts the RISK CAResultWithPhase into
                // the phase map, not into the base results.
                ca.addResult(result);
            }
            result.add(pt);
        }
        // The base class receives every point, with or without a phase.
        super.addCAResult(ca, matTarget, pt);
    }
}
