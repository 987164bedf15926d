/*
 * Groups the draggable graphs of a selection into a single glue object, or into a glue given to
 * the constructor, and makes that an undoable creation. firstdo filters and checks the list, links
 * each kept graph to the glue and runs a CmdCreateGraph for it. redo and undo then reattach or
 * detach the same graphs around that inner command.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.List;

public class CmdGlueCreate extends AbstractContextualCommand implements ContextualCommand {
	private CmdCreateGraph _cmdCreateGlue;
	private ToolGlue _glue;

	public CmdGlueCreate(Document doc){
		super(doc);
	}
	
	public CmdGlueCreate(Document doc, ToolGlue glue){
		super(doc);
		_glue = glue;
	}
	

	@Override
	public void firstdo() {
        // if the list is empty, the current selection is taken
        populateGraphListIfEmpty();
 
		if (_graphsList.size() == 0){
			withoutEffect=true;
			return;
		}
		
		// Collects the parts of the new glue: draggable graphs not yet in any glue. A graph whose
		// glue is also in the selection is left out, so it stays in its current glue.
		List<ToolGraph> test = new ArrayList<ToolGraph>();
		// Stays true when every draggable graph is a ToolLink, and also when no graph is
		// draggable, so both cases are refused below.
		boolean onlyLink  = true;
		for (ToolGraph tg : _graphsList){
			if (!tg.isDraggable()){
				continue;
			}
			if (tg.isInGlue()){
				ToolGlue currentGlue = tg.getGlue();
				if (!_graphsList.contains(currentGlue)){
					CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_GLUE_DOUBLE_GLUE"));
					withoutEffect=true;
					return;
				}
			}
			else{
				test.add(tg);
			}
			if (!(tg instanceof ToolLink)){
				onlyLink=false;
			}
		}
		if (onlyLink){
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_GLUE_ONLYLINKS"));
			withoutEffect=true;
			return;
		}
		// A glue passed to the constructor may take a single part, but a new glue needs at least
		// two, e.g. one shape plus one link.
		if (_glue == null && test.size() < 2){
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_GLUE_NEED_TWO_PART"));
			withoutEffect=true;
			return;
		}
		
		// From here on the list holds only the glue parts, which redo and undo reattach and
		// detach.
		_graphsList = test;
		
		if (_glue == null){
			_glue = new ToolGlue();
		}
		_glue.setParentDoc(_doc);
		_glue.setParentPage(_page);
        _glue.setGluedList(_graphsList, true);
        _glue.computePosition(0);
        
		for (ToolGraph tg : _graphsList){
			tg.setInGlue(_glue);
		}
		

        _cmdCreateGlue = new CmdCreateGraph(_doc, _glue);
        _cmdCreateGlue.firstdo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void redo() {
		for (ToolGraph tg : _graphsList){
			tg.setInGlue(_glue);
		}
		_cmdCreateGlue.redo();		
		_glue.updateRessources(null);
        addClipArea(_glue);
		refresh();
	}

	@Override
	public void undo() {
		addClipArea(_glue);
		_cmdCreateGlue.undo();		
		for (ToolGraph tg : _graphsList){
			tg.setInGlue(null);
		}
		refresh();
	}
	
}
