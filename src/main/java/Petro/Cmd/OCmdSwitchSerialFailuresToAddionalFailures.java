package Petro.Cmd;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Petri12.QCompilHelper;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.LogProp.OtherFailure;
import Petro.Doc.PetroManager;
import Petro.Util.ComponentCheck;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This command transforms a series of <code>OtherFailure</code> to <code>AdditionalFailure</code>.
 * AdditionalFailure is the logical used to hold the failures set of a RotatingMachine.
 */
public class OCmdSwitchSerialFailuresToAddionalFailures extends Command {
    private OLogRotatingMachine _log;
    // save of old failures
    private CvtList<OtherFailure>      _oldOtherFailures;
    private CvtList<AdditionalFailure> _oldFailures;
    // save of updated failures
    private CvtList<AdditionalFailure> _newFailures;
    private static final QCompilHelper _qCompil = new QCompilHelper();
    /**
     * Constructor for a command which will convert the other failures of a rotating machine into additional failures.
     * @param doc the current document
     * @param log the rotating machine whose failures are converted.
     */
    public OCmdSwitchSerialFailuresToAddionalFailures(final Document doc, final OLogRotatingMachine log) {
        super(doc);
        _log = log;
    }
    @Override
    public void firstdo() {
        _oldOtherFailures = _log.getOtherFailures();
        if (_oldOtherFailures != null && _oldOtherFailures.size() != 0) {
            PetroManager mng = (PetroManager) _doc.getLogicalManager();
            LawManager lawManager = LawManager.getManager("Delay12");
            _qCompil.init(mng, _log);
            _oldFailures = _log.getAdditionalFailures();
            // The clone is what gets extended, so undo can restore the untouched original list and
            // redo can reapply the same new objects without rebuilding them.
            _newFailures = _oldFailures.clone();
            for (Iterator<OtherFailure> it = _oldOtherFailures.iterator(); it.hasNext();) {
                OtherFailure of = it.next();
                int count = of.getQuantity();
                // One additional failure is made per unit of quantity, so a quantity of 3 yields
                // three failures and a quantity of 0 or less yields none for that entry.
                for (int i = 0; i < count; i++) {
                    // get the old initial properties to initialize the corresponding properties of the new object
                    AdditionalFailure af = new AdditionalFailure();
                    // A single copy keeps the original name, while several copies get a 1-based
                    // suffix, e.g. "pump_1", "pump_2" and "pump_3" for a quantity of 3.
                    if (count == 1) {
                        af.setProperty("name", of.getName());
                    }
                    else {
                        af.setProperty("name", of.getName()+"_"+String.valueOf(i+1));
                    }
                    // lambda computation
                    FormatLogicals flLambda = of.getLambda();
                    Law delayLaw = lawManager.createLaw(5);
                    delayLaw.setParamAt(0, new ParamNamed(8, lawManager, flLambda.getFormatedText()));
                    // The target is set again before every compilation because the shared compile
                    // helper is static and is reused for both laws of every failure.
                    _qCompil.setTarget(2);
                    delayLaw.compilFormat(_qCompil);
                    af.setProperty("lawFailure", delayLaw);
                    // rep section
                    final FormatLogicals mttrFl = of.getMttr();
                    String mttrCode = mttrFl.getFormatedText();
                    boolean varUsed = false;
                    double  mttr = 0;
                    try {
                        // The check throws DialogException when the text is not a constant, and
                        // that path is taken as the use of variables rather than as an error.
                        ComponentCheck.checkConstant(mng, null, null, mttrCode);
                        try {
                            mttr = ComponentCheck.getCstValue(mng, mttrCode);
                        } catch (GrifException e) {
                            CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), e.getMessage());
                            // Marking the command without effect and leaving before redo means
                            // nothing has been applied, but new failures already added to the
                            // clone stay in that list.
                            withoutEffect = true;
                            return;
                        }
                    } catch (DialogException e) {
                        // user uses variables
                        varUsed = true;
                    }
                    Law repLaw = null;
                    // With variables the rate can only be known at evaluation time, so the formula
                    // guards against a non-positive repair time by falling back to
                    // Double.MAX_VALUE.
                    if (varUsed) {
                        // ite(mttrCode>0, 1.0/mttrCode, Double.MAX_VALUE)
                        repLaw = lawManager.createLaw(5);
                        StringBuffer sb = new StringBuffer();
                        sb.append("ite(");
                        sb.append(mttrCode);
                        sb.append(">0, 1.0 /(");
                        sb.append(mttrCode);
                        sb.append("),");
                        sb.append(Double.MAX_VALUE);
                        sb.append(")");
                        repLaw.setParamAt(0, new ParamNamed(8, lawManager, sb.toString()));
                    }
                    else {
                        // A constant repair time of 0 gets a different law type with parameter 0.0
                        // instead of dividing by zero; otherwise the rate is 1/mttr, e.g. 0.25 for
                        // an mttr of 4.
                        if (mttr == 0) {
                            repLaw = lawManager.createLaw(0);
                            repLaw.setParamAt(0, new ParamValue(0, lawManager, 0.0));
                        }
                        else {
                            repLaw = lawManager.createLaw(5);
                            repLaw.setParamAt(0, new ParamValue(8, lawManager, 1.0/mttr));
                        }
                    }
                    // fin calcul rep
                    _qCompil.setTarget(2);
                    repLaw.compilFormat(_qCompil);
                    af.setProperty("lawRep", repLaw);
                    _newFailures.add(af);
               }
            }
        }
        else {
            // Nothing to do as there is no other failure to convert
            // to ensure that the command undo will not be called since it does have no effect.
            withoutEffect = true;
            // Marking the command without effect keeps it from being undone, since redo is never
            // reached and the saved lists may be null or empty.
            return;
        }
        // we finally call the redo method to apply the new failures.
        redo();
    }
    @Override
    public void undo() {
        // The document must be informed of an impending change of values.
        DataManager math = _doc.getLogicalManager();
        // The notifications before and after, sharing one event, bracket every property change so
        // that dependants are told of the change as a single unit.
        LogEvent evt = new LogEvent(_log, true);
        math.willBeModified(evt);
        // Hook the old laws.
        _log.setProperty("OtherFailures", _oldOtherFailures);
        _log.setProperty("AdditionalFailures", _oldFailures);
        // The flag follows the list it is restored with, so it is false whenever no additional
        // failures existed before the command.
        _log.setProperty("withAdditionalFailures", new CvtBool(_oldFailures.size() > 0));
        // We remove the references of the new laws.
        for (Iterator<AdditionalFailure> it = _newFailures.iterator(); it.hasNext();) {
            AdditionalFailure af = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            af.compilFormat(recup);
            FormatLogicals.delUsers(fls);
        }
        // We add the references of the old laws.
        for (Iterator<AdditionalFailure> it = _oldFailures.iterator(); it.hasNext();) {
            AdditionalFailure af = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            af.compilFormat(recup);
            FormatLogicals.addUsers(fls);                
        }
        for (Iterator<OtherFailure> it = _oldOtherFailures.iterator(); it.hasNext();) {
            OtherFailure of = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            of.compilFormat(recup);
            FormatLogicals.addUsers(fls);                
        }
        // The document must be informed of the calculated changes.
        math.modified(evt);
        _doc.setModified(true);
        refresh();
    }
    @Override
    public void redo() {
        // The document must be informed of an impending change of values.
        DataManager math = _doc.getLogicalManager();
        LogEvent evt = new LogEvent(_log, true);
        math.willBeModified(evt);
        // Attach the new laws.
        _log.setProperty("OtherFailures", new CvtList<OtherFailure>());
        _log.setProperty("AdditionalFailures", _newFailures);
        _log.setProperty("withAdditionalFailures", new CvtBool(_newFailures.size() > 0));
        // We remove the reference of the old laws contained
        //  in the objects which serve as formatting logicals.
        for (Iterator<OtherFailure> it = _oldOtherFailures.iterator(); it.hasNext();) {
            OtherFailure of = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            of.compilFormat(recup);
            FormatLogicals.delUsers(fls);                
        }
        for (Iterator<AdditionalFailure> it = _oldFailures.iterator(); it.hasNext();) {
            AdditionalFailure af = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            af.compilFormat(recup);
            FormatLogicals.delUsers(fls);                
        }
        // We add the reference of the new laws.
        for (Iterator<AdditionalFailure> it = _newFailures.iterator(); it.hasNext();) {
            AdditionalFailure af = it.next();
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            RecupFL recup = new RecupFL(fls);
            af.compilFormat(recup);
            FormatLogicals.addUsers(fls);                
        }
        // The document must be informed of the calculated changes.
        math.modified(evt);
        _doc.setModified(true);
        refresh();
    }
    @Override
    public boolean isUndoable() {
        return true;    
    }
}
