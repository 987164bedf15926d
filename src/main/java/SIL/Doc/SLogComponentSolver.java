/*
 * Solver component, coded in the SOLVERS part on channel 1, that carries dangerous and safe
 * PFD/PFH expressions and two laws, "Law" and LawSafe. The constructor sets defaults for all of
 * them. compilFormat and the XML write and read methods then cover the same properties, with the
 * safe law type written as an attribute and the rest as content. Only DU and SD failure modes are
 * declared. printDAG defines the solver variable as its DU failure mode alone. flagDAGChildren
 * flags DU, and flags SD only under the SpuriousComp option.
 */
package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureModeType;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Util.Xml.LogXMLUtils;

import SIL.Import.SolverTypeBeforeGRIF2016;
import SIL.Res.ToolSolverIcon;
import SIL.SolverType;

import Tree.Doc.LogGate;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public class SLogComponentSolver extends SLogComponent {
    
    /**
     * Key of a LawType value for the safe law, written as an XML attribute and read back with CST
     * passed as the fallback.
     */
    public static final String PROPERTY_LAW_NUM_SAFE = "SafeModeLaw";

    public static final String PROPERTY_PFD_SOLVER_DANGEROUS = "SolverPFD";
    public static final String PROPERTY_PFH_SOLVER_DANGEROUS = "SolverPFH";
    public static final String PROPERTY_PFD_SOLVER_SAFE = "SolverPFDSafe";
    public static final String PROPERTY_PFH_SOLVER_SAFE = "SolverPFHSafe";
    /**
     * Key of the safe-mode Law object, kept next to the inherited "Law" property.
     */
    public static final String PROP_LAW_SAFE = "LawSafe";


    public SLogComponentSolver() {
        // Every solver gets the same code: SOLVERS part, CHANEL1, and the numbers 0 and -1.
        super(new SComponentCode(SPart.PartID.SOLVERS,
                SChanel.ChanelID.CHANEL1,
                0, -1));
        setProperty("TypeInstru", SolverType.S_PLC);
        // Defaults: dangerous PFD 0.0005 and PFH 0.00000005, safe PFD and PFH 0, and both law-type
        // properties CST.
        setProperty(PROPERTY_PFD_SOLVER_DANGEROUS, new FormatLogicals("0.0005"));
        setProperty(PROPERTY_PFH_SOLVER_DANGEROUS, new FormatLogicals("0.00000005"));
        setProperty(PROPERTY_PFD_SOLVER_SAFE, new FormatLogicals("0"));
        setProperty(PROPERTY_PFH_SOLVER_SAFE, new FormatLogicals("0"));
        setProperty("LawType",LawType.CST);
        setProperty(PROPERTY_LAW_NUM_SAFE,LawType.CST);
        setProperty("Lambda", new FormatLogicals("5E-8"));
        // Two separate createLaw(-1) results, so "Law" and LawSafe start as distinct objects.
        setProperty("Law",LawManager.getManager("Aralia").createLaw(-1));
        setProperty(PROP_LAW_SAFE,LawManager.getManager("Aralia").createLaw(-1));
    }
    
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        // The four PFD/PFH expressions and then both laws go through the same compiler after the
        // inherited properties; the casts require those properties to still hold FormatLogicals
        // and Law objects.
        lfc.action((FormatLogicals)getProperty(PROPERTY_PFD_SOLVER_DANGEROUS));
        lfc.action((FormatLogicals)getProperty(PROPERTY_PFH_SOLVER_DANGEROUS));
        lfc.action((FormatLogicals)getProperty(PROPERTY_PFD_SOLVER_SAFE));
        lfc.action((FormatLogicals)getProperty(PROPERTY_PFH_SOLVER_SAFE));
        ((Law)getProperty("Law")).compilFormat(lfc);
        ((Law)getProperty(PROP_LAW_SAFE)).compilFormat(lfc);
    }
    
    @Override
    public SLogComponentSolver clone() {
        // Starts from a default-constructed solver so that every property exists, then copy(this)
        // brings over this instance's state; the narrowed return type spares callers a cast.
        SLogComponentSolver clone = new SLogComponentSolver();
        clone.copy(this);
        return clone;
    }

    @Override
    public SChanel getParent() {
        return (SChanel)_parent;
    }
    
    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Only the safe law type goes out as an attribute; the PFD/PFH expressions and both laws
        // go into the element content.
        writeEnumPropertyXML(out, PROPERTY_LAW_NUM_SAFE);
    }

    @Override
    protected void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
        // Each default given here is the constructor default in exponent form: 5E-4 = 0.0005 and
        // 5E-8 = 0.00000005.
        writeFLRessource(out, PROPERTY_PFD_SOLVER_DANGEROUS, "5E-4");
        writeFLRessource(out, PROPERTY_PFH_SOLVER_DANGEROUS, "5E-8");
        writeFLRessource(out, PROPERTY_PFD_SOLVER_SAFE, "0");
        writeFLRessource(out, PROPERTY_PFH_SOLVER_SAFE, "0");
        
        LogXMLUtils.writeLawProperty(out, "Law", getLawProperty("Law"));
        LogXMLUtils.writeLawProperty(out, PROP_LAW_SAFE, getLawProperty(PROP_LAW_SAFE));
    }

    @Override
    public void readExternalXML(Map attMap,
            XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // Before DTD version 12 TypeInstru uses the old enum; it is read as that type and
        // converted to SolverType at once.
        if (helper.getBaseDtdVersion() < 12) {
            readEnumPropertyXML( attMap, helper, "TypeInstru", SolverTypeBeforeGRIF2016.class);
            final SolverTypeBeforeGRIF2016 old = (SolverTypeBeforeGRIF2016)getProperty("TypeInstru");
            setProperty("TypeInstru", SolverTypeBeforeGRIF2016.convertToSolverType(old));
        } else {
            readEnumPropertyXML( attMap, helper, "TypeInstru", SolverType.class);
        }
        // Read for every version, with LawType.CST as the last argument, matching the constructor
        // default.
        readEnumPropertyXML(attMap, helper, PROPERTY_LAW_NUM_SAFE, LawType.class, LawType.CST);
    }

    @Override
    public String getDefaultModelName() {
        return "model-solver.xml";
    }

    /**
     * Each call returns a new array, so callers may change it; DU and SD are the only types
     * declared.
     */
    @Override
    public FailureModeType[] getFailureModeTypes() {
        return new FailureModeType[] {
                        FailureModeType.DU,
                        FailureModeType.SD
        };
    }

    /**
     * Writes one assignment: for variable V with DU failure mode F it appends "V := F;" and a
     * newline. SD is not part of it.
     */
    @Override
    public void printDAG(final Appendable wrForm, final Appendable wrLaw,
                         final EvaluateHelper evaluator, final boolean evaluate,
                         EngineManager engine, OptionsToolsInterface opts)  {
        try {
            wrForm.append(getVariableName());
            wrForm.append(" := ");
            final SLogFailureMode fm = getFailureMode(FailureModeType.DU);
            // The DU failure mode is dereferenced without a null check, so it has to exist when
            // printDAG runs.
            fm.markAsUsed();
            wrForm.append(fm.getVariableName());
            wrForm.append(";\n");
        } catch (IOException e) {
            Loggeur.log(e);
            assert false;
        }
    }
    
    @Override
    public String[] getPropertiesForModel() {
        final String[] propsSuper = super.getPropertiesForModel();
        // Three slots are appended to the inherited names: dangerous PFD, dangerous PFH and "Law";
        // for example 5 inherited names give 8.
        final String[] props = Arrays
                .copyOf(propsSuper, propsSuper.length + 3);
        props[propsSuper.length] = PROPERTY_PFD_SOLVER_DANGEROUS;
        props[propsSuper.length + 1] = PROPERTY_PFH_SOLVER_DANGEROUS;
        props[propsSuper.length + 2] = "Law";
        return props;
    }
    
    /**
     * True only when a BooleanReference exists and is a LogGate.
     */
    public boolean isWithGateRef() {
        final BooleanReference ref = getBooleanReference();
        return ref != null && ref instanceof LogGate;
    }
    
    /**
     * Both safe getters resolve their expression through getTrueExpr with false as the second
     * argument.
     */
    public final String getPFDSafe() {
        return getTrueExpr(PROPERTY_PFD_SOLVER_SAFE, false);
    }

    public final String getPFHSafe() {
        return getTrueExpr(PROPERTY_PFH_SOLVER_SAFE, false);
    }
    
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // Stops when changeFlag returns false, then hands over to a BooleanReference if one
        // exists; otherwise DU is flagged always and SD only under the Bool SpuriousComp option.
        if (!changeFlag(flag, incr)) return;
        final BooleanReference ref =
                BooleanReferenceUtils.getBooleanReference(this);
        if (ref != null) {
            ((DagVariable)ref).flagDAGChildren(flag,incr, opts);
            return;
        }
        getFailureMode(FailureModeType.DU).flagDAGChildren(flag,incr, opts);
        if (opts.isProperty("Bool", "SpuriousComp"))
        {
            getFailureMode(FailureModeType.SD).flagDAGChildren(flag,incr, opts);
        }
    }


    // **************************************
    // * CA N'INTERVIENT PAS DANS LE CALCULE
    // **************************************

    public static final Icon componentIcon =
            new ToolSolverIcon();

    /**
     * Returns the single static icon shared by all solvers.
     */
    @Override
    public Icon getDisplayedIcon() {
        return componentIcon;
    }

}
