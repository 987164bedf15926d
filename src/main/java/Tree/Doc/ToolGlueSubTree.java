package Tree.Doc;

import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolReport;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Sub-tree of a fault tree grouped on a page of its own: the glue of the shortcut of the top gate
 * of the sub-tree and of the group holding the sub-tree. The group is kept centred under the
 * shortcut; both move together.
 * @see Tree.TCmdGroupSubSytem
 */
public class ToolGlueSubTree extends ToolGlue {

	/** Element name of a sub-tree glue */
	public static final String ID_XML_GLUE_SUB_TREE = "gluesubtree";

	public ToolGlueSubTree() {
		super();
		// An empty list, so the lookups below find nothing rather than fail before members are
		// added.
		_tgs = new ArrayList<ToolGraph>();
	}

	@Override
	public Object clone() {
		ToolGlueSubTree clone = new ToolGlueSubTree();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getXMLType() {
		return ID_XML_GLUE_SUB_TREE;
	}

	/**
	 * @return the shortcut of the top gate of the sub-tree, null when there is none
	 */
	public ToolReport getShortcut() {
		for (ToolGraph tg : _tgs) {
			// The first shortcut among the glued graphics is returned.
			if (tg instanceof ToolReport)
				return (ToolReport) tg;
		}
		return null;
	}

	/**
	 * @return the group of the sub-tree, null when there is none
	 */
	public ToolGroup getToolGroup() {
		for (ToolGraph tg : _tgs) {
			if (tg instanceof ToolGroup)
				return (ToolGroup) tg;
		}
		return null;
	}

	/**
	 * Places the group centred under the shortcut (one shortcut height below it), as it was placed
	 * when the sub-tree was grouped, after a change of the size of the shortcut.
	 * @param g the graphics (may be null)
	 */
	public void relocateGroup(Graphics2D g) {
		ToolReport shortcut = getShortcut();
		ToolGroup group = getToolGroup();
		if (shortcut == null || group == null)
			return;
		// The shortcut is updated first so its bounds reflect its new size.
		shortcut.updateRessources(g);
		Rectangle2D rect = shortcut.getAlignBounds();
		// The group's top is one shortcut height under it: bounds at y=100, 20 high put the group
		// at y=140, centred on the shortcut.
		group.setCoord(rect.getCenterX() - group.getWidth() / 2.0, rect.getMaxY() + rect.getHeight());
		group.updateRessources(g);
		computePosition(0);
	}

	@Override
	public boolean isPropertiesModificable() {
		// Properties are those of the group, so they can only be edited when there is one.
		return getToolGroup() != null;
	}

	@Override
	public void setProperties() {
		ToolGroup group = getToolGroup();
		if (group != null)
			group.setProperties();
	}

	@Override
	public Icon getDisplayedIcon() {
		ToolGroup group = getToolGroup();
		if (group != null)
			return group.getDisplayedIcon();
		return super.getDisplayedIcon();
	}
}
