package Petro.Util.Compiler;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * If name is unquoting,append unquoted string to the current formated code.
 * example : quotedString : "'machine1';step1'"<br>
 * parsing &rarr; "'machine1';blocName'"</br>
 * 
 */
public class OComponentNameCompilParser extends OCompilParser
{
    /**
     * L'objet export peut contenir ':' (des composants). Donc le separateur du
     * codé exporté est §.
     */
    public static final String EXPORT_CODE_SEPARATOR = "§";

    public void appendNamed(String name)
    {
        // Whole names are tried first as kinds 20 then 21; splitting on the separator is only a
        // fallback.
        name = DataManager.unQuote(name);
        Logical log = _manager.findByName(20, name);
        if (log == null) log = _manager.findByName(21, name);

        if (log != null)
        {
            appendLog(log);
            return;
        }

        // Example: 'B1§v' gives two parts, the bloc B1 and its variable v; 'C§B1§p' gives three, a
        // connection of C to B1 with p.
        final String[] codes = name.split(EXPORT_CODE_SEPARATOR);
        if (codes.length == 1)
        {
            log = _manager.findByNamespace(100, codes[0]);
            if (log != null)
            {
                appendLog(log);
                return;
            }
        }
        else if (codes.length == 2) // C'est la variable d'un bloc
        {
            log = _manager.findByName(20, codes[0]);
            if (log == null) log = _manager.findByName(21, codes[0]);
            if (log != null)
            {
                appendLog(log);
                append(EXPORT_CODE_SEPARATOR);
                append(codes[1]);
                return;
            }
        }
        else if (codes.length == 3) // C'est la connexion d'un bloc
        {
            // The first part of a connection is looked up only as kind 21, unlike the bloc case.
            log = _manager.findByName(21, codes[0]);
            Logical log2 = _manager.findByName(20, codes[1]);
            if (log2 == null) log2 = _manager.findByName(21, codes[1]);
            if ((log != null) && (log2 != null))
            {
                appendLog(log);
                append(EXPORT_CODE_SEPARATOR);
                appendLog(log2);
                append(EXPORT_CODE_SEPARATOR);
                append(codes[2]);
                return;
            }
        }

        // Anything not resolved falls back to a plain variable under its unquoted name.
        appendVar(name);
    }
}
