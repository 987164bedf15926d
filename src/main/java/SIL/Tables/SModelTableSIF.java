package SIL.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.Doc.SSIF;
import SIL.Res.ResSIL;

import Util.DigitsFormater;

/**
 * Table model of the SIF (data type 501): number, name and description, then the results of each
 * SIF, read only: the SIL computed from its PFD or PFH, the SIL achieved (limited by the
 * architecture), the PFD or PFH, and the risk reduction factor.
 */
public class SModelTableSIF extends ModelTableLogWithDelegates
{
	public SModelTableSIF(Appl appl)
	{
		super(appl, 501);
	}

	@Override
	protected void addDelegates()
	{
		super.addDelegates();
		addDelegate(new ModelTableLogBasic(this));
		addDelegate(new SifResult(this, ResSIL.DLG_SIF_COMPUTED_VALUE_SIL, "computedSil", Integer.class) {
			@Override
			protected Object getResult(SSIF sif) {
				return sif.getComputedSil();
			}
		});
		addDelegate(new SifResult(this, ResSIL.DLG_SIF_ACHIEVEDVALUE, "achievedSil", Integer.class) {
			@Override
			protected Object getResult(SSIF sif) {
				return sif.getAchievedSIL();
			}
		});
		addDelegate(new SifResult(this, ResSIL.DLG_SIF_RESULTS, "pfdOrPfh", String.class) {
			@Override
			protected Object getResult(SSIF sif) {
				double value = sif.getPFDorPFH();
				// NaN or a negative value gives an empty cell rather than a number.
				if (Double.isNaN(value) || value < 0) {
					return "";
				}
				DigitsFormater formater = getDigitsFormater();
				// Without a formatter the raw double is printed, e.g. "PFD = 1.0E-4".
				String txt = (formater == null) ? String.valueOf(value) : formater.format(value);
				return (sif.isPFD() ? "PFD = " : "PFH = ") + txt;
			}
		});
		addDelegate(new SifResult(this, ResSIL.DLG_SIF_EXPVALUE_RRF, "rrf", String.class) {
			@Override
			protected Object getResult(SSIF sif) {
				double rrf = sif.getComputedRRF();
				// The RRF is shown only when finite and positive. Zero, negative, NaN and infinite
				// values leave the cell empty.
				if (Double.isNaN(rrf) || rrf <= 0 || Double.isInfinite(rrf)) {
					return "";
				}
				DigitsFormater formater = getDigitsFormater();
				return (formater == null) ? String.valueOf(rrf) : formater.format(rrf);
			}
		});
	}

	@Override
	public String getFullSavingProperty()
	{
		return "SIF";
	}

	/**
	 * A column of a result of the SIF, read only.
	 */
	private abstract static class SifResult extends ModelTableLogProp
	{
		private final Class<?> _class;

		/**
		 * @param baseTableModel the table of the SIF
		 * @param columnKeyName the resource of the title
		 * @param resultKey the name of the result (a result is no property of the SIF)
		 * @param clazz the class of the values
		 */
		SifResult(ModelTableLogAbstract baseTableModel, String columnKeyName, String resultKey, Class<?> clazz)
		{
			// The result key takes the place of a property name, though no SIF property holds it.
			// getValueAt is overridden to read the computed result instead.
			super(baseTableModel, columnKeyName, resultKey);
			_class = clazz;
			// getModificationCommand also returns null, so these columns never produce an edit.
			setEditable(false);
		}

		/**
		 * @param sif a SIF
		 * @return its result shown in the column
		 */
		protected abstract Object getResult(SSIF sif);

		@Override
		public Class getColumnClass(int column)
		{
			// Integer for the SIL columns, String for the formatted PFD/PFH and RRF.
			return _class;
		}

		/** The results are computed: they are not edited. */
		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int column)
		{
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object log = getLogical(rowIndex);
			// Rows that are not SIF give null.
			return (log instanceof SSIF) ? getResult((SSIF) log) : null;
		}
	}
}
