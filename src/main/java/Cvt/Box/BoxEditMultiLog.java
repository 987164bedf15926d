package Cvt.Box;

import Cvt.Cmd.CmdArray;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Edition en masse des logicals choisis dans une table de logicals : chaque valeur modifiee est
 * donnee a tous les logicals choisis, et les commandes de modification sont rangees dans le tableau
 * de commandes donne (que l'appelant garde pour l'annulation, ou annule si la boite est annulee).
 */
public class BoxEditMultiLog extends BoxEditMultiTable
{
	private static final long serialVersionUID = 1L;

	/** Les commandes de modification. */
	private final CmdArray _cmds;

	protected BoxEditMultiLog(Window parent, CmdArray cmds, CvtJXTableLog table, int[] viewRows, boolean allCols)
	{
		super(parent, table, viewRows, allCols);
		_cmds = cmds;
	}

	/**
	 * @param parent la fenetre parente
	 * @param cmds le tableau ou sont rangees les commandes de modification
	 * @param table la table des logicals
	 * @param viewRows les lignes choisies (indices de la vue)
	 * @param allCols vrai pour proposer toutes les colonnes du modele, faux pour les seules colonnes affichees
	 * @return la boite d'edition en masse
	 */
	public static BoxEditMultiLog create(Window parent, CmdArray cmds, CvtJXTableLog table, int[] viewRows, boolean allCols)
	{
		return new BoxEditMultiLog(parent, cmds, table, viewRows, allCols);
	}

	@Override
	protected void applyValue(int modelCol, Object value)
	{
		ModelTableLogDocListener model = ((CvtJXTableLog) _table).getModelTableLog();
		List<Integer> modelRows = new ArrayList<Integer>();
		// The selected rows are view indices. The model needs model indices, which differ once the
		// table is sorted or filtered.
		for (int r : _viewRows)
			modelRows.add(_table.convertRowIndexToModel(r));
		// All rows go in one call, so every modification command lands in _cmds.
		model.setValuesForLogs(_cmds, value, modelRows, modelCol);
	}
}
