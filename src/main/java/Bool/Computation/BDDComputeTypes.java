/*
 * Enumerates the kinds of result a computation can produce: probabilities, cutset lists,
 * importance factors, risk, allocation and costs, plus one further measure. Each constant carries
 * an external key, a resource key for its tooltip, an importance-factor flag, a math symbol, a
 * display name and a function key name. getAraliaComputeType maps an external key back to its
 * constant. toString returns the display name, so any text built from a constant shows that name.
 */
package Bool.Computation;

import Computation.ComputeType;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

public enum BDDComputeTypes implements ComputeType, EnumWithDesc {

	/**
	 * Constructor arguments, in order: external key, tooltip resource key, importance-factor flag,
	 * math symbol, display name and function key name.
	 */
	PR				("Pr","DLG_DATABOX_PROBABILITY",false,"U","U(t)","FUNCTION_SYMBOL_PR"),
	PR_Back   ("PrBack","DLG_DATABOX_PROBABILITY_BACK",false,"U[back]","U(t)[back]","FUNCTION_SYMBOL_PR_BACK"),
	
	AVAIL			("Availability","DLG_DATABOX_AVAILABILITY",false,"A","A(t)","FUNCTION_SYMBOL_AVAIL"),
	UFI 			("UFI","DLG_DATABOX_PROBAW",false,"w","w(t)","FUNCTION_SYMBOL_UFI"),
	LBDEQ 		("CFI","DLG_DATABOX_PROBALBDEQ",false,"\u03bbeq","\u03bbeq(t)","FUNCTION_SYMBOL_LBDEQ"),
	R 				("Reliability","DLG_DATABOX_PROBARELIABILITY",false,"R","R(t)","FUNCTION_SYMBOL_R"),
	F 				("Unreliability","DLG_DATABOX_PROBAUNRELIABILITY",false,"F","F(t)","FUNCTION_SYMBOL_F"),
	
	PRODUCTS 				("CUTS_LIST","DLG_DATABOX_CUTSLIST",false,"cutsets","cutsets","FUNCTION_SYMBOL_PRODUCTS"),
	PRODUCTS_FOR_COMPS 	("COMPS_CUTSETS_LIST","DLG_DATABOX_CUTSLIST",false,"comp-cutset","comp-cutset","FUNCTION_SYMBOL_PRODUCTS_FOR_COMPS"),
	PRODUCTS_FOR_SYS 		("SYS_CUTSETS_LIST","DLG_DATABOX_CUTSLIST",false,"sys-cutset","sys-cutset","FUNCTION_SYMBOL_PRODUCTS_FOR_SYS"),
	MIN_ORDER	("MIN_ORDER","DLG_DATABOX_PRODUCTS_MIN_OREDER_BY_EVT",false,"shortest-cutset","shortest-cutset","FUNCTION_SYMBOL_PRODUCTS_SHORTEST"),

	/**
	 * Only the six constants in this group pass true, so isIFType separates importance factors
	 * from every other result type.
	 */
	MIF			("MIF","DLG_DATABOX_FACTOR_MIF",true,"Ib","Ib","FUNCTION_SYMBOL_MIF"),
	CIF			("CIF","DLG_DATABOX_FACTOR_CIF",true,"L","L","FUNCTION_SYMBOL_CIF"),
	DIF			("DIF","DLG_DATABOX_FACTOR_DIF",true,"VF","VF","FUNCTION_SYMBOL_DIF"),
	RAW			("RAW","DLG_DATABOX_FACTOR_RAW",true,"RAW","RAW","FUNCTION_SYMBOL_RAW"),
	RRW			("RRW","DLG_DATABOX_FACTOR_RRW",true,"RRW","RRW","FUNCTION_SYMBOL_RRW"),
	BP			   ("BP","DLG_DATABOX_FACTOR_BP",true,"BP","BP","FUNCTION_SYMBOL_BP"),
	
