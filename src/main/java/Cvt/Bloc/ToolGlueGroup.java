package Cvt.Bloc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Sous-système : la colle d'un groupe et de ses connexions. Les étiquettes de sortie qui entrent
 * dans le groupe (ses entrées) sont rangées le long de son côté gauche, les étiquettes d'entrée qui
 * en sortent (ses sorties) le long de son côté droit. La largeur et la hauteur de la colle sont
 * celles du groupe.
 */
public class ToolGlueGroup extends ToolGlue {

	public static final String ID_XML_GLUE_GROUP = "gluegrp";

	public ToolGlueGroup() {
		super();
		// The glue starts with an empty list. The getters still check for null because _tgs can be
		// replaced later.
		_tgs = new ArrayList<ToolGraph>();
	}

	@Override
	public Object clone() {
		ToolGlueGroup clone = new ToolGlueGroup();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getXMLType() {
		return ID_XML_GLUE_GROUP;
	}

	/**
	 * @return le groupe du sous-système, <code>null</code> s'il n'y en a pas
	 */
	public ToolGroup getToolGroup() {
		// The first ToolGroup in the glued list is the group; any others are ignored.
		if (_tgs == null)
			return null;
		for (ToolGraph tg : _tgs) {
			if (tg instanceof ToolGroup)
				return (ToolGroup) tg;
		}
		return null;
	}

	/**
	 * @return les entrées du sous-système : les étiquettes de sortie collées à sa gauche
	 */
	public List<ToolTagOutput> getInputs() {
		// A new list on each call, in glued-list order. That order decides the vertical place of
		// each input.
		List<ToolTagOutput> res = new ArrayList<ToolTagOutput>();
		if (_tgs != null) {
			for (ToolGraph tg : _tgs) {
				if (tg instanceof ToolTagOutput)
					res.add((ToolTagOutput) tg);
			}
		}
		return res;
	}

	/**
	 * @return les sorties du sous-système : les étiquettes d'entrée collées à sa droite
	 */
	public List<ToolTagInput> getOutPuts() {
		List<ToolTagInput> res = new ArrayList<ToolTagInput>();
		if (_tgs != null) {
			for (ToolGraph tg : _tgs) {
				if (tg instanceof ToolTagInput)
					res.add((ToolTagInput) tg);
			}
		}
		return res;
	}

	/**
	 * Place le groupe au coin de la colle, à sa taille, et répartit les entrées à gauche et les
	 * sorties à droite, à intervalles égaux.
	 */
	protected void layout(Graphics2D g) {
		ToolGroup grp = getToolGroup();
		if (grp != null) {
			// The group is moved to the glue's corner. A size is imposed only when it is positive,
			// so a zero size keeps the group's own size.
			grp.setCoord(_x, _y);
			if (_width > 0)
				grp.setWidth(_width);
			if (_height > 0)
				grp.setHeight(_height);
			grp.updateRessources(g);
		}
		// With no group, the glue's own size is used.
		double h = grp != null ? grp.getHeight() : _height;
		double w = grp != null ? grp.getWidth() : _width;
		List<ToolTagOutput> inputs = getInputs();
		// Tags split the height into n+1 equal parts. For h=100 and 3 tags, their middles are at
		// _y+25, _y+50 and _y+75.
		for (int i = 0; i < inputs.size(); i++) {
			ToolTagOutput in = inputs.get(i);
			// Updated before measuring so its align bounds are current, then updated again after
			// the move.
			in.updateRessources(g);
			double tw = in.getAlignBounds().getWidth();
			double th = in.getAlignBounds().getHeight();
			// The tag points at the left side of the group, its middle on the i-th division.
			in.setCoord(_x - tw, _y + (i + 1) * h / (inputs.size() + 1) - th / 2.0);
			in.updateRessources(g);
		}
		List<ToolTagInput> outputs = getOutPuts();
		for (int i = 0; i < outputs.size(); i++) {
			ToolTagInput out = outputs.get(i);
			out.updateRessources(g);
			double th = out.getAlignBounds().getHeight();
			// Outputs start exactly at the right side of the group.
			out.setCoord(_x + w, _y + (i + 1) * h / (outputs.size() + 1) - th / 2.0);
			out.updateRessources(g);
		}
	}

	@Override
	public void updateRessources(Graphics2D g) {
		// No layout until the glued list exists and the glue belongs to a document.
		if (_tgs == null || getParentDoc() == null)
			return;
		// The group and the tags are placed before the inherited update runs.
		layout(g);
		super.updateRessources(g);
	}

	/**
	 * Editer un sous-système, c'est entrer dans son groupe.
	 */
	@Override
	public boolean isPropertiesModificable() {
		return getToolGroup() != null;
	}

	@Override
	public void setProperties() {
		ToolGroup grp = getToolGroup();
		if (grp != null)
			grp.setProperties();
	}

	@Override
	public String getDisplayedName() {
		ToolGroup grp = getToolGroup();
		if (grp != null)
			return grp.getDisplayedName();
		return super.getDisplayedName();
	}

	@Override
	public javax.swing.Icon getDisplayedIcon() {
		ToolGroup grp = getToolGroup();
		if (grp != null)
			return grp.getDisplayedIcon();
		return super.getDisplayedIcon();
	}

	/**
	 * Commande annulable qui remplace la liste des graphiques collés d'un sous-système : les
	 * graphiques retirés sont décollés, les graphiques ajoutés sont collés, puis le sous-système est
	 * remis en place.
	 */
	static class CmdChangeGluedList extends Command {
		private final ToolGlueGroup _glue;
		private final List<ToolGraph> _oldList;
		private final List<ToolGraph> _newList;

		CmdChangeGluedList(Document doc, ToolGlueGroup glue, List<ToolGraph> newList) {
			super(doc);
			_glue = glue;
			// Both lists are copied, so later changes to the glue or to the caller's list do not
			// alter undo or redo.
			_oldList = new ArrayList<ToolGraph>(glue.getGluedList());
			_newList = new ArrayList<ToolGraph>(newList);
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		@Override
		public void firstdo() {
			// The first execution is the same as redo.
			redo();
		}

		private void apply(List<ToolGraph> from, List<ToolGraph> to) {
			// Clip the old area now and the new area after the change, so both get repainted.
			addClipArea(_glue.getBounds(true));
			for (ToolGraph tg : from) {
				// Only graphs that are absent from the target list are unglued; the graphs kept
				// stay glued.
				if (!to.contains(tg))
					tg.setInGlue(null);
			}
			// A fresh copy, so the glue never shares _oldList or _newList.
			_glue.setGluedList(new ArrayList<ToolGraph>(to), false);
			_glue.attachGraphs();
			addClipArea(_glue.getBounds(true));
			_doc.setModified(true);
			refresh();
		}

		@Override
		public void redo() {
			apply(_oldList, _newList);
		}

		@Override
		public void undo() {
			apply(_newList, _oldList);
		}
	}
}
