package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLine;
import Cvt.Util.Draw.BoxLinePaintConfig;
import Cvt.Util.Draw.LinePaintConfiguration;

import java.util.ArrayList;
import java.util.List;

/** This class edits the line paint configuration
 * of the ToolLine graphs of a list, through a dialog box.
 */
public class CmdGraphEditLine extends AbstractContextualCommand implements ContextualCommand {

	private List<LinePaintConfiguration> _oldConfigs;
	private List<LinePaintConfiguration> _newConfigs;
	

	/**
	 * Construction d'une commande de modification de ligne
	 * @param doc document
	 * @param tgs liste de tool graph à modifier
	 */
	public CmdGraphEditLine (Document doc, List<ToolGraph> tgs){ 
		super(doc);
		// Only ToolLine graphs are kept, so an empty list can come from a selection holding no
		// lines.
		_graphsList = new ArrayList<ToolGraph>();
		for (ToolGraph tg : tgs){
			if (tg instanceof ToolLine){
				_graphsList.add(tg);
			}
		}
	}
	public CmdGraphEditLine (Document doc, ToolGraph tg){ 
		super(doc);
		_graphsList = new ArrayList<ToolGraph>();
		if (tg instanceof ToolLine){
			_graphsList.add(tg);
		}
	}

	public CmdGraphEditLine (Document doc){ 
		this(doc, doc.getGraphicManager().getSelectedGraphs());
	}
	
	/**Exécuter la maj des lignes
	 */
	@Override
	public void firstdo() {
		if (_graphsList == null || _graphsList.size() == 0){
			withoutEffect=true;
			return;
		}
		
		_oldConfigs = new ArrayList<LinePaintConfiguration>();
		
		_newConfigs = new ArrayList<LinePaintConfiguration>();
		
		for (ToolGraph tg : _graphsList){
			if (tg instanceof ToolLine){
				ToolLine tl = (ToolLine) tg;
				_oldConfigs.add(tl.getConfiguration());
			}
		}
		
		BoxLinePaintConfig dlg = new BoxLinePaintConfig(_doc.getAppl().getFrame());
		// The dialog starts from the first line's setting; the chosen setting then goes to all
		// lines.
		dlg.setConfiguration(_oldConfigs.get(0).clone());
		if (!dlg.DoModal()){
			withoutEffect = true;
			return;
		}
	
		
		for (int i=0; i<_graphsList.size(); i++){
			// One clone per line, so the lines never share one configuration object.
			_newConfigs.add(dlg.getConfiguration().clone());
		}
		
		redo();
	}

	/**Opération undoable
	 */
	@Override
	public boolean isUndoable() {
		return true;	
	}

	/**Effectuer la maj des lignes
	 */
	@Override
	public void redo()  {
		// Indexes into _oldConfigs and _newConfigs match _graphsList because the list holds only
		// lines.
		for (int i=0; i<_graphsList.size(); i++)
		{
			ToolGraph tg = _graphsList.get(i);
			if (tg instanceof ToolLine){
				ToolLine tl = (ToolLine) tg;
				addClipArea(tl.getBounds(true));
				tl.setConfiguration(_newConfigs.get(i));
				tl.updateRessources(null);
				addClipArea(tl.getBounds(true));
			}
		}
		refresh();
		_doc.setModified(true);
	}

	/**Effacer la maj des lignes
	 */
	@Override
	public void undo() {
		for (int i=0; i<_graphsList.size(); i++)
		{
			ToolGraph tg = _graphsList.get(i);
			if (tg instanceof ToolLine){
				ToolLine tl = (ToolLine) tg;
				addClipArea(tl.getBounds(true));
				tl.setConfiguration(_oldConfigs.get(i));
				tl.updateRessources(null);
				addClipArea(tg.getBounds(true));
			}
		}
		refresh();
		_doc.setModified(true);
	}
}
