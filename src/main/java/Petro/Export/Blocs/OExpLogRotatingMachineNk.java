/*
 * Builds, for one rotating-machine block, a supervisor that recomputes the block's Ak and Pk
 * variables whenever its Nk variable changes. createNk looks up Nk and Pk in the network manager,
 * seeds Pk from the current Nk value, and stops there when Nk is a constant. Otherwise it adds an
 * Nk_old float variable and assembles an input condition (msgIn) and an if/else-if action text
 * (msgOut) from the block's options and state variable. It hands both to createSuperviseur and
 * compiles the new transition's MsgIn and MsgOut with the shared QCompilHelper. addPlace supplies
 * the place-marking tests for the additional-failure branches.
 */
package Petro.Export.Blocs;

import Cvt.Evaluator.RecursiveEvaluator;
import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QCompilHelper;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.OComponentWithAttributs.ComponentState;
import Petro.Doc.PetroManager;
import Petro.Export.OExportUtils;

import Util.Bean.CvtFloat;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/** Ajout de l'export des Nb de pièces dans les blocs
 */
public class OExpLogRotatingMachineNk extends OExportUtils {

    /** L'analyseur de formules
     */
    protected final QCompilHelper _qCompil = new QCompilHelper();
    
    public OExpLogRotatingMachineNk() {
    }

