package Cvt.TableLog;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;

/**
 * Modèle de table des variables d'un type donné : colonnes de base (numéro, nom, description)
 * puis la colonne de valeur, fournie par {@link #getTableModelLogValue()}.
 * Le délégué de valeur est enregistré sous la clé "Value".
 */
public abstract class ModelTableVar extends ModelTableLogWithDelegates {

	/**
	 * @param appl application
	 * @param type type des variables affichées
	 */
	public ModelTableVar(Appl appl, int type) {
		super(appl, type);
	}

	@Override
	protected void addDelegates() {
		addDelegate(ModelTableLogBasic.TABLE_KEY, new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		// The value delegate is registered after the base columns, under the key "Value".
		// getTableModelLogValue is called once here.
		addDelegate("Value", getTableModelLogValue());
	}

	/**
	 * @return le délégué de la colonne de valeur
	 */
	protected abstract ModelTableLogDelegate getTableModelLogValue();

	/**
	 * @return l'indice de la colonne d'unité dans le modèle, -1 s'il n'y en a pas
	 */
	public int getUnitIdx() {
		// The default is no unit column.
		return -1;
	}
}
