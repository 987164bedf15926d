/*
 * Finishes loading a SIL document from XML and then brings older files up to the current model.
 * startLogical and endLogical send the SIL element names to readLogical and register each finished
 * logical in the logical manager under a numeric category. adjustModelBeforeEndDocument and
 * adjustModel then run a chain of public static fix-up routines over the loaded document. Each
 * routine takes the handler and reads the document, messages and versions from it. Most skip newer
 * files by comparing the base DTD version or the writing application's version with a threshold.
 * Some apply their changes through a command's firstdo, while others set properties directly.
 */
package SIL.Import;

import Bool.ApplAralia;
import Bool.Doc.FailureMode;
import Bool.Doc.FailureModeType;
import Bool.Import.BooleanXMLDocConnectHandler;
import Bool.LogProp.Requirement;
import Bool.SRS.LogSRS;
import Bool.SRS.PropSRS;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.GRIFVersions;
import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;

import Plugins.Beta61508.BetaLogProps;
import Plugins.Beta61508.Enum.BetaFailureType;

import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Cmd.SCmdUpdateFailureMode;
import SIL.Doc.RequestModeType;
import SIL.Doc.SComponentCode;
import SIL.Doc.SDoc;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SManager;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;
import SIL.Res.ResSIL;
import SIL.SDocVerifier;
import SIL.Util.StandardIEC;

