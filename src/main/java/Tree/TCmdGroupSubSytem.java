/*
 * Groups everything upstream of a selected gate into a new group, which is then represented on the
 * page by a shortcut. firstdo deletes the gate's first outgoing link and puts a shortcut report at
 * the gate's place. It selects the gate and its upstream graph, creates the group below the
 * shortcut, optionally lays it out, relinks the shortcut to the former parent, and glues the
 * shortcut and the group together. Each step runs its own firstdo at once and is appended to
 * _cmds; if a checked step has no effect, the steps already recorded are undone.
 */
package Tree;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateGraph;
import Cvt.Cmd.CmdCreateGroup;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardDelete;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.TReportGate;
import Tree.Doc.ToolGate;
import Tree.Doc.ToolGlueSubTree;
import Tree.Doc.ToolTLink;
import Tree.Res.ResTree;

import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Command class to create the objects needed to group a subsystem
 */
public class TCmdGroupSubSytem extends Command
{
    /**
     * undo and redo delegate to this array as a whole.
     */
    protected CmdArray _cmds;  // all the commands in order to group the subsystem

    /**
     * Created only at the end of firstdo; undo and redo dereference it, so they need firstdo to
     * have run to completion.
     */
    private ToolGlueSubTree _glue;
    /**
     * Fixed at construction, either the current selection or the gate passed in.
     */
    private final ToolGraph _selGraph;
    /**
     * When true, the name prompt and the duplicate-name check are skipped.
     */
    private boolean _autoname = false;
    private boolean _autoLayout = true;
    private String _newName = null;

    public TCmdGroupSubSytem(Document doc)
    {
        super(doc);
        _selGraph = _grfManager.getSelectedGraph();    // gets the selected graph
        _cmds = new CmdArray(doc);
    }

    public TCmdGroupSubSytem(Document doc, final ToolGate gate)
    {
        super(doc);
        _selGraph = gate;    // gets the selected graph
        _cmds = new CmdArray(doc);
    }

    public void setAutoName(final boolean auto)
    {
        _autoname = auto;
    }

    public void setAutoLayout(final boolean autoLayout)
    {
        _autoLayout = autoLayout;
    }
    
    public void setNewName(final String newName)
    {
        _newName = newName;
    }

