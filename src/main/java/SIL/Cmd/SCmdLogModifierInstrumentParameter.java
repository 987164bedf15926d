package SIL.Cmd;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import SIL.Doc.ParamsMode;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Changes a parameter of the failure rates of an instrument, and keeps its two descriptions in
 * step: the factorised one (lambda, dangerous failure fraction, diagnostic coverages) and the
 * developed one (lambda DU, DD, SU and SD). The description in use is the source, the other one is
 * computed from it. When the mode of the parameters changes, the new description is computed from
 * the old one. The key {@link #PROP_NON_PROP} changes nothing and only updates the computed
 * description (after a change of a constant used by the parameters, for example).
 */
public class SCmdLogModifierInstrumentParameter extends AbstractCmdListLogModifier
{
	/** Key of a modification that only updates the computed description. */
	public static final String PROP_NON_PROP = "PROP_NON_PROP";

	/** The factorised description. */
	private static final String[] FACTORISED_PROPS = { "Lambda", SLogComponentActuSensor.PROPERTY_DFF,
			SLogComponentActuSensor.PROPERTY_DC_D, SLogComponentActuSensor.PROPERTY_DC_S };

	/** The developed description. */
	private static final String[] DEVELOPED_PROPS = { SLogComponentActuSensor.PROPERTY_LAMBDA_DD,
			SLogComponentActuSensor.PROPERTY_LAMBDA_DU, SLogComponentActuSensor.PROPERTY_LAMBDA_SD,
			SLogComponentActuSensor.PROPERTY_LAMBDA_SU };

	/** Every property of the failure rates, in the two descriptions. */
	public static final Set<String> LAMBDA_PROPS;
	static
	{
		// The set is the union of both descriptions and is read-only.
		Set<String> props = new HashSet<String>(Arrays.asList(FACTORISED_PROPS));
		props.addAll(Arrays.asList(DEVELOPED_PROPS));
		LAMBDA_PROPS = Collections.unmodifiableSet(props);
	}

	public SCmdLogModifierInstrumentParameter(Document doc)
	{
		super(doc);
	}

	/**
	 * @param doc the document
	 * @param comp the component
	 * @param key the parameter changed ({@link #PROP_NON_PROP} for none)
	 * @param value its new value
	 */
	public SCmdLogModifierInstrumentParameter(Document doc, SLogComponent comp, String key, Object value)
	{
		super(doc, comp, key, value);
	}

	@Override
	public void firstdo()
	{
		if (_log == null)
		{
			withoutEffect = true;
			return;
		}
		// A null key or PROP_NON_PROP changes nothing and only recomputes the description that is
		// not in use.
		boolean changeProperty = _key != null && !PROP_NON_PROP.equals(_key);
		// Other components have no second description, so the change is applied alone.
		if (!(_log instanceof SLogComponentActuSensor))
		{
			if (changeProperty)
				_cmds.add(createChange(_log, _key, _nVal));
			_cmds.firstdo();
			return;
		}
		SLogComponentActuSensor comp = (SLogComponentActuSensor) _log;

		// For a mode change, the new description is computed before the mode is set, from the
		// values of the old mode. Setting the same mode again only rewrites the mode.
		if (SLogComponentActuSensor.PROPERTY_PARAMS_MODE.equals(_key))
		{
			ParamsMode oldMode = (ParamsMode) comp.getProperty(SLogComponentActuSensor.PROPERTY_PARAMS_MODE);
			ParamsMode newMode = (ParamsMode) _nVal;
			// the new description is computed from the one in use before the change
			String[] values = null;
			String[] props = null;
			if (oldMode != newMode)
			{
				if (newMode == ParamsMode.DEVELOPED)
				{
					values = comp.updateFromFactorisedMode(false);
					props = DEVELOPED_PROPS;
				}
				else if (newMode == ParamsMode.FACTORISED)
				{
					values = comp.updateFromDeveloppedMode(false);
					props = FACTORISED_PROPS;
				}
			}
			// The mode is set before the computed values are written.
			run(new CmdLogChgDataProperty<Object>(_doc, comp, _key, _nVal));
			if (values != null)
				setValues(comp, props, values);
			return;
		}

		if (changeProperty)
			run(createChange(comp, _key, _nVal));
		ParamsMode mode = (ParamsMode) comp.getProperty(SLogComponentActuSensor.PROPERTY_PARAMS_MODE);
		// The developed mode recomputes the factorised values; any other mode recomputes the
		// developed ones.
		if (mode == ParamsMode.DEVELOPED)
			setValues(comp, FACTORISED_PROPS, comp.updateFromDeveloppedMode(false));
		else
			setValues(comp, DEVELOPED_PROPS, comp.updateFromFactorisedMode(false));
	}

	/** Sets the computed description, when it could be computed. */
	private void setValues(SLogComponentActuSensor comp, String[] props, String[] values)
	{
		if (values == null)
			return;
		// The loop stops at the shorter of the two arrays.
		for (int i = 0; i < props.length && i < values.length; i++)
		{
			Object old = comp.getProperty(props[i]);
			// Values equal to the current text are skipped, so no empty command is added.
			if (old instanceof FormatLogicals && values[i].equals(((FormatLogicals) old).getText()))
				continue;
			run(new CmdLogModifierFormatLogical(_doc, comp, props[i], new FormatLogicals(values[i])));
		}
	}

	private Command createChange(Logical log, String key, Object value)
	{
		// A FormatLogicals value, or a string for a property held as FormatLogicals, goes through
		// the format command; anything else is a plain property change.
		if (value instanceof FormatLogicals)
			return new CmdLogModifierFormatLogical(_doc, log, key, (FormatLogicals) value);
		if (value instanceof String && log.getProperty(key) instanceof FormatLogicals)
			return new CmdLogModifierFormatLogical(_doc, log, key, new FormatLogicals((String) value));
		return new CmdLogChgDataProperty<Object>(_doc, log, key, value);
	}

	private void run(Command cmd)
	{
		// Each command runs before it is stored, so the next step reads the component as already
		// changed.
		cmd.firstdo();
		_cmds.add(cmd);
	}

	@Override
	public String getXMLID()
	{
		return SCmdLogModifierInstrumentParameter.class.getName();
	}

	@Override
	public SCmdLogModifierInstrumentParameter clone()
	{
		return new SCmdLogModifierInstrumentParameter(_doc, (SLogComponent) _log, _key, _nVal);
	}
}
