/*
 * Edits one matrix chain, with an optional form for id, name and description above a titled matrix
 * table that has add and remove buttons, all laid out on grid rows by GBC. Callers fill the values
 * through the setters, then call copyToContol to push them into the controls; copyFromControl
 * checks and reads them back. The model builds the table text from the document and command array.
 * init(Document, CmdArray, Collection) and setMatrixChainOnly should run before init(), which
 * reads the flag and builds the controls that the copy methods use.
 */
package Markov.Ihm;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Markov.Res.ResMarkov;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

public class MMatrixChainPanel extends CvtJPanel {
	// ---------------------------------------------------------------------
	// MEMBERS
	// ---------------------------------------------------------------------
	private CvtJXTable _matrixTable;
	private MMatrixChainModel _matrixModel;
	private JTextField _idJTF;
	private JTextField _nameJTF;
	private CvtJTextArea _descriptionJTA;
	/**
	 * When true, init() leaves out the id, name and description rows; those fields are still
	 * created, so copyToContol and copyFromControl keep working on them.
	 */
	private boolean matrixChainOnly = false;
	private int id;
	private String name;
	private String desc;
	private String chain;
	private Document _doc;
	private CmdArray _cmds;
	/**
	 * Suggestions offered while editing table column 2. The table reads this field each time it
	 * asks, so it can be set before or after the table is built.
	 */
	private Collection _completionList;

	/**
	 * Stores the context used later: the document and commands go to the model when the chain text
	 * is built, and the list feeds column 2 auto-completion.
	 */
	public void init(Document doc, CmdArray cmds, Collection completionList) {
		_doc = doc;
		_cmds = cmds;
		_completionList = completionList;
	}
	public CmdArray getCmds() {
		return _cmds;
	}

	public void init() {
		_idJTF = new CvtJTextField();
		_nameJTF = new CvtJTextField();
		_descriptionJTA = new CvtJTextArea(4, 30);

		// Next free grid row. It reaches 3 after the three form rows, or stays 0 in chain-only
		// mode, so the matrix panel moves to the top.
		int y = 0;
		if (!isMatrixChainOnly()) {
			// 0
			JLabel idLbl = new JLabel(ResCvt.getString("GLOBAL_ID"));
			add(idLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST)
					.setWeight(0.0D, 0.0D).setInsets(2));
			add(_idJTF, new GBC(1, y).setAnchor(GridBagConstraints.WEST)
					.setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0D,
							0.0D).setInsets(2));
			y++;

			// 1
			JLabel nameLbl = new JLabel(ResCvt.getString("GLOBAL_NAME"));
			add(nameLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST)
					.setWeight(0.0D, 0.0D).setInsets(2));
			add(_nameJTF, new GBC(1, y).setAnchor(GridBagConstraints.WEST)
					.setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0D,
							0.0D).setInsets(2));
			y++;

			// 2
			JScrollPane scrolDesc = new JScrollPane(_descriptionJTA);
			TitledBorder title = BorderFactory.createTitledBorder(ResCvt
					.getString("GLOBAL_DESCRIPTION"));
			scrolDesc.setBorder(title);
			add(scrolDesc, new GBC(0, y, 2, 1).setFill(
					GridBagConstraints.BOTH).setInsets(2));
			y++;
		}
		// 3,4,5
		JPanel matrixPanel = new CvtJPanel();
		matrixPanel.setBorder(BorderFactory.createTitledBorder(ResMarkov
				.getString("DLG_PHASESMANAGER_MATRIX")));

		// 3.0 boutons
		JButton addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_matrixModel.addLine();
				// A full data-changed event lets the table pick up the new row count.
				_matrixModel.fireTableDataChanged();
			}
		});
		addButton.setBorder(BorderFactory.createEtchedBorder());

		JButton delButton = new JButton(ResIcon.getIcon("REMOVE"));
		delButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Gets the selected row as a model index; a negative value means no row is
				// selected, and then nothing is removed.
				int row = _matrixTable.getSelectedRowInModel();
				if (row < 0)
					return;
				_matrixModel.removeLine(row);
				_matrixModel.fireTableDataChanged();
			}
		});
		delButton.setBorder(BorderFactory.createEtchedBorder());

		Box buts = Box.createHorizontalBox();
		buts.add(Box.createGlue());
		buts.add(addButton);
		buts.add(Box.createRigidArea(new Dimension(10, 30)));
		buts.add(delButton);
		matrixPanel.add(buts, new GBC(0, 0)
				.setAnchor(GridBagConstraints.EAST).setInsets(2, 2, 0, 2)
				.setWeight(100.0D, 0.0D));

		// 3.1 tableau
		_matrixModel = new MMatrixChainModel();
		_matrixTable = new CvtJXTable(_matrixModel) {
			@Override
			protected Collection getAutoCompletionList(int col) {
				// Only column 2 uses the supplied completion list; every other column keeps the
				// table's default.
				if (col == 2) {
					return _completionList;
				}
				return super.getAutoCompletionList(col);
			}
		};
		_matrixTable.setAllowCompletion(true);
		// Single selection keeps the remove button acting on exactly one row.
		_matrixTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrolMatrix = new JScrollPane(_matrixTable);

		_matrixTable.setPreferredScrollableViewportSize(new Dimension(200, 100));
		matrixPanel.add(scrolMatrix, new GBC(0, 1).setFill(
				GridBagConstraints.BOTH).setInsets(2));

		add(matrixPanel, new GBC(0, y, 2, 1).setFill(GridBagConstraints.BOTH)
				.setInsets(2));
	}

	/**
	 * Loads the stored values into the controls and needs init() first, since the controls and
	 * model are created there. The id is written as decimal text so copyFromControl can parse it
	 * back.
	 */
	public void copyToContol() {
		_matrixModel.initWithMatrix(getChain());
		_idJTF.setText(String.valueOf(getId()));
		_nameJTF.setText(getName());
		_descriptionJTA.setText(getDesc());
	}

	public void copyFromControl() throws DialogException {
		try {
			// Non-numeric and negative ids both end up as NumberFormatException, which becomes a
			// DialogException tied to the id field. Name, description and chain then stay
			// unchanged. For example, "-3" parses but fails the check.
			id = Integer.parseInt(_idJTF.getText());
			if (id < 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			throw new DialogException(ResCvt
					.getString("VERIFY_GLOBAL_ID_ERROR"), _idJTF);
		}

		setName(_nameJTF.getText());
		setDesc(_descriptionJTA.getText());
		// Any cell still being edited is committed first, so the typed value is in the model
		// before the chain text is built from it.
		TableCellEditor editor = _matrixTable.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
		setChain(_matrixModel.getMatrixText(_doc, _cmds, _matrixTable));
	}

	public void setMatrixChainOnly(boolean matrixChainOnly) {
		this.matrixChainOnly = matrixChainOnly;
	}

	public boolean isMatrixChainOnly() {
		return matrixChainOnly;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getChain() {
		return chain;
	}

	public void setChain(String chain) {
		this.chain = chain;
	}
}
