package Bool.Computation.Cuts;

import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.Cuts.Filters.FactoryCutFilters;
import Bool.Computation.Cuts.Sorters.CutSorters;
import Bool.Computation.Ihm.BDDCAResultCutsTableModel;

import Computation.EngineComputeHelper;

import Cvt.Document;

import Util.FilterComposite;
import Util.Logging.Loggeur;

import java.io.IOException;

import javax.swing.table.TableModel;

/**
 * The cut sets of a target held in the compact form of {@link CutsBytesHelperByOrder}. The table
 * models shown are built on copies of the helper, filtered, sorted and limited as asked.
 */
public class BDDCAResultCutsBytes extends BDDCAResultCuts
{
	private BDDDefaultCaseAnalysis	_ca;
	private EngineComputeHelper		_computeHelper;
	private CutsBytesHelperByOrder	_helper;
	/** True for cuts converted from the results of older versions. */
	private boolean					_cutsXML	= false;
	/** The models built on copies of the cuts, released by {@link #trash()}. */
	private final java.util.List<BDDCAResultCutsTableModel>	_models	= new java.util.ArrayList<>();

	public BDDCAResultCutsBytes()
	{
		super();
	}

	/**
	 * @param ca the case analysis
	 * @param computeHelper the helper of the document (to find the targets of the events)
	 * @param helper the cuts
	 */
	public void init(final BDDDefaultCaseAnalysis ca, final EngineComputeHelper computeHelper, final CutsBytesHelperByOrder helper)
	{
		_ca = ca;
		_computeHelper = computeHelper;
		_helper = helper;
		if (_helper != null && getCutCount(true) < 0)
		{
			setCutCount(_helper.getNbCuts(), true);
			int maxOrder = 0;
			for (Order o : _helper.getOrders())
				maxOrder = Math.max(maxOrder, o.order);
			final long[] orders = new long[maxOrder + 1];
			for (Order o : _helper.getOrders())
				orders[o.order] = o.cutsCount;
			setOrders(orders, true);
			if (getCutCount(false) < 0)
			{
				setCutCount(_helper.getNbCuts(), false);
				setOrders(orders, false);
			}
		}
	}

	/**
	 * @return the cuts, null once trashed
	 */
	public CutsBytesHelperByOrder getHelper()
	{
		return _helper;
	}

	public BDDDefaultCaseAnalysis getCA()
	{
		return _ca;
	}

	public EngineComputeHelper getComputeHelper()
	{
		return _computeHelper;
	}

	public void setCutsXML(final boolean cutsXML)
	{
		_cutsXML = cutsXML;
	}

	public boolean isCutsXML()
	{
		return _cutsXML;
	}

	/**
	 * @return the sum of the probabilities of the cuts kept, -1 when their probabilities are not
	 *         computed
	 */
	public double getSumProbaCuts()
	{
		if (_helper == null || _ca == null || !_ca.getParams().isProperty("Aralia", "CutsProba"))
			return -1;
		double sum = 0.0;
		final int nb = _helper.getNbCuts();
		for (int i = 0; i < nb; i++)
		{
			final double p = _helper.getCutProba(i);
			if (!Double.isNaN(p))
				sum += p;
		}
		return sum;
	}

	/**
	 * Builds the table of the cuts: the user filter is applied, then the sort, then the limit on
	 * the number of cuts or on the part of the sum of their probabilities.
	 *
	 * @param doc the document
	 * @param oldModel the model shown before (its copy of the cuts is released)
	 * @param detailsMode true for one line per event of each cut, false for one line per cut
	 * @param filter the row filter of the user, null for none
	 * @param sorter the sort
	 * @param limit the number of cuts shown, -1 for all
	 * @param weight the part (0 to 1) of the sum of the probabilities shown, -1 for all
	 * @return the model, null when the cuts are not available
	 */
	public TableModel getTableModel(final Document doc, final TableModel oldModel, final boolean detailsMode,
			final FilterComposite filter, final CutSorters sorter, final int limit, final double weight)
	{
		if (_helper == null)
			return null;
		CutsBytesHelper helper = _helper;
		try
		{
			if (filter != null && filter.isUseFull())
				helper = FactoryCutFilters.applyFilter(_helper, filter);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
		}
		if (sorter != null && sorter != CutSorters.ORDER)
			helper = helper.sort(sorter);
		if (limit >= 0)
			helper = helper.filterLimit(limit);
		else if (weight > 0.0 && weight < 1.0)
			helper = helper.filterWeight(weight);
		if (oldModel instanceof BDDCAResultCutsTableModel)
		{
			((BDDCAResultCutsTableModel) oldModel).trash();
			_models.remove(oldModel);
		}
		final BDDCAResultCutsTableModel model = new BDDCAResultCutsTableModel(doc, this, helper, detailsMode);
		_models.add(model);
		return model;
	}

	/**
	 * Releases the copies of the cuts made for the tables shown (the cuts themselves stay, the
	 * result may be shown again).
	 */
	public void trash()
	{
		for (BDDCAResultCutsTableModel model : _models)
			model.trash();
		_models.clear();
	}
}
