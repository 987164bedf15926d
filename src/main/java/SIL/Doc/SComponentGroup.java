/*
 * Represents a CCF group node whose sons are actuator or sensor components. It stores its settings
 * as properties: group id, K, CCF activation, beta and beta for detected failures, and it
 * validates them, reads and writes them as XML, and prints boolean formulas built from the sons.
 * Its variable name extends the parent channel's name. The formulas combine one to three sons, and
 * for three sons K selects the operator between the second and third son. Beta values are stored
 * as percentages and returned as fractions by getEffectiveBeta.
 */
package SIL.Doc;

import Bool.Doc.CCFGroupTypes;
import Bool.Doc.DagVariable;
import Bool.WithBooleanReference;

import Computation.EngineManager;

import Cvt.Cmd.Command;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Réprésente un groupe CCF (arborescence de composant actionneur/capteur).
 */
public class SComponentGroup extends SLogWithSons implements WithBooleanReference, WithPluginDefine
{
	/**
	 * Property keys used for the stored settings and for the XML attributes.
	 */
	public static final String PROP_GROUPID = "grpid";
	public static final String PROP_PART_CONFIG_K = "cgfk";
	public static final String PROP_PART_ACTIVATE_CCF = "ccfactivate";
	public static final String PROP_PART_BETA_INTRA_GROUP = "beta";
	public static final String PROP_PART_BETA_DD_INTRA_GROUP = "betaDD";
	
	/* Un groupe contient au plus un actionneur et 2 sous actionneurs. */
	public final static int MAX_NUMBER_OF_ACTU_IN_GROUP = 3;

	public static final String ID_XML = "GROUP";
	
	public SComponentGroup(){
		this(GroupID.GROUP1);
	}
	/**
	 * The defaults are K 1, CCF off, beta 2.0 and beta for detected failures 0.0. XML reading may
	 * overwrite them.
	 */
	public SComponentGroup(GroupID groupNameID){
		setProperty(PROP_GROUPID, groupNameID);
		setProperty(PROP_PART_CONFIG_K, new CvtLong(1l));
		setProperty(PROP_PART_ACTIVATE_CCF, new CvtBool(false));
		setProperty(PROP_PART_BETA_INTRA_GROUP, new CvtFloat(2.0));
		setProperty(PROP_PART_BETA_DD_INTRA_GROUP, new CvtFloat(0.0));
	}
	
	public  int     getDataType()
	{
		return 504;
	}
	public String getCode(){
		// The code is the enum constant name, for example "GROUP3".
		return ( (GroupID) getProperty(PROP_GROUPID)).name();
	}
	public String getUserUnderstandableName(){
		StringBuilder sb = new StringBuilder();
		if (getParent() != null)
			sb.append(getParent().getUserUnderstandableName()).append(" - ");
		sb.append(((GroupID)getProperty(PROP_GROUPID)).getDesc());
		return sb.toString();
	}

	public SComponentGroup clone()
	{
		// The clone is created with the same group id, and copy then brings over the rest of this
		// node's state.
		SComponentGroup clone = new SComponentGroup( (GroupID) getProperty(PROP_GROUPID));
		clone.copy(this);
		return clone;	
	}
	
	public void compilFormat(FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		// The "Boolref" formula is compiled after the inherited ones, and only when it is set.
		FormatLogicals ref = getFLProperty("Boolref");
		if (ref != null)
			lfc.action(ref);
	}

