/*
 * Resolves one "$code" of a list template to a named property of a Logical; any other object
 * resolves to null. The one-argument constructor uses the lower-cased property name as code, so
 * "$name" reads property "Name".
 */
package Cvt.Script;

import Cvt.Logical.Logical;

import java.util.Objects;

public class ScriptItemLogProp implements ScriptItemDataResolver {

	private String _scriptCode;
	private String _logProp;
	
	public ScriptItemLogProp(String logProp) {
		this(logProp.toLowerCase(), logProp);
	}
	
	public ScriptItemLogProp(String scriptCode, String logProp) {
		_scriptCode = scriptCode;
		_logProp = logProp;
	}

	@Override
	public Object resolveScript(Object log) {
		if (log instanceof Logical)
        {
	        return ((Logical)log).getProperty(_logProp);
        }
		else
		{
			return null;
		}
	}

	@Override
	public String getScriptCode() {
		return _scriptCode;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o==this)
			return true;
		if(! (o instanceof ScriptItemLogProp))
			return false;
		ScriptItemLogProp obj=(ScriptItemLogProp) o;
		return Objects.equals(_logProp, obj._logProp) && Objects.equals(_scriptCode, obj._scriptCode);
	}

}
