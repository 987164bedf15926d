package Cvt.TableLog.Delegates;

import Cvt.Law.Law;
import Cvt.Law.ParameterMathType;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Délégué qui détaille les paramètres de la loi d'un Logical : une colonne par type mathématique
 * de paramètre (lambda, période...). Une loi qui n'a pas le paramètre d'une colonne laisse la cellule vide.
 * Les colonnes sont en lecture seule : la loi se modifie par sa propre colonne.
 */
public class ModelTableLawParamDelegate extends ModelTableLogDelegate {

	/** Propriété du Logical qui porte la loi. */
	protected final String _lawPropKey;
	/** Type de paramètre de chaque colonne. */
	protected final List<ParameterMathType> _paramTypes;
	/** Si vrai, les colonnes font partie des colonnes affichées par défaut. */
	private boolean _withDefaultCols = true;

	/**
	 * @param baseTableModel modèle de base
	 * @param lawPropKey propriété du Logical qui porte la loi
	 * @param paramTypes types de paramètre, un par colonne
	 */
	public ModelTableLawParamDelegate(ModelTableLogAbstract baseTableModel, String lawPropKey, ParameterMathType... paramTypes) {
		super(baseTableModel);
		_lawPropKey = lawPropKey;
		// The varargs are copied into a list. No types means no columns.
		_paramTypes = new ArrayList<>(Arrays.asList(paramTypes));
	}

	/**
	 * @param withDefaultCols vrai pour afficher les colonnes par défaut
	 */
	public void setWithDefaultCols(boolean withDefaultCols) {
		_withDefaultCols = withDefaultCols;
	}

	/**
	 * @param col colonne du délégué
	 * @return le type de paramètre de la colonne
	 */
	public ParameterMathType getParamType(int col) {
		// col is a delegate-local index from 0. An index out of range throws
		// IndexOutOfBoundsException.
		return _paramTypes.get(col);
	}

	/**
	 * @param row ligne du modèle
	 * @return la loi du Logical de la ligne, ou null
	 */
	protected Law getLaw(int row) {
		Logical log = getLogical(row);
		if (log == null) {
			return null;
		}
		Object law = log.getProperty(_lawPropKey);
		// A missing property, or one that is not a Law, gives null, so every cell of the row is
		// empty.
		return law instanceof Law ? (Law) law : null;
	}

	@Override
	public int getColumnCount() {
		return _paramTypes.size();
	}

	@Override
	public String getColumnName(int column) {
		// The header is the text of the parameter type; a null type shows as "null".
		return String.valueOf(getParamType(column));
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Law law = getLaw(rowIndex);
		if (law == null) {
			return null;
		}
		return law.getParamWithID(getParamType(columnIndex));
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public boolean hideIfDisable(int row, int column) {
		// A law without this parameter shows nothing rather than a greyed value.
		return getValueAt(row, column) == null;
	}

	@Override
	public int[] getDefaultCols() {
		if (!_withDefaultCols) {
			// When false, none of the delegate's columns are in the default set.
			return new int[0];
		}
		return super.getDefaultCols();
	}

	@Override
	public int[] getBatchMofiableColumns() {
		// No column is batch-modifiable, which matches isCellEditable always returning false.
		return new int[0];
	}

	/**
	 * Read-only columns: no modification is built from them.
	 */
	@Override
	public Cvt.Cmd.CmdLogModifier getModificationCommand(Object item, Logical log, int col) {
		return null;
	}
}
