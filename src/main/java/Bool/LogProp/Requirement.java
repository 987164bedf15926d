package Bool.LogProp;

import Bool.Res.ResAralia;
import Bool.Utils.SILUtils;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import SIL.Doc.SSIF;
import SIL.Util.SILComputationUtils;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CloneableLogProperty;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Xml.XMLAttributHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * The requirement of a safety requirement specification (SRS): the target the safety function
 * must reach. It is either a SIL (1 to 4), or a value of PFDavg, of RRF or of PFHavg given by an
 * expression ("value"). It is kept in the "requirementUser" property of the SRS and written as a
 * complex {@code <logprop>}:
 * {@code <logprop class="Bool.LogProp.Requirement" name="requirementUser" type="RRF"><propfl name="value">...</propfl></logprop>}.
 */
public class Requirement extends CvtProperties implements CloneableLogProperty
{
	/** Property: the {@link RequirementType}. */
	public static final String PROP_TYPE = "type";
	/** Property: the expression of the required value (PFDavg, RRF, PFHavg). */
	public static final String PROP_VALUE = "value";

	/** The kinds of requirement. */
	public enum RequirementType implements EnumWithDesc
	{
		/**
		 * The second argument is the SIL. 0 marks the value requirements, and isSILType relies on
		 * it.
		 */
		PFDAVG("SRS_REQUIREMENT_PFDAVG", 0),
		RRF("SRS_REQUIREMENT_RRF", 0),
		PFHAVG("SRS_REQUIREMENT_PFHAVG", 0),
		SIL1("SRS_REQUIREMENT_SIL1", 1),
		SIL2("SRS_REQUIREMENT_SIL2", 2),
		SIL3("SRS_REQUIREMENT_SIL3", 3),
		SIL4("SRS_REQUIREMENT_SIL4", 4);

		private final String _key;
		private final int _sil;

		private RequirementType(final String key, final int sil)
		{
			_key = key;
			_sil = sil;
		}

		/**
		 * @param sil a SIL (1 to 4; 0 or less gives SIL1, more than 4 gives SIL4)
		 * @return the requirement type of this SIL
		 */
		public static RequirementType getSilType(final int sil)
		{
			// Out-of-range SILs are clamped: 0 or less gives SIL1, more than 4 gives SIL4.
			if (sil <= 1)
				return SIL1;
			switch (sil)
			{
				case 2:
					return SIL2;
				case 3:
					return SIL3;
				default:
					return SIL4;
			}
		}

		/** @return true for the SIL requirements (no value) */
		public boolean isSILType()
		{
			return _sil > 0;
		}

		/** @return the SIL of a SIL requirement, 0 for the others */
		public int getSIL()
		{
			return _sil;
		}

		/** @return true for the requirements measured on the PFH (continuous or high demand) */
		public boolean isPFHType()
		{
			return this == PFHAVG;
		}

		@Override
		public String getDesc()
		{
			return ResAralia.getString(_key);
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			return values();
		}

		@Override
		public String toString()
		{
			return getDesc();
		}
	}

	/** A SIL 1 requirement. */
	public Requirement()
	{
		super();
		setProperty(PROP_TYPE, RequirementType.SIL1);
		// An empty expression rather than null, so a new requirement always has a value property.
		setProperty(PROP_VALUE, new FormatLogicals(""));
	}

	/**
	 * @param type the type of requirement
	 * @param value the expression of the value (ignored by the SIL requirements)
	 */
	public Requirement(final RequirementType type, final FormatLogicals value)
	{
		// The defaults are set first, so a null value keeps the empty expression.
		this();
		setProperty(PROP_TYPE, type);
		if (value != null)
			setProperty(PROP_VALUE, value);
	}

	@Override
	public Requirement clone()
	{
		// Properties are copied onto a fresh default instance.
		final Requirement clone = new Requirement();
		clone.copy(this);
		return clone;
	}

	/** @return the type, never null */
	public RequirementType getType()
	{
		final Object type = getProperty(PROP_TYPE);
		// Any other content of the property reads as SIL1.
		return type instanceof RequirementType ? (RequirementType) type : RequirementType.SIL1;
	}

	/** @return the expression of the value, or null */
	public FormatLogicals getValueFL()
	{
		final Object value = getProperty(PROP_VALUE);
		if (value instanceof FormatLogicals)
			return (FormatLogicals) value;
		// Other objects are read through their text.
		if (value != null)
			return new FormatLogicals(value.toString());
		return null;
	}

	/**
	 * Value of the requirement: the expression is evaluated with the parameters of the document of
	 * the SRS.
	 * @param srs the logical that holds the requirement (gives the document), may be null
	 * @return the value, NaN for a SIL requirement or an expression that cannot be evaluated
	 */
	public double getValue(final Logical srs)
	{
		if (getType().isSILType())
			return Double.NaN;
		final FormatLogicals fl = getValueFL();
		if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
			return Double.NaN;
		try
		{
			// Without a document only a plain number can be read. An expression then throws
			// NumberFormatException and gives NaN.
			if (srs == null || srs.getDoc() == null)
				return Double.parseDouble(fl.getText().trim());
			final EvaluateHelper evaluator = srs.getDoc().getLogicalManager().getEvaluateHelper();
			// an expression typed by the user is kept as text, with the names of the parameters
			final List<Logical> logs = fl.getLogicals();
			// With no parsed logicals, the text is evaluated directly.
			if (logs == null || logs.isEmpty())
				return evaluator.evaluate(fl.getText());
			return evaluator.evaluate(fl);
		}
		catch (GrifException | NumberFormatException e)
		{
			Loggeur.log(Loggeur.FINE, "Requirement value not evaluated: " + e.getMessage());
			return Double.NaN;
		}
	}

