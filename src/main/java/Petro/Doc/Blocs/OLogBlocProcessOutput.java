/*
 * Models a process-output bloc. The constructor marks it as a flow target only and seeds its
 * profiles, its optional reference profiles and the list of flows whose production it computes.
 * The reference-profile flag is stored as an XML attribute. The profiles, the reference profiles
 * (only when the flag is set) and the computed-flow associations are written as content.
 * Compilation and checking walk the same properties after the inherited steps. The variable-name
 * getters map output flows and totals to names resolved through the RDP for the Petri export.
 */
package Petro.Doc.Blocs;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.OLogFlow;
import Petro.Export.Blocs.OExpLogBlocOutput;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 *  A process outputs bloc.
 */
public class OLogBlocProcessOutput extends OLogBlocWithFlow implements OComponentWithProfile, OComponentOutput
{
    /** The property indicating whether the reference profiles are used. */
    public static final String PROP_WITH_PROFILES_REF="WithProfilesRef";

    /** The property of the reference profiles. */
    public static final String PROP_PROFILES_REF="ProfilesRef";

    /** ComputedFlow the id of all flow that are used to compute the production of this bloc.*/
    public static final String PROP_COMPUTED_FLOWS="ComputedFlows";


    /** Xml key for the id of this component. */
    public static final String ID_XML="blocpo";

    /**
    * Creates an instance of OLogBlocProcessOutput.
    */
    public OLogBlocProcessOutput()
    {
        // Src false and Tgt true: the bloc can receive flows but not emit them.
        setProperty("Src",CvtBool.False);
        setProperty("Tgt",CvtBool.True);
        setProperty("Profiles",new OTabProfile());
        setProperty(PROP_WITH_PROFILES_REF,new CvtBool(false));
        // The reference table exists even while the flag is false, so compilFormat and a later
        // switch of the flag always find a table.
        setProperty(PROP_PROFILES_REF,new OTabProfile());
        setProperty(PROP_COMPUTED_FLOWS,new AssocValues());
    }

    /**
    * Clone this Object.
     *
    * @return A clone of this Object.
    */
    public OLogBlocProcessOutput clone()
    {
        OLogBlocProcessOutput clone = new OLogBlocProcessOutput();
        clone.copy(this);
        return clone;
    }

    /**
     * @return a list of all flow used to compute the production of this process.
     */
    public List<OLogFlow> getComputedFlow() {
        AssocValues flComputes = (AssocValues) getProperty(PROP_COMPUTED_FLOWS);
        List<OLogFlow> flows = new ArrayList<>();
        // getAssociable(false) may give null; such entries are skipped, so with three stored
        // associations of which one is unresolved, two flows are returned.
        for (AssocValue val : flComputes.getAttValues()) {
            OLogFlow f = (OLogFlow) val.getAssociable(false);
            if (f != null) flows.add(f);
        }
        return flows;
    }

    /**
    * Indicates if this bloc has at least one computed flow.
    *
    * @return True if this bloc has at least one computed flow.
    */
    public boolean isUseFull()
    {
        // The list is rebuilt on each call, so the answer follows the current associations; a bloc
        // whose associations all fail to resolve counts as not useful.
        return !getComputedFlow().isEmpty();
    }

