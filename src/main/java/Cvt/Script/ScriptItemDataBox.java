/*
 * Builds a "$data" script string from three linked combos: a data type, then either one logical of
 * that type or the "list" entry, then a script code or list mode. doCreate reads the data manager,
 * so setMng must be called before it runs. Changing the type (chgDataType) rebuilds the logical
 * and script combos. Changing the logical (chgLogical) swaps the script choices and shows the
 * template area, with shared completion hints, only in list mode. getScript turns the current
 * selections into the script text.
 */
package Cvt.Script;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialogEX;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;
import Util.Swing.textComponent.AbstractTextCompletionList;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

public class ScriptItemDataBox extends BoxDialogEX {

	// La liste des types existants.
	protected JComboBox _dataTypeCB;
	// La liste des logiques suivant les types choisi.
	protected CvtComboBox<Object> _logicalsCB;
	// Le script courant
	protected JComboBox _scriptCB;

	/**
	 * Its text is used only in list mode, where getScript appends it in parentheses after the
	 * script key.
	 */
	protected CvtJTextArea _templateTextArea;

	// Le panneau de configuration des champs
	protected CvtJPanel _fieldPanel;

	/**
	 * Source of types, names, logicals and script modes; nearly every method here dereferences it,
	 * so it must be set through setMng before the dialog is built.
	 */
	protected DataManager _mng;

	public ScriptItemDataBox(Window parent) {
		super(parent);
	}

