package Petro.Export;

import Cvt.Cmd.CmdCreateGraph;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import Petri.Doc.PToolGroup;

import java.awt.geom.Point2D;

/**
 * Creation of an empty group in a Petri12 network (QDoc) built by a program (export of Petro,
 * profiles...): the graphic of the group is a group of Petri nets whatever the application running,
 * and no question is asked: a name already used on the page is made unique, an empty name is
 * chosen automatically.
 */
public class CmdCreateGroupEmptyQ extends CmdCreateGroupEmpty {

	/** Base name of the groups named automatically. */
	private static final String DEFAULT_GROUP_NAME = "Group";

	private String _groupName;
	private final Point2D _groupPosition;
	private Group _createdGroup;
	private CmdCreateGraph _cmdCreateTool;

	/**
	 * @param doc the network
	 * @param name name of the group, empty or null for an automatic name
	 * @param position position of the graphic of the group, null for the first free place
	 */
	public CmdCreateGroupEmptyQ(final Document doc, final String name, final Point2D position) {
		super(doc, name == null ? "" : name, position);
		_groupName = name;
		_groupPosition = position;
	}

	@Override
	public void firstdo() {
		withoutEffect = true;
		if (_page == null)
			return;
		String name = (_groupName == null || _groupName.trim().isEmpty()) ? _page.findAvailableGroupName(DEFAULT_GROUP_NAME) : _groupName.trim();
		if (isGroupNameUsed(_page, name))
			name = _page.findAvailableGroupName(name);
		_groupName = name;

		final Group group = new Group(_doc);
		group.copyPgInfo(_page);
		group.setName(name);
		group.setParentPage(_page);
		final ToolGroup toolGroup = new PToolGroup(group);
		group.setToolGroup(toolGroup);
		toolGroup.setParentDoc(_doc);
		toolGroup.setParentPage(_page);
		toolGroup.updateRessources(null);
		toolGroup.setCoord((_groupPosition != null) ? _groupPosition : _page.findAvailablePlace());

		_cmdCreateTool = new CmdCreateGraph(_doc, toolGroup);
		_cmdCreateTool.setCurrentPage(_page);
		_cmdCreateTool.firstdo();
		withoutEffect = _cmdCreateTool.noEffect();
		_createdGroup = withoutEffect ? null : group;
	}

	private static boolean isGroupNameUsed(final Page page, final String name) {
		for (ToolGraph tg : page) {
			if (tg instanceof ToolGroup && ((ToolGroup) tg).getGroup() != null && name.equals(((ToolGroup) tg).getGroup().getName()))
				return true;
		}
		return false;
	}

	@Override
	public void undo() {
		if (_createdGroup != null && (_doc.getCurrentPage() == _createdGroup || _createdGroup.isParentPageOf(_doc.getCurrentPage())))
			_doc.setCurrentPage(_page);
		if (_cmdCreateTool != null)
			_cmdCreateTool.undo();
	}

	@Override
	public void redo() {
		if (_cmdCreateTool != null)
			_cmdCreateTool.redo();
	}

	@Override
	public Group getCreatedGroup() {
		return _createdGroup;
	}
}
