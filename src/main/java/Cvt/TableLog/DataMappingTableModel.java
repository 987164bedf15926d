package Cvt.TableLog;

import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.ConflictRename;

import Util.Collection.Comparator.AlphaNumComparator;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Modele de table pour le mapping des donnees vers un manager destination.
 */
public class DataMappingTableModel extends CvtDefaultTableModel
{
	//colonne de gris: le type de la donnee
	public static final int TABLE_COL_TYPE = 0;
	//colonne de gris: Nom de la donnee que l'on ajoute.
	public static final int TABLE_COL_NAME = 1;
	//colonne bleue, new
	public static final int TABLE_COL_NEW = 2;
	//colonne bleue, nom de la nouvelle donnee.
	public static final int TABLE_COL_NEW_NAME = 3;
	//colonne blanche = reutilisation
	public static final int TABLE_COL_EXISTING = 4;
	//colonne blanche: nom de la donnee de destination en cas de reutilisation.
	public static final int TABLE_COL_SELECT = 5;

	/**
	 * Le mode d'affichage pour cette table;
	 */
	private int _displayMode = DISPLAY_USE_EXISTING;

	/**
	 * Mode d'affichage pour l'affichage de l'utilisation des donnees existante si possible.
	 */
	public static final int DISPLAY_USE_EXISTING = 1;
	/**
	 * Mode d'affichage pour forcer l'utilisation des donnees generes.
	 */
	public static final int DISPLAY_GENERATED = 2;
	/**
	 * Mode d'affichage pour les palettes d'edition manuelles. Les donnees existante doivent etre utilisees si possible.
	 * Mais elles ne seront pas modifiables
	 */
	public static final int DISPLAY_MANUAL = 3;

	/**
	 * Reference sur le composant parent.
	 */
	private Component _parent;


	/**
	 * Le manager de donnees principal.
	 */
	private DataManager _destManager;

	/**
	 * Les conflit de noms.
	 */
	private Map<Logical, ConflictRename> _conflicts;

	/**
	 * Construction du model qui est etablit selon les parametres.
	 *
	 * @param parent Reference sur le composant parent.
	 * @param destManager Manager de donnee destination.
	 * @param conflicts Map avec les informations relatif au conflit.
	 *         La cle est le logical dans le manager source et la valeur ConflictRename.
	 */
	public DataMappingTableModel(Component parent, DataManager destManager, Map<Logical, ConflictRename> conflicts)
	{
		super();
		_parent = parent;
		_destManager = destManager;
		_conflicts = conflicts;

		setColumn(TABLE_COL_TYPE, ResCvt.getString("DLG_MODEL_COL_TYPE"), null);
		setColumn(TABLE_COL_NAME, ResCvt.getString("DLG_MODEL_COL_NAME"), null);
		setColumn(TABLE_COL_NEW, ResCvt.getString("DLG_MODEL_COL_NEW"), null);
		setColumn(TABLE_COL_NEW_NAME, ResCvt.getString("DLG_MODEL_COL_NEWNAME"), null);
		setColumn(TABLE_COL_EXISTING, ResCvt.getString("DLG_MODEL_COL_EXISTING"), null);
		setColumn(TABLE_COL_SELECT, ResCvt.getString("DLG_MODEL_COL_SELECT"), null);

		// Rows follow doOrder, not map iteration order, so data types come first, then switchable
		// types, then the rest, each sorted by type then name.
		List<Logical> orderedLogs = doOrder(conflicts.keySet());

		//Generate rows
		Set<String> forbiddenNames = new HashSet<String>();
		for(Logical log: orderedLogs)
		{
			Object[] row = new Object[this.getColumnCount()];
			// The row array is sized from getColumnCount, so the six setColumn calls above must
			// run first.
			configureRow(row,log,forbiddenNames);

			List<Object> newRow = Arrays.asList(row);
			addRow(newRow);
		}

	}