	@Override
	protected void doCreate() {
		setTitle(ResCvt.getString("MENU_NET_COMMENT_DYN"));

		// On construit la liste avec uniquement les donnees ayant des elements.
		var model = new DefaultComboBoxModel<Integer>();
		// A type is offered only if it is script-displayable, has a non-blank short name, passes
		// isValidType, and its first logical has at least one resolver code.
		var types = _mng.getTypesLogical();
		for (var i = 0; i < types.length; i++) {
			int type = types[i];
			String code = _mng.getTypeShortName(type);
			boolean isDisplayable = _mng.isScriptDisplayable(type);
			if (isDisplayable && code != null && code.trim().length() > 0 && isValidType(type)) {
				// Index 0 is reached only after isValidType succeeds; with the default check this
				// means the type has at least one element.
				var log = _mng.get(type, 0);
				var porpertiesScripts = ScriptItemDataResolverMng.getInstance().getApplicableScriptCode(log);
				if (!porpertiesScripts.isEmpty()) {
					model.addElement(type);
				}
			}

		}
		// Keeps the model from being empty, so that setSelectedIndex(0) in copyToCtrl always has
		// an item to select.
		if (model.getSize() == 0) {
			// Type par defaut si aucun type n'est disponible.
			model.addElement(101);
		}

		_dataTypeCB = new JComboBox(model);
		// Each selection in this combo, including the reset in copyToCtrl, rebuilds the logical
		// and script combos.
		_dataTypeCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chgDataType();
			}
		});

		_dataTypeCB.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

				final JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Items are Integer type codes, so the manager's type name is shown instead of the
				// raw number.
				comp.setText(_mng.getTypeName(((Integer) value).intValue()));
				return comp;
			}
		});

		_logicalsCB = new CvtComboBox<Object>();
		_logicalsCB.addUserActionListener(e -> chgLogical());

		_logicalsCB.setRenderer(new BasicComboBoxRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String text = null;
				if (value instanceof Logical) {
					text = ((Logical) value).getUserUnderstandableName();
				} else if (value != null) {
					// The plain string "list" marks list mode and is shown under its localized
					// label, not as the raw word.
					if ("list".equals(value.toString())) {
						text = ResCvt.getString("DLG_DYNAFIELD_SCRIPT_LIST");
					} else {
						text = value.toString();
					}
				}
				if (text != null) {
					lbl.setText(text);
					list.setToolTipText(text);
				}
				return lbl;
			}
		});

		// la liste des scripts.

		_scriptCB = new CvtComboBox<>();
		_scriptCB.setRenderer(new BasicComboBoxRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String text;
				String tooltip;
				// In list mode the items are ScriptMode objects, which show their resource text
				// and tooltip; otherwise the items are resolver code strings, shown as they are.
				if (value instanceof ScriptMode) {
					text = ((ScriptMode) value).getRess();
					tooltip = ((ScriptMode) value).getTooltip();
				} else {
					text = value != null ? value.toString() : "";
					tooltip = value != null ? value.toString() : null;
				}
				lbl.setText(text != null ? text : "");
				if (tooltip != null) {
					lbl.setToolTipText(tooltip);
				}
				return lbl;
			}
		});

		var possibleFields = new JTextPane();
		possibleFields.setContentType("text/html");
		possibleFields.setEditable(false);

		possibleFields.setText(ResCvt.getString("DLG_DYNAFIELD_POSSIBLE_FIELDS"));

		_templateTextArea = new CvtJTextArea(3, 0);
		_templateTextArea.putClientProperty("JTextField.placeholderText", "$name : $rmk");

		CvtJPanel main = new CvtJPanel();

		main.add(_dataTypeCB, new GBC(0, 0).setAnchor(GBC.WEST));
		main.add(_logicalsCB, new GBC(1, 0).setAnchor(GBC.WEST));
		main.add(_scriptCB, new GBC(2, 0).setAnchor(GBC.WEST));

		// Panneau pour les "text completions"

		_fieldPanel = new CvtJPanel();
		_fieldPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_DYNAFIELD_CONFIG_FIELDS")));

		possibleFields.setBackground(main.getBackground());
		_fieldPanel.add(possibleFields, new GBC(0, 0).setWeight(100, 100).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setInsets(5, 0, 5, 0));
		_fieldPanel.add(new JScrollPane(_templateTextArea), new GBC(0, 1).setWeight(100, 0).setAnchor(GBC.CENTER).setFill(GBC.HORIZONTAL));

		main.add(_fieldPanel, new GBC(0, 1, 3, 1).setWeight(100, 100).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setInsets(5, 0, 5, 0));
		// Stays hidden until chgLogical sees the "list" entry selected.
		_fieldPanel.setVisible(false);

		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		classicInit(main);

	}

	/**
	 * The default check requires at least one element of the type; doCreate relies on it before
	 * asking for element 0.
	 */
	protected boolean isValidType(int type) {
		return _mng.size(type) > 0; // Le type de données possèdent un/des éléments.
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();

		// Remise à zero. Tout ce fait sur ces deux objets.
		this._dataTypeCB.setSelectedIndex(0);
		// After chgDataType has run, index 0 is the first logical in sorted order, or "list" when
		// the type has no logicals, because "list" always sorts last.
		this._logicalsCB.setSelectedIndex(0);

		// ajout du suivi de complétion
		ScriptListValuesIntelliHints.getInstance().registerComponent(_templateTextArea);
		// The completion list is a single shared instance, so it is registered on this text area
		// each time the controls are filled.
		_templateTextArea.setAutoCompletionManager(ScriptListValuesIntelliHints.getInstance());

		pack();

	}

	/**
	 * A chaque changement de type de donnees, les champs peuvent changer.
	 */
	protected void chgDataType() {

		// construction d'une liste trié suivant les logiques.
		var logSet = new TreeSet<Object>((o1, o2) -> {

			// Cas de base.
			if (o1 instanceof Logical && o2 instanceof Logical) {
				// Logicals sort by display name and then by key as a string; the TreeSet keeps
				// only one of two logicals whose name and key strings are both equal.
				int cmp = ((Logical) o1).getUserUnderstandableName().compareTo(((Logical) o2).getUserUnderstandableName());
				if (cmp != 0) {
					return cmp;
				}
				return String.valueOf(((Logical) o1).getKey()).compareTo(String.valueOf(((Logical) o2).getKey()));
			}

			// Cas où en raison du l'élément 'list' est présent et n'est pas une instance de logique.
			if (o1 instanceof Logical) {
				// Any Logical compared with the non-logical "list" gives -1 one way and 1 the
				// other, so "list" always ends up after every logical.
				return -1;
			}

			return 1;
		});

		var collec = _mng.logicals(getDataType());
		logSet.addAll(collec);

		// On ajoute une mention au mode liste.
		logSet.add("list");

		_logicalsCB.setModel(new DefaultComboBoxModel<>(logSet.toArray(new Object[0])));
		// pas de notes à cocher par défaut.
		_fieldPanel.setVisible(false);

		// Until a logical is chosen, the script codes come from the type's first element; a type
		// with no elements gets an empty script combo.
		if (_mng.size(getDataType()) > 0) {
			var firstLogical = _mng.get(getDataType(), 0);
			var scripts = new ArrayList<String>();
			scripts.addAll(ScriptItemDataResolverMng.getInstance().getApplicableScriptCode(firstLogical));
			var modelScript = new DefaultComboBoxModel<>(scripts.toArray(new String[0]));
			_scriptCB.setModel(modelScript);
		} else {

			var modelScript = new DefaultComboBoxModel<>();
			_scriptCB.setModel(modelScript);
		}
		pack();
	}

	protected void chgLogical() {
		var selectedLog = _logicalsCB.getSelectedItem();

		// affichage des notes ou non.
		boolean isList = "list".equals(selectedLog);
		_fieldPanel.setVisible(isList);

		// la liste des scripts (faire un getter).
		if (isList) {
			// List mode offers the manager's script modes for the type instead of resolver codes.
			Set<ScriptMode> getAvailableModes = _mng.getScriptModes(getDataType());
			var modelScript = new DefaultComboBoxModel<>(getAvailableModes.toArray(new ScriptMode[0]));
			_scriptCB.setModel(modelScript);

			// Ajout du log. Pour l'instant le premier element en liste est sélectionné tout utilité.
			Logical log = _mng.size(getDataType()) > 0 ? _mng.collect(getDataType()).iterator().next() : null;
			// The hints are given the type and its first collected logical, or null when the type
			// is empty, which limits what updateHints can suggest.
			ScriptListValuesIntelliHints.getInstance().init(getDataType(), log);

		} else if (selectedLog instanceof Logical) {

			var scripts = new ArrayList<String>();
			scripts.addAll(ScriptItemDataResolverMng.getInstance().getApplicableScriptCode(selectedLog));
			var modelScript = new DefaultComboBoxModel<>(scripts.toArray(new String[0]));
			_scriptCB.setModel(modelScript);
		} else {
			// A null selection or any object that is neither "list" nor a Logical ends here with
			// an error.
			throw new IllegalAccessError("Unknown object in script : " + (selectedLog != null ? selectedLog.toString() : "<null>"));
		}

		pack();
	}

	protected int getDataType() {
		// Assumes an Integer is selected; with no selection the cast gives null and the unboxing
		// throws.
		return ((Integer) _dataTypeCB.getSelectedItem()).intValue();
	}

	public ScriptItemDataBox setMng(DataManager mng) {
		_mng = mng;
		// Returns this so the manager can be set in the same chained expression that creates the
		// dialog.
		return this;
	}

	/**
	 * Dans le cas d'une saisi indirecte on ne prend pas l'entête.
	 *
	 */
	public String getScript() {
		// Example trace: type short name T, a logical with CvtLong key 42 and code rmk give
		// "$data.T.id(42).rmk "; in list mode with script key k and template "$name" it gives
		// "$data.T.list.k($name) ".
		StringBuffer script = new StringBuffer();
		// Le type de donnees
		script.append(ScriptItemData.DATA).append(ScriptItem.SEPARATOR_IN_SCRIPT);

		script.append(_mng.getTypeShortName(((Integer) _dataTypeCB.getSelectedItem()).intValue())).append(ScriptItem.SEPARATOR_IN_SCRIPT);

		// La/Les Logiques.

		Object obj = _logicalsCB.getSelectedItem();
		if (obj == null) {
			// The prefix already built is dropped; the caller gets an empty string.
			return ""; // Cas si non censé.
		}
		if (obj instanceof Logical) {

			Object key = ((Logical) obj).getKey();
			// A CvtLong key selects the id filter and any other key the name filter, the same two
			// filter words that ScriptItemData writes.
			boolean isIDFilter = key instanceof CvtLong;

			if (isIDFilter) {
				script.append(ScriptItemData.ID);
			} else {
				script.append(ScriptItemData.NAME);
			}
			script.append("(").append(key).append(")");

		} else {
			script.append("list");
		}

		script.append(ScriptItem.SEPARATOR_IN_SCRIPT);

		// Les propriétés de fins ou type de données renvoyées.

		Object selectedScript = _scriptCB.getSelectedItem();
		if (selectedScript instanceof String) {
			script.append(selectedScript.toString());
		} else if (selectedScript instanceof ScriptMode) {
			// If no script is selected, nothing is appended and the text ends with the separator.
			script.append(((ScriptMode) selectedScript).getScriptKey());
		}

		if (!(obj instanceof Logical)) {
			// les paramètres ou filtres pour la liste
			script.append("(");
			script.append(_templateTextArea.getText());
			script.append(")");
		}
		// A space is always appended, in both single and list modes.
		script.append(" ");

		return script.toString();
	}

	/**
	 * A single lazily created instance shared by every dialog; its type and logical are whatever
	 * the last call to init set.
	 */
	private static class ScriptListValuesIntelliHints extends AbstractTextCompletionList {
		private int _dataType;
		private Logical _log;

		/**
		 * Static map handed to ScriptListIntelliHints.getFieldAssists together with the type and
		 * logical; it also decides whether a type without a logical can still get hints.
		 */
		private static Map<Integer, List<ScriptEndTextAssistChoice>> __dataPropertyAsists = new HashMap<Integer, List<ScriptEndTextAssistChoice>>();
		private static ScriptListValuesIntelliHints __instance;

		public static ScriptListValuesIntelliHints getInstance() {
			if (__instance == null) {
				__instance = new ScriptListValuesIntelliHints();
				// initInstance runs once, on the call that creates the instance.
				__instance.initInstance();
			}
			return __instance;
		}

		private ScriptListValuesIntelliHints() {
			super();
		}

		public void init(int type, Logical log) {
			_dataType = type;
			_log = log;
		}

		@Override
		protected boolean updateHints(JTextComponent jTextComponent, String context, boolean forceUpdate) {

			// rien a automatiser. Les données ne sont pas définies.
			if (_log == null && !__dataPropertyAsists.containsKey(_dataType)) {
				// With no logical and no map entry for the type, there is nothing to suggest.
				return false;
			}

			// rien à afficher. Le text ne contient rien.
			if (!forceUpdate && (context == null || context.isEmpty())) {
				// Typing nothing gives no hints unless the update is forced.
				return false;
			}
			// La liste des scripts disponibles.
			var list = ScriptListIntelliHints.getFieldAssists(__dataPropertyAsists, _dataType, _log, true);

			// On filtre la liste pour le contexte saisi.
			List<ScriptEndTextAssistChoice> possibleValues = new ArrayList<>();
			for (var script : list) {
				// Prefix match on the code: with context "$r", "$rmk" is kept and "$name" is
				// dropped.
				if (script.getCode().startsWith(context)) {
					possibleValues.add(script);
				}
			}

			// Les résultats.
			setListData(possibleValues.toArray(new ScriptEndTextAssistChoice[possibleValues.size()]));

			// Returns true even when no code matched, after setting an empty list.
			return true;
		}

	}

}
