package Petro.Export;

import Cvt.Cmd.CmdCommentDynEdit;
import Cvt.Cmd.CmdCommentEdit;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComment;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petri12.QDoc;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.PetroDoc;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Graphics of the exported network standing for the components of Petro: the group receiving the
 * model of a component (named as the component, at the place of the component), and, when the
 * network is written to a file, comments naming the components without model and dynamic fields
 * showing the flows of the components during a simulation.
 * <p>
 * The exporter belongs to the export data of a Petro document and is used again from one export
 * to the next ({@link #clear()} between them).
 */
public class OToolsExport {

	/** Offset of the dynamic fields from the place of their component. */
	private static final double DYNFIELD_DX = 40.0;
	private static final double DYNFIELD_DY = 40.0;

	/** Component to the graphic of its group in the network. */
	private final Map<Logical, ToolGroup> _componentGroups = new HashMap<>();
	/**
	 * Set by createComponentGroup. Until then getTool creates nothing and returns null.
	 */
	private QDoc _qDoc;

	/** Forgets the groups of the previous export. */
	public void clear() {
		_componentGroups.clear();
		_qDoc = null;
	}

	/**
	 * The graphic of the group of the component in the network; the group is created (on the page
	 * standing for the page of the component) when the component has none yet.
	 */
	public ToolGraph getTool(final OComponent comp) {
		ToolGroup tg = _componentGroups.get(comp);
		// The group is created on demand, on the page getDstPage gives for the component.
		if (tg == null && _qDoc != null && comp.getDoc() instanceof PetroDoc) {
			final PetroDoc petroDoc = (PetroDoc) comp.getDoc();
			final Page dstPage = petroDoc.getExportData().getPageFactory().getDstPage((Logical) comp, petroDoc);
			final ToolGraph toolPetro = petroDoc.getMediator().getGraph((Logical) comp);
			// A graphic that is not a ToolNode leaves the position null.
			createComponentGroup((LogNode) comp, toolPetro instanceof ToolNode ? (ToolNode) toolPetro : null, _qDoc, dstPage, false);
			// Read back from the map, so a failed creation returns null.
			tg = _componentGroups.get(comp);
		}
		return tg;
	}

	/**
	 * The page of the group of the component, created the first time: a group named as the
	 * component, on dstPage, at the place of the graphic of the component in Petro.
	 *
	 * @param exportInformalTools true when the network is written to a file
	 */
	public Page createComponentGroup(final LogNode log, final ToolNode toolNodePetro, final QDoc qDoc, final Page dstPage,
			final boolean exportInformalTools) {
		// Remembered so getTool can create groups later in the same network.
		_qDoc = qDoc;
		final ToolGroup existing = _componentGroups.get(log);
		// A cached tool whose group is null is created again.
		if (existing != null && existing.getGroup() != null)
			return existing.getGroup();

		final Point2D pos = toolNodePetro == null ? null : toolNodePetro.getCoord();
		final CmdCreateGroupEmptyQ cmd = new CmdCreateGroupEmptyQ(qDoc, log.getExport(), pos);
		cmd.setCurrentPage(dstPage);
		cmd.firstdo();
		final Group group = cmd.getCreatedGroup();
		// Nothing is cached on failure: the caller gets dstPage, and the next call tries again.
		if (group == null)
			return dstPage;
		// The group takes the size of the Petro page holding the component, only when the network
		// is written to a file.
		if (exportInformalTools && toolNodePetro != null)
			group.copySize(toolNodePetro.getParentPage());
		_componentGroups.put(log, group.getToolGroup());
		return group;
	}

	/**
	 * A comment standing for a connector of Petro (it has no model in the network): its name and
	 * its neighbours.
	 */
	public void createConnector(final LogNode log, final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage) {
		// For example, C between A, B and D gives "C\nA, B -> D".
		final StringBuilder sb = new StringBuilder(log.getExport());
		sb.append("\n");
		appendNames(sb, log.getPreviousNodes());
		sb.append(" -> ");
		appendNames(sb, log.getNextNodes());
		createCommentTool(log, petroDoc, qDoc, dstPage, sb.toString());
	}

	/** A comment standing for a component of Petro without model in the network: its name. */
	public void createComment(final LogNode log, final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage) {
		final StringBuilder sb = new StringBuilder(log.getExport());
		final Object desc = log.getProperty("Desc");
		// A non-blank description goes on a second line.
		if (desc != null && !desc.toString().trim().isEmpty())
			sb.append("\n").append(desc.toString().trim());
		createCommentTool(log, petroDoc, qDoc, dstPage, sb.toString());
	}

	private static void appendNames(final StringBuilder sb, final List<LogNode> nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(nodes.get(i).getExport());
		}
	}

	private void createCommentTool(final LogNode log, final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage, final String text) {
		final ToolComment tool = new ToolComment();
		tool.setParentDoc(qDoc);
		tool.setParentPage(dstPage);
		// The comment sits at the Petro place of the component, or at a free place when the
		// component has no graphic.
		tool.setCoord(getPetroCoord(log, petroDoc, dstPage, 0, 0));
		final CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(qDoc, tool);
		cmdCreate.setCurrentPage(dstPage);
		cmdCreate.firstdo();
		final Logical created = cmdCreate.getCreatedLog();
		// The text is set only when the created logical is a comment.
		if (created instanceof LogComment) {
			final CmdCommentEdit cmdEdit = new CmdCommentEdit(qDoc, (LogComment) created, text);
			cmdEdit.firstdo();
		}
	}

	private static Point2D getPetroCoord(final LogNode log, final PetroDoc petroDoc, final Page dstPage, final double dx, final double dy) {
		final ToolGraph tg = petroDoc.getMediator().getGraph(log);
		if (tg == null)
			return dstPage.findAvailablePlace();
		final Point2D pt = tg.getCoord();
		return new Point2D.Double(pt.getX() + dx, pt.getY() + dy);
	}

	/**
	 * A dynamic field showing, during a simulation of the network, the flows of the component
	 * (capacity K, production P, availability N sent downstream, demands Dr, Dp received from
	 * downstream), its capacity Ak and its state, each when asked.
	 */
	public void createDynField(final LogNode log, final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage, final boolean dynaK, final boolean dynaP,
			final boolean dynaN, final boolean dynaDr, final boolean dynaDp, final boolean dynaAk, final boolean dynaState) {
		if (!(log instanceof OComponentWithFlow))
			return;
		final OComponentWithFlow comp = (OComponentWithFlow) log;
		final DataManager qMng = qDoc.getLogicalManager();
		final StringBuilder code = new StringBuilder();
		// Without neighbours with flows, the loops run once with null, which shows the own
		// variable of the component.
		final List<OComponentWithFlow> avals = neighbours(log.getNextNodes());
		final List<OComponentWithFlow> amonts = neighbours(log.getPreviousNodes());

		// K, P and N are listed per downstream neighbour, Dr and Dp per upstream one.
		if (dynaK)
			for (OComponentWithFlow aval : avals)
				appendFlow(code, qMng, "K", comp.getVarNameK(aval), comp.getFlowSize());
		if (dynaP)
			for (OComponentWithFlow aval : avals)
				appendFlow(code, qMng, "P", comp.getVarNameP(aval), comp.getFlowSize());
		if (dynaN)
			for (OComponentWithFlow aval : avals)
				appendFlow(code, qMng, "N", comp.getVarNameN(aval), comp.getFlowSize());
		if (dynaDr)
			for (OComponentWithFlow amont : amonts)
				appendFlow(code, qMng, "Dr", comp.getVarNameDr(amont), comp.getFlowSize());
		if (dynaDp)
			for (OComponentWithFlow amont : amonts)
				appendVar(code, qMng, "Dp", comp.getVarNameDp(amont));
		if (log instanceof OComponentWithAttributs) {
			final OComponentWithAttributs att = (OComponentWithAttributs) log;
			if (dynaAk)
				appendVar(code, qMng, "Ak", att.getVarNameAk());
			if (dynaState)
				appendVar(code, qMng, "State", att.getVarNameState());
		}
		// When no asked variable exists in the network, no field is created.
		if (code.length() == 0)
			return;

		final ToolDynaField tool = new ToolDynaField();
		tool.setParentDoc(qDoc);
		tool.setParentPage(dstPage);
		// Offset from the component; for example, a component at (200, 300) gets its field at
		// (240, 340).
		tool.setCoord(getPetroCoord(log, petroDoc, dstPage, DYNFIELD_DX, DYNFIELD_DY));
		final CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(qDoc, tool);
		cmdCreate.setCurrentPage(dstPage);
		cmdCreate.firstdo();
		final Logical created = cmdCreate.getCreatedLog();
		if (created instanceof LogDynaField) {
			// The trim drops the newline after the last line.
			final CmdCommentDynEdit cmdEdit = new CmdCommentDynEdit(qDoc, (LogDynaField) created, code.toString().trim());
			cmdEdit.firstdo();
		}
	}

	/** The neighbours with flows, in a list holding null when there is none (own variable). */
	private static List<OComponentWithFlow> neighbours(final List<LogNode> nodes) {
		// A neighbour linked twice appears once, in the order of the links.
		final Set<OComponentWithFlow> comps = new LinkedHashSet<>();
		for (LogNode node : nodes)
			if (node instanceof OComponentWithFlow)
				comps.add((OComponentWithFlow) node);
		final List<OComponentWithFlow> lst = new ArrayList<>(comps);
		if (lst.isEmpty())
			lst.add(null);
		return lst;
	}

	/** "label = $data.<type>.name(var).value" for a variable of the network, if it exists. */
	private static void appendVar(final StringBuilder code, final DataManager qMng, final String label, final String varName) {
		// A variable missing from the network is skipped with no line.
		if (varName == null || qMng.findByName(100, varName) == null)
			return;
		code.append(label).append(" = $data.").append(qMng.getTypeShortName(100)).append(".name(").append(varName).append(").value\n");
	}

	/** The flows of a table (or of its variables varName_i_ in scalar mode). */
	private static void appendFlow(final StringBuilder code, final DataManager qMng, final String label, final String varName, final int flowSize) {
		if (varName == null)
			return;
		// A table gives one line with ".values". Otherwise each element "varName_i_" that exists
		// gets a line "label[i]"; for example, K with two flows gives K[1] and K[2].
		if (qMng.findByName(105, varName) != null) {
			code.append(label).append(" = $data.").append(qMng.getTypeShortName(105)).append(".name(").append(varName).append(").values\n");
			return;
		}
		for (int i = 0; i < flowSize; i++)
			appendVar(code, qMng, label + "[" + (i + 1) + "]", varName + "_" + (i + 1) + "_");
	}
}
