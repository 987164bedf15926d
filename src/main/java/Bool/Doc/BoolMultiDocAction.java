/*
 * Adapts the shared document actions to a multi-module application whose pages carry a management
 * type (2 for SIL pages, 10 for event tree pages). It enables commands and shows or hides toolbars
 * according to the selection and the current page. New page, delete, copy, cut and paste are built
 * as undoable commands that route each selected graph to the first module handler that does not
 * take the default action. Save, save-as, export and mail are refused until the application's
 * panels validate.
 */
package Bool.Doc;

import Bool.BoolMultiAppl;

import Cvt.Action.GrifToolBarAction;
import Cvt.Appl;
import Cvt.ApplActionsCreator;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardCopyTools;
import Cvt.Cmd.CopyPaste.CmdClipboardCutTools;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.WithRmk;

import ETree.Cmd.ECmdClipboardPaste;
import ETree.Cmd.ECmdNewETree;
import ETree.Doc.EDocAction;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolNodeBarrier;

import Risk.Doc.DDocAction;

import SIL.Cmd.SCmdCreateSSIF;
import SIL.Cmd.SCmdPasteAndRenum;
import SIL.Doc.SDocAction;

import java.util.ArrayList;
import java.util.List;

public class BoolMultiDocAction extends BoolDocumentAction {
    
    
    public BoolMultiDocAction(Document pdoc) {
        super(pdoc);
    }
    
    @Override 
    public void modifEnabledCommand() {
        // The base class updates its commands first; for a read-only document nothing below runs,
        // so these commands and the toolbars keep their previous state.
        super.modifEnabledCommand();
        
        if (getDoc().isReadOnly()) return;
        
        final Appl app = getAppl();
        final ArrayList<ToolGraph> tgs = getGraphicManager().getSelectedGraphs();

        // With no selection, tg stays null and every instanceof test is false, so all five
        // commands are disabled; with two or more selected graphs these commands are left as they
        // were.
        if (tgs.isEmpty() || tgs.size() == 1) {
            final ToolGraph tg;
            if (tgs.size() == 1) {
                tg = tgs.get(0);
            }
            else {
                tg = null;
            }
            app.setEnabledCommand("addFailure", tg instanceof EToolNodeBarrier);

            app.setEnabledCommand("addAllFailures", tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt);

            app.setEnabledCommand("addAllFailuresAndSuccess", tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt);

            app.setEnabledCommand("insertBarrierLeft", tg instanceof EToolBarrier);

            app.setEnabledCommand("insertBarrierRight", tg instanceof EToolBarrier);
        }

        // The remark font commands are enabled as soon as one selected graph implements WithRmk;
        // an empty selection disables them all.
        boolean canChangeRmkFonk = false;
        for (ToolGraph tg : tgs) {
            if (tg instanceof WithRmk) {
                canChangeRmkFonk = true;
            }
        }
        for (String actionKey : ApplActionsCreator.RMK_FONT_ACTIONS) {
            app.setEnabledCommand(actionKey, canChangeRmkFonk);
        }
        
        // The page type decides toolbar visibility: the align bar is hidden and the event tree bar
        // shown only on type 10, and the font bar is shown for types 1 and 12. Any toolbar action
        // that is not registered comes back null and is skipped.
        final int pageMngType = getDoc().getCurrentPage().getMngType();
        // management type 10: event tree page
        final boolean etreePage = pageMngType == 10;
        
        final GrifToolBarAction alignBar = (GrifToolBarAction) getAppl().getAction("toolbar-align");
        if (alignBar != null) {
            alignBar.getToolBar().setVisible(!etreePage);
        }
        
        final GrifToolBarAction etreeBar = (GrifToolBarAction) getAppl().getAction("toolbar-edit-etree");
        if (etreeBar != null) {
            etreeBar.getToolBar().setVisible(etreePage);
        }
        
        final boolean showFontToolBar = pageMngType == 1
                || pageMngType == 12;
        final GrifToolBarAction fontBar = (GrifToolBarAction) getAppl().getAction("toolbar-font");
        if (fontBar != null) {
            fontBar.getToolBar().setVisible(showFontToolBar);
        }
    }
    
