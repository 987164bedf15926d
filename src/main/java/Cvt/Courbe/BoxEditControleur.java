/*
 * Swing dialog for editing a curve controller: a title field, a table of the controller's curve
 * data entries with toolbar and popup actions, a style chooser with that style's own configuration
 * panel, and optional display checkboxes. The constructor builds every action into _actionsMap,
 * and the toolbar, popup menu and button enabling all read from that map. Each action changes the
 * controller's data list and then calls fireDataChange, which refreshes the table, saves the
 * current style panel into the style and rebuilds the panel. copyToCtrl fills the widgets from the
 * controller, and copyFromCtrl writes title, flags and style options back to it.
 */
package Cvt.Courbe;

import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Exception.GrifUIException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Fenêtre d'édition du contrôleur de courbe.
 */
public class BoxEditControleur extends BoxDialogEX {

	protected JTextField _title;
	protected CourbeControleur _controleur;
	/**
	 * Table model over the controller's data list. No row sorter is installed, so every action
	 * uses selected view rows directly as controller data indices.
	 */
	protected CourbeControleurTableModel _model;
	protected javax.swing.JTable _datasTable;
	/**
	 * Scroll pane whose viewport fireStyleChange replaces each time the style panel is rebuilt.
	 */
	protected JScrollPane _styleOptionPanel;
	/**
	 * Panel currently produced by the controller's style; memorizeStyleOpt and copyFromCtrl read
	 * user values back from it.
	 */
	protected JPanel _styleConfigPanel;
	/**
	 * These checkboxes exist only if createOptionPanel builds them, which is why both copy methods
	 * check them for null.
	 */
	protected JCheckBox _displayGeneric;
	protected JCheckBox _displayTitle;
	protected JComboBox _comboStyle;

	/**
	 * Filled once by createAction. updateButtons calls setEnabled on EDIT, DUPLICATE, REMOVE,
	 * EXPORT, FREEZE, UP and DOWN without null checks, so those keys must keep an action.
	 */
	protected Map<DataActions, GrifAbstractAction>	_actionsMap;

	// keys used in '_actionsMap'
	protected enum DataActions {
		ADD, ADDMULTI, EDIT, REMOVE, UP, DOWN, EXPORT, DUPLICATE, SAVEASDEFAULTMODEL, FREEZE
	}

	/** Boîte d'édition du contrôleur de courbe. */
	public BoxEditControleur(CourbeControleur controleur, JFrame parent) {
		super(parent);
		_controleur = controleur;
		
		// createBoxs, fillPopup and updateButtons all read _actionsMap, so it has to be filled
		// before the table and toolbar are built.
		createAction();
	}

	@Override
	final protected void doCreate() {
		setTitle(ResCvt.getString("DLG_COURBE_EDIT_DATAS"));
		JPanel panel = new CvtJPanel();

		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JLabel titleLbl = new JLabel(ResCvt.getString("DLG_COURBE_COURBETITLE"));
		_title = new CvtJTextField(20);
		panel.add(titleLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(0, 0, 0, 5).setWeight(0, 0));
		panel.add(_title, new GBC(1, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0));

		panel.add(createDatasPanel(), new GBC(0, 1, 2, 1).setFill(GridBagConstraints.BOTH).setInsets(10, 0, 0, 0)
				.setWeight(100, 100));

		panel.add(createStylePanel(), new GBC(0, 2, 2, 1).setFill(GridBagConstraints.BOTH).setInsets(10, 0, 0, 0)
				.setWeight(100, 100));

		JPanel optPanel = createOptionPanel();
		if (optPanel != null) {
			panel.add(optPanel, new GBC(0, 3, 2, 1).setFill(GridBagConstraints.BOTH).setInsets(10, 0, 0, 0)
					.setWeight(100, 0));
		}

		classicInit(panel);
	}

	/** @see Util.BoxDialog.BoxDialogEX#getJavaHelpID */
	@Override
	public String getJavaHelpID() {
		return "courbes.Courbes.fenetre";
	}

