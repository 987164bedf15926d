package Markov.Doc;

import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.ToolLinkPoly;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.LinePaintConfiguration;

import Markov.Res.MToolTransIcon;
import Markov.Res.ResMarkov;

import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * A transition of a Markov graph: an arrow from a state to another one, with its rate written
 * beside it (option "mlink", "Trans"). The same tool draws one transition ("OneLink") or several
 * in a row ("Link").
 */
public class MToolLink extends ToolLinkPoly {

	static final long serialVersionUID = 1L;

	/** Key of the options of the transitions */
	public static final String OPTION_KEY = "mlink";

	/** Drawing of the transitions, shared and updated from the options */
	private static final LinePaintConfiguration __config = new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 8, 8);

	public MToolLink() {
		super();
	}

	@Override
	public Object clone() {
		MToolLink clone = new MToolLink();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	public LinePaintConfiguration getConfiguration() {
		// Outside a document the shared configuration itself is returned, and a change to it would
		// reach every transition.
		if (m_ParentDoc == null)
			return __config;
		LinePaintConfiguration cfg = __config.clone();
		Object w = getOption(OPTION_KEY, "Arrow.Width");
		Object h = getOption(OPTION_KEY, "Arrow.Height");
		if (w instanceof Number)
			cfg.setArrowWidth(((Number) w).intValue());
		if (h instanceof Number)
			cfg.setArrowHeight(((Number) h).intValue());
		return cfg;
	}

	/** A Markov graph loops (a repair leads back to the working state): cycles are allowed */
	@Override
	protected boolean isAcyclicGraph() {
		return false;
	}

	@Override
	protected boolean withText() {
		return true;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}

	@Override
	public String getToolTip(MouseEvent e) {
		return getInfo(true);
	}

	/**
	 * @param forToolTip true for the tool tip
	 * @return the rate of the transition: its expression, and its value when they differ
	 */
	public String getInfo(boolean forToolTip) {
		Document doc = getParentDoc();
		if (doc == null)
			return "";
		Logical log = doc.getMediator().getLogical(this);
		if (!(log instanceof MLogLink))
			return "";
		// The tool tip always shows the rate. The drawn text shows it only with option "Trans".
		if (!forToolTip && !isOption(OPTION_KEY, "Trans"))
			return "";
		MLogLink trans = (MLogLink) log;
		FormatLogicals rate = trans.getRate();
		if (rate == null)
			return "";
		String txt = rate.getFormatedText();
		StringBuilder sb = new StringBuilder(txt);
		try {
			double value = trans.evaluateRate();
			String valueTxt = doc.getDocOptions().getFormater() != null ? doc.getDocOptions().getFormater().formatValue(value)
					: String.valueOf(value);
			// The value is added only when its text differs from the expression: "0.001" shows
			// alone, while "a*2" shows as "a*2 = " followed by its value.
			if (!valueTxt.equals(txt.trim()) && !Double.isNaN(value))
				sb.append(" = ").append(valueTxt);
		} catch (GrifException e) {
			// the expression alone is shown when it cannot be evaluated
		}
		return sb.toString();
	}

	/**
	 * Edits the rate of the transition, as an undoable command.
	 */
	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		Logical log = doc.getMediator().getLogical(this);
		if (!(log instanceof MLogLink))
			return;
		FormatLogicals rate = ((MLogLink) log).getRate();
		String old = rate == null ? "" : rate.getFormatedText();
		String txt = CvtOptionPane.showInputDialog(doc.getAppl().getFrame(), ResMarkov.getString(ResMarkov.DLG_MARKOV_RATE), old);
		// Cancelling or leaving the text unchanged creates no command.
		if (txt == null || txt.trim().equals(old.trim()))
			return;
		CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(doc, log, MLogLink.PROP_TRANS,
				new FormatLogicals(txt.trim()));
		// The command goes to the undo list only when it applied and changed something.
		cmd.firstdo();
		// a failed compilation has already been shown to the user by the command
		if (!cmd.isFailed() && !cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	private static Icon _iconImg;

	@Override
	public Icon getDisplayedIcon() {
		if (_iconImg == null)
			_iconImg = new MToolTransIcon(Cvt.ApplFrame.getIconSize(), Cvt.ApplFrame.getIconSize(), 2.0);
		return _iconImg;
	}
}
