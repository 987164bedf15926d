package Petro.Doc;

import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * Link of a Petro network (data type 22): it carries the flows from a bloc or a connector to the
 * next one. It has no data of its own and is not exported.
 */
public class OLogLink extends LogLink {

    static final long serialVersionUID = 1L;

    public OLogLink() {
        super();
        // Links are one-way unless LogLink already set "bidirect", in which case that value is
        // kept.
        if (getProperty("bidirect") == null)
            setProperty("bidirect", new CvtBool(false));
    }

    @Override
    public Logical clone() {
        OLogLink clone = new OLogLink();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType() {
        return 22;
    }

    @Override
    public String getBaseName() {
        return "L";
    }

    @Override
    public boolean verifyName() {
        // Any name is accepted for a link.
        return true;
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // A link has no child elements: everything is written as attributes.
        out.write("<link");
        writeAttributXML(out);
        out.write("/>");
    }
}
