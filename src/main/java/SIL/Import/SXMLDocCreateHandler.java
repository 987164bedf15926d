/*
 * Builds the empty SIL objects that the XML reader then fills. createGraphic maps three graphic
 * type codes to a new curve, user curve or SIF graphic. createLogical maps SIL element names to
 * new logicals and picks the component class from the part encoded in the component's code
 * attribute. Any other name goes to the Boolean handler.
 */
package SIL.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import SIL.Doc.SChanel;
import SIL.Doc.SComponentCode;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SLogFailureMode;
import SIL.Doc.SLogSys;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.SToolCourbeUser;
import SIL.Doc.ToolSIF;

import java.util.Map;

import org.xml.sax.SAXParseException;

public class SXMLDocCreateHandler extends BooleanXMLDocCreateHandler {


    public SXMLDocCreateHandler(Document doc, String version, String baseVersion) {
        super(doc, version, baseVersion);
    }

    public SXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion) {
        super(helper, version, baseVersion);
    }

    /**
     * Create a new empty graphic object of the given type.
     */
    @Override
    protected ToolGraph createGraphic(String type, Map attribMap) {
        if (type.equals("scou")) {
            // empty curve
            return new SToolCourbe();
        } else if (type.equals("scouu")) {
            // empty user curve
            return new SToolCourbeUser();
        } else if (type.equals("sif")) {
            // empty SIF
            return new ToolSIF();
        } else {
            // Any other type code is created by the Boolean handler.
            return super.createGraphic(type, attribMap);
        }
    }

    @Override
    protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
        if (realName.equals("sifcomp")) {
            // Attribute keys are looked up in lower case, so "Code" is read as "code".
            String codeString = getAttribut(attribMap, "Code".toLowerCase());
            SComponentCode code = new SComponentCode(codeString);
            SLogComponent comp = null;
            // Solvers are built without the code. Sensors and actuators receive it, and secondary
            // actuators get their own class.
            if (code.getPart() == SPart.PartID.SOLVERS) {
                comp = new SLogComponentSolver();
            } else if (code.getPart() == SPart.PartID.SENSORS) {
                comp = new SLogComponentSensor(code);
            } else if (code.getPart() == SPart.PartID.ACTUATORS) {
                if (code.isSecondary()) {
                    comp = new SLogComponentSecActuator(code);
                } else {
                    comp = new SLogComponentPrimActuator(code);
                }
            }
            // A code whose part is not one of these three leaves comp null, which the assert
            // catches.
            assert comp != null;
            return comp;
        }
        if (realName.equals("PART")) {
            // Enum valueOf throws when the attribute is not a constant name; the same applies to
            // channels and groups.
            SPart.PartID partID = SPart.PartID.valueOf(getAttribut(attribMap, "partid".toLowerCase()));
            return new SPart(partID);
        }
        if (realName.equals("CHANEL")) {
            SChanel.ChanelID chanelID = SChanel.ChanelID.valueOf(getAttribut(attribMap, "chanelid".toLowerCase()));
            return new SChanel(chanelID);
        }
        if (realName.equals("GROUP")) {
            SComponentGroup.GroupID gpID = SComponentGroup.GroupID.valueOf(getAttribut(attribMap, "grpid".toLowerCase()));
            return new SComponentGroup(gpID);
        }
        if (realName.equals("SIF")) {
            return new SSIF();
        }
        if ("sifsys".equals(realName)) {
            return new SLogSys();
        }
        if ("fm".equals(realName)) {
            return new SLogFailureMode();
        }
        // Names not handled here are created by the Boolean handler.
        return super.createLogical(realName, attribMap);
    }

}//class
