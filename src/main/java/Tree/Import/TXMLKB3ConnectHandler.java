package Tree.Import;

import Bool.Doc.BoolDocument;
import Bool.Doc.GateType;

import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.LogGate;
import Tree.Doc.TReportEvent;
import Tree.Doc.TReportGate;
import Tree.Doc.ToolGate;
import Tree.Doc.ToolTLink;

import Util.Logging.GRIFMessages;

import java.awt.geom.Point2D;
import java.io.File;

/**
 * Second pass of the import of a fault tree exported by KB3 (XML): links the gates and events
 * created by the first pass ({@link TXMLKB3CreateHandler}) to the gates they are inputs of. A node
 * used by several gates is linked to the first one; the other uses are shortcuts of it. The page
 * is then laid out.
 */
public class TXMLKB3ConnectHandler {

	/** The document receiving the trees */
	protected final BoolDocument _doc;
	/** Messages of the import */
	protected final GRIFMessages _msgs = new GRIFMessages();

	public TXMLKB3ConnectHandler(BoolDocument doc) {
		_doc = doc;
	}

	/**
	 * @return the errors and warnings of the import
	 */
	public GRIFMessages getMessages() {
		return _msgs;
	}

	/**
	 * Reads the file again and links its nodes.
	 * @param file the file
	 * @param validate true to validate the file against its DTD
	 * @throws Exception when the file cannot be read
	 */
	public void process(File file, boolean validate) throws Exception {
		// The file is parsed again into a fresh model. The warnings of this read go to a list that
		// is thrown away, so the first pass's warnings are not repeated.
		TImportFileWithAlbizia.ImportedModel model = TXMLKB3CreateHandler.readModel(file, validate, new GRIFMessages());
		Page page = _doc.getCurrentPage();
		for (TImportFileWithAlbizia.ImportedNode node : model.nodes.values()) {
			if (!node.gate)
				continue;
			// A name the first pass did not create is not found, and that gate is passed over.
			Logical gateLog = TXMLKB3CreateHandler.findNode(_doc, node.name);
			ToolGraph gateTool = gateLog == null ? null : _doc.getMediator().getGraph(gateLog);
			if (!(gateTool instanceof ToolGate))
				continue;
			for (String input : node.inputs) {
				Logical childLog = TXMLKB3CreateHandler.findNode(_doc, input);
				ToolGraph childTool = childLog == null ? null : _doc.getMediator().getGraph(childLog);
				if (!(childTool instanceof ToolNode))
					continue;
				ToolNode src = (ToolNode) childTool;
				// A node that already has an outgoing link feeds a gate. A shortcut (a gate or
				// event report) observing it takes its place as the source of the new link, so the
				// node keeps a single parent.
				if (src.getCountNext() > 0) {
					// already used by a gate: a shortcut is linked
					ToolReport report = childTool instanceof ToolGate ? new TReportGate() : new TReportEvent();
					report.setParentDoc(_doc);
					report.setParentPage(page);
					report.setObserved((NodeObservable) childTool);
					// Placed at the origin; the organise command at the end gives every node its
					// place.
					report.setCoord(new Point2D.Double(0, 0));
					report.updateRessources(null);
					CmdCreateToolReport cmd = new CmdCreateToolReport(_doc, report);
					cmd.setCurrentPage(page);
					cmd.firstdo();
					src = report;
				}
				ToolTLink link = new ToolTLink();
				link.setParentDoc(_doc);
				link.setParentPage(page);
				link.setConnect(src, (ToolNode) gateTool);
				CmdCreateLink cmdLink = new CmdCreateLink(_doc, link);
				cmdLink.setCurrentPage(page);
				cmdLink.firstdo();
			}
			// the inputs of an if-then-else gate are its three first inputs
			if (node.type == GateType.ITE && node.inputs.size() >= 3 && gateLog instanceof LogGate) {
				String[] props = { LogGate.PROP_SON_IF, LogGate.PROP_SON_THEN, LogGate.PROP_SON_ELSE };
				for (int i = 0; i < 3; i++) {
					Logical son = TXMLKB3CreateHandler.findNode(_doc, node.inputs.get(i));
					if (son instanceof LogNode)
						gateLog.setProperty(props[i], new FormatLogicals(son));
				}
			}
		}
		// Layout runs once, after every link exists.
		TCmdOrganisePage organise = new TCmdOrganisePage(_doc);
		organise.setCurrentPage(page);
		organise.firstdo();
		_doc.setModified(true);
	}
}
