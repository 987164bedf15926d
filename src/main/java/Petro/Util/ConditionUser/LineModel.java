package Petro.Util.ConditionUser;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of a set of conditions or of model data: the text of an argument of the set, read as
 * a component (or a data) and a variable of that component. "#i" in the expression of the set
 * stands for the line i.
 */
public abstract class LineModel
{
    /**
     * The text of the line where the parts of the reference are joined by the separator: "§" gives
     * the form stored in the documents ('Bloc1§Ak'), "_" the name of the variable in the exported
     * network ('Bloc1_Ak').
     */
    public abstract String getExpression(String exportSeparator);

    /** A reference to a logical of a compiled text. */
    private static final Pattern LOG_REF = Pattern.compile("\\$([0-9]+)\\$");

    /**
     * The logical a part of a line refers to: "$n$" is the logical n of the compiled fl, a name
     * (quoted or not) is searched in mng among the blocs, the connectors, then the variables.
     * Null when not found.
     */
    protected static Logical getLogical(DataManager mng, FormatLogicals fl, String code)
    {
        // A null or blank reference gives null rather than an error, so callers can pass an unset
        // part of a line.
        if (code == null)
            return null;
        String txt = code.trim();
        // A leading quote or backquote is removed by unQuote. A lone trailing quote is cut by
        // hand: "Bloc1'" gives "Bloc1".
        if (txt.startsWith("'") || txt.startsWith("`"))
            txt = DataManager.unQuote(txt);
        else if (txt.endsWith("'"))
            txt = txt.substring(0, txt.length() - 1);
        if (txt.isEmpty())
            return null;
        Matcher m = LOG_REF.matcher(txt);
        // "$3$" gives the third logical of fl (index 2). "$0$" or a number past the list size
        // gives null. Digits beyond int range make parseInt throw.
        if (m.matches())
        {
            List<Logical> logs = fl == null ? null : fl.getLogicals();
            int n = Integer.parseInt(m.group(1));
            if (logs == null || n < 1 || n > logs.size())
                return null;
            return logs.get(n - 1);
        }
        if (mng == null)
            return null;
        // The lookups run in this order and the first match wins, so a name found here hides the
        // same name in the later searches.
        Logical log = mng.findByName(20, txt);
        if (log == null)
            log = mng.findByName(21, txt);
        if (log == null)
            log = mng.findByNamespace(100, txt);
        return log;
    }

    @Override
    public String toString()
    {
        // Uses the stored document form, for instance "Bloc1§Ak".
        return getExpression("§");
    }
}