    /**
     * crÈation d'une nouvelle page
     * @param selection true si on crÈÈ une nouvelle page de sÈlection
     */
    @Override 
    public void selectedPageNew(boolean selection) {
        // The page command runs before any follow-up because the follow-up needs the new page;
        // every step is executed with firstdo and gathered into one CmdArray, so a single undo
        // removes the page together with its initial content.
        CmdArray cmdArray = new CmdArray(getDoc());
        CmdPageNew cmd = new CmdPageNew(getDoc(), selection);
        cmd.firstdo();
        cmdArray.add(cmd);
        
        // When the page command had no effect, no follow-up is created, but the array is still
        // registered below.
        if (!cmd.noEffect()) {
            Page newPage = cmd.getNewPage();
            // management type 2: SIL page, 10: event tree page
            if (newPage.getMngType() == 2) {
                SCmdCreateSSIF cmdCreateSSIF = new SCmdCreateSSIF(getDoc());
                cmdCreateSSIF.firstdo();
                cmdArray.add(cmdCreateSSIF);
            }
            else if (newPage.getMngType() == 10) {
                ECmdNewETree cmdCreateETree = new ECmdNewETree(getDoc());
                cmdCreateETree.firstdo();
                cmdArray.add(cmdCreateETree);
            }    
        }
        
        getDoc().addCommandUndo(cmdArray);
    }
    
