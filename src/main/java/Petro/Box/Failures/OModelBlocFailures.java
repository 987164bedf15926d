package Petro.Box.Failures;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Res.ResPetro;
import Petro.Tables.OModelTableBlocAbstract;
import Petro.Util.FailureStatCode;
import Petro.Util.FailureUtils;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithMutipleEdit;
import Util.Swing.Table.TableModelWithStringConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Modèle des tableaux de défaillances des équipements : une ligne par défaillance d'un équipement
 * (colonne 0 l'équipement, colonne 1 la défaillance, dont la description est modifiable). Les
 * sous-classes ajoutent leurs colonnes, construisent les lignes ({@link #createRow}) et donnent
 * la commande qui applique une saisie ({@link #getModificationCommand}). <br>
 * Chaque saisie est appliquée aussitôt par une commande rangée dans les commandes du modèle
 * ({@link #getCommands()}), puis la ligne est relue.
 */
@SuppressWarnings("serial")
public abstract class OModelBlocFailures extends CvtDefaultTableModel
		implements TableModelWithDataManager, TableModelWithMutipleEdit, TableModelWithStringConverter
{
	/** Colonne de l'équipement. */
	public static final int COL_COMPONENT = 0;
	/** Colonne de la défaillance. */
	public static final int COL_FAILURE = 1;

	protected DataManager _mng;
	protected CmdArray _cmds;

	/** Type des défaillances listées, null pour toutes. */
	protected final FailureStatCode.FailureType _type;

	/**
	 * Columns 0 and 1 are created here, so subclass columns always start at index 2.
	 */
	protected OModelBlocFailures(FailureStatCode.FailureType type)
	{
		super();
		_type = type;
		addColumn(ResPetro.getString("DLG_EDIT_TAB_FAILURES_COMPONENT"), null);
		addColumn(ResPetro.getString("DLG_EDIT_TAB_FAILURES_FAILURE"), null);
	}

	/**
	 * (Re)charge le modèle : toutes les défaillances du type de chaque équipement du document. Un
	 * gestionnaire null vide le modèle.
	 */
	public void init(DataManager mng, CmdArray cmds)
	{
		_mng = mng;
		_cmds = cmds;
		// Rows are cleared even when mng is null, which leaves an empty model; the command list is
		// replaced in every case.
		clearRows();
		if (mng == null)
			return;
		List<OLogRotatingMachine> machines = new ArrayList<OLogRotatingMachine>();
		// Only type 20 logicals that are rotating machines are kept, sorted by name, so the rows
		// are grouped per machine in name order.
		Iterator<? extends Logical> it = mng.iterator(20);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (log instanceof OLogRotatingMachine)
				machines.add((OLogRotatingMachine) log);
		}
		Collections.sort(machines, new LogComparatorName());
		for (OLogRotatingMachine log : machines)
		{
			// A null _type lists every failure type of the machine.
			for (FailureStatCode failure : FailureUtils.getFailures(log, _type))
				addRow(Arrays.asList(createRow(log, failure)));
		}
	}

	/** Commandes où sont rangées les saisies. */
	public CmdArray getCommands()
	{
		return _cmds;
	}

	public void setCommands(CmdArray cmds)
	{
		_cmds = cmds;
	}

	/** Cellules de la ligne d'une défaillance (équipement en 0, défaillance en 1). */
	protected abstract Object[] createRow(OLogRotatingMachine log, FailureStatCode failure);

	/** Indice de la défaillance dans la liste de son type (défaillances critiques ou additionnelles). */
	protected int getFailureIdx(FailureStatCode failure)
	{
		return failure.getIdx();
	}

	/**
	 * Commande qui applique la saisie d'une cellule. Ici la description de la défaillance (colonne
	 * 1) ; les sous-classes traitent leurs colonnes.
	 *
	 * @throws GrifRuntimeException si la cellule ne peut pas être modifiée
	 */
	protected CmdLogModifier getModificationCommand(OLogRotatingMachine log, FailureStatCode failure, int modelRow, int modelCol, Object aValue) throws GrifRuntimeException
	{
		// Only a FailureStatCode entered in column 1, for a C or A failure with an index of 0 or
		// more, gives a command; anything else throws.
		if (modelCol == COL_FAILURE && aValue instanceof FailureStatCode)
		{
			String list = getFailureListProperty(failure);
			if (list != null && failure.getIdx() >= 0)
			{
				String desc = ((FailureStatCode) aValue).getDesc();
				// The new description goes into the "name" sub-property of entry idx of the
				// machine's failure list.
				return new CmdLogChgDataProperty<String>(log.getDoc(), log, OLogRotatingMachine.getComplexProperty(list, failure.getIdx(), "name"), desc);
			}
		}
		throw new GrifRuntimeException(ResPetro.getString("DLG_EDIT_TAB_FAILURES_NOT_EDITABLE"));
	}

	/** Propriété de l'équipement qui porte la liste des défaillances du type, null si aucune. */
	private static String getFailureListProperty(FailureStatCode failure)
	{
		switch (failure.getType())
		{
		case C:
			return OLogRotatingMachine.PROP_CRITICAL_FAILURES;
		case A:
			return OLogRotatingMachine.PROP_ADDITIONAL_FAILURES;
		default:
			return null;
		}
	}

	/** Commande qui change l'équipe de réparation de la défaillance. */
	protected CmdLogModifier getTeamModificationCommand(OLogRotatingMachine log, FailureStatCode failure, Object aValue) throws GrifRuntimeException
	{
		return getRessourceModificationCommand(log, failure, aValue, "team");
	}

	/** Commande qui change les pièces de rechange de la défaillance. */
	protected CmdLogModifier getSpareModificationCommand(OLogRotatingMachine log, FailureStatCode failure, Object aValue) throws GrifRuntimeException
	{
		return getRessourceModificationCommand(log, failure, aValue, "spare");
	}

	private CmdLogModifier getRessourceModificationCommand(OLogRotatingMachine log, FailureStatCode failure, Object aValue, String resource) throws GrifRuntimeException
	{
		String prop = FailureUtils.getRessourceProperty(failure, resource);
		if (prop == null)
			throw new GrifRuntimeException(ResPetro.getString("DLG_EDIT_TAB_FAILURES_NOT_EDITABLE"));
		// l'entrée "aucune" des listes n'est pas un Logical
		Object value = aValue instanceof Logical ? aValue : null;
		return OModelTableBlocAbstract.createComponentModifier(log.getDoc(), log, value, prop);
	}

	/** Commande qui change une expression de l'équipement (modeCheck : contrôle de la valeur). */
	protected CmdLogModifier createExprModifier(OLogRotatingMachine log, Object aValue, String prop, int modeCheck)
	{
		return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue, prop, modeCheck);
	}

	/**
	 * Applique la saisie par sa commande (rangée dans les commandes du modèle) puis relit la ligne.
	 *
	 * @throws GrifRuntimeException si la saisie est refusée
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		// Machine and failure are taken from the row's own cells before the edit is applied.
		OLogRotatingMachine log = (OLogRotatingMachine) getValueAt(row, COL_COMPONENT);
		FailureStatCode failure = (FailureStatCode) getValueAt(row, COL_FAILURE);
		CmdLogModifier modifier = getModificationCommand(log, failure, row, column, aValue);
		// A null command leaves the row untouched and records nothing.
		if (modifier == null)
			return;
		Command cmd = modifier.getCommand();
		// The command runs at once and is recorded only if it had an effect and a command list is
		// set.
		cmd.firstdo();
		if (!cmd.noEffect() && _cmds != null)
			_cmds.add(cmd);
		// The row is reread so that every cell reflects the new state of the machine.
		refreshRow(row);
	}

	/** Relit la ligne dans l'équipement. */
	protected void refreshRow(int row)
	{
		OLogRotatingMachine log = (OLogRotatingMachine) getValueAt(row, COL_COMPONENT);
		FailureStatCode failure = (FailureStatCode) getValueAt(row, COL_FAILURE);
		// la description a pu changer
		FailureStatCode current = failure;
		for (FailureStatCode f : FailureUtils.getFailures(log, failure.getType()))
			if (f.equals(failure))
				current = f;
		Object[] cells = createRow(log, current);
		// Writes at most min(cells, columns) values, through super.setValueAt so that no command
		// is built again.
		for (int col = 0; col < cells.length && col < getColumnCount(); col++)
			super.setValueAt(cells[col], row, col);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case COL_COMPONENT:
			return OLogRotatingMachine.class;
		case COL_FAILURE:
			return FailureStatCode.class;
		default:
			return Object.class;
		}
	}

	/** Seule la description des défaillances critiques et additionnelles est modifiable ici. */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		if (column == COL_FAILURE)
		{
			FailureStatCode failure = (FailureStatCode) getValueAt(row, COL_FAILURE);
			// The same condition as in getModificationCommand: a failure index of 0 or more and a
			// C or A type.
			return failure != null && failure.getIdx() >= 0 && getFailureListProperty(failure) != null;
		}
		return false;
	}

	@Override
	public String getHeaderToolTip(int column)
	{
		switch (column)
		{
		case COL_COMPONENT:
			return ResPetro.getString("DLG_EDIT_TAB_FAILURES_COMPONENT");
		case COL_FAILURE:
			return ResPetro.getString("DLG_EDIT_TAB_FAILURES_FAILURE_TOOLTIP");
		default:
			return super.getHeaderToolTip(column);
		}
	}

	// TableModelWithDataManager

	@Override
	public DataManager getDataManager()
	{
		return _mng;
	}

	@Override
	public Logical getLogical(int row)
	{
		return (Logical) getValueAt(row, COL_COMPONENT);
	}

	// TableModelWithMutipleEdit

	/** L'équipement ne se modifie pas, une description ne se donne qu'à une défaillance à la fois. */
	@Override
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
	{
		if (col == COL_COMPONENT)
			return false;
		// A description applies to one failure, so at most one row may be selected; subclass
		// columns allow several.
		if (col == COL_FAILURE)
			return selectedRows.size() <= 1;
		return true;
	}

	// TableModelWithStringConverter

	/** Un texte collé dans la colonne des défaillances en devient la description. */
	@Override
	public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
	{
		if (modelColIdx == COL_FAILURE)
		{
			// Works on a clone, so the failure in the row keeps its description until the command
			// applies the change.
			FailureStatCode failure = ((FailureStatCode) getValueAt(modelRowIdx, COL_FAILURE)).clone();
			failure.setDesc(value);
			return failure;
		}
		if (modelColIdx == COL_COMPONENT)
			return getValueAt(modelRowIdx, COL_COMPONENT);
		return CvtJXTable.convertStringToModelObject(value, expectedClass);
	}

	@Override
	public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx)
	{
		// A failure is shown and copied as its description.
		if (value instanceof FailureStatCode)
			return ((FailureStatCode) value).getDesc();
		return CvtJXTable.convertModelObjectToString(value, true);
	}
}
