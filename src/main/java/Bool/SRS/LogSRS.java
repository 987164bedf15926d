package Bool.SRS;

import Bool.LogProp.Requirement;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;

import SIL.Doc.RequestModeType;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;
import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A safety requirement specification (SRS, data type 55): the description of a safety function
 * (its location, its process safety time, its requirements on shut down, reset, bypass...) and the
 * target it must reach ({@link Requirement}, "requirementUser"). It refers to the element of the
 * model that computes the function ("resultRef": a safety function of the SIL module, a gate, a
 * state...) and to the global assumptions it relies on ("hypothesisSRS").
 * <p>
 * The descriptive properties are listed by {@link PropSRS}; the text ones are attributes of the
 * {@code <srs>} element, the expressions and the requirement are its sons.
 */
public class LogSRS extends Logical
{
	/** Data type of the SRS. */
	public static final int DATA_TYPE = 55;
	/** XML tag. */
	public static final String ID_XML = "srs";
	/** Base of the automatic names. */
	public static final String BASE_NAME = "Specif";

	/** Property: the element of the model whose results the SRS checks (FormatLogicals). */
	public static final String PROP_RESULT_REF = "resultRef";
	/** Property: the global assumptions of the SRS (FormatLogicals of type 110). */
	public static final String PROP_HYPOTHESIS = "hypothesisSRS";
	/** Property: the requirement given by the user ({@link Requirement}). */
	public static final String PROP_REQUIREMENT_USER = "requirementUser";
	/** Group of properties whose value may be given by a define plugin. */
	public static final String PROP_REQUIREMENT_PLUGIN_VALUE = "requirementPluginValue";

	public LogSRS()
	{
		super();
		setProperty(PROP_AUTONAME, new CvtBool(true));
		// Every property of PropSRS gets its default value, except the three old expectations.
		// These stay null, so they are not written unless they were read.
		for (final String prop : PropSRS.getProperties())
		{
			final Object dft = PropSRS.getDefaultValue(prop);
			// the old expectations of the safety functions are only kept when read
			if (!PropSRS.EXP_VALUE.equals(prop) && !PropSRS.EXP_RRF.equals(prop) && !PropSRS.EXP_PFH.equals(prop))
				setProperty(prop, dft);
		}
		setProperty(PROP_REQUIREMENT_USER, new Requirement());
		setProperty(PROP_RESULT_REF, new FormatLogicals(""));
		setProperty(PROP_HYPOTHESIS, new FormatLogicals(""));
	}

	@Override
	public Logical clone()
	{
		// The constructor sets the defaults first, and copy then overwrites them with the values
		// of this specification.
		final LogSRS clone = new LogSRS();
		clone.copy(this);
		return clone;
	}

	@Override
	public int getDataType()
	{
		return DATA_TYPE;
	}

	@Override
	public String getBaseName()
	{
		return BASE_NAME;
	}

	/**
	 * Creates a SRS for a safety function and links it to the function (its "resultRef"): the
	 * command is done and added to the commands.
	 * @param sif the safety function
	 * @param cmds the commands that receive the creation
	 * @return the SRS created
	 */
	public static LogSRS createCmdSRSLinkedSIF(final Logical sif, final CmdArray cmds)
	{
		final Document doc = sif.getDoc();
		final DataManager mng = doc.getLogicalManager();
		final LogSRS srs = new LogSRS();
		// The new identifier is the last one used for data type 55 plus one.
		srs.setProperty(PROP_ID, new CvtLong(mng.getLastID(DATA_TYPE) + 1L));
		final String baseName = BASE_NAME + "_" + sif.getExportID();
		// The name is "Specif_" plus the export ID of the function, e.g. "Specif_F1". If that name
		// is taken, the next available one built on "Specif_F1_" is used.
		final String name = mng.findByName(DATA_TYPE, baseName) == null ? baseName
				: mng.findAvailableName(baseName + "_", DATA_TYPE, 1L);
		srs.setProperty(PROP_NAME, name);
		// Automatic naming is switched off when the export ID differs from the name given here.
		if (!srs.getExportID().equals(name))
			srs.setProperty(PROP_AUTONAME, new CvtBool(false));
		final Object desc = sif.getProperty(PROP_DESC);
		if (desc != null)
			srs.setProperty(PROP_DESC, desc);
		srs.setProperty(PROP_RESULT_REF, FormatLogicals.createUnAttachedFormatLogicals(sif, srs));
		// The creation is done here, and the caller's CmdArray then undoes it together with its
		// other commands.
		final CmdLogDataAdd cmd = new CmdLogDataAdd(doc, mng, srs, true);
		cmd.firstdo();
		cmds.add(cmd);
		return srs;
	}

