package Cvt.Logical.Filter;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableModelWithLogical;

import Util.Filter;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/**
 * <p>
 * Filtre des Logicals qui n'ont pas de graphique : les donnees qui ne sont posees sur aucune page.
 * Il s'emploie sur des objets (un Logical) ou sur les lignes d'une table de Logicals.
 * </p>
 */
public class LogFilterLogWithoutGraph extends RowFilter<Object, Integer> implements Filter
{
	/**
	 * @return vrai si l'objet est un Logical sans graphique
	 */
	@Override
	public boolean matchFilter(final Object obj)
	{
		// Objects that are not Logicals, null among them, never pass.
		if (!(obj instanceof Logical))
		{
			return false;
		}
		Logical log = (Logical) obj;
		Document doc = log.getDoc();
		// A logical outside any document cannot have a graphic.
		if (doc == null || doc.getMediator() == null)
		{
			return true;
		}
		// Passes only when the mediator has no graphic for this Logical.
		return doc.getMediator().getGraph(log) == null;
	}

	/**
	 * La ligne passe si son Logical n'a pas de graphique. Le Logical est celui du modele de table
	 * de Logicals, a defaut la valeur de la premiere colonne.
	 */
	@Override
	public boolean include(final Entry<? extends Object, ? extends Integer> entry)
	{
		Object model = entry.getModel();
		Integer row = entry.getIdentifier();
		if (model instanceof TableModelWithLogical && row != null)
		{
			TableModelWithLogical tableModel = (TableModelWithLogical) model;
			// The row is bounded by the row count only when the model is also a TableModel. Rows
			// outside that range fall through to the first-column test.
			if (row.intValue() >= 0 && (!(model instanceof TableModel) || row.intValue() < ((TableModel) model).getRowCount()))
			{
				return matchFilter(tableModel.getLogical(row.intValue()));
			}
		}
		// Without a table of logicals, the first column is tried.
		return entry.getValueCount() == 0 || matchFilter(entry.getValue(0));
	}
}