	/** Création de l'action. */
	protected GrifAbstractAction createAddAction() {
		// Builds one CourbeCA for every scenario and result path pair the user picks that has a
		// result. For example, 2 scenarios × 3 paths gives up to 6 new curves.
		return new GrifAbstractAction("DLG_COURBE_COURBEDATA_NAME_CA", ResIcon.getIcon("icon-charts.gif")) {
			public void actionPerformed(ActionEvent e) {
				BoxEditCourbeCA box = new BoxEditCourbeCA(BoxEditControleur.this, _controleur.getDoc());

				// On ouvre l'interface à partir du CA
				box.setCAPath(_controleur.getDoc().getResultBank().getDefaultCaseAnalysis());

				box.allGenerics = new ArrayList<>();

				// l'interface par defaut que l'on affiche comporte :
				// multi-selection de CA et de resultats
				// multi-selection de courbe possible
				box.setXCol(0);
				box.setYCol(1);
				box.setMultiCaseAllowed(true);
				box.setMultiCAResultAllowed(true);

				// Cancelling the dialog adds nothing.
				if (!box.DoModal()) {
					return;
				}

				// On recupere les différentes options mises en place sur la fenêtre.
				List<CaseAnalysis> cases = box.getCases();
				int datasAddedCount = 0;
				List<Object[]> resultPaths = box.getResultPaths();
				int x_idx = box.getXCol();
				int y_idx = box.getYCol();
				boolean sojournTime = box.isSojourn();
				boolean linkToCaseToDisplay = box.isDefaultCADisplayed();

				// The free colors are computed once before the loop, so colors given to curves in
				// this batch are not removed from the list. Colors cycle by modulo: with 3 free
				// colors and 5 curves, the indices used are 0, 1, 2, 0, 1.
				List<ColorWithName> possibleNewColor = getPossibleNewColors();
				int curveIdx = 0;
				// On parcourt tous les scenarios
				for (int CAIdx = 0; CAIdx < cases.size(); CAIdx++) {
					// On parcourt tous les resultPath
					for (int RPIdx = 0; RPIdx < resultPaths.size(); RPIdx++) {
						// On recupere le scenario et le result path à partir de leur index
						CaseAnalysis ca = cases.get(CAIdx);
						Object[] rp = resultPaths.get(RPIdx);
						// On recupere le resultat à partir du scenario et du resultPath courant
						CAResult res = ca.getCAResult(rp);
						// Si le résultat existe on peut continuer.
						if (res != null) {
							// On crée nos données à afficher
							CourbeCA data = new CourbeCA();
							data.setDoc(_controleur.getDoc());
							data.setLinkToCaDisplayed(linkToCaseToDisplay);
							data.setCA(ca);
							data.setResultPath(rp);
							data.setXidx(x_idx);
							data.setYidx(y_idx);
							data.setSojournTime(sojournTime);
							// Si la légende se trouve dans la fenêtre on l'utilise.
							if (cases.size() > 1 && resultPaths.size() == 1) {
								data.setLegend(ca.getName());
							} else if (cases.size() == 1) {
								if (box.legende.length() != 0) {
									data.setLegend(box.legende);
								} else {
									data.setLegend(rp[rp.length - 1].toString());
								}
							} else {
								StringBuffer legende = new StringBuffer();
								legende.append(ca.getName());
								legende.append(" / ");
								legende.append(rp[rp.length - 1].toString());
								data.setLegend(legende.toString());
							}
							// The curve's style options are looked up by its ID only after it has
							// been added to the controller.
							_controleur.addData(data);
							datasAddedCount++;

							// Donne une couleur par défaut
							ColorWithName newColor = possibleNewColor.get((curveIdx++) % possibleNewColor.size());
							CourbeStyleOptions courbeStyle = _controleur.getStyle().getCourbeOptions(data.getID());
							courbeStyle.setProperty("Courbe", "Color", newColor.getHtmlCode());
						}
					}
				}

				// Assumes new curves are appended at the end. With 4 rows before and 3 added,
				// rowCount is 7 and rows 4 to 6 are selected. Math.max keeps the start from going
				// negative.
				if (datasAddedCount > 0) {
					fireDataChange();
					// Sélectionne les courbes ajoutées
					int minIndex = Math.max(0, _datasTable.getRowCount() - datasAddedCount);
					int maxIndex = _datasTable.getRowCount()-1;
					_datasTable.setRowSelectionInterval(minIndex, maxIndex);
				}
			}
		};
	}