	/** @return the element of the model whose results the SRS checks, or null */
	public Logical getRefLogical()
	{
		final FormatLogicals fl = getFLProperty(PROP_RESULT_REF);
		return fl == null ? null : fl.getFirstLogical();
	}

	/**
	 * @return the requirement of the SRS: the value of the chosen define plugin when it gives a
	 *         requirement, else the one of the user; never null
	 */
	public Requirement getRequirement()
	{
		// The plugin value is used only when a choice key exists, a plugin is chosen, and that
		// plugin's property holds a Requirement. Any other case falls back to the user
		// requirement.
		final String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(DATA_TYPE, PROP_REQUIREMENT_PLUGIN_VALUE);
		if (choiceKey != null)
		{
			final Object pluginID = getProperty(choiceKey);
			if (pluginID != null && !pluginID.toString().isEmpty())
			{
				final Object value = getProperty(LogicalDefinePlugin.getLogPropKeyPlugin(pluginID.toString(), choiceKey));
				if (value instanceof Requirement)
					return (Requirement) value;
			}
		}
		Object req = getProperty(PROP_REQUIREMENT_USER);
		// A missing or wrongly typed user requirement is replaced by a new one and stored, so the
		// result is never null.
		if (!(req instanceof Requirement))
		{
			req = new Requirement();
			super.setProperty(PROP_REQUIREMENT_USER, req);
		}
		return (Requirement) req;
	}

	/** @return the demand mode of the function */
	public RequestModeType getRequestMode()
	{
		final Object mode = getProperty(PropSRS.REQUEST);
		// A missing or unknown demand mode is taken as PFD_LOW.
		return mode instanceof RequestModeType ? (RequestModeType) mode : RequestModeType.PFD_LOW;
	}

	/** @return the SIL required, -1 when it is unknown */
	public int getRequieredSIL()
	{
		return getRequirement().getRequiredSIL(this);
	}

	/** @return the RRF required (the inverse of the PFDavg required), -1 when it is unknown */
	public double getRequieredRRF()
	{
		final double rrf = getRequirement().getRequiredRRF(this);
		return Double.isNaN(rrf) ? -1 : rrf;
	}

	/** @return the PFHavg required, -1 when it is unknown */
	public double getRequieredPFH()
	{
		final double pfh = getRequirement().getRequiredPFH(this);
		return Double.isNaN(pfh) ? -1 : pfh;
	}

	/**
	 * @return the warning when the process safety time obtained exceeds the one required, null when
	 *         it is respected or when one of them is not given
	 */
	public String getPSTWarning()
	{
		final double required = getPSTInSeconds(PropSRS.EXP_PST, PropSRS.EXP_PST_TIMES);
		final double acquired = getPSTInSeconds(PropSRS.ACQ_PST, PropSRS.ACQ_PST_TIMES);
		if (Double.isNaN(required) || Double.isNaN(acquired))
			return null;
		// A time equal to the required one is respected.
		if (acquired <= required)
			return null;
		return ResAralia.getString("SRS_PST_NOT_RESPECTED");
	}