	/**
	 * SIL required: the SIL of a SIL requirement, else the SIL of the band of the value (a RRF gives
	 * the PFDavg 1/RRF).
	 * @param srs the logical that holds the requirement
	 * @return the SIL, -1 when the value is unknown
	 */
	public int getRequiredSIL(final Logical srs)
	{
		final RequirementType type = getType();
		if (type.isSILType())
			return type.getSIL();
		final double value = getValue(srs);
		if (Double.isNaN(value))
			return -1;
		switch (type)
		{
			case PFDAVG:
				return SILUtils.getSILfromPFD(value);
			case RRF:
				// A non-positive RRF gives -1. For example, RRF 500 gives PFDavg 0.002.
				return value <= 0 ? -1 : SILUtils.getSILfromPFD(1.0 / value);
			default:
				return SILUtils.getSILfromPFH(value);
		}
	}

	/**
	 * @param srs the logical that holds the requirement
	 * @return the PFDavg required (upper bound), NaN when the requirement is on the PFH
	 */
	public double getRequiredPFD(final Logical srs)
	{
		final RequirementType type = getType();
		if (type.isSILType())
			return SILUtils.getPFDfromSIL(type.getSIL());
		final double value = getValue(srs);
		switch (type)
		{
			case PFDAVG:
				return value;
			case RRF:
				// A non-positive RRF has no PFDavg.
				return value <= 0 ? Double.NaN : 1.0 / value;
			default:
				return Double.NaN;
		}
	}

	/**
	 * @param srs the logical that holds the requirement
	 * @return the RRF required (lower bound), NaN when the requirement is on the PFH
	 */
	public double getRequiredRRF(final Logical srs)
	{
		final double pfd = getRequiredPFD(srs);
		// For a SIL requirement this is 1 over the PFDavg bound of its SIL.
		return Double.isNaN(pfd) || pfd <= 0 ? Double.NaN : 1.0 / pfd;
	}

	/**
	 * @param srs the logical that holds the requirement
	 * @return the PFHavg required (upper bound), NaN when the requirement is on the PFD
	 */
	public double getRequiredPFH(final Logical srs)
	{
		final RequirementType type = getType();
		if (type.isSILType())
			return SILUtils.getPFHfromSIL(type.getSIL());
		if (type == RequirementType.PFHAVG)
			return getValue(srs);
		return Double.NaN;
	}

	/**
	 * Checks the requirement on the results of a SIF.
	 * @param sif the safety function, whose SRS holds this requirement
	 * @param isPFD true when the SIF is in low demand mode (measured by its PFDavg)
	 * @return true when the computed value reaches the requirement
	 */
	public boolean isValid(final SSIF sif, final boolean isPFD)
	{
		final RequirementType type = getType();
		// A SIL requirement compares the computed SIL only, whatever the demand mode.
		if (type.isSILType())
			return sif.getComputedSil() >= type.getSIL();
		final double value = getValue(sif.getSRS());
		if (Double.isNaN(value))
			return false;
		switch (type)
		{
			case PFDAVG:
				// A requirement on the wrong measure for the demand mode is never met. For
				// example, a PFDavg target on a SIF in high demand mode gives false.
				return isPFD && SILComputationUtils.getPFD(sif.getDoc(), sif) <= value;
			case RRF:
				return isPFD && sif.getComputedRRF() >= value;
			default:
				return !isPFD && SILComputationUtils.getPFH(sif.getDoc(), sif) <= value;
		}
	}

	@Override
	public String toString()
	{
		final RequirementType type = getType();
		if (type.isSILType())
			return type.getDesc();
		final FormatLogicals fl = getValueFL();
		return type.getDesc() + " " + (fl == null ? "" : fl.getFormatedText());
	}

	// ---------------------------------------------------------------------------------------
	// CloneableLogProperty
	// ---------------------------------------------------------------------------------------

	@Override
	public boolean isComplexProperty()
	{
		return true;
	}

	@Override
	public void writeLogPropertyXML(final IndentWriter out, final String propName) throws IOException
	{
		out.append("<logprop class=\"");
		out.append(getClass().getCanonicalName());
		out.append("\" name=\"");
		out.append(propName);
		out.append("\" ");
		out.append(PROP_TYPE);
		out.append("=\"");
		out.append(getType().name());
		out.append("\">\n");
		out.addIndent(1);
		final FormatLogicals fl = getValueFL();
		// SIL requirements write only the type attribute, and no value.
		if (fl != null && !getType().isSILType())
			LogXMLUtils.writeFLProperty(out, PROP_VALUE, fl);
		out.addIndent(-1);
		out.append("</logprop>");
	}

	/** The type is an attribute, the value is read by the {@code <propfl>} son. */
	@Override
	public CloneableLogProperty readLogPropertyXML(final Map atts, final XMLAttributHelper helper)
			throws SAXParseException
	{
		final Object type = atts.get(PROP_TYPE);
		// A missing type attribute leaves the current type, which is SIL1 for a new instance.
		if (type != null)
			setProperty(PROP_TYPE, CloneableLogProperties.createEnum(helper, RequirementType.class, type.toString()));
		return this;
	}
}