	/**
	 * Method utilise pour construire les donnees d'une ligne.
	 *
	 * @param row La ligne que l'on complete
	 * @param log Le Logical pour ligne consernee
	 * @param forbiddenNames les Noms interdits
	 */
	protected void configureRow(Object[] row, Logical log, Set<String> forbiddenNames)
	{
		int dataType = log.getDataType();
		boolean switchable = _destManager.isSwitchable(dataType);

		row[TABLE_COL_TYPE] = _destManager.getTypeName(dataType);
		row[TABLE_COL_NAME] = log;

		// A matching destination data is only looked up for switchable types; for the others the
		// row always starts as new.
		Logical similari = switchable ? findSimilari(_destManager, log) : null;

		//New
		row[TABLE_COL_NEW] = (similari == null);
		//New name
		String newName = getNewName(log,forbiddenNames);
		row[TABLE_COL_NEW_NAME] = newName;
		// Added after generation so the next row's getNewName sees this name as taken.
		forbiddenNames.add(newName);

		//Existing
		row[TABLE_COL_EXISTING] = (similari != null);
		//select
		row[TABLE_COL_SELECT] = similari;
	}

	private static final Comparator __nameComparator = new LogComparatorName();

	/**
	 * Orders by data type, then by name within a type. The subtraction assumes data type values
	 * are small enough not to overflow.
	 */
	private static final Comparator __logComparator = new Comparator<Logical>()
	{
		public int compare(Logical o1, Logical o2)
		{
			if(o1.getDataType() == o2.getDataType())
			{
				return __nameComparator.compare(o1,o2);
			}
			return o1.getDataType()-o2.getDataType();
		}
	};

	/**
	 * Groups by category before sorting; a type that is both data and switchable goes into the
	 * data group only, since isData is tested first.
	 */
	private ArrayList<Logical> doOrder(Set<Logical> logs)
	{
		ArrayList<Logical> datas =  new ArrayList<Logical>();
		ArrayList<Logical> switchables =  new ArrayList<Logical>();
		ArrayList<Logical> others =  new ArrayList<Logical>();
		for(Logical log : logs)
		{
			int dataType = log.getDataType();
			if(_destManager.isData(dataType))
			{
				datas.add(log);
			}
			else if(_destManager.isSwitchable(dataType))
			{
				switchables.add(log);
			}
			else
			{
				others.add(log);
			}
		}
		Collections.sort(datas,__logComparator);
		Collections.sort(switchables,__logComparator);
		Collections.sort(others,__logComparator);

		ArrayList<Logical> orderedLogs = new ArrayList<Logical>();
		orderedLogs.addAll(datas);
		orderedLogs.addAll(switchables);
		orderedLogs.addAll(others);

		return orderedLogs;


	}

	/**
	 * Retourne le manager destination
	 * @return manager destination
	 */
	public DataManager getDataManager()
	{
		return _destManager;
	}

	/**
	 * Retourne si un log a un type different que celui source.
	 *
	 * @param log Logical test
	 * @return si ce log a un type different.
	 */
	public boolean isConflictType(Logical log)
	{
		ConflictRename c = _conflicts.get(log);
		// False when the log has no conflict entry; true only when the conflict records a type
		// other than the log's own.
		return c!=null && c.dataType.intValue()!=log.getDataType();
	}

	/**
	 * Retourne le type a utiliser pour un log de ce model.
	 *
	 * @param log C'est un log qui doit s'effectuer le lien d'un conflit.
	 * @return son type
	 */
	public int getConflictType(Logical log)
	{

		ConflictRename c = _conflicts.get(log);
		// Callers must pass a log that is a key of the conflict map; with assertions off, a
		// missing entry fails on the unboxing below.
		assert c!=null;
		return c.dataType;
	}


	/**
	 * Find a similarity in a manager for a logical
	 */
	private Logical findSimilari(DataManager mng, Logical log)
	{
		int type = log.getDataType();

		String name = log.getProperty("Name").toString();
		// Exact name match in the destination comes first.
		Logical similari = mng.findByName(type,name);
		if(similari!=null)
		{
			return similari;
		}

		List<String> typeNames = new ArrayList<String>();
		Iterator<? extends Logical> it = mng.iterator(type);
		while(it.hasNext())
		{
			Logical logType = it.next();
			typeNames.add(logType.getProperty("Name").toString());
		}
		// Names are sorted with the alphanumeric comparator, so the loop stops at the first name
		// not below the searched one, ignoring case.
		Collections.sort(typeNames,AlphaNumComparator.getInstance(true));
		for(String typeName : typeNames)
		{
			if(typeName.compareToIgnoreCase(name)>=0)
			{
				// The lookup repeats the search on the original name, not on typeName, so this can
				// still return null.
				return mng.findByName(type,name);
			}
		}

		return null;
	}



