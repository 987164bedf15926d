package SIL.Doc;

/**
 * Chart added by the user on a page of SIF, beside the chart of the SIF: it is not the chart of the
 * SIF ({@link SManager#getSToolCourbe(ToolSIF)} ignores it) and it is not rebuilt with the SIF.
 */
public class SToolCourbeUser extends SToolCourbe {

    public static final String XML_TYPE = "scouu";

    public SToolCourbeUser() {
        super();
    }

    @Override
    public Object clone() {
        // Created as SToolCourbeUser, so a clone stays a user chart, which getSToolCourbe ignores.
        SToolCourbeUser clone = new SToolCourbeUser();
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE;
    }
}
