/*
 * Undoable command that rewrites a variable's definition together with its profiles, condition and
 * model data. It is built either from one property key and value, or from a map holding at most
 * one non-null entry besides Init. firstdo expands that key into four sub-commands run as one
 * failable array, and getEditorCellValue rebuilds the same map shape for an editor. Commands given
 * through setOtherCmds are not run here; they are undone after the sub-commands and redone before
 * them.
 */
package Petro.Cmd;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.CmdLogModifierCloneable;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.OLogVar;

import Util.Bean.CvtNumber;

import java.util.HashMap;
import java.util.Map;

public class CmdLogModifierForVar extends AbstractCmdListLogModifier implements CmdLogModifierCloneable {
	private CmdArray _otherCmds;

public CmdLogModifierForVar(Document doc) {
	super(doc);
}
/** cree un edit d'un élément de base
 *@param doc le document à modifier
*/
public CmdLogModifierForVar(Document doc,OLogVar var,Map<String, Object> mapDefines) {
	super(doc);
	_log=var;
	// Keeps the single non-null entry other than Init, and the asserts reject a second one.
	for (Map.Entry<String, Object> entry : mapDefines.entrySet()) {
		String propKey=entry.getKey();
		Object propValue=entry.getValue();
		if (propValue!=null && !"Init".equals(propKey)) {
			assert _nVal==null;
			assert _key==null;
			_nVal=propValue;
			_key=propKey;
		}
	}
	// Init is used only when no other entry was set, and it is taken even if its value is null.
	if (_key==null && mapDefines.containsKey("Init")) {
		_key="Init";
		_nVal=mapDefines.get("Init");
	}
	assert _key!=null;
}
/** cree un edit d'un élément de base
 *@param doc le document à modifier
 *@param var la variable a modifier
  *@param propKey le nom de la propriete a modifier
  *@param nVal la nouvelle valeur de la propriete 
*/
public CmdLogModifierForVar(Document doc,OLogVar var,String propKey, Object nVal) {
	super(doc);
	assert propKey!=null;
	_log=var;
	_key=propKey;
	_nVal=nVal;
}
/**
 * Commands tied to this one for undo and redo only; firstdo never runs them.
 */
public void setOtherCmds(CmdArray cmds) {
	_otherCmds=cmds;
}
public CmdLogModifierForVar clone() {
	// The clone is built without _otherCmds.
	return new CmdLogModifierForVar(_doc,(OLogVar) _log,_key,_nVal);
}
public Object getEditorCellValue() {
	FormatLogicals flDefine = null;
	String init = null;
	FormatLogicals flProf = null;
	OConditionSet condSet = null;
	OModelDataSet modelData = null;
	// Only the slot for _key is filled from _nVal, and profils, condition and modeldata also set
	// Init to "0.0". For key "condition", the map is {Define=null, Init="0.0", profils=null,
	// condition=set, modeldata=null}.
	if ("Define".equals(_key)) flDefine = (FormatLogicals) _nVal;
	else if ("Init".equals(_key)) init=_nVal.toString();
	else if  ("profils".equals(_key)) {
		flProf = (FormatLogicals) _nVal;
		init = "0.0";
	} else if ("condition".equals(_key)) {
		condSet=(OConditionSet) _nVal;
		init = "0.0";
	} else if ("modeldata".equals(_key)) {
		modelData = (OModelDataSet) _nVal;
		init = "0.0";
	}	
		Map<String,Object> mapDefines = new HashMap<>();
		mapDefines.put("Define", flDefine);
		mapDefines.put("Init",init);
		mapDefines.put("profils", flProf);
		mapDefines.put("condition", condSet);
		mapDefines.put("modeldata", modelData);

	return mapDefines;
}

public void firstdo() {
	assert _key!=null;
	FormatLogicals flDefine = null;
	String init = null;
	FormatLogicals flProf = null;
	OConditionSet condSet = null;
	OModelDataSet modelData = null;
	// The domain gives the default number used as the definition text when the key is profils,
	// condition or modeldata.
	CvtDomain dom=(CvtDomain) _log.getProperty("Domain");
	if ("Define".equals(_key)) flDefine=((FormatLogicals) _nVal);
	else if ("Init".equals(_key)) init=_nVal.toString();
	else if  ("profils".equals(_key)) {
		flProf = (FormatLogicals) _nVal;
		init=CvtNumber.createDefaultNumber(dom).toString();
	} else if ("condition".equals(_key)) {
		condSet = (OConditionSet) _nVal;
		init=CvtNumber.createDefaultNumber(dom).toString();
	} else if ("modeldata".equals(_key)) {
		modelData = (OModelDataSet) _nVal;
		init=CvtNumber.createDefaultNumber(dom).toString();
	}
		// A fresh array is built on each call, and each sub-command is added so that a failure
		// rolls it back.
		_cmds=new CmdArrayFailable(_doc); 
		// For key profils, the definition code is the domain's default number text, the profile
		// sub-command receives the new profiles, and the condition and model-data sub-commands
		// receive null.
		String code= flDefine != null ? flDefine.getFormatedText() : init;
		OCmdLogChgLF cmdDef=new OCmdLogChgLF(_doc,(OLogVar) _log,code);
		((CmdArrayFailable) _cmds).add(cmdDef,CmdArrayFailable.RollBackMode.RollBack_On_Failure);

		CmdLogModifierFLOParamCompiler cmdProf=new CmdLogModifierFLOParamCompiler(_doc,_log,"profils",flProf);
		// type d'analyse des profils
		cmdProf.setParsingType(5);
		((CmdArrayFailable) _cmds).add(cmdProf,CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		CmdLogModifierFormatLogicalsExpression cmdCond=new CmdLogModifierFormatLogicalsExpression(_doc,_log,"condition",condSet);
		((CmdArrayFailable) _cmds).add(cmdCond,CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		CmdLogModifierFormatLogicalsExpression cmdData=new CmdLogModifierFormatLogicalsExpression(_doc,_log,"modeldata",modelData);
		((CmdArrayFailable) _cmds).add(cmdData,CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		// Runs the four sub-commands in the order they were added: definition, profiles,
		// condition, then model data.
		_cmds.firstdo();
	}

public void undo() {
	_cmds.undo();
	// Mirrors redo: the own sub-commands are undone first, then the other commands.
	if (_otherCmds!=null) _otherCmds.undo();
}

public void redo() {
	if (_otherCmds!=null) _otherCmds.redo();
	_cmds.redo();
}

public boolean isUndoable() {
	return true;
}
public String getXMLID() {
	return "Petro.Cmd.CmdLogModifierForVar";
}


}
