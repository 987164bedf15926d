/*
 * Specialises copying properties from a reference logical for generic connect targets. The
 * upstream and downstream order properties are marked as not modifiable, and the reference's
 * generic model property keys are added to the copied keys. The copy is refused when the reference
 * reaches a target through those orders.
 */
package Flex.Cmd;

import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Document;
import Cvt.Logical.Filter.LogFinderFilterProps;
import Cvt.Logical.FormatLogicals.LogFinderCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Flex.Doc.ULogConnectGeneric;

import Petro.Util.GenericPropDefine;
import Petro.Util.OLogBlocGenericUtils;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UCmdLogCopyFromLog extends CmdLogCopyFromLog {

	public UCmdLogCopyFromLog(Document doc) {
		super(doc);
	}
	
	@Override
	public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified, Logical ref) {
		Set<String> set = super.getNotModifiablePropertiesKeys(toBeModified, ref);
		if (toBeModified instanceof ULogConnectGeneric) {
			// The order properties stay protected on generic connect targets.
			set.add("AmontOrder");
			set.add("AvalOrder");
		}
		return set;
	}
	
	@Override
	protected Set<String> getPropertiesKeys(Logical toBeModified, Logical ref) {
		Set<String> set = super.getPropertiesKeys(toBeModified, ref);
		if (toBeModified instanceof ULogConnectGeneric) {
			// The generic keys come from the reference, so its model properties are offered for
			// copying.
			Map<String,GenericPropDefine> map = OLogBlocGenericUtils.getModelProperties(ref);
			set.addAll(map.keySet());
		}		
		return set;
	}
	
	@Override
	protected boolean isCorrect(GRIFMessages msgs, ArrayList<Set<String>> keys) {
		Set<Logical> usedByRef = new HashSet<Logical>();
		// Collects every logical that the reference reaches through its AmontOrder and AvalOrder
		// properties.
		LogFinderCompiler compiler = new LogFinderCompiler(usedByRef, _refLog);
		compiler.setFilter(new LogFinderFilterProps("AmontOrder", "AvalOrder"));
		_refLog.compilFormat(compiler);
		
		for (int i = 0; i < _toBeModifiedLog.size(); i++) {
			Logical toBeModified = _toBeModifiedLog.get(i);
			// The first target found in that set adds a loop error and stops the check.
			if (usedByRef.contains(toBeModified)) {
				msgs.addError(ResCvt.msgFormat("DLG_MSG_COPY_LOG_LOOP_MF", _refLog, toBeModified));
				return false;
			}
		}
		return true;
	}
}
