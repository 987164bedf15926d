package Cvt.Bloc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Cmd.CmdGlueCreate;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Création d'un sous-système, ou ajout de connexions à un sous-système existant.
 * <p>
 * Un sous-système est un groupe collé à ses connexions. Chaque entrée est une paire : une
 * étiquette de sortie collée à gauche du groupe, sur la page, et une étiquette d'entrée qui la
 * représente dans le groupe. Chaque sortie est la paire inverse : une étiquette de sortie dans le
 * groupe, représentée par une étiquette d'entrée collée à droite du groupe.
 * <p>
 * Les modules donnent leurs étiquettes par {@link #createTagOutPut()} et
 * {@link #createTagInPut()}.
 */
public abstract class CmdCreateGlueGroup extends Command {

	/** Décalage vertical entre deux étiquettes dans le groupe */
	private static final int TAG_SPACING = 40;
	/** Marge des étiquettes dans le groupe */
	private static final int TAG_MARGIN = 50;

	/** Position du nouveau groupe */
	protected final Point _position;
	/** Nombre d'entrées voulu */
	protected final int _nbrSrc;
	/** Nombre de sorties voulu */
	protected final int _nbrTgt;

	/** Sous-système à compléter, <code>null</code> pour en créer un */
	protected ToolGlueGroup _existing = null;

	/** Sous-système créé ou complété */
	protected ToolGlueGroup _glue = null;

	/**
	 * Every sub-command, in the order done, undone and redone as one.
	 */
	protected CmdArray _cmds;

	/**
	 * @param doc le document
	 * @param position la position du groupe (coordonnées du document), <code>null</code> pour la
	 *          première place libre
	 * @param nbrSrc le nombre d'entrées voulu
	 * @param nbrTgt le nombre de sorties voulu
	 */
	public CmdCreateGlueGroup(Document doc, Point position, int nbrSrc, int nbrTgt) {
		super(doc);
		_position = position;
		_nbrSrc = nbrSrc;
		_nbrTgt = nbrTgt;
	}

	/**
	 * Complète ce sous-système au lieu d'en créer un : les entrées et sorties qui manquent pour
	 * atteindre les nombres voulus lui sont ajoutées.
	 */
	public void setExistingGlueGroup(ToolGlueGroup glue) {
		_existing = glue;
	}

	/**
	 * @return le sous-système créé ou complété (après <code>firstdo()</code>).
	 */
	public ToolGlueGroup getGlueGroup() {
		return _glue;
	}

	/**
	 * @return une nouvelle étiquette de sortie du module.
	 */
	protected abstract ToolTagOutput createTagOutPut();

	/**
	 * @return une nouvelle étiquette d'entrée du module.
	 */
	protected abstract ToolTagInput createTagInPut();

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		// Stays true until the end, so every early return reports no effect.
		withoutEffect = true;
		_cmds = new CmdArray(_doc);
		ToolGroup tgrp;
		// A new group starts from 0. An existing group starts from its current counts, so only the
		// missing indexes are created: 2 inputs with _nbrSrc 3 adds index 2 only. Connections are
		// never removed here.
		int nbIn = 0;
		int nbOut = 0;
		if (_existing == null) {
			CmdCreateGroupEmpty cmdGrp = new CmdCreateGroupEmpty(_doc, null,
					_position != null ? new Point2D.Double(_position.getX(), _position.getY()) : null);
			cmdGrp.firstdo();
			Group grp = cmdGrp.getCreatedGroup();
			// Nothing has been created yet, so there is nothing to undo.
			if (cmdGrp.noEffect() || grp == null)
				return;
			_cmds.add(cmdGrp);
			tgrp = grp.getToolGroup();
		} else {
			tgrp = _existing.getToolGroup();
			if (tgrp == null)
				return;
			nbIn = _existing.getInputs().size();
			nbOut = _existing.getOutPuts().size();
		}
		// Page inside the group, where the inner tags go.
		Page groupPage = tgrp.getGroup();

		List<ToolGraph> outerTags = new ArrayList<ToolGraph>();
		// Inputs come before outputs in outerTags.
		for (int i = nbIn; i < _nbrSrc; i++)
			outerTags.add(createInput(groupPage, i));
		for (int j = nbOut; j < _nbrTgt; j++)
			outerTags.add(createOutput(groupPage, j));

		if (_existing == null) {
			_glue = new ToolGlueGroup();
			// The glue takes the group's bounds.
			_glue.setCoord(tgrp.getX(), tgrp.getY());
			_glue.setWidth(tgrp.getWidth());
			_glue.setHeight(tgrp.getHeight());
			List<ToolGraph> toGlue = new ArrayList<ToolGraph>();
			// The group is glued together with the page-side tags.
			toGlue.add(tgrp);
			toGlue.addAll(outerTags);
			CmdGlueCreate cmdGlue = new CmdGlueCreate(_doc, _glue);
			cmdGlue.setSelected(toGlue);
			cmdGlue.firstdo();
			if (cmdGlue.noEffect()) {
				// Gluing failed: the group and tags already created are removed, so nothing is
				// left behind.
				_cmds.undo();
				return;
			}
			_cmds.add(cmdGlue);
		} else {
			_glue = _existing;
			// Nothing was missing, so this command has no effect.
			if (outerTags.isEmpty()) {
				_cmds.undo();
				return;
			}
			// The glued list is replaced through a command, so undo restores the old list.
			List<ToolGraph> newList = new ArrayList<ToolGraph>(_glue.getGluedList());
			newList.addAll(outerTags);
			Command cmdList = new ToolGlueGroup.CmdChangeGluedList(_doc, _glue, newList);
			cmdList.firstdo();
			_cmds.add(cmdList);
		}
		_glue.updateRessources(null);
		_grfManager.setSelected(_glue, true, true);
		withoutEffect = false;
		refresh();
	}

	/**
	 * Entrée <code>idx</code> : une étiquette de sortie sur la page, représentée dans le groupe.
	 * 
	 * @return l'étiquette de la page
	 */
	protected ToolGraph createInput(Page groupPage, int idx) {
		ToolTagOutput outer = createTagOutPut();
		CmdCreateNode cmdOut = new CmdCreateNode(_doc, outer);
		// The page-side tag goes on the page where the command runs.
		cmdOut.setCurrentPage(_page);
		cmdOut.firstdo();
		_cmds.add(cmdOut);

		ToolTagInput inner = createTagInPut();
		inner.setParentDoc(_doc);
		inner.setParentPage(groupPage);
		// Inner tags are stacked down the left: idx 0 at (50,50), idx 1 at (50,90), idx 2 at
		// (50,130).
		inner.setCoord(TAG_MARGIN, TAG_MARGIN + idx * TAG_SPACING);
		// The inner tag reports the page-side tag, which links the two.
		inner.setObserved(outer);
		CmdCreateToolReport cmdIn = new CmdCreateToolReport(_doc, inner);
		cmdIn.setCurrentPage(groupPage);
		cmdIn.firstdo();
		_cmds.add(cmdIn);
		inner.updateRessources(null);
		// The page-side tag is returned because it is the one glued to the group.
		return outer;
	}

	/**
	 * Sortie <code>idx</code> : une étiquette de sortie dans le groupe, représentée sur la page.
	 * 
	 * @return l'étiquette de la page
	 */
	protected ToolGraph createOutput(Page groupPage, int idx) {
		ToolTagOutput inner = createTagOutPut();
		// Right side of the group page.
		inner.setCoord(Math.max(2 * TAG_MARGIN, groupPage.getSize().getWidth() - 2 * TAG_MARGIN), TAG_MARGIN + idx * TAG_SPACING);
		CmdCreateNode cmdOut = new CmdCreateNode(_doc, inner);
		cmdOut.setCurrentPage(groupPage);
		cmdOut.firstdo();
		_cmds.add(cmdOut);
		inner.updateRessources(null);

		ToolTagInput outer = createTagInPut();
		outer.setParentDoc(_doc);
		outer.setParentPage(_page);
		outer.setObserved(inner);
		CmdCreateToolReport cmdIn = new CmdCreateToolReport(_doc, outer);
		cmdIn.setCurrentPage(_page);
		cmdIn.firstdo();
		_cmds.add(cmdIn);
		// The page-side tag, to be glued.
		return outer;
	}

	@Override
	public void undo() {
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo() {
		_cmds.redo();
		// _glue is null if firstdo returned early.
		if (_glue != null)
			_glue.updateRessources(null);
		refresh();
	}
}
