/*
 * Resolves names for expression checking by looking them up in the manager's namespace under type
 * code 100. The result must be a variable, and when constant checking is on it must also be a
 * constant. Tables are refused in constant mode. Wrong kinds raise GrifRuntimeException.
 */
package Petro.Util.Compiler;

import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Petri12.QHelpVerifyEvaluation;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

/**
 * Retranscription du codage (id variable)
 * 
 * 
 */
public class OHelpVerifyEvaluation extends QHelpVerifyEvaluation
{
    /**
     * Renvoi la retranscription du codage (id variable)
     */
    protected String findCodeVariable(String name) throws GrifException
    {
        final Logical log = _mng.findByNamespace(100, name);
        // An unknown name returns null rather than throwing, and the caller decides what that
        // means.
        if (log == null) return null;

        if (!(log instanceof LogVar)) throw new GrifRuntimeException("Error : " + name + " is not a variable");
        final LogVar var = (LogVar) log;

        // Both branches return the same encoding; the constant branch only adds the LogCst check
        // first.
        if (_verifyCst)
        {
            if (!(var instanceof LogCst)) throw new GrifRuntimeException("Error : " + name + " is not constant");
            return getCodeVariable(var, false, false);
        }
        return getCodeVariable(var, false, false);
    }
    
    public String findTab(String name)
    {
        if (_verifyCst)
        {
            throw new GrifRuntimeException("Error : " + name + " is not constant");
        }
        return super.findTab(name);
    }   
};
