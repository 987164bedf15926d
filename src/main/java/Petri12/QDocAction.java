/*
 * Updates which commands are enabled for Petri documents and refuses save and save-as outside
 * create mode.
 */
package Petri12;

import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

public class QDocAction extends DocumentAction {
	public QDocAction(Document document){
		super(document);
	}
	@Override
	public void modifEnabledCommand() {
		// Non-NORMAL and read-only documents return before any command is updated, so their
		// enabled states stay as they were.
		if (getDoc().getFlag() != QDoc.NORMAL) return;			
		getDoc().updateReadOnly();
		if (getDoc().isReadOnly()) return;
		QAppl appl = (QAppl) getAppl();
		boolean create = getAppl().getCurrentMode().isCreateMode();
		super.modifEnabledCommand();
		Page pg = getGraphicManager().getCurrentPage();
		int nbrSelect = 0;
		ToolGraph graph = null;
		for (int i = 0; i < pg.size(); i++) {
			graph = pg.graphAt(i);
			if (graph.isSelected()) nbrSelect++;
		}
		// findReplace needs at least one selected graphic on the current page; simulation start,
		// save and save-as need create mode.
		getAppl().setEnabledCommand("findReplace", nbrSelect >= 1);
		getAppl().setEnabledCommand("simulStart", create);
		getAppl().setEnabledCommand("save", create);
		getAppl().setEnabledCommand("saveAs", create);
		appl.updateSimulActions();
	}
	@Override
	public boolean selectedSave() {
		if (!getAppl().getCurrentMode().isCreateMode()) return false;
		return super.selectedSave();
	}
	@Override
	public boolean selectedSaveAs() {
		if (!getAppl().getCurrentMode().isCreateMode()) return false;
		return super.selectedSaveAs();
	}
}
//////////////////////////////////////////////////////////////////////////////
