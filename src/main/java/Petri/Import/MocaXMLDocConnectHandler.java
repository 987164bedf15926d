/*
 * Handles the open and close events of elements while an XML model document is read, building
 * simulation and table objects and linking them to their parents. startLogical runs when an
 * element opens and stores working objects in that element's attribute map under keys such as
 * "@TabArgs", "@LogProp", "@LogPropParent" and "@Modifiers". endLogical runs when the element
 * closes and reads those entries back, either from its own map or through getFatherAttribut and
 * getSonsAttribut, to set properties or register finished logicals with addDataToManager. So a
 * container element must open before its children close, and the children fill in what the
 * container then hands on.
 */
package Petri.Import;

import Computation.Batch.DefaultModelModifier;
import Computation.Batch.ModelModifiers;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CommandAutoFactory;
import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTabProfils;
import Petri12.SimulLog.LogSimulTestCase;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionsRegister;
import Petri12.SimulLog.SimulTestHistory;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class MocaXMLDocConnectHandler extends XMLDocConnectHandler {

    public MocaXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion) {
        super(helper, version, baseVersion);
    }

    @Override
    protected void startLogical(String realName, Map attribMap) throws SAXException {

        if (realName.equals("tab") || realName.equals("tabp") || realName.equals("simultestcase")) {
            readLogical(attribMap);
        }
        if (realName.equals("args")) {
            // The empty list collects the result of each nested "lf" as it closes, and is set as
            // the "Args" property when "args" closes.
            attribMap.put("@TabArgs", new ArrayList());
        } else if ("simultestaction".equals(realName)) {
            String type = getAttribut(attribMap, "t");
            SimulAction action = SimulActionsRegister.createFromIdXML(type);
            // An unregistered action type stops the parse with an error at the current locator.
            if (action == null) {
                throw new SAXParseException("simulaction type " + type, _locator);
            }
            action.readAttributsXML(attribMap, this);
            attribMap.put("@LogProp", action);

            // le meme objet a deux statuts
            attribMap.put("@LogPropParent", action);
            // Returning here keeps super.startLogical from seeing this element; on close,
            // "@LogProp" is set on the parent and "@LogPropParent" receives properties from nested
            // elements.
            return;
        } else if ("simulhistory".equals(realName)) {
            SimulTestHistory h = new SimulTestHistory();
            h.readAttributsXML(attribMap, this);

            attribMap.put("@LogProp", h);

            // le meme objet a deux statuts
            attribMap.put("@LogPropParent", h);
            return;
        } else if ("modifiers".equals(realName)) {
            ModelModifiers modifiers = new ModelModifiers();
            attribMap.put("@Modifiers", modifiers);
        } else if (realName.equals("modifier-cmd")) {
            String className = getAttribut(attribMap, "class");

            // The cast raises ClassCastException if the created command is not a CmdLogModifier.
            CmdLogModifier cmd = (CmdLogModifier) CommandAutoFactory.getFactory(_doc).createCommand(className, _doc);
            assert cmd != null : "No Class for " + className;
            // With assertions off, a missing class is only logged and null is stored, which the
            // "modifier" close then skips.
            if (cmd == null) {
                Loggeur.log(Loggeur.SEVERE, "No Class for " + className);
            } else {
                cmd.readCommandXML(attribMap, this);
            }
            attribMap.put("@LogProp", cmd);

            // le meme objet a deux statuts
            attribMap.put("@LogPropParent", cmd);
        } else {
            super.startLogical(realName, attribMap);
        }
    }

    @Override
    protected void endLogical(String realName, Map attribMap) throws SAXException {

        // Under base DTD version 10, a "propfl" named "colnames" inside a QLogTab returns early,
        // so super.endLogical never processes it.
        if ((getBaseDtdVersion() == 10) && realName.equals("propfl")) {
            Logical log = (Logical) getFatherAttribut("@Log");
            String resNAme = getAttribut(attribMap, "name");
            if ((log instanceof QLogTab) && resNAme.equals("colnames")) {
                return;
            }
        }

        if ("lf".equals(realName)) {
            endLawOrFL(realName, attribMap);
            // The result that endLawOrFL leaves under "@Result" is added to the enclosing args
            // list, or dropped when there is none.
            List lstArgs = (List) getFatherAttribut("@TabArgs");
            if (lstArgs != null) {
                lstArgs.add(attribMap.get("@Result"));
            }
            return;
        } else if ("args".equals(realName)) {

            Logical log = (Logical) getFatherAttribut("@Log");
            List args = (List) attribMap.get("@TabArgs");
            log.setProperty("Args", args);
            return;
        } else if ("tab".equals(realName)) {
            Logical log = getLogical(attribMap);

            if(log instanceof QLogTabProfils) {
                // Two columns without column names means a time/value profile
                List<FormatLogicals> lst = (List<FormatLogicals>) log.getProperty("colnames");
                // For example, 2 columns with an empty colnames list gives TIME_VALUE, while 3
                // columns, or 2 columns with names, gives FLOWS.
                boolean isTimeValue = (((QLogTabProfils) log).getColumnCount() == 2) && lst.isEmpty();
                log.setProperty("Type", isTimeValue ? QLogTabProfils.ProfilsType.TIME_VALUE : QLogTabProfils.ProfilsType.FLOWS);
                addDataToManager(107, log);
            }
            else {
                addDataToManager(105, log);
            }
            return;
        } else if ("tabp".equals(realName)) {
            Logical log = getLogical(attribMap);

            addDataToManager(107, log);
            return;
        } else if (realName.equals("simultestaction") || realName.equals("simulhistory")) {
            // The finished action or history is set on the enclosing parent, using the element's
            // "name" attribute as the property name.
            LogPropParent propParent = (LogPropParent) getFatherAttribut("@LogPropParent");
            Object prop = attribMap.get("@LogProp");
            String propName = getAttribut(attribMap, "name");
            propParent.setProperty(propName, prop);
            return;
        } else if ("modifiers".equals(realName)) {
            LogPropParent propParent = (LogPropParent) getFatherAttribut("@LogPropParent");
            ModelModifiers modifiers = (ModelModifiers) attribMap.get("@Modifiers");
            // Modifiers are attached only under a LogSimulTestCase; this branch has no return, so
            // super.endLogical still runs.
            if(propParent instanceof LogSimulTestCase) {
                propParent.setProperty("modifiers", modifiers);
            }
        } else if ("modifier".equals(realName)) {
            // Reads the command that the nested "modifier-cmd" stored, wraps it and appends it to
            // the enclosing "@Modifiers" collection.
            CmdLogModifier cmd = (CmdLogModifier) getSonsAttribut("@LogProp");
            if (cmd != null) {
                DefaultModelModifier modifier = new DefaultModelModifier(cmd);
                ModelModifiers modifiers = (ModelModifiers) getFatherAttribut("@Modifiers");
                modifiers.addModifier(modifier);
            }
        } else if ("simultestcase".equals(realName)) {
            addDataToManager(32, getLogical(attribMap));
            return;
        }

        super.endLogical(realName, attribMap);
    }

}
