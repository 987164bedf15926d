/*
 * Models a user-defined resource block whose content comes from an external Petri file named by
 * the PetriFile property. Reading, writing, compiling and validation each run the inherited step
 * first, then add the generic part: the file name as an attribute, and the model's own properties
 * through OLogBlocGenericUtils. getPetriFilePath prefers PetriFile and falls back to document or
 * application options. getModelVar builds the file's content from that path and turns its
 * variables and constants into model-variable entries.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Petro.Doc.OLogBlocRessource;
import Petro.Doc.PetroDoc;
import Petro.Export.Blocs.OExpLogBlocRessourceGeneric;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class OLogBlocRessourceGeneric extends OLogBlocRessource
//=============================================================
{
	/**
	 * Key of the optional file path; while it is unset, getPetriFilePath falls back to the
	 * configured "Generic" path.
	 */
	public static final String	PROP_PETRI_FILE 	= "PetriFile";
    
    /**
     * Sets no property of its own, so PetriFile stays null until it is read from XML or set.
     */
    public OLogBlocRessourceGeneric()
    {
        super();
    }
  
	public Logical clone()
	//--------------------
	{
        OLogBlocRessourceGeneric clone = new OLogBlocRessourceGeneric();
        clone.copy(this);
        return clone;
    }

    public Class getToolClass() {return OToolBlocRessourceGeneric.class;}
    public int getDataType() {return 92;}
    public String getComponentTypeKeyName() {return "TOOL_BLOC_RESOURCE_USER";}
    public String getXMLKey() {return "blocr-gen";}
    public String getBaseName() {return "Res";}

	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
	//------------------------------------------------------------------------------------------
	{
		super.readExternalXML(attMap, helper);
	    
		readStringPropertyXML(attMap, helper, PROP_PETRI_FILE, true);
	}

	public void writeAttributXML(IndentWriter out) throws IOException
	//----------------------------------------------------------
	{
		super.writeAttributXML(out);
        writePropertyXML(out, PROP_PETRI_FILE);
	}

	public void writeContentXML(IndentWriter out) throws IOException
	//--------------------------------------------------------------
	{
		super.writeContentXML(out);
        OLogBlocGenericUtils.writeContentXML(this, out);
    }

	public void compilFormat(FormatLogsCompiler lfc)
	//-----------------------------------------------------------
	{
		super.compilFormat(lfc);
		
        // Compiles one define per entry in the model's property map, in the map's key order.
        Map<String, GenericPropDefine> map = OLogBlocGenericUtils.getModelProperties(this);
        for (String propName : map.keySet())
        {
            GenericPropDefine define = map.get(propName);
            lfc.action(define.getDefine());
        }
	}
    
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
	//---------------------------------------------------------------------
	{
		boolean isCorrect = super.isCorrect(mess, opts);
        
        isCorrect &= OLogBlocGenericUtils.isCorrect(this, mess, opts);
        
		return isCorrect;
	}
    
    public OComponentExportPetri12 getPetri12Exporter()
	//----------------------------------------------
	{
        return new OExpLogBlocRessourceGeneric();
    }
    
    public String getPetriFilePath()
	//------------------------------
	{
		String file = (String)getProperty(PROP_PETRI_FILE);
		// Only null triggers the fallback; any non-null string, including an empty one, is
		// returned as is.
		if (file != null)
			return file;
		
		if (_doc != null)
			return (String) _doc.getDocOptions().getProperty("Path", "Generic");
		else
			return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Generic");
	}
	
	public boolean withModelVar()
	//-----------------------------
	{
		return true;
	}
	
	/**
	 * Builds the model at getPetriFilePath and lists its variables, then its constants, each by
	 * export name. If build throws, the stack trace is printed and an empty list comes back,
	 * exactly as for a model with no variables.
	 */
	public List<OModelVar> getModelVar()
    //---------------------------------
    {
		List<OModelVar> vars = new ArrayList<>();
		
		// _doc is cast to PetroDoc, so an owner of another document type throws ClassCastException
		// here.
		OGenericContentHelper	genericContent = new OGenericContentHelper((PetroDoc)_doc, getPetriFilePath(), null);
		Map<String, LogVar>	modelVars;
        try
        {
			genericContent.build(true, false);
			modelVars = genericContent.getVars();
        }
        catch (GrifException e)
        {
			e.printStackTrace();
			
			return vars;
        }
		
		// All variables come first, then all constants from the same built helper.
		for (LogVar var : modelVars.values())
			vars.add(new OModelVarBlocGenericVar(var.getExport()));
		
		modelVars = genericContent.getCsts();
		for (LogVar var : modelVars.values())
			vars.add(new OModelVarBlocGenericCst(var.getExport()));
			
		return vars;
    }
}
