package Cvt.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * Logical d'un commentaire (zone de texte) posé sur une page. Le texte est sa description
 * ("Desc").
 */
public class LogComment extends LogicalUtil {

    public static final String ID_XML = "comment";
    public static final String BASE_NAME = "Comment";

    public LogComment() {
        super();
    }

    @Override
    public int getDataType() {
        // Comments have type 102, written out here and not kept in DataTypes.
        return 102;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public Logical clone() {
        LogComment clone = new LogComment();
        clone.copy(this);
        return clone;
    }

    /** @return le texte du commentaire */
    public String getText() {
        Object txt = getProperty(PROP_DESC);
        // Never null: a comment without a description gives "".
        return txt == null ? "" : txt.toString();
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        // Written as one empty element, so everything saved must go through writeAttributXML.
        out.write("/>");
    }
}
