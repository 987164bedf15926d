package Petro.Util.Compiler;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri12.QCompilParser;

/**
 * Parser of the expressions of a Petro document. The names written between quotes
 * ('Pump 1', 'Var1') are searched among the data of the document: the variables, the constants,
 * the tables, the profiles, the flows, then the components; the references to the variable of a
 * component ('Pump1§Ak') or to the flow of a connector towards a neighbour ('Conn1§Pump2§K') are
 * resolved too. A name that is found nowhere is kept as the name of a variable.
 * <p>
 * The subclasses restrict the kinds of data a name may stand for.
 */
public class OCompilParser extends QCompilParser
{
    /** Data types searched for a quoted name, in this order. */
    protected static final int[] NAMED_TYPES = { 100, 101, 105, 107, 89, 20, 21 };

    public OCompilParser()
    {
        super();
    }

    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, NAMED_TYPES))
            return;
        if (appendComponentRef(name))
            return;
        appendVar(name);
    }

    /**
     * Appends the first data of the given types having this name (or this name space), returns
     * false if none.
     */
    protected boolean appendFirstFound(String name, int... types)
    {
        if (_manager == null)
            return false;
        for (int type : types)
        {
            Logical log = _manager.findByName(type, name);
            if (log != null)
            {
                appendLog(log);
                return true;
            }
        }
        for (int type : types)
        {
            Logical log = _manager.findByNamespace(type, name);
            if (log != null)
            {
                appendLog(log);
                return true;
            }
        }
        return false;
    }

    /**
     * 'Bloc§var' (variable of a bloc or a connector) or 'Conn§Bloc§var' (flow of a connector
     * towards a neighbour), the separator being {@link OComponentNameCompilParser#EXPORT_CODE_SEPARATOR}.
     * Returns false when the name is not such a reference.
     */
    protected boolean appendComponentRef(String name)
    {
        if (_manager == null)
            return false;
        final String sep = OComponentNameCompilParser.EXPORT_CODE_SEPARATOR;
        final String[] codes = name.split(sep);
        if (codes.length == 2)
        {
            Logical log = findComponent(codes[0]);
            if (log != null)
            {
                appendLog(log);
                append(sep);
                append(codes[1]);
                return true;
            }
        }
        else if (codes.length == 3)
        {
            Logical log = _manager.findByName(21, codes[0]);
            Logical neighbour = findComponent(codes[1]);
            if (log != null && neighbour != null)
            {
                appendLog(log);
                append(sep);
                appendLog(neighbour);
                append(sep);
                append(codes[2]);
                return true;
            }
        }
        return false;
    }

    /** The bloc, else the connector, of this name. */
    protected Logical findComponent(String name)
    {
        Logical log = _manager.findByName(20, name);
        if (log == null)
            log = _manager.findByName(21, name);
        return log;
    }
}