	/**
	 * Palette colors in palette order, minus those already used. If every color is in use, only
	 * COLORS[0] is returned, so the list is never empty and the modulo in the add action never
	 * divides by zero.
	 */
	private List<ColorWithName> getPossibleNewColors() {
		LinkedHashSet<ColorWithName> possibleNewColor = new LinkedHashSet<>();
		possibleNewColor.addAll(Arrays.asList(ColorWithName.COLORS));
		possibleNewColor.removeAll(getAlreadyUsedColors());
		if (possibleNewColor.isEmpty()) {
			possibleNewColor.add(ColorWithName.COLORS[0]);
		}
		return new ArrayList<>(possibleNewColor);
	}

	/**
	 * TreeSet with no comparator, so ColorWithName values must be mutually comparable. Collects
	 * the "Courbe"/"Color" property of every current curve, converted back to its palette entry.
	 */
	private Set<ColorWithName> getAlreadyUsedColors() {
		Set<ColorWithName> usedColors = new TreeSet<>();
		int currentSize = _controleur.dataSize();
		for (int i = 0; i < currentSize; i++) {
			CourbeData courbeData = _controleur.getDataByIndex(i);
			CourbeStyleOptions courbeStyle = _controleur.getStyle().getCourbeOptions(courbeData.getID());
			String htmlColor = (String) courbeStyle.getProperty("Courbe", "Color");
			usedColors.add(ColorWithName.getColorWithName(htmlColor));
		}
		return usedColors;
	}
	
	/** Initialisation des actions */
	protected void createAction() {
		_actionsMap = new HashMap<>();
		_actionsMap.put(DataActions.ADD, createAddAction());
		// Starts a multi-scenario curve with a default legend derived from the controller's next
		// ID. The curve is added and selected as the last row only if its editor returns true.
		GrifAbstractAction addMulti = new GrifAbstractAction("DLG_COURBE_COURBEDATA_NAME_CA_MULTI", ResIcon.getIcon("icon-charts-multi.gif")) {
			public void actionPerformed(ActionEvent e) {
				CourbeData newData = new CourbeMultiCA();
				newData.setDoc(_controleur.getDoc());
				newData.setLegend(newData.getNewName(_controleur._nextID));
				if (newData.edit(BoxEditControleur.this)) {
					_controleur.addData(newData);
					fireDataChange();
					_datasTable.setRowSelectionInterval(_datasTable.getRowCount()-1, _datasTable.getRowCount()-1);
				}
			}
		};
		_actionsMap.put(DataActions.ADDMULTI, addMulti);

		GrifAbstractAction edit = new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit")) {
			public void actionPerformed(ActionEvent e) {
				// Editing needs exactly one selected row.
				if (_datasTable.getSelectedRows().length != 1) {
					return;
				}
				editRow(_datasTable.getSelectedRow());
			}
		};
		_actionsMap.put(DataActions.EDIT, edit);

