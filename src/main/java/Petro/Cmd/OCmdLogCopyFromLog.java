/*
 * Copies properties from a reference logical onto a list of target logicals, with extra rules when
 * the reference is a rotating machine. isCorrect drops, for each target, any property whose
 * reference value refers to that target, and warns using the property's table column label.
 * getPropertiesKeys can limit the copy to the property names given at construction.
 * getNotModifiablePropertiesKeys adds properties that must stay unchanged on the target, depending
 * on the reference type and the page types of both graphs.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.RecupLogicals;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.TableLog.PanelEditLog;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Tables.OModelTableRotatingMachine2;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCmdLogCopyFromLog extends CmdLogCopyFromLog
{
	protected String[] _specificProperties = null;

	public OCmdLogCopyFromLog(Document doc)
	{
		super(doc);
	}

	public OCmdLogCopyFromLog(Document doc, String... specificProperties)
	{
		super(doc);
		_specificProperties = specificProperties;
	}

	@Override
	protected boolean isCorrect(GRIFMessages msgs, ArrayList<Set<String>> keys)
	{
		if (!(_refLog instanceof OLogRotatingMachine))
		{
			return super.isCorrect(msgs, keys);
		}

		// Caches, per property key, the logicals found in the reference value, so each reference
		// value is compiled only once for all targets.
		Map<String, Set<Logical>> logUsedByProps = new HashMap<String, Set<Logical>>();
		RecupLogicals recup = new RecupLogicals();

		for (int i = 0; i < _toBeModifiedLog.size(); i++)
		{
			Logical toBeModified = _toBeModifiedLog.get(i);
			Set<String> keyForLog = keys.get(i);
			List<String> propsToRemove = new ArrayList<String>();

			for (String propKey : keyForLog)
			{

				Set<Logical> logUsed = logUsedByProps.get(propKey);
				if (logUsed == null)
				{
					Object refValue = _refLog.getProperty(propKey);

					recup.clear();
					// A value that is null or not a CompilFormater yields an empty set, so it
					// never triggers a loop warning.
					if (refValue != null && (refValue instanceof CompilFormater))
					{
						((CompilFormater) refValue).compilFormat(recup);
					}
					logUsed = new HashSet<Logical>(recup.getLogicals());
					logUsedByProps.put(propKey, logUsed);
				}

				if (logUsed.contains(toBeModified))
				{
					msgs.addWarning(ResCvt.msgFormat("DLG_MSG_COPY_LOG_LOOP_DETAILED_MF", _refLog, toBeModified, getPropertyName(propKey)));
					propsToRemove.add(propKey);
				}
			}
			// Keys are removed after the loop, not while iterating keyForLog. The caller's set for
			// this target is changed in place.
			keyForLog.removeAll(propsToRemove);

		}
		// A loop is not an error here: the offending properties are dropped and the copy goes on.
		return true;
	}

	public String getPropertyName(String propKey)
	{
		// Labels come from the table model of the edit panel obtained with 80. A property without
		// a column falls back to its raw key.
		PanelEditLog panel = _doc.getAppl().getTabbedPanelEdit(80);
		OModelTableRotatingMachine2 model = (OModelTableRotatingMachine2) panel.getModel();
		int idx = model.getColumnIdxForProp(propKey);
		if (idx < 0)
			return propKey;
		return model.getColumnName(idx);
	}

	@Override
	protected Set<String> getPropertiesKeys(Logical toBeModified, Logical ref)
	{
		Set<String> keys = toBeModified.getPropertiesKeys();
		// With no specific properties, or an empty list, every key of the target is copied.
		if (_specificProperties == null || _specificProperties.length == 0)
			return keys;
		Set<String> specSet = new HashSet<String>(Arrays.asList(_specificProperties));
		// Narrows the set in place to the keys listed at construction.
		keys.retainAll(specSet);
		return keys;
	}

	@Override
	public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified, Logical ref)
	{
		Set<String> notModifiableKey = super.getNotModifiablePropertiesKeys(toBeModified, ref);
		if (ref instanceof LogZoneGeo.WithZoneGeo)
			notModifiableKey.add("@ZoneGeo");

		if (!(ref instanceof OLogRotatingMachine))
			return notModifiableKey;

		notModifiableKey.add("Type");
		Mediator med = _doc.getMediator();
		int logPageType = med.getGraph(toBeModified).getParentPage().getPageType();
		ToolGraph refTg = ref.getDoc().getMediator().getGraph(ref);
		// A reference with no graph keeps only the Type protection added above.
		if (refTg == null)
			return notModifiableKey;
		int refPageType = refTg.getParentPage().getPageType();

		// Only for this pair of page types are the capacity and reliability keys also kept
		// unchanged on the target.
		if (logPageType == 1001 && refPageType == 1000)
			removePropsCapacity(notModifiableKey);

		return notModifiableKey;
	}

	/**
	 * Puts the six capacity-related keys into the set passed in, so the copy leaves those
	 * properties as they are on the target.
	 */
	private void removePropsCapacity(Set<String> keys)
	{
		keys.add("WithNkRel");
		keys.add("NkRel");
		keys.add("NkRelTo");

		keys.add("WithCapacityFlow");
		keys.add("CapacityFlowType");
		keys.add("CapacityFlow");
	}

}