	/**
	 * Overwrite to disable editing
	 */
	public boolean isCellEditable(int row, int column)
	{

		if(column == TABLE_COL_TYPE )
		{
			return false;
		}
		if(column == TABLE_COL_NAME )
		{
			return false;
		}
		else if(column == TABLE_COL_NEW_NAME )
		{
			//name editable only if log selected
			return (Boolean) getValueAt(row, TABLE_COL_NEW);
		}
		else if(column == TABLE_COL_NEW || column == TABLE_COL_EXISTING)
		{
			Logical log = (Logical) getValueAt(row, TABLE_COL_NAME);
			// The new/existing checkboxes can only be toggled for types the destination can
			// switch.
			return  _destManager.isSwitchable(log.getDataType());

		}
		//select editable only if log selected
		else if(column == TABLE_COL_SELECT)
		{
			return (Boolean) getValueAt(row, TABLE_COL_EXISTING);
		}
		//others editable
		return true;
	}

	/**
	 * Retourne la classe des valeurs de chaque colonne.
	 */
	public Class<?> getColumnClass(int columnIndex)
	{

		switch(columnIndex)
		{
			case TABLE_COL_TYPE: return String.class;
			case TABLE_COL_NAME: return Logical.class;
			case TABLE_COL_NEW: return Boolean.class;
			case TABLE_COL_EXISTING: return Boolean.class;
			case TABLE_COL_NEW_NAME: return String.class;
			case TABLE_COL_SELECT: return Logical.class;
			default :return null;
		}

	}

	/**
	 * Definit le mode d'affichage de cette table.
	 *
	 * @param mode Le nouveau mode de la table.
	 */
	public void setDisplayMode(int mode)
	{
		if(_displayMode == mode)
		{
			return;
		}
		// Every row is refreshed because getValueAt computes columns from the mode.
		_displayMode = mode;
		//Il faudrait seulement envoyer les changement.
		fireTableDataChanged();
	}

	/**
	 * Retourne l'index de la ligne contenant un certain logical.
	 *
	 * @param logRef la reference
	 * @return son index.
	 */
	public int getRowIndex(Logical logRef)
	{
		int rowCount = getRowCount();
		for(int i = 0; i < rowCount; i++)
		{
			Logical log = (Logical) getValueAt(i, TABLE_COL_NAME);
			// Compares by identity, not equals; returns -1 when the log is in no row.
			if(log == logRef)
			{
				return i;
			}
		}
		return -1;
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// In this mode the stored new/existing/select cells are ignored; only the stored new name
		// is shown.
		if(_displayMode ==  DISPLAY_GENERATED)
		{
			if(columnIndex == TABLE_COL_NEW)
			{
				//new = true;
				return true;
			}
			else if(columnIndex == TABLE_COL_NEW_NAME)
			{
				//generation du nom de la donnee
				return (String) super.getValueAt(rowIndex, TABLE_COL_NEW_NAME);
			}
			else if(columnIndex == TABLE_COL_EXISTING)
			{
				//toujours pas de donnees existante si on est en mode DISPLAY_GENERATED
				return false;
			}
			else if(columnIndex == TABLE_COL_SELECT)
			{
				// pas de donnees pour le TABLE_COL_SELECT
				return null;
			}

		}

		else if(_displayMode == DISPLAY_USE_EXISTING)
		{
			// On affiche le comportement par defaut.
			Logical log = (Logical) super.getValueAt(rowIndex, TABLE_COL_NAME);
			int dataType = log.getDataType();
			//log de la colonne TABLE_COL_NEW
			//si y'a pas de donnees alors lecture seule et donc colonne TABLE_COL_NEW a vrai
			// 	pas de select, pas de colonne EXISTING , ok
			boolean hasDataForSwitch = _destManager.size(dataType) > 0;
			boolean switchable = hasDataForSwitch && _destManager.isSwitchable(dataType);

			if(columnIndex == TABLE_COL_NEW)
			{
				// Without data to switch to the row is new; otherwise the choice of the row is shown.
				return !switchable || (Boolean) super.getValueAt(rowIndex, TABLE_COL_NEW);
			}
			else if(columnIndex == TABLE_COL_NEW_NAME)
			{
				//valeur par defaut
				return super.getValueAt(rowIndex, TABLE_COL_NEW_NAME);
			}
			else if(columnIndex == TABLE_COL_EXISTING)
			{
				return switchable && (Boolean) super.getValueAt(rowIndex, TABLE_COL_EXISTING);
			}
			else if(columnIndex == TABLE_COL_SELECT)
			{
				//valeur par defaut
				return super.getValueAt(rowIndex, TABLE_COL_SELECT);
			}
		}
		// Reached for type and name columns, for other columns in DISPLAY_GENERATED, and for every
		// column in DISPLAY_MANUAL.
		return super.getValueAt(rowIndex, columnIndex);
	}



