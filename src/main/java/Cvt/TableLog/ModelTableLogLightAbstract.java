package Cvt.TableLog;

import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * Implémentation minimal et abstraite d'un modèle simple pour tableau de Logicals.
 * 
 * Les modifications directes ne sont pas autorisées.
 *
 */
public abstract class ModelTableLogLightAbstract extends DefaultTableModel
{

	// Attributs
	/**
	 * Les logicals du modèle, indexés par ligne.
	 */
	private HashMap<Integer, Logical> _logs;
	
	/**
	 * Les logicals qui ne peuvent pas changer de FlList, indexés par ligne.
	 */
	private HashMap<Integer, Logical> _logsDetach; 
	
	/**
	 * Constructeur de la classe.
	 */
	public ModelTableLogLightAbstract()
	{
		super();
		// Called from the superclass constructor path, before subclass fields are set, so
		// getColumnIdentifiers must not depend on subclass instance state.
		setColumnIdentifiers(getColumnIdentifiers());		
		// Both maps are keyed by row index; removing a row shifts the keys above it down by one.
		_logs = new HashMap<Integer, Logical>();
		_logsDetach = new HashMap<Integer, Logical>();
	}
	
	/****************************************************
	 * Choix de la largeur des colonnes
	 ***************************************************/
	/**
	 * Retourne la largeur préférée de la colonne donnée.
	 * @param col : l'indice de la colonne.
	 * @return la largeur de la colonne.
	 */
	public int getPreferredWidth(int col)
	{
		// -1 means no preferred width; subclasses override per column.
		return -1;
	}
	
	/**
	 * Retourne les identifiants des colonnes du tableau.
	 * @return les identifiants des colonnes.
	 */
	protected abstract Object[] getColumnIdentifiers();
	
	/**
	 * Cette fonction est décidée pour obtenir les informations à afficher dans le tableau pour un log donné.
	 * @param log : le log qui doit être affchier dans l'interface.
	 * @return le tableau d'objet (dans l'ordre des colonnes).
	 */
	protected abstract Object[] getRowValues(Logical log);
	
	// Gestion des logicals
	/**
	 * Retourne les logicals contenus dans le modèle, hors ceux qui ne peuvent pas changer de FlList.
	 * @return les logicals.
	 */
	public final List<Logical> getLogicals()
	{
		// Detached logicals are also in _logs, so they are subtracted here; removeAll uses equals,
		// not compareTo.
		List<Logical> logs = new ArrayList<Logical>(_logs.values());
		logs.removeAll(_logsDetach.values());
		return logs;
	}
	
	/**
	 * Indique si un log comparable est dans la liste de logicals.
	 * @param log : le log.
	 * @param logs : la liste de logicals.
	 * @return vrai si un log comparable suivant la comparaison est dans la liste.
	 */
	private boolean includeIn(Logical log, Collection<Logical> logs)
	{
		// Duplicates are detected with compareTo rather than equals, so two distinct objects that
		// compare as 0 count as the same logical.
		for(Logical logical: logs)
			if(logical.compareTo(log) == 0) 
				return true;
		return false;
	}
	
	/**
	 * Ajoute une ligne à la fin du modèle.
	 * L'ajout de la ligne ne sera pas fait si un log comparable est déjà dans le modèle.
	 * @param log : le log.
	 * @param detach : vrai si le log ne peux pas changer de FlList.
	 */
	public final void addLine(Logical log, boolean detach)
	{
		// A logical already present is ignored silently, and the detach flag is not updated for
		// it.
		if(!includeIn(log, _logs.values()))
		{
			// On ajoute la ligne en fin de modèle
			int index = getRowCount();
			// The row index is read before addRow, since addRow increments the row count; with 3
			// rows the new logical is stored under key 3.
			addRow(getRowValues(log));
			_logs.put(index, log);
			if(detach) _logsDetach.put(index, log);
		}
	}
	
	/**
	 * Ajoute une ligne à la fin du modèle.
	 * L'ajout de la ligne ne sera pas fait si un log comparable est déjà dans le modèle.
	 * @param log : le log.
	 */
	public final void addLine(Logical log)
	{
		addLine(log, false);
	}
	
	/**
	 * Supprimer la ligne spécifiée et réinitialise tous attributs de la ligne correspondant.
	 * @param idx : la ligne.
	 */
	public final void removeLine(int idx)
	{
		// A negative index is not filtered here and goes straight to removeRow.
		if(idx < getRowCount())
		{
			// On supprime la ligne
			removeRow(idx);
			
			// On réinitialise les attributs
			_logs.remove(idx);
			// Keys above idx are shifted down so each logical stays matched to its row.
			_logsDetach.remove(idx);
			shiftDown(_logs, idx);
			shiftDown(_logsDetach, idx);
		}
	}
	
	/**
	 * Décale d'une ligne vers le haut les clés supérieures à l'indice donné.
	 * @param map : la table indexée par ligne.
	 * @param idx : la ligne supprimée.
	 */
	private static void shiftDown(HashMap<Integer, Logical> map, int idx)
	{
		HashMap<Integer, Logical> shifted = new HashMap<Integer, Logical>();
		for(Map.Entry<Integer, Logical> e : map.entrySet())
			shifted.put(e.getKey() > idx ? e.getKey() - 1 : e.getKey(), e.getValue());
		map.clear();
		map.putAll(shifted);
	}
	
	/**
	 * Retourne vrai si le log correspondant à la ligne donnée ne peut pas changer de FlList.
	 * @param idx : la ligne.
	 * @return vrai si le log ne peut pas changer de FlList.
	 */
	public final boolean detachFromFl(int idx)
	{
		// The row bound is checked first so an index past the end returns false even if a stale
		// key remains in the map.
		if(idx < getRowCount()) return _logsDetach.containsKey(idx);
		
		return false;
	}
	
	/**
	 * {@link DefaultTableModel} non éditable.
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
}
