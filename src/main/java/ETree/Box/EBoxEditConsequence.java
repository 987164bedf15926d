/*
 * Edit dialog for an event-tree consequence, exchanging data with its caller through the public
 * fields `_sequences` and `_coeffs`. `createPanel` builds the controls and must run before
 * `copyToCtrl` and `copyFromCtrl`, because both of those read `_ctrlSequences` and `_ctrlCoeffs`,
 * which are only assigned there. `copyToCtrl` lists the document's sequences and selects those
 * already in `_sequences`. `copyFromCtrl` rebuilds both fields from the controls.
 */
package ETree.Box;

import Bool.Doc.MatrixCoeff;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.Logical;

import ETree.Doc.ELogSequence;
import ETree.Res.ResETree;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Edit dialog of a consequence of an event tree: number, name, description, the sequences leading
 * to it (chosen among the sequences of the document) and its coefficients in the risk matrices.
 * @see ETree.Cmd.ECmdEditConsequence
 */
public class EBoxEditConsequence extends BoxEditLogNameIDDesc {

	static final long serialVersionUID = 1L;

	/** Sequences leading to the consequence (a new list is given after the edition) */
	public List<Logical> _sequences = new ArrayList<Logical>();
	/** Values of the coefficients in the risk matrices */
	public Map<MatrixCoeff, String> _coeffs = new LinkedHashMap<MatrixCoeff, String>();

	private JList<Logical> _ctrlSequences;
	private final DefaultListModel<Logical> _seqModel = new DefaultListModel<Logical>();
	private EPanelEditCoeff _ctrlCoeffs;

	public EBoxEditConsequence(Window parent) {
		super(parent);
	}

	@Override
	public String getJavaHelpID() {
		return "ETree.Consequence";
	}

	@Override
	protected JComponent createPanel() {
		JComponent nameAndID = createNameIDPanel(new GridLayout(2, 2));
		JPanel desc = createDescPanel();
		_ctrlSequences = new JList<Logical>(_seqModel);
		_ctrlSequences.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scroll = new JScrollPane(_ctrlSequences);
		scroll.setPreferredSize(new Dimension(250, 100));
		JPanel seqPanel = new CvtJPanel();
		seqPanel.setBorder(BorderFactory.createTitledBorder(ResETree.getString(ResETree.DLG_CONSEQUENCE_SEQUENCES)));
		seqPanel.add(scroll, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
		_ctrlCoeffs = new EPanelEditCoeff();
		_ctrlCoeffs.setBorder(BorderFactory.createTitledBorder(ResETree.getString(ResETree.DLG_CONSEQUENCE_COEFFS)));

		// The name/ID row has weight 0 and keeps its height; the description, sequences and
		// coefficients share the extra height in the ratio 30:35:35.
		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(nameAndID, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(desc, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 30).setInsets(5));
		panel.add(seqPanel, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 35).setInsets(5));
		panel.add(_ctrlCoeffs, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 35).setInsets(5));
		return panel;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// The list is rebuilt on each call; when `_mng` is null, it stays empty and nothing is
		// selected.
		_seqModel.clear();
		if (_mng != null) {
			for (Iterator<? extends Logical> it = _mng.iterator(ELogSequence.DATA_TYPE); it.hasNext();)
				_seqModel.addElement(it.next());
		}
		// Each list row whose sequence is in `_sequences` becomes a selected index; for example,
		// rows [S1, S2, S3] with `_sequences` [S2, S9] select index 1 only.
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < _seqModel.size(); i++) {
			if (_sequences != null && _sequences.contains(_seqModel.get(i)))
				selected.add(i);
		}
		int[] indices = new int[selected.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = selected.get(i);
		_ctrlSequences.setSelectedIndices(indices);
		// The panel edits the map it is given in place, so it receives a copy; a null `_coeffs`
		// becomes an empty map.
		_ctrlCoeffs.setCoeffs(new LinkedHashMap<MatrixCoeff, String>(_coeffs == null ? new LinkedHashMap<MatrixCoeff, String>() : _coeffs));
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		List<Logical> sequences = new ArrayList<Logical>(_ctrlSequences.getSelectedValuesList());
		// the sequences of the list that are not shown (of another model) are kept
		if (_sequences != null) {
			for (Logical seq : _sequences) {
				if (!_seqModel.contains(seq) && !sequences.contains(seq))
					sequences.add(seq);
			}
		}
		_sequences = sequences;
		// `getCoeffs` first stops any cell being edited, so the value still being typed is
		// included in the copy.
		_coeffs = new LinkedHashMap<MatrixCoeff, String>(_ctrlCoeffs.getCoeffs());
	}
}