	/**
	 * Return the var-name of this
	 */
	public String getVariableName()
	{
		// A group with no parent has an empty name. Otherwise the parent's name is joined with "_"
		// and the id, so a parent "X" gives "X_GROUP2".
		if (_parent == null) return "";
		StringBuffer sb = new StringBuffer();
		sb.append(_parent.getVariableName());
		sb.append("_");
		sb.append(((GroupID) getProperty(PROP_GROUPID)).name());
		return sb.toString();
	}
	
	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
	{
		// Every check runs even after one fails, so all messages are collected.
		boolean result = true;
		
		if(getTrueSonsCount() == 0){
			GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_SONS_LIST_NOT_NULL", getVariableName()));
			result = false;
		}
		// The CCF check gets the beta for undetected failures and the number of sons minus one.
		if (!CCFVerificationUtil.isCorrect(this, opts, mess, getEffectiveBeta(false), getTrueSonsCount() - 1))
			result = false;
		if (!PluginLogProps.isCorrect(mess, opts, this))
			result = false;
		if (((CvtBool)getProperty(PROP_PART_ACTIVATE_CCF)).Bool()){
			// The result is put on the right of && and combined with the non-short-circuit &, so
			// both beta checks and the mixed test always run.
			result = isCorrectMixedTest(mess, opts) && result;
			result = isCorrectBeta(mess, opts, PROP_PART_BETA_INTRA_GROUP, "DLG_ARCH_CFG_BETA_ACTUS_SEC_2") & result;
			result = isCorrectBeta(mess, opts, PROP_PART_BETA_DD_INTRA_GROUP, "DLG_ARCH_CFG_BETA_ACTUS_SEC_2") & result;	
		}
		return result;
	}	
	
	public Object getProperty(String key)
	{
		if (key.equals("DetCar")) {
			assert (false);
			// For "DetCar", the value is taken from the first son when it is a primary actuator;
			// otherwise it is S.
			if (getTrueSonsCount() > 0 && getTrueSonAt(0) instanceof SLogComponentPrimActuator){
				return getTrueSonAt(0).getTrueProperty(key);
			}
			else {
				return SLogComponent.SifComponentDeterminatedChar.S;
			}
		}
		else {
			return super.getProperty(key);
		}
			
	}
	
	/**
	 * Return the KooN configuration: K, then "oo", then the number of sons minus one.
	 */
	public String getConfiguration()
	{
		// For example, K 2 with three sons gives "2oo2".
		int nbSons = (getTrueSonsCount()-1);
		StringBuilder sb = new StringBuilder();
		sb
		.append(getProperty(PROP_PART_CONFIG_K))
		.append("oo")
		.append(nbSons);
		return sb.toString();
	}
	protected int getK()
	{
		return ((CvtLong)getTrueProperty(PROP_PART_CONFIG_K)).Int();
	}
	
	/**
	 * Return the beta ratio (0 if CCF is not activated or if the group has a single son)
	 */
	public double getEffectiveBeta(boolean detected){
		
		// Beta is zero when CCF is off or there is only one son. Otherwise the percentage is
		// divided by 100, so the default 2.0 gives 0.02. The detected flag selects the
		// detected-failure beta.
		CvtBool active = ( (CvtBool) getProperty(PROP_PART_ACTIVATE_CCF));
		if( ! active.Bool()) {
			return 0.0;
		}
		else if ( getTrueSonsCount() == 1) {
			return 0.0;
		}
		else {
			if (detected){
				return ( (CvtFloat) getProperty(PROP_PART_BETA_DD_INTRA_GROUP)).Float() / 100.0;
			}
			else {
				return ( (CvtFloat) getProperty(PROP_PART_BETA_INTRA_GROUP)).Float() / 100.0;
			}	
		}
	}

	public SChanel   getParent()
	{
		// The parent must be an SChanel, or this cast fails.
		return (SChanel)_parent;
	}	
		
	public String    getIdXML()
	{
		 return ID_XML; 
	}
	