		GrifAbstractAction remove = new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
			public void actionPerformed(ActionEvent e) {
				// Resolves the selected indices to data objects before removing anything, because
				// removing by index would shift later rows. With rows 1 and 3 selected, deleting
				// row 1 first would turn the original row 3 into row 2.
				int[] datas = _datasTable.getSelectedRows();
				// Calcule les données à supprimer.
				ArrayList<CourbeData> datasList = new ArrayList<>();
				for (int i = 0; i < datas.length; i++) {
					datasList.add(_controleur.getDataByIndex(datas[i]));
				}
				// Supprime les courbes du contrôleur.
				for (int i = 0; i < datasList.size(); i++) {
					_controleur.removeData(datasList.get(i));
				}
				fireDataChange();
			}
		};
		_actionsMap.put(DataActions.REMOVE, remove);
		
		// Exporte de la courbe sous forme de fichier Excel
		GrifAbstractAction export = new GrifAbstractAction("GLOBAL_SAVE", ResIcon.getIcon("EXPORT_XLS")) {
			public void actionPerformed(ActionEvent e) {
				int row = _datasTable.getSelectedRow();
				// Does nothing when no row is selected or the row is past the data list.
				if (row == -1 || row >= _controleur.getDatas().size()) {
					return;
				}
				
				// Test du type de fichier graphique
				CourbesStyle styleKey = getCourbesStyle();
				
				// The combo's selected style decides the export. The "line" style exports as lines
				// and passes the confidence "Show" option, and every other style exports as bars.
				// Both receive all selected rows.
				if (styleKey.getKey().equals("line")) {
					Boolean showIC = (Boolean) _controleur.getStyle().getOptions().getProperty("Confidence", "Show");
					_controleur.exportLineToXLS(_datasTable.getSelectedRows(), BoxEditControleur.this, showIC);
				}
				else {
					_controleur.exportBarToXLS(_datasTable.getSelectedRows(), BoxEditControleur.this);
				}
			}
		};
		_actionsMap.put(DataActions.EXPORT, export);
		
		GrifAbstractAction dupli = new GrifAbstractAction("GLOBAL_DUPLICATE", ResIcon.getIcon("duplicate.gif")) {
			public void actionPerformed(ActionEvent e) {
				int row = _datasTable.getSelectedRow();
				if (row == -1 || row >= _controleur.getDatas().size()) {
					return;
				}
				// The clone is appended at the end and becomes the only selected row.
				CourbeData duplique = _controleur.getDataByIndex(row).clone();
				_controleur.addData(duplique);
				fireDataChange();
				_datasTable.setRowSelectionInterval(_datasTable.getRowCount()-1, _datasTable.getRowCount()-1);
			}
		};
		_actionsMap.put(DataActions.DUPLICATE, dupli);

		// Action permettant de figer un résultat
		GrifAbstractAction freeze = new GrifAbstractAction("DLG_COURBE_CA_FREEZE", ResIcon.getIcon("flake16.gif")) {
			public void actionPerformed(ActionEvent e) {
				// Freezes each selected row on its own. Rows that are not scenario curves, have no
				// scenario, or are already frozen are left untouched.
				for (int row : _datasTable.getSelectedRows()) {
					freezeRow(row);
				}
			}

			private void freezeRow(int row) {
				if (row == -1) {
					return;
				}
				CourbeData data = _controleur.getDataByIndex(row);
				// Rien à faire si autre chose qu'un CA
				if (!(data instanceof CourbeCA)) {
					return;
				}
				CourbeCA cca = (CourbeCA) data;
				CaseAnalysis ca = cca.getCA();
				// Tout SAUF les scénarios lock ?
				if (ca != null) {
					// Ceux-ci sont déjà figés (type 2 : répertoire des résultats figés)
					if (ca.getParent().getObjectType() == 2) {
						return;
					}

					// Clone (de façon transparente, pas d'ajout dans l'arbre)
					CaseAnalysis frozenCA = ca.clone();
					ResultBank bank = _controleur.getDoc().getResultBank();
					// Le lock dir
					ResultBankDir frozenDir = bank.getDefaultFrozenCurvesDir();
					// et on y ajoute le cas resultat figé
					bank.addCase(frozenCA, frozenDir);

					// On pointe sur le cas résultat figé
					cca.setCA(frozenCA);

					// Nomage, préfixe + num incrémental
					StringBuffer sb = new StringBuffer();
					sb.append(ResCvt.getString("DLG_CASEANALYSIS_FROZEN_PREFIX"));
					// Nom de la courbe courante, si trouvé
					String title = _controleur.getProperty("Name").toString();
					if (title != null && title.trim().length() > 0) {
						sb.append(" : ");
						sb.append(title);
					}
					// Nom de la donnée, en cas de plusieurs lignes pour la même courbe
					String legend = cca.getLegende();
					if (legend != null && legend.trim().length() > 0) {
						sb.append(" : ");
						sb.append(legend);
					}
					sb.append(" : ");
					// A partir du nombre d'éléments du répertoire des résultats figés
					sb.append(frozenDir.getChildCount());
					frozenCA.setName(sb.toString());

					// Repaints only this row so the column 0 renderer shows the frozen icon.
					_model.fireTableRowsUpdated(row, row);
				}
			}
		};
		_actionsMap.put(DataActions.FREEZE, freeze);
		
		GrifAbstractAction up = new GrifAbstractAction("GLOBAL_UP", ResIcon.getIcon("Global.Up")) {
			public void actionPerformed(ActionEvent e) {
				int row = _datasTable.getSelectedRow();
				// getSelectedRow gives the first selected row. The data moves up one place and the
				// selection follows it.
				if (row > 0) {
					_controleur.upData(row);
					fireDataChange();
					_datasTable.setRowSelectionInterval(row-1, row-1);
				}
			}
		};
		_actionsMap.put(DataActions.UP, up);

		GrifAbstractAction down = new GrifAbstractAction("GLOBAL_DOWN", ResIcon.getIcon("Global.Down")) {
			public void actionPerformed(ActionEvent e) {
				int row = _datasTable.getSelectedRow();
				// The last row cannot move down. For example, with 5 curves rows 0 to 3 can move
				// and row 4 cannot.
				if (row == -1 || row >= _controleur.getDatas().size() - 1) {
					return;
				}
				_controleur.downData(row);
				fireDataChange();
				_datasTable.setRowSelectionInterval(row+1, row+1);
			}
		};
		_actionsMap.put(DataActions.DOWN, down);
	}
	
	/** @return les indices de toutes les courbes */
	protected int[] getAllData() {
		int[] toRecompute = new int[_controleur.getDatas().size()];
		for (int i = 0; i < _controleur.getDatas().size(); i++) {
			toRecompute[i] = i;
		}
		return toRecompute;
	}

	/** Crée un bouton pour l'action, null si l'action n'existe pas */
	protected AbstractButton createButton(GrifAbstractAction action) {
		if (action == null) {
			return null;
		}
		AbstractButton but = action.createButton();
		Util.Swing.ToolBarButtonUtils.configureSize(but);
		return but;
	}

	/** Ajoute une action filtré. */
	protected void addAction(JToolBar panelBox, int y, Object actionKey) throws GrifUIException {
		// Keys with no action in the map are skipped without error.
		GrifAbstractAction action = _actionsMap.get(actionKey);
		if (action != null) {
			action.addTo(panelBox);
		}
	}
	
	/** Création des boutons d'action. */
	protected javax.swing.JComponent createBoxs() throws GrifUIException {
		JToolBar panelBox = new JToolBar();
	
		panelBox.setFloatable(false);
		panelBox.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		int y = 0;
		addAction(panelBox, y, DataActions.ADD);
		addAction(panelBox, y, DataActions.ADDMULTI);
		addAction(panelBox, y, DataActions.EDIT);
		addAction(panelBox, y, DataActions.REMOVE);
		addAction(panelBox, y, DataActions.UP);
		addAction(panelBox, y, DataActions.DOWN);
		addAction(panelBox, y, DataActions.EXPORT);
		addAction(panelBox, y, DataActions.DUPLICATE);
		addAction(panelBox, y, DataActions.FREEZE);

		return panelBox;
	}


	/** Editer la courbe */
	protected void editRow(int row) {
		if (row == -1 || row >= _controleur.getDatas().size()) {
			return;
		}
		CourbeData data = _controleur.getDataByIndex(row);
		data.edit(this);
		fireDataChange();
		_datasTable.setRowSelectionInterval(row, row);
	}
	
	/**
	 * Single-row actions need exactly one selected row, and bulk actions need at least one. With
	 * two rows selected, EDIT, DUPLICATE, UP and DOWN are disabled, while REMOVE, EXPORT and
	 * FREEZE are enabled. UP is also disabled on row 0, and DOWN on the last row.
	 */
	protected void updateButtons() {
		boolean onlyOne = _datasTable.getSelectedRowCount() == 1;
		boolean multiple = _datasTable.getSelectedRowCount() > 0;

		(_actionsMap.get(DataActions.EDIT)).setEnabled(onlyOne);
		(_actionsMap.get(DataActions.DUPLICATE)).setEnabled(onlyOne);

		(_actionsMap.get(DataActions.REMOVE)).setEnabled(multiple);
		(_actionsMap.get(DataActions.EXPORT)).setEnabled(multiple);
		(_actionsMap.get(DataActions.FREEZE)).setEnabled(multiple);

		int r = _datasTable.getSelectedRow();
		(_actionsMap.get(DataActions.UP)).setEnabled(onlyOne && r > 0);
		(_actionsMap.get(DataActions.DOWN)).setEnabled(onlyOne && r < _controleur.getDatas().size() - 1);
	}

	/**
	 * The menu items share the toolbar's action objects, so their enabled state follows
	 * updateButtons.
	 */
	protected void fillPopup(JPopupMenu popupMenu) {
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.ADD)));
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.EDIT)));
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.REMOVE)));
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.EXPORT)));
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.DUPLICATE)));
		popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.FREEZE)));
	}

	/**
	 * Order matters. The current panel's values are saved into the style before fireStyleChange
	 * replaces the panel, otherwise unsaved user edits would be lost.
	 */
	protected void fireDataChange(){
		_model.fireTableDataChanged();
		memorizeStyleOpt();
		fireStyleChange();
	}
	
	/** Création du panel des courbes. */
	protected JPanel createDatasPanel() {
		JPanel datas = new JPanel(new GridBagLayout());
		datas.setBorder(new TitledBorder(ResCvt.getString("DLG_COURBE_DATAS")));

		// PANNEAU BOUTONS SPECIALISEE
		try {
			datas.add(createBoxs(), new GBC(0, 0).setInsets(0, 5, 0, 5).setWeight(100, 0).setFill(GridBagConstraints.NONE)
					.setAnchor(GridBagConstraints.EAST));
		} catch (GrifUIException e1) {
			Loggeur.log(e1);
		}

		// Création de la liste des courbes existantes.
		_model = createTableModel();

		// The header tooltip maps the view column to its model index, so it stays correct after
		// columns are reordered.
		_datasTable = new JTable(_model) {
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					public String getToolTipText(MouseEvent e) {
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return _model.getColumnName(realIndex);
					}
				};
			}
		};
		
		_datasTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_datasTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate drag events, so buttons update once per finished selection
				// change.
				if (!e.getValueIsAdjusting()) {
					updateButtons();
				}
			}
		});
		updateTableRendererAndEditor();
		_datasTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// A double click edits the selected row. editRow ignores -1 when nothing is
				// selected.
				if (evt.getClickCount() == 2) {
					int row = _datasTable.getSelectedRow();
					editRow(row);
				}
			}
		});

		JPopupMenu popupMenu = new JPopupMenu();
		fillPopup(popupMenu);
		_datasTable.setComponentPopupMenu(popupMenu);

		JScrollPane scroll = new JScrollPane(_datasTable);
		_datasTable.setPreferredScrollableViewportSize(new Dimension(200, 100));
		datas.add(scroll, new GBC(0, 1).setInsets(5).setFill(GridBagConstraints.BOTH));

		return datas;
	}
	
	protected CourbeControleurTableModel createTableModel(){
		return new CourbeControleurTableModel(_controleur);
	}
	
	/**
	 * Applies the model's per-column editor, renderer, header renderer and widths. Widths of zero
	 * or less keep the Swing defaults. It must run again after fireTableStructureChanged, because
	 * JTable then rebuilds its columns and drops custom renderers.
	 */
	protected void updateTableRendererAndEditor(){
		TableColumnModel columns = _datasTable.getColumnModel();
		for (int i=0; i<_model.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			
			TableCellEditor editor = _model.getColumnCellEditor(i);
			if (editor != null) {
				column.setCellEditor(editor);
			}
			TableCellRenderer renderer = _model.getColumnCellRenderer(i);
			if (renderer != null) {
				column.setCellRenderer(renderer);
			}
			TableCellRenderer headerRender = _model.getHeaderRenderer(i);
			if (headerRender != null) {
				column.setHeaderRenderer(headerRender);
			}
			int prefWdth = _model.getPreferedColumnWidth(i);
			if (prefWdth > 0) {
				column.setPreferredWidth(prefWdth);
			}
			int maxWdth = _model.getMaxColumnWidth(i);
			if (maxWdth > 0) {
				column.setMaxWidth(maxWdth);
			}
			
		}
		// Replaces any model renderer on column 0 with one that adds the frozen icon to scenario
		// curves whose scenario's parent has object type 2.
		_datasTable.getColumnModel().getColumn(0). setCellRenderer(new DefaultTableCellRenderer() {

			public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// DefaultTableCellRenderer reuses one label for all cells, so the icon is cleared
				// first or it would carry over to other rows.
				comp.setIcon(null);
				CourbeData data = _controleur.getDataByIndex(row);
				if (data instanceof CourbeCA) {
					CaseAnalysis ca = ((CourbeCA) data).getCA();
					if (ca != null) {
						BankNode parent = ca.getParent();
						// Icône pour les résultats figés (type 2)
						if (parent != null && parent.getObjectType() == 2) {
							comp.setIcon(ResIcon.getIcon("flake16.gif"));
						}
					}
				}
				return comp;
			};
		});
	}

	/** Création du panel de choix des styles. */
	protected Container createStylePanel() {
		JPanel stylePanel = new JPanel(new GridBagLayout());
		stylePanel.setBorder(new TitledBorder(ResCvt.getString("DLG_COURBE_STYLE")));
		JLabel lbl = new JLabel(ResCvt.getString("DLG_COURBE_STYLE_TYPE"));
		_comboStyle = new JComboBox(new StyleComboBoxModel());

		int y = 0;

		// Ajout de la combo uniquement si plusieurs modèles sont présents.
		if (_comboStyle.getModel().getSize() > 1) {
			stylePanel.add(lbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
			stylePanel.add(_comboStyle, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
		}

		// On met les options du style.
		_styleConfigPanel = _controleur.getStyle().getConfigPanel(_controleur.getDatas());
		_styleOptionPanel = new JScrollPane(_styleConfigPanel);
		_styleOptionPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		stylePanel.add(_styleOptionPanel, new GBC(0, y++, 2, 1).setInsets(0).setFill(GridBagConstraints.BOTH));

		return stylePanel;
	}

	/** Création du panel d'option */
	protected JPanel createOptionPanel() {
		JPanel optionPanel = new JPanel(new GridBagLayout());
		optionPanel.setBorder(new TitledBorder(ResCvt.getString("DLG_COURBE_OPTION_DISPLAY")));
		_displayTitle = new JCheckBox(ResCvt.getString("DLG_COURBE_DISPLAY_TITLE"));
		_displayTitle.setHorizontalTextPosition(SwingConstants.LEFT);
		optionPanel.add(_displayTitle, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0));
		_displayGeneric = new JCheckBox(ResCvt.getString("DLG_COURBE_DISPLAY_GENERIC"));
		_displayGeneric.setHorizontalTextPosition(SwingConstants.LEFT);
		optionPanel.add(_displayGeneric, new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setWeight(100, 0));

		return optionPanel;
	}

	/**
	 * Saves panel values into the controller's style during refreshes. A DialogException is
	 * ignored here, whereas copyFromCtrl lets it reach the dialog.
	 */
	protected void memorizeStyleOpt() {
		try {
			_controleur.getStyle().updateFromPanel(_styleConfigPanel);
		} catch (DialogException e) {
		};
	}
	
	/**
	 * Builds a fresh panel for the current style and data list, shows it in the scroll pane and
	 * lays it out again.
	 */
	protected void fireStyleChange() {
		_styleConfigPanel = _controleur.getStyle().getConfigPanel(_controleur.getDatas());
		_styleOptionPanel.setViewportView(_styleConfigPanel);
		_styleOptionPanel.doLayout();
	}

	/** Recopie les valeurs du contrôleur dans la fenêtre. */
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		_title.setText(_controleur.getTitle());
		if (_displayTitle != null) {
			_displayTitle.setSelected(_controleur.isDisplayTitle());
		}
		if (_displayGeneric != null) {
			_displayGeneric.setSelected(_controleur.isDisplayGenericData());
		}
		if (_comboStyle != null) {
			((StyleComboBoxModel) _comboStyle.getModel()).initWithStyle(_controleur.getStyle());
		}

		// Met à jour les boutons
		updateButtons();
		pack();
	}

	/** Recopie les valeurs de la fenêtre dans le contrôleur. */
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		_controleur.setTitle(_title.getText());
		if (_displayTitle != null) {
			_controleur.setDisplayTitle(_displayTitle.isSelected());
		}
		if (_displayGeneric != null) {
			_controleur.setDisplayGenericData(_displayGeneric.isSelected());
		}
		// Mémorise le style des courbes.
		CourbesStyle style = _controleur.getStyle();
		style.copyOption(getCourbesStyle());
		style.updateFromPanel(_styleConfigPanel);
	}

	protected CourbesStyle getCourbesStyle() {
		// This is null until initWithStyle finds a matching key or the user picks a style.
		return (CourbesStyle) ((StyleComboBoxModel) _comboStyle.getModel()).getSelectedItem();
	}

	/** Modèle supportant la liste des styles de représentation des courbes. */
	public class StyleComboBoxModel extends AbstractListModel implements ComboBoxModel {
		ArrayList<CourbesStyle> _styles;

		StyleComboBoxModel() {
			_styles = new ArrayList<>();
			Collection<CourbesStyle> stylesList = CourbeControleur.getStyleList();
			
			for (CourbesStyle courbesStyle : stylesList) {
				CourbesStyle clone = courbesStyle.clone();
				clone.setDatas(_controleur.getDatas());
				_styles.add(clone);
			}
		}

		/**
		 * This stays null until initWithStyle or setSelectedItem sets it.
		 */
		CourbesStyle _current = null;
		
		/**
		 * Breaks right after changing the list, because continuing the for-each loop over a
		 * modified ArrayList would throw ConcurrentModificationException. If no key matches,
		 * nothing changes.
		 */
		public void initWithStyle(CourbesStyle style) {
			for (CourbesStyle courbesStyle : _styles) {
				if (courbesStyle.getKey().equals(style.getKey())) {
					_styles.remove(courbesStyle);
					_styles.add(style);
					_current = style;
					break;
				}
			}
		}

		/** POSITION le style selectionne */
		public void setSelectedItem(Object anItem) {
			// The assert only runs with assertions enabled. Otherwise a non-style item fails at
			// the cast.
			assert(anItem instanceof CourbesStyle);
			CourbesStyle selectedStyle = (CourbesStyle) anItem;
			// Selecting a style makes it the controller's style, rebuilds its panel, then
			// refreshes the column names and values it defines. Renderers are reapplied after the
			// structure change and the window is resized to fit.
			_current = selectedStyle;
			_current.setDatas(_controleur.getDatas());
			_controleur.setStyle(_current);

			// récupération du panel de configuration de la courbe associé.
			fireStyleChange();
			_model.fireTableStructureChanged(); // refresh VALUES and NAMES of columns
			updateTableRendererAndEditor();
			pack(); // refresh window's size
		}

		public Object getSelectedItem() {
			return _current;
		}

		public int getSize() {
			return _styles.size();
		}

		public Object getElementAt(int index) {
			return _styles.get(index);
		}
	}
}
