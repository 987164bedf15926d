/*
 * Connects a Petro model to the case analyses of the Moca engine and prepares the engine input.
 * createConnectionMap registers model logicals in the case under a data type and a key, which is a
 * name or a rank. createTarget maps each result ID from the engine to a target, trying a fixed
 * chain of factories for type 100. verifyModel checks the options and the contributors.
 * writeDataEngine exports the document to a QDoc once, verifies it, caches it on the PetroDoc and
 * copies selected options, then hands the writing to the QDoc's own compute helper. The only field
 * is the PetroManager; the cache lives on the document.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;

import Cvt.Appl;
import Cvt.Ctrl.EngineBoxWaiting;
import Cvt.Ctrl.EngineBoxWaitingWithNotes;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri12.QDoc;

import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.OExportLastStoppedComponentAffectation;
import Petro.Export.OExportPetri12Action;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Logging.GRIFMessages;
import Util.Time.DurationCounter;

import java.awt.Window;
import java.io.IOException;
import java.util.Iterator;

/**
 * Construction de diverses informations utiles au calcul sur l'objet {@link PetroManager}.
 * <ol>
 * <li>Cr&eacute;ation de la connexion vers des objets du mod&egrave;les, regroupes dans un dictionnaire
 * de type : {@link Computation.Case.CATarget}.
 * <li>Verification de la coh&eacute;rence des donn&eacute;es saisies.
 * <li>Ecriture des donn&eacute;es pour le moteur de calcul.
 * </ol>
 */
public class PetroComputeHelper implements EngineComputeHelper {

    /**
     * Set once by the constructor; it supplies the document and every logical iterator used here.
     */
    private PetroManager _mng;

    public PetroComputeHelper(PetroManager mng) {
        _mng = mng;
    }

    /**
     * Used by OMocaEngineManager.prepareComputation and by writeDataEngine, which casts the result
     * to PetroDoc.
     */
    public Document getDoc() {
        return _mng.getDoc();
    }

    /**
     * Cette methode ajoute, dans la structure ca, tous les objets avec lesquels devront communiquer
     * les calculs.
     */
    @Override
    public void createConnectionMap(CaseAnalysis ca) {
        // etablit les connexions sur la base du nom
        Iterator<? extends Logical> it = _mng.iterator(new int[]{100});
        while (it.hasNext()) {
            Logical logical = it.next();
            // Type-100 logicals are keyed by their "Name" property, cast to String, so the
            // engine's results can be matched back by name.
            ca.addConnection(100, (String) logical.getProperty("Name"), logical);
        }
        it = _mng.iterator(new int[]{89});
        while (it.hasNext()) {
            Logical logical = it.next();
            ca.addConnection(89, (String) logical.getProperty("Name"), logical);
        }
        // les contributeurs sont connectes par leur rang (a partir de 1)
        it = _mng.iterator(new int[]{93});
        // Contributors are keyed by their 1-based position in iteration order under the negative
        // type -93, so the first is "1" and the second is "2"; the pre-increment is what makes the
        // count start at 1.
        for (int idx = 0; it.hasNext(); ) {
            Logical logical = it.next();
            ca.addConnection(-93, String.valueOf(++idx), logical);
        }
        it = _mng.iterator(new int[]{20});
        while (it.hasNext()) {
            Logical logical = it.next();
            // Among type-20 logicals, only OComponentWithRdp and OComponentOutput are connected,
            // and any other kind is skipped; for type 21, only OComponentWithRdp is connected.
            if (logical instanceof OComponentWithRdp) {
                ca.addConnection(20, (String) logical.getProperty("Name"), logical);
            } else if (logical instanceof OComponentOutput) {
                ca.addConnection(20, (String) logical.getProperty("Name"), logical);
            }
        }
        it = _mng.iterator(new int[]{21});
        while (it.hasNext()) {
            Logical logical = it.next();
            if (logical instanceof OComponentWithRdp) {
                ca.addConnection(21, (String) logical.getProperty("Name"), logical);
            }
        }
        it = _mng.iterator(OExportLastStoppedComponentAffectation._dataTypesAffectable);
        while (it.hasNext()) {
            Logical logical = it.next();
            // Affectable logicals are keyed under -80 by the index that
            // OExportLastStoppedComponentAffectation.indexOf gives them.
            ca.addConnection(- 80, String.valueOf(OExportLastStoppedComponentAffectation.indexOf(logical)), logical);
        }
    }

