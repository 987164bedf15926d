package Markov.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolReportNet;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.StrokeUtils;

import Markov.Res.MToolNodeIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.geom.RoundRectangle2D;

/**
 * A repetition (shortcut) of a Markov state on another place of the graph: a rounded frame, green
 * or red as its state, with the number and the name of the state.
 */
public class MToolReport extends ToolReportNet {

	static final long serialVersionUID = 1L;

	/** Key of the options of the repetitions */
	public static final String OPTION_KEY_NODE_REP = "StateRep";

	public MToolReport() {
		super();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY_NODE_REP;
	}

	@Override
	protected int getRectWidth() {
		return 30;
	}

	@Override
	protected int getRectHeight() {
		return 15;
	}

	/**
	 * A repetition is created only on a state.
	 */
	@Override
	protected boolean acceptCreateOn(ToolGraph grf) {
		return grf instanceof MToolNode;
	}

	@Override
	public Object clone() {
		MToolReport clone = new MToolReport();
		clone.copy(this);
		return clone;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * Editing a repetition edits its state.
	 */
	@Override
	public void setProperties() {
		if (getSource() != null)
			getSource().setProperties();
	}

	@Override
	public String getInfo(Graphics2D g) {
		Document doc = getParentDoc();
		// "?" stands in for the text when the state cannot be found.
		if (doc == null || getSource() == null)
			return "?";
		Logical log = doc.getMediator().getLogical(getSource());
		if (log == null)
			return "?";
		StringBuilder info = new StringBuilder();
		info.append(log.getProperty(Logical.PROP_ID).toString());
		String name = (String) log.getProperty(Logical.PROP_NAME);
		// A name equal to the export id is not repeated after the number; an empty or missing name
		// is skipped.
		if (name != null && !name.isEmpty() && !name.equals(log.getExportID()))
			info.append(" : ").append(name);
		return info.toString();
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		Document doc = getParentDoc();
		// With no document, no source or no logical for the source, the frame is drawn in the
		// unavailable colour.
		Logical log = doc == null || getSource() == null ? null : doc.getMediator().getLogical(getSource());
		boolean available = log != null && log.isBoolProperty(MLogNode.PROP_AVAILABLE);
		RoundRectangle2D shape = new RoundRectangle2D.Double(_x, _y, _width, _height, 8, 8);
		// On a printer the background is always white, whatever the state.
		Color back = g instanceof PrintGraphics ? Color.white
				: available ? MToolNodeIcon.AVAILABLE_COLOR : MToolNodeIcon.UNAVAILABLE_COLOR;
		g.setColor(back);
		g.fill(shape);
		g.setColor(Color.black);
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		g.draw(shape);
		drawInfo(g, null);
		// Draws the transitions that end on this repetition, matched by the option key of the
		// links.
		drawIncomingArrows(g, drawingInfo, MToolLink.OPTION_KEY);
	}
}
