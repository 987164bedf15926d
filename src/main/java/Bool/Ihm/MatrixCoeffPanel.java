/*
 * Edits a logic matrix model's risk key and its risk and frequency coefficients inside a dialog
 * panel. The caller passes the data manager and the model to initModel, and then copyToCtrl loads
 * the key and both coefficient lists into two tables. initModel must come first, because
 * copyToCtrl and the add action read the fields it sets. Both tables come from one factory that
 * supplies their renderer and editor, and each table gets its own add and remove actions. On
 * validation, copyFromCtrl reads both lists back from the tables and rejects a frequency
 * coefficient whose name equals a risk coefficient's name.
 */
package Bool.Ihm;

import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Res.ResAralia;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class MatrixCoeffPanel extends BoxDialogEXPanel {

	// Le gestionnaire de données
	protected DataManager _mng;
	// Le modèle de la matrice logique
	protected LogMatrixModel _log;

	/**
	 * Its text sets the risk panel title and is what getRiskKey returns.
	 */
	private JTextField _cleRiskCtrl;
	/**
	 * Holds the titled border that the key field's listener retitles.
	 */
	private CvtJPanel _riskPanel;
	private JTable _tableRisk;
	private CvtJPanel _freqPanel;
	private JTable _tableFreq;

	public MatrixCoeffPanel() {
		doCreate();
	}

	@Override
	public void doCreate() {

		// La clé de risque
		JLabel riskKeyLbl = new JLabel(ResAralia.getString("DLG_RISK_KEY"));

		// The listener below reads _riskPanel, which is only created further down in this method.
		// This works because document events fire only when the text changes, and copyToCtrl
		// changes it after construction.
		_cleRiskCtrl = new CvtJTextField(15);
		// Le titre du tableau des risques suit la clé saisie
		_cleRiskCtrl.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void removeUpdate(DocumentEvent e) {
						update();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						update();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						// Changement d'attributs seulement, rien à faire
					}

					public void update() {
						// The cast holds because _riskPanel is given a titled border during
						// creation.
						TitledBorder border = (TitledBorder) _riskPanel
								.getBorder();
						border.setTitle(ResCvt.msgFormat(
								"DLG_COEFF_RISK_TABLE_MF", _cleRiskCtrl
										.getText()));
						// Repaints so the new title shows at once.
						repaint();
					}
				});

		// Les coefficients de risques
		_tableRisk = createEMatrixCoeffTable();

		// Les coefficients de fréquence
		_tableFreq = createEMatrixCoeffTable();

		JPanel keyPanel = new CvtJPanel();
		keyPanel.add(riskKeyLbl, new GBC(0, 0).setAnchor(GBC.WEST)
				.setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		keyPanel.add(_cleRiskCtrl,
				new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.NONE)
						.setWeight(100, 0).setInsets(2, 5, 2, 2));

		_riskPanel = new CvtJPanel();
		// The title starts empty and is filled in as soon as key text is set.
		_riskPanel.setBorder(BorderFactory.createTitledBorder(""));
		JPanel buttons = SwingUtils.createButtonsPanel(
				createAddAction(_tableRisk), createDelAction(_tableRisk));
		_riskPanel.add(buttons, new GBC(0, 0).setAnchor(GBC.NORTHEAST)
				.setWeight(100, 0));
		_riskPanel.add(new CvtJScrollPane(_tableRisk), new GBC(0, 1).setFill(
				GBC.BOTH).setInsets(5).setWeight(100, 100));

		_freqPanel = new CvtJPanel();
		_freqPanel.setBorder(BorderFactory.createTitledBorder(ResAralia
				.getString("DLG_COEFF_FREQ_TABLE")));
		JPanel buttons2 = SwingUtils.createButtonsPanel(
				createAddAction(_tableFreq), createDelAction(_tableFreq));
		_freqPanel.add(buttons2, new GBC(0, 0).setAnchor(GBC.NORTHEAST)
				.setWeight(100, 0));
		_freqPanel.add(new CvtJScrollPane(_tableFreq), new GBC(0, 1).setFill(
				GBC.BOTH).setInsets(5).setWeight(100, 100));

		// The key row has zero vertical weight, so any extra height is split equally between the
		// two tables.
		add(keyPanel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0)
				.setAnchor(GBC.WEST).setInsets(10, 5, 10, 5));
		add(_riskPanel, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));
		add(_freqPanel, new GBC(0, 2).setFill(GBC.BOTH).setWeight(100, 100));
	}

	@Override
	public void copyToCtrl() {
		// La clé de risque
		_cleRiskCtrl.setText(_log.getRiskKey().getName());

		// Les coefficients de risque
		List<MatrixCoeff> coeffRisk = _log.getRiskCoeffs();
		// Both columns are built from the same list, so a row's name and description cells refer
		// to one coefficient object. Because getColumnClass answers MatrixCoeff for every column,
		// the table uses the coefficient-aware renderer and editor.
		CvtDefaultTableModel model = new CvtDefaultTableModel() {
			// Le texte saisi met à jour le nom ou la description du coefficient
			@Override
			public final void setValueAt(Object aValue, int rowIndex,
					int columnIndex) {
				assert aValue instanceof String;
				String value = aValue.toString();
				MatrixCoeff coeff = (MatrixCoeff) getValueAt(rowIndex,
						columnIndex);
				switch (columnIndex) {
				case 0:
					coeff.setName(value);
					break;
				case 1:
					coeff.setDesc(value);
					break;
				}
				// The coefficient goes back into the cell, not the typed string. That keeps every
				// cell a MatrixCoeff, which the renderer, the editor and the list getters all cast
				// to.
				super.setValueAt(coeff, rowIndex, columnIndex);
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return MatrixCoeff.class;
			}
		};
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), coeffRisk);
		model.addColumn(ResCvt.getString("GLOBAL_DESCRIPTION"), coeffRisk);
		_tableRisk.setModel(model);

		// Les coefficients de fréquence
		List<MatrixCoeff> coeffFreq = _log.getFreqCoeffs();
		// This is the same editing model as the risk table, built over the frequency list.
		model = new CvtDefaultTableModel() {
			// Le texte saisi met à jour le nom ou la description du coefficient
			@Override
			public final void setValueAt(Object aValue, int rowIndex,
					int columnIndex) {
				assert aValue instanceof String;
				String value = aValue.toString();
				MatrixCoeff coeff = (MatrixCoeff) getValueAt(rowIndex,
						columnIndex);
				switch (columnIndex) {
				case 0:
					coeff.setName(value);
					break;
				case 1:
					coeff.setDesc(value);
					break;
				}
				super.setValueAt(coeff, rowIndex, columnIndex);
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return MatrixCoeff.class;
			}
		};
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), coeffFreq);
		model.addColumn(ResCvt.getString("GLOBAL_DESCRIPTION"), coeffFreq);
		_tableFreq.setModel(model);
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// La liste des fréquences modifiée
		List<MatrixCoeff> coeffFreqList = getCoeffFreq();
		// La liste des risques modifiée
		List<MatrixCoeff> coeffRiskList = getCoeffRisk();

		// When there are no frequency coefficients, the method returns without comparing any
		// names.
		if (coeffFreqList.isEmpty())
			return;

		// Every frequency name is compared with every risk name. For example, with risks "A" and
		// "B" and frequency "B", the pair B/B throws, and the message is built with "B".
		for (MatrixCoeff coeffFreq : coeffFreqList) {
			for (MatrixCoeff coeffRisk : coeffRiskList) {
				String coeffRiskName = coeffRisk.getName();
				String coeffFreqName = coeffFreq.getName();
				// Pour vérifier qu'il n'y a pas deux coefficients avec le
				// même nom
				if (coeffRiskName.equals(coeffFreqName))
					throw new DialogException(ResCvt.msgFormat(
							"VERIFY_COEFFS_WITH_SAME_NAMES_MF", coeffRiskName),
							this);
			}
		}
	}

	/**
	 * Builds a two-column table whose cells hold MatrixCoeff objects and show the name or the
	 * description according to the model column.
	 */
	private JTable createEMatrixCoeffTable() {
		JTable table = new CvtJXTable() {
			// Affiche le nom ou la description selon la colonne
			@Override
			public TableCellRenderer getColumnCellRenderer(int col) {
					return new CvtTableCellRenderer() {

						@Override
						public Component getTableCellRendererComponent(
								final JTable table, final Object value,
								final boolean isSelected,
								final boolean hasFocus, 
								final int rowInTable,
								final int columnInTable) {
							// Calling super first applies the normal selection and focus look
							// before the text is replaced.
							super.getTableCellRendererComponent(table, value,
									isSelected, hasFocus, rowInTable,
									columnInTable);

							MatrixCoeff cd = (MatrixCoeff) value;
							// The view column is converted to the model column, so a column
							// dragged to a new position still shows the right field.
							int trueCol = table
									.convertColumnIndexToModel(columnInTable);
							
							switch (trueCol) {
							case 0:
								setText(cd.getName());
								break;
							case 1:
								setText(cd.getDesc());
								break;
							}
							return this;
						}
					};
			}

			@Override
			public TableCellEditor getColumnCellEditor(int col) {
				return new DefaultCellEditor(new JTextField()) {
					@Override
					public Component getTableCellEditorComponent(JTable table,
							Object value, boolean isSelected, int row,
							int column) {
						// Fills the text field with the name for model column 0 and with the
						// description for any other column. The edited text returns as a String to
						// the model's setValueAt.
						JTextField jtf = (JTextField) getComponent();
						MatrixCoeff coeff = (value instanceof MatrixCoeff) ? (MatrixCoeff) value
								: null;
						int trueCol = table.convertColumnIndexToModel(column);
						if(trueCol ==0) jtf.setText(coeff.getName());
						else jtf.setText(coeff.getDesc());
						return jtf;
					}
					
				};
			}
		};
		// Keeps the preferred viewport small so each scroll pane starts compact.
		table.setPreferredScrollableViewportSize(new Dimension(200, 100));
		return table;
	}

	// Pour désigner les modèles de la matrice
	public void initModel(DataManager mng, LogMatrixModel log) {
		_mng = mng;
		_log = log;
	}

	/*-------------------------------------------------------------------------------*/
	// Pour cacher les coefficients de risque
	public void setRiskVisible(boolean b){
		_riskPanel.setVisible(b);
	}
	/*-------------------------------------------------------------------------------*/
	
	// Pour récupérer la liste des fréquences modifiée
	public List<MatrixCoeff> getCoeffFreq() {
		// Stopping the active edit commits text that is still being typed, so the returned list
		// includes it.
		TableCellEditor editor = _tableFreq.getCellEditor();
		if (editor != null)
			editor.stopCellEditing();
		TableModel model = _tableFreq.getModel();
		int nbRows = model.getRowCount();
		List<MatrixCoeff> coeffs = new ArrayList<MatrixCoeff>(nbRows);
		for (int i = 0; i < nbRows; i++) {
			// Reading column 0 is enough, because both columns of a row hold the same coefficient.
			coeffs.add(i, (MatrixCoeff) model.getValueAt(i, 0));
		}
		return coeffs;
	}

	// Pour récupérer la liste des risques modifiée
	public List<MatrixCoeff> getCoeffRisk() {
		// Same steps as getCoeffFreq, applied to the risk table.
		TableCellEditor editor = _tableRisk.getCellEditor();
		if (editor != null)
			editor.stopCellEditing();
		TableModel model = _tableRisk.getModel();
		int nbRows = model.getRowCount();
		List<MatrixCoeff> coeffs = new ArrayList<MatrixCoeff>(nbRows);
		for (int i = 0; i < nbRows; i++) {
			coeffs.add(i, (MatrixCoeff) model.getValueAt(i, 0));
		}
		return coeffs;
	}

	// Pour récupérer la clé de risque utilisée
	public String getRiskKey() {
		return _cleRiskCtrl.getText();
	}

	protected Action createAddAction(final JTable table) {
		return new AbstractAction(null, ResIcon.getIcon("ADD_NEW")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				CvtDefaultTableModel model = (CvtDefaultTableModel) table
						.getModel();

				// Un nouvel identifiant pour le coefficient
				long id = _mng.nextIdx();

				// Nom par défaut : "Coeff" suivi du rang de la nouvelle ligne
				String name = "Coeff"
						+ String.valueOf(model.getRowCount() + 1);
				// The dialog is prefilled with the default name, for example "Coeff3" when the
				// table already has 2 rows. It returns null when cancelled.
				name = (String) CvtOptionPane.showInputDialog(
						MatrixCoeffPanel.this, ResAralia
								.getString("DLG_NEW_COEFF_NAME"), ResAralia
								.getString("DLG_NEW_COEFF_NAME"),
						CvtOptionPane.QUESTION_MESSAGE, null, null, name);

				// Si on clique sur Annuler, l'action sera annulée
				if(name==null || name.length()==0) return;
				MatrixCoeff coeff = null;
				// The type is chosen by comparing references: the risk table gets RISK, and any
				// other table gets FREQUENCE. The description starts empty.
				if (table == _tableRisk)
					coeff = new MatrixCoeff(_log, id, name, "", MatrixCoeff.CoeffType.RISK);
				else {
					coeff = new MatrixCoeff(_log, id, name, "",
							MatrixCoeff.CoeffType.FREQUENCE);
				}
				// The new row is built from the coefficient and sized to the model's column count,
				// which keeps both cells pointing at one object.
				model.addRow(CvtDefaultTableModel.makeNewRow(coeff, model
						.getColumnCount()));
			}
		};
	}


	protected Action createDelAction(final JTable table) {
		return new AbstractAction(null, ResIcon.getIcon("REMOVE")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				CvtDefaultTableModel model = (CvtDefaultTableModel) table
						.getModel();
				// These are view row indices; they are converted to model indices below.
				int[] rows = table.getSelectedRows();
				// With nothing selected, the action only beeps.
				if (rows.length == 0) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				for (int i = 0; i < rows.length; i++)
					rows[i] = table.convertRowIndexToModel(rows[i]);
				List<Object> selection = new ArrayList<Object>();
				for (int i = 0; i < rows.length; i++)
					selection.add(model.getValueAt(rows[i], 0));
				// TODO: vérifier si le coefficient est utilisé par des données
				boolean used = false;
				boolean delete = true;

				if (used) {
					// Une boite confirmation pour vérifier avec l'utilisateur
					// la suppression
					delete = CvtOptionPane.showConfirmDialog(
							MatrixCoeffPanel.this, ResCvt.getString("DLG_MSG_DEL_USED"),
							ResCvt.getString("DLG_TITLE_DEFAULT"),
							CvtOptionPane.YES_NO_OPTION) == 0;
				}

				// removeRows receives the converted model indices, so the rows are removed
				// correctly even when the view is sorted.
				if (delete)
					model.removeRows(rows);
			}
		};
	}
	
}
