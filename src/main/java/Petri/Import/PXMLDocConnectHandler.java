/*
 * Adds Petri-specific elements to the shared connect handling. "node", "link", "var" and "stat"
 * are read as logicals on open. On close, a delay law or formatted text is attached to the
 * enclosing logical, "var" is registered, and each old "stat" is rebuilt as a continuous float
 * QLogVar, which is registered in its place. Any other element goes on to
 * MocaXMLDocConnectHandler.
 */
package Petri.Import;

import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri.Doc.PLogTrans;

import Petri12.Doc.QLogStat;
import Petri12.Doc.QLogVar;
import Petri12.Doc.WithEtatStat;
import Petri12.EtatStatUtils;

import Util.Bean.CvtFloat;
import Util.Math.CvtDimension;

import java.util.Map;

import org.xml.sax.SAXException;

public class PXMLDocConnectHandler extends MocaXMLDocConnectHandler {

    public PXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion) {
        super(helper, version, baseVersion);
    }

    @Override
    protected void startLogical(String realName, Map attribMap) throws SAXException {

        // These elements skip super.startLogical entirely, unlike "tab" in the parent class, which
        // runs both.
        if (realName.equals("node") || realName.equals("link")
                || realName.equals("var") || realName.equals("stat")) {
            readLogical(attribMap);
        } else {
            super.startLogical(realName, attribMap);
        }
    }

    @Override
    protected void endLogical(String realName, Map attribMap) throws SAXException {
        if ("delay".equals(realName)) {
            PLogTrans log = (PLogTrans) getFatherAttribut("@Log");
            // The law comes from the nested law element. The branch has no return, but as part of
            // the if chain it still skips super.endLogical.
            log.setInitialDelay((Law) getSonsAttribut("@Law"));
        } else if ("msg-in".equals(realName)) {
            Logical log = (Logical) getFatherAttribut("@Log");
            FormatLogicals fl = (FormatLogicals) getSonsAttribut("@Result");
            // The text is re-parented before being stored, so it belongs to the logical that owns
            // it; "msg-out" and "define" below do the same under their own property names.
            fl.setParent(log);
            log.setProperty("MsgIn", fl);
            return;
        } else if ("msg-out".equals(realName)) {
            Logical log = (Logical) getFatherAttribut("@Log");
            FormatLogicals fl = (FormatLogicals) getSonsAttribut("@Result");
            fl.setParent(log);
            log.setProperty("MsgOut", fl);
            return;
        } else if ("define".equals(realName)) {
            Logical log = (Logical) getFatherAttribut("@Log");
            FormatLogicals fl = (FormatLogicals) getSonsAttribut("@Result");
            fl.setParent(log);
            log.setProperty("Define", fl);
            return;
        } else if ("var".equals(realName)) {
            // Variables are registered here and not passed on to the parent handler.
            addDataToManager(100, getLogical(attribMap));
        } else if ("stat".equals(realName)) {
            // Les stats sont converties en variable continue
            QLogStat oldStat = (QLogStat) getLogical(attribMap);
            QLogVar var = new QLogVar();
            EtatStatUtils.initProps(var);
            var.setProperty("Name", oldStat.getProperty("Name"));
            var.setProperty("Domain", CvtDomain.FLOAT);
            var.setProperty("Dimension", CvtDimension.OTHER);
            var.setProperty("Init", new CvtFloat(0.0));

            FormatLogicals oldFL = (FormatLogicals) oldStat.getProperty("Define");
            // A missing or blank definition is replaced by the constant text "0.0", so the
            // variable always has a definition.
            if(oldFL == null || oldFL.getFormatedText().isEmpty()) {
                var.setProperty("Define", new FormatLogicals("0.0"));
            }
            else {
                // An existing definition is moved over and re-parented to the new variable instead
                // of being copied.
                oldFL.setParent(var);
                var.setProperty("Define", oldFL);
            }

            for (String prop : WithEtatStat.PROPERTIES) {
                Object oldProp = oldStat.getProperty(prop);
                // Null properties are skipped, so the variable keeps whatever
                // EtatStatUtils.initProps set for them.
                if (oldProp == null) {
                    continue;
                }
                // copyProperty is given the new variable as the owner of the copy.
                var.setProperty(prop, oldStat.copyProperty(oldProp, var));
            }
            var.setDoc(this.getDoc());
            // Only the new variable is registered; the original stat is not added.
            addDataToManager(100, var);
        } else {
            super.endLogical(realName, attribMap);
        }
    }
}
