package Cvt.TableLog;

import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Util.Swing.FilterDataComboBoxModel;

import Util.Collection.TreeRank;
import Util.Filter;

import java.util.Comparator;

/**
 * Modele de combo filtre dont la premiere entree est toujours le noValue du modele interne.
 */
public class FilterDataComboBoxModelWithNoValue extends FilterDataComboBoxModel
{
	/**
	 * Constructeur.  
	 *
	 * @param model Le model qui contient la liste des donnees pour cette combo
	 * @param filter Le filtre.
	 */
	public FilterDataComboBoxModelWithNoValue(DataComboBoxModel model, FilterWithNoValue filter)
	{
		// Runs the protected constructor first so the sorted model exists before the inner model
		// and filter are set.
		this();
		setDataComboBoxModelLogWithNoValue(model);
		setFilterWithNoValue(filter);
		initFilteredModel();
	}

	/**
	 * Constructeur.
	 */
	protected FilterDataComboBoxModelWithNoValue()
	{
		super();
		Comparator comparator = new LogComparatorName()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				// The noValue entry always sorts first, before the name comparison.
				if(o1 == _innerModel.getNoValue())
				{
					return -1;
				}
				else if(o2 == _innerModel.getNoValue())
				{
					return 1;
				}
				return super.compare(o1, o2);
			}
		};
		_filteredModel = new TreeRank(comparator);
	}

	protected void setDataComboBoxModelLogWithNoValue(DataComboBoxModel model)
	{
		_innerModel = model;
		_innerModel.addListDataListener(this);
	}

	protected void setFilterWithNoValue(FilterWithNoValue filter)
	{
		_filter = filter;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSize()
	 */
	public int getSize()
	{
		// One slot is added for noValue, which getElementAt always returns at index 0.
		return super.getSize() + 1;//on ajoute le no value.
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		if(index == 0)
		{
			return _innerModel.getNoValue();
		}
		// Filtered entries are shifted by one to make room for noValue.
		return _filteredModel.get(index - 1);						//car la 1ere case est declarees de son propre chef.
	}

	public abstract class FilterWithNoValue implements Filter
	{
		public final boolean matchFilter(Object obj)
		{
			// noValue always passes, whatever matchFilterEx says.
			if(_innerModel.getNoValue() == obj)
			{
				return true;
			}
			return matchFilterEx(obj);
		}

		protected abstract boolean matchFilterEx(Object obj);

		/* (non-Javadoc)
		 * @see Util.Filter#isUseFull()
		 */
		public boolean isUseFull()
		{
			return true;
		}
	}

}