    public String getNewName()
    {
        return _newName;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void firstdo()
    {

        ToolGraph topGraph = null;
        // Anything other than a ToolGate, including no selection, shows a message and ends without
        // effect.
        if (!(_selGraph instanceof ToolGate))
        {
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResTree.getString("DLG_MSG_GROUP_SUB_SYSTEM_ONLY_ONE_GATE"));
        	withoutEffect = true;
        	return;
        }

        // compute default GroupName
        Logical log = _doc.getMediator().getLogical(_selGraph);

        // The default name comes from _newName if set; otherwise from Name when AutoName is off;
        // otherwise from the first whitespace-separated token of Desc, falling back to Name. For
        // example, a Desc of "Pump failure" gives "Pump".
        String groupName = "";
        if (_newName!=null)
        {
            groupName = _newName;
        }
        else  if (!log.isBoolProperty("AutoName"))
            groupName = (String) log.getProperty("Name");
        else
        {
            String desc = (String) log.getProperty("Desc");
            StringTokenizer st = new StringTokenizer(desc);
            if (st.hasMoreTokens())
                groupName = st.nextToken();
            if (groupName.length() == 0)
                groupName = (String) log.getProperty("Name");
        }

        // To get the GroupName
        if (!_autoname)
        {
            // The prompt is prefilled with the default; cancelling or entering only blanks ends
            // the command without effect.
            groupName = CvtOptionPane.showInputDialog(_doc.getAppl().getCurrentModal(), ResCvt.getString("GLOBAL_NAME"), groupName);

            if (groupName == null || groupName.trim().length() == 0)
            {
                withoutEffect = true;
                return;
            }

            // Only groups on the current page are checked, with an exact, case-sensitive equals.
            for (final ToolGraph toolGraph : _page)
            {
                if (toolGraph instanceof ToolGroup)
                {
                    if (((ToolGroup) toolGraph).getGroup().getName().equals(groupName))
                    {
                        CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));

                        // don't create the group
                        withoutEffect = true;
                        return;
                    }
                }
            }
        }
        // save bounds position of the selected graph
        final double xSelGraph = ((ToolDraw) _selGraph).getX();
        // The position is saved before any change so the shortcut takes the gate's former place.
        final double ySelGraph = ((ToolDraw) _selGraph).getY();

        // delete the first link going out of the selected graph
        final List<NodeObserver> observers = ((ToolNode) _selGraph).getObservers();
        // Only the first link whose source is the gate is removed, and its destination becomes
        // topGraph; with no such link, topGraph stays null and no relink is made.
        for (NodeObserver obs : observers)
        {
            if (obs instanceof ToolLink toolLink)
            {
                if (toolLink.getSource().equals(_selGraph))
                {
                    topGraph = toolLink.getDestination();

                    // delete the link
                    final CmdClipboardDelete cmdClipboardDelete = new CmdClipboardDeleteTools(_doc, toolLink);
                    // At this point _cmds is still empty, so undoing it on failure changes
                    // nothing.
                    cmdClipboardDelete.firstdo();
                    if (cmdClipboardDelete.noEffect())
                    {
                        _cmds.undo();
                        withoutEffect = true;
                        return;
                    }
                    _cmds.add(cmdClipboardDelete);
                    break;
                }
            }
        }

        // create the shortcut
        final ToolReport shortcut = new TReportGate();
        // The shortcut is a TReportGate observing the gate, placed at the saved coordinates.
        shortcut.setParentDoc(_doc);
        shortcut.setParentPage(_page);
        shortcut.setObserved((NodeObservable) _selGraph);
        shortcut.setCoord(xSelGraph, ySelGraph);
        shortcut.updateRessources(null);

        final CmdCreateToolReport cmdCreateReport = new CmdCreateToolReport(_doc, shortcut);
        cmdCreateReport.setCurrentPage(_page);
        cmdCreateReport.firstdo();
        if (cmdCreateReport.noEffect())
        {
            _cmds.undo();
            withoutEffect = true;
            return;
        }
        _cmds.add(cmdCreateReport);

        // unselect the shortcut
        _grfManager.setSelected(shortcut, false);

        // select without walking into other graph
        _grfManager.setSelected(_selGraph, true, false);
        // The shortcut is deselected first so it is not included when the gate and its upstream
        // graph are selected ahead of group creation.
        _grfManager.selectConnexGraph(_selGraph, true, GraphManager.Direction.UPSTREAM);

        // position of the shortcut for the group
        final Rectangle2D rect = shortcut.getAlignBounds();

        // create the TGroup container
        final CmdCreateGroup cmdCreateGroup = new CmdCreateGroup(_doc, groupName);
        // rect is read from the shortcut's align bounds before this step.
        cmdCreateGroup.setCurrentPage(_page);
        cmdCreateGroup.firstdo();
        if (cmdCreateGroup.noEffect())
        {
            _cmds.undo();
            withoutEffect = true;
            return;
        }
        _cmds.add(cmdCreateGroup);

        // set the new position
        final ToolGroup toolGroup = cmdCreateGroup.getGroup().getToolGroup();
        // Centres the group under the shortcut, leaving a gap of one shortcut height. For example,
        // with centerX 200, maxY 140, height 40 and width 120, the group goes to (140, 180).
        toolGroup.setCoord(rect.getCenterX() - toolGroup.getWidth() / 2.0, rect.getMaxY() + rect.getHeight());

        if (_autoLayout) // if authorized we layout the new group
        {
            // create the command to organise the group page
            final TCmdOrganisePage cmdOrganise = new TCmdOrganisePage(_doc);
            // Layout runs on the new group's own page; its result is added without a noEffect
            // check.
            cmdOrganise.setCurrentPage(cmdCreateGroup.getGroup());
            cmdOrganise.firstdo();

            // add the command
            _cmds.add(cmdOrganise);
        }

        // remove selection in the new group
        _grfManager.clearPage(cmdCreateGroup.getGroup());

        // create the link from the shortcut to the top graph
        if (null != topGraph)
        {
        	// The new link replaces the deleted one, now running from the shortcut to the former
        	// destination.
        	final ToolLink toolLink = new ToolTLink();
            toolLink.setParentDoc(_doc);
            toolLink.setParentPage(_page);
            toolLink.setConnect(shortcut, (ToolNode) topGraph);

            final CmdCreateLink cmdCreateLink = new CmdCreateLink(_doc, toolLink);
            cmdCreateLink.setCurrentPage(_page);
            cmdCreateLink.firstdo();
            _cmds.add(cmdCreateLink);

            // unselect the link
            _grfManager.setSelected(toolLink, false);
        }

        // create a glue structure
        _glue = new ToolGlueSubTree();
        // The glue holds only the shortcut and the group; it is created as a graph before its
        // listeners are attached.
        _glue.setParentDoc(_doc);
        _glue.setParentPage(_page);
        final List<ToolGraph> inGlue = new ArrayList<>();
        inGlue.add(shortcut);
        inGlue.add(toolGroup);
        _glue.setGluedList(inGlue, true);
        _glue.computePosition(0);

        final CmdCreateGraph cmdCreateGraphGlue = new CmdCreateGraph(_doc, _glue);
        cmdCreateGraphGlue.setCurrentPage(_page);
        cmdCreateGraphGlue.firstdo();
        _cmds.add(cmdCreateGraphGlue);

        // define listener in report and group
        _glue.attachGraphs();
    }

    /**
     * Listeners are detached before the sub-commands are undone, and redo reattaches them only
     * after redoing, so they exist only while both graphs are present.
     */
    @Override
    public void undo()
    {
        //detach report from observed gate
        _glue.detachGraphs();

        // undo all commands
        _cmds.undo();
    }

    @Override
    public void redo()
    {
        _cmds.redo();

        // attach report from observed gate
        _glue.attachGraphs();
    }
}
