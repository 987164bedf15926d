/*
 * Reference bloc element that carries a law, an attribute set, an auto-name flag and a compute
 * behavior. It serializes these into a "bloc" XML element, checks them for correctness, compiles
 * them, and derives Boolean variable names from them. The Src and Tgt flags decide its role. A Tgt
 * bloc has only the "Out."-prefixed name, a Src bloc has no variable, and any other bloc has both
 * a state name and an out name. The same roles decide which references are allowed, which failure
 * modes exist and how many indexes setIndexing uses.
 */
package TalveVel.Doc;

import TalveVel.Res.ResTalveVel;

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
import Bool.Doc.WithOutVarNode;
import Bool.Indexing.LogIndexingUtils;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Cvt.Bloc.LogBlocRef;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/** This class is the reference logical element of the
 * {@link Bloc TalveVel} blocs.
 */
public class BLogBlocRef extends LogBlocRef
implements BooleanReference, WithBooleanReference, WithFailureMode, FailureMode, WithOutVarNode, WithLawBehavior, WithObservable {

    private static final String ID_XML = "bloc"; //$NON-NLS-1$

    /** Create a TalveVel reference bloc.
     */
    public BLogBlocRef() {
        super();
        // Every new bloc starts with a law from the "Aralia" manager created with -1, an empty
        // attribute set and the DEFAULT behavior.
        setProperty("Law", LawManager.getManager("Aralia").createLaw(-1));
        setProperty("AutoName", new CvtBool(true));
        setProperty("Atts", new AssocValues());
        setProperty("Behavior", ComputeBehavior.DEFAULT);
    }

    @Override
    public Logical clone() {
        // The new instance first gets the constructor defaults, and then copy(this) overwrites
        // them with this bloc's values.
        BLogBlocRef block = new BLogBlocRef();
        block.copy(this);
        return block;
    }

    @Override
    public void writeExternalXML(final IndentWriter xmlIndent) throws IOException {
        // Element layout: an opening tag with its attributes, then the Law property, the Atts
        // values and the Boolref resource, then the closing tag.
        xmlIndent.write("<"); //$NON-NLS-1$
        xmlIndent.write(ID_XML);
        writeAttributXML(xmlIndent);
        xmlIndent.write(">\n"); //$NON-NLS-1$
        xmlIndent.addIndent(1);

        LogXMLUtils.writeLawProperty(xmlIndent, "Law", getLawProperty("Law"));
        xmlIndent.write("\n");

        // Saving of the attributes
        AssocValues attsvals = (AssocValues) getProperty("Atts");
        // This cast relies on Atts holding an AssocValues object, as the constructor sets it.
        attsvals.writeExternalXML(xmlIndent, "Atts");

        writeFLRessource(xmlIndent, "Boolref", null);

        xmlIndent.addIndent(-1);
        xmlIndent.write("</"); //$NON-NLS-1$
        xmlIndent.write(ID_XML);
        xmlIndent.write(">"); //$NON-NLS-1$
    }

    @Override
    public void writeAttributXML(final IndentWriter xmlIndent) throws IOException {
        // Behavior and the observable properties are written after the inherited attributes;
        // readExternalXML reads them back in the same order, passing DEFAULT as the fallback for
        // Behavior.
        super.writeAttributXML(xmlIndent);
        writeEnumPropertyXML(xmlIndent, "Behavior");
        writeObservableProperties(this, xmlIndent);
    }

    @Override
    @SuppressWarnings({ "rawtypes" })
    public void readExternalXML(final Map attsMap, final XMLHelperReader hr) throws SAXParseException {
        super.readExternalXML(attsMap, hr);
        readEnumPropertyXML(attsMap, hr, "Behavior", ComputeBehavior.class, ComputeBehavior.DEFAULT);
        readObservableProperties(this, attsMap, hr);
    }

    /** @see Logical#isCorrect */
    @Override
    public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts) {
        // A negated bloc that is also an input or an output is rejected at once, and none of the
        // later checks run.
        if (isBoolProperty("Neg")) {
            if (isBoolProperty("Src") || isBoolProperty("Tgt")) {
                GRIFMessageLog.addLogicalError(mess, this, ResTalveVel.getString("DLG_MSG_NEG_INPUT_OUTPUT"));
                return false;
            }
        }
        boolean res = super.isCorrect(mess, opts);
        // The non-short-circuit & keeps every remaining check running, so all of their messages
        // are collected even after an earlier check fails.
        res = BooleanReferenceUtils.isCorrectReference(this, mess) & res;
        res = BoolCCFUtils.isCorrect(this, mess) & res;
        res = ArlLawManager.isCorrectLaw(this, opts, mess) & res;
        return res;
    }

    @Override
    public void compilFormat(final FormatLogsCompiler comp) {
        super.compilFormat(comp);
        // The law is compiled before the optional Boolref resource; when that resource is absent
        // it is skipped.
        Law law = (Law) getProperty("Law");
        law.compilFormat(comp);
        FormatLogicals ref = getFLProperty("Boolref");
        if (ref != null) {
            comp.action(ref);
        }
    }

    @Override
    public String getVariableName() {
        // Tgt is tested before Src, so a bloc with both flags gets the out name. For bloc "A": Tgt
        // gives the quoted "Out.A", Src gives null, and otherwise the quoted "A".
        if (getBoolProperty("Tgt")) {
            return getOutVariableName();
        }
        if (getBoolProperty("Src")) {
            return null;
        }
        return AlbiziaEngineManager.quote(getProperty("Name").toString()); //$NON-NLS-1$
    }

    @Override
    public boolean canBeRef(final WithBooleanReference ref) {
        // Only Src blocs are excluded here, so a Tgt bloc passes this test even though
        // isReferenceAllowed rejects it.
        return !getBoolProperty("Src");
    }

    @Override
    public String getOutVariableName() {
        StringBuilder out = new StringBuilder();
        out.append(BBlocManager.OUT_PREFIX_FOR_BDD);
        out.append(getProperty("Name"));
        return AlbiziaEngineManager.quote(out.toString());
    }

    /** Check if this reference is a possible reference.
     * As it is the case for the {@link Bool TalveVel}
     * references, what is allowed to be reference is not assure.
     * It is possible that <B>canBeRef</B> returns <B>true</B>
     * but <B>isReferenceAllowed</B> returns <B>false</B>.
     * @param msg a possible way to show why
     * the reference is not allowed.
     * @return true if the reference can be used.
     */
    @Override
    public boolean isReferenceAllowed(final StringBuffer msg){
        // Only plain blocs, neither Tgt nor Src, and without a CCF can actually be referenced.
        return !getBoolProperty("Tgt") && !getBoolProperty("Src")
                && !BoolCCFUtils.hasCCF(this, null);
    }

    /** Get the failure mode of the reflexive CCF.
     */
    @Override
    public Collection<FailureMode> getFailureModes() {
        List<FailureMode> fms = new ArrayList<>();
        // A plain bloc acts as its own failure mode; Tgt and Src blocs return an empty list.
        if (!getBoolProperty("Tgt") && !getBoolProperty("Src")) {
            fms.add(this);
        }
        return fms;
    }

    @Override
    public void flagDAGParent(final long flag, final boolean set, final boolean onlyFlagCCF) {
        // When onlyFlagCCF is false, propagation stops if the flag is already in the requested
        // state, which keeps repeated visits from spreading further. When it is true, propagation
        // always continues.
        if (!onlyFlagCCF) {
            if (!changeFlag(flag, set)) {
                return;
            }
        }
        // Next nodes that are DAG variables are flagged with onlyFlagCCF set to false, so each of
        // them applies its own unchanged-flag stop.
        List<LogNode> parents = getNextNodes();
        for (LogNode logNode: parents) {
            if (logNode instanceof DagVariable) {
                ((DagVariable) logNode).flagDAGParent(flag, set, false);
            }
        }
        BooleanReferenceUtils.flagReferenceParent(this, flag, false);
    }

    @Override
    public boolean isReferenceSameTypeAllowed(final BooleanReference ref) {
        // The only reference of the same type allowed is another BLogBlocRef marked Tgt.
        if ((ref instanceof BLogBlocRef) && ((Logical) ref).getBoolProperty("Tgt")) {
            return true;
        }
        return false;
    }
    
    @Override
    public double setIndexing(final OptionsToolsInterface opts,
            final double index,
            final boolean isUserDefined) {
        // Tgt uses one index, Src uses none, and a plain bloc uses two. For a plain bloc "A" at
        // index 5, "Out.A" gets 5, "A" gets 6 and 7 is returned. The result is NaN when the out
        // name could not be indexed.
        double nextIndex = index;
        if (getBoolProperty("Tgt")) {
            final String outInVarName = getOutVariableName();
            // index for Out.xyz
            boolean outIndexed = LogIndexingUtils.setIndexing(this, outInVarName, nextIndex++, isUserDefined);
            return outIndexed ? nextIndex : Double.NaN;
        }
        if (getBoolProperty("Src")) {
            return nextIndex;
        }
        final String outVarName = getOutVariableName();
        // index for Out.xyz
        boolean outIndexed = LogIndexingUtils.setIndexing(this, outVarName, nextIndex++, isUserDefined);
        final String varStateName = getVariableName();
        // index for xyz
        boolean stateIndexed = LogIndexingUtils.setIndexing(this, varStateName, nextIndex++, isUserDefined);
        // Both names of a plain bloc are expected to be indexed, or left unindexed, together.
        assert (outIndexed == stateIndexed);
        return outIndexed ? nextIndex : Double.NaN;
    }
}
