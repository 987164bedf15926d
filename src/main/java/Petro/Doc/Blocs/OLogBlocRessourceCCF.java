/*
 * Models a resource block with a CCF rate, optional ageing parameters eta and beta, and an
 * optional ageing repair efficiency, each kept as a formula in the inherited property map. The
 * constructor seeds every property. The XML writers split them: the two flags and the efficiency
 * model go out as attributes, and the four formulas go out as content. compilFormat compiles those
 * same four formulas. isCorrect checks them in nested order: the rate always, eta and beta only
 * with ageing on, and repair efficiency only with both flags on.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.EfficiencyModel;
import Petro.Doc.OLogBlocRessource;
import Petro.Export.Blocs.OExpLogBlocRessourceCCF;
import Petro.Export.OComponentExportPetri12;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class OLogBlocRessourceCCF extends OLogBlocRessource
//================================================
{
	public static final String	PROP_LAMBDA_CCF	= "lambdaCCF";
	public static final String	PROP_WITH_AGEING	= "WithAgeing";
	public static final String	PROP_AGEING_ETA		= "EtaCCF";
	public static final String	PROP_AGEING_BETA	= "BetaCCF";
	public static final String	PROP_WITH_REP_EFF		= "WithRepEff";
	public static final String	PROP_AGEING_MODE		= "EfficiencyModel";
	public static final String	PROP_AGEING_REP_EFF	= "AgeingRepEff";
	
    /**
     * Default formula texts, wrapped in a new FormatLogicals for each instance by the constructor.
     */
    public static final String DEFAULT_STRING_VALUE_ETA = "1000";
    public static final String DEFAULT_STRING_VALUE_BETA = "1";
    public static final String DEFAULT_STRING_VALUE_AGEING_EFF = "1";

	/**
	 * Seeds every property so compilFormat, the writers and isCorrect find a value on a fresh
	 * block; the lambda default 1E-4 is written inline rather than as a constant.
	 */
	public OLogBlocRessourceCCF()
	{
		super();
		setProperty(PROP_LAMBDA_CCF, new FormatLogicals("1E-4"));
		setProperty(PROP_WITH_AGEING, new CvtBool(false));
		setProperty(PROP_WITH_REP_EFF, new CvtBool(false));
		setProperty(PROP_AGEING_ETA, new FormatLogicals(DEFAULT_STRING_VALUE_ETA));
		setProperty(PROP_AGEING_BETA, new FormatLogicals(DEFAULT_STRING_VALUE_BETA));
		setProperty(PROP_AGEING_MODE, EfficiencyModel.DEFAULT_MODEL);
		setProperty(PROP_AGEING_REP_EFF, new FormatLogicals(DEFAULT_STRING_VALUE_AGEING_EFF));
	}

	/**
	 * Starts from a new instance, so the defaults are set first and copy(this) then overwrites
	 * them with this block's values.
	 */
	public Logical clone()
	//-------------------
	{
		OLogBlocRessourceCCF clone = new OLogBlocRessourceCCF();
		clone.copy(this);
		return clone;
	}

	public String getBaseName() { return "ccf"; }

	public Class getToolClass()
	//-------------------------
	{
		return OToolBlocRessourceCCF.class;
	}

	public String getXMLKey()
	//-----------------------
	{
		return "blocr-ccf";
	}

	public int getDataType()
	//----------------------
	{
		return 82;
	}

	public String getComponentTypeKeyName()
	//-------------------------------------
	{
		return "MENU_NET_BLOC_CCF";
	}

	/**
	 * Runs after the inherited formulas and handles only the four formula properties; the flags
	 * and the efficiency model are not compiled. A new formula property needs adding here and in
	 * writeContentXML.
	 */
	public void compilFormat(FormatLogsCompiler lfc)
	//--------------------------------------------
	{
		super.compilFormat(lfc);

		lfc.action(getFLProperty(PROP_LAMBDA_CCF));
		lfc.action(getFLProperty(PROP_AGEING_ETA));
		lfc.action(getFLProperty(PROP_AGEING_BETA));
		lfc.action(getFLProperty(PROP_AGEING_REP_EFF));
	}

	/**
	 * Each attribute is written with the default passed alongside it; the formula properties go
	 * out in writeContentXML instead.
	 */
	public void writeAttributXML(IndentWriter out) throws IOException
	//--------------------------------------------
	{
		super.writeAttributXML(out);

		writePropertyXML(out, PROP_WITH_AGEING, CvtBool.False);
		writePropertyXML(out, PROP_WITH_REP_EFF, CvtBool.False);
		writeEnumPropertyXML(out, PROP_AGEING_MODE, EfficiencyModel.DEFAULT_MODEL);
	}

	public void writeContentXML(IndentWriter out) throws IOException
	//------------------------------------------------------------
	{
		super.writeContentXML(out);
		writeFLRessource(out, PROP_LAMBDA_CCF);
		writeFLRessource(out, PROP_AGEING_ETA);
		writeFLRessource(out, PROP_AGEING_BETA);
		writeFLRessource(out, PROP_AGEING_REP_EFF);
	}

	/**
	 * Restores only the three attribute-side properties, passing false and DEFAULT_MODEL, the same
	 * defaults that writeAttributXML uses.
	 */
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
	//---------------------------------------------------------------------------------------
	{
		super.readExternalXML(attMap, helper);

		readBoolPropertyXML(attMap, helper, PROP_WITH_AGEING, false);
		readBoolPropertyXML(attMap, helper, PROP_WITH_REP_EFF, false);
		readEnumPropertyXML(attMap, helper, PROP_AGEING_MODE, EfficiencyModel.class, EfficiencyModel.DEFAULT_MODEL);
	}

	/**
	 * Results combine with &= instead of an early return, so every check runs and each failing one
	 * can add its message to mess.
	 */
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
	//---------------------------------------------------------------------
	{
		boolean isCorrect = super.isCorrect(mess, opts);

		isCorrect &= OComponentUtils.isWithoutDetach(this, mess, opts, getFLProperty(PROP_LAMBDA_CCF), ResPetro.getString("DLG_BLOC_CCF_LAMBDA"));
		isCorrect &= OComponentUtils.isCorrectLambda(this, mess, getFLProperty(PROP_LAMBDA_CCF), ResPetro.getString("DLG_BLOC_CCF_LAMBDA"));
	    
	    // Eta and beta are validated only when ageing is on, so their values are ignored while it
	    // is off.
	    if (getBoolProperty(PROP_WITH_AGEING))
	    {
	        isCorrect &= OComponentUtils.isWithoutDetach(this, mess, opts, getFLProperty(PROP_AGEING_ETA), ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA"));
	        isCorrect &= OComponentUtils.isCorrectTime(getFLProperty(PROP_AGEING_ETA), this, mess,  ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA"), false);

	        isCorrect &= OComponentUtils.isWithoutDetach(this, mess, opts, getFLProperty(PROP_AGEING_BETA), ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA"));
	        isCorrect &= OComponentUtils.isCorrectTime(getFLProperty(PROP_AGEING_BETA), this, mess,  ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA"), false);

	        // Nested inside the ageing branch: with WithRepEff true but WithAgeing false, repair
	        // efficiency is never checked; here it must pass as a probability, not a time.
	        if (getBoolProperty(PROP_WITH_REP_EFF))
	        {
    	        isCorrect &= OComponentUtils.isWithoutDetach(this, mess, opts, getFLProperty(PROP_AGEING_REP_EFF), ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"));
    	        isCorrect &= OComponentUtils.isCorrectProba(this, mess, getFLProperty(PROP_AGEING_REP_EFF), ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"));
	        }
	    }

		return isCorrect;
	}

    public OComponentExportPetri12 getPetri12Exporter()
	//-------------------------------------------------
	{
        return new OExpLogBlocRessourceCCF();
    }

	/**
	 * Reads the path from the owning document's options when there is one, else from the
	 * application-wide options, both via getProperty with "Path" and "CCF".
	 */
	public String getPetriFilePath()
	//------------------------------
	{
		if (_doc != null)
			return (String) _doc.getDocOptions().getProperty("Path", "CCF");
		else
			return (String) Appl.getAppl().getDocOptions().getProperty("Path", "CCF");
	}

}
