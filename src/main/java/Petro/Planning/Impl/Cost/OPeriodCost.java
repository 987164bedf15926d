/*
 * Period that carries a cost: it adds a CAPEX/OPEX type and a cost expression to the base period
 * and fixes its length at "0.0". The cost expression is compiled and validated after the base
 * period's own expressions. It is saved under the "periodcost" element, with the type written as
 * an attribute and the cost as content.
 */
package Petro.Planning.Impl.Cost;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Planning.CvtPeriod;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Swing.WithToolTip;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class OPeriodCost extends CvtPeriod {

	public static final String PROP_TYPE 	= "Type";
	public static final String PROP_COST 	= "Cost";
	public static final String ID_XML 		= "periodcost";
	
	/**
	 * Descriptions and tooltips come from ResCvt keys. getValue is the ordinal, so reordering the
	 * constants changes it. getGlobalExport yields "_CAPEX" or "_OPEX".
	 */
	public enum CostType implements EnumWithDesc, WithToolTip{
		
		CAPEX("PERIOD_TYPE_CAPEX", "PERIOD_TYPE_CAPEX_TOOLTIP"),
		OPEX("PERIOD_TYPE_OPEX", "PERIOD_TYPE_OPEX_TOOLTIP");
		
		private CostType(String key, String tipKey){
			_key = key;
			_tipKey = tipKey;
		}
		
		public String getDesc() {
			return ResCvt.getString(_key);
		}

		public String getToolTip(){
			return ResCvt.getString(_tipKey);
		}
		
		public EnumWithDesc [] getValues(){
			return values();
		}
		
		public String toString(){
			return getDesc();
		}
		
		public int getValue(){
			return ordinal();
		}
        
        public String getGlobalExport() {
            return "_" + name();
        }
		
		String _key;
		String _tipKey;
	};
    
    /**
     * Defaults: zero length, OPEX type and cost "0.0".
     */
    public OPeriodCost() {
	    setProperty("length", new FormatLogicals("0.0"));
		setProperty(PROP_TYPE, CostType.OPEX);
		setProperty(PROP_COST, new FormatLogicals("0.0"));
	}
    
    public Object clone() {
		// The clone starts from these defaults, which copy(this) then overwrites with this
		// period's properties.
		OPeriodCost clone = new OPeriodCost();
		clone.copy(this);
		return clone;
	}

    public String getBaseName() {
        return "PeriodCost";
    }

    /**
     * retour un nom compréhensible par l'utilisateur
     * si la structure contient un nom le nom est retourné sinon "Date"
     */
    public String getUserUnderstandableName() {
        // The Name property must be a String or the cast throws; null or empty falls back to
        // "Date".
        String propName = (String) getProperty("Name");
        if (propName != null && !propName.isEmpty()) {
            return propName;
        }

        return "Date";
    }
    
    public  String toString(){
        
        StringBuilder sb = new StringBuilder();
        sb.append(getUserUnderstandableName());
		// Example: a period named Rig prints as "Rig [t0=<t0 expression>, sum=<cost expression>]",
		// the cost being labelled sum.
		sb.append(" [t0="); sb.append(getFLProperty("t0").toString());
		sb.append(", sum="); sb.append(getFLProperty(PROP_COST).toString());
        sb.append("]");
		return sb.toString();
    }
	
	/** Construit les structures d'expression de la période puis celle du coût */
    @Override
	public void compilFormat(FormatLogsCompiler lfc) {
	    super.compilFormat(lfc);
		lfc.action(getFLProperty(PROP_COST));
	}

    @Override
    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        // The checks are combined with &= rather than &&, so the cost expression is still checked
        // and reported when the T0 check fails.
        boolean result = true;
		EvaluateHelper helper = log.getDoc().getLogicalManager().getEvaluateHelper();
        
        // T0 is evaluated through the document's helper first, and the checker then tests the
        // resulting number.
        result &= __t0Checker.check(helper, Double.valueOf(getT0(helper)), log, mess, propertyDesc);
        
		// The cost message label is the caller's property description followed by the cost
		// resource string.
		result &= OComponentUtils.isCorrectExpression(log, mess, opts, 
		        getFLProperty(PROP_COST), propertyDesc + " " + ResPetro.getString("DLG_EDIT_TAB_PM_COST"), false);
		
		return result;
    }

    
    /* XML -----------------------------------------------------------------*/

    public String getXMLId() {
        return ID_XML;
    }
    
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        
        // Only the type is written as an attribute; readExternalXML reads it back as a CostType.
        writeEnumPropertyXML(out, PROP_TYPE);
    }
    
    public void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
        
        writeFLRessource(out, PROP_COST, "0.0");
    }

    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);

        readEnumPropertyXML(attMap, helper, PROP_TYPE, CostType.class);
        
    }
    
}
