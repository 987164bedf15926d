/*
 * Models a link between two Torsalio nodes as a Boolean variable that can fail, carry an Aralia
 * law, be referenced and be indexed for computation. The Reliable property drives most behaviour.
 * A reliable link writes no law element, skips the law check, and returns a null variable name. It
 * also has no failure modes, takes no index slot and cannot be referenced. Reading XML restores
 * the attributes that writing emits, falling back to the constructor defaults. DAG flagging is
 * forwarded to the destination node and to the link's Boolean reference.
 */
package Torsalio.Doc;

import Bool.BoolCCFUtils;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.WithFailureMode;
import Bool.Doc.WithLawBehavior;
import Bool.Doc.WithObservable;
import Bool.Indexing.LogIndexingUtils;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Cvt.ApplFrame;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Util.Xml.LogXMLUtils;

import Torsalio.Res.ResTorsalio;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLinkedHashMap;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/** Link of the Torsalio model.
 * @see RLogNode
 * @see RNetManager */
public class RLogLink extends LogLink implements DagVariable,
WithBooleanReference, BooleanReference, WithFailureMode, FailureMode, WithReliable, WithLawBehavior, WithObservable {

    /**
     * Every new link starts unreliable and auto-named, with an Aralia law, an empty indexing map
     * and attribute set, and the default compute behaviour.
     */
    public RLogLink(){
        super();
        setProperty("Reliable", new CvtBool(false));
        setProperty("Law", LawManager.getManager("Aralia").createLaw(-1));
        setProperty("AutoName", new CvtBool(true));
        setProperty("indexingMAP", new CvtLinkedHashMap<>());
        setProperty("Atts", new AssocValues()); 
        setProperty("Behavior", ComputeBehavior.DEFAULT);
    }

    /**
     * A fresh link with constructor defaults is built, then given this link's state through copy.
     */
    public Logical clone(){
        RLogLink clone = new RLogLink();
        clone.copy(this);
        return clone;
    }

    /**
     * Any name is accepted for links.
     */
    @Override
    public boolean verifyName() {
        return true;
    }

    /**
     * The cast relies on both ends being RLogNode, as setConnect asserts.
     */
    @Override
    public RLogNode getSrc() {
        return (RLogNode)super.getSrc();
    }

    @Override
    public RLogNode getDest() {
        return (RLogNode)super.getDest();
    }
    
    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);

        // The attribute is written only when its text differs from false, so an unreliable link
        // omits it and reading keeps the constructor default.
        String reliable = getProperty("Reliable").toString();
        if(!"false".equals(reliable)) {
            out.write(" reliable=\"");
            out.write(reliable);
            out.write("\"");
        }

        writeObservableProperties(this, out);
        writeEnumPropertyXML(out, "Behavior");
    }
    
    
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<link");
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        
        // The law element appears only for unreliable links, matching isCorrect, which checks the
        // law only in that case.
        if(getProperty("Reliable").equals(CvtBool.False)) {
            LogXMLUtils.writeLawProperty(out, "Law", getLawProperty("Law"));
            out.write("\n");
        }
        
        AssocValues attsvals = (AssocValues) getProperty("Atts");
        attsvals.writeExternalXML(out, "Atts");
        writeFLRessource(out, "Boolref");
        
        out.addIndent(-1);        
        out.write("</link>");
    }


    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        
        // If the attribute is absent, Reliable keeps the false set by the constructor.
        Object reliable = attMap.get("reliable");
        if(reliable != null) setProperty("Reliable",new CvtBool(reliable));

        readObservableProperties(this, attMap, helper);
        readEnumPropertyXML(attMap, helper, "Behavior", ComputeBehavior.class, ComputeBehavior.DEFAULT);
    }
    
    @Override    
    public void setConnect(LogNode pSrc, LogNode pDest) {
        // Both ends must be Torsalio nodes; getSrc and getDest cast to RLogNode.
        assert pSrc != null;
        assert pDest != null;

        assert pSrc instanceof RLogNode;
        assert pDest instanceof RLogNode;

        super.setConnect(pSrc, pDest);
    }

    /** Gives a String for exporting purpose
     * @return the name, or the export ID if the name is not available
     * @see Logical
     * @see Logical#getExportID() */    
    @Override
    public String getExport() {
        String name = (String) getProperty("Name");
        // A missing or blank name, for example three spaces, which trims to length 0, falls back
        // to the export ID.
        return name==null || name.trim().length()==0? getExportID():name;
    }
    

    @Override
    public String getBaseName() {
        return "L";
    }
    
    //public for document action
    public String getDesc() {
        // Produces source >> destination from each node's export string, for example N1 >> N2.
        StringBuffer sb = new StringBuffer(16);
        sb.append(getSrc().getExport());
        sb.append(" >> ");
        sb.append(getDest().getExport());
        return sb.toString();
    }
    
    @Override
    public boolean isCorrect(GRIFMessages pMess, OptionsToolsInterface opts){
        // The non-short-circuit & makes every check run and report its messages even after an
        // earlier one has failed.
        boolean result = super.isCorrect(pMess, opts);
        result = BooleanReferenceUtils.isCorrectReference(this, pMess) & result;
        result = BoolCCFUtils.isCorrect(this, pMess) & result;
        
        if(!isBoolProperty("Reliable")) {
            result = ArlLawManager.isCorrectLaw(this, opts, pMess) & result;
        }
        
        FormatLogicals ref = getFLProperty("Boolref");
        // A reliable link whose Boolean reference has more than one attached logical is reported
        // as an error and fails validation.
        if(ref != null && ref.getAttachedLogicals().size() > 1 && getBoolProperty("Reliable")) {
            GRIFMessageLog.addLogicalError(pMess, this, ResTorsalio.getString("VERIFY_SAFE_WITHOUT_BOOL_REF"));
            result = false;
        }
        
        return result;
    }
    
    @Override
    public void compilFormat(FormatLogsCompiler lfc){
        super.compilFormat(lfc);
        
        ((Law)getProperty("Law")).compilFormat(lfc);

        FormatLogicals ref = getFLProperty("Boolref");
        // The reference is handed to the compiler only when present.
        if(ref != null) lfc.action(getFLProperty("Boolref"));
    }

    
        //Var
    @Override
    public int getDataType() {
        return 31;
    }    


    //GElementType
    public static GlobalActionType getGlobalAction() {
        return(_globalAction);
    }

    /**
     * A single action type shared by all links, added to the global action dialog by the document.
     */
    protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(31);
    
    
    //DAGVariable

    @Override
    public void flagDAGParent(long flag, boolean incr, boolean parentOnly) {
        // With parentOnly the flag always propagates; otherwise it propagates only when changeFlag
        // returns true.
        if(parentOnly || changeFlag(flag,incr)) {
            getDest().flagDAGParent(flag, incr, false);
            BooleanReferenceUtils.flagReferenceParent(this, flag, false);
        }
    }    

    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The link is pushed onto chain before testing and removed when neither test matches, so
        // on success chain holds the path through this link.
        chain.add(this);
        if(this == possibleParent) return true;
        if(BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain)) return true;
        
        chain.remove(this);
        return false;
    }    
    
    
    //CompuMngLaw
    
    public String getNFVariableName() {
        // Each name joins a prefix with the ID before quoting; ID 7 gives NF.L7, F.L7 and C.L7 in
        // the next two methods.
        StringBuffer out=new StringBuffer();
        out.append("NF.L");
        out.append(getProperty("ID"));
        return AlbiziaEngineManager.quote(out.toString());        
    }

    public String getFVariableName() {
        StringBuffer out=new StringBuffer();
        out.append("F.L");
        out.append(getProperty("ID"));
        return AlbiziaEngineManager.quote(out.toString());
    }
    
    public String getConstraintVariableName() {
        StringBuffer out=new StringBuffer();
        out.append("C.L");
        out.append(getProperty("ID"));
        return AlbiziaEngineManager.quote(out.toString());        
    }
    
    @Override
    public String getVariableName() {
        // Reliable links expose no engine variable, so callers get null.
        if(getBoolProperty("Reliable")) return null;
        return AlbiziaEngineManager.quote((String) getProperty("Name"));
    }
    
    @Override
    public double setIndexing(OptionsToolsInterface opts, double startingIdx, boolean overwriteIfExisting) {
        // An unreliable link takes one slot: with startingIdx 5 it is indexed at 5 and 6 is
        // returned, or NaN if indexing failed. A reliable link returns startingIdx unchanged.
        if(!isBoolProperty("Reliable")) {
            boolean indexingStateOK = LogIndexingUtils.setIndexing(
                    this,
                    getVariableName(),
                    startingIdx++,
                    overwriteIfExisting);
            return indexingStateOK? startingIdx:Double.NaN;
        }
        return startingIdx;
    }

    @Override    
    public String getUserUnderstandableName() {
        return (String) getProperty("Name");
    }

    
    //BooleanReference

    @Override
    public boolean canBeRef(WithBooleanReference withBoolRef) {
        // Only unreliable links can serve as a reference.
        return !getBoolProperty("Reliable");
    }

    @Override
    public boolean isReferenceAllowed(StringBuffer msg) {
        // Both the interface's default check and an unreliable link are required.
        return WithBooleanReference.super.isReferenceAllowed(msg)
                && !isBoolProperty("Reliable");
    }
    
        //Figure
    @Override
    public Icon getDisplayedIcon() {
        return new ToolLinkIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), false, true);
    }    
    
    //FailureMode
    
    @Override
    public Collection<FailureMode> getFailureModes() {
        List<FailureMode> fms = new ArrayList<FailureMode>();
        // The link is its own failure mode, listed only when unreliable; a reliable link yields an
        // empty list.
        if(!getBoolProperty("Reliable")) fms.add(this);
        return fms;
    }

    @Override
    public Set<String> getComparableProperties() {
        Set<String> set = super.getComparableProperties();
        set.remove("indexingMAP");//indexing MAP is never compared
        return set;
    }
    
    
}
