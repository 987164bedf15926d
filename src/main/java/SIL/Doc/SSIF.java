/*
 * Models a safety function as a root logical with three parts, looked up by their "partid"
 * property (SENSORS, SOLVERS, ACTUATORS). Its linked SRS decides whether figures are PFD or PFH
 * based, and it checks that the SRS requirement type matches that mode. The achieved SIL is the
 * lowest of the architecture limit and the SIL implied by the computed PFD or PFH of the whole
 * function and of each part. getProperty serves these computed results and the SRS values under
 * property keys. XML reading, writing and son renaming keep a validity flag and generated names in
 * step with the document.
 */
package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.DagVariable;
import Bool.LogProp.Requirement;
import Bool.SRS.LogSRS;
import Bool.SRS.PropSRS;
import Bool.SRS.WithSRS;
import Bool.Utils.SILUtils;
import Bool.WithBooleanReference;

import Computation.EngineManager;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Res.ResCvt;

import SIL.Res.ToolSIFIcon;
import SIL.Util.SILComputationUtils;
import SIL.Util.StandardIEC;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public class SSIF extends SLogWithSons implements BooleanReference, CvtTreeUserObject, WithReportProp, WithSRS {

    /**
     * Key of the validity flag; the constructor starts it false and isInvalidate returns its
     * negation.
     */
    public static final String PROP_VALID = "isValid";
    public static final String BASE_NAME = "SIF";
    public static final String SIFROOT = "SIF";
    public static final String SCRIPT_ACHIEVED_SIL = "sil";
    public static final String SCRIPT_ACHIEVED_RRF = "rrf";
    public static final String SCRIPT_ACHIEVED_PFH = "pfh";
    public static final String SCRIPT_ACHIEVED_PFD = "pfd";
    public static final String ID_XML = "SIF";

    /**
     * This is the constructor.
     */
    public SSIF() {
        super();
        // A new SIF starts with AutoName and ObservedTimeSpent true and the validity flag false,
        // so isInvalidate() is true until the flag is set.
        this.setProperty("AutoName", new CvtBool(true));
        this.setProperty(PROP_VALID, new CvtBool(false));
        this.setProperty("ObservedTimeSpent", new CvtBool(true));
    }

    @Override
    public SSIF clone() {
        // The clone starts from the constructor defaults, then copy(this) brings over this SIF's
        // data.
        final SSIF clonedSif = new SSIF();
        clonedSif.copy(this);
        return clonedSif;
    }

    @Override
    public SLogWithSons getParent() {
        // Always null, so any walk up the parent chain stops at the SIF.
        return null;
    }

    /**
     * Return the parts of the SIF.
     *
     * @return the parts
     */
    @Override
    public List<SPart> getSons() {
        // Unchecked cast that relies on every son of a SIF being an SPart.
        return (List<SPart>) super.getSons();
    }

    public boolean isBuilded() {
        // Built means exactly three sons; getPart uses the same count as its precondition.
        return getSons(false).size() == 3;
    }

    @Override
    public int getDataType() {
        return 501;
    }

    /**
     * Return ID.
     *
     * @return ID
     */
    @Override
    public Object getKey() {
        return getProperty("ID");
    }

    /**
     * Return "SIF".
     *
     * @return "SIF"
     */
    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    /**
     * Return the SPart matching the type partId.
     *
     * @param partid The SPart of this type
     * @return The SPart or null if not found
     */
    public SPart getPart(final SPart.PartID partid) {
        return getPart(partid, true);
    }

    /**
     * withRef true reads getSons(); false reads the logicals attached to the "sons" property
     * directly. Returns null unless exactly three parts are found; otherwise it returns the first
     * part whose "partid" equals the requested one.
     */
    public SPart getPart(final SPart.PartID partid, final boolean withRef) {
        final List<SPart> parts = withRef ? getSons() : (List<SPart>) getFLProperty("sons").getAttachedLogicals();
        if (parts.size() != 3) {
            return null;
        }
        for (final SPart part : parts) {
            if (part.getProperty("partid").equals(partid)) {
                return part;
            }
        }
        return null;
    }

    /**
     * Test if SIF could be a parent of another BooleanReference.
     * Always true.
     */
    @Override
    public boolean canBeRef(final WithBooleanReference withBoolRef) {
        return true;
    }

    /**
     * Return the variable name.
     * The variable name is "SIF" followed by the ID of the SIF.
     */
    @Override
    public String getVariableName() {
        // A SIF with ID 7 gets "SIF7"; updateReperes uses this name as the prefix for default son
        // names.
        final StringBuilder name = new StringBuilder();
        name.append("SIF");
        name.append(getProperty("ID"));
        return name.toString();
    }

    @Override
    public String getUserUnderstandableName() {
        return (String) getProperty("Name");
    }

    /**
     * Test if SIF is contained in the given BooleanReference.
     */
    @Override
    public boolean isBooleanSonOfRef(final DagVariable possibleParent, final List<Object> chain) {
        // This SIF is appended to chain before the identity test, so the chain records it even
        // when the answer is immediate.
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }
        return BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain);
    }

    /**
     * Writes a disjunction of the sons' variable names; sons named a, b, c under ID 7 give "SIF7
     * := (a | b | c);". wrLaw and modeComponent do not change the output.
     */
    private void printDAG(Appendable wrForm, Appendable wrLaw, final boolean modeComponent) throws IOException {
        final int nb = this.getSonsCount();
        wrForm.append(this.getVariableName());
        wrForm.append(" := (");
        for (int i = 0; i < nb; i++) {
            // The separator goes before every son but the first; with no sons the line is "SIF7 :=
            // ();".
            if (i > 0) {
                wrForm.append(" | ");
            }
            wrForm.append(this.getSonAt(i).getVariableName());
        }
        wrForm.append(");\n");
    }

    /**
     * Print the spurious DAG of the SIF as the disjunction of the spurious values of its sons.
     */
    @Override
    public void printSpuriousDag(Appendable wrForm, EvaluateHelper evaluator) throws IOException {
        // Same shape as the main DAG, but with the spurious variable name on the left and each
        // son's spurious value on the right.
        final int nb = this.getSonsCount();
        wrForm.append(this.getSpuriousVarName());
        wrForm.append(" := (");
        for (int i = 0; i < nb; i++) {
            if (i > 0) {
                wrForm.append(" | ");
            }
            wrForm.append(this.getSpuriousValueAt(i));
        }
        wrForm.append(");\n");
    }

    /**
     * Define the dag of the SIF.
     *
     * @param wrForm The writer
     * @throws IOException
     */
    @Override
    public void printDAG(final Appendable wrForm, final Appendable wrLaw,
            final EvaluateHelper evaluator, final boolean evaluate, final EngineManager engine, final OptionsToolsInterface opts) throws IOException {
        // Only wrForm is written; the evaluation arguments do not affect the SIF line.
        printDAG(wrForm, wrLaw, false);
    }

    /**
     * Define the dag of the SIF.
     *
     * @param wrForm The writer
     * @throws IOException
     */
    @Override
    public void printDAGModeComponent(Appendable wrForm) throws IOException {
        // The private printer never writes to wrLaw, so the null passed here is never used.
        printDAG(wrForm, null, true);
    }

    /**
     * Resolves a component code by position: the part index is the position of the code's part in
     * the PartID enum, and the chanel index is the position of its chanel in the ChanelID enum.
     * Null is returned when the chanel, slot or group index is past the available sons.
     */
    public SLogComponent getComponent(final SComponentCode code) {
        List<SPart.PartID> partIds = Arrays.asList(SPart.PartID.values());
        SPart part = (SPart) getTrueSonAt(partIds.indexOf(code.getPart()));
        List<SChanel.ChanelID> chanelIds = Arrays.asList(SChanel.ChanelID.values());
        int chanelIdx = chanelIds.indexOf(code.getChanel());
        if (part.getTrueSonsCount() <= chanelIdx) {
            return null;
        }
        SChanel chanel = (SChanel) part.getTrueSonAt(chanelIdx);
        int idxInChanel = code.getIndexInChanel();
        if (chanel.getTrueSonsCount() <= idxInChanel) {
            return null;
        }
        LogSILBDDVariable grpOrComp = chanel.getTrueSonAt(idxInChanel);
        // Sensor chanels hold components directly; in other parts the chanel slot is a group, and
        // the component is taken from it by the group index.
        if (part.getProperty("partid") == SPart.PartID.SENSORS) {
            return (SLogComponent) grpOrComp;
        } else {
            SLogWithSons grp = (SLogWithSons) grpOrComp;
            int idxInGrp = code.getIndexInGroup();
            if (grp.getTrueSonsCount() <= idxInGrp) {
                return null;
            }
            return (SLogComponent) grp.getTrueSonAt(idxInGrp);
        }
    }

    /**
     * Check that each son is correctly defined, that the norm is respected
     * and that the SRS matches the requirement.
     */
    @Override
    public boolean isCorrect(final GRIFMessages mess, OptionsToolsInterface opts) {
        // The inherited checks and the norm check are combined with &=, so all their messages are
        // collected. An SRS problem, however, returns false at once.
        boolean result = super.isCorrect(mess, opts);
        // check norm
        String normKey = _doc.getDocOptions().getProperty("Aralia", "StandardIEC").toString();
        StandardIEC.IEC norm = StandardIEC.IEC.valueOf(normKey);
        result &= norm.isCorrect(this, mess);

        final LogSRS srs = getSRS();
        if (srs == null) {
            mess.addMessage(new GRIFMessageLog(this, Loggeur.SEVERE, ResCvt.msgFormat("SRS_ERROR_NO_SRS_ON_SIF_MF", getUserUnderstandableName())));
            return false;
        }
        final RequestModeType type = (RequestModeType) srs.getProperty("request");
        final Requirement req = srs.getRequirement();
        final Requirement.RequirementType reqType = (Requirement.RequirementType) req.getProperty("type");
        // Since && binds tighter than ||, this flags two mismatches: a PFH mode (continuous or
        // high demand) with a PFDAVG or RRF requirement, and PFD_LOW with a PFHAVG requirement.
        if ((type == RequestModeType.PFH_CONT || type == RequestModeType.PFH_HIGH)
                && (reqType == Requirement.RequirementType.PFDAVG || reqType == Requirement.RequirementType.RRF)
                || (type == RequestModeType.PFD_LOW && reqType == Requirement.RequirementType.PFHAVG)) {
            mess.addMessage(new GRIFMessageLog(this, Loggeur.SEVERE, ResCvt.msgFormat(
                    "SRS_ERROR_SOLLICITATION_MODE_DIFFERENT_OF_REQ_MF", type, reqType)));
            return false;
        }
        return result;
    }

    /**
     * According to the computed PFD or PFH, return the SIL
     */
    @Override
    public int getComputedSil() {
        // The mode comes from isPFD, so a SIF without an SRS is graded on its PFD.
        if (this.isPFD()) {
            final double pfd = SILComputationUtils.getPFD(_doc, this);
            return SILUtils.getSILfromPFD(pfd);
        } else {
            final double pfh = SILComputationUtils.getPFH(_doc, this);
            return SILUtils.getSILfromPFH(pfh);
        }
    }

    @Override
    public double getComputedRRF() {
        // The assert only runs with assertions enabled. RRF is the reciprocal of PFD: a PFD of
        // 0.002 gives 500, and a PFD of 0.0 gives Infinity.
        assert this.isPFD();

        return 1 / SILComputationUtils.getPFD(_doc, this);
    }

    @Override
    public int getMaxSILOfArchitecture() {
        final List<SPart> parts = getSons();
        // Starts at 4 and takes the lowest part limit, with -1 read as 4. Part limits 3, -1 and 2
        // give 2; with no parts the result stays 4.
        int sil = 4;
        // Get the SIL of each defined part
        // The worst value is returned at the end
        // A part returning -1 is counted as SIL 4
        for (final SPart part : parts) {
            final int maxArchiPart = part.getMaxSILOfArchitecture();
            sil = Math.min(sil, maxArchiPart == -1 ? 4 : maxArchiPart);
        }
        return sil;
    }

    /**
     * Get the SIL from the PFD of each part, then the SIL of the SIF is the minimum between
     * the SIL of the parts and its SIL
     */
    public int getMaxSILFromPFD() {
        // The SIL from the whole-SIF PFD is capped by each part's own PFD-based limit, so the
        // weakest part wins.
        final List<SPart> parts = getSons();
        final double pfd = SILComputationUtils.getPFD(_doc, this);
        int sil = SILUtils.getSILfromPFD(pfd);
        for (final SPart part : parts) {
            sil = Math.min(sil, part.getMaxSILFromPFD());
        }
        return sil;
    }

    /**
     * PFH counterpart of getMaxSILFromPFD, used when the SRS request mode is not PFD_LOW.
     */
    public int getMaxSILFromPFH() {
        final List<SPart> parts = getSons();
        final double pfh = SILComputationUtils.getPFH(_doc, this);
        int sil = SILUtils.getSILfromPFH(pfh);
        for (final SPart part : parts) {
            sil = Math.min(sil, part.getMaxSILFromPFH());
        }
        return sil;
    }

    @Override
    public int getAchievedSIL() {
        // check if there are non instrumented components in SIF
        if (this.containsNonInstrumComp()) {
            return 0;
        }
        return this.isPFD() ? this.getAchievedSILPFD() : this.getAchievedSILPFH();
    }

    /**
     * The SIL obtained from the PFD is calculated:
     * - the SIL of the whole SIF
     * and
     * - the SIL of each part of the SIF (eg. sensors).
     * The SIL of the whole SIF is the minimum of the SIL of the architecture,
     * SIL of the PFD and the minimum of the SIL of each part.
     *
     * @return the SIL
     */
    private int getAchievedSILPFD() {
        return Math.min(getMaxSILOfArchitecture(), getMaxSILFromPFD());
    }

    private int getAchievedSILPFH() {
        return Math.min(getMaxSILOfArchitecture(), getMaxSILFromPFH());
    }

    @Override
    public boolean isPFD() {
        // Without an SRS the SIF falls back to PFD mode. Otherwise only PFD_LOW counts as PFD, and
        // every other request mode selects PFH.
        final LogSRS srs = this.getSRS();
        // error no srs
        if (srs == null) {
            return true;
        }
        return RequestModeType.PFD_LOW == srs.getProperty("request");
    }

    @Override
    public double getPFDorPFH(final DagVariable var) {
        // The mode is always taken from this SIF's SRS, even when var is a part or a component.
        return this.isPFD() ? SILComputationUtils.getPFD(_doc, var) : SILComputationUtils.getPFH(_doc, var);
    }

    @Override
    public double getPFDorPFH() {
        return this.getPFDorPFH(this);
    }

    /**
     * Sum of the three parts' values; getContribution uses it as the denominator.
     */
    public double getPFDorPFHSumOfParts() {
        double sumPFDorPFH = 0.0;
        sumPFDorPFH += this.getPFDorPFH(this.getPart(SPart.PartID.SENSORS));
        sumPFDorPFH += this.getPFDorPFH(this.getPart(SPart.PartID.SOLVERS));
        sumPFDorPFH += this.getPFDorPFH(this.getPart(SPart.PartID.ACTUATORS));
        return sumPFDorPFH;
    }

    public double getRRH(final SBDDVariable var) {
        // The reciprocal of the PFD, or of the PFH divided by 10000. PFD 0.001 gives 1000; PFH
        // 1e-7 gives 1e7 / 1e4 = 1000.
        return 1 / (this.getPFDorPFH(var)) / (this.isPFD() ? 1 : 10000);
    }

    public double getRRH() {
        return this.getRRH(this);
    }

    public int getSIL(final SBDDVariable var) {
        // Converts var's value with this SIF's mode, so parts and components are graded on the
        // same scale as the SIF.
        return this.isPFD() ? SILUtils.getSILfromPFD(this.getPFDorPFH(var)) : SILUtils.getSILfromPFH(this.getPFDorPFH(var));
    }

    public int getSIL() {
        return this.getSIL(this);
    }

    public double getContribution(final SBDDVariable var) {
        // The SIF itself contributes 1.0. Any other variable gets its share of the parts' sum:
        // parts at 1e-4, 2e-4 and 7e-4 give the first part 0.1.
        if (var == this) {
            return getContribution();
        } else {
            return this.getPFDorPFH(var) / this.getPFDorPFHSumOfParts();
        }
    }

    public double getContribution() {
        return 1.0;
    }

    @Override
    public String getConclusion() {
        return SILComputationUtils.createConclusion(this);
    }

    @Override
    public String getRemark() {
        return SILComputationUtils.createComment(this);
    }

    @Override
    public Object getProperty(final String key) {
        // The "acquired" keys are computed on every call and wrapped in new Cvt objects;
        // acquiredRRF goes through getComputedRRF and its PFD assertion.
        if ("acquiredSil".equals(key)) {
            return new CvtLong(this.getAchievedSIL());
        }
        if ("acquiredRRF".equals(key)) {
            return new CvtFloat(this.getComputedRRF());
        }
        if ("acquiredPFH".equals(key)) {
            return new CvtFloat(SILComputationUtils.getPFH(_doc, this));
        }
        if ("acquiredPFD".equals(key)) {
            return new CvtFloat(SILComputationUtils.getPFD(_doc, this));
        }
        // When an SRS is linked, its values override this SIF's own values for SRS property keys;
        // getKey and getVariableName also go through this method.
        LogSRS srs = this.getSRS();
        if (srs != null && PropSRS.contains(key)) {
            return srs.getProperty(key);
        }
        return super.getProperty(key);
    }

    @Override
    public final LogSRS getSRS() {
        // The SRS is the first LogSRS among this SIF's users, or null; isPFD and isCorrect depend
        // on it.
        return getFirstUsers(LogSRS.class);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // Files with a base DTD version below 10 turn on the document's Probaw and Probability
        // options.
        if (helper.getBaseDtdVersion() < 10) {
            _doc.getDocOptions().setProperty("Aralia", "Probaw", true);
            _doc.getDocOptions().setProperty("Aralia", "Probability", true);
        }
        // Files with a base DTD version below 12 carry no validity flag, so the SIF is loaded as
        // invalid; newer files read it with a default of true.
        if (helper.getBaseDtdVersion() < 12) {
            this.setProperty(PROP_VALID, new CvtBool(false));
        } else {
            readBoolPropertyXML(attMap, helper, PROP_VALID, true);
        }

    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Written after the inherited attributes so that readExternalXML finds it for base DTD
        // version 12 and later.
        writePropertyXML(out, PROP_VALID, CvtBool.True);
    }

    /**
     * return SSIF interface name.
     *
     * @return "SIF"
     */
    @Override
    public String getIdXML() {
        return ID_XML;
    }

    public void saveReportPropsAsModel(IndentWriter out) throws IOException {
        // Wraps a single self-closing SIF element in the document header and footer. It calls
        // super.writeAttributXML, so the validity flag is left out.
        _doc.writeHeaderXMLGrifPart(out);
        out.write("<" + SIFROOT + " ");
        super.writeAttributXML(out);
        out.write(" />\n");
        _doc.writeFooterXMLGrifPart(out);
    }

    /**
     * One static icon instance is shared by every SIF.
     */
    private static ToolSIFIcon _icon = new ToolSIFIcon(false);

    @Override
    public Icon getDisplayedIcon() {
        return _icon;
    }

    @Override
    public String getToolTip(final MouseEvent e) {
        return getUserUnderstandableName();
    }

    public void updateReperes() {
        // Renames every descendant. A name ending in "_" plus the son's code counts as a default
        // and is rebuilt from this SIF's variable name. Otherwise the logical manager derives a
        // new name from the old one, given the names produced so far, starting with the SIF's own
        // name.
        List<String> generatedNames = new ArrayList<String>();
        generatedNames.add((String) getProperty("Name"));
        String newName = null;
        String sifVariableName = getVariableName();
        List<LogSILBDDVariable> vars = getAllSonsRec(false);
        for (LogSILBDDVariable son : vars) {
            String oldName = (String) son.getProperty("Name");
            String oldDefaultSuffix = "_" + son.getCode();
            if (oldName.endsWith(oldDefaultSuffix)) // default name
            {
                // For a son with code S1 named "Pump_S1" under SIF ID 3, this gives "SIF3_S1".
                newName = sifVariableName + "_" + son.getCode();
            } else // non-default name
            {
                newName = _doc.getLogicalManager().getNewName(oldName, son.getDataType(), generatedNames);
            }
            // Every name is recorded as soon as it is produced, so later calls to getNewName see
            // it.
            generatedNames.add(newName);
            son.setProperty("Name", newName);
        }
    }

    @Override
    public String getCode() {
        // A SIF has no code of its own; only sons use codes in naming.
        return null;
    }

    @Override
    public boolean isInvalidate() {
        // True for a new SIF and for files with a base DTD version below 12, until the flag is set
        // to true.
        return !this.getBoolProperty(PROP_VALID);
    }

}
