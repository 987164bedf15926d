/*
 * Models a user-defined generic bloc whose Petri behaviour comes from an external RDP file. The
 * path of that file is kept in one string property and stored as an XML attribute. When that
 * property is unset, the path falls back to the document's, or else the application's,
 * "Path"/"Generic" option. getModelVar parses that file and appends its variables and constants to
 * the inherited model variables. Compilation and checking first run the inherited steps, then hand
 * the bloc to OLogBlocGenericUtils.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.PetroDoc;
import Petro.Export.Blocs.OExpLogBlocGeneric;
import Petro.Export.OComponentExportPetri12;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBlocGenericCst;
import Petro.Util.ConditionUser.OModelVarBlocGenericVar;
import Petro.Util.GenericPropDefine;
import Petro.Util.OGenericContentHelper;
import Petro.Util.OLogBlocGenericUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 *  A bloc generic processes and utilities.
 */
public class OLogBlocGeneric extends OLogBlocWithAttributsAndUtilities implements OComponentWithRdp, OComponentWithStoppedAffectation
{
    /** The file of the RDP for generate the PETRI exportation. */
    public static final String PROP_PETRI_FILE="PetriFile";


    /**
    * Clone this Object.
     *
    * @return A clone of this Object.
    */
    public Logical clone()
    {
        OLogBlocGeneric clone=new OLogBlocGeneric();
        // The fresh instance receives this bloc's state through copy, so the clone carries
        // whatever copy transfers, including the petri file property.
        clone.copy(this);
        return clone;
    }

    public Class getToolClass()
    {
        return OToolBlocGeneric.class;
    }

    public int getDataType()
    {
        return 70;
    }

    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_USER";
    }

    public String getBaseName()
    {
        return "U";
    }

    public String getXMLKey()
    {
        return "blocgen";
    }

    // Docaton
    public void readExternalXML(Map attMap,XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap,helper);
        // Mirrors writeAttributXML, which writes the same property after the inherited attributes,
        // so reading and writing stay symmetric.
        readStringPropertyXML(attMap,helper,PROP_PETRI_FILE,true);
    }

    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        writePropertyXML(out,PROP_PETRI_FILE);
    }

    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        OLogBlocGenericUtils.writeContentXML(this,out);
    }
    // End Docaton

    // Logical
    public void  compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        Map<String, GenericPropDefine> map=OLogBlocGenericUtils.getModelProperties(this);
        // Each model property's define expression is passed to the compiler, so formulas declared
        // by the RDP model are compiled along with the bloc's own.
        for (String propName : map.keySet()) {
            GenericPropDefine define = map.get(propName);
            lfc.action(define.getDefine());
        }
    }

    public boolean isCorrect(GRIFMessages mess,OptionsToolsInterface opts)
    {
        boolean isCorrect=super.isCorrect(mess,opts);
        // With &= a failed inherited check keeps the result false, yet the utility check still
        // runs and adds its own messages.
        isCorrect&=OLogBlocGenericUtils.isCorrect(this,mess,opts);
        return isCorrect;
    }
    // End Logical

    // OComponentWithRdp
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocGeneric();
    }

    public String getPetriFilePath()
    {
        String file=(String) getProperty(PROP_PETRI_FILE);
        // An explicit per-bloc path wins over any option.
        if (file!=null) return file;
        // Without a document (_doc null) the application-wide options are used instead.
        if (_doc!=null) return (String) _doc.getDocOptions().getProperty("Path","Generic");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path","Generic");
    }

    @Override
    public List<OModelVar> getModelVar() {
        List<OModelVar> vars = super.getModelVar();

        OGenericContentHelper genericContent = new OGenericContentHelper(((PetroDoc) _doc), getPetriFilePath(), null);
        try {
            // If building the content fails, the stack trace is printed and only the inherited
            // variables are returned, so the RDP entries are silently absent.
            genericContent.build(true, true);
        } catch (GrifException e) {
            e.printStackTrace();
            return vars;
        }
        Map<String, LogVar> modelVars = genericContent.getVars();
        for (LogVar var : modelVars.values()) {
            // Each RDP variable becomes an OModelVarBlocGenericVar named by its export name;
            // constants below become OModelVarBlocGenericCst the same way.
            vars.add(new OModelVarBlocGenericVar(var.getExport()));
        }
        modelVars = genericContent.getCsts();
        for (LogVar var : modelVars.values()) {
            vars.add(new OModelVarBlocGenericCst(var.getExport()));
        }
        return vars;
    }

    // End OComponentWithRdp
    public boolean changeToUtilityAllowed()
    {
        // This bloc may be switched to either a utility or a process.
        return true;
    }

    public boolean changeToProcessAllowed()
    {
        return true;
    }


}
