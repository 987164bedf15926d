/*
 * Draws a Markov state, builds its descriptive text and edits its properties through an undoable
 * command. Drawing and text read the state's logical object from the parent document's mediator,
 * so a detached or unmatched graphic shows no text and is drawn as unavailable. For editing,
 * setProperties runs a CmdEditState, which extends the base name/ID/description edit with four
 * more properties (initial probability, efficiency, availability, immediate flag). Values move
 * from the logical to the BoxEditState dialog fields, then to its controls, and back in reverse;
 * redo and undo write them to the logical. One edit dialog and the two palette icons are held in
 * static fields shared by every state.
 */
package Markov.Doc;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.DefaultBoxEditNameAndEdit;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNodeNet;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;

import Markov.Res.MToolNodeIcon;
import Markov.Res.ResMarkov;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A state of a Markov graph: an ellipse, green when the state is available, red when it is not,
 * crossed by a bar when it is immediate. Its number is written inside, its name, description,
 * initial probability and efficiency below, as the options ("Node") ask.
 */
public class MToolNode extends ToolNodeNet {

	static final long serialVersionUID = 1L;

	/** Key of the options of the states */
	public static final String OPTION_KEY = "Node";

	public MToolNode() {
		initialize();
	}

	@Override
	protected int getArcWidth() {
		return 40;
	}

	@Override
	protected int getArcHeight() {
		return 30;
	}

	@Override
	protected int getReportWidth() {
		return 3;
	}

