package Petro.Util.ConditionUser;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;

import Util.Logging.GRIFMessages;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the sets of conditions written as a free expression (manual mode): the expression
 * refers to the conditions by their number, "#1 &amp; (#2 | #3)".
 */
public final class ConditionsUtils
{
    private static final Pattern ARG_PATTERN = Pattern.compile("#([0-9]+)");

    private ConditionsUtils()
    {
    }

    /**
     * Checks the expression of a set in manual mode: it is not empty, each #i refers to an
     * existing condition, each condition is used, and the parentheses are balanced.
     */
    public static boolean isCorrect(GRIFMessages mess, Logical log, OConditionSet set, String propertyDesc)
    {
        boolean result = true;
        FormatLogicals expression = set.getExpression();
        String txt = expression == null ? null : expression.getFormatedText();
        List<FormatLogicals> args = set.getArgs();
        if (txt == null || txt.trim().isEmpty())
        {
            if (!args.isEmpty())
            {
                GRIFMessageLog.addLogicalError(mess, log, propertyDesc + " : " + ResPetro.getString("VERIFY_CONDITION_EXPRESSION_EMPTY"));
                return false;
            }
            return true;
        }

        boolean[] used = new boolean[args.size()];
        Matcher m = ARG_PATTERN.matcher(txt);
        while (m.find())
        {
            int idx = Integer.parseInt(m.group(1)) - 1;
            if (idx < 0 || idx >= args.size())
            {
                GRIFMessageLog.addLogicalError(mess, log,
                        propertyDesc + " : " + ResPetro.msgFormat("VERIFY_CONDITION_UNKNOWN_ARG", m.group()));
                result = false;
            }
            else
            {
                used[idx] = true;
            }
        }
        for (int i = 0; i < used.length; i++)
        {
            if (!used[i])
            {
                GRIFMessageLog.addLogicalError(mess, log,
                        propertyDesc + " : " + ResPetro.msgFormat("VERIFY_CONDITION_UNUSED_ARG", "#" + (i + 1)));
                result = false;
            }
        }

        int depth = 0;
        for (int i = 0; i < txt.length() && depth >= 0; i++)
        {
            char c = txt.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
        }
        if (depth != 0)
        {
            GRIFMessageLog.addLogicalError(mess, log, propertyDesc + " : " + ResPetro.getString("VERIFY_CONDITION_PARENTHESIS"));
            result = false;
        }
        return result;
    }

    /**
     * The expression of the set where each #i is replaced by the text given by flFormatter for
     * the argument i, between parentheses.
     */
    public static String getFormatedText(LogPropWithFormatLogicalsExpression set, Function<FormatLogicals, String> flFormatter)
    {
        FormatLogicals expression = set.getExpression();
        String txt = expression == null ? "" : expression.getFormatedText();
        List<FormatLogicals> args = set.getArgs();
        Matcher m = ARG_PATTERN.matcher(txt);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            int idx = Integer.parseInt(m.group(1)) - 1;
            String replacement;
            if (idx >= 0 && idx < args.size() && args.get(idx) != null)
                replacement = "(" + flFormatter.apply(args.get(idx)) + ")";
            else
                replacement = m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
