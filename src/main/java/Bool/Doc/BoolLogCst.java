package Bool.Doc;

import Bool.Res.ResAralia;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Parameter (constant) of the boolean models. Besides its value it may carry an uncertainty: the
 * law of the distribution of its value (property "Uncert", such as {@code uniform(1e-5, 1e-4)}),
 * used when the uncertainties are propagated and the property "UncertActivate" is set. A "macro"
 * parameter ("MacroParam") is written by its distribution wherever it is used, so each use is
 * drawn independently.
 */
public class BoolLogCst extends LogCst
{
	static final long serialVersionUID = 1L;

	/** Property. True when the uncertainty of the parameter is used. */
	public static final String PROP_UNCERT_ACTIVATE = "UncertActivate";
	/** Property. The law of the uncertainty (FormatLogicals). */
	public static final String PROP_UNCERT = "Uncert";
	/** Property. True when the parameter is a macro (its law is written at each use). */
	public static final String PROP_MACRO_PARAM = "MacroParam";

	/**
	 * A parameter without name, of value 0 and without unit.
	 */
	public BoolLogCst()
	{
		this(null, 0.0, CvtDimension.OTHER);
	}

	/**
	 * @param name the name of the parameter
	 * @param val its value
	 * @param dim its dimension
	 */
	public BoolLogCst(final String name, final double val, final CvtDimension dim)
	{
		super(name, val, dim);
		// The three properties get a value here, before any XML read. So isBoolProperty and
		// getFLProperty find one on a new parameter. The law starts as empty text.
		setProperty(PROP_UNCERT_ACTIVATE, new CvtBool(false));
		setProperty(PROP_MACRO_PARAM, new CvtBool(false));
		setProperty(PROP_UNCERT, new FormatLogicals(""));
	}

	@Override
	public Logical clone()
	{
		// The clone is built through the constructor so its default properties exist. copy then
		// replaces them with the values of this parameter.
		final BoolLogCst clone = new BoolLogCst();
		clone.copy(this);
		return clone;
	}

	/**
	 * An activated uncertainty needs its law.
	 */
	@Override
	public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts)
	{
		boolean result = super.isCorrect(mess, opts);
		// A law is required only when the uncertainty is activated. An empty law on an inactive
		// uncertainty passes the check.
		if (isBoolProperty(PROP_UNCERT_ACTIVATE))
		{
			final FormatLogicals uncert = getFLProperty(PROP_UNCERT);
			if (uncert == null || uncert.getText() == null || uncert.getText().trim().isEmpty())
			{
				GRIFMessageLog.addLogicalError(mess, this, ResAralia.getString("VERIFY_PARAM_UNCERTAINTY_EMPTY"));
				// The error is added to those of the super check, so both sets of messages are
				// reported.
				result = false;
			}
		}
		return result;
	}

	// ----------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------

	@Override
	public void writeAttributXML(final IndentWriter out) throws IOException
	{
		super.writeAttributXML(out);
		// Both flags use false as their default here, and readExternalXML reads them with the same
		// default. The two places must keep the same default.
		writePropertyXML(out, PROP_UNCERT_ACTIVATE, CvtBool.False);
		writePropertyXML(out, PROP_MACRO_PARAM, CvtBool.False);
	}

	@Override
	public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);
		readBoolPropertyXML(attMap, helper, PROP_UNCERT_ACTIVATE, false);
		readBoolPropertyXML(attMap, helper, PROP_MACRO_PARAM, false);
	}

	@Override
	protected void writeContentXML(final IndentWriter out) throws IOException
	{
		super.writeContentXML(out);
		final Object uncert = getProperty(PROP_UNCERT);
		// The law is written as content only when its text is not empty. hasContentXML must test
		// the same condition, or the element and its content disagree.
		if (uncert instanceof FormatLogicals && !((FormatLogicals) uncert).getText().isEmpty())
			writeFLRessource(out, PROP_UNCERT, "");
	}

	@Override
	protected boolean hasContentXML()
	{
		final Object uncert = getProperty(PROP_UNCERT);
		// This is the same condition as in writeContentXML. A parameter whose only content is its
		// law must still report content.
		return super.hasContentXML()
				|| (uncert instanceof FormatLogicals && !((FormatLogicals) uncert).getText().isEmpty());
	}
}
