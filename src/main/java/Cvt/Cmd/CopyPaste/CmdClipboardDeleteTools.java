/*
 * Deletes an explicit set of graphics with the clipboard delete steps, and can first run a
 * detailed removal command on the same set. The overridden selection marks the given tools instead
 * of the page selection, and undo and redo chain the base deletion with the detailed command when
 * one was created.
 */
package Cvt.Cmd.CopyPaste;

import Cvt.Cmd.Remove.CmdRemoveDetails;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.util.Collection;

public class CmdClipboardDeleteTools extends CmdClipboardDelete {
    
    private ToolGraph[] _tools ;

    /** Par défaut, simple suppression */
    private boolean displayDetails = false ;
    private CmdRemoveDetails _cmdRemove ;
    
    public CmdClipboardDeleteTools(Document doc, ToolGraph... tgs) {
        super(doc);
        _tools = tgs ;
    }

     public CmdClipboardDeleteTools(Document doc, Collection<? extends ToolGraph> tgs) {
         this(doc, tgs.toArray(new ToolGraph[0]));
     }

    public void setDisplayDetails(boolean displayDetails) {
        this.displayDetails = displayDetails;
    }
    
    @Override
    public void firstdo(){
        if(displayDetails){
            _cmdRemove = new CmdRemoveDetails(_doc, _tools) ;
            _cmdRemove.performRemove(false);
            _cmdRemove.firstdo();
            // If the detailed removal did nothing, the whole command is marked without effect and
            // the base deletion is skipped.
            if(_cmdRemove.noEffect()){
                withoutEffect = true;
                return ;
            } 
        }
        super.firstdo();
    }
    
    @Override
    protected void select(){
        // Marking these tools with the shared flag makes the memorization step pick them rather
        // than the user's selection.
        for(ToolGraph tg : _tools)
            tg.propageFlag(_flag, null);
    }
    @Override
    public void undo(){
        super.undo();
        // Stays null when details were not requested, so only the base deletion is undone.
        if(_cmdRemove != null)
            _cmdRemove.undo();
    }
    
    @Override
    public void redo(){
        super.redo();
        if(_cmdRemove != null)
            _cmdRemove.redo();
    }

}
