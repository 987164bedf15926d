package SIL.Import;

import Bool.BoolCCFUtils;
import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;
import Bool.WithBooleanReference;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Cmd.SCmdCreateCCFGenerated;
import SIL.Cmd.SCmdCreateFailureModeGenerated;
import SIL.Cmd.SCmdUpdateCCF;
import SIL.Cmd.SCmdUpdateFailureModeSensor;
import SIL.Cmd.SCmdUpdateFailureModeSolver;
import SIL.Cmd.ScmdUpdateFailureModeActuator;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuatorPrimSec;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SLogWithSons;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Calcul des CCFs et FailureModes manquants du document.
 * 
 */
public class GenerateDCCAndFailureModes {
    
    /**
     * Calcul les CCF et FailureModes lorsqu'ils ne sont pas présents dans le document.
     * @param mng le gestionnaire de logique du document
     * @param docOpts les options document, utilisées entre autre pour vérifier que les CCF du document sont correctes
     * @param msgs le gestionnaire de message qui rapportera les avertissements
     * @param withAssert vrai si l'on vérifie les hypothèses
     */
    public static void doIt(DataManager mng, OptionsToolsInterface docOpts, GRIFMessages msgs, boolean withAssert) {
        // Every command below is built against this document and applies its change at once
        // through firstdo().
        Document doc = mng.getDoc();
        // Tous les composants
        Iterator<? extends Logical> allComps = mng.iterator(500);
        while(allComps.hasNext()) {
            SLogComponent sLogComponent = (SLogComponent)allComps.next();
            // Calculer les FM générées
            SCmdCreateFailureModeGenerated CmdCreateFailureModeGenerated = new SCmdCreateFailureModeGenerated(doc, sLogComponent);
            // When checking, generation must have no effect, because failure modes already stored
            // in the document are expected to match the generated ones.
            CmdCreateFailureModeGenerated.firstdo();
            if(withAssert) {
                if(!assertionsDisabled && !(CmdCreateFailureModeGenerated == null || CmdCreateFailureModeGenerated.noEffect())) throw new AssertionError();
            }
            // Calculer les FM complementaires
            Command CmdUpdateFailureModeGenerated = null;
            // Only sensor, primary/secondary actuator and solver components are expected; any
            // other type trips the assertion when assertions are enabled.
            if(sLogComponent instanceof SLogComponentSensor) {
                CmdUpdateFailureModeGenerated  = new SCmdUpdateFailureModeSensor(doc, (SLogComponentSensor)sLogComponent);
            } else if(sLogComponent instanceof SLogComponentActuatorPrimSec) {
                CmdUpdateFailureModeGenerated  = new ScmdUpdateFailureModeActuator(doc, (SLogComponentActuatorPrimSec)sLogComponent);
            } else if(sLogComponent instanceof SLogComponentSolver) {
                CmdUpdateFailureModeGenerated  = new SCmdUpdateFailureModeSolver(doc, (SLogComponentSolver)sLogComponent);                 
            } else {
                if(!(assertionsDisabled)) throw new AssertionError();
            }
            // With assertions disabled, a component of another type leaves the command null, and
            // this call then fails.
            CmdUpdateFailureModeGenerated.firstdo();
            if(withAssert) {
                // A difference is reported as a warning; when assertions are enabled the error is
                // thrown before undo, so undo runs only with assertions disabled.
                if (!(CmdUpdateFailureModeGenerated == null || CmdUpdateFailureModeGenerated.noEffect())) {
                    msgs.addMessage(new GRIFMessageLog(sLogComponent, Level.WARNING,"[DEBUG] Les FailuresModes regénérées lors du calcul diffèrent de ceux préconstruits dans le document."));
                    if(!assertionsDisabled) throw new AssertionError();
                    CmdUpdateFailureModeGenerated.undo();
                }
            }
        }
        // Tous les éléments avec fils
        Iterator<? extends Logical> allWithSons = mng.iterator(502, 503, 504);
        // Categories 502, 503 and 504 are the elements with sons; each is cast to SLogWithSons.
        while(allWithSons.hasNext()) {
            SLogWithSons withSons = (SLogWithSons)allWithSons.next();
            // Déjà une référence booléenne
            if ((withSons instanceof WithBooleanReference) && ((WithBooleanReference)withSons).getBooleanReference() != null) continue;
            // Calculer les CCFs
            SCmdCreateCCFGenerated cmdCreateCCF = new SCmdCreateCCFGenerated(doc, withSons);
            // Prépare les CCFs
            cmdCreateCCF.firstdo();
            if(withAssert) {
                // As with failure modes, CCF creation is expected to change nothing when the
                // document already holds them.
                if(!assertionsDisabled && !(cmdCreateCCF == null || cmdCreateCCF.noEffect())) throw new AssertionError();
            }
            // Prépare les CCFs complementaires 
            SCmdUpdateCCF CmdUpdateCCF  = new SCmdUpdateCCF(doc, withSons);
            CmdUpdateCCF.firstdo();
            if(withAssert) {
                // Regenerated CCFs that differ from the stored ones are logged, and then either
                // rejected by the assertion or rolled back with undo.
                if(!(CmdUpdateCCF == null || CmdUpdateCCF.noEffect())) {
                    msgs.addMessage(new GRIFMessageLog(withSons, Level.WARNING,"[DEBUG] Les DCC regénérées lors du calcul diffèrent de celles préconstruites dans le document."));
                    if(!assertionsDisabled) throw new AssertionError();
                    CmdUpdateCCF.undo();
                }
            }
            // Vérifie la correction des CCF actives
            if(withAssert) {
                Collection<LogCCF> ccfs = withSons.getCCFs();
                for(LogCCF logCCF : ccfs) {
                    // A CCF whose "Desable" flag is set is skipped by the check.
                    if(!logCCF.isBoolProperty("Desable")) {
                        logCCF.isCorrect(msgs, docOpts);
                    }
                }
            }
        }         
        // Vérifie la cohérence des FailuresModes
        if(withAssert) {
            // Pour tous les composants
            allComps = mng.iterator(500);
            // Failure modes are checked in a second pass over the components, after every CCF has
            // been generated.
            while(allComps.hasNext()) {
                SLogComponent sLogComponent = (SLogComponent)allComps.next();
                // Pour tous les FMs internes
                Collection<FailureMode> fms = sLogComponent.getTrueFailureModes();
                for(FailureMode sComponentFM: fms) {
                    BoolCCFUtils.isCorrect(sComponentFM, msgs);
                }
            }
        }
    }
    /**
     * Follows the class's assertion status, so assertion-only checks cost nothing when assertions
     * are disabled.
     */
    private static final boolean assertionsDisabled = !GenerateDCCAndFailureModes.class.desiredAssertionStatus();

    
}
