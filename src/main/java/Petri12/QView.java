/*
 * Document view that launches a simulation by wrapping the document in a QLaunchSimuAction and
 * running it inside a modal EngineBoxWaiting. The error dialog comes from Moca12Verifier.
 */
package Petri12;

import Cvt.Appl;
import Cvt.Box.BoxParseFileError;
import Cvt.Ctrl.EngineBoxWaiting;

import Moca.Moca12Verifier;

import Petri.Doc.PNetManager;
import Petri.PView;

import Petri12.Res.ResPetri12;
import Petri12.Simul.QLaunchSimuAction;

/* * * * * * * * * * * * * * * * * * *
 * QView
 * <p/>
 * Vue sur un document Petri Math
 * * * * * * * * * * * * * * * * * * */
public class QView extends PView {

    // -----------------------------------------------------------------------------------------
    // getSimulErrorDlg
    //
    // Renvoi la boîte de dialoque de sortie d'erreur de simulation
    // -----------------------------------------------------------------------------------------
    @Override
    protected BoxParseFileError getSimulErrorDlg() {
        // Each call fetches the dialog again and caches it in the inherited _simulErrorDlg field.
        _simulErrorDlg = Moca12Verifier.getSimulErrorDlg();
        return _simulErrorDlg;
    }

    // -----------------------------------------------------------------------------------------
    // Constructeur
    // -----------------------------------------------------------------------------------------
    public QView(Appl appl) {
        super(appl);
    }

    // -----------------------------------------------------------------------------------------
    // launchSimul
    // -----------------------------------------------------------------------------------------
    @Override
    protected boolean launchSimul(PNetManager math) {
        // The manager's document must be a QDoc, otherwise the cast throws ClassCastException.
        QLaunchSimuAction action = new QLaunchSimuAction((QDoc) math.getDoc(), getSimulErrorDlg());
        return launchSimul(action);
    }

    // -----------------------------------------------------------------------------------------
    // launchSimul
    //
    // Ouvre la boite de dialoque de lancement de simulation
    // Parametre: l'action
    // Retour: vrai si arrêt ou erreur
    // -----------------------------------------------------------------------------------------
    public static boolean launchSimul(QLaunchSimuAction action) {
        EngineBoxWaiting box = new EngineBoxWaiting(Appl.getAppl().getFrame(), false);
        box.setAction(action);
        box.setDefaultTitle(ResPetri12.getString("DLG_LAUNCH_SIMULATION"));
        // Returns true when the modal box returns false or the action's result is not OK; the box
        // is disposed in both cases before returning.
        boolean stop = !box.DoModal() || !action.isResultOK();
        box.dispose();
        return stop;
    }
}
