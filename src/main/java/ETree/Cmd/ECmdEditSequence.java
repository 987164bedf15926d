/*
 * Edits a sequence logical through a modal dialog, changing its character state and its list of
 * consequences. Once the dialog is confirmed, firstdo records three sub-commands in _cmds: one
 * replaces the consequence list, one renames the consequences from the old name to the new one,
 * and one sets the character. It then applies the base properties. Each apply and revert also
 * notifies the sequence's graphic, marks the document modified, reorganises the page and reselects
 * the graphic.
 */
package ETree.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import ETree.Box.EBoxEditSequence;
import ETree.Doc.ELogSequence;
import ETree.Doc.EToolSequence;
import ETree.Doc.StateCharacter;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class ECmdEditSequence extends CmdEditBasicProp{

	/**
     * Caractère
     */
    protected StateCharacter _oldState, _newState;
    
	/**
     * Conséquences
     */
    protected List<Logical> _oldConsequences, _newConsequences;
    
    /**
     * Commandes associées à l'édition de la séquence
     */
    protected CmdArray _cmds;

	/**
	 * The two constructors each resolve the other side of the pair through the mediator, so both
	 * _log and _tool are set.
	 */
	public ECmdEditSequence(Document doc, EToolSequence tool) {
		super(doc, doc.getMediator().getLogical(tool));
		_tool = tool;
	}
	
	public ECmdEditSequence(Document doc, ELogSequence log) {
		super(doc, log);
		_tool = doc.getMediator().getGraph(log);
	}
	
	protected static EBoxEditSequence __dlg = null;
	protected static int __codeRefresh = -1;
	
    protected EBoxEditSequence getDlg() {
        Appl appl = _doc.getAppl();
        Window currentModal = appl.getCurrentModal();

        if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
            __dlg = EBoxEditSequence.create(currentModal);
            __codeRefresh = appl.getCodeRefresh();
        }

        return __dlg;
    }
	
    @Override
    protected void toDlg(BoxEditLogNameIDDesc dlg) {

        super.toDlg(dlg);

        EBoxEditSequence dlgSeq = (EBoxEditSequence) dlg;

        _oldState = dlgSeq._character = (StateCharacter) _log.getProperty( "Character");
        List<Logical> csq = _log.getFLProperty("Consequence").getLogicals();
        _oldConsequences = new ArrayList<Logical>();
        dlgSeq._consequences  = new ArrayList<Logical>();
        // The list is copied into two separate ArrayLists so that edits in the dialog leave the
        // recorded old list untouched, and a null list gives two empty lists.
        if(csq!=null){
        	_oldConsequences.addAll(csq);
        	dlgSeq._consequences.addAll(csq);
        }
        
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
    }
    
    @Override
    protected void fromDlg(BoxEditLogNameIDDesc dlg) {

        super.fromDlg(dlg);

        EBoxEditSequence dlgSeq = (EBoxEditSequence) dlg;
       
        _newConsequences = new ArrayList<Logical>(dlgSeq._consequences);
        _newState = dlgSeq._character;
    }

	@Override
	public void firstdo() {
        EBoxEditSequence dlg = getDlg();
        toDlg(dlg);
        if (!dlg.DoModal()) {
            withoutEffect = true;
            return;
        }
        fromDlg(dlg);
        _cmds = new CmdArray(_doc);
        
        // The replacement FormatLogicals is created unattached, with the sequence as its owner.
        CmdLogModifierFormatLogical cmdCsq = new CmdLogModifierFormatLogical(_doc, _log, "Consequence", FormatLogicals.createUnAttachedFormatLogicals(_newConsequences, _log)); 
    	cmdCsq.firstdo();
        _cmds.add(cmdCsq);
        
        // _oldName and _newName come from the superclass, which fills them in fromDlg.
        ECmdUpdateConsequenceName cmdCsqName = new ECmdUpdateConsequenceName(_doc, (ELogSequence)_log, _oldName, _newName);
        cmdCsqName.firstdo();
    	_cmds.add(cmdCsqName);

    	ECmdLogModifierStateCharacter cmdChar = new ECmdLogModifierStateCharacter(_doc, _log, _newState);
        cmdChar.firstdo();
        _cmds.add(cmdChar);
        
    	myRedo();
	}
	
	@Override
	protected boolean modified() {
        // The edit counts as a change when the base properties changed or when any sub-command had
        // an effect.
        return super.modified() || !_cmds.noEffect();
    }
	
	@Override
	protected void myRedo() {
        super.myRedo();
        updateDoc();
    }
	
	@Override
	protected void myUndo() {
        super.myUndo();
        updateDoc();
    }
	
	/**
	 * Runs after every apply and revert, and each call creates and runs a new page organisation
	 * command before reselecting the tool.
	 */
	private void updateDoc(){
		if(_tool instanceof ToolNode){
			((ToolNode)_tool).notifyObservers(2);
		}
        _doc.setModified(true);
        ECmdOrganisePage cmdOrganisePage = new ECmdOrganisePage(_doc);
        cmdOrganisePage.firstdo();
        _doc.getGraphicManager().setSelected(_tool, true);
    }
	
	@Override
    public void redo() {
        _cmds.redo();
        super.redo();
	}
	
	@Override
    public void undo() {
        _cmds.undo();
        super.undo();
	}
}
