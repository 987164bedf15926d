package Cvt.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.SelectAction;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modification globale des objets d'un document : les objets presentes ({@link #addSelect(Object)})
 * dont le type est connu ({@link #addType(GlobalActionType)}) sont listes avec leur nom et leur
 * numero ; l'utilisateur leur donne de nouveaux noms (saisie directe, ou recherche et remplacement
 * par expression reguliere) et de nouveaux numeros (renumerotation), et peut demander la fusion des
 * objets dont le nouveau nom est deja pris, ou la creation de copies au lieu du renommage.
 * <p>
 * Les actions proposees sont celles donnees a la construction ({@link #ACTION_RENAME},
 * {@link #ACTION_RENUMBER}, {@link #ACTION_MERGE}, {@link #ACTION_DUPLICATE},
 * {@link #ACTION_AUTONAME}), chacune pour les seuls types qui l'acceptent
 * ({@link GlobalActionType#canAction(int)}). A la validation, les noms et numeros sont verifies
 * (validite, conflits entre objets et avec le document) et la commande qui applique les
 * modifications est construite ({@link #getCommand()}, a executer par l'appelant).
 */
public class BoxGlobalAction extends BoxDialogEX implements SelectAction
{
	private static final long serialVersionUID = 1L;

	/** Renommage (nouveau nom saisi ou obtenu par recherche et remplacement). */
	public static final int ACTION_RENAME = 1;
	/** Renumerotation (nouveaux numeros a partir d'un debut, avec un pas). */
	public static final int ACTION_RENUMBER = 2;
	/** Fusion d'un objet avec l'objet qui a deja son nouveau nom. */
	public static final int ACTION_MERGE = 4;
	/** Creation de copies avec les nouveaux noms, au lieu du renommage. */
	public static final int ACTION_DUPLICATE = 16;
	/** Nommage automatique (le nom suit le numero). */
	public static final int ACTION_AUTONAME = 128;

	private final Document _doc;
	/**
	 * The array is copied, so later changes to the caller's array do not change the offered
	 * actions; null offers none.
	 */
	private final int[] _actions;
	private final List<GlobalActionType> _types = new ArrayList<GlobalActionType>();
	/** Objets presentes, sans doublon. */
	private final Map<Object, Boolean> _selected = new IdentityHashMap<Object, Boolean>();
	/**
	 * Keeps the order in which objects were presented. The identity map above drops repeats by
	 * reference, so two equal but distinct objects are both listed.
	 */
	private final List<Object> _selectedOrder = new ArrayList<Object>();

	/** Lignes de la table. */
	private final List<Row> _rows = new ArrayList<Row>();
	private RowModel _model;

	private CvtJTextField _findCtrl;
	private CvtJTextField _replaceCtrl;
	private CvtJTextField _startCtrl;
	private CvtJTextField _stepCtrl;
	private JCheckBox _mergeCtrl;
	private JCheckBox _duplicateCtrl;
	private JCheckBox _autoNameCtrl;

	/** Commande construite a la validation. */
	private CmdArray _command;

	/**
	 * Un objet liste : son type, ses nom et numero, et les nouveaux.
	 */
	private static final class Row
	{
		final Object obj;
		final GlobalActionType type;
		final int rank;
		final String oldName;
		final int oldID;
		String newName;
		int newID;

		Row(Object obj, GlobalActionType type, int rank, String name, int id)
		{
			this.obj = obj;
			this.type = type;
			this.rank = rank;
			this.oldName = name;
			this.oldID = id;
			this.newName = name;
			this.newID = id;
		}
	}

	/**
	 * @param parent la fenetre parente
	 * @param doc le document modifie
	 * @param actions les actions proposees (ACTION_...)
	 */
	public BoxGlobalAction(Window parent, Document doc, int[] actions)
	{
		super(parent);
		_doc = doc;
		_actions = actions == null ? new int[0] : actions.clone();
	}

	/**
	 * Ajoute un type d'objets traite par la boite.
	 */
	public void addType(GlobalActionType type)
	{
		if (type != null && !_types.contains(type))
			_types.add(type);
	}

	@Override
	public void addSelect(Object selected)
	{
		// put returns null only the first time this exact object is seen, so each object enters
		// the order list once.
		if (selected != null && _selected.put(selected, Boolean.TRUE) == null)
			_selectedOrder.add(selected);
	}

	/**
	 * @return la commande des modifications validees (a executer), ou null si la boite n'a pas ete validee
	 */
	public Command getCommand()
	{
		return _command;
	}

	private boolean hasAction(int action)
	{
		for (int a : _actions)
		{
			if (a == action)
				return true;
		}
		return false;
	}

	/**
	 * An action is shown only if it was offered at construction and at least one listed row's type
	 * accepts it. This reads _rows, so it is meaningful only after buildRows.
	 */
	private boolean anyTypeCan(int action)
	{
		if (!hasAction(action))
			return false;
		for (Row r : _rows)
		{
			if (r.type.canAction(action))
				return true;
		}
		return false;
	}

	/**
	 * Construit les lignes : pour chaque objet presente, le type qui le reconnait avec le plus haut rang.
	 */
	private void buildRows()
	{
		_rows.clear();
		for (Object obj : _selectedOrder)
		{
			GlobalActionType best = null;
			// Strict > means a type answering Integer.MIN_VALUE never wins, and on equal ranks the
			// type added first is kept.
			int bestRank = Integer.MIN_VALUE;
			for (GlobalActionType t : _types)
			{
				int rank = t.isDataOf(obj);
				if (rank > bestRank)
				{
					bestRank = rank;
					best = t;
				}
			}
			// Objects that no type recognises get no row and are ignored.
			if (best == null || bestRank == Integer.MIN_VALUE)
				continue;
			// Types without renumbering get ID -1. It is never shown, since the number columns
			// return null for them.
			int id = best.canAction(ACTION_RENUMBER) ? best.getKeyID(obj) : -1;
			_rows.add(new Row(obj, best, bestRank, best.getKeyName(obj), id));
		}
		// par type (ordre d'ajout des types), puis par rang decroissant, puis par nom
		Collections.sort(_rows, (a, b) -> {
			// Sort by type in the order added, then higher rank first, then old name.
			// String.valueOf turns a null name into "null" instead of throwing.
			int c = Integer.compare(_types.indexOf(a.type), _types.indexOf(b.type));
			if (c != 0)
				return c;
			c = Integer.compare(b.rank, a.rank);
			if (c != 0)
				return c;
			return String.valueOf(a.oldName).compareTo(String.valueOf(b.oldName));
		});
	}

	// === Boite ===

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("MENU_TOOLS_MODIFY_GLOBAL"));
		// Rows must exist before the anyTypeCan calls below, which scan them.
		buildRows();
		_model = new RowModel();
		JTable table = new JTable(_model);
		// The sorter only reorders the view. applyRenumber and validation follow the order of
		// _rows, not what the user sees.
		table.setAutoCreateRowSorter(true);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 300));

		JPanel tools = new CvtJPanel();
		int y = 0;
		if (anyTypeCan(ACTION_RENAME))
		{
			JPanel rename = new CvtJPanel();
			rename.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_NAME")));
			_findCtrl = new CvtJTextField(15);
			_replaceCtrl = new CvtJTextField(15);
			JButton apply = new JButton(ResCvt.getString("GLOBAL_APPLY"));
			apply.addActionListener(e -> applyReplace());
			rename.add(new JLabel(ResCvt.getString("DLG_GLOBALACTION_FIND")), new GBC(0, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			rename.add(_findCtrl, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(2));
			rename.add(new JLabel(ResCvt.getString("DLG_GLOBALACTION_REPLACE")), new GBC(2, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			rename.add(_replaceCtrl, new GBC(3, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(2));
			rename.add(apply, new GBC(4, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			tools.add(rename, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		}
		if (anyTypeCan(ACTION_RENUMBER))
		{
			JPanel renumber = new CvtJPanel();
			renumber.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_NUMBER")));
			_startCtrl = new CvtJTextField(6);
			_stepCtrl = new CvtJTextField(6);
			_startCtrl.setText("1");
			_stepCtrl.setText("1");
			JButton apply = new JButton(ResCvt.getString("GLOBAL_APPLY"));
			apply.addActionListener(e -> applyRenumber());
			renumber.add(new JLabel(ResCvt.getString("GLOBAL_START")), new GBC(0, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			renumber.add(_startCtrl, new GBC(1, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			renumber.add(new JLabel(ResCvt.getString("GLOBAL_STEP")), new GBC(2, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			renumber.add(_stepCtrl, new GBC(3, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			renumber.add(apply, new GBC(4, 0).setInsets(2).setWeight(100, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));
			tools.add(renumber, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		}
		JPanel options = new CvtJPanel();
		int x = 0;
		if (anyTypeCan(ACTION_MERGE))
		{
			_mergeCtrl = new JCheckBox(ResCvt.getString("GLOBAL_MERGE"));
			options.add(_mergeCtrl, new GBC(x++, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		}
		if (anyTypeCan(ACTION_DUPLICATE))
		{
			_duplicateCtrl = new JCheckBox(ResCvt.getString("GLOBAL_DUPLICATE"));
			options.add(_duplicateCtrl, new GBC(x++, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		}
		if (anyTypeCan(ACTION_AUTONAME))
		{
			_autoNameCtrl = new JCheckBox(ResCvt.getString("GLOBAL_AUTOMATIC"));
			options.add(_autoNameCtrl, new GBC(x++, 0).setInsets(2).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		}
		if (x > 0)
			tools.add(options, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.WEST));

		_root.add(tools, BorderLayout.NORTH);
		_root.add(scroll, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons();
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Each opening starts with no command, so getCommand returns null unless this opening is
		// validated.
		_command = null;
	}

	/**
	 * Remplace, dans les noms des objets qui acceptent le renommage, l'expression cherchee.
	 */
	private void applyReplace()
	{
		String find = _findCtrl.getText();
		// An empty search does nothing instead of matching everywhere.
		if (find.isEmpty())
			return;
		Pattern pattern;
		try
		{
			pattern = Pattern.compile(find);
		}
		catch (PatternSyntaxException e)
		{
			displayDialogException(new DialogException(e.getDescription(), _findCtrl));
			return;
		}
		String replace = _replaceCtrl.getText();
		for (Row r : _rows)
		{
			if (r.type.canAction(ACTION_RENAME))
			{
				try
				{
					// Works on the current new name, so repeated applies build on each other. "$n"
					// in the replacement refers to groups, and a bad reference throws here. Rows
					// handled before the failing one keep their replaced name.
					r.newName = pattern.matcher(r.newName).replaceAll(replace);
				}
				catch (RuntimeException e)
				{
					displayDialogException(new DialogException(e.getMessage(), _replaceCtrl));
					return;
				}
			}
		}
		_model.fireTableDataChanged();
	}

	/**
	 * Renumerote, dans l'ordre de la liste, les objets qui acceptent la renumerotation.
	 */
	private void applyRenumber()
	{
		int start;
		int step;
		try
		{
			start = Integer.parseInt(_startCtrl.getText().trim());
			step = Integer.parseInt(_stepCtrl.getText().trim());
		}
		catch (NumberFormatException e)
		{
			// Either field being invalid reports the error on the start field.
			displayDialogException(new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR"), _startCtrl));
			return;
		}
		// Example: start 10, step 5 gives 10, 15, 20 to the renumberable rows in list order. Other
		// rows do not use up a number. Zero or negative steps are accepted here, and range is
		// checked only at validation by verifyKeyID.
		int id = start;
		for (Row r : _rows)
		{
			if (r.type.canAction(ACTION_RENUMBER))
			{
				r.newID = id;
				id += step;
			}
		}
		_model.fireTableDataChanged();
	}

	/**
	 * Verifie les nouveaux noms et numeros et construit la commande des modifications.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		boolean merge = _mergeCtrl != null && _mergeCtrl.isSelected();
		boolean duplicate = _duplicateCtrl != null && _duplicateCtrl.isSelected();
		boolean autoName = _autoNameCtrl != null && _autoNameCtrl.isSelected();
		CmdArray cmds = new CmdArray(_doc);

		for (int i = 0; i < _rows.size(); i++)
		{
			Row r = _rows.get(i);
			boolean changed = !r.newName.equals(r.oldName) || r.newID != r.oldID;
			boolean dup = duplicate && r.type.canAction(ACTION_DUPLICATE);
			// A row is checked only if its name or number changed, or it is to be duplicated or
			// auto-named.
			if (!changed && !dup && !(autoName && r.type.canAction(ACTION_AUTONAME)))
				continue;
			if (!r.type.verifyName(_doc, r.newName))
				throw new DialogException(ResCvt.msgFormat("DLG_MSG_DUPLICATE_INVALID_NAME_ERROR_MF", r.newName), null);
			if (r.type.canAction(ACTION_RENUMBER) && !r.type.verifyKeyID(r.newID))
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR") + " : " + r.newName, null);

			// conflit avec un autre objet de la liste
			for (int j = 0; j < i; j++)
			{
				Row o = _rows.get(j);
				if (o.type == r.type && r.type.compare(r.obj, r.newName, r.newID, o.obj, o.newName, o.newID) == 0)
					throw new DialogException(ResCvt.msgFormat("DLG_MSG_DUPLICATE_NAME_CONFLICT_WITH_DUPLICATED_MF", r.newName), null);
			}

			// conflit avec un objet du document qui n'est pas modifie
			Object other = r.type.find(_doc, r.obj, r.newName, r.newID);
			// A document object that is itself renamed or renumbered in this list will leave that
			// name, so it does not count as a conflict.
			if (other != null && other != r.obj && !isRenamed(other))
			{
				if (merge && r.type.canAction(ACTION_MERGE))
				{
					// A null merge command means these two cannot be merged, and the row falls
					// through to the "already exists" error.
					Command cmd = r.type.merge(r.obj, other, _doc);
					if (cmd != null)
					{
						cmds.add(cmd);
						// A merged row gets no define or duplicate command.
						continue;
					}
				}
				throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS") + " : " + r.newName, null);
			}

			Command cmd = dup ? r.type.duplicate(r.obj, r.newName, r.newID, _doc)
					: r.type.define(r.obj, r.newName, r.newID, autoName);
			if (cmd != null)
				cmds.add(cmd);
		}
		// Reached only if every row passed. Any exception above leaves _command as reset by
		// copyToCtrl.
		_command = cmds;
	}

	/**
	 * @return vrai si l'objet est dans la liste et change de nom ou de numero
	 */
	private boolean isRenamed(Object obj)
	{
		// Lookup is by identity, matching how objects were collected.
		for (Row r : _rows)
		{
			if (r.obj == obj)
				return !r.newName.equals(r.oldName) || r.newID != r.oldID;
		}
		return false;
	}

	// === Table ===

	private class RowModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final String[] _cols = { "GLOBAL_TYPE", "GLOBAL_NAME", "GLOBAL_NEW_NAME", "GLOBAL_NUMBER", "GLOBAL_NEW_NUMBER" };

		@Override
		public int getRowCount()
		{
			return _rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return _cols.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return ResCvt.getString(_cols[column]);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// Number columns are Integer, so the table sorts and edits them as numbers. They are
			// null for types that cannot be renumbered.
			return columnIndex >= 3 ? Integer.class : String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Row r = _rows.get(rowIndex);
			switch (columnIndex)
			{
				case 0:
					return r.type.getTypeName(_doc);
				case 1:
					return r.oldName;
				case 2:
					return r.newName;
				case 3:
					return r.type.canAction(ACTION_RENUMBER) ? Integer.valueOf(r.oldID) : null;
				default:
					return r.type.canAction(ACTION_RENUMBER) ? Integer.valueOf(r.newID) : null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			Row r = _rows.get(rowIndex);
			if (columnIndex == 2)
				return hasAction(ACTION_RENAME) && r.type.canAction(ACTION_RENAME);
			if (columnIndex == 4)
				return hasAction(ACTION_RENUMBER) && r.type.canAction(ACTION_RENUMBER);
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			Row r = _rows.get(rowIndex);
			// A null name or a non-numeric value is ignored, but the row is still refreshed.
			if (columnIndex == 2 && aValue != null)
				r.newName = aValue.toString();
			else if (columnIndex == 4 && aValue instanceof Number)
				r.newID = ((Number) aValue).intValue();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
