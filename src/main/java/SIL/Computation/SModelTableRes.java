package SIL.Computation;

import Bool.Computation.BDDDefaultCaseAnalysis;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.WithReportProp;
import SIL.Res.ResSIL;

import Util.DigitsFormater;

import java.util.function.Function;

/**
 * Base of the tables of the results of a computation of the SIL: one row per SIF (or per system
 * of SIF) of the computed document, with its requirements, its computed PFD or PFH, its risk
 * reduction factor, its SIL (computed, limited by the architecture, achieved) and the conclusion.
 * The subclasses choose the rows (SIF or systems) and the columns (PFD or PFH); the results are
 * read only.
 */
public abstract class SModelTableRes extends ModelTableLogWithDelegates
{
	/** The case analysis computed. */
	protected final BDDDefaultCaseAnalysis _ca;

	/**
	 * @param appl the application
	 * @param type the data type of the rows (501: SIF, 505: systems)
	 * @param ca the case analysis computed
	 */
	protected SModelTableRes(Appl appl, int type, BDDDefaultCaseAnalysis ca)
	{
		super(appl, type);
		_ca = ca;
	}

	/** @return the case analysis computed */
	public BDDDefaultCaseAnalysis getCaseAnalysis()
	{
		return _ca;
	}

	@Override
	protected void addDelegates()
	{
		// The result columns are added after the basic delegate of the logicals.
		super.addDelegates();
		addDelegate(new ModelTableLogBasic(this));
		addResultDelegates();
	}

	/** Adds the columns of the results. */
	protected abstract void addResultDelegates();

	/**
	 * Adds a column of a result.
	 *
	 * @param titleKey the resource of its title
	 * @param resultKey the name of the result
	 * @param clazz the class of its values
	 * @param result gives the value of a row
	 */
	protected final void addResult(String titleKey, String resultKey, Class<?> clazz, Function<WithReportProp, Object> result)
	{
		// The function is applied to the row on each read of a cell; its value is not kept.
		addDelegate(new ResultColumn(this, titleKey, resultKey, clazz, result));
	}

	// ==========================================================================
	// Results shared by the tables
	// ==========================================================================

	/**
	 * @param value a value (NaN or negative: none)
	 * @return its text in the format of the document
	 */
	protected final String format(double value)
	{
		// A NaN, infinite or negative value leaves the cell empty: -1 gives "".
		if (Double.isNaN(value) || Double.isInfinite(value) || value < 0)
		{
			return "";
		}
		DigitsFormater formater = getDigitsFormater();
		// Without a formatter the plain Java text of the value is shown, for example "1.0E-4".
		return (formater == null) ? String.valueOf(value) : formater.format(value);
	}

	/**
	 * @param var a SIF or a system
	 * @param key the requirement ("expvalue": SIL, "exprrf": RRF, "exppfh": PFH)
	 * @return the requirement, from the SRS of a SIF or from the system itself
	 */
	protected static Object getRequired(WithReportProp var, String key)
	{
		if (var instanceof SSIF)
		{
			SSIF sif = (SSIF) var;
			// A SIF holds its requirements in its SRS. Without an SRS the result is null, which
			// the String.valueOf callers show as the text "null".
			return (sif.getSRS() == null) ? null : sif.getSRS().getProperty(key);
		}
		// A system holds its requirements itself; a row that is not a logical has none.
		return (var instanceof Logical) ? ((Logical) var).getProperty(key) : null;
	}

	/**
	 * @param var a SIF
	 * @param partID a part of the SIF
	 * @return the SIL allowed by the architecture of the part
	 */
	protected static Object getMaxSilOfPart(WithReportProp var, SPart.PartID partID)
	{
		// Only a SIF has parts: a system gets an empty cell.
		if (!(var instanceof SSIF))
		{
			return "";
		}
		SPart part = ((SSIF) var).getPart(partID);
		// A SIF without this part also gets an empty cell.
		return (part == null) ? "" : part.getMaxSILOfArchitectureTxt();
	}

	/**
	 * A column of a result, read only.
	 */
	private static final class ResultColumn extends ModelTableLogProp
	{
		private final Class<?> _class;
		private final Function<WithReportProp, Object> _result;

		ResultColumn(ModelTableLogAbstract baseTableModel, String titleKey, String resultKey, Class<?> clazz,
				Function<WithReportProp, Object> result)
		{
			super(baseTableModel, titleKey, resultKey);
			_class = clazz;
			_result = result;
			// Every result column is read only, whatever the cell.
			setEditable(false);
		}

		@Override
		public Class getColumnClass(int column)
		{
			return _class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Logical log = getLogical(rowIndex);
			// A row that does not give report properties shows an empty (null) value.
			return (log instanceof WithReportProp) ? _result.apply((WithReportProp) log) : null;
		}

		/** The results are computed: they are not edited. */
		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int column)
		{
			return null;
		}
	}
}
