/*
 * Adds a report tool at a given position that observes a place's graphical tool. If setToolPlace
 * was not called, firstdo opens a single-selection dialog of places. The command ends without
 * effect when the dialog is cancelled, nothing is selected, the choice is not a place or the place
 * has no graph. It then builds a PToolReport and hands its creation to CmdCreateToolReport, which
 * undo and redo forward to.
 */
package Petri12.Cmd;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PLogPlace;
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolReport;

import java.awt.geom.Point2D;
import java.util.List;

public class QCmdCreateShortCut extends AbstractContextualCommand {

	private Point2D _position;
	private CmdCreateToolReport _cmdCreate;
	private PToolPlace _toolPlace;

	public QCmdCreateShortCut(Document doc, Point2D position) {
		super(doc);
		_position = position;
	}



	@Override
	public void firstdo() {

		// A tool place given through setToolPlace before firstdo skips the dialog.
		if (_toolPlace == null) {
			DataManager mng = _doc.getLogicalManager();
			PanelSelectLogicals panel = new PanelSelectLogicals();
			// sélection parmi les places
			panel.setDataTypes(mng, 3);
			panel.init(_grfManager, mng);
			panel.setMultiSelectionAllowed(false);
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel);
			box.setTitle(ResCvt.getString("DLG_COPY_LOG_SELECT_TITLE"));
			if (box.DoModal() == false) {
				withoutEffect = true;
				return;
			} else {
				List<Logical> selecteds = panel.getSelectedItems();
				if (selecteds.size() == 0) {
					withoutEffect = true;
					return;
				}
				Logical refLog = selecteds.get(0);
				if (!(refLog instanceof PLogPlace)) {
					withoutEffect = true;
					return;
				}
				PLogPlace selectedPlace = (PLogPlace) refLog;
				// getGraph returns null for a place that has no graphical tool.
				_toolPlace = (PToolPlace) _doc.getMediator().getGraph(selectedPlace);
				if (_toolPlace == null) {
					withoutEffect = true;
					return;
				}
			}
		}

		
		PToolReport shortCut = new PToolReport();
		shortCut.setCoord(_position);
		shortCut.setObserved(_toolPlace);
		shortCut.setParentDoc(_doc);
		shortCut.setParentPage(_page);
		// Resources are updated only once the observed tool, document and page are set.
		shortCut.updateRessources(null);
		
		
		_cmdCreate = new CmdCreateToolReport(_doc, shortCut);
		_cmdCreate.setCurrentPage(_page);
		_cmdCreate.firstdo();

	}

	@Override
	public void undo() {
		// _cmdCreate is set only when firstdo reaches the end, so undo and redo require a run that
		// had an effect.
		_cmdCreate.undo();
	}

	@Override
	public void redo() {
		_cmdCreate.redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}
	
	public void setToolPlace (PToolPlace toolPlace) {
		_toolPlace = toolPlace;
	}
	
	
	public PToolReport getCreatedTool() {
		// Returns null before firstdo, or when firstdo ended without effect.
		if (_cmdCreate != null) {
			return (PToolReport)_cmdCreate.getReport();
		}
		return null;
	}

}
