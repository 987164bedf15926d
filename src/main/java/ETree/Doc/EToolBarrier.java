package ETree.Doc;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import ETree.Cmd.ECmdChangeBarrier;
import ETree.Cmd.ECmdEditBarrierLaw;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Graphic of a barrier column of an event tree: a header with the name of the barrier law of the
 * column, above the nodes that branch on this barrier.
 */
public class EToolBarrier extends EToolColumn {

	/** Element name of a barrier column graphic */
	public static final String ID_XML = "colbarrier";

	@Override
	public String getOptionKey() {
		return "Barrier";
	}

	@Override
	public Object clone() {
		EToolBarrier clone = new EToolBarrier();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
	}

	/**
	 * The header shows the barrier law (its name, and its description when it has one), else the
	 * name of the column.
	 */
	@Override
	public String getInfo(Graphics2D g) {
		Logical log = getParentDoc().getMediator().getLogical(this);
		if (!(log instanceof ELogBarrier))
			return "";
		ELogBarrierLaw law = ((ELogBarrier) log).getBarrierLaw();
		if (law == null)
			return log.getProperty("Name").toString();
		StringBuilder sb = new StringBuilder();
		// A mode other than BARRIER is prefixed with its description, for example "<mode desc>
		// LawName" followed by the description on a second line.
		if (law.getBarrierMode() != BarrierMode.BARRIER)
			sb.append(law.getBarrierMode().getDesc()).append(" ");
		sb.append(law.getProperty("Name"));
		Object desc = law.getProperty("Desc");
		if (desc != null && !desc.toString().isEmpty())
			sb.append("\n").append(desc);
		return sb.toString();
	}

	@Override
	public String getToolTip(MouseEvent e) {
		// The tooltip repeats the header text; getInfo does not use the graphics.
		return getInfo((Graphics2D) null);
	}

	@Override
	public void updateRessources(Graphics2D g) {
		// The "Width" option is only taken when it is a Long, and it is set before super so the
		// parent lays out with it.
		Object width = getOption("Barrier", "Width");
		if (width instanceof Long)
			_width = ((Long) width).doubleValue();
		super.updateRessources(g);
	}

	/**
	 * Editing a barrier column edits its barrier law, or chooses one when it has none.
	 */
	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		Logical log = doc.getMediator().getLogical(this);
		ELogBarrierLaw law = log instanceof ELogBarrier ? ((ELogBarrier) log).getBarrierLaw() : null;
		if (law != null) {
			ECmdEditBarrierLaw cmd = new ECmdEditBarrierLaw(doc, law);
			cmd.firstdo();
			// The command is only added to undo when it changed something.
			if (!cmd.noEffect())
				doc.addCommandUndo(cmd);
			return;
		}
		ECmdChangeBarrier cmd = new ECmdChangeBarrier(doc);
		cmd.setSelected(this);
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	@Override
	protected String getXMLType() {
		return ID_XML;
	}
}
