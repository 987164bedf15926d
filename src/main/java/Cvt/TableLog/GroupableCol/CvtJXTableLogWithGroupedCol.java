package Cvt.TableLog.GroupableCol;

import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.Util.Swing.table.CvtJTableHeader;

import Util.Swing.Table.GroupableHeader.ColumnGroup;
import Util.Swing.Table.GroupableHeader.GroupableTableHeader;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table de logicals dont les colonnes groupées du modèle ({@link ModelTableLogWithDelegateWithGroupedCol})
 * sont montrées sous un titre de groupe commun. Les groupes sont reconstruits à chaque changement des
 * colonnes affichées ; un groupe ne regroupe que des colonnes affichées côte à côte.
 */
public class CvtJXTableLogWithGroupedCol extends CvtJXTableLog
{
	/** Sans titre de groupe quand toutes les colonnes affichées sont d'un même groupe. */
	private boolean _hideGroupsIfOnlyOneGroup = false;
	/** Sans titre de groupe pour un groupe d'une seule colonne affichée. */
	private boolean _hideGroupsIfOnlyOneCol = false;

	/**
	 * @param model le modèle à colonnes groupées (null pour une copie, voir {@link #clone()})
	 */
	public CvtJXTableLogWithGroupedCol(ModelTableLogWithDelegateWithGroupedCol model)
	{
		// The cast selects the parent constructor taking a ModelTableLogDocListener. A null model
		// passes through it, as clone() needs.
		super((ModelTableLogDocListener) model);
	}

	@Override
	protected CvtJTableHeader createDefaultTableHeader()
	{
		// updateColumnGroups only works on this header type. With any other header it does
		// nothing.
		return new GroupableTableHeader(this.columnModel, this);
	}

	/**
	 * @param hide vrai pour ne pas montrer de titre quand toutes les colonnes affichées sont d'un même groupe
	 */
	public void setHideGroupsIfOnlyOneGroup(boolean hide)
	{
		_hideGroupsIfOnlyOneGroup = hide;
		// The groups are rebuilt at once, so the flag applies without waiting for a column change.
		updateColumnGroups();
	}

	/**
	 * @param hide vrai pour ne pas montrer de titre au-dessus d'une seule colonne
	 */
	public void setHideGroupsIfOnlyOneCol(boolean hide)
	{
		_hideGroupsIfOnlyOneCol = hide;
		updateColumnGroups();
	}

	@Override
	public Cvt.Util.Swing.table.CvtJXTable clone()
	{
		CvtJXTableLogWithGroupedCol clone = new CvtJXTableLogWithGroupedCol(null);
		clone.copy(this);
		return clone;
	}

	@Override
	protected void copy(Cvt.Util.Swing.table.CvtJXTable src)
	{
		// The flags are set before super.copy, so any regrouping it triggers already sees them.
		if (src instanceof CvtJXTableLogWithGroupedCol)
		{
			_hideGroupsIfOnlyOneGroup = ((CvtJXTableLogWithGroupedCol) src)._hideGroupsIfOnlyOneGroup;
			_hideGroupsIfOnlyOneCol = ((CvtJXTableLogWithGroupedCol) src)._hideGroupsIfOnlyOneCol;
		}
		super.copy(src);
	}

	/**
	 * The groups follow every change of the shown columns.
	 */
	@Override
	public void updateRenderer()
	{
		super.updateRenderer();
		// Runs after super, so the groups are built from the columns as they now stand.
		updateColumnGroups();
	}

	/**
	 * Rebuilds the group titles from the shown columns.
	 */
	public void updateColumnGroups()
	{
		if (!(getTableHeader() instanceof GroupableTableHeader))
			return;
		final GroupableTableHeader header = (GroupableTableHeader) getTableHeader();
		// Groups are rebuilt from scratch on every call. The previous ColumnGroup objects are
		// dropped.
		header.clearColumnGroups();

		final TableModel model = getModel();
		if (model instanceof ModelTableLogWithDelegateWithGroupedCol)
		{
			final ModelTableLogWithDelegateWithGroupedCol grpModel = (ModelTableLogWithDelegateWithGroupedCol) model;
			final TableColumnModel cm = getColumnModel();

			// Runs of neighbouring shown columns of the same group, in display order.
			final Map<ColumnGroup, String> groups = new LinkedHashMap<ColumnGroup, String>();
			ColumnGroup current = null;
			String currentKey = null;
			// View columns are walked, so groups follow display order and hidden columns are
			// ignored.
			for (int i = 0; i < cm.getColumnCount(); i++)
			{
				final TableColumn col = cm.getColumn(i);
				final int modelCol = col.getModelIndex();
				String key = null;
				try
				{
					key = grpModel.isGrouped(modelCol) ? grpModel.getGroupKey(modelCol) : null;
				}
				catch (RuntimeException e)
				{
					// A delegate registered without a group key has no group.
					key = null;
				}
				if (key == null)
				{
					current = null;
					currentKey = null;
					continue;
				}
				// A new group starts after a key change or after an ungrouped column. For example,
				// keys A A B A give three groups: A, B, A.
				if (current == null || !key.equals(currentKey))
				{
					current = new ColumnGroup(grpModel.getGroupName(key));
					currentKey = key;
					// The map is keyed by group object, so two separate runs of one key stay two
					// entries.
					groups.put(current, key);
				}
				current.add(col);
			}

			// Counts as one group only if it covers every shown column. Three grouped columns out
			// of four shown do not count.
			final boolean onlyOneGroup = groups.size() == 1 && groups.keySet().iterator().next().getColumnCount() == cm.getColumnCount();
			if (!(onlyOneGroup && _hideGroupsIfOnlyOneGroup))
			{
				for (ColumnGroup g : groups.keySet())
				{
					if (_hideGroupsIfOnlyOneCol && g.getColumnCount() == 1)
						continue;
					header.addColumnGroup(g);
				}
			}
		}
		// Runs even when no group was added, so titles removed by clearColumnGroups disappear.
		header.revalidate();
		header.repaint();
	}
}
