package Petro.Util.ConditionUser;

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

    @Override
    public String toString()
    {
        return getExpression("§");
    }
}
