/*
 * Describes panels that let the user pick logicals. Callers set the data types shown in the tables
 * and in the tree, initialise the panel with the graphic and data managers, optionally restrict
 * the choices with a predicate, and then set and read back the selection.
 */
package Cvt.Box;

import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import java.util.List;
import java.util.function.Predicate;

public interface IPanelSelectLogicals {
	
	public void setInTablesDataTypes(DataManager logicalManager, int[] allowedTypes);
	public void setInTreeDataTypes(DataManager logicalManager, int[] allowedTypes);
	
	public void init(GraphManager gm, DataManager lm);
	public void setAllowedFilter(Predicate allowedFilter);
	
	public void setSelectedItems(List<Logical> oldLogEvents);
	public List<Logical> getSelectedItems();
}