	public void readExternalXML(Map attMap,XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_GROUPID, GroupID.class);		
		PluginLogProps.readExternalXML(attMap, helper, this, PROP_PART_BETA_INTRA_GROUP);
		// Activation, beta and K are read only from files with a base DTD version of 8 or more.
		// Older files keep the constructor defaults. The detected-failure beta falls back to 0
		// when it is absent.
		if (helper.getBaseDtdVersion() >= 8){
			readBoolPropertyXML(attMap, helper, PROP_PART_ACTIVATE_CCF);
			readFloatPropertyXML(attMap, helper, PROP_PART_BETA_INTRA_GROUP);
			readLongPropertyXML(attMap, helper, PROP_PART_CONFIG_K);

		}
		readFloatPropertyXML(attMap, helper, PROP_PART_BETA_DD_INTRA_GROUP, 0d);
	}

	public void     writeAttributXML(IndentWriter out) throws IOException 
	{
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_GROUPID);
		writePropertyXML(out, PROP_PART_ACTIVATE_CCF);
		writePropertyXML(out, PROP_PART_BETA_INTRA_GROUP);
		writePropertyXML(out, PROP_PART_BETA_DD_INTRA_GROUP);
		writePropertyXML(out, PROP_PART_CONFIG_K);
		PluginLogProps.writeAttributXML(out, this,  PROP_PART_BETA_INTRA_GROUP);
	}
	
	protected void     writeXMLContent(IndentWriter out) throws IOException
	{
		// The "Boolref" resource and the plugin content are written before the inherited content.
		writeFLRessource(out, "Boolref");
		PluginLogProps.writeContentXML(out, this);
		super.writeXMLContent(out);
	}

	@Override
	public void printSpuriousDag(Appendable formulaWriter, EvaluateHelper evaluator) throws IOException {
		// With "uniqueFonction", all sons are joined with AND. Otherwise they are ORed. For three
		// sons, K 1 gives "(s0 | (s1 | s2))", and any other K gives "(s0 | (s1 & s2))".
		formulaWriter.append(getSpuriousVarName()).append(" := ");
		int nb = getTrueSonsCount();
		if (getBoolProperty("uniqueFonction")){
			formulaWriter.append("( ");
			for (int i=0;i<nb;i++){
				if (i>0)
					formulaWriter.append(" & ");
				formulaWriter.append(getSpuriousValueAt(i));
			}
			formulaWriter.append(" )");
		}
		else{
			// When assertions are off, a son count outside 1 to 3 writes no operand.
			assert( nb>0 && nb<=MAX_NUMBER_OF_ACTU_IN_GROUP);
			if (nb==1){
				formulaWriter.append(getSpuriousValueAt(0));
			}
			else if (nb == 2){
				formulaWriter.append("(").append(getSpuriousValueAt(0)).append(" | ").append(getSpuriousValueAt(1)).append(")");
			}
			else if (nb == 3){
				formulaWriter
				.append("(").append(getSpuriousValueAt(0)).append(" | ")
				.append("(").append(getSpuriousValueAt(1))
				.append( getLongProperty(PROP_PART_CONFIG_K)==1? " | " : " & " )
				.append(getSpuriousValueAt(2)).append(")")
				.append(")");
			}
			
		}
		formulaWriter.append(";\n");	
	}		
	private void printDAG (Appendable wrForm,  boolean forComp) throws IOException
	{
		wrForm.append( getVariableName());
		wrForm.append( " := ");
		int nb = getTrueSonsCount();
		assert( nb>0);
		// The parentheses wrap the whole expression only when there is more than one son.
		if (nb>1)
			wrForm.append("(");
		if (nb==1){
			printDag(getDagVariableAt(0),wrForm,forComp);
		}
		else if (nb == 2){
			printDag(getDagVariableAt(0),wrForm,forComp);
			wrForm.append(" | ");
			printDag(getDagVariableAt(1),wrForm,forComp);
		}
		else if (nb == 3){
			printDag(getDagVariableAt(0),wrForm,forComp);
			wrForm.append(" | ");
			wrForm.append("(");
			printDag(getDagVariableAt(1),wrForm,forComp);
			wrForm.append(
				getLongProperty(PROP_PART_CONFIG_K)==1?" & ":" | ");
			printDag(getDagVariableAt(2),wrForm,forComp);
			wrForm.append(")");
		}
		if (nb>1)
			wrForm.append(")");
		wrForm.append(";\n");
	}	
	private void printDag(DagVariable var, Appendable wrForm, boolean forComp) throws IOException{
		// Every son must be an SLogComponentActuSensor, or this cast fails.
		SLogComponentActuSensor comp = ((SLogComponentActuSensor)var);
		long hft = comp.getHFT();
		// A son with an HFT above zero is parenthesized. In component mode its HFT variables are
		// ANDed inside, so an HFT of 2 gives "(v & h0 & h1)".
		if (hft > 0)
			wrForm.append('(');
		wrForm.append(var.getVariableName());
		if (forComp){
			for (int i = 0;i<hft;i++){
				wrForm.append(" & ").append(comp.getHFTVariableName(i));
			}
		}
		if (hft > 0){
			wrForm.append(')');
		}
	}
	
	public void   printDAG(Appendable wrForm, Appendable wrLaw, EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts) throws IOException{
		// The other arguments are not used; the formula is printed without the HFT variables.
		printDAG(wrForm, false);
	}	

	public void   printDAGModeComponent(Appendable wrForm) throws IOException
	{	
		printDAG(wrForm, true);
	}

	/** Groupes determinés générant des CCF */
	public CCFGroupTypes[] getCCFGroupTypes() {
		// The four CCF group types that this group generates.
		return new CCFGroupTypes[] {
				CCFGroupTypes.CCF_GROUP_DD_SUB,
				CCFGroupTypes.CCF_GROUP_DU_SUB,
				CCFGroupTypes.CCF_GROUP_DU_SUB_PARTIAL, 
				CCFGroupTypes.CCF_GROUP_DU_SUB_NEVER_DETECTED} ;
	}
	public enum GroupID implements EnumWithDesc
	{
		GROUP1("DLG_COMP_GROUP1"),
		GROUP2("DLG_COMP_GROUP2"),
		GROUP3("DLG_COMP_GROUP3"),
		GROUP4("DLG_COMP_GROUP4"),
		GROUP5("DLG_COMP_GROUP5"),
		GROUP6("DLG_COMP_GROUP6"),
		GROUP7("DLG_COMP_GROUP7"),
		GROUP8("DLG_COMP_GROUP8");
		
		private String _keyName;
		
		private GroupID(String keyName)
		{
			_keyName = keyName;
		}
		
		public String getKey()
		{
			return _keyName;
		}
		public String getDesc()
		{
			// The description is the resource text for the key.
			return ResCvt.getString(_keyName);
		}
		public EnumWithDesc[] getValues()
		{
			return values();
		}
	}
	
	public SLogComponentPrimActuator getPrimActu(){
		// Returns null unless the first son is a primary actuator.
		if (getTrueSonsCount() > 0 && getTrueSonAt(0) instanceof SLogComponentPrimActuator){
			return (SLogComponentPrimActuator) getTrueSonAt(0);
		}
		return null;
	}

	/* Implementation WithPluginDefine */
	@Override
	public Command updateFromPlugin(GRIFMessages msgs) {
		// The plugin gets the current K and the number of sons.
		return LogicalDefinePlugin.updateValues(this,msgs, getK(), getTrueSonsCount());
	}
	@Override
	public boolean isLockedByPlugin(String propKey) {
		return LogicalDefinePlugin.isUsedByPlugin(this, propKey);
	}
	@Override
	public boolean canBeDefinedByPlugin() {
		return true;
	}
	public int getHFT() {
		int cpt = 0;
		for( int i = 0 ; i < getTrueSonsCount(); i++)
		{
			DagVariable var = getDagVariableAt(i);
			if( var instanceof SLogComponentActuSensor){
				// An actuator or sensor son counts its HFT plus one, and any other son counts one.
				// For example, sons with HFT 0 and 1 plus one other son give 1 + 2 + 1 = 4.
				cpt += (((SLogComponentActuSensor)var).getHFT()+1);
			}
			else {
				cpt++;
			}
		}
		return cpt;
	}
}
