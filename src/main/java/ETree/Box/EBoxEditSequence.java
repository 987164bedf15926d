/*
 * Edit dialog for an event-tree sequence, exchanging data with its caller through the public
 * fields `_character` and `_consequences`. `createPanel` creates the combo and the list, which
 * `copyToCtrl` and `copyFromCtrl` later dereference, so it has to run first. `copyToCtrl` fills
 * the list with every consequence reported by `_mng` and selects those in `_consequences`.
 * `copyFromCtrl` reads the combo and the selection back into the fields.
 */
package ETree.Box;

import Bool.Doc.LogConsequence;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.Logical;

import ETree.Doc.StateCharacter;
import ETree.Res.ResETree;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Edit dialog of a sequence of an event tree: number, name, description, character of its end
 * state and the consequences it leads to (chosen among the consequences of the document).
 * @see ETree.Cmd.ECmdEditSequence
 */
public class EBoxEditSequence extends BoxEditLogNameIDDesc {

	static final long serialVersionUID = 1L;

	/** Character of the end state */
	public StateCharacter _character = StateCharacter.UNDEFINED;
	/** Consequences of the sequence */
	public List<Logical> _consequences = new ArrayList<Logical>();

	private JComboBoxForEnum _ctrlCharacter;
	private JList<Logical> _ctrlConsequences;
	private final DefaultListModel<Logical> _csqModel = new DefaultListModel<Logical>();

	public EBoxEditSequence(Window parent) {
		super(parent);
	}

	/**
	 * @param win the parent window
	 * @return a new dialog
	 */
	public static EBoxEditSequence create(Window win) {
		return new EBoxEditSequence(win);
	}

	@Override
	public String getJavaHelpID() {
		return "ETree.Sequence";
	}

	@Override
	protected JComponent createPanel() {
		JComponent nameAndID = createNameIDPanel(new GridLayout(2, 2));
		JPanel desc = createDescPanel();
		_ctrlCharacter = new JComboBoxForEnum(StateCharacter.values());
		_ctrlConsequences = new JList<Logical>(_csqModel);
		_ctrlConsequences.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scroll = new JScrollPane(_ctrlConsequences);
		scroll.setPreferredSize(new Dimension(250, 100));
		JPanel csqPanel = new CvtJPanel();
		csqPanel.setBorder(BorderFactory.createTitledBorder(ResETree.getString(ResETree.MENU_NET_CONSEQUENCE)));
		csqPanel.add(scroll, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		// Rows other than the character row span both grid columns. The label takes weight 0 in
		// column 0, so the combo in column 1 receives all the extra width; description and
		// consequences split the extra height equally.
		panel.add(nameAndID, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(desc, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 50).setInsets(5));
		panel.add(new JLabel(ResETree.getString(ResETree.DLG_STATE_CHAR)), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlCharacter, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(csqPanel, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 50).setInsets(5));
		return panel;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// A null character is shown as `UNDEFINED` rather than leaving the combo's previous
		// selection.
		_ctrlCharacter.setSelectedItemCvt(_character == null ? StateCharacter.UNDEFINED : _character);
		_csqModel.clear();
		// The list is cleared and rebuilt on every call; with no `_mng`, it stays empty.
		if (_mng != null) {
			for (Iterator<? extends Logical> it = _mng.iterator(LogConsequence.DATA_TYPE); it.hasNext();)
				_csqModel.addElement(it.next());
		}
		// A row is selected when its consequence is in `_consequences`; for example, rows [C1, C2,
		// C3] with `_consequences` [C3] give indices [2].
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < _csqModel.size(); i++) {
			if (_consequences != null && _consequences.contains(_csqModel.get(i)))
				selected.add(i);
		}
		int[] indices = new int[selected.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = selected.get(i);
		_ctrlConsequences.setSelectedIndices(indices);
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		StateCharacter character = (StateCharacter) _ctrlCharacter.getSelectedItem();
		_character = character == null ? StateCharacter.UNDEFINED : character;
		// Only the selection is kept, so any consequence in `_consequences` that the list did not
		// contain is not carried over.
		_consequences = new ArrayList<Logical>(_ctrlConsequences.getSelectedValuesList());
	}
}