    @Override
    public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
        if (dataType == 100) {
            // supprime d'eventuelles quotes au nom de la cible
            String nameInGRIF = DataManager.unQuote(engineID);
            Logical existingLog = ca.getLogical(Integer.valueOf(dataType), nameInGRIF, onComputedDoc);
            if (existingLog != null) {
                return new CATargetLogical(existingLog, engineID);
            }
            // test avec les cibles possibles :
            CATarget targetContribToLosses = CATargetContributionToLoss.createTarget(ca, nameInGRIF);
            if (targetContribToLosses != null) {
                return targetContribToLosses;
            }
            CATarget targetProductionLevel = CATargetProductionLevel.createTarget(ca, nameInGRIF);
            if (targetProductionLevel != null) {
                return targetProductionLevel;
            }
            CATarget targetDurationFailure = CATargetDurationFailure.createTarget(ca, nameInGRIF);
            if (targetDurationFailure != null) {
                return targetDurationFailure;
            }
            CATarget targetTargetInFailure = CATargetInFailure.createTarget(ca, nameInGRIF);
            if (targetTargetInFailure != null) {
                return targetTargetInFailure;
            }
            CATarget targetContribCountFailure = CATargetContribCountFailure.createTarget(ca, nameInGRIF);
            if (targetContribCountFailure != null) {
                return targetContribCountFailure;
            }
            CATarget targetComponentState = CATargetComponentState.createTarget(ca, nameInGRIF);
            if (targetComponentState != null) {
                return targetComponentState;
            }
            CATarget targetFlareOverlimit = CATargetContributorFlareOverlimit.createTarget(ca, nameInGRIF);
            if (targetFlareOverlimit != null) {
                return targetFlareOverlimit;
            }
            CATarget targetTankOverlimitFull = CATargetContributorTankOverlimitFull.createTarget(ca, nameInGRIF);
            if (targetTankOverlimitFull != null) {
                return targetTankOverlimitFull;
            }
            CATarget targetTankOverlimitEmpty = CATargetContributorTankOverlimitEmpty.createTarget(ca, nameInGRIF);
            if (targetTankOverlimitEmpty != null) {
                return targetTankOverlimitEmpty;
            }
            CATarget targetRessource = CATargetRessources.createTarget(ca, nameInGRIF);
            if (targetRessource != null) {
                return targetRessource;
            }
            CATarget targetCompCost = CATargetCompCost.createTarget(ca, nameInGRIF);
            if (targetCompCost != null) {
                return targetCompCost;
            }
            CATarget targetRetailPrice = CATargetOutputRetailPrice.createTarget(ca, nameInGRIF);
            if (targetRetailPrice != null) {
                return targetRetailPrice;
            }
            CATarget targetOutPutRef = CATargetOutputRef.createTarget(ca, nameInGRIF);
            if (targetOutPutRef != null) {
                return targetOutPutRef;
            }
            CATarget targetOutPutNom = CATargetOutputNominal.createTarget(ca, nameInGRIF);
            if (targetOutPutNom != null) {
                return targetOutPutNom;
            }
            CATarget targetOutPut = CATargetOutput.createTarget(ca, nameInGRIF);
            if (targetOutPut != null) {
                return targetOutPut;
            }
        }
        else if (dataType == 4) {
            // For types 4 and 3, the lookup uses the raw engineID without unquoting, and a miss
            // yields a not-connected target that keeps that ID.
            Logical existingLog = ca.getLogical(Integer.valueOf(dataType), engineID, onComputedDoc);
            if (existingLog != null) {
                assert false;
                return new CATargetLogical(existingLog, engineID);
            } else {
                return new CATargetNotConnected(engineID);
            }
        }
        else if (dataType == 3) {
            Logical existingLog = ca.getLogical(Integer.valueOf(dataType), engineID, onComputedDoc);
            if (existingLog != null) {
                assert false;
                return new CATargetLogical(existingLog, engineID);
            } else {
                return new CATargetNotConnected(engineID);
            }
        }
        // Reached for any other data type and for type-100 names that no lookup or factory
        // accepted.
        return new CATargetNotConnected(engineID);
    }


    /**
     * V&eacute;rifie si les donn&eacute;es permettent de calculer correctement le mod&egrave;le.
     * @param ca case analisis de reference
     * @param sb message comportant les eventuels  : erreurs, messages et avertissement
     * @return le success d'absence d'erreur bloquante
     */
    @Override
    public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb) {
        // Checks are combined with &=, so each one still runs and adds its messages after an
        // earlier failure.
        boolean isCorrect = true;
        // verifie les option de doc v/s params
        isCorrect &= _mng.isCorrect(sb, ca.getParams());
        // doit y avoir des contributeurs a l'echelle du modele
        boolean isContribComputationEnabled = ca.getParams().isProperty(
                OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_CONTRIB_TO_LOSS_ENABLE);
        Iterator<? extends Logical> it = _mng.iterator(new int[]{93});
        boolean hasContrib = it.hasNext();
        // Fails only when contributions to losses are enabled and the model has no type-93
        // logical; the problem is reported as a warning, yet the result is still false.
        if (!hasContrib && isContribComputationEnabled) {
            isCorrect &= false;
            sb.addWarning(ResPetro.getString("VERIFY_CONTRIBUTORS"));
        }
        return isCorrect;
    }

    /**
     * Ecriture des donnees pour le calcul.
     * @param wr ecrivain de sortie
     * @param ca definition du calcul
     * @throws IOException erreur d'entree sortie
     * @throws GrifException erreur lors de l'ecriture
     */
    @Override
    public void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException {
        // Only the "moca" engine gets data from here; for any other engine nothing is written.
        if (! ca.getEngineID().equals("moca")) {
            return;
        }

        PetroDoc doc = (PetroDoc) getDoc();
        OComputeCache cache = doc.getCacheCompute();
        QDoc qDoc = cache.getCache();
        // A cache miss triggers a fresh export to a QDoc, timed by a sub-counter attached to the
        // case's chrono.
        if (qDoc == null) {
            Window parentWindow = Appl.getAppl().getCurrentModal();

            DurationCounter exportChrono = new DurationCounter(ResPetro.getString("MENU_EXPORT_PETRI12"));
            ca.getChrono().addSubCounter(exportChrono);

            OExportPetri12Action action = new OExportPetri12Action(doc, false, false, exportChrono);

            // ne pas afficher de fenetre si le calcul est en batch.
            if (! ca.getCAType().equals("batch")) {
                EngineBoxWaiting box = new EngineBoxWaitingWithNotes(parentWindow, true);
                box.setDefaultTitle(ResPetro.getString("MENU_EXPORT_PETRI12"));
                box.setAction(action);
                if (! box.DoModal()) {
                    throw new UserInterruptException(null, null);
                }
                box.dispose();
            } else {
                ComputeManager.launchActionAndWait(doc, action);
            }

            qDoc = action.getQDoc();
            // If the export produced no QDoc, nothing is cached and nothing is written.
            if (qDoc == null) {
                return;
            }

            exportChrono.startStep(ResPetro.getString("VERIFY_GENERATED_DOC"));
            try {
                GRIFMessages mess = new GRIFMessages();
                // Tree-rank access is turned off only while the QDoc is verified; the finally
                // block turns it back on even if verification throws.
                qDoc.getLogicalManager().setTreeRankAccessible(false);
                boolean result = false;
                try {
                    result = qDoc.getLogicalManager().getComputeHelper().verifyModel(ca, mess);
                } finally {
                    qDoc.getLogicalManager().setTreeRankAccessible(true);
                }
                // The export is rejected only when verification fails and the messages contain
                // errors; a failure reported with warnings alone still lets the QDoc be cached.
                if (! result && mess.containsErrors()) {
                    throw new IOException(new GrifException(mess));
                }
                // Caching happens only after verification, so later calls skip the export;
                // OMocaEngineManager.createActionCompute needs this cache to return an action.
                cache.setCache(qDoc);
            } finally {
                // Stopping the chrono in finally closes the timing even when verification throws.
                exportChrono.stop();
            }
        }
        // positionne les options generales (il reste éventuellement des options spécifiques à reporter, le cas échéant.)
        OptionsToolsInterface optionsCA = ca.getParams();
        OptionsToolsInterface optionsQDoc = qDoc.getDocOptions();
        optionsCA.setProperty("Digits", "Format",
                optionsQDoc.getProperty("Digits", "Format"));
        optionsCA.setProperty("Simul", "Loop",
                optionsQDoc.getProperty("Simul", "Loop"));
        optionsCA.setProperty("Moca", "LoopDetect",
                optionsQDoc.getProperty("Moca", "LoopDetect"));
        optionsCA.setProperty("Var", "Verify",
                optionsQDoc.getProperty("Var", "Verify"));
        optionsCA.setProperty("Trans", "Verify",
                optionsQDoc.getProperty("Trans", "Verify"));

        optionsCA.setProperty("Moca", "DisablePlTrStat",
                optionsQDoc.getProperty("Moca", "DisablePlTrStat"));

        optionsCA.setProperty("Moca", "DisplayAttributs",
                optionsQDoc.getProperty("Moca", "DisplayAttributs"));

        // The actual engine input is written by the QDoc's compute helper, using the same case and
        // writer.
        qDoc.getLogicalManager().getComputeHelper().writeDataEngine(ca, wr);
    }

}
