package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.TableLog.Delegates.ModelTableLogPropValue;

/**
 * Modèle de table des paramètres (constantes, type 101) : colonnes de base, valeur
 * (définition ou valeur numérique) et dimension.
 */
public class ModelTableCst extends ModelTableVar implements BDDExportableTableModel {

	/** Type des paramètres. */
	public static final int TYPE_CST = 101;

	public ModelTableCst(Appl appl) {
		super(appl, TYPE_CST);
	}

	@Override
	protected void addDelegates() {
		super.addDelegates();
		// Added after super.addDelegates, so the dimension columns follow the base and value
		// columns.
		addDelegate("PropDim", new ModelTableLogDelegateDimension(this));
	}

	/**
	 * The value column follows {@link #isValueCanBeEditable(int)}.
	 */
	@Override
	protected ModelTableLogPropValue getTableModelLogValue() {
		// Editability is routed through the model, so a subclass can override
		// isValueCanBeEditable.
		return new ModelTableLogPropValue(this) {
			@Override
			public boolean isCellEditable(int r, int c) {
				return ModelTableCst.this.isValueCanBeEditable(r);
			}
		};
	}

	/**
	 * @param r ligne du modèle
	 * @return vrai si la valeur du paramètre de la ligne peut être modifiée : pas quand un plugin la fixe
	 */
	protected boolean isValueCanBeEditable(int r) {
		Logical log = getLogical(r);
		if (log instanceof WithPluginDefine) {
			WithPluginDefine pluginLog = (WithPluginDefine) log;
			// A plugin lock on either "Init" or "Define" blocks the cell, because the value cell
			// can write both.
			return !pluginLog.isLockedByPlugin("Init") && !pluginLog.isLockedByPlugin("Define");
		}
		return true;
	}
}