	private double getPSTInSeconds(final String prop, final String unitProp)
	{
		final Object value = getProperty(prop);
		// A blank or unparsable time gives NaN, which means "not given", and no warning is raised.
		if (value == null || value.toString().trim().isEmpty())
			return Double.NaN;
		final double val;
		try
		{
			val = Double.parseDouble(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
		final Object unit = getProperty(unitProp);
		// A TimeUnit is used as is and a missing unit means seconds. A unit name that is not
		// recognised leaves the value as it is, taken as seconds.
		final TimeUnit timeUnit = unit instanceof TimeUnit ? (TimeUnit) unit
				: unit == null ? TimeUnit.SECOND : TimeUnit.getUnit(unit.toString());
		// Both times are brought to seconds, so a required 2 minutes and an obtained 100 seconds
		// compare as 120 and 100.
		return timeUnit == null ? val : TimeUnit.SECOND.fromValue(val, timeUnit);
	}

	@Override
	public void compilFormat(final Cvt.Logical.FormatLogicals.FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		final FormatLogicals ref = getFLProperty(PROP_RESULT_REF);
		// Compilation stops at the first FormatLogicals whose action returns false.
		if (ref != null && !lfc.action(ref))
			return;
		final FormatLogicals hyp = getFLProperty(PROP_HYPOTHESIS);
		if (hyp != null && !lfc.action(hyp))
			return;
		final FormatLogicals value = getRequirement().getValueFL();
		// The value expression is compiled only when it is the very object held in the
		// requirement's value property.
		if (value != null && getRequirement().getProperty(Requirement.PROP_VALUE) == value)
			lfc.action(value);
	}

	@Override
	public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts)
	{
		boolean correct = super.isCorrect(mess, opts);
		final Requirement req = getRequirement();
		// A SIL requirement needs no numeric value. Any other kind must have a value, or the
		// specification is incorrect.
		if (!req.getType().isSILType() && Double.isNaN(req.getValue(this)))
		{
			GRIFMessageLog.addLogicalError(mess, this,
					ResAralia.msgFormat("SRS_ERROR_REQUIREMENT_VALUE_MF", getUserUnderstandableName()));
			correct = false;
		}
		return correct;
	}

	// ---------------------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------------------

	public String getXMLKey()
	{
		return ID_XML;
	}

	@Override
	public void writeExternalXML(final IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		writeFLRessource(out, PROP_RESULT_REF, "");
		writeFLRessource(out, PROP_HYPOTHESIS, "");
		// Only the user requirement is written here. The plugin values are written by
		// PluginLogProps.
		final Object req = getProperty(PROP_REQUIREMENT_USER);
		if (req instanceof Requirement)
		{
			((Requirement) req).writeLogPropertyXML(out, PROP_REQUIREMENT_USER);
			out.write("\n");
		}
		final AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
		if (atts != null)
			atts.writeExternalXML(out, PROP_ATTS);
		PluginLogProps.writeContentXML(out, this);
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLKey());
		out.write(">");
	}

	@Override
	public void writeAttributXML(final IndentWriter out) throws IOException
	{
		super.writeAttributXML(out);
		for (final String prop : PropSRS.getProperties())
		{
			final Object value = getProperty(prop);
			// Null properties, such as old expectations that were never read, are not written.
			if (value == null)
				continue;
			if (value instanceof Enum)
				writeEnumPropertyXML(out, prop);
			else
				writeStringPropertyXML(out, prop, true, "");
		}
		PluginLogProps.writeAttributXML(out, this, PROP_REQUIREMENT_PLUGIN_VALUE);
	}

	@Override
	public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);
		for (final String prop : PropSRS.getProperties())
		{
			// An absent attribute keeps the default set by the constructor.
			final Object value = attMap.get(prop);
			if (value == null)
				continue;
			// The kind decides whether the attribute is read as an enum or as text.
			switch (PropSRS.getKind(prop))
			{
				case REQUEST_MODE:
					setProperty(prop, CloneableLogProperties.createEnum(helper, RequestModeType.class, value.toString()));
					break;
				case TIME_UNIT:
					setProperty(prop, CloneableLogProperties.createEnum(helper, TimeUnit.class, value.toString()));
					break;
				default:
					readStringPropertyXML(attMap, helper, prop, true, "");
					break;
			}
		}
		PluginLogProps.readExternalXML(attMap, helper, this, PROP_REQUIREMENT_PLUGIN_VALUE);
	}
}