	RISK			("Risk","DLG_DATABOX_RISK",false,"Risk","Risk","FUNCTION_SYMBOL_RISK"),
	RISKFRQ		("RiskFreq","DLG_DATABOX_RISK",false,"RiskFreq","RiskFreq","FUNCTION_SYMBOL_RISKFRQ"),
	ALLOC 		("Alloc","DLG_DATABOX_ALLOCATION_TOOLTIP",false,"Alloc","Alloc","FUNCTION_SYMBOL_PRALLOC"),
	/**
	 * Shares its function key with ALLOC; only the external key, tooltip and symbols tell the two
	 * apart.
	 */
	ALLOCMARGIN ("Margin","DLG_DATABOX_ALLOCATION_MARGIN_TOOLTIP",false,"Margin","Margin","FUNCTION_SYMBOL_PRALLOC"),
	
	/**
	 * For each cost entry, the tooltip key doubles as the function key name.
	 */
	COST_OCCURENCE ("CostOccurence","DLG_COST_OCCURENCE",false,"CostOcc","Cost Occurence","DLG_COST_OCCURENCE"),
	COST_HOURLY    ("CostHourly","DLG_COST_HOURLY",false,"CostHrl","Cost Hourly","DLG_COST_HOURLY"),
	COST_TEST      ("CostTest","DLG_COST_TEST",false,"CostTest","Cost Test","DLG_COST_TEST"),
	COST_ALL       ("CostAll","DLG_TOTAL_COST",false,"CostAll","All cost","DLG_TOTAL_COST"),

	OMEGA25 ("NPOmega","DLG_OMEGA25",false,"\u03a925","\u03a925","DLG_OMEGA25")
	
	;

	/**
	 * Searched by getAraliaComputeType; every external key here differs from the others even
	 * ignoring case, though some tooltip keys are shared, as RISK and RISKFRQ show.
	 */
	private String _araliaKey;
	private boolean _isIFType;
	private String _mathSymbol;
	private String _functionName;
	private String _functionKeyName;
	/**
	 * Holds the resource key, not the text; getToolTip resolves it through ResCvt on every call.
	 */
	private String _tooltip;
	
	private BDDComputeTypes(String araliaKey,String toolTipKey,boolean ifType,
	                        String mathSymbol,String funcName,String funcKeyName) {
		_araliaKey = araliaKey;
		_tooltip = toolTipKey;
		_isIFType = ifType;
		_mathSymbol = mathSymbol;
		_functionName = funcName;
		_functionKeyName = funcKeyName;
	}
	
	public boolean isIFType() {
		return _isIFType;
	}
	
	/**
	 * Linear scan over values() with both sides lowercased, so "pr" and "PR" both return PR.
	 * Returns null when nothing matches; a null argument throws NullPointerException at
	 * toLowerCase.
	 */
	public static BDDComputeTypes getAraliaComputeType(String computeType) {
		BDDComputeTypes[] vals = values();
		for (int i=0; i<vals.length; i++)
			if (vals[i]._araliaKey.toLowerCase().equals(computeType.toLowerCase()))
				return vals[i];
		return null;
	}
	
	/**
	 * Only PR has a backward counterpart. Any other type trips the assertion when assertions are
	 * enabled, and otherwise still yields PR_Back.
	 */
	public static BDDComputeTypes getBackType(BDDComputeTypes type) {
		if (type == PR)
			return PR_Back;
		assert false;
		return PR_Back;
	}
	
	@Override
	public String getToolTip() {
		return ResCvt.getString(_tooltip);
	}
	
	@Override
	public String getDesc() {
		return getToolTip();
	}

	/**
	 * Returns every constant, so EnumWithDesc callers can list the choices starting from any one
	 * value.
	 */
	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}
	
	public String getMathSymbol() {
		return _mathSymbol;
	}
	
	public String getFunctionName() {
		return _functionName;
	}
	
	public String getFunctionKeyName() {
		return _functionKeyName;
	}
	
	/**
	 * Returns the display name, not the constant name: MIF prints as "Ib" and LBDEQ as "λeq(t)".
	 */
	public String toString() {
		return getFunctionName();
	}

}
