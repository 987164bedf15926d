/*
 * Turns the current page selection into a named group and rewires every link that crosses the
 * selection boundary so the group stays connected to the rest of the page. firstdo first makes
 * link selection match node selection and checks the selection and the name. prepareGrouping then
 * replaces each crossing link with a tag output and tag input pair through cutLink and
 * createInputOutput. After that it builds the group, glues it to the outer tags, moves the group
 * content near the page origin and resizes that page. Every sub-command goes into _cmds, so undo
 * and redo replay the whole chain as one step.
 */
package Cvt.Cmd;

import Cvt.Bloc.ToolGlueGroup;
import Cvt.Bloc.ToolTagInput;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Mediator;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class CmdCreateGroupEx extends CmdPageUtility
{
    /**
     * Glue sizes depend on the selection count: fewer than LIMIT_MEDIUM graphics use the small
     * size, fewer than LIMIT_BIG the medium one, and anything larger the big one; widths get an
     * extra 10.
     */
    private static final int SMALL_GROUP_SYS = 100;
    private static final int LIMIT_MEDIUM = 20;
    private static final int MEDIUM_GROUP_SYS = 150;
    private static final int LIMIT_BIG = 50;
    private static final int BIG_GROUP_SYS = 200;

    /**
     * Graphics that must stay selected after each cut, such as inner nodes with their new tags and
     * links; it accumulates across every cutLink call.
     */
    protected ArrayList<ToolGraph> _newSelection;
    /**
     * Links deleted by cutLink, which are deselected again after each cut so they don't end up in
     * the group.
     */
    protected ArrayList<ToolGraph> _deletedSelection;
    protected Mediator _mediator;
    /**
     * Every sub-command run by this command, kept in execution order, so one undo or redo of the
     * array reverses or replays the whole grouping.
     */
    protected CmdArray _cmds;
    protected CmdCreateGroup _cmdGroup;

    protected String _grpName;

    public CmdCreateGroupEx(Document doc)
    {
        this(doc, null);
    }

    public CmdCreateGroupEx(Document doc, String name)
    {
        super(doc);
        _mediator = doc.getMediator();
        _newSelection = new ArrayList<ToolGraph>();
        _deletedSelection = new ArrayList<ToolGraph>();
        _cmds = new CmdArray(doc);
        _grpName = name;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * withoutEffect is set to true before any check, so each early return below leaves the command
     * marked as having done nothing.
     */
    @Override
    public void firstdo()
    {
        // selectionne les liens dont les deux extremites sont selectionnees
        // et deselectionne les autres
        for (int j = 0; j < _page.size(); j++)
        {
            ToolGraph grf = _page.get(j);
            if (grf.isLink())
            {
                ToolLink link = (ToolLink) grf;
                if (!grf.isSelected())
                {
                    if (link.getSource().isSelected() && link.getDestination().isSelected())
                    {
                        _grfManager.setSelected(link, true);
                    }
                }
                else
                {
                    if (!link.getSource().isSelected() || !link.getDestination().isSelected())
                    {
                        _grfManager.setSelected(link, false);
                    }
                }
            }
        }
        // recherche les differentes vues selectionnees
        recupSelect();
        // Every return until the end of the method keeps this flag, so a refused or aborted
        // grouping is not treated as an effect.
        withoutEffect = true;
        if (_graphics.size() == 0)
        {
            String warning = ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION");
            String title = ResCvt.getString("GLOBAL_WARNING");
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), warning, title,
                    0);
            return;
        }
        // A lone tag or link cannot form a meaningful group, so it is refused just like an empty
        // selection.
        if (_graphics.size() == 1)
        {
            ToolGraph grf = _graphics.get(0).graf;
            if (grf instanceof ToolTagInput || grf instanceof ToolTagOutput
                    || grf instanceof ToolLink)
            {
                String warning = ResCvt.getString("DLG_MSG_VIEW_NO_PERTINENT");
                String title = ResCvt.getString("GLOBAL_WARNING");
                CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), warning, title,
                        0);
                return;
            }
        }
        // saisit le nom du groupe si initialise a null
        if (_grpName == null)
        {
            _grpName = CvtOptionPane.showInputDialog(_doc.getAppl().getFrame(),
                    ResCvt.getString("DLG_GROUP_NAME"));
            // Cancelling the input dialog or entering only blanks abandons the command.
            if (_grpName == null || _grpName.trim().length() == 0)
            {
                return;
            }
        }
        // verifie le nom du groupe
        boolean conflict = false;
        // Group names must be unique on the page; the comparison is exact and case-sensitive.
        for (ToolGraph toolGraph : _page)
        {
            if (toolGraph instanceof ToolGroup &&
                    ((ToolGroup) toolGraph).getGroup().getName().equals(_grpName))
            {
                conflict = true;
                break;
            }
        }
        if (conflict)
        {
            CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
                    ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
            return;
        }
        //replacer sans TI et TO
        prepareGrouping();

        _cmdGroup = new CmdCreateGroup(_doc, _grpName);
        _cmdGroup.firstdo();
        // On failure, undoing _cmds also reverses the link cuts and tag creations already done by
        // prepareGrouping.
        if (_cmdGroup.noEffect())
        {
            withoutEffect = true;
            _cmds.undo();
            return;
        }
        _cmds.add(_cmdGroup);

        //add ToolGlueGroup between leftinputs and rightoutputs
        if (!_leftInputs.isEmpty() || !_rightOuputs.isEmpty())
        {
            // Removing then re-adding moves the outer tags to the end of the page list, after
            // every other graphic.
            _page.removeAll(_leftInputs);
            _page.removeAll(_rightOuputs);
            _page.addAll(_leftInputs);
            _page.addAll(_rightOuputs);

            ToolGroup tgrp = _cmdGroup.getGroup().getToolGroup();
            ToolGlueGroup glue = new ToolGlueGroup();
            if (_graphics.size() < LIMIT_MEDIUM)
            {
                glue.setWidth(SMALL_GROUP_SYS + 10);
                glue.setHeight(SMALL_GROUP_SYS);
            }
            else if (_graphics.size() < LIMIT_BIG)
            {
                glue.setWidth(MEDIUM_GROUP_SYS + 10);
                glue.setHeight(MEDIUM_GROUP_SYS);
            }
            else
            {
                glue.setWidth(BIG_GROUP_SYS + 10);
                glue.setHeight(BIG_GROUP_SYS);
            }
            List<ToolGraph> toGlue = new ArrayList<ToolGraph>();
            // The glue binds the group's tool to the tags left outside, so they stay attached to
            // it.
            toGlue.add(tgrp);
            toGlue.addAll(_leftInputs);
            toGlue.addAll(_rightOuputs);

            //align de toolgroup and the new glues
            List<ToolGraph> lstTools = new ArrayList<ToolGraph>();
            for (IndexingGraph ig : _graphics)
            {
                ToolGraph graf = ig.graf;
                if (graf instanceof ToolLink)
                {
                    continue;
                }
                lstTools.add(graf);
            }

            glue.setCoord(0, 0);
            CmdGlueCreate cmdGlue = new CmdGlueCreate(_doc, glue);
            cmdGlue.setSelected(toGlue);
            cmdGlue.firstdo();
            if (cmdGlue.noEffect())
            {
                withoutEffect = true;
                _cmds.undo();
                return;
            }
            _cmds.add(cmdGlue);

            //center the glue relative to the group
            Rectangle2D rLim = _grfManager.getAlignBounds(lstTools);
            Rectangle2D glueBounds = glue.getAlignBounds();
            // The glue is centred on the bounds of the former selection, with 10 added to its
            // width. Example: with a centre at (300, 200) and glue bounds of 110 by 100, the
            // offset is x = 300 - 60 = 240 and y = 200 - 50 = 150, computed from the origin where
            // the glue was placed before it was created.
            double glueX = rLim.getCenterX() - (glueBounds.getWidth() + 10) / 2;
            double glueY = rLim.getCenterY() - (glueBounds.getHeight()) / 2;
            glue.translate(glueX, glueY, false);
            glue.updateRessources(null);

            _grfManager.setSelected(tgrp.getGroup(), false);
        }

        Group grpe = _cmdGroup.getGroup();
        // The translation below shifts the group's own page content so its top-left corner lands
        // at (50, 50). Example: bounds starting at x = 320 give an offset of -320 + 50 = -270.
        Rectangle2D pageRect = grpe.getBoundsOfPage(false);

        _grfManager.setSelectAllGraph(grpe, true);
        CmdGraphicsTranslate cmdTrans = new CmdGraphicsTranslate(_doc,
                -pageRect.getX() + 50,
                -pageRect.getY() + 50);
        // Without this, the translation would act on the current page rather than on the new
        // group's page.
        cmdTrans.setCurrentPage(grpe);
        cmdTrans.firstdo();
        _cmds.add(cmdTrans);

        CmdPageResize cmdResize = new CmdPageResize(_doc, grpe, null);
        cmdResize.firstdo();
        _cmds.add(cmdResize);

        _grfManager.setSelectAllGraph(grpe, false);
        withoutEffect = false;
    }

    @Override
    public void redo()
    {
        _cmds.redo();
        // Redoing the sub-commands can leave the group selected, so it is deselected here.
        _grfManager.setSelected(_cmdGroup.getGroup(), false);
        refresh();
    }

    @Override
    public void undo()
    {
        _cmds.undo();
        refresh();
    }

    /**
     * Only ToolNode graphics are handled. The ToolTagOutput and ToolTagInput tests come before the
     * ToolNode one, because these tags are also passed as ToolNode and would otherwise take the
     * general branch. A tag output is only cut from its predecessors and a tag input only from its
     * successors.
     */
    private void prepareGrouping()
    {
        for (int i = 0; i < _graphics.size(); i++)
        {
            IndexingGraph ig = _graphics.get(i);
            if (ig.graf instanceof ToolTagOutput)
            {
                ToolTagOutput toolNode = (ToolTagOutput) ig.graf;
                List<ToolNode> prevs = toolNode.getPrevs();
                for (int j = 0; j < prevs.size(); j++)
                {
                    ToolNode toolPrev = prevs.get(j);
                    cutLink(toolPrev, toolNode);
                }
            }
            else if (ig.graf instanceof ToolTagInput)
            {
                ToolTagInput toolNode = (ToolTagInput) ig.graf;
                List<ToolNode> nexts = toolNode.getNexts();
                for (int j = 0; j < nexts.size(); j++)
                {
                    ToolNode toolNext = nexts.get(j);
                    cutLink(toolNode, toolNext);
                }
            }
            else if (ig.graf instanceof ToolNode)
            {
                ToolNode toolNode = (ToolNode) ig.graf;
                List<ToolNode> nexts = toolNode.getNexts();
                for (int j = 0; j < nexts.size(); j++)
                {
                    ToolNode toolNext = nexts.get(j);
                    cutLink(toolNode, toolNext);
                }
                List<ToolNode> prevs = toolNode.getPrevs();
                for (int j = 0; j < prevs.size(); j++)
                {
                    ToolNode toolPrev = prevs.get(j);
                    cutLink(toolPrev, toolNode);
                }
            }
        }
    }

    /**
     * Only a link with exactly one selected end crosses the boundary. It is deleted and replaced
     * with a tag pair, and the selection is then rebuilt so the group contains the inner side.
     */
    protected void cutLink(ToolNode toolNode1, ToolNode toolNode2)
    {
        if (toolNode1.isSelected() && toolNode2.isSelected())
        {
            return;
        }
        if (!toolNode1.isSelected() && !toolNode2.isSelected())
        {
            return;
        }
        LogNode node1 = (LogNode) _mediator.getLogical(toolNode1);
        LogNode node2 = (LogNode) _mediator.getLogical(toolNode2);
        LogLink oldLink = null;

        // A null logical on the source side is expected only for a ToolTagInput. The link is then
        // found on node2 by matching its source against the logical node behind the tag's source.
        if (node1 == null)
        {
            assert toolNode1 instanceof ToolTagInput;
            LogNode nodeSrc = (LogNode) _mediator.getLogical(((ToolTagInput) toolNode1).getSource());
            for (Iterator it = node2.linkIterator(); it.hasNext(); )
            {
                LogLink link = (LogLink) it.next();
                if (link.getSrc() == nodeSrc)
                {
                    oldLink = link;
                    break;
                }
            }
        }
        else
        {
            oldLink = node1.findLink(node2);
        }

        ToolLink oldToolLink = (ToolLink) _mediator.getGraph(oldLink);
        // If no graphic exists for the link, nothing is deleted, but the tag pair is still
        // created.
        if (oldToolLink != null)
        {
            Command cmdDeleteLink = new CmdClipboardDeleteTools(_doc, oldToolLink);
            cmdDeleteLink.firstdo();
            _cmds.add(cmdDeleteLink);
            _deletedSelection.add(oldToolLink);
        }

        createInputOutput(toolNode1, toolNode2);

        // Reapplies the selection in a fixed order: the original graphics, then the new inner
        // items, and deselection of deleted links last so it wins over the first two.
        for (int j = 0; j < _graphics.size(); j++)
        {
            _grfManager.setSelected(_graphics.get(j).graf, true);
        }
        for (int j = 0; j < _newSelection.size(); j++)
        {
            _grfManager.setSelected(_newSelection.get(j), true);
        }
        for (int j = 0; j < _deletedSelection.size(); j++)
        {
            _grfManager.setSelected(_deletedSelection.get(j), false);
        }
    }

    /**
     * Subclasses supply the concrete tag and link kinds; each call must return a new instance,
     * since two tags and two links are created per cut.
     */
    protected abstract ToolTagOutput createTagOutPut();

    protected abstract ToolTagInput createTagInPut();

    protected abstract ToolLink createLink();

    /**
     * These lists hold the tags left outside the group: _leftInputs holds tag outputs fed from
     * outside, and _rightOuputs holds tag inputs that feed outside nodes.
     */
    protected List<ToolTagOutput> _leftInputs = new ArrayList<ToolTagOutput>();
    protected List<ToolTagInput> _rightOuputs = new ArrayList<ToolTagInput>();

    protected void createInputOutput(ToolNode toolNode1, ToolNode toolNode2)
    {
        // leftCut is true when the source is outside and the destination inside. The tag output
        // then stays outside with the source, while the tag input joins the selection with the
        // destination.
        final boolean leftCut = !toolNode1.isSelected();
        final boolean originalSelection1 = toolNode1.isSelected();
        final boolean originalSelection2 = toolNode2.isSelected();

        ToolTagOutput toolOutput = createTagOutPut();
        if (leftCut)
        {
            _leftInputs.add(toolOutput);
        }
        CmdCreateNode cmdOutPut = new CmdCreateNode(_doc, toolOutput);
        cmdOutPut.firstdo();
        // positionne l'entree et la sortie au meme niveau
        toolOutput.setCoord(toolNode2.getX(),
                toolNode1.getY() + toolNode1.getHeight() / 2 - toolOutput.getHeight() / 2);
        toolOutput.updateRessources(null);

        _cmds.add(cmdOutPut);
        ToolTagInput toolInput = createTagInPut();
        if (!leftCut)
        {
            _rightOuputs.add(toolInput);
        }
        toolInput.setParentDoc(_doc);
        toolInput.setParentPage(_page);
        // The input observes the output, so the pair stands for the removed link; the input is
        // positioned symmetrically at the source's x, centred on the destination.
        toolInput.setObserved(toolOutput);
        CmdCreateToolReport cmdInput = new CmdCreateToolReport(_doc, toolInput);
        cmdInput.firstdo();
        toolInput.setCoord(toolNode1.getX(),
                toolNode2.getY() + toolNode2.getHeight() / 2 - toolInput.getHeight() / 2);
        toolInput.updateRessources(null);
        _cmds.add(cmdInput);
        ToolLink link1 = createLink();
        link1.setConnect(toolNode1, toolOutput);
        CmdCreateLink cmdLink1 = new CmdCreateLink(_doc, link1);
        cmdLink1.firstdo();
        // New links start deselected; the selected ones are picked later through _newSelection.
        _grfManager.setSelected(link1, false);
        _cmds.add(cmdLink1);

        ToolLink link2 = createLink();
        link2.setConnect(toolInput, toolNode2);
        CmdCreateLink cmdLink2 = new CmdCreateLink(_doc, link2);
        cmdLink2.firstdo();
        _grfManager.setSelected(link2, false);
        _cmds.add(cmdLink2);

        // Each end's tag and link follow that end's original selection, so they fall on the same
        // side of the group boundary.
        if (originalSelection1)
        {
            _newSelection.add(toolNode1);
            _newSelection.add(toolOutput);
            _newSelection.add(link1);
        }
        if (originalSelection2)
        {
            _newSelection.add(toolNode2);
            _newSelection.add(toolInput);
            _newSelection.add(link2);
        }
    }
}