import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public class SXMLDocConnectHandler extends BooleanXMLDocConnectHandler {


    public SXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion) {
        super(helper, version, baseVersion);
    }

    /** Specification of the behavior of the handler in endDocument(). */
    @Override
    public void adjustModelBeforeEndDocument() {
        // The generic Boolean adjustments run first; the standard option is normalised next,
        // before the SIFs are touched.
        super.adjustModelBeforeEndDocument();
        endDocumentFixFFT0002131(this);

        // detach the SIFs from their parent
        List<Logical> ssifs = new ArrayList<Logical>(_doc.getLogicalManager().logicals(501));
        // Walks a list of the category 501 logicals, cast to SSIF, that was copied before any
        // parent is cleared.
        Iterator itSIF = ssifs.iterator();
        while (itSIF.hasNext()) {
            SSIF ssif = (SSIF) itSIF.next();
            ssif.setParent(null, false);
            // set the correct SIF img
            ToolSIF tgrp = (ToolSIF) _doc.getMediator().getGraph(ssif);
            // A SIF may have no graphic in the mediator, so the image refresh is guarded.
            if (tgrp != null) { tgrp.refreshSIFImg(ssif); }
        }//while

        // The conversion below resolves identical components through comp.getSif(), and it only
        // acts on base DTD versions below 12.
        endDocumentIdenticalTo(this);

        //-- FFT-1501
        endDocumentFixFFT1501(this);
    }

    /**
     * sifcomp, GROUP, CHANEL, PART, sifsys, fm and SIF are read here with readLogical and go no
     * further; any other element name falls through to the Boolean handler.
     */
    @Override
    protected void startLogical(String realName, Map attribMap) throws SAXException {
        // -------------------------------------------------------------------------------------
        // Logical elements
        // -------------------------------------------------------------------------------------

        if (("sifcomp".equals(realName)) || ("GROUP".equals(realName)) || ("CHANEL".equals(realName))
                || ("PART".equals(realName)) || ("sifsys".equals(realName)) || ("fm".equals(realName))) {
            this.readLogical(attribMap);
            return;
        }
        else if (realName.equals("SIF")) {
            this.readLogical(attribMap);
            return;
        }

        super.startLogical(realName, attribMap);
    }

    /** Updates actuators and sensors of old documents from the factorised mode. */
    public static void endLogicalComponent(XMLDocConnectHandler handler, String realName, Map attribMap) throws SAXException {
        // The cast assumes a component logical; endLogical only calls this for "sifcomp" elements.
        SLogComponent comp = (SLogComponent) handler.getLogical(attribMap);
        int baseDtdVersion = handler.getBaseDtdVersion();
        // Only files with a base DTD below 12 are rebuilt from the factorised mode, and only
        // actuators and sensors take part.
        if (baseDtdVersion < 12) {
            if (comp instanceof SLogComponentActuSensor) {
                ((SLogComponentActuSensor) comp).updateFromFactorisedMode(true);
            }
        }
    }

    /**
     * Each SIL element is registered under its own category: sifcomp under 500, PART under 502,
     * CHANEL under 503, GROUP under 504, sifsys under 505 and fm under 53. Later fix-ups iterate
     * these same categories.
     */
    @Override
    protected void endLogical(String realName, Map attribMap) throws SAXException {
        if ("sifcomp".equals(realName)) {
            // The factorised-mode update runs on the component before it is added to the manager.
            endLogicalComponent(this, realName, attribMap);
            addDataToManager(500, getLogical(attribMap));
            return;
        } else if ("GROUP".equals(realName)) {
            addDataToManager(504, getLogical(attribMap));
            return;
        } else if ("CHANEL".equals(realName)) {
            addDataToManager(503, getLogical(attribMap));
            return;
        } else if ("PART".equals(realName)) {
            addDataToManager(502, getLogical(attribMap));
            return;
        }else if ("sifsys".equals(realName)) {
            addDataToManager(505, getLogical(attribMap));
            return;
        }else if ("fm".equals(realName)) {
            addDataToManager(53, getLogical(attribMap));
            return;
        }

        // SIF, like any other name, is left to the Boolean handler's endLogical.
        super.endLogical(realName, attribMap);
    }

    /** Converts the "IdenticalTo_TMP" property of old documents into an "IdenticalTo" FormatLogicals. */
    public static void endDocumentIdenticalTo(XMLDocConnectHandler handler) {

        // Only base DTD versions below 12 carry the temporary property.
        if (handler.getBaseDtdVersion() < 12) {

            // - for all components, add FormatLogicals ... ("legal" identicalTo -> FormatLogicals -> UndoFormatLogicals)
            Document doc = handler.getDoc();
            Iterator itComps = doc.getLogicalManager().iterator(500);

            while (itComps.hasNext()) {
                SLogComponent comp = (SLogComponent) itComps.next();
                // Components without the temporary property are skipped.
                String oldProp = (String) comp.getProperty("IdenticalTo_TMP");
                if (oldProp == null) {
                    continue;
                }
                // The stored string is parsed as a component code and resolved inside the same SIF
                // as the component.
                SLogComponent identicalTo = comp.getSif().getComponent(new SComponentCode(oldProp));
                assert identicalTo != null;
                FormatLogicals newProp = FormatLogicals.createUnAttachedFormatLogicals(identicalTo, comp);
                // add a command to set the new property
                CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(doc, comp, "IdenticalTo", newProp);
                // firstdo applies the new "IdenticalTo" value through the command, and the
                // temporary property is cleared afterwards.
                cmd.firstdo();
                // remove old property
                comp.setProperty("IdenticalTo_TMP", null);
            }
        }
    }

    /** <p>FFT-1501: for documents modified with the versions 8.0.0 to 8.0.4, updates the
        "PROP_NON_PROP" instrument parameter of all actuators and sensors.</p>*/
    public static void endDocumentFixFFT1501(XMLDocConnectHandler handler) {
        int baseDtdVersion = handler.getBaseDtdVersion();
        // Runs for base DTD 12 exactly, and only when either modifiedWith check matches the listed
        // application versions.
        if (baseDtdVersion == 12) {
            Document doc = handler.getDoc();
            if (doc.getGenInfo().modifiedWith(true, "8.0.0") || doc.getGenInfo().modifiedWith(false, "8.0.1", "8.0.2", "8.0.3", "8.0.4")) {
                Iterator itComps = doc.getLogicalManager().iterator(500);

                while (itComps.hasNext()) {
                    SLogComponent comp = (SLogComponent) itComps.next();
                    // Only actuators and sensors get the parameter command.
                    if (!(comp instanceof SLogComponentActuSensor)) { continue; }
                    // The command is built with a null value for "PROP_NON_PROP" and applied at
                    // once with firstdo.
                    SCmdLogModifierInstrumentParameter update = new SCmdLogModifierInstrumentParameter(doc, comp, "PROP_NON_PROP", null);
                    update.firstdo();
                }
            }
        }
    }

    /** fix FFT-1856: allow one and only one parent for SIF, SPart, SChanel and group */
    public static void endDocumentFixFFT1856(XMLDocConnectHandler handler) {
        // Unlike most fix-ups, the bound is inclusive, so base DTD 13 files are checked too.
        if (handler.getBaseDtdVersion() <= 13) {
            Document doc = handler.getDoc();
            GRIFMessages msgs = new GRIFMessages();
            // The containers in categories 501 to 504 are cast to SLogWithSons, and each is
            // checked for a unique parent.
            Iterator it = doc.getLogicalManager().iterator(501, 502, 503, 504);
            while (it.hasNext()) {
                SLogWithSons container = (SLogWithSons) it.next();
                SDocVerifier.verifyParentUnique(msgs, container, false);
            }//while
            // check and correct the SIF names:
            Iterator it1 = doc.getLogicalManager().iterator(501);
            while (it1.hasNext()) {
                SSIF sif = (SSIF) it1.next();
                // SIF names are then checked and corrected, and every finding goes into the same
                // message list.
                SDocVerifier.verifyAndCorrectSIFNames(msgs, sif, true);
            }//while
            // Errors are logged and reported as a corrupted model; warnings alone go to a message
            // box; an empty list shows nothing.
            if (msgs.containsErrors()) {
                msgs.log();
                CvtOptionPane.showErrorDialog(null, ResCvt.msgFormat("ERROR_CORRUPTED_MODEL", "41"));
            } else if (!msgs.isEmpty()) { GRIFMessagesBox.showMessages(null, msgs); }
        }
    }

    /** fix FFT-2131: change Norm IEC 61511 for IEC 61511 2016 edition ... */
    public static void endDocumentFixFFT0002131(XMLDocConnectHandler handler) {
        // There is no version check, so every loaded document has its standard option validated.
        Document doc = handler.getDoc();
        GRIFMessages msgs = handler.getMessages();
        // check norme:
        String normKey = doc.getDocOptions().getProperty("Aralia", "StandardIEC").toString();
        try {
            // valueOf throws for a name that is not an IEC constant, which sends control to the
            // catch block.
            StandardIEC.IEC norme = StandardIEC.IEC.valueOf(normKey);
            // Only the plain IEC_61511 value is replaced. For example, "IEC_61511" becomes the
            // name of IEC_61511_2016 and adds a warning to the handler's messages, while any other
            // valid constant is kept.
            if (norme.equals(StandardIEC.IEC.IEC_61511)) { // change norm
                GRIFMessages grifMsg = new GRIFMessages();
                grifMsg.addWarning(ResSIL.msgFormat("DLG_SIF_SIL4_OLD_STANDARD_CHANGED", StandardIEC.IEC.IEC_61511, StandardIEC.IEC.IEC_61511_2016));
                msgs.addMessages(grifMsg);
                doc.getDocOptions().setProperty("Aralia", "StandardIEC", StandardIEC.IEC.IEC_61511_2016.name());
            }
        }
        catch (Exception e) { // unknown standard: fix to last version
            // An unrecognised value is only logged, not shown to the user, before the option is
            // forced to IEC_61511_2016.
            Loggeur.log(Loggeur.WARNING, "Unavailable standard : " + normKey);
            doc.getDocOptions().setProperty("Aralia", "StandardIEC", StandardIEC.IEC.IEC_61511_2016.name());
        }
    }

    /** FFT-2758: for documents older than 13.0.0.1, the digits formater option is used only outside of TU mode
     * -> set also the Bool option 'LimitNumberPointsInResult' to true
     * */
    public static void endDocumentFixFFT0002758(String applVersion, Document doc) {
        // Applies when the application version compares below 13.0.0.1. "UseDigitsFormater"
        // becomes false in TU mode and true otherwise, and "LimitNumberPointsInResult" is always
        // set to true.
        if (GRIFVersions.compareTo(applVersion, "13.0.0.1") < 0) {
            // set value to false if document in TU mode
            doc.getDocOptions().setProperty("Bool", "UseDigitsFormater", ! CvtDesktop.isTUMode());
            // set option value to true for old document
            doc.getDocOptions().setProperty("Bool", "LimitNumberPointsInResult", true);
        }
    }

    /** Generates the DCC and the failure modes of older documents. */
    public static void endDocumentGenerateDCCAndFailureModes(XMLDocConnectHandler handler) {
        // Below base DTD 17 the DCC and failure modes are always generated. At 17 they are
        // generated only when category 53, where endLogical registers the loaded "fm" elements, is
        // empty.
        if (handler.getBaseDtdVersion() < 17) {
            SManager mng = (SManager) handler.getDoc().getLogicalManager().getSubManager(2);
            GenerateDCCAndFailureModes.doIt(mng, handler.getDoc().getDocOptions(), new GRIFMessages(), false);
        }
        else if (handler.getBaseDtdVersion() == 17) {
            // only if no failure mode has been generated yet
            SManager mng = (SManager) handler.getDoc().getLogicalManager().getSubManager(2);
            if (mng.size(53) == 0) {
                GenerateDCCAndFailureModes.doIt(mng, handler.getDoc().getDocOptions(), new GRIFMessages(), false);
            }
        }
    }

    /** FFT-2915: Convert the property "request" of the SIF and systems into a RequestModeType */
    public static void endDocumentFixFFT0002915(XMLDocConnectHandler handler) {
        // Files with a base DTD of 17 or more are left unchanged.
        if (handler.getBaseDtdVersion() >= 17) {return; }

        // Scan all SSIF
        Iterator iterator = handler.getDoc().getLogicalManager().iterator(501, 505);
        while (iterator.hasNext()) {
            Logical log = (Logical) iterator.next();

            Object obj = log.getProperty("request");
            // Values already typed as RequestModeType are kept. Any other value is matched by
            // text: "PFH" or "PFH_HIGH" gives PFH_HIGH, while "PFD" or a missing value
            // (String.valueOf gives "null") gives PFD_LOW.
            if (!(obj instanceof RequestModeType)) {
                String prop = String.valueOf(obj);
                if (prop.contains("PFH")) { log.setProperty("request", RequestModeType.PFH_HIGH); }
                else { log.setProperty("request", RequestModeType.PFD_LOW); }
            }
        }//while
    }

    public static void endDocumentFixFFT2904(XMLDocConnectHandler handler){
        // No version check: this runs on every load.
        SManager mng = (SManager) handler.getDoc().getLogicalManager().getSubManager(2);
        Iterator iterator = mng.iterator(500);
        Set<SLogComponent> set = new HashSet<SLogComponent>();
        /** Collect all EI with ID==-1*/
        while(iterator.hasNext()){
            SLogComponent comp = (SLogComponent) iterator.next();
            // Components whose "ID" is -1 are collected; the cast requires every component to hold
            // a CvtLong "ID".
            if(((CvtLong) comp.getProperty("ID")).Long() == -1)
                set.add(comp);
        }
        Iterator<SLogComponent> iter = set.iterator();
        /** Affect ID from 1 to n... in case only ID==-1*/
        if(set.size()==mng.size(500)){
            long i=1;
            while(iter.hasNext())
                iter.next().setProperty("ID", new CvtLong(i++));
        }
        else{
            /** Affect ID== last+1, last+2... in case mixed ID*/
            while(iter.hasNext())
                iter.next().setProperty("ID", new CvtLong(mng.getLastID(500) + 1));
        }
    }

    /** FFT-2989: Convert the properties of SIF to the properties of new Object SRS. */
    public static void endDocumentFixFFT2989(XMLDocConnectHandler handler) {
        SManager mng = (SManager) handler.getDoc().getLogicalManager().getSubManager(2);
        Iterator iterator = mng.iterator(501);
        // The version check comes after the iterator is built, so newer files just return.
        if (handler.getBaseDtdVersion() >= 17) {return; }
        while (iterator.hasNext()) {
            SSIF sif = (SSIF) iterator.next();
            // SIFs that already have an SRS are skipped.
            if (sif.getSRS() != null) {continue; }

            //Copy all properties from the SIF
            Map<String,Object> propertiesOnSif = new LinkedHashMap<String,Object>();
            // Each SRS property is copied, even when null, into an insertion-ordered map and its
            // key is removed from the SIF, so the values end up on the SRS only.
            for(String prop: PropSRS.getProperties()){
                Object value = sif.getProperty(prop);
                propertiesOnSif.put(prop,value);

                //Remove all properties from the SIF
                sif.getPropertiesKeys().remove(prop);
            }

            // Add SRS
            LogSRS.createCmdSRSLinkedSIF(sif, new CmdArray(sif.getDoc()));
            // The SRS is read back from the SIF after the creation call has linked it.
            LogSRS srs = sif.getSRS();

            for(Map.Entry<String,Object> entry : propertiesOnSif.entrySet()){
                String prop = entry.getKey();
                Object val = entry.getValue();
                // Null values are not copied to the SRS.
                if(val==null) continue;
                srs.setProperty(prop, val);
            }
            srs.setProperty("Desc", sif.getProperty("Desc"));

            Requirement rqr = new Requirement();
            // This relies on "request" already holding an enum constant whose name round-trips,
            // which endDocumentFixFFT0002915 sets up when adjustModel runs it first.
            RequestModeType reqModeType = RequestModeType.valueOf(String.valueOf(propertiesOnSif.get("request")));

            //Convert exp to requirement
            if(reqModeType != null) {

                // PFD_LOW turns "exprrf" into an RRF requirement, PFH_HIGH turns "exppfh" into a
                // PFHAVG one, and any other mode turns "expvalue" into a SIL-type requirement.
                // Each requirement is stored as "requirementUser" only when its source value
                // exists.
                switch (reqModeType) {
                    case PFD_LOW:
                        Object val = propertiesOnSif.get("exprrf");
                        if(val != null) {
                            rqr.setProperty("type", Requirement.RequirementType.RRF);
                            // A value that is not already a FormatLogicals is wrapped from its
                            // string form.
                            rqr.setProperty("value", val instanceof FormatLogicals ? val : new FormatLogicals(val.toString()));
                            srs.setProperty("requirementUser", rqr);
                        }
                        break;
                    case PFH_HIGH:
                        val = propertiesOnSif.get("exppfh");
                        if(val != null) {
                            rqr.setProperty("type", Requirement.RequirementType.PFHAVG);
                            rqr.setProperty("value", (val instanceof FormatLogicals)? val : new FormatLogicals(val.toString()));
                            srs.setProperty("requirementUser", rqr);
                        }
                        break;
                    default:
                        val = propertiesOnSif.get("expvalue");
                        if(val != null) {
                            // The value is parsed as an integer, so "2" gives getSilType(2); only
                            // the type is set, with no "value" property.
                            rqr.setProperty("type", Requirement.RequirementType.getSilType(Integer.parseInt(String.valueOf(val))));
                            srs.setProperty("requirementUser", rqr);
                        }
                        break;
                }//switch
            }
        }//while
    }

    public static void endDocumentFixFFT3064(XMLDocConnectHandler handler) {
        Document doc = handler.getDoc();
        // Only SIL documents are handled, since the sub-manager cast and the application call
        // below depend on that.
        if (!(doc instanceof SDoc)) { return; }

        SManager mng = (SManager) doc.getLogicalManager().getSubManager(2);
        // The matrices are initialised only when category 57 has no logicals.
        if (mng.collect(57).isEmpty()) {
            ((ApplAralia) doc.getAppl()).initDocWithMatrixe(doc);
        }
    }

    /** Moves the curve of a SIF below the SIF when both overlap. */
    public static void adjustPosSToolCourbe(XMLDocConnectHandler handler) {
        // Only files with a base DTD below 18 are repositioned.
        if (handler.getBaseDtdVersion() >= 18) {return;}
        Document doc = handler.getDoc();
        Mediator med = doc.getMediator();
        SManager mng = (SManager) doc.getLogicalManager().getSubManager(2);
        Iterator iterator = mng.iterator(501);
        while (iterator.hasNext()) {
            SSIF sif = (SSIF) iterator.next();
            ToolSIF toolSIF = (ToolSIF) med.getGraph(sif);
            // SIFs without a curve are skipped.
            SToolCourbe toolCourbe = SManager.getSToolCourbe(toolSIF);
            if (toolCourbe == null) { continue; }
            Rectangle2D b1 = toolSIF.getBounds();
            // When the bounds overlap, the curve keeps its x and moves to 10 units below the SIF's
            // bottom edge; for example, a SIF whose max y is 200 puts the curve at y 210.
            if (b1.intersects(toolCourbe.getBounds())) {
                toolCourbe.setCoord(toolCourbe.getX(), b1.getMaxY() + 10);
                toolCourbe.updateRessources(null);
            }
        }
    }

    public static void endDocumentFixFFT3119(XMLDocConnectHandler handler){
    
        // Stops early for base DTD 19 and later, when the beta plugin is not loaded, or when the
        // "BetaDD" display option is off.
        if (handler.getBaseDtdVersion() >= 19) { return; }
   
        // get plugin beta
        final GRIFPlugin betaPlugin = PluginManager.getInstance().getPlugin("beta-61508");
        if (betaPlugin == null) { return; }
    
        // check display matrice DD
        GRIFMessages msgs = new GRIFMessages();
        Document doc = handler.getDoc();
        if (! doc.getDocOptions().isProperty("Display", "BetaDD")) { return; }
        
        // check beta
        SManager mng = (SManager) doc.getLogicalManager().getSubManager(2);
        Iterator iterator = mng.iterator(502, 503, 504);
        // build cmd array
        CmdArray cmds = new CmdArray(doc);
        while (iterator.hasNext()) {
            SLogWithSons logWithSons = (SLogWithSons) iterator.next();
        
            // The plugin is cast to LogicalDefinePlugin to list its property sets for this part,
            // channel or group.
            final Map<String, PluginLogProps> map = ((LogicalDefinePlugin) betaPlugin).getAllProps(logWithSons);
            for (final Map.Entry<String, PluginLogProps> entry : map.entrySet()) {
                String propPlugin = entry.getKey();
                double oldVal = Double.NaN;
                // A key ending in "beta" takes the old "betaDD" value and one ending in "beta2"
                // takes "beta2DD". Other keys stay NaN and are skipped.
                if (propPlugin.endsWith("beta")) {
                    oldVal = ((CvtFloat) logWithSons.getProperty("betaDD")).Float();
                } else if (propPlugin.endsWith("beta2")) {
                    oldVal = ((CvtFloat) logWithSons.getProperty("beta2DD")).Float();
                }
            
                if (!Double.isNaN(oldVal)) {
                    final BetaLogProps logProps = (BetaLogProps) entry.getValue();
                    // k comes from "cgfk" and n from the true son count; the message shows the old
                    // DD value next to the one the plugin computes for k and n.
                    int k = (int) ((CvtLong)logWithSons.getProperty("cgfk")).Long();
                    int n = logWithSons.getTrueSonsCount();
                    // report the beta change for this object
                    msgs.addMessage(new GRIFMessageLog(logWithSons, ResSIL.msgFormat("ADJUST_MODEL_BETA_ON_DD", oldVal, logProps.getBeta(BetaFailureType.DD,k,n).Float())));
                    // update values: (-> create sub command)
                    cmds.add(LogicalDefinePlugin.updateValues(logWithSons, msgs, k, n));
                }
            }
        }
        // show message
        if (!msgs.isEmpty()) {
            // Every collected command comes with a message, so the commands run only after the
            // user has been shown the list.
            GRIFMessagesBox.showMessages(doc.getAppl().getFrame(), msgs);
            // apply changes
            cmds.firstdo();
        }
    }

    public static void endDocumentFixFFT3910(XMLDocConnectHandler handler){

        if(GRIFVersions.compareTo(handler.getApplVersion(),"15.8.0.0") >= 0)
            return ;

        Collection comps = handler.getDoc().getLogicalManager().logicals(500);
        for(Object comp:comps){
            FailureMode fm = ((SLogComponent)comp).getFailureMode(FailureModeType.DU_NEVER_DETECTED);
            if(fm==null)
                continue;
            Law law = fm.getLaw();
            // Only a DU-never-detected failure mode whose law has ID 1 is updated; a missing mode
            // or law skips the component.
            if(law == null || law.getID() != 1)
                continue;
            SCmdUpdateFailureMode.updateFailureMode(handler.getDoc(),(SLogComponent)comp).firstdo();

        }
    }

    /**
     * perform various fixes to keep compatibility with older documents
     *
     * @param specificToModule if false, the generic adjustments are performed first
     */
    @Override
    public void adjustModel(boolean specificToModule) {
        // The generic adjustments run only when specificToModule is false. The SIL fix-ups below
        // always run, in this order.
        if(!specificToModule)
            super.adjustModel(specificToModule);
        endDocumentFixFFT1856(this);
        endDocumentGenerateDCCAndFailureModes(this);
        endDocumentFixFFT0002758(getApplVersion(), getDoc());
        // The request-mode conversion must come before the SRS conversion, which parses "request"
        // by enum name.
        endDocumentFixFFT0002915(this);
        endDocumentFixFFT2904(this);  //FFT_2904
        endDocumentFixFFT2989(this); //FFT2989
        endDocumentFixFFT3064(this);
        endDocumentFixFFT3119(this);
        adjustPosSToolCourbe(this);

        //FFT-3910 : update the DU never detected failure modes
        endDocumentFixFFT3910(this);
    }

}//class