	/**
	 * Retourne la liste des nouveaux nom possible d'etre utilise dans le meme namespace d'un autre logical de la table.
	 *
	 */
	private List<String> getNewNamesForSameNamespace(Logical log, int row)
	{
		List<String> forbiddenNames = new ArrayList<String>();
		/* Get Name list of namespace of log.*/
		Set<Integer> dataTypes = _destManager.getDataTypesOfSameNamespace(log.getDataType());
		/* Parcours des autres lignes de la table */
		for(int r = 0; r < getRowCount(); r++)
		{
			Logical logRow = (Logical) getValueAt(r, TABLE_COL_NAME);
			if(logRow == log )
			{
				continue;
			}
			/*  Test du namespace */
			if(dataTypes.contains(logRow.getDataType()))
			{
				/*Si le type existe, recupere son nouveau nom */
				String value = (String) getValueAt(r, TABLE_COL_NEW_NAME);
				/* Ajoute son nom au nom interdit d'utilisation*/
				forbiddenNames.add(value);
			}
		}
		return forbiddenNames;
	}

	/**
	 * Calcul et retourne un nouveau nom qu'un certain logical peut utiliser tout en evitant des noms a eviter.
	 * @param log qui veut un nouveau nom
	 * @param forbiddenNames les nom a eviter
	 * @return le nouveau nom.
	 */
	protected String getNewName(Logical log, Set<String> forbiddenNames)
	{
		return _destManager.getNewName(log.getProperty("Name").toString(), log.getDataType(), forbiddenNames);
	}


	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		if(column == TABLE_COL_NEW)
		{
			super.setValueAt(aValue,row,column);
			//New name
			/*if we active the new , the new name can not be used.*/
			/*search a new free name*/
			if(((Boolean)aValue).booleanValue())
			{
				Logical log = (Logical) getValueAt(row, TABLE_COL_NAME);
				String value = (String)getValueAt(row, TABLE_COL_NEW_NAME);
				List<String> forbiddenNames = getNewNamesForSameNamespace(log, row);

				value = _destManager.getNewName(value, log.getDataType(), forbiddenNames);

				// Goes through the checks of the TABLE_COL_NEW_NAME branch, so an invalid or taken
				// name shows a message and is not stored.
				setValueAt(value, row, TABLE_COL_NEW_NAME);
			}
			return;
		}
		else if(column == TABLE_COL_NEW_NAME)
		{

			// A null value throws here, before the null test below can run.
			String name = aValue.toString();
			if((name == null) || (name.length() == 0))//Blocage d'une chaine nulle.
			{
				return;
			}
			Logical log = (Logical) getValueAt(row, TABLE_COL_NAME);
			// Keeping the source name is a no-op; the stored value is left unchanged.
			if(log.getProperty("Name").equals(name))
			{
				return;
			}

			/*Verification de la validite entre nom/format*/
			if(!_destManager.verifyName(log.getDataType(), name))
			{
				CvtOptionPane.showMessageDialog(_parent, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
				return;
			}

			/*Verification de l'existance dans le contexte source selon namespace*/
			if(_destManager.findByNamespace(log.getDataType(), name) != null)
			{
				CvtOptionPane.showMessageDialog(_parent, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
				return;
			}

			/*Verification de la presence namespace du nouveau nom d'une autre donnees de la table */
			List<String> forbiddenNames = getNewNamesForSameNamespace(log, row);
			if(forbiddenNames.contains(name))
			{
				CvtOptionPane.showMessageDialog(_parent, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
				return;
			}

		}
		super.setValueAt(aValue,row,column);

	}


}
