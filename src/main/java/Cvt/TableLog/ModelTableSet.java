package Cvt.TableLog;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;

import javax.swing.table.TableCellEditor;

/**
 * Modèle de table des ensembles de logicals (groupes, zones...) : colonnes de base puis la liste
 * des logicals de l'ensemble (propriété "Logicals"), choisis parmi les types de {@link #getAllowedDataTypes()}.
 */
public abstract class ModelTableSet extends ModelTableLogWithDelegates {

	/**
	 * @param appl application
	 * @param type type des ensembles affichés
	 */
	public ModelTableSet(Appl appl, int type) {
		super(appl, type);
	}

	/**
	 * @return les types de logicals admis dans un ensemble
	 */
	protected abstract int[] getAllowedDataTypes();

	/**
	 * @return l'éditeur de la liste des logicals de l'ensemble
	 */
	protected abstract TableCellEditor getTableCellEditorLogicals();

	@Override
	protected void addDelegates() {
		// Base columns come first, without a page column.
		addDelegate(ModelTableLogBasic.TABLE_KEY, new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		// The logicals editor is fetched once, when this delegate is created.
		addDelegate("Logicals", new ModelTableLogicals(this, "DLG_LOGSET_LOGICALS", "Logicals", getTableCellEditorLogicals()));
	}
}
