package Bool.SRS.TableModel;

import Bool.LogProp.Requirement;
import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;

import Cvt.Appl;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableModelWithDataManager;

import SIL.Doc.SSIF;
import SIL.Util.SILComputationUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Synthesis of the safety requirement specifications of a document: for each one, the element
 * whose results it checks, the requirement, the SIL required and, when that element is a computed
 * safety function, the SIL reached, its PFDavg or PFHavg and whether the requirement is met.
 * The rows are read by {@link #init()} from the data manager given by
 * {@link #setDataManager(DataManager)}.
 */
@SuppressWarnings("serial")
public class SRSResultTableModel2 extends AbstractTableModel implements TableModelWithDataManager
{
	private static final String[] COLUMNS = { "SRS_RESULT_COL_SRS", "SRS_RES_REF_MODEL", "SRS_REQUIREMENT",
			"SRS_RESULT_REQUIRED_SIL", "SRS_RESULT_ACHIEVED_SIL", "SRS_RESULT_ACHIEVED_VALUE", "SRS_RESULT_CONCLUSION" };

	private final Appl _appl;
	private DataManager _mng;
	private final List<LogSRS> _rows = new ArrayList<>();

	/**
	 * @param appl the application
	 */
	public SRSResultTableModel2(final Appl appl)
	{
		_appl = appl;
	}

	/** @return the application */
	public Appl getAppl()
	{
		return _appl;
	}

	/**
	 * @param mng the data manager whose specifications are shown
	 */
	public void setDataManager(final DataManager mng)
	{
		_mng = mng;
	}

	@Override
	public DataManager getDataManager()
	{
		return _mng;
	}

	/** Reads the specifications of the data manager. */
	public void init()
	{
		_rows.clear();
		// Without a data manager, or when it collects nothing of the type, the table stays empty.
		if (_mng != null && _mng.collect(LogSRS.DATA_TYPE) != null)
		{
			for (final Iterator<? extends Logical> it = _mng.iterator(LogSRS.DATA_TYPE); it.hasNext();)
			{
				final Logical log = it.next();
				// Only LogSRS instances become rows; other logicals given for the type are
				// skipped.
				if (log instanceof LogSRS)
					_rows.add((LogSRS) log);
			}
		}
		// Fired even when no row was read, so a table showing old rows drops them.
		fireTableDataChanged();
	}

	@Override
	public Logical getLogical(final int row)
	{
		// An out-of-range row gives null instead of an exception, unlike getValueAt.
		return row >= 0 && row < _rows.size() ? _rows.get(row) : null;
	}

	@Override
	public int getRowCount()
	{
		return _rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(final int column)
	{
		return ResAralia.getString(COLUMNS[column]);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final LogSRS srs = _rows.get(rowIndex);
		final Logical ref = srs.getRefLogical();
		final Requirement req = srs.getRequirement();
		switch (columnIndex)
		{
			case 0:
				return srs.getUserUnderstandableName();
			case 1:
				return ref == null ? "" : ref.getUserUnderstandableName();
			case 2:
				return req.toString();
			case 3:
			{
				final int sil = srs.getRequieredSIL();
				return sil < 0 ? "" : Integer.valueOf(sil);
			}
			default:
				break;
		}
		// Columns 4 to 6 are filled only when the element checked is a safety function; any other
		// element leaves them empty.
		if (!(ref instanceof SSIF))
			return "";
		final SSIF sif = (SSIF) ref;
		try
		{
			final boolean isPFD = sif.isPFD();
			// The kind of the safety function chooses both the value computed and its label in
			// column 5.
			final double value = isPFD ? SILComputationUtils.getPFD(sif.getDoc(), sif)
					: SILComputationUtils.getPFH(sif.getDoc(), sif);
			// A NaN or negative value means no usable result, so all three result columns stay
			// empty.
			if (Double.isNaN(value) || value < 0)
				return "";
			switch (columnIndex)
			{
				case 4:
					return Integer.valueOf(sif.getAchievedSIL());
				case 5:
					return (isPFD ? "PFDavg = " : "PFHavg = ")
							+ srs.getDoc().getDocOptions().getFormater().format(value);
				default:
				{
					// The requirement is met only when three things hold: the value satisfies it,
					// the required SIL is not above what the architecture allows, and there is no
					// PST warning. For example, a required SIL 3 with an architecture limited to
					// SIL 2 gives KO even when the value satisfies the requirement.
					final boolean ok = req.isValid(sif, isPFD) && srs.getRequieredSIL() <= sif.getMaxSILOfArchitecture()
							&& srs.getPSTWarning() == null;
					return ResAralia.getString(ok ? "SRS_RESULT_OK" : "SRS_RESULT_KO");
				}
			}
		}
		catch (RuntimeException e)
		{
			// the safety function is not computed
			return "";
		}
	}
}
