package Petro.Doc.LogProp;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Util.ConditionUser.LineModel;
import Petro.Util.ConditionUser.LineModelData;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;
import Util.Xml.HTMLExportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a variable from data of the model: the expression combines data of the system
 * (OPEX, CAPEX) and variables published by the components. Each argument is a quoted code
 * "'OPEX'", "'Bloc1§Ak'" or "'Connector1§Bloc2§K'" (see LineModelData); in the Petri12 model it
 * becomes the name of the variable of the component.
 */
public class OModelDataSet extends LogPropWithFormatLogicalsExpression {

    public static final String ID_XML = "modeldatas";

    @Override
    public OModelDataSet clone() {
        OModelDataSet clone = new OModelDataSet();
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLKey() {
        return ID_XML;
    }

    /**
     * The argument 'Bloc1§Ak' is the variable Bloc1_Ak of the model, 'C1§B2§K' the variable C1_K_B2;
     * the data of the system keep their name.
     */
    @Override
    protected String getExportText(FormatLogicals fl) {
        String txt = fl.getText();
        // A null text exports as an empty name.
        if (txt == null)
            return "";
        String code = txt.trim();
        // Quotes are removed only when they are at both ends. A lone "'" is kept.
        if (code.startsWith("'") && code.endsWith("'") && code.length() >= 2)
            code = code.substring(1, code.length() - 1);
        String[] codes = code.split("§");
        // Two parts are joined in order: 'Bloc1§Ak' gives Bloc1_Ak. With three parts the last goes
        // before the middle: 'C1§B2§K' gives C1_K_B2. Any other count, such as 'OPEX', keeps the
        // unquoted code.
        if (codes.length == 2)
            return codes[0] + "_" + codes[1];
        if (codes.length == 3)
            return codes[0] + "_" + codes[2] + "_" + codes[1];
        return code;
    }

    /** Every argument must be a known data or variable of a component. */
    @Override
    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        boolean result = true;
        // Without a document nothing can be resolved, so the value is accepted.
        if (log == null || log.getDoc() == null)
            return true;
        // Only the arguments are checked, not the expression, and null arguments are skipped. Each
        // unknown argument adds its own error and the loop goes on.
        for (FormatLogicals fl : _args) {
            if (fl == null)
                continue;
            try {
                LineModelData line = LineModelData.computeLine(log.getDoc().getLogicalManager(), fl);
                if (line == null || line.getModelData() == null) {
                    Cvt.Logging.GRIFMessageLog.addLogicalError(mess, log, propertyDesc + " : " + fl.getFormatedText());
                    result = false;
                }
            } catch (IllegalArgumentException e) {
                Cvt.Logging.GRIFMessageLog.addLogicalError(mess, log, propertyDesc + " : " + fl.getFormatedText());
                result = false;
            }
        }
        return result;
    }

    /** The lines of the data set. */
    public List<LineModel> getLines(Logical log, OptionsToolsInterface opts) {
        return LineModelData.computeLines(this, log, opts);
    }

    /** {expression!-!count!-!arg1!-!arg2...} */
    @Override
    public String toHTML() {
        // With "#1+#2" and the arguments "a" and "b", this gives "{#1+#2!-!2!-!a!-!b}". fromHTML
        // reads the count back from the second field.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(_expression == null ? "" : _expression.getFormatedText());
        sb.append("!-!");
        sb.append(_args.size());
        for (FormatLogicals fl : _args) {
            sb.append("!-!");
            sb.append(fl == null ? "" : fl.getFormatedText());
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public HTMLExportable fromHTML(String s) throws GrifException {
        try {
            // The braces are dropped, and the limit -1 keeps trailing empty arguments, so the
            // number of fields must equal the count plus 2. A malformed text, such as one too
            // short or with a count that is not a number, is logged and turned into a
            // GrifException. The value is changed only after the count matches.
            String[] strs = s.substring(1, s.length() - 1).split("!-!", -1);
            int size = Integer.parseInt(strs[1]);
            if (strs.length != size + 2)
                throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
            _expression = new FormatLogicals(TextWrapper.unHtml(strs[0]));
            _args = new ArrayList<>();
            for (int i = 0; i < size; i++)
                _args.add(new FormatLogicals(TextWrapper.unHtml(strs[i + 2])));
            return this;
        } catch (GrifException e) {
            throw e;
        } catch (Exception e) {
            Loggeur.log(e);
            throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
        }
    }
}
