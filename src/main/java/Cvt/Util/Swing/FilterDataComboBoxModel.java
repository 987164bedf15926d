package Cvt.Util.Swing;

import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Collection.TreeRank;
import Util.Filter;
import Util.Txt.StringComparator;

import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * {@link FilterDataComboBoxModel} es un {@link ComboBoxModel} que filtra las instancias que deseemos de un {@link DataComboBoxModel} a visualizar.
 * <p>
 * La lista se actualiza en cada modificación del contenido del {@link DataComboBoxModel}
 */
public class FilterDataComboBoxModel extends AbstractListModel implements ComboBoxModel, ListDataListener
{
	protected Filter _filter;
	protected TreeRank _filteredModel;
	protected DataComboBoxModel _innerModel;
	
	
	public FilterDataComboBoxModel(DataManager dataManager, int type, String key, Object value)
	{
		// The inner model is editable and adds "" as its no-value entry. Elements are sorted as
		// strings.
		this(
			new DataComboBoxModel(dataManager,type).setNoValue("").setEditable(true) // on ajoute d'autorité une valeur ""
			, new FilterOnLogProperty(key, value)
			, new StringComparator() // TODO ajouter la possibilité d'utiliser un comparateur dédié à la propriété
		);
	}
	
	public FilterDataComboBoxModel(DataComboBoxModel innerModel, Filter filter, Comparator comparator)
	{
		_innerModel=innerModel;
		// This model listens to the inner model, so any change there rebuilds the filtered list
		// through modified().
		_innerModel.addListDataListener(this);
		_filter=filter;
		_filteredModel=new TreeRank(comparator);
		initFilteredModel();
	}
	
	protected FilterDataComboBoxModel(){} // pour dériver
	
	protected void initFilteredModel()
	{
		// The selection belongs to the inner model, so it is read before the rebuild and set again
		// afterwards. Clearing the filtered list must not lose the current choice.
		Object item=getSelectedItem();
		_filteredModel.clear();
		DataManager mng=_innerModel.getDataManager();
		// With no manager the filtered list stays empty, so after dispose() the combo box shows
		// nothing.
		if(mng==null)return;
		int size=_innerModel.getSize();
		Logical log;
		for(int i=0;i<size;i++)
		{
			log=_innerModel.getLogicalAt(i);
			// Rows with no Logical, such as the forced "" entry, are always left out, even when
			// the filter accepts everything.
			if((log!=null) && _filter.matchFilter(log))
			{
				Object o=_innerModel.getElementAt(i);
				_filteredModel.add(o); // TODO option pour ajouter le null, même si l'élément du DataModel n'y est pas
			}
		}
		setSelectedItem(item);
	}
	
	@Override
	public Object getSelectedItem(){return _innerModel.getSelectedItem();}
	@Override
	public void setSelectedItem(Object anItem){_innerModel.setSelectedItem(anItem);}
	
	@Override
	public int getSize(){return _filteredModel.size();}
	@Override
	public Object getElementAt(int index){return _filteredModel.get(index);}

	@Override
	public void intervalAdded(ListDataEvent e){modified();}
	@Override
	public void intervalRemoved(ListDataEvent e){modified();}
	@Override
	public void contentsChanged(ListDataEvent e){modified();}
	
	public void dispose(){setManager(null);}
	public void setManager(DataManager mng){_innerModel.setManager(mng);}
	public DataManager getDataManager(){return _innerModel.getDataManager();}
	
	public void modified()
	{
		// Listeners get the whole list as removed and then re-added, because the rebuilt filtered
		// list can differ anywhere. When the old or new list is empty, that event is skipped.
		int oldSize=_filteredModel.size();
		initFilteredModel();
		int newSize=_filteredModel.size();
		if(oldSize>0)fireIntervalRemoved(this, 0, oldSize-1);
		if(newSize>0)fireIntervalAdded(this, 0, newSize-1);
	}
}
