/*
 * Command that changes a formatted-logical property and, before compiling, hands the inherited
 * compiler a parsing type chosen by the caller.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;

import Petro.Util.Compiler.OCompilHelper;

import java.util.Collection;

/** Rend possible le traitement de FLO après d'éventuelle compilation.
 */
public class CmdLogModifierFLOParamCompiler extends CmdLogModifierFormatLogical {
	/**
	 * Stays 0 unless setParsingType is called, and is read each time getCompiler runs.
	 */
	private int _parsingEvalutationType;
public CmdLogModifierFLOParamCompiler(Document doc) {
	super(doc);
}
public CmdLogModifierFLOParamCompiler(Document doc,Logical log,String key,FormatLogicals newVal) {
	super(doc,log,key,newVal);
}
public CmdLogModifierFLOParamCompiler(Document doc,Logical log, String key, Collection<Logical> logsInFL) {
	super(doc, log, key, logsInFL);
}


/**
 * Returns no verify helper in place of the inherited one.
 */
protected FormatLogsVerifyHelper getVerifyHelper() {
	return null;
}

protected FormatLogsCompiler getCompiler() {
	// The cast requires the inherited compiler to be an OCompilHelper; a null compiler is passed
	// on as null.
	OCompilHelper compiler=(OCompilHelper) super.getCompiler();
	if (compiler==null) return null;
	else {
		compiler.setParsingType(_parsingEvalutationType);
		return compiler;
	}
}

/**
 * Must be set before the command compiles, since the type is applied only when the compiler is
 * fetched.
 */
public void setParsingType(int parsingEvalutationType) {
	_parsingEvalutationType=parsingEvalutationType;
}
public String getXMLID() {
	return "Petro.Cmd.CmdLogModifierFLOParamCompiler";
}

public CmdLogModifierFLOParamCompiler clone() {
	// The parsing type is copied, so a clone compiles with the same type.
	CmdLogModifierFLOParamCompiler cmd=new CmdLogModifierFLOParamCompiler(_doc,_log,_key,(FormatLogicals) _nVal);
	cmd.setParsingType(_parsingEvalutationType);
	return cmd;
}
}
