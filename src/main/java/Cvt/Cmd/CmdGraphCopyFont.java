/*
 * Copies the text paint map and the shape paint map of one reference graph onto every graph of a
 * list, as an undoable command. firstdo takes the reference either from a selection dialog or from
 * the static last-used maps, saves each target's current maps by list index, then calls redo to
 * apply copies. setReference and setLastCfg also refresh the static last-used maps, so later
 * instances built with setAskForReference(false) reuse the last reference without a dialog.
 */
package Cvt.Cmd;

import Cvt.Box.CvtPanelSelectObjects;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.TextPaintConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** This class copies the font and shape paint maps of a reference tool graph onto tool graphs of a document.<br> Only paint caracteristics are transfered (not text content) <br>
 */
public class CmdGraphCopyFont extends AbstractContextualCommand implements ContextualCommand {

	private List<Map<Integer, ShapePaintConfiguration>> _oldRectPaintMaps;
	private Map<Integer, ShapePaintConfiguration> _newRectPaintMap;
	
	private List<Map<Integer, TextPaintConfiguration>> _oldFontMaps;
	private Map<Integer, TextPaintConfiguration> _newFontMap;
	
	/**
	 * Shared by all instances and filled only through initLastCfg, which always stores a copy or a
	 * new empty map, never a caller's map.
	 */
	private static Map<Integer, ShapePaintConfiguration> __lastUsedRectPaintMap;
	private static Map<Integer, TextPaintConfiguration> __lastUsedFontMap;
	
	/**
	 * When true, firstdo opens the reference dialog; when false, it uses the last-used maps.
	 */
	private boolean _askForReference = true;

	/** Construction d'une commande de copie de font pour une liste de graphs
	 */
	public CmdGraphCopyFont (Document doc, List<ToolGraph> tgs){
		super(doc);
		_graphsList = tgs;
	}

	/**
	 * Builds the list from the current selection.
	 */
	public CmdGraphCopyFont (Document doc){
		super(doc);
        populateGraphListIfEmpty();
	}

	/**
	 * Command applied to a single ToolGraph
	 * @param doc : containing document
	 * @param tg : ToolGraph to modify
	 */
	public CmdGraphCopyFont (Document doc, ToolGraph tg){
		super(doc);
		_graphsList = new ArrayList<ToolGraph>(); 
		_graphsList.add(tg);
	}
	
	/**
	 * A null map on the reference becomes an empty map, so the copy clears the targets' paint
	 * settings instead of failing.
	 */
	public void setReference(ToolGraph tg){
		Map<Integer, TextPaintConfiguration> tgFontMap = tg.getFontMap();
		_newFontMap = (tgFontMap == null ? new HashMap<Integer, TextPaintConfiguration>() : new HashMap<Integer, TextPaintConfiguration>(tgFontMap));
		Map<Integer, ShapePaintConfiguration> rectPaintMAp = tg.getShapePaintMap();
		_newRectPaintMap = (rectPaintMAp == null ? new HashMap<Integer, ShapePaintConfiguration>() : new HashMap<Integer, ShapePaintConfiguration>(rectPaintMAp));
		
		initLastCfg(_newFontMap, _newRectPaintMap);
	}
	
	public static void setLastCfg(ToolGraph tg){
		initLastCfg(tg.getFontMap(), tg.getShapePaintMap());
	}
	
	private static void initLastCfg(Map<Integer, TextPaintConfiguration> fontMap, Map<Integer, ShapePaintConfiguration> rectMap){
		if (fontMap == null){
			__lastUsedFontMap = new HashMap<Integer, TextPaintConfiguration>(); 
		}
		else{
			__lastUsedFontMap = new HashMap<Integer, TextPaintConfiguration>(fontMap); 
		}
		if (rectMap == null){
			__lastUsedRectPaintMap = new HashMap<Integer, ShapePaintConfiguration>(); 
		}
		else{
			__lastUsedRectPaintMap = new HashMap<Integer, ShapePaintConfiguration>(rectMap); 
		}
	}


	/**Exécuter la màj des sélections
	 */
	@Override
	public void firstdo() {
		
		if (_graphsList == null || _graphsList.isEmpty()){
			withoutEffect=true;
			return;
		}
		
		// Cancelling the dialog or choosing nothing leaves the command without effect and saves no
		// old state.
		if (_askForReference){
			// launch reference object selection panel
			CvtPanelSelectObjects selectionPanel = new CvtPanelSelectObjects(_grfManager);
			selectionPanel.setMultiSelectionAllowed(false);
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), selectionPanel);
			if (!box.DoModal() || selectionPanel.getSelectedGraphs().isEmpty()){
				withoutEffect=true;
				return;
			}

			setReference(selectionPanel.getSelectedGraphs().get(0));
		}
		else{
			// If no reference was ever recorded, both last-used maps start empty.
			if (__lastUsedFontMap == null || __lastUsedRectPaintMap == null){
				initLastCfg(null, null);
			}
			_newFontMap = new HashMap<Integer, TextPaintConfiguration>(__lastUsedFontMap);
			_newRectPaintMap = new HashMap<Integer, ShapePaintConfiguration>(__lastUsedRectPaintMap);
		}
		
		// The old maps are kept in list order, so index i in each list matches graph i; undo
		// depends on this. E.g. for graphs A and B, entry 0 is A's map and entry 1 is B's.
		_oldFontMaps = new ArrayList<Map<Integer, TextPaintConfiguration>>();
		for (ToolGraph tg : _graphsList){
			_oldFontMaps.add(tg.getFontMap());
		}
		
		_oldRectPaintMaps = new ArrayList<Map<Integer,ShapePaintConfiguration>>();
		for (ToolGraph tg : _graphsList){
			_oldRectPaintMaps.add(tg.getShapePaintMap());
		}
				
		// The first application goes through redo, so the change is applied the same way as a
		// later redo.
		this.redo();
	}

	/**Opération undoable
	 */
	@Override
	public boolean isUndoable() {
		return true;
	}

	/**Effectuer la font maj
	 */
	@Override
	public void redo() {
		for (int i=0; i<_graphsList.size(); i++){
			ToolGraph tg = _graphsList.get(i);
			// The bounds are added before and after the change because new fonts or borders can
			// change the graph's size.
			addClipArea(tg.getBounds(true));
			// Each graph gets its own copy, so graphs never share one map with each other or with
			// the command.
			tg.setFontMap(new HashMap<Integer, TextPaintConfiguration> (_newFontMap));
			tg.setShapePaintMap(new HashMap<Integer, ShapePaintConfiguration> (_newRectPaintMap));
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		
		refresh();
		_doc.setModified(true);
	}

	/**Effacer la font maj
	 */
	@Override
	public void undo() {
		for (int i=0; i<_graphsList.size(); i++){
			ToolGraph tg = _graphsList.get(i);
			addClipArea(tg.getBounds(true));
			tg.setFontMap(_oldFontMaps.get(i));
			tg.setShapePaintMap(_oldRectPaintMaps.get(i));
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		
		refresh();
		_doc.setModified(true);
	}

	public void setAskForReference(boolean askForReference) {
		_askForReference = askForReference;
	}

}