    /** Creation du superviseur de Nk
     * @param petroMng le gestionnaire Petro
     * @param qMng le gestionnaire de réseau QCM
     * @param log le bloc
     * @param pageSupervisor la page du superviseur
     * @throws GrifException 
     */
    public void createNk(PetroManager petroMng, QNetManager qMng, OLogRotatingMachine log, Page pageSupervisor) throws GrifException {
        // The evaluator comes from the same manager that holds Nk, so Nk is evaluated in that
        // network's context.
        RecursiveEvaluator recEvaluate = qMng.getRecursiveEvaluator();
        
        // Nk is first looked up as a QLogVar and, when that finds nothing, as a PLogCst; which
        // kind it is decides at the early return below whether a supervisor is built at all.
        LogVar varNk = (QLogVar)qMng.findByName(100, log.getVarNameNk());
        if(varNk == null) {
            varNk = (PLogCst)qMng.findByName(101, log.getVarNameNk());
        }
        List<Logical> chain = new ArrayList<>();
        // Runs before varNk.getValue() below, whose result seeds Pk.
        recEvaluate.evaluateNamedData(varNk, chain);
        
        // Pk gets the same two-step lookup, and its starting value is copied from Nk: a variable
        // gets it as its definition, a constant as its "Init" property.
        LogVar varPk = (QLogVar)qMng.findByName(100, log.getVarNamePk());
        if(varPk != null) {
            setVarDefine((QLogVar)varPk, new CvtFloat(varNk.getValue()));
        }else {
            varPk = (PLogCst)qMng.findByName(101, log.getVarNamePk());
            varPk.setProperty("Init", new CvtFloat(varNk.getValue()));
        }
        
        // A constant Nk never changes, so no update supervisor is needed and nothing further is
        // created.
        if(varNk instanceof PLogCst) return;
        
        // Nk_old starts at -1.0 so the input condition holds on the first check: for example Nk =
        // 3.0 against Nk_old = -1.0 in state Work passes, the actions set Nk_old to 3.0, and the
        // condition then stays false until Nk changes again.
        Logical varOldNk = createVar(log.getVarNameNk() + "_old", CvtDomain.FLOAT, "-1.0");
        addToManager(qMng, varOldNk);
        
        // Creation du superviseur
        boolean restart = log.withStartDelay();
        boolean degradedFailure = log.getBoolProperty("WithDegradedFailure");
        // Repair of a degraded failure is only considered when degraded failures are enabled, so
        // NkDegRepair alone has no effect.
        boolean repairDF = degradedFailure && log.getBoolProperty("NkDegRepair");
        boolean byPass = log.getBoolProperty("WithByPass");
        boolean additionnalFailure = log.getBoolProperty("withAdditionalFailures");
        boolean additionnalFailureDF = false;
        boolean additionnalFailureRepDF = false;
        // Each of these two flags is set when at least one additional failure has a positive
        // relative Nk for failure or for repair; they widen the list of states accepted by the
        // input condition below.
        if(additionnalFailure) {
            List<AdditionalFailure> failures = log.getAdditionalFailures();
            for(AdditionalFailure failure : failures) {
                double prct = failure.getNkRelFailure(log);
                if(prct > 0) additionnalFailureDF = true;
                prct = failure.getNkRelRep(log);
                if(prct > 0) additionnalFailureRepDF = true;
            }
        }

        // The input condition requires a changed Nk and a state from the list that follows, joined
        // by " | ".
        StringBuilder msgIn = new StringBuilder();
        msgIn.append(varOldNk.getExport());
        msgIn.append(" != ");
        msgIn.append(log.getVarNameNk());
        msgIn.append(" & ");
        msgIn.append("("); //NOI18N
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.Work.getValue());
        if(restart) {
            msgIn.append(" | ");
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.Restart.getValue());
        }
        if(degradedFailure || additionnalFailureDF) {
            msgIn.append(" | ");
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.DegradedFailure.getValue());
        }
        if(repairDF || additionnalFailureRepDF) {
            msgIn.append(" | ");
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.Reperation.getValue());
        }
        if(byPass) {
            msgIn.append(" | ");
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.ByPass.getValue());
        }
            // Work and StandBy are always accepted; the other states are added only when their
            // option or flag is on.
            msgIn.append(" | ");
            msgIn.append(log.getVarNameState()); msgIn.append("==");
            msgIn.append(ComponentState.StandBy.getValue());
        msgIn.append(")");

        // The action text is a single if/else-if chain, so only the first matching branch runs;
        // the Work test must come first because each later branch begins with "else if(".
        StringBuilder msgOut = new StringBuilder();
        msgOut.append("if("); 
        msgOut.append(log.getVarNameState()); msgOut.append("==");
        msgOut.append(ComponentState.Work.getValue());
        msgOut.append("){\n");
            // In Work, Ak and Pk both take the new Nk.
            appendVar(log.getVarNameAk(), log.getVarNameNk(), null, msgOut, 1);
            appendVar(log.getVarNamePk(), log.getVarNameNk(), null, msgOut, 1);
        msgOut.append("}\n");
        msgOut.append("else if("); 
        msgOut.append(log.getVarNameState()); msgOut.append("==");
        msgOut.append(ComponentState.StandBy.getValue());
        msgOut.append("){\n");
          // In StandBy, Ak drops to 0.0 while Pk still follows Nk.
          appendVar(log.getVarNameAk(), "0.0", null, msgOut, 1);
          appendVar(log.getVarNamePk(), log.getVarNameNk(), null, msgOut, 1);
        msgOut.append("}\n");
        if(restart) {
            msgOut.append("else if(");
            msgOut.append(log.getVarNameState()); msgOut.append("==");
            msgOut.append(ComponentState.Restart.getValue());
            msgOut.append("){\n");
                // During restart Ak is Nk scaled by the Coef_SU variable, and Pk copies Ak; Pk is
                // written after Ak so it takes the new value.
                appendVar(log.getVarNameAk(), getVarNameFromRdp(log, "Coef_SU") +" * "+ log.getVarNameNk(), null, msgOut, 1);
                appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
            msgOut.append("}\n");
        }
        // The degraded branch tests tokens in the Fail_D, Wait_D and Move_D places by their ID
        // rather than the state variable, and all three places are read unconditionally here.
        if(degradedFailure) {
            msgOut.append("else if(");
            // Ajout du test sur la place degraded failure
            QLogPlace pl = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, "Fail", "D"));
            checkData(qMng, log, pl, 3, "Fail_D", true); //NOI18N
            long id  = pl.getLongProperty("ID"); //NOI18N
            msgOut.append("#"); msgOut.append(id);
            msgOut.append(">0");
            msgOut.append(" | ");
            // Ajout du test sur la place degraded wait
            QLogPlace pl1 = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, "Wait", "D"));
            checkData(qMng, log, pl1, 3, "Wait_D", true); //NOI18N
            long id1  = pl1.getLongProperty("ID"); //NOI18N
            msgOut.append("#"); msgOut.append(id1);
            msgOut.append(">0");
            msgOut.append(" | ");
            // Ajout du test sur la place degraded move
            QLogPlace pl2 = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, "Move", "D"));
            checkData(qMng, log, pl2, 3, "Move_D", true); //NOI18N
            long id2  = pl2.getLongProperty("ID"); //NOI18N
            msgOut.append("#"); msgOut.append(id2);
            msgOut.append(">0");
            
            msgOut.append("){\n");
                // While any of those places is marked, Ak takes the degraded value Nk_D.
                appendVar(log.getVarNameAk(), getVarNameFromRdp(log, "Nk_D"), null, msgOut, 1);
                appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
            msgOut.append("}\n");
        }
        // Repair of a degraded failure reuses Nk_D, but the branch is reached only when Rep_D or
        // Remove_D holds tokens and none of the earlier tests matched.
        if(repairDF) {
            msgOut.append("else if(");
            // Ajout du test sur la place repair degraded failure
            QLogPlace pl = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, "Rep", "D"));
            checkData(qMng, log, pl, 3, "Rep_D", true); //NOI18N
            long id  = pl.getLongProperty("ID"); //NOI18N
            msgOut.append("#"); msgOut.append(id);
            msgOut.append(">0");
            msgOut.append(" | ");
            // Ajout du test sur la place remove degraded failure
            QLogPlace pl1 = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, "Remove", "D"));
            checkData(qMng, log, pl1, 3, "Remove_D", true); //NOI18N
            id  = pl1.getLongProperty("ID"); //NOI18N
            msgOut.append("#"); msgOut.append(id);
            msgOut.append(">0");
            
                msgOut.append("){\n");
                    appendVar(log.getVarNameAk(), getVarNameFromRdp(log, "Nk_D"), null, msgOut, 1);
                    appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
                msgOut.append("}\n");
        }
        if(byPass) {
                msgOut.append("else if(");
                msgOut.append(log.getVarNameState()); msgOut.append("==");
                msgOut.append(ComponentState.ByPass.getValue());
                msgOut.append("){\n");
                  // In bypass, Ak comes from getTabVarReal applied to the Nk_BP and BP_Step
                  // variables.
                  appendVar(log.getVarNameAk(), getTabVarReal(getVarNameFromRdp(log, "Nk_BP"), getVarNameFromRdp(log, "BP_Step")), null, msgOut, 1);
                  appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
                msgOut.append("}\n");
        }
        // Each additional failure can add up to two branches, one for failure and one for repair,
        // each only when its relative Nk is positive.
        if(additionnalFailure) {
            List<AdditionalFailure> afs = log.getAdditionalFailures();
            for(AdditionalFailure af : afs) {
                String afName = (String)af.getProperty("name"); //NOI18N
                double nkRelFaiure = af.getNkRelFailure(log);
                double nkRelRep = af.getNkRelRep(log);
                if(nkRelFaiure > 0) {
                    // Failure
                    String nkFailure = af.getNkFailure(log);
                    // A missing Nk expression falls back to the literal 0.0.
                    nkFailure = nkFailure == null ? "0.0" : nkFailure; //NOI18N
                    StringBuilder tmp = new StringBuilder();
                    // The OR flag for Wait is the result for Fail, so " | " is written only after
                    // a test was already appended; if neither place passes checkData, no branch is
                    // emitted.
                    boolean plFail = addPlace(tmp, qMng, log, "Fail", afName, false);
                    boolean plWait = addPlace(tmp, qMng, log, "Wait", afName, plFail);
                    if(plFail || plWait) {
                        msgOut.append("else if(");
                        msgOut.append(tmp.toString());
                        msgOut.append("){\n");
                            appendVar(log.getVarNameAk(), nkFailure, null, msgOut, 1);
                            appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
                        msgOut.append("}\n");
                    }
                }
                if(nkRelRep > 0) {
                    // Rep
                    String nkRep = af.getNkRep(log);
                    nkRep = nkRep == null ? "0.0" : nkRep; //NOI18N
                    StringBuilder tmp = new StringBuilder();
                    boolean plMove = addPlace(tmp, qMng, log, "Move", afName, false);
                    boolean plRep = addPlace(tmp, qMng, log, "Rep", afName, plMove);
                    // Passing plMove | plRep means Remove gets a leading " | " whenever Move or
                    // Rep already wrote a test.
                    boolean plRemove = addPlace(tmp, qMng, log, "Remove", afName, plMove | plRep);
                    if(plMove || plRep || plRemove) {
                        msgOut.append("else if(");
                        msgOut.append(tmp.toString());
                        msgOut.append("){\n");
                            appendVar(log.getVarNameAk(), nkRep, null, msgOut, 1);
                            appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
                        msgOut.append("}\n");
                    }
                }
            }
        }
            // Catches every state and marking not matched above, setting Ak to 0.0 and Pk to that
            // value.
            msgOut.append("else {\n");
            msgOut.append("/* state == additional degraded failure with Nk Deg == 0 |\n state == repair additional failure with Nk Rep == 0 */\n");
            appendVar(log.getVarNameAk(), "0.0", null, msgOut, 1);
            appendVar(log.getVarNamePk(), log.getVarNameAk(), null, msgOut, 1);
            msgOut.append("}\n");
        // Written outside the chain, so Nk_old is updated to Nk after every branch, which turns
        // the input condition off until Nk changes.
        appendVar(varOldNk.getExport(), log.getVarNameNk(), null, msgOut);
        // The transition is named after Nk with "_update" and receives both texts as written.
        QLogTrans logTran = createSuperviseur(log.getDoc(), qMng.getDoc(), log.getVarNameNk()+"_update", pageSupervisor, msgIn.toString(), msgOut.toString(), "Blocs.Nk", log.isUtility(), true, true); //NOI18N
    
        // The Seq property of the new transition selects the compilation target of the action text
        // below.
        boolean sequential = logTran.getBoolProperty("Seq");
        FormatLogicals msgInFL = logTran.getFLProperty("MsgIn");
        FormatLogicals msgOutFL = logTran.getFLProperty("MsgOut");
        
        // The helper is one field reused by every call on this instance and is re-initialised with
        // the manager and transition before each use.
        QCompilHelper qCompil = _qCompil;
        qCompil.init(qMng, logTran);
        qCompil.setTarget(2);
        // The input condition is compiled and attached before the actions, each with its own
        // target.
        qCompil.action(msgInFL);
        msgInFL.attachs();
        qCompil.setTarget(sequential ? 7 : 4);
        qCompil.action(msgOutFL);
        msgOutFL.attachs();
    }

    /**
     * Appends a "#ID>0" test for the place named from placeName and afName when checkData accepts
     * it, preceded by " | " when or is true, and returns whether anything was written so callers
     * can chain the separator.
     */
    private boolean addPlace(StringBuilder msgOut, QNetManager qMng, OLogRotatingMachine log, 
                            String placeName, String afName, boolean or) throws GrifException {
        QLogPlace pl = (QLogPlace)qMng.findByName(3, getVarNameFromRdp(log, placeName, afName));
        if(checkData(qMng, log, pl, 3, placeName + "_" + afName, false)) { //NOI18N
            long id = pl.getLongProperty("ID"); //NOI18N
            if(or) {
                msgOut.append(" | ");
            }
            msgOut.append("#"); msgOut.append(id);
            msgOut.append(">0");
            return true;
        }
        return false;
    }
}
