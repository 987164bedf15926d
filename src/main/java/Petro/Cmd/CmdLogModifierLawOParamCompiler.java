/*
 * Command that replaces a law attached to an element, checking it through ComponentCheck and
 * compiling it with the data manager's compile helper set to a fixed parsing type and target.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierLawParamCompiler;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;

import java.awt.Component;

/** Modifie la loi associée à l'élément.
 */
public class CmdLogModifierLawOParamCompiler extends CmdLogModifierLawParamCompiler {
public CmdLogModifierLawOParamCompiler(Document doc,Logical log,String key,Law newVal) {
	super(doc, log, key, newVal);
}
public CmdLogModifierLawOParamCompiler(Document doc) {
	super(doc);
}

public CmdLogModifierLawOParamCompiler clone() {
	return new CmdLogModifierLawOParamCompiler(_doc,_log,_key,(Law) _nVal);
}

protected void checkLaw(DataManager mng,CmdArray cmds,Law law,Component parent) throws DialogException {
	// Delegates the law check to ComponentCheck, and any DialogException it raises reaches the
	// caller.
	ComponentCheck.checkLaw(mng,cmds,law,parent);
}
protected FormatLogsCompiler getCompiler() {
	// The helper comes from the manager and is re-initialised with the manager and the element on
	// every call, so its element, parsing type and target are reset each time the compiler is
	// fetched.
	OCompilHelper oCompil=(OCompilHelper) _mng.getCompileHelper();
	oCompil.init(_mng,_log);
	// type d'analyse des lois et cible de compilation
	oCompil.setParsingType(6);
	oCompil.setTarget(2);
	return oCompil;
}
public String getXMLID() {
	return "Petro.Cmd.CmdLogModifierLawOParamCompiler";
}
}
