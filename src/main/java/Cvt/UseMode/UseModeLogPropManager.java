/*
 * Reads each default property of a use mode from the document options, converts it to a Logical
 * property value, and compares it with or writes it into every matching Logical of the document.
 * getModifications only reports differences as INFO messages in diffs. The applyChanded paths and
 * applyModifications instead build modifier commands and run them at once. Every write happens
 * while the shared centralised use mode is switched to its system value, and the previous mode is
 * put back in a finally block.
 */
package Cvt.UseMode;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Cmd.DefaultCmdLogModifier;
import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;

import SIL.Doc.LogSILBDDVariable;

import Util.Appl.Option.OptionToolsInterface;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Utility class that allows the System to handle modifications of the {@link Logical} properties in a {@link CentralisedUseMode}.
 * 
 * 
 */
public class UseModeLogPropManager
{
	/**
	 * Shared centralised mode that is switched to its system value around each write and then
	 * restored.
	 */
	private final CentralisedUseMode _centralisedMode;

	/**
	 * Document in use
	 */
	private Document _doc;

	public UseModeLogPropManager(CentralisedUseMode modeManager)
	{
		super();
		_centralisedMode = modeManager;
	}

	public void changeDocument(Document doc)
	{
		_doc = doc;
	}

	/**
	 * Get all modifications of the Logical properties as requested by the given use Mode
	 * 
	 * @param mode
	 * @param doc
	 * @param diffs
	 */
	void getModifications(UseMode mode, Document doc, GRIFMessages diffs)
	{
		// Each default property is handled on its own, and diffs gathers the messages from all of
		// them.
		mode.getDefaultProperties().forEach(p -> this.getModifications(doc, diffs, p));
	}

	/**
	 * @param doc
	 * @param diffs
	 * @param property
	 */
	private void getModifications(Document doc, GRIFMessages diffs, DefaultProperty property)
	{
		// A null document or property adds no message.
		if (doc == null || property == null)
			return;
		Object optValue = doc.getDocOptions().getProperty(property.getOptKey(), property.getOptID());
		Object logValue = property.convertOptionToLogProp(optValue);
		getModificationsOnAllLogs(doc, diffs, property, logValue);
	}

	/**
	 * @param doc
	 * @param diffs
	 * @param property
	 * @param logValue
	 */
	private void getModificationsOnAllLogs(Document doc, GRIFMessages diffs, DefaultProperty property, Object logValue)
	{
		// Only Logicals of the property's data types are visited, and the class test below narrows
		// them to the property's Logical class and its subclasses.
		Iterator<Logical> itLogs = (Iterator<Logical>) doc.getLogicalManager().iterator(property.getDataTypes());
		while (itLogs.hasNext())
		{
			Logical log = itLogs.next();
			if (property.getLogClass().isAssignableFrom(log.getClass()))
			{
				Object oldValue = log.getProperty(property.getPropKey());
				// For a BDD variable, the value from getTrueProperty is compared instead of the
				// one from getProperty.
				if (log instanceof LogSILBDDVariable logBDD)
					oldValue = logBDD.getTrueProperty(property.getPropKey());
				Object newValue = logValue;
				// Equal values give no message, and isPropertyToModify can still reject unequal
				// ones.
				if (!CvtProperties.equals(oldValue, newValue))
				{
					if (property.isPropertyToModify(log, newValue, true))
					{
						String printableOldValue = this.toStringValue(oldValue);
						String printableNewValue = this.toStringValue(newValue);
						diffs.addMessage(new GRIFMessageLog(log, Level.INFO,
								ResCvt.msgFormat("USEMODE_LOG_MODIF_MSG",
										ResLogProp.getString(ResLogProp.getLogPropCode(property.getPropKey())).trim(),
										printableOldValue, printableNewValue)));
					}
				}
			}
		}
	}

	/**
	 * @param val
	 * @return
	 */
	private String toStringValue(Object val)
	{
		// Null and blank strings both print as "-", so "  " gives "-" while 3 gives "3".
		if (val == null)
			return "-";
		if (val instanceof String && ((String) val).isBlank())
			return "-";
		return String.valueOf(val);
	}

	/**
	 * Apply modifications of user mode preferences on the Logical properties
	 * 
	 * @param mode
	 * @param doc Document
	 */
	void applyChanded(UseMode mode, Document doc)
	{
		mode.getDefaultProperties().forEach(p -> this.applyChanded(doc, p));
	}

