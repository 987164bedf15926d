/*
 * Models a spare-parts resource block: an initial stock, unit and storage costs, and a supply
 * policy from SupplyType, with each policy owning its own group of formula properties. The
 * constructor seeds every group, so switching policy never finds a missing value. writeContentXML
 * and isCorrect touch only the current policy's group: ONDEMAND uses min parts and delay, CALENDAR
 * the two periods, ONSTOCK delay, spare and min parts, and NONE nothing. compilFormat compiles
 * every group whatever the policy. The policy itself travels as an XML attribute, and getModelVar
 * exposes a fixed set of simulation variables.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.OLogBlocRessource;
import Petro.Export.Blocs.OExpLogBlocRessourceSpare;
import Petro.Export.OComponentExportPetri12;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBlocRes;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class OLogBlocRessourceSpare extends OLogBlocRessource
//===========================================================
{
	public static final String PROPERTY_INIT_STOCK   = "InitStock";
	public static final String PROPERTY_COST         = "Cost";
	public static final String PROPERTY_STORAGE_COST = "StorageCost";
	public static final String PROPERTY_ASK_SUPPLY   = "AskSupplyCal";
	public static final String PROPERTY_MIN_PARTS    = "MinParts";
	public static final String PROPERTY_SUPPLY_DELAY = "TimeToSupply";
	public static final String PROPERTY_SUPPLY_PERIOD_TAU = "SupplyPeriod";
	public static final String PROPERTY_SUPPLY_PERIOD_THETA = "SupplyPeriodTheta";
	public static final String PROPERTY_ONSTOCK_MINPARTS = "OnStockMinParts";
	public static final String PROPERTY_ONSTOCK_DELAY = "OnStockDelay";
	public static final String PROPERTY_ONSTOCK_SPARE = "OnStockSpare";

    /**
     * Default formula texts, each wrapped in a new FormatLogicals by the constructor.
     */
    public static final String DEFAULT_STRING_INIT_STOCK = "10";
    public static final String DEFAULT_STRING_COST = "0";
    public static final String DEFAULT_STRING_STORAGE_COST = "0";
    public static final String DEFAULT_STRING_MIN_PARTS = "2";
    public static final String DEFAULT_STRING_SUPPLY_DELAY = "100.0";

	/**
	 * Supply policy stored under PROPERTY_ASK_SUPPLY; each constant pairs the resource key of its
	 * label with the integer code that getEnumFromVal matches.
	 */
	public enum SupplyType implements EnumWithDesc
	{
		NONE("DLG_BLOC_SPARE_ASK_SUPPLY_NONE", 0),
		CALENDAR("DLG_BLOC_SPARE_ASK_SUPPLY_CAL", 1),
		ONDEMAND("DLG_BLOC_SPARE_ASK_SUPPLY_ONDEMAND", 2),
		ONSTOCK("DLG_BLOC_SPARE_ASK_SUPPLY_ONSTOCK", 3);

		private int _val;
		/** La chaine du message a afficher (cle dans le fichier de ressources) */
		private String _desc;
		
		SupplyType(String desc, int val)
		//------------------------------
		{
			_val = val;
			_desc = desc;
		}

		public int getVal() {return _val;}
		public String getDesc()
		//---------------------
		{
			return ResCvt.getString(_desc);
		}
		public String getDescKey()
		//------------------------
		{
			return _desc;
		}
	    /**
	     * Compares the argument with the decimal text of each code, so "2" gives ONDEMAND;
	     * anything else, including null, "02" or " 2", gives null.
	     */
	    public static SupplyType getEnumFromVal(String val)
	    //--------------------------------------------------
	    {
		    if (String.valueOf(NONE._val).equals(val))
		    	return NONE;
			else if (String.valueOf(CALENDAR._val).equals(val))
				return CALENDAR;
			else if (String.valueOf(ONDEMAND._val).equals(val))
				return ONDEMAND;
			else if (String.valueOf(ONSTOCK._val).equals(val))
				return ONSTOCK;
			else
				return null;
		}
		
		public EnumWithDesc[] getValues()
		//-------------------------------
		{
			return values();
		}
		
		/**
		 * Printing a constant yields its translated label from ResCvt, not the constant name, so
		 * the result does not round-trip through valueOf.
		 */
		public String toString()
		//----------------------
		{
			return getDesc();
		}
	}
	
	/**
	 * Both periods default to the hours in a year from TimeUnit, as text; theta reuses tau's text.
	 */
	public static final String DEFAULT_STRING_SUPPLY_PERIOD_TAU = String.valueOf(TimeUnit.getHoursInAYear());
	public static final String DEFAULT_STRING_SUPPLY_PERIOD_THETA = DEFAULT_STRING_SUPPLY_PERIOD_TAU;
	public static final String DEFAULT_STRING_ONSTOCK_MINPARTS = "2";
	public static final String DEFAULT_STRING_ONSTOCK_DELAY = "100.0";

	/**
	 * Seeds the properties of every policy, not only the selected one, because compilFormat reads
	 * them all. The policy starts as ONDEMAND, and the on-stock spare formula starts with empty
	 * text.
	 */
	public OLogBlocRessourceSpare()
	//-----------------------------
	{
		super();
		setProperty(PROPERTY_INIT_STOCK, new FormatLogicals(DEFAULT_STRING_INIT_STOCK));
		setProperty(PROPERTY_COST, new FormatLogicals(DEFAULT_STRING_COST));
		setProperty(PROPERTY_STORAGE_COST, new FormatLogicals(DEFAULT_STRING_STORAGE_COST));
		setProperty(PROPERTY_ASK_SUPPLY, SupplyType.ONDEMAND);
		setProperty(PROPERTY_MIN_PARTS, new FormatLogicals(DEFAULT_STRING_MIN_PARTS));
		setProperty(PROPERTY_SUPPLY_DELAY, new FormatLogicals(DEFAULT_STRING_SUPPLY_DELAY));
		setProperty(PROPERTY_SUPPLY_PERIOD_TAU, new FormatLogicals(DEFAULT_STRING_SUPPLY_PERIOD_TAU));
		setProperty(PROPERTY_SUPPLY_PERIOD_THETA, new FormatLogicals(DEFAULT_STRING_SUPPLY_PERIOD_THETA));
		setProperty(PROPERTY_ONSTOCK_MINPARTS, new FormatLogicals(DEFAULT_STRING_ONSTOCK_MINPARTS));
		setProperty(PROPERTY_ONSTOCK_DELAY, new FormatLogicals(DEFAULT_STRING_ONSTOCK_DELAY));
		setProperty(PROPERTY_ONSTOCK_SPARE, new FormatLogicals(""));
	}

	public Logical clone()
	//--------------------
	{
		OLogBlocRessourceSpare clone = new OLogBlocRessourceSpare();
		clone.copy(this);
		return clone;
	}

	public String getBaseName() { return "Spare"; }

	public Class getToolClass()
	//-------------------------
	{
		return OToolBlocRessourceSpare.class;
	}

	public String getXMLKey()
	//-----------------------
	{
		return "blocr-spare";
	}

	public int getDataType()
	//----------------------
	{
		return 83;
	}

	public String getComponentTypeKeyName()
	//-------------------------------------
	{
		return "MENU_NET_BLOC_SPARE";
	}

	/**
	 * Compiles the formulas of all three policies regardless of the active one, unlike
	 * writeContentXML and isCorrect; the policy enum itself is not compiled.
	 */
	public void compilFormat(FormatLogsCompiler lfc)
	//--------------------------------------------
	{
		super.compilFormat(lfc);
		lfc.action(getFLProperty(PROPERTY_COST));
		lfc.action(getFLProperty(PROPERTY_STORAGE_COST));
		lfc.action(getFLProperty(PROPERTY_INIT_STOCK));
		lfc.action(getFLProperty(PROPERTY_MIN_PARTS));
		lfc.action(getFLProperty(PROPERTY_SUPPLY_DELAY));
		lfc.action(getFLProperty(PROPERTY_SUPPLY_PERIOD_TAU));
		lfc.action(getFLProperty(PROPERTY_SUPPLY_PERIOD_THETA));
		lfc.action(getFLProperty(PROPERTY_ONSTOCK_DELAY));
		lfc.action(getFLProperty(PROPERTY_ONSTOCK_SPARE));
		lfc.action(getFLProperty(PROPERTY_ONSTOCK_MINPARTS));
	}

	/**
	 * Only the policy is an attribute; every numeric property is written as content by
	 * writeContentXML.
	 */
	public void writeAttributXML(IndentWriter out) throws IOException
	//----------------------------------------------------------------
	{
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROPERTY_ASK_SUPPLY);
	}

	public void writeContentXML(IndentWriter out) throws IOException
	//------------------------------------------------------
	{
		super.writeContentXML(out);

		writeFLRessource(out, PROPERTY_COST);
		writeFLRessource(out, PROPERTY_STORAGE_COST);
		writeFLRessource(out, PROPERTY_INIT_STOCK);

		// With NONE, or any value matching no branch, only the costs and initial stock are
		// written.
		SupplyType type = (SupplyType)getProperty(PROPERTY_ASK_SUPPLY);

		if (type == SupplyType.ONDEMAND)
		{
			writeFLRessource(out, PROPERTY_MIN_PARTS);
			writeFLRessource(out, PROPERTY_SUPPLY_DELAY);
		}
		else if(type == SupplyType.CALENDAR)
		{
			writeFLRessource(out, PROPERTY_SUPPLY_PERIOD_TAU);
			writeFLRessource(out, PROPERTY_SUPPLY_PERIOD_THETA);
		}
		else if (type == SupplyType.ONSTOCK)
		{
			writeFLRessource(out, PROPERTY_ONSTOCK_DELAY);
			writeFLRessource(out, PROPERTY_ONSTOCK_SPARE);
			writeFLRessource(out, PROPERTY_ONSTOCK_MINPARTS);
		}
	}

	/**
	 * Restores the policy attribute through SupplyType; this method reads no formula property.
	 */
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
	//------------------------------------------------------------------------------------------
	{
		super.readExternalXML(attMap, helper);

		readEnumPropertyXML(attMap, helper, PROPERTY_ASK_SUPPLY, SupplyType.class);
	}

	/**
	 * Uses &= so every check runs and each can add its message. The base checks, initial stock and
	 * both costs apply under every policy; the rest depend on the active one.
	 */
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
	//---------------------------------------------------------------------
	{
		boolean isCorrect = super.isCorrect(mess, opts);

		// InitStock
		isCorrect &= OComponentUtils.isCorrectExpression
		(
			this, mess, opts, getFLProperty(PROPERTY_INIT_STOCK), ResPetro.getString("DLG_BLOC_SPARE_INIT_STOCK")
		);

		// Cout = Cost
		isCorrect &= OComponentUtils.isCorrectExpression
		(
			this, mess, opts, getFLProperty(PROPERTY_COST), ResPetro.getString("DLG_BLOC_SPARE_COST")
		);

		// Cout stockage = StorageCost
		isCorrect &= OComponentUtils.isCorrectExpression
		(
			this, mess, opts, getFLProperty(PROPERTY_STORAGE_COST), ResPetro.getString("DLG_BLOC_SPARE_COST")
		);

		SupplyType type = (SupplyType)getProperty(PROPERTY_ASK_SUPPLY);

		if (type == SupplyType.ONDEMAND)
		{
			isCorrect &= OComponentUtils.isCorrectExpression
			(
				this, mess, opts, getFLProperty(PROPERTY_SUPPLY_DELAY), ResPetro.getString("DLG_BLOC_SPARE_TIME_TO_SUPPLY")
			);

			// Minimum parts is compared against the initial stock, not only parsed as an
			// expression.
			isCorrect &= isCorrectMinParts(mess, PROPERTY_MIN_PARTS, "DLG_BLOC_SPARE_MIN_PARTS");
		}
		else if (type == SupplyType.CALENDAR)
		{
			isCorrect &= OComponentUtils.isCorrectExpression
			(
				this, mess, opts, getFLProperty(PROPERTY_SUPPLY_PERIOD_TAU), ResPetro.getString("DLG_BLOC_SPARE_SUPPLY_PERIOD_TAU")
			);
			isCorrect &= OComponentUtils.isCorrectExpression
			(
				this, mess, opts, getFLProperty(PROPERTY_SUPPLY_PERIOD_THETA), ResPetro.getString("DLG_BLOC_SPARE_SUPPLY_PERIOD")
			);
		}
		else if (type == SupplyType.ONSTOCK)
		{
			isCorrect &= OComponentUtils.isCorrectExpression
			(
				this, mess, opts, getFLProperty(PROPERTY_ONSTOCK_DELAY), ResPetro.getString("DLG_BLOC_SPARE_TIME_TO_SUPPLY")
			);
			isCorrect &= OComponentUtils.isWithoutDetach
			(
				this, mess, opts, getFLProperty(PROPERTY_ONSTOCK_SPARE), ResPetro.getString("DLG_EDIT_TAB_FAILURE_SPARE"), false
			);
			isCorrect &= isCorrectMinParts(mess, PROPERTY_ONSTOCK_MINPARTS, "DLG_BLOC_SPARE_ONSTOCK_MINPARTS");
		}

		return isCorrect;
	}

	/**
	 * Evaluates the initial stock and the given minimum-parts property to constants where
	 * possible, passing mess and a label for each, and fails if either comes back null. The block
	 * is then rejected when min parts is at least the initial stock: the defaults 2 and 10 pass,
	 * while 10 and 10 fail with a severe message.
	 */
	private boolean isCorrectMinParts(GRIFMessages mess, String propKey, String descKey)
	//-----------------------------------------
	{
		// _doc is dereferenced directly, so this check requires the block to belong to a document.
		DataManager mng = _doc.getLogicalManager();
		
		Double initStockValue = OComponentUtils.getCstValueIfPossible
		(
			mng, this, mess, getFLProperty(PROPERTY_INIT_STOCK).getFormatedText(), ResPetro.getString("DLG_BLOC_SPARE_INIT_STOCK")
		);
		Double minPartsValue = OComponentUtils.getCstValueIfPossible
		(
			mng, this, mess, getFLProperty(propKey).getFormatedText(), ResPetro.getString(descKey)
		);
		
		if ((initStockValue == null) || (minPartsValue == null))
			return false;
		
		// A NaN on either side skips the comparison, so the check passes.
		if (!Double.isNaN(initStockValue) && !Double.isNaN(minPartsValue) && minPartsValue >= initStockValue)
		{
			mess.addMessage(new GRIFMessageLog(this, Loggeur.SEVERE, ResPetro.getString("DLG_MSG_BLOC_SPARE_MIN_PARTS_INVALID")));
			return false;
		}
		
		return true;
	}
	
	public OComponentExportPetri12 getPetri12Exporter()
	//-------------------------------------------------
	{
		return new OExpLogBlocRessourceSpare();
	}
	
    /**
     * Static so the default path is available without an instance; it uses the document's options
     * when doc is non-null, else the application's, both with "Path" and "Spare".
     */
    public static String getDefaultPetriFilePath(Document doc)
	//------------------------------------------------------------
	{
		if (doc != null)
			return (String) doc.getDocOptions().getProperty("Path", "Spare");
		else
			return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Spare");
	}
    
    /**
     * Spare blocks have no per-block file property, so this always returns the configured default.
     */
    public String getPetriFilePath()
	//------------------------------
	{
	    return getDefaultPetriFilePath(_doc);
	}
    
	public boolean withModelVar()
	//-----------------------------
	{
		return true;
	}
	
	/**
	 * Returns four fixed variables, each a model name paired with a resource key for its label,
	 * independent of the block's properties.
	 */
	public List<OModelVar> getModelVar()
    //---------------------------------
    {
		List<OModelVar> vars = new ArrayList<>();
  
		vars.add(new OModelVarBlocRes("supply", "DLG_SIMUL_SPARE_SUPPLY"));
		vars.add(new OModelVarBlocRes("Spare_stock_r", "DLG_SIMUL_SPARE_STOCK_R"));
		vars.add(new OModelVarBlocRes("Spare_stock_p", "DLG_SIMUL_SPARE_STOCK_P"));
		vars.add(new OModelVarBlocRes("Spare_waiting_comp", "DLG_SIMUL_SPARE_WAITING_COMP"));
			
		return vars;
    }
}
