package ETree.Doc;

import Bool.Doc.LogConsequence;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Logical.Logical;

import ETree.Cmd.ECmdEditSequence;
import ETree.Res.ResETree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Graphic of a sequence of an event tree: the name of the sequence (and of its consequences), at
 * the end of its branch, in the column of the sequences. A dangerous end state is written in red.
 */
public class EToolSequence extends EToolNode {

	/** Element name of a sequence graphic */
	public static final String ID_XML = "seq";

	public EToolSequence() {
		super();
		initialize();
	}

	@Override
	public String getOptionKey() {
		return "Sequence";
	}

	@Override
	public void initialize() {
		super.initialize();
		// The geometry starts at zero; updateRessources sets the real size.
		_x = 0;
		_y = 0;
		_width = 0;
		_height = 0;
	}

	@Override
	public Object clone() {
		EToolSequence clone = new EToolSequence();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		ECmdEditSequence cmd = new ECmdEditSequence(doc, this);
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	/**
	 * The name of the sequence, followed by the names of its consequences.
	 */
	@Override
	public String getInfo(Graphics2D g) {
		Logical log = getParentDoc().getMediator().getLogical(this);
		if (!(log instanceof ELogSequence))
			return "";
		StringBuilder sb = new StringBuilder();
		sb.append(log.getProperty("Name"));
		List<LogConsequence> csqs = ((ELogSequence) log).getConsequences();
		if (!csqs.isEmpty()) {
			sb.append(" : ");
			// This produces, for example, "S1 : C1, C2".
			for (int i = 0; i < csqs.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(csqs.get(i).getProperty("Name"));
			}
		}
		return sb.toString();
	}

	@Override
	public String getToolTip(MouseEvent e) {
		Logical log = getParentDoc().getMediator().getLogical(this);
		if (log == null)
			return "";
		StringBuilder sb = new StringBuilder(getInfo((Graphics2D) null));
		if (log instanceof ELogSequence) {
			sb.append("\n").append(((ELogSequence) log).getCharacter().getDesc());
		}
		Object desc = log.getProperty("Desc");
		if (desc != null && !desc.toString().isEmpty())
			sb.append("\n").append(desc);
		return sb.toString();
	}

	@Override
	public boolean inside(double x, double y) {
		// A hidden sequence cannot be hit.
		if (getHidden())
			return false;
		return super.inside(x, y);
	}

	@Override
	public boolean insideAlignBounds(double x, double y) {
		return inside(x, y);
	}

	/**
	 * The branch arrives on the left of the text.
	 */
	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return new Point2D.Double(_x, _y + _height / 2.0);
	}

	/** True while the sequence updates itself: its branch refreshes it back when notified */
	private transient boolean _updating;

	@Override
	public void updateRessources(Graphics2D g) {
		if (m_ParentDoc == null || _updating)
			return;
		_updating = true;
		try {
			doUpdateRessources(g);
		} finally {
			_updating = false;
		}
	}

	private void doUpdateRessources(Graphics2D g) {
		// When no view graphics is available either, the text size is not recomputed and the last
		// measured size is kept.
		if (g == null)
			g = getViewGraphics();
		_drawTxt.setBorder(2);
		_drawTxt.setInterLine(1);
		_drawTxt.setXAlignment(1);
		if (g != null)
			computeDrawInfoDimension(g);
		// A minimum of 10 keeps an empty name drawable and clickable.
		_width = Math.max(10, _drawTxt.getWidth());
		_height = Math.max(10, _drawTxt.getHeight());
		_drawTxt.setCoord(_x, _y);
		m_alignBounds.setRect(_x, _y, _width, _height);
		// The selection box extends half a heat point beyond each side; with a heat point of 6,
		// the box is 6 wider and starts 3 to the left.
		_boundsSelect.setRect(_x - getWidthHeatPoint() / 2.0, _y - getWidthHeatPoint() / 2.0,
				_width + getWidthHeatPoint(), _height + getWidthHeatPoint());
		refreshHeatPoint();
		// This is the same left-middle point that getRealPtDst returns, where the branch arrives.
		_pointDst.setLocation(_x, _y + _height / 2.0);
		// Observers are notified last, so the branch reads the final geometry.
		notifyObservers(1);
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		if (getHidden())
			return;
		VerifyOptions(g);
		Logical log = getParentDoc().getMediator().getLogical(this);
		Color dangerous = null;
		if (log instanceof ELogSequence && ((ELogSequence) log).getCharacter() == StateCharacter.DANGEROUS)
			dangerous = new Color(255, 220, 220);
		drawInfo(g, dangerous);
	}

	@Override
	protected String getXMLType() {
		return ID_XML;
	}

	// -------------------------------------------------------------------
	// Column of the sequences
	// -------------------------------------------------------------------

	/**
	 * Graphic of the column of the sequences of an event tree: its header and the sequences below.
	 */
	public static class EToolSequenceColumn extends EToolColumn {

		/** Element name of the column of the sequences */
		public static final String ID_XML_COLUMN = "colseq";

		@Override
		public String getOptionKey() {
			return "SequenceColumn";
		}

		@Override
		public Object clone() {
			EToolSequenceColumn clone = new EToolSequenceColumn();
			clone.copy(this);
			return clone;
		}

		@Override
		public String getInfo(Graphics2D g) {
			Logical log = getParentDoc().getMediator().getLogical(this);
			if (log != null) {
				Object desc = log.getProperty("Desc");
				if (desc != null && !desc.toString().isEmpty())
					return desc.toString();
			}
			return ResETree.getString(ResETree.GLOBAL_SEQUENCES);
		}

		@Override
		public String getToolTip(MouseEvent e) {
			return null;
		}

		@Override
		public boolean isPropertiesModificable() {
			return false;
		}

		/**
		 * The column is as wide as its widest sequence, and at least as the option.
		 */
		@Override
		public void updateRessources(Graphics2D g) {
			Object width = getOption("SequenceColumn", "Width");
			// The width starts from the option, or 100 when it is unset.
			_width = width instanceof Long ? ((Long) width).doubleValue() : 100;
			Logical log = m_ParentDoc.getMediator().getLogical(this);
			if (log instanceof ELogColumn) {
				for (ELogNode node : ((ELogColumn) log).getNodes()) {
					ToolGraph tg = m_ParentDoc.getMediator().getGraph(node);
					if (tg != null) {
						Rectangle2D b = tg.getAlignBounds();
						// The column widens to reach the right edge of each node plus a margin of
						// 5; with _x = 200 and a node ending at 330, the width becomes 135.
						_width = Math.max(_width, b.getMaxX() - _x + 5);
					}
				}
			}
			super.updateRessources(g);
		}

		@Override
		protected String getXMLType() {
			return ID_XML_COLUMN;
		}
	}
}