	/**
	 * Apply modifications of user mode preferences on the Logical properties
	 * 
	 * @param doc Document
	 * @param property
	 */
	private void applyChanded(Document doc, DefaultProperty property)
	{
		if (doc == null || property == null)
			return;
		Object optValue = doc.getDocOptions().getProperty(property.getOptKey(), property.getOptID());
		Object logValue = property.convertOptionToLogProp(optValue);
		applyModificationOnAllLogs(doc, property, logValue);
	}

	/**
	 * Apply modifications of user mode preferences on the Logical properties
	 * 
	 * @param doc Document
	 * @param property
	 */
	void applyChanded(Document doc, DefaultProperty property,
			@SuppressWarnings("exports") OptionToolsInterface newOpt)
	{
		if (doc == null || property == null)
			return;
		// Unlike the private overload, the value comes from the given option tool and not from the
		// document options.
		Object optValue = newOpt.getProperty();
		Object logValue = property.convertOptionToLogProp(optValue);
		applyModificationOnAllLogs(doc, property, logValue);
	}

	/**
	 * @param doc
	 * @param property
	 * @param logValue
	 */
	private void applyModificationOnAllLogs(Document doc, DefaultProperty property, Object logValue)
	{
		// setSystemValue returns the previous mode, which the finally block restores even on an
		// exception or the early return.
		UseMode oldMode = _centralisedMode.setSystemValue();
		try
		{
			// The command class needs a constructor taking a Document. Reflection failures are
			// caught and logged below.
			CmdLogModifier cmd = (CmdLogModifier) property.getCmdClass().getDeclaredConstructor(Document.class)
					.newInstance(doc);
			if (!(cmd instanceof DefaultCmdLogModifier cmdModRef))
			{
				Loggeur.log(Loggeur.SEVERE,
						"CmdLogModifier must be a DefaultCmdLogModifier to be used in an appl user mode");
				return;
			}
			// cmdModRef is a prototype that carries the key and the new value. Each matching
			// Logical gets its own clone, so there is one command per Logical.
			cmdModRef.setPropertyKey(property.getPropKey());
			cmdModRef.setNewProperty(logValue);
			CmdArray cmds = new CmdArray(doc);
			Iterator<Logical> itLogs = (Iterator<Logical>) doc.getLogicalManager().iterator(property.getDataTypes());
			while (itLogs.hasNext())
			{
				Logical log = itLogs.next();
				if (property.getLogClass().isAssignableFrom(log.getClass())
						&& property.isPropertyToModify(log, logValue, true))
				{
					DefaultCmdLogModifier cmdMod = cmdModRef.clone();
					cmdMod.setLogical(log);
					// firstdo applies the change right away, and the command is then added to
					// cmds.
					cmdMod.firstdo();
					cmds.add(cmdMod);
				}
			}
		}
		catch (Exception e)
		{
			Loggeur.log(e);
		}
		finally
		{
			_centralisedMode.setValue(oldMode);
		}
	}

	/**
	 * @param doc
	 * @param log
	 */
	public static Command applyModifications(Document doc, Logical log)
	{
		// The use mode is taken from the document, while the application's centralised mode is
		// held at its system value until the finally block.
		UseMode docMode = UseMode.getMode(doc);
		UseMode applMode = Appl.getAppl().getCentralisedUseMode().setSystemValue();
		CmdArray cmds = new CmdArray(doc);
		try
		{
			// Only the properties whose Logical class can be assigned from this Logical's class
			// are applied.
			Collection<DefaultProperty> props = docMode.getDefaultPropertiesForAssignable(log.getClass(), new HashMap<>());
			for (DefaultProperty property : props)
			{
				// If one property fails, the error is logged and the loop goes on with the next
				// property.
				try
				{
					Object optValue = doc.getDocOptions().getProperty(property.getOptKey(), property.getOptID());
					Object logValue = property.convertOptionToLogProp(optValue);
					CmdLogModifier cmd = (CmdLogModifier) property.getCmdClass().getDeclaredConstructor(Document.class)
							.newInstance(doc);
					if (!(cmd instanceof DefaultCmdLogModifier cmdModRef))
					{
						Loggeur.log(Loggeur.SEVERE,
								"CmdLogModifier must be a DefaultCmdLogModifier to be used in an appl user mode");
						continue;
					}
					cmdModRef.setPropertyKey(property.getPropKey());
					cmdModRef.setNewProperty(logValue);
					cmdModRef.setLogical(log);
					cmdModRef.firstdo();
					cmds.add(cmdModRef);
				}
				catch (Exception e)
				{
					Loggeur.log(e);
				}
			}
		}
		finally
		{
			Appl.getAppl().getCentralisedUseMode().setValue(applMode);
		}
		// Holds the commands already run, and is empty when no property was applied.
		return cmds;
	}
}
