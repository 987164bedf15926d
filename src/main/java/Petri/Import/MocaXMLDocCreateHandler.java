/*
 * Creates the logical object for an opening element. A "cst" element becomes a PLogCst whose value
 * type follows its "dom" attribute, "simultestcase" becomes an empty LogSimulTestCase, and every
 * other element, like every graphic, is left to the base handler.
 */
package Petri.Import;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLDocCreateHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Petri.Doc.PLogCst;

import Petri12.SimulLog.LogSimulTestCase;

import java.util.Map;

import org.xml.sax.SAXParseException;

public class MocaXMLDocCreateHandler extends XMLDocCreateHandler {

    public MocaXMLDocCreateHandler(Document doc, String version, String baseVersion) {
        super(doc, version, baseVersion);
    }

    public MocaXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion) {
        super(helper, version, baseVersion);
    }

    @Override
    protected ToolGraph createGraphic(String type, Map attribMap) {
        return super.createGraphic(type, attribMap);
    }

    @Override
    protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
        if (realName.equals("cst")) {
            CvtDomain type = CvtDomain.fromXML((String) attribMap.get("dom"));
            String name = (attribMap.get("name")).toString();
            String val = (attribMap.get("val")).toString();
            try {
                // Any text other than "true", in any case, gives false.
                if (type == CvtDomain.BOOL) {
                    return new PLogCst(name, Boolean.valueOf(val).booleanValue());
                } else if (type == CvtDomain.INT) {
                    // INT text is parsed as a double, so "3.0" is accepted. "3.7" gives a warning
                    // and is truncated by longValue to 3, and "-2.5" gives -2.
                    Double value = Double.parseDouble(val);
                    if (value % 1 != 0) {
                        getMessages().addWarning(name + " " + val + " \u2209 N");
                    }
                    return new PLogCst(name, value.longValue());
                } else if (type == CvtDomain.FLOAT) {
                    return new PLogCst(name, Double.parseDouble(val));
                } else {
                    assert false;
                }
            } catch (Exception e) {
                // A number format error becomes "Bad init value" at the locator. The
                // AssertionError for an unknown domain is an Error, not an Exception, so it is not
                // caught here.
                throw new SAXParseException("Bad init value", _locator);
            }
            // Reached only for an unknown domain with assertions off, and then yields a false
            // boolean constant.
            return new PLogCst(String.valueOf(name), false);
        } else if (realName.equals("simultestcase")) {
            return new LogSimulTestCase();

        } else {
            return super.createLogical(realName, attribMap);
        }
    }
}