    /**
     * Each graph goes to the first handler, tried in the order E, S, D, whose defaultAction
     * returns false, or else to the default group; a graph claimed by EDocAction is never offered
     * to the others. Each non-empty group adds one command with RollBack_On_noEffect. For example,
     * one E graph plus two default graphs give an array of two commands. An empty list gives an
     * empty array. The command is only built here, and the caller must execute it.
     */
    public static final Command getDeleteCmd(final Document doc, final List<ToolGraph> grphs) {
        final List<ToolGraph> grphsEDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsSDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsDDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsDefaults = new ArrayList<ToolGraph>();
        for (final ToolGraph tg: grphs) {
            if (!EDocAction.defaultAction(tg)) {
                grphsEDoc.add(tg);
                continue;
            }
            if (!SDocAction.defaultAction(tg)) {
                grphsSDoc.add(tg);
                continue;
            }
            if (!DDocAction.defaultAction(tg)) {
                grphsDDoc.add(tg);
                continue;
            }
            //else
            grphsDefaults.add(tg);
        }
        final CmdArrayFailable cmds = new CmdArrayFailable(doc);
        if (!grphsEDoc.isEmpty()) {
            cmds.add(EDocAction.getDeleteCmd(doc, grphsEDoc), 
                    CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        }
        if (!grphsSDoc.isEmpty()) {
            cmds.add(SDocAction.getDeleteCmd(doc, grphsSDoc), 
                    CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        }
        if (!grphsDDoc.isEmpty()) {
            cmds.add(DDocAction.getDeleteCmd(doc, grphsDDoc), 
                    CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        }
        if (!grphsDefaults.isEmpty()) {
            CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(doc, grphsDefaults);
            cmd.setDisplayDetails(true);
            cmds.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        }
        
        return cmds;
    }

    @Override 
    public Command getDeleteCmd(List<ToolGraph> grphs) {
        // Delegates to the static builder with this action's document, so the instance and static
        // paths build the same command.
        return getDeleteCmd(getDoc(), grphs);
    }
    
    /**
     * Only the E and S handlers are checked here, not DDocAction. A single command is returned: if
     * any graph is claimed by EDocAction, its copy command receives the whole list, including
     * graphs of other groups; otherwise SDocAction's command if any graph is claimed by it, and
     * otherwise the generic copy command.
     */
    public static final CmdClipboardCopy getCopyCmd(final Document doc, final List<ToolGraph> grphs) {
        final List<ToolGraph> grphsEDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsSDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsDefaults = new ArrayList<ToolGraph>();
        for (final ToolGraph tg: grphs) {
            if (!EDocAction.defaultAction(tg)) {
                grphsEDoc.add(tg);
                continue;
            }
            if (!SDocAction.defaultAction(tg)) {
                grphsSDoc.add(tg);
                continue;
            }
            //else
            grphsDefaults.add(tg);
        }
                
        if (!grphsEDoc.isEmpty()) {
            return EDocAction.getCopyCmd(doc, grphs);
        }
        if (!grphsSDoc.isEmpty()) {
            return SDocAction.getCopyCmd(doc, grphs);
        }
        
        return new CmdClipboardCopyTools(doc, grphs);
    }
    
    /**
     * copie des items sÈlectionnÈs dans le clipboard.
     */
    @Override 
    public void selectedCopy() {
        // The copy is executed at once and then recorded, so it takes part in undo like the other
        // edits.
        final ArrayList<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
        final Command cmd = getCopyCmd(getDoc(), grphs);
        cmd.firstdo();
        getDoc().addCommandUndo(cmd);
    }
    
    /**
     * Uses the same selection and routing rule as getCopyCmd: the first handler claiming any graph
     * receives the complete list.
     */
    public static final Command getCutCmd(final Document doc, final List<ToolGraph> grphs) {
        final List<ToolGraph> grphsEDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsSDoc = new ArrayList<ToolGraph>();
        final List<ToolGraph> grphsDefaults = new ArrayList<ToolGraph>();
        for (final ToolGraph tg: grphs) {
            if (!EDocAction.defaultAction(tg)) {
                grphsEDoc.add(tg);
                continue;
            }
            if (!SDocAction.defaultAction(tg)) {
                grphsSDoc.add(tg);
                continue;
            }
            //else
            grphsDefaults.add(tg);
        }
                
        if (!grphsEDoc.isEmpty()) {
            return EDocAction.getCutCmd(doc, grphs);
        }
        if (!grphsSDoc.isEmpty()) {
            return SDocAction.getCutCmd(doc, grphs);
        }
        
        return new CmdClipboardCutTools(doc, grphs);
    }
    
    /**
     * copie des items sÈlectionnÈs dans le clipboard puis suppression des items.
     */
    @Override 
    public void selectedCut() {
        final ArrayList<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
        final Command cmd = getCutCmd(getDoc(), grphs);
        cmd.firstdo();
        getDoc().addCommandUndo(cmd);
    }
    
    @Override 
    public CmdClipboardPaste getCmdClipboardPaste() {
        // The paste command is chosen by the current page of the graphic manager: type 10 uses the
        // event tree paste, type 2 the SIL paste with renumbering, and any other type the generic
        // paste with renumbering.
        int mngType = getGraphicManager().getCurrentPage().getMngType();
        CmdClipboardPaste cmd = null;
        if (mngType == 10) {
            cmd = new ECmdClipboardPaste(getDoc());
        }
        else if (mngType == 2) {
            cmd = new SCmdPasteAndRenum(getDoc());
        }
        else {
            cmd = new CmdPasteAndRenum(getDoc());
        }
        return cmd;
    }

    @Override 
    public boolean selectedSave() {
        // The application is cast to BoolMultiAppl, so this action needs that application type.
        // When validatePanels fails, false is returned before the base save runs; the three
        // methods below follow the same rule.
        final BoolMultiAppl appl = (BoolMultiAppl) getAppl();
        if (!appl.validatePanels()) return false;
        return super.selectedSave();
    }

    @Override 
    public boolean selectedSaveAs() {
        final BoolMultiAppl appl = (BoolMultiAppl) getAppl();
        if (!appl.validatePanels()) return false;
        return super.selectedSaveAs();
    }

    @Override 
    public boolean exportWithoutBank() {
        final BoolMultiAppl appl = (BoolMultiAppl) getAppl();
        if (!appl.validatePanels()) return false;
        return super.exportWithoutBank();
    }

    @Override 
    public boolean selectedSendMail() {
        final BoolMultiAppl appl = (BoolMultiAppl) getAppl();
        if (!appl.validatePanels()) return false;
        return super.selectedSendMail();
    }
}
