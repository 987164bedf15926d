package Cvt.Bloc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Supprime les connexions inutilisées d'un sous-système : une entrée dont l'étiquette de la page
 * ne reçoit aucun lien et dont l'étiquette du groupe n'en émet aucun, une sortie dont l'étiquette
 * du groupe ne reçoit aucun lien et dont l'étiquette de la page n'en émet aucun. Les deux
 * étiquettes de chaque connexion sont supprimées.
 */
public class CmdGlueGroupDeleteConnectors extends Command {

	private final ToolGlueGroup _glue;
	private CmdArray _cmds;

	public CmdGlueGroupDeleteConnectors(Document doc, ToolGlueGroup glue) {
		super(doc);
		_glue = glue;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		withoutEffect = true;
		// Without the group page or the parent page, nothing can be deleted.
		if (_glue == null || _glue.getToolGroup() == null || _glue.getParentPage() == null)
			return;
		// Page-side deletions and refresh happen on the glue's page.
		_page = _glue.getParentPage();
		Page groupPage = _glue.getToolGroup().getGroup();

		List<ToolGraph> outerToDelete = new ArrayList<ToolGraph>();
		List<ToolGraph> innerToDelete = new ArrayList<ToolGraph>();
		for (ToolTagOutput in : _glue.getInputs()) {
			// An input whose page tag receives a link is kept.
			if (in.getCountPrev() > 0)
				continue;
			List<ToolTagInput> inners = new ArrayList<ToolTagInput>();
			boolean used = false;
			// Every inner report is collected; one that emits a link keeps the whole input.
			for (NodeObserver obs : in.getObservers()) {
				if (obs instanceof ToolTagInput) {
					ToolTagInput tag = (ToolTagInput) obs;
					if (tag.getCountNext() > 0)
						used = true;
					inners.add(tag);
				}
			}
			if (used)
				continue;
			outerToDelete.add(in);
			innerToDelete.addAll(inners);
		}
		for (ToolTagInput out : _glue.getOutPuts()) {
			if (out.getCountNext() > 0)
				continue;
			NodeObservable observed = out.getObserved();
			// An output whose group tag receives a link is kept.
			if (observed instanceof ToolTagOutput && ((ToolTagOutput) observed).getCountPrev() > 0)
				continue;
			outerToDelete.add(out);
			// The observed tag is deleted only if it lies on this group's page.
			if (observed instanceof ToolTagOutput && ((ToolTagOutput) observed).getParentPage() == groupPage)
				innerToDelete.add((ToolTagOutput) observed);
		}
		// Nothing unused: no effect, and _cmds stays unset.
		if (outerToDelete.isEmpty())
			return;

		_cmds = new CmdArray(_doc);
		// The tags leave the sub-system before being deleted, since glued graphs are deleted only
		// with their glue.
		List<ToolGraph> newList = new ArrayList<ToolGraph>(_glue.getGluedList());
		newList.removeAll(outerToDelete);
		Command cmdList = new ToolGlueGroup.CmdChangeGluedList(_doc, _glue, newList);
		cmdList.firstdo();
		_cmds.add(cmdList);

		// Reports are deleted before the tags they observe.
		List<ToolGraph> reportsOuter = new ArrayList<ToolGraph>();
		List<ToolGraph> nodesOuter = new ArrayList<ToolGraph>();
		// Page tags mix both kinds: outputs for inputs, input reports for outputs.
		for (ToolGraph tg : outerToDelete)
			(tg instanceof ToolTagInput ? reportsOuter : nodesOuter).add(tg);
		List<ToolGraph> reportsInner = new ArrayList<ToolGraph>();
		List<ToolGraph> nodesInner = new ArrayList<ToolGraph>();
		for (ToolGraph tg : innerToDelete)
			(tg instanceof ToolTagInput ? reportsInner : nodesInner).add(tg);
		// Reports on both pages go before any observed tag.
		addDelete(reportsInner, groupPage);
		addDelete(reportsOuter, _page);
		addDelete(nodesInner, groupPage);
		addDelete(nodesOuter, _page);

		_glue.updateRessources(null);
		withoutEffect = false;
		refresh();
	}

	private void addDelete(List<ToolGraph> tgs, Page page) {
		if (tgs.isEmpty())
			return;
		// One delete command per page, run on that page.
		CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(_doc, tgs);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		_cmds.add(cmd);
	}

	@Override
	public void undo() {
		_cmds.undo();
		// The glued list changed, so the glue's resources are refreshed after undo and redo.
		_glue.updateRessources(null);
		refresh();
	}

	@Override
	public void redo() {
		_cmds.redo();
		_glue.updateRessources(null);
		refresh();
	}
}
