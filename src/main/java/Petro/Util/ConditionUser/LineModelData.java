/*
 * Models one line that links a model data, either an OPEX or CAPEX constant or an OModelData
 * logical, to an optional variable. That variable is a bloc variable, or a connection that also
 * names a destination component. createDataset turns a definition into an expression with #n
 * placeholders and a list of quoted names. computeLines and computeLine parse each name's compiled
 * text, split on §, into lines. getExpression and computeModelDatas rebuild the quoted text with
 * the same separator.
 */
package Petro.Util.ConditionUser;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OModelDataSet;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A line maps one special system data to one proba property. <br>
 * Opex is maps to exploitation of a component. <br>
 * Capex is maps to service of a component. <br>
 */
public class LineModelData extends LineModel
{
    private OModelData _log;
    /**
     * A null variable means the line points at the model data alone.
     */
    private OModelVar _var;

    public LineModelData(OModelData log, OModelVar var)
    {
        _log = log;
        _var = var;
    }

    public OModelData getModelData()
    {
        return _log;
    }

    public OModelVar getModelVar()
    {
        return _var;
    }

    /**
     * Return export expression for this ModelData, without end line '\n'.<br>
     * format is : <b>'The data expression'</b>. <br>
     * 
     * @param exportSeparator
     *            Not really nice to pass string
     * 
     */
    public String getExpression(String exportSeparator)
    {
        // Examples, with export B1 and separator §: no variable gives 'B1'; a bloc variable with
        // code v1 gives 'B1§v1'; a connection to C2 with code p gives 'B1§C2§p'. A variable of any
        // other subclass yields an empty string.
        StringBuilder code = new StringBuilder("");
        if (_var == null)
        {
            code.append("'");
            code.append(_log.getExport());
            code.append("'");
        }
        else if (_var instanceof OModelVarBloc)
        {
            code.append("'");
            code.append(_log.getExport());
            code.append(exportSeparator);
            code.append(_var.getCode());
            code.append("'");
        }
        else if (_var instanceof OModelVarConnect)
        {
            OModelVarConnect var = (OModelVarConnect) _var;
            code.append("'");
            code.append(_log.getExport());
            code.append(exportSeparator);
            code.append(var.getDestComponent().getExport());
            code.append(exportSeparator);
            code.append(var.getCode());
            code.append("'");
        }
        return code.toString();
    }

    public static List<LineModel> computeLines(OModelDataSet dataSet, Logical log, OptionsToolsInterface opts)
    {
        List<LineModel> lines = new ArrayList<LineModel>();
        // Unchecked cast: the args property must hold the List<FormatLogicals> that createDataset
        // stores.
        final List<FormatLogicals> fls = (List<FormatLogicals>) dataSet.getProperty("args");

        for (FormatLogicals fl : fls)
        {
            LineModelData line = computeLine(log.getDoc().getLogicalManager(), fl);
            // Arguments whose text is empty or cannot be parsed give null and are skipped.
            if (line != null)
            {
                lines.add(line);
            }
        }
        return lines;
    }

    public static interface OModelData
    {
        public String getExport();
    }

    public static enum OModelDataEnum implements EnumWithDesc, OModelData
    {
        OPEX, CAPEX;

        @Override
        public String getExport()
        {
            return name();
        };

        @Override
        public String getDesc()
        {
            return name();
        };

        @Override
        public EnumWithDesc[] getValues()
        {
            return values();
        };
    }

    public static LineModelData computeLine(DataManager mng, FormatLogicals fl)
    {
        String fm = fl.getText();
        if ((fm == null) || fm.isEmpty()) return null;

        // The text can hold one, two or three parts. More parts, or fewer than one, give null.
        String[] codes = fm.split("§");
        if ((codes.length != 1) && (codes.length != 2) && (codes.length != 3))
        {
            assert (false);
            return null;
        }

        Logical log = getLogical(mng, fl, codes[0]);
        assert ((log == null) || (log instanceof OModelData));

        if (codes.length == 1)
        {
            // With no logical found, the single part must be an enum constant name such as OPEX;
            // any other text makes valueOf throw IllegalArgumentException.
            if (log == null)
            {
                return new LineModelData(OModelDataEnum.valueOf(codes[0]), null);
            }
            else
            {
                return new LineModelData((OModelData) log, null);
            }
        }
        else if (codes.length == 2)
        {
            // For 'B1§v1' the second part becomes the bloc variable's code.
            OModelVarBloc var = new OModelVarBloc();
            var.setCode(codes[1]);
            return new LineModelData((OModelData) log, var);
        }
        else if (codes.length == 3)
        {
            // For 'B1§C2§p' the second part is resolved to the destination node and the third
            // becomes the connection code.
            final Logical log2 = getLogical(mng, fl, codes[1]);
            assert (log2 instanceof LogNode);

            OModelVarConnect var = new OModelVarConnect();
            var.setCode(codes[2]);
            var.setDestComponent((LogNode) log2);
            return new LineModelData((OModelData) log, var);
        }

        return null;
    }

    /**
     * Compute line of proba (only modelDatas) for export.
     * 
     * @return Each FormatLogicals doesn't have any logicals.
     */
    public static List<FormatLogicals> computeModelDatas(List<LineModel> lines)
    {
        final List<FormatLogicals> lst = new ArrayList<FormatLogicals>();
        for (int i = 0; i < lines.size(); i++)
        {
            // Every line must be a LineModelData; any other LineModel subtype throws
            // ClassCastException here.
            final LineModelData lineData = (LineModelData) lines.get(i);
            // Uses the same § that computeLine splits on, so the exported text parses back into
            // the same line.
            final String code = lineData.getExpression("§");
            lst.add(new FormatLogicals(code));
        }
        return lst;
    }

    /**
     * Pour un codage :<br>
     * 'Bloc1§var1' is 5<br>
     * on cree le dataset :<br>
     * <ul>
     * <li>Une expression : #1 is 5
     * <li>Liste des arguments : 'Bloc1§var1'
     * </ul>
     * Le delimiteur est '.
     */
    public static OModelDataSet createDataset(String define)
    {
        // Matches a quoted name with at least one § between word runs. The trailing [§\w+]* is a
        // character class, so it also takes further §, word characters or '+'. A quoted name
        // without § is left in the expression.
        Pattern p = Pattern.compile("('\\w+§\\w+[§\\w+]*')");
        Matcher matcher = p.matcher(define);
        List<FormatLogicals> args = new ArrayList<FormatLogicals>();
        StringBuffer sb = new StringBuffer();
        int lineIdx = 1;
        while (matcher.find())
        {
            String group = matcher.group(1);
            args.add(new FormatLogicals(group));
            // Example: "'Bloc1§var1' is 5" becomes "#1 is 5", with args holding 'Bloc1§var1' and
            // its quotes. Numbering starts at 1 and rises with each match.
            matcher.appendReplacement(sb, "#" + lineIdx++);
        }
        matcher.appendTail(sb);
        OModelDataSet dataset = new OModelDataSet();
        dataset.setProperty("expression", new FormatLogicals(sb.toString()));
        dataset.setProperty("args", args);
        return dataset;
    }
}
