package Cvt.Cmd.CopyPaste;

import Cvt.Document;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.ToolData;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Graphic.ToolUtil;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogVar;
import Cvt.Mediator;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.util.List;

/**
 *  Classe pour la suppression d'un ensemble d'objets sur la page courante. Suppression est incluse dans :
 *  "Cut"/"Copy"/"Paste"
 */
public class CmdClipboardDelete extends CmdClipboardSelection {

    public CmdClipboardDelete(Document doc) {
        super(doc);
    }

    @Override
    public boolean isUndoable(){
        return true ;
    }
    
    @Override
    public void firstdo(){
       resetFlag();
        select();
	memorizeData() ;
        // If any memorized object refuses deletion nothing is removed and the command is flagged
        // as without effect.
        if(!verifyDeletable()){
            withoutEffect = true ;
            return ;
        }
        myRedo();
    }

    @Override
    protected boolean isToMemorized(ToolGraph grf){
	if(grf.getFlag() == _flag)
            return true ;
        // An indicator whose source is memorized is memorized too, recursively, so it is deleted
        // with that source.
        if(grf instanceof ToolReport)
            /** Si le source d'un indicateur est dans la selection */
            return isToMemorized(((ToolReport)grf).getSource());
        return false ;
    }

    /**
     * Vérifie que chaque objet mémorisé peut être supprimé.
     *
     * @return true si la suppression peut avoir lieu.
     */
    protected boolean verifyDeletable(){
        List<ToolGlue> selectedGlues = _infoSelect.getSelectedGlues() ;
        GRIFMessages error = new GRIFMessages() ;
	for(int i = 0;i < _infoSelect.size();i++){
            InfoPage iPg = _infoSelect.get(i) ;
            // The first refusal shows its messages and stops; the remaining objects are not
            // checked.
            for(int x = iPg.size() - 1;x >= 0;x--){
                InfoGraph iGrf = iPg.get(x) ;
                if(!iGrf._grf.canBeDeleted(selectedGlues, error)){
                    CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), error.getMessages());
                    return false ;
                }
            }
        }
        return true ;
    }
    
    @Override
    public void undo(){
        Mediator mediator = _doc.getMediator();
	for(int i = 0;i < _infoSelect.size();i++){
            InfoPage iPg = _infoSelect.get(i) ;
            // Restores in ascending order so each saved index is valid again once the graphics
            // before it are back.
            for(int x = 0;x < iPg.size();x++){
                InfoGraph iGrf = iPg.get(x) ;
                if(iGrf._grf instanceof ToolDraw){
                    ToolDraw tdraw  = (ToolDraw)iGrf._grf ;
                    if(tdraw.getImagesList() != null && tdraw.getImagesList().size() > 0){
                        _doc.getGenInfo().getImages().addListener(tdraw);
                    }
                }
                /** NOTE STRUCTURE HERITAGE TOOL/LOG
                 * ne pas utiliser getProperty */
                if(iGrf._grf instanceof ToolNode){
                    if(iGrf._log != null)
                        mediator.addLogical(iGrf._grf, iGrf._log);
                    /** ATT: Reports des indicateurs à remettre au bon endroit */
                    if(iGrf._grf instanceof NodeReport)
                        ((NodeReport)iGrf._grf).setObserved(iGrf._obs);
                }else if(iGrf._grf instanceof ToolLink){
                    // A link always carries its logical because redo stored it when removing the
                    // link.
                    assert iGrf._log != null ;
                    /** Les liens ont un traitement particulier */
                    ((LogLink)iGrf._log).attach();
                    ToolLink lk  = (ToolLink)iGrf._grf ;
                    // Both end nodes must be reattached before the link returns to the mediator,
                    // mirroring the detach order of redo.
                    lk.getSource().attach(lk,true);
                    lk.getDestination().attach(lk,true);
                    mediator.addLogical(lk, iGrf._log);
                }else if(iGrf._grf instanceof ToolData){ // trait specifique
                    undoForLocalData(iGrf) ;
                }else if(iGrf._grf instanceof ToolUtil){ // trait specifique
                    mediator.addLogical(iGrf._grf, iGrf._log);
                }else{
                    if(iGrf._log != null)
                        mediator.addLogical(iGrf._grf, iGrf._log);
                }
                
                /** Pour certains cas des liens sortants sont à rétablir */
                if(iGrf._log != null){
                    iGrf._log.fireUsersAttach();
                    iGrf._log.fireUsedAttach();
                }
                // Reinserted at its memorized index to restore the original stacking order.
                iPg._pge.add(iGrf._idx,iGrf._grf) ;
                
                /** updateView si l'on est sur la page concernée */
                if(iPg._pge == _page)
                    addClipArea(iGrf._grf.getBounds());
            }
        }
        _doc.setModified(true);
        refresh() ;
    }
    
    @Override
    public void redo(){
        myRedo();
    }
    
    protected final void myRedo(){
        Mediator mediator = _doc.getMediator();
        boolean mustMoveView = false ;
	for(int i = 0;i < _infoSelect.size();i++){
            /** Parcours en sens inverse car la suppression se fait par indice */
            InfoPage iPg = _infoSelect.get(i) ;
            // Removal runs in descending index order so earlier indexes are unaffected by later
            // removals.
            for(int x = iPg.size() - 1;x >= 0;x--){
                InfoGraph iGrf = iPg.get(x) ;
                
                /** Updateview si l'on supprime des objets de la page  courante */
                if(iPg._pge == _page)
                    addClipArea(iGrf._grf.getBounds());
                iPg._pge.remove(iGrf._idx) ;

                /** Si je supprime un franchissement de page alors il faudra changer de vue tout a la fin... */
                if(iGrf._grf instanceof ToolGroup){
                    ToolGroup tg = (ToolGroup)iGrf._grf ;
                    // Deleting the group showing the current page or one of its ancestors would
                    // leave the view on a removed page, so it moves to the first page at the end.
                    if(tg.getGroup() == _doc.getCurrentPage() || tg.getGroup().isParentPageOf(_doc.getCurrentPage()))
                        mustMoveView = true ;
                }
                
                if(iGrf._grf instanceof ToolDraw){
                    ToolDraw tdraw  = (ToolDraw)iGrf._grf ;
                    if(tdraw.getImagesList() != null && tdraw.getImagesList().size() > 0){
                        _doc.getGenInfo().getImages().removeListener(tdraw);
                    }
                }
                
                /** NOTE STRUCTURE HERITAGE TOOL/LOG */
                if(iGrf._grf instanceof ToolNode){
                    iGrf._log = mediator.removeLogical(iGrf._grf);
                     /** Reports des indicateurs : on mémorise l'observé puis on le détache */
                    if(iGrf._grf instanceof NodeReport){
                        iGrf._obs = ((NodeReport)iGrf._grf).getObserved();
                        ((NodeReport)iGrf._grf).setObserved(null);
                    }
                }else if(iGrf._grf instanceof ToolLink){
                    ToolLink lk = (ToolLink)iGrf._grf ;
                    ((LogLink)iGrf._log).detach();
                    lk.getSource().detach(lk);
                    lk.getDestination().detach(lk);
                    iGrf._log = mediator.removeLogical(lk) ;
                }else if(iGrf._grf instanceof ToolData){ // trait specifique pour les données locales
                    redoForLocalData(iGrf);
                }else if(iGrf._grf instanceof ToolUtil){ // trait specifique
                    // The removed logical is not stored for ToolUtil, so undo relies on the one
                    // memorized at selection time.
                    mediator.removeLogical(iGrf._grf);
                }else{
                    /** Attention peut être null pour des toolGraphs indépendants d'un log */
                    if(iGrf._log != null)
                        mediator.removeLogical(iGrf._grf);
                }

                /** Pour certains cas des liens sortants sont à détacher */
                if(iGrf._log != null && !(iGrf._log instanceof LogVar)){
                    iGrf._log.fireUsedDetach();
                    iGrf._log.fireUsersDetach();
                }
            }
	}
        if(mustMoveView)
            _doc.setCurrentPage(_doc.getPages().get(0));
        
        _doc.setModified(true) ;
	// When the view moved to the first page, refresh must not switch back to the command's deleted
	// page.
	refresh(!mustMoveView) ;
    }
    
    
    
    /**
     * Traitement spécifique à l'undo pour les données locales : on rétablit la connexion entre le graphique et la
     * donnée, en notifiant le gestionnaire logique.
     */
    protected void undoForLocalData(InfoGraph iGrf){
        // The event records the page name moving from empty to the page, matching the reverse
        // event of redo; modification notices surround the reconnection.
        LogEvent logEvent = new LogEventOneProp(iGrf._log, "ToolPage", "", iGrf._grf.getParentPage().getName());
        _doc.getLogicalManager().willBeModified(logEvent);
        
        _doc.getMediator().addConnect(iGrf._grf, iGrf._log) ;
        
        _doc.getLogicalManager().modified(logEvent);
    }
    protected void redoForLocalData(InfoGraph iGrf){
        /** cf undo for local data */
        LogEvent logEvent = new LogEventOneProp(iGrf._log, "ToolPage", iGrf._grf.getParentPage().getName(), "");
        _doc.getLogicalManager().willBeModified(logEvent);
        
        _doc.getMediator().removeConnect(iGrf._grf, iGrf._log) ;
        
        _doc.getLogicalManager().modified(logEvent);
    }

}
