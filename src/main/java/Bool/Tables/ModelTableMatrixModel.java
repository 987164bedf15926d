package Bool.Tables;

import Bool.Doc.LogAcceptability;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropString;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Table of the risk matrix models (data type 57): name, identifier and description, then, read
 * only (a model is edited in its own box), its size, its key of risk and the acceptability levels
 * of its cells.
 */
@SuppressWarnings("serial")
public class ModelTableMatrixModel extends ModelTableLogWithDelegates
{
	public ModelTableMatrixModel(final Appl appl)
	{
		super(appl, LogMatrixModel.DATA_TYPE);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		addDelegate("size", new InfoColumn(this, "DLG_MATRIX_MODEL_SIZE", "MatrixSize")
		{
			@Override
			protected String getInfo(final LogMatrixModel model)
			{
				// For example, a model of 5 rows and 4 columns shows "5 x 4".
				return model.nbRows() + " x " + model.nbCols();
			}
		});
		addDelegate("riskKey", new InfoColumn(this, "DLG_RISK_KEY", "RiskKey")
		{
			@Override
			protected String getInfo(final LogMatrixModel model)
			{
				final MatrixCoeff key = model.getRiskKey();
				// A model without a key of risk shows an empty cell.
				return key == null ? "" : String.valueOf(key.getName());
			}
		});
		addDelegate("acceptabilities", new InfoColumn(this, "MENU_ACCEPTABILITIES_LEVEL", "Acceptabilities")
		{
			@Override
			protected String getInfo(final LogMatrixModel model)
			{
				// A LinkedHashSet keeps the order of the cells and lists a level shared by several
				// cells once: cells A, B, A give "A, B".
				final Set<String> names = new LinkedHashSet<>();
				for (final Logical cell : model.getAcceptabilities())
				{
					// Cells that are not acceptability levels, null ones included, are skipped.
					if (cell instanceof LogAcceptability)
						names.add(cell.getUserUnderstandableName());
				}
				return String.join(", ", names);
			}
		});
	}

	/** A read-only column giving an information on the model of the row. */
	private abstract static class InfoColumn extends ModelTableLogPropString
	{
		InfoColumn(final ModelTableMatrixModel table, final String columnKey, final String propKey)
		{
			super(table, columnKey, propKey);
			// The value is derived from the model, so the column is neither editable nor
			// batchable.
			setEditable(false);
			setBatchable(false);
		}

		protected abstract String getInfo(LogMatrixModel model);

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			final Logical log = getLogical(rowIndex);
			// A row that is not a matrix model shows an empty cell, and getInfo never gets null.
			return log instanceof LogMatrixModel ? getInfo((LogMatrixModel) log) : "";
		}

		@Override
		public boolean isCellEditable(final int r, final int c)
		{
			// Always read only, whatever the settings of the base class.
			return false;
		}
	}
}
