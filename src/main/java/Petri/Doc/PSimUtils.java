/*
 * Reads whether a transition is forced instantaneous. It looks up the type-108 attribute named
 * _ForcedInstantaneous and reads the transition's formatted value for it.
 */
package Petri.Doc;

import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

public abstract class PSimUtils
{
	public static final String _ATT_FORCED_INSTANTANEOUS  = "_ForcedInstantaneous"; 

	private PSimUtils(){}

	
	public static boolean isTransInstantaneousForced(PLogTrans logTr)
	{
		Document doc = logTr.getDoc();
		Attribut attrForcedInstantaneous = (Attribut)doc.getLogicalManager().findByName(108, _ATT_FORCED_INSTANTANEOUS);
		String isInstantaneous = ((FormatLogicals)logTr.getAttValue(attrForcedInstantaneous)).getFormatedText();
		// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
		// text gives false.
		return Boolean.valueOf(isInstantaneous);
	}


}
