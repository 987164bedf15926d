package Petro.Planning.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithDataManager;

import Petro.Planning.CvtPeriod;
import Petro.Res.ResPetro;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Modèle de la table des périodes d'un planning détaillé : une ligne par période, avec les
 * colonnes nom (0), description (1), début t0 (2) et durée (3) ; les expressions sont tenues sous
 * forme de texte. Les sous-classes ajoutent leurs colonnes après la colonne 3.
 */
public class CvtModelTablePeriods extends CvtDefaultTableModel implements TableModelWithDataManager {

	public static final int COL_NAME = 0;
	public static final int COL_DESC = 1;
	public static final int COL_T0 = 2;
	public static final int COL_LENGTH = 3;

	protected DataManager _mng = null;
	protected CmdArray _cmds = null;

	public CvtModelTablePeriods() {
		super();
		addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		addColumn(ResCvt.getString("GLOBAL_DESCRIPTION"), null);
		addColumn(ResPetro.getString("DLG_EDIT_PERIOD_T0"), null);
		addColumn(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH"), null);
	}

	/**
	 * Prépare le modèle pour un document ; les lignes existantes sont retirées.
	 *
	 * @param mng gestionnaire des données (complétion, vérifications)
	 * @param cmds commandes de la boîte d'édition
	 */
	public void init(DataManager mng, CmdArray cmds) {
		// Rows are cleared before the new manager is set, so rows from a previous document never
		// sit under the new one.
		clearRows();
		_mng = mng;
		_cmds = cmds;
	}

	@Override
	public DataManager getDataManager() {
		return _mng;
	}

	@Override
	public Logical getLogical(int row) {
		// Rows hold periods, not logicals, so there is never a logical to return.
		return null;
	}

	/** Colonnes affichées par défaut (indices du modèle, dans l'ordre d'affichage). */
	public int[] getDefaultCols() {
		// The display order differs from the model order: start and length come before name and
		// description.
		return new int[] { COL_T0, COL_LENGTH, COL_NAME, COL_DESC };
	}

	/** @return true si la colonne (du modèle) contient une expression, avec complétion */
	public boolean isWithCompletion(int modelCol) {
		return modelCol == COL_T0 || modelCol == COL_LENGTH;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every column is text, including start and length, which hold expressions rather than
		// numbers.
		return String.class;
	}

	/** Ajoute une ligne pour la période. */
	public void addPeriods(CvtPeriod period) {
		addRow(createRow(period));
	}

	/** Contenu de la ligne d'une période. */
	protected List<Object> createRow(CvtPeriod period) {
		List<Object> row = new ArrayList<>();
		row.add(period.getName());
		row.add(period.getDesc());
		row.add(getText(period.getFLProperty(CvtPeriod.PROP_T0)));
		row.add(getText(period.getFLProperty(CvtPeriod.PROP_LENGTH)));
		return row;
	}

	protected static String getText(FormatLogicals fl) {
		// A missing property or text gives an empty cell, never null.
		if (fl == null) {
			return "";
		}
		String txt = fl.getFormatedText();
		return txt == null ? "" : txt;
	}
}