    /***********************************************************/
    /* Documentaton                                            */
    /***********************************************************/

    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // CvtBool.False is passed as the default for the flag; readExternalXML reads it back with
        // false as its default, matching the constructor.
        writePropertyXML(out,PROP_WITH_PROFILES_REF,CvtBool.False);
    }

    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        OTabProfile tab=(OTabProfile) getProperty("Profiles");
        // The main profiles are always written, whatever the flag says.
        tab.writeExternalXML(out,"Profiles");
        // Reference profiles are written only while the flag is on, so a table edited while it is
        // off is not saved by this method.
        if (getBoolProperty(PROP_WITH_PROFILES_REF))
        {
            tab=(OTabProfile) getProperty(PROP_PROFILES_REF);
            if (tab!=null)
            {
                tab.writeExternalXML(out,PROP_PROFILES_REF);
            }
        }
        AssocValues attValues=(AssocValues) getProperty(PROP_COMPUTED_FLOWS);
        // The computed-flow associations are written last, after both profile tables.
        attValues.writeExternalXML(out,PROP_COMPUTED_FLOWS);
    }

    public void readExternalXML(Map attMap,XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap,helper);
        // Only the flag attribute is read here; a missing attribute yields false, as in the
        // constructor.
        readBoolPropertyXML(attMap,helper,PROP_WITH_PROFILES_REF, false);
    }
    /***********************************************************/
    /* Logical                                                 */
    /***********************************************************/

    public void  compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        OTabProfile tab=(OTabProfile) getProperty("Profiles");
        // The reference table is compiled whenever it exists, even with the flag off, unlike
        // writeContentXML and isCorrect.
        tab.compilFormat(lfc);
        tab=(OTabProfile) getProperty(PROP_PROFILES_REF);
        if (tab!=null) tab.compilFormat(lfc);
        ((CompilFormater) getProperty(PROP_COMPUTED_FLOWS)).compilFormat(lfc);
    }

    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect=super.isCorrect(mess,opts);
        OTabProfile tab=(OTabProfile) getProperty("Profiles");
        isCorrect&=tab.isCorrect(mess,opts,this,ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES"));
        if (getBoolProperty(PROP_WITH_PROFILES_REF))
        {
            tab=(OTabProfile) getProperty(PROP_PROFILES_REF);
            // Reference profiles are checked only when enabled, and their messages use the same
            // label as the main profiles.
            isCorrect&=tab.isCorrect(mess,opts,this,ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES"));
        }
        AssocValues assoc = (AssocValues) getProperty(PROP_COMPUTED_FLOWS);
        // The computed-flow associations are also checked, and any failure keeps the overall
        // result false.
        isCorrect&=assoc.isCorrect(mess,opts,this);
        return isCorrect;
    }

    /***********************************************************/
    /* OComponent                                              */
    /***********************************************************/

    public int getDataType()
    {
        return 72;
    }

    public String getComponentTypeKeyName()
    {
        return "MENU_NET_TARGET";
    }

    public Class getToolClass()
    {
        return OToolBlocProcessOutput.class;
    }

    /***********************************************************/
    /* Marshalling                                             */
    /***********************************************************/

    public String getXMLKey()
    {
        return ID_XML;
    }

    /***********************************************************/
    /* OLogBlocWithFlow                                        */
    /***********************************************************/

    /**
    * Gets the base name of this bloc.
    *
    * @return The base name of this bloc.
    */
    public String getBaseName()
    {
        return "Bout";
    }

    /***********************************************************/
    /* OComponentOutput                                        */
    /***********************************************************/

    public String getVarNameOutputFlow(int i) {
        // The i-th output flow's variable name is resolved through the RDP from getFlowName(i).
        return OExportUtils.getVarNameFromRdp(this, getFlowName(i));
    }

    public String getVarNameFlowSum() {
        // Names of the sum of the computed flows and, below, of the reference flows, both resolved
        // through the RDP.
        return OExportUtils.getVarNameFromRdp(this, "sumFlows");
    }
    public String getVarNameFlowRef() {
        return OExportUtils.getVarNameFromRdp(this, "refFlows");
    }

    public String getVarNameQt() {
        // Names of the quantity Qt and the reference quantity QtRef, resolved the same way.
        return OExportUtils.getVarNameFromRdp(this, "Qt");
    }
    public String getVarNameQtRef() {
        return OExportUtils.getVarNameFromRdp(this, "QtRef");
    }

    /***********************************************************/
    /* Export                                                  */
    /***********************************************************/

    /**
     * @return The object that supports the export of this component.
     */
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocOutput();
    }

    public boolean changeToUtilityAllowed()
    {
        // An output bloc may become a process but never a utility.
        return false;
    }

    public boolean changeToProcessAllowed()
    {
        return true;
    }

}