	@Override
	public Object clone() {
		MToolNode clone = new MToolNode();
		clone.copy(this);
		return clone;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	/**
	 * Returns null when the graphic has no parent document or its logical is not an MLogNode;
	 * callers treat null as an empty text or an unavailable state.
	 */
	private MLogNode getState() {
		Document doc = getParentDoc();
		if (doc == null)
			return null;
		Logical log = doc.getMediator().getLogical(this);
		return log instanceof MLogNode ? (MLogNode) log : null;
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
	 * @param forToolTip true for the tool tip (every information), false for the text drawn
	 * @return the name, description, initial probability and efficiency of the state
	 */
	public String getInfo(boolean forToolTip) {
		// Each part always appears in the tool tip, but on the drawing only when its option is on.
		// Every part ends with a newline, so any non-empty result ends with '\n'.
		MLogNode log = getState();
		if (log == null)
			return "";
		StringBuilder sb = new StringBuilder(64);
		if (forToolTip || isOption(OPTION_KEY, "Name")) {
			String name = (String) log.getProperty(Logical.PROP_NAME);
			if (name != null && !name.isEmpty())
				sb.append(name).append('\n');
		}
		if (forToolTip || isOption(OPTION_KEY, "Desc")) {
			String desc = (String) log.getProperty(Logical.PROP_DESC);
			if (desc != null && !desc.isEmpty())
				sb.append(desc).append('\n');
		}
		if (forToolTip || isOption(OPTION_KEY, "Proba")) {
			double proba = log.getFloatProperty(MLogNode.PROP_PROBA).doubleValue();
			// On the drawing a zero probability is left out, while the tool tip always shows it,
			// e.g. "P0=0.0" without a formatter.
			if (forToolTip || proba != 0)
				sb.append("P0=").append(format(proba)).append('\n');
		}
		if (forToolTip || isOption(OPTION_KEY, "Effic")) {
			// Efficiency is shown only for available states, even in the tool tip.
			if (log.isBoolProperty(MLogNode.PROP_AVAILABLE))
				sb.append("Eff=").append(format(log.getEffic().Float())).append('\n');
		}
		return sb.toString();
	}

	private String format(double value) {
		Document doc = getParentDoc();
		if (doc != null && doc.getDocOptions() != null && doc.getDocOptions().getFormater() != null)
			return doc.getDocOptions().getFormater().formatValue(value);
		// Without a document formatter the plain Java text is used, e.g. 0.25 gives "0.25".
		return String.valueOf(value);
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		MLogNode log = getState();
		// With no logical, the state is drawn unavailable and not immediate.
		boolean available = log != null && log.isBoolProperty(MLogNode.PROP_AVAILABLE);
		boolean immediate = log != null && log.isBoolProperty(MLogNode.PROP_IMMEDIATE);
		Color inside = available ? MToolNodeIcon.AVAILABLE_COLOR : MToolNodeIcon.UNAVAILABLE_COLOR;
		MToolNodeIcon.paintState(g, _x, _y, _arcWidth, _arcHeight, inside, null, immediate);
		if (isReference() && _renvoiOffsetY > 0) {
			// a state with repetitions gets an inner outline
			g.setColor(Color.BLACK);
			// The inner ellipse is inset by the offset on every side, so its size shrinks by twice
			// the offset: a 40 by 30 ellipse with an offset of 3 gives one at (_x+3, _y+3) of 34
			// by 24.
			g.draw(new java.awt.geom.Ellipse2D.Double(_x + _renvoiOffsetY, _y + _renvoiOffsetY, _arcWidth - 2 * _renvoiOffsetY,
					_arcHeight - 2 * _renvoiOffsetY));
		}
		if (log != null && isOption(OPTION_KEY, "Number")) {
			String txt = log.getProperty(Logical.PROP_ID).toString();
			getInsideFont().configureGraphics(g);
			// Centres the number: x adds half the free width (40 wide with text 10 wide gives
			// _x+15); y is the top of a centred line box plus the font size, used as the baseline.
			g.drawString(txt, (int) (_x + (_arcWidth - g.getFontMetrics().stringWidth(txt)) / 2),
					(int) (_y + (_arcHeight - g.getFontMetrics().getHeight()) / 2 + g.getFont().getSize()));
		}
		drawInfo(g);
		// Incoming arrows use the transitions' option key, so their look follows the transition
		// options rather than the state's.
		drawIncomingArrows(g, drawingInfo, MToolLink.OPTION_KEY);
	}

	/**
	 * Edits the state: number, name, description, initial probability, efficiency, availability
	 * and immediate character.
	 */
	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		CmdEditState cmd = new CmdEditState(doc, this);
		// The command is run once here, then recorded so it can be undone.
		cmd.firstdo();
		doc.addCommandUndo(cmd);
	}

	private static Icon _iconAvailable;
	private static Icon _iconUnavailable;

	@Override
	public Icon getDisplayedIcon() {
		// Both icons are built together on the first call, so checking one of them is enough.
		if (_iconAvailable == null) {
			_iconAvailable = new MToolNodeIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize(), MToolNodeIcon.AVAILABLE_COLOR);
			_iconUnavailable = new MToolNodeIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize(),
					MToolNodeIcon.UNAVAILABLE_COLOR);
		}
		Mediator mediator = getParentDoc() == null ? null : getParentDoc().getMediator();
		Logical log = mediator == null ? null : mediator.getLogical(getSource());
		return log != null && log.isBoolProperty(MLogNode.PROP_AVAILABLE) ? _iconAvailable : _iconUnavailable;
	}

	/**
	 * Undoable edition of a state.
	 */
	public static class CmdEditState extends CmdEditBasicProp {

		/**
		 * Dialog cached across every state edit; it is rebuilt when the application's refresh code
		 * changes or the current modal window is no longer its parent.
		 */
		private static BoxEditState __dlg = null;
		/**
		 * Starts at -1 while the dialog is still null, which forces the first build anyway.
		 */
		private static int __codeRefresh = -1;

		private double _oldProba, _newProba;
		private double _oldEffic, _newEffic;
		private boolean _oldAvailable, _newAvailable;
		private boolean _oldImmediate, _newImmediate;

		public CmdEditState(Document doc, ToolGraph tg) {
			super(doc, tg);
		}

		public CmdEditState(Document doc, Logical log) {
			super(doc, log);
		}

		@Override
		protected BoxEditLogNameIDDesc getDlg() {
			Appl appl = _doc.getAppl();
			Window currentModal = appl.getCurrentModal();
			if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
				__dlg = new BoxEditState(currentModal);
				__codeRefresh = appl.getCodeRefresh();
			}
			return __dlg;
		}

		@Override
		protected void toDlg(BoxEditLogNameIDDesc dlg) {
			super.toDlg(dlg);
			BoxEditState box = (BoxEditState) dlg;
			// Current values go both into the dialog and into the old values kept for undo.
			box._proba = _oldProba = _log.getFloatProperty(MLogNode.PROP_PROBA).doubleValue();
			box._effic = _oldEffic = _log.getFloatProperty(MLogNode.PROP_EFF).doubleValue();
			box._available = _oldAvailable = _log.isBoolProperty(MLogNode.PROP_AVAILABLE);
			box._immediate = _oldImmediate = _log.isBoolProperty(MLogNode.PROP_IMMEDIATE);
		}

		@Override
		protected void fromDlg(BoxEditLogNameIDDesc dlg) {
			super.fromDlg(dlg);
			BoxEditState box = (BoxEditState) dlg;
			_newProba = box._proba;
			_newEffic = box._effic;
			_newAvailable = box._available;
			_newImmediate = box._immediate;
		}

		@Override
		protected String[] getModifiedProps() {
			// The three overrides append the four entries in one order (probability, efficiency,
			// availability, immediate), so index i of the properties matches index i of the old
			// and new values; a base array of 3 gets them at 3 to 6.
			String[] origin = super.getModifiedProps();
			String[] dest = Arrays.copyOf(origin, origin.length + 4);
			dest[origin.length] = MLogNode.PROP_PROBA;
			dest[origin.length + 1] = MLogNode.PROP_EFF;
			dest[origin.length + 2] = MLogNode.PROP_AVAILABLE;
			dest[origin.length + 3] = MLogNode.PROP_IMMEDIATE;
			return dest;
		}

		@Override
		protected Object[] getOldValues() {
			Object[] origin = super.getOldValues();
			Object[] dest = Arrays.copyOf(origin, origin.length + 4);
			dest[origin.length] = _oldProba;
			dest[origin.length + 1] = _oldEffic;
			dest[origin.length + 2] = _oldAvailable;
			dest[origin.length + 3] = _oldImmediate;
			return dest;
		}

		@Override
		protected Object[] getNewValues() {
			Object[] origin = super.getNewValues();
			Object[] dest = Arrays.copyOf(origin, origin.length + 4);
			dest[origin.length] = _newProba;
			dest[origin.length + 1] = _newEffic;
			dest[origin.length + 2] = _newAvailable;
			dest[origin.length + 3] = _newImmediate;
			return dest;
		}

		@Override
		protected void redoProperties() {
			super.redoProperties();
			// New values are wrapped as CvtFloat and CvtBool, the property types read by
			// getFloatProperty and isBoolProperty elsewhere.
			_log.setProperty(MLogNode.PROP_PROBA, new CvtFloat(_newProba));
			_log.setProperty(MLogNode.PROP_EFF, new CvtFloat(_newEffic));
			_log.setProperty(MLogNode.PROP_AVAILABLE, new CvtBool(_newAvailable));
			_log.setProperty(MLogNode.PROP_IMMEDIATE, new CvtBool(_newImmediate));
		}

		@Override
		protected void undoProperties() {
			// Undo first restores the base properties, then the four old values read in toDlg.
			super.undoProperties();
			_log.setProperty(MLogNode.PROP_PROBA, new CvtFloat(_oldProba));
			_log.setProperty(MLogNode.PROP_EFF, new CvtFloat(_oldEffic));
			_log.setProperty(MLogNode.PROP_AVAILABLE, new CvtBool(_oldAvailable));
			_log.setProperty(MLogNode.PROP_IMMEDIATE, new CvtBool(_oldImmediate));
		}
	}

	/**
	 * Edition dialog of a state.
	 */
	public static class BoxEditState extends DefaultBoxEditNameAndEdit {

		static final long serialVersionUID = 1L;

		public double _proba;
		public double _effic;
		public boolean _available;
		public boolean _immediate;

		private JTextField _ctrlProba;
		private JTextField _ctrlEffic;
		private JCheckBox _ctrlAvailable;
		private JCheckBox _ctrlImmediate;

		public BoxEditState(Window parent) {
			super(parent);
		}

		@Override
		protected JComponent createPanel() {
			JComponent top = super.createPanel();
			_ctrlProba = new CvtJTextField();
			_ctrlEffic = new CvtJTextField();
			_ctrlAvailable = new JCheckBox(ResMarkov.getString("DLG_MARKOV_AVAILABLE"));
			// Efficiency is editable only while the state is available.
			_ctrlAvailable.addItemListener(e -> _ctrlEffic.setEnabled(_ctrlAvailable.isSelected()));
			_ctrlImmediate = new JCheckBox(ResMarkov.getString("DLG_MARKOV_IMMEDIATE"));

			CvtJPanel panel = new CvtJPanel();
			int y = 0;
			panel.add(top, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
			panel.add(new JLabel(ResMarkov.getString("DLG_MARKOV_INITIAL_PROBA")), new GBC(0, y).setAnchor(GridBagConstraints.WEST)
					.setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			panel.add(_ctrlProba, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(2, 5, 2, 5));
			panel.add(_ctrlAvailable, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			panel.add(new JLabel(ResMarkov.getString("DLG_MARKOV_EFFICIENCY")), new GBC(0, y).setAnchor(GridBagConstraints.WEST)
					.setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			panel.add(_ctrlEffic, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(2, 5, 2, 5));
			panel.add(_ctrlImmediate, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(2, 5, 5, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			return panel;
		}

		@Override
		protected void copyToCtrl() {
			super.copyToCtrl();
			_ctrlProba.setText(String.valueOf(_proba));
			_ctrlEffic.setText(String.valueOf(_effic));
			_ctrlAvailable.setSelected(_available);
			// The listener reacts only to a change of selection, so the field's enabled state is
			// also set here, for the case where the check box already had this value.
			_ctrlEffic.setEnabled(_available);
			_ctrlImmediate.setSelected(_immediate);
		}

		@Override
		protected void copyFromCtrl() throws DialogException {
			super.copyFromCtrl();
			double proba;
			try {
				// Unparsable text becomes NaN so that a single test rejects both bad syntax and
				// out-of-range values.
				proba = Double.parseDouble(_ctrlProba.getText().trim());
			} catch (NumberFormatException e) {
				proba = Double.NaN;
			}
			// a probability is between 0 and 1
			if (Double.isNaN(proba) || proba < 0 || proba > 1)
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _ctrlProba);
			double effic;
			try {
				effic = Double.parseDouble(_ctrlEffic.getText().trim());
			} catch (NumberFormatException e) {
				effic = Double.NaN;
			}
			// Efficiency must be non-negative but has no upper bound: "-1" is rejected and "2.5"
			// accepted. It is checked even while its field is disabled.
			if (Double.isNaN(effic) || effic < 0)
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _ctrlEffic);
			// Fields are assigned only after both values pass, so a rejected entry leaves the
			// previous values unchanged.
			_proba = proba;
			_effic = effic;
			_available = _ctrlAvailable.isSelected();
			_immediate = _ctrlImmediate.isSelected();
		}
	}
}
