package Petro.Doc;

import Cvt.Bloc.BlocContextualActionsManager;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.ToolGraph;

import Petro.Cmd.OCmdClipboardPaste;
import Petro.OAppl;

import java.util.List;

/**
 * Gestion des actions d'un document Petro.
 */
public class PetroDocAction extends DocumentAction {

    /**
     * Document actions specific to Petro documents.
     */
    public PetroDocAction(Document document) {
        super(document);
    }

    /**
     * Modifie les commandes activees selon le contexte courant. Si le document
     * est en lecture seule on ne fait rien. Sinon : - appelle la methode parente
     * pour avoir les actions classique - active "property" si un seul element
     * modifiable ou un sous-systeme est selectionne - met a jour les actions de
     * simulation
     */
    @Override
    public void modifEnabledCommand() {
        // Read-only state is refreshed first so that a document that just became read-only keeps
        // its commands untouched.
        getDoc().updateReadOnly();
        if (getDoc().isReadOnly()) {
            return;
        }
        super.modifEnabledCommand();
        OAppl app = (OAppl) getAppl();
        List<ToolGraph> selectedTools = getGraphicManager().getSelectedGraphs();
        boolean subsys = BlocContextualActionsManager.isSubsys(selectedTools);
        // Properties can be edited for exactly one editable element or for a subsystem selection;
        // simulation actions are updated afterwards.
        app.setEnabledCommand("property",
                (selectedTools.size() == 1 && selectedTools.get(0).isPropertiesModificable()) || subsys);
        app.updateSimulActions();
    }

    /**
     * Paste goes through the Petro command so that the page checks in PetroDoc apply.
     */
    @Override
    public CmdClipboardPaste getCmdClipboardPaste() {
        return new OCmdClipboardPaste(getDoc());
    }

}
