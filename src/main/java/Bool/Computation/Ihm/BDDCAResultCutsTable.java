package Bool.Computation.Ihm;

import Bool.Computation.BDDComputeTypes;

import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of the cut sets ({@link BDDCAResultCutsTableModel}), with the numbers formatted by the
 * digits of the document.
 */
public class BDDCAResultCutsTable extends CvtJXTableDigits
{
	private static final long serialVersionUID = 1L;

	public BDDCAResultCutsTable()
	{
		super();
		setStringAlphaNumeric(true);
	}

	/**
	 * @return true when the row filter of the user is active
	 */
	public boolean getUserFilterRowActivated()
	{
		return getUserRowFilterActivated();
	}

	/**
	 * The columns shown at first: the order and the text of the cuts, their probability and
	 * frequency when computed and, in the details mode, the event, its description and law and its
	 * probability when computed.
	 *
	 * @param withProba true when the probabilities are computed
	 * @param detailsMode true for a line per event
	 * @param computeType the type of cuts shown
	 * @param withFreq true when the frequencies are computed
	 * @return the filter of the columns
	 */
	public CvtJXTableColumnFilter createColFilter(final boolean withProba, final boolean detailsMode,
			final BDDComputeTypes computeType, final boolean withFreq)
	{
		// This list gives both the columns shown and their order. The order and the text of the
		// cut always come first.
		final List<Integer> cols = new ArrayList<>();
		cols.add(BDDCAResultCutsTableModel.IDX_ORDER);
		cols.add(BDDCAResultCutsTableModel.IDX_CUT);
		if (withProba)
			cols.add(BDDCAResultCutsTableModel.IDX_PROBA);
		if (withFreq)
			cols.add(BDDCAResultCutsTableModel.IDX_FREQ);
		if (detailsMode)
		{
			cols.add(BDDCAResultCutsTableModel.IDX_EVT);
			cols.add(BDDCAResultCutsTableModel.IDX_EVT_DESC);
			// The law column is shown only for the PRODUCTS type.
			if (computeType == BDDComputeTypes.PRODUCTS)
				cols.add(BDDCAResultCutsTableModel.IDX_EVT_LAW);
			if (withProba)
				cols.add(BDDCAResultCutsTableModel.IDX_EVT_PROBA);
		}
		final CvtJXTableColumnFilter filter = new CvtJXTableColumnFilter();
		filter.setSelectedColums(cols);
		filter.setPreferedOrder(cols);
		filter.setSortActivated(false);
		return filter;
	}

	/**
	 * Releases the copy of the cuts shown by the model.
	 */
	@Override
	public void trash()
	{
		// The model releases its copy of the cuts before the table's own cleanup. Any other kind
		// of model is left to the superclass.
		if (getModel() instanceof BDDCAResultCutsTableModel)
			((BDDCAResultCutsTableModel) getModel()).trash();
		super.trash();
	}
}
