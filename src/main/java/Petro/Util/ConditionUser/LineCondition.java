package Petro.Util.ConditionUser;

import Cvt.Logical.Logical;

/**
 * One condition: a variable of a component compared to a value, for instance
 * 'Pump1§state' == 0.
 */
public class LineCondition extends LineModel
{
    /**
     * Comparison operators of a condition, with their symbol in the expressions.
     */
    public static enum Op
    {
        EQ("=="), NE("!="), LE("<="), GE(">="), LT("<"), GT(">");

        private final String _symbol;

        private Op(String symbol)
        {
            _symbol = symbol;
        }

        public String getSymbol()
        {
            return _symbol;
        }

        /** The operator of the symbol, null if none. */
        public static Op fromSymbol(String symbol)
        {
            if (symbol == null)
                return null;
            String s = symbol.trim();
            for (Op op : values())
                if (op._symbol.equals(s))
                    return op;
            return null;
        }

        @Override
        public String toString()
        {
            return _symbol;
        }
    }

    /** The component, null when it can not be found. */
    public Logical _log;

    /** The variable of the component, null when the component itself is compared. */
    public OModelVar _var;

    /** The operator. */
    public Op _op = Op.EQ;

    /** The value compared to the variable (text of an expression). */
    public String _value = "";

    public LineCondition()
    {
    }

    public LineCondition(Logical log, OModelVar var, Op op, String value)
    {
        _log = log;
        _var = var;
        _op = op == null ? Op.EQ : op;
        _value = value == null ? "" : value;
    }

    /**
     * The variable as written in a condition, quoted, its parts joined by the separator:
     * 'Pump1§state' with "§". With another separator, the name of the variable in the exported
     * network: 'Pump1_state'.
     */
    @Override
    public String getExpression(String exportSeparator)
    {
        StringBuilder sb = new StringBuilder("'");
        boolean stored = "§".equals(exportSeparator);
        if (_log == null)
        {
            sb.append(_var == null ? "" : _var.getCode());
        }
        else if (stored)
        {
            sb.append(getName(_log));
            if (_var != null)
            {
                sb.append(exportSeparator);
                sb.append(_var.getCode());
            }
        }
        else if (_var == null)
        {
            sb.append(_log.getExport());
        }
        else
        {
            sb.append(_var.getExportName(_log));
        }
        sb.append("'");
        return sb.toString();
    }

    /** Name of the logical as the users type it (its export name when it has none). */
    protected static String getName(Logical log)
    {
        Object name = log.getProperty(Logical.PROP_NAME);
        if (name == null || name.toString().trim().isEmpty())
            return log.getExport();
        return name.toString();
    }

    /** The whole condition as written in a document: 'Pump1§state' == 0. */
    public String getText()
    {
        return getExpression("§") + " " + _op.getSymbol() + " " + _value;
    }
}
