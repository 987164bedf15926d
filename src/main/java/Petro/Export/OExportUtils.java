/*
 * Builds the text and the logical objects needed to turn a Petro document into a Petri net
 * document. Most helpers either generate expression source (sums, products, min/max, ite, crc
 * calls) or declaration and assignment code, or they create, look up, redefine and link variables
 * and tables in a manager. Almost every name-based helper first asks isTabsFlow(), which reads the
 * current application document. In table mode a flow of n values is one table read as v[1]..v[n].
 * Otherwise it is n scalar variables named v_1_..v_n_, and generated names and the logicals
 * actually created must agree on that choice. Component-to-net linking goes through
 * getVarNameFromRdp names, checkData presence checks and switchLogs.
 */
package Petro.Export;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Option.PropertyUtilityString2Table;
import Cvt.Res.ResCvt;

import Moca.MocaOptions;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithZoneGeo;
import Petro.Doc.PetroDoc;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Math.TimeUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds static helpers plus a few instance methods (assignMaintenanceTeam, assignSpareParts,
 * assignCCF, createCondition, assignCondition, assignFL, assignBool) that only a subclass instance
 * can call. Flow indices passed in are 0-based and are written 1-based into every generated name.
 */
public abstract class OExportUtils {
	/**
	 * INFINI is a finite large bound, 1e9, while TRUE_INFINI is the largest double; the *_STR
	 * constants are their Java string forms, so INFINI_STR equals String.valueOf(INFINI).
	 */
	public static final double INFINI = 1e9;
	public static final double TRUE_INFINI = Double.MAX_VALUE;
	public static final String INFINI_STR = "1.0E9";
	public static final String TRUE_INFINI_STR = String.valueOf(Double.MAX_VALUE);
	
	///////////////////////////
	//// Export Files Helpers
	///////////////////////////
	
	public static boolean isTabsFlow(){
		// With no open document the flow layout falls back to scalar variables, so all naming
		// helpers then produce the v_i_ form.
		if(Appl.getAppl().getDocument() == null)
			return false;
		return ((PetroDoc)Appl.getAppl().getDocument()).isTabsFlow();
	}
	
	public static void switchLogs(QNetManager qMng, Logical src, Logical dst){
		// The two boolean flags are passed through unchanged to QNetManager.switchLogs; every
		// two-logical switch in this class goes through here.
		qMng.switchLogs(src, dst, true, false);
	}
	
	/**
	 * n counts flows and is only used in scalar mode; in table mode the whole table is switched in
	 * one call regardless of n.
	 */
	public static void switchLogs(QNetManager qMng, String varNameSrc, String varNameDst, int n){
		if(isTabsFlow()){
			// Looks up both logicals by type code 105 and casts to QLogTab; a missing name gives
			// null, which is handed on as is.
			QLogTab tabSrc = (QLogTab)qMng.findByName(105, varNameSrc);
			QLogTab tabDst = (QLogTab)qMng.findByName(105, varNameDst);
			OExportUtils.switchLogs(qMng, tabSrc, tabDst);
		}else{
			// Scalar mode pairs src_1_ with dst_1_, up to src_n_ with dst_n_, each looked up with
			// type code 100.
			for(int i=0; i<n; i++){
				QLogVar varSrc = (QLogVar)qMng.findByName(100, varNameSrc+"_"+String.valueOf(i+1)+"_");
				QLogVar varDst = (QLogVar)qMng.findByName(100, varNameDst+"_"+String.valueOf(i+1)+"_");
				OExportUtils.switchLogs(qMng, varSrc, varDst);
			}
		}
	}
	
	///////////////////////////
	//// Expressions Helpers
	///////////////////////////
	
	public static String getTabVar(String var, int i){
		// Index i is 0-based; for var "Q" and i=0 this returns "Q[1]" in table mode and "Q_1_"
		// otherwise.
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder();
		sb.append(var).append(tab?"[":"_").append(i+1).append(tab?"]":"_");
		return sb.toString();
	}
	
	/**
	 * Always uses bracket syntax whatever the flow mode, and takes the index text verbatim, so it
	 * can be an expression such as another variable name.
	 */
	public static String getTabVarReal(String var, String i){
		final StringBuilder sb = new StringBuilder();
		sb.append(var).append("[").append(i).append("]");
		return sb.toString();
	}
	
	/**
	 * Bracket form with a 0-based int index shifted to 1-based, e.g. ("T", 2) gives "T[3]",
	 * independent of isTabsFlow.
	 */
	public static String getTabVarReal(String var, int i){
		final StringBuilder sb = new StringBuilder();
		sb.append(var).append("[").append(i+1).append("]");
		return sb.toString();
	}
	
	/**
	 * Joins the given expressions with commas, e.g. ("a","b","c") gives "min(a,b,c)"; with no
	 * arguments the result is "min()".
	 */
	public static String min(String... exprs){
		final StringBuilder sb = new StringBuilder();
		sb.append("min(");
		for(int i=0; i<exprs.length; i++){
			String s = exprs[i];
			sb.append(s);
			if(i+1 < exprs.length)
				sb.append(",");
		}
		sb.append(")");
		return sb.toString();
	}
	
	public static String max(final String a, final String b){
		final StringBuilder sb = new StringBuilder();		
		sb.append("max(");
		sb.append(a);
		sb.append(",");
		sb.append(b);
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Each operand is wrapped in its own parentheses so operator precedence inside them cannot
	 * leak, e.g. ("x>0","1","0") gives "ite((x>0),(1),(0))".
	 */
	public static String ite(final String si, final String alors, final String sinon){
		final StringBuilder sb = new StringBuilder();		
		sb.append("ite((");
		sb.append(si);
		sb.append("),(");
		sb.append(alors);
		sb.append("),(");
		sb.append(sinon);
		sb.append("))");
		return sb.toString();
	}
	
	/**
	 * Sums the first n flow elements, e.g. ("F", 2) gives "(F[1] + F[2])" in table mode or "(F_1_
	 * + F_2_)" otherwise; n of 0 yields "()".
	 */
	public static String sumT(final String v, final int n){		
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");		
		for(int i=0; i<n; i++){
			sb.append(v);
			sb.append(tab?"[":"_");
			sb.append(i+1);
			sb.append(tab?"]":"_");
			if(i+1<n)
				sb.append(" + ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Same as sumT but always in bracket form, independent of the document's flow mode.
	 */
	public static String sumTReal(final String v, final int n){		
		final StringBuilder sb = new StringBuilder("(");		
		for(int i=0; i<n; i++){
			sb.append(v);
			sb.append("[");
			sb.append(i+1);
			sb.append("]");
			if(i+1<n)
				sb.append(" + ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Sums only the selected 0-based indices, e.g. index {0, 2} gives "(v[1] + v[3])"; the order
	 * of the array is kept.
	 */
	public static String sumTP(final String v, final int[] index){		
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");		
		for(int i=0; i<index.length; i++){
			sb.append(v);
			sb.append(tab?"[":"_");
			sb.append(index[i]+1);
			sb.append(tab?"]":"_");
			if(i+1<index.length)
				sb.append(" + ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Product counterpart of sumT, joining the n elements with " * " instead of " + ".
	 */
	public static String prodT(final String v, final int n){		
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");		
		for(int i=0; i<n; i++){
			sb.append(v);
			sb.append(tab?"[":"_");
			sb.append(i+1);
			sb.append(tab?"]":"_");
			if(i+1<n)
				sb.append(" * ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Adds element i of two flows, e.g. ("A","B",0) gives "(A[1] + B[1] )" in table mode; the
	 * space before the closing parenthesis is part of the output.
	 */
	public static String sumV(final String v1, final String v2, final int i){		
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");
		sb.append(v1);
		sb.append(tab?"[":"_");
		sb.append(i+1);
		sb.append(tab?"] + ":"_ + ");
		sb.append(v2);
		sb.append(tab?"[":"_");
		sb.append(i+1);
		sb.append(tab?"] )":"_ )");
		return sb.toString();
	}
	
	/**
	 * Adds element i of every listed flow, e.g. ({"A","B","C"}, 1) gives "(A_2_ + B_2_ + C_2_)" in
	 * scalar mode.
	 */
	public static String sumV(final String[] v, final int i){
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");
		for(int k=0; k<v.length; k++){
			sb.append(v[k]);
			sb.append(tab?"[":"_");
			sb.append(i+1);
			sb.append(tab?"]":"_");
			if(k+1<v.length)
				sb.append(" + ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Multiplies element i of two flows, built the same way as the two-argument sumV.
	 */
	public static String prodV(final String v1, final String v2, final int i){
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");
		sb.append(v1);
		sb.append(tab?"[":"_");
		sb.append(i+1);
		sb.append(tab?"] * ":"_ * ");
		sb.append(v2);
		sb.append(tab?"[":"_");
		sb.append(i+1);
		sb.append(tab?"] )":"_ )");
		return sb.toString();
	}
	
	/**
	 * Scales one flow element by the scalar expression s, e.g. ("k","F",0) gives "(k * F[1] )".
	 */
	public static String prodSVi(final String s, final String v, final int i){
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");
		sb.append(s);
		sb.append(" * ");
		sb.append(v);
		sb.append(tab?"[":"_");
		sb.append(i+1);
		sb.append(tab?"] )":"_ )");
		return sb.toString();
	}
	
	public static String pow(final String a, final String exp){
		final StringBuilder sb = new StringBuilder("pow(");
		sb.append(a);
		sb.append(",");
		sb.append(exp);
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Compares each of the n elements with the same expression and combines the tests with " & "
	 * when and is true, else with " | ", e.g. ("S",2,true,"0") gives "(S[1] == 0 & S[2] == 0)".
	 */
	public static String eqT(final String v, final int n, final boolean and, final String eq){
		boolean tab = isTabsFlow();
		final StringBuilder sb = new StringBuilder("(");
		for(int i=0; i<n; i++){
			sb.append(v);
			sb.append(tab?"[":"_");
			sb.append(i+1);
			sb.append(tab?"] == ":"_ == ");
			sb.append(eq);
			if(i+1<n)
				sb.append(and?" & ":" | ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Writes one line: the requested number of tab characters, the text, then a newline.
	 */
	public static void append(final StringBuilder sb, final String txt, final int tabulations){
		addTabulations(sb, tabulations);
		sb.append(txt);
		sb.append("\n");
	}
	
	public static void appendTab(final String varname, final List<String> defines, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendTab(varname, defines, sbDeclaration, sbAffectation, 0);
	}
	
	/**
	 * Either builder may be null to skip that part. The declaration is a single "float v[size];"
	 * sized from defines. The assignments run v[1] = defines[0]; up to v[size], each indented by
	 * tabulations.
	 */
	public static void appendTab(final String varname, final List<String> defines, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		if(sbDeclaration != null){
			sbDeclaration.append("float ");
			sbDeclaration.append(varname);
			sbDeclaration.append("[");
			sbDeclaration.append(defines.size());
			sbDeclaration.append("];\n");
		}
		
		if(sbAffectation != null){
			for(int i=0; i<defines.size(); i++){
				addTabulations(sbAffectation, tabulations);
				sbAffectation.append(varname);
				sbAffectation.append("[");
				sbAffectation.append(String.valueOf(i+1));
				sbAffectation.append("] = ");
				sbAffectation.append(defines.get(i));
				sbAffectation.append(";\n");
			}
		}
	}
	
	public static void appendTabFlow(final String varname, final List<String> defines, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendTabFlow(varname, defines, sbDeclaration, sbAffectation, 0);
	}
	
	/**
	 * Table mode delegates to appendTab. Scalar mode emits one float declaration and one
	 * assignment per define, named v_1_, v_2_, ..., matching the names getTabVar produces.
	 */
	public static void appendTabFlow(final String varname, final List<String> defines, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		if(isTabsFlow()){
			appendTab(varname, defines, sbDeclaration, sbAffectation, tabulations);
			return;
		}
		if(sbDeclaration != null){
			for(int i=0; i<defines.size(); i++){
				sbDeclaration.append("float ");
				sbDeclaration.append(varname);
				sbDeclaration.append("_");
				sbDeclaration.append(String.valueOf(i+1));
				sbDeclaration.append("_;\n");
			}
		}
		
		if(sbAffectation != null){
			for(int i=0; i<defines.size(); i++){
				addTabulations(sbAffectation, tabulations);
				sbAffectation.append(varname);
				sbAffectation.append("_");
				sbAffectation.append(String.valueOf(i+1));
				sbAffectation.append("_ = ");
				sbAffectation.append(defines.get(i));
				sbAffectation.append(";\n");
			}
		}
	}
	
	private final static void addTabulations(StringBuilder sb, int tabs){
		for(int i=0; i<tabs; i++)
			sb.append('\t');
	}
	
	/**
	 * Both appendVar overloads declare the variable as float by delegating to appendVarf; use
	 * appendVari or appendVarb for int or bool.
	 */
	public static void appendVar(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendVarf(varname, define, sbDeclaration, sbAffectation, 0);
	}
	
	public static void appendVar(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		appendVarf(varname, define, sbDeclaration, sbAffectation, tabulations);
	}
	
	public static void appendVarf(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendVarf(varname, define, sbDeclaration, sbAffectation, 0);
	}
	
	/**
	 * A null builder skips that part; the declaration is never indented, only the assignment line
	 * gets tabs.
	 */
	public static void appendVarf(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		if(sbDeclaration != null){
			sbDeclaration.append("float ");
			sbDeclaration.append(varname);
			sbDeclaration.append(";\n");
		}
		
		if(sbAffectation != null){
			addTabulations(sbAffectation, tabulations);
			sbAffectation.append(varname);
			sbAffectation.append(" = ");
			sbAffectation.append(define);
			sbAffectation.append(";\n");
		}
	}
	
	public static void appendVari(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendVari(varname, define, sbDeclaration, sbAffectation, 0);
	}
	
	/**
	 * Integer counterpart of appendVarf, declaring "int varname;".
	 */
	public static void appendVari(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		if(sbDeclaration != null){
			sbDeclaration.append("int ");
			sbDeclaration.append(varname);
			sbDeclaration.append(";\n");
		}
		
		if(sbAffectation != null){
			addTabulations(sbAffectation, tabulations);
			sbAffectation.append(varname);
			sbAffectation.append(" = ");
			sbAffectation.append(define);
			sbAffectation.append(";\n");
		}
	}
	
	public static void appendVarb(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation){
		appendVarb(varname, define, sbDeclaration, sbAffectation, 0);
	}
	
	/**
	 * Boolean counterpart of appendVarf, declaring "bool varname;".
	 */
	public static void appendVarb(final String varname, final String define, final StringBuilder sbDeclaration, final StringBuilder sbAffectation, final int tabulations){
		if(sbDeclaration != null){
			sbDeclaration.append("bool ");
			sbDeclaration.append(varname);
			sbDeclaration.append(";\n");
		}
		
		if(sbAffectation != null){
			addTabulations(sbAffectation, tabulations);
			sbAffectation.append(varname);
			sbAffectation.append(" = ");
			sbAffectation.append(define);
			sbAffectation.append(";\n");
		}
	}
	
	/**
	 * Writes "varname test define" with single spaces, no indentation and no trailing semicolon,
	 * so the caller's test text supplies the operator.
	 */
	public static void appendCondVar(final String varname, final String test, final String define, final StringBuilder sbAffectation){
		if(sbAffectation != null){
			sbAffectation.append(varname);
			sbAffectation.append(" ");
			sbAffectation.append(test);
			sbAffectation.append(" ");
			sbAffectation.append(define);
			sbAffectation.append("\n");
		}
	}
	
	public static String crc(final List<String> vars){
		return crc(vars.toArray(new String[]{}));
	}
	
	/**
	 * Comma-joins the arguments inside crc(...), e.g. ("a","b") gives "crc(a, b)".
	 */
	public static String crc(final String... vars){
		final StringBuilder sb = new StringBuilder("crc(");
		for(int i=0; i<vars.length; i++){
			sb.append(vars[i]);
			if(i+1<vars.length)
				sb.append(", ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	public static String crcTruncate(final List<String> vars){
		return crcTruncate(vars.toArray(new String[]{}));
	}
	
	public static String crcTruncate(final String... vars){
		// Reads the Export option "crc.precision" as a float and truncates it to int, then passes
		// it as the first argument; a precision of 6 with ("a","b") gives "crc_a(6, a, b)". It
		// needs an open application document, since the option comes from it.
		final int crcPrec = (int)Appl.getAppl().getDocument().getDocOptions().getFloatProperty("Export", "crc.precision");
		final StringBuilder sb = new StringBuilder("crc_a(");
		sb.append(String.valueOf(crcPrec)).append(", ");
		for(int i=0; i<vars.length; i++){
			sb.append(vars[i]);
			if(i+1<vars.length)
				sb.append(", ");
		}
		sb.append(")");
		return sb.toString();
	}
	
	
	///////////////////////////
	//// Var creation
	///////////////////////////
	
	public static void createTabFlow(final DataManager dstMng, final String name, final String define){
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		vect.add(new FormatLogicals(define));
		createTabFlow(dstMng, name, vect);
	}
	
	/**
	 * Table mode adds one float QLogTab holding every define. Scalar mode adds one float variable
	 * per define, named name_1_, name_2_ and so on, each through addToManager so each gets a fresh
	 * ID.
	 */
	public static void createTabFlow(final DataManager dstMng, final String name, final List<FormatLogicals> vect){
		assert name != null;
		
		if(isTabsFlow()){
			QLogTab tab = createTab(name, vect, CvtDomain.FLOAT);
			addToManager(dstMng, tab);
		}else{
			for(int i=0; i<vect.size(); i++){
				FormatLogicals define = vect.get(i);
				// Only the formatted text of each define is kept; createVar turns it into either a
				// literal initial value or a Define expression.
				Logical var = createVar(name+"_"+String.valueOf(i+1)+"_", CvtDomain.FLOAT, define.getFormatedText());
				addToManager(dstMng, var);
			}
		}
	}
	
	/**
	 * Each double becomes its Java string form as an element definition, e.g. 1e9 becomes "1.0E9".
	 */
	public static QLogTab createTab(final String name, final double[] values){
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for(int i=0; i<values.length; i++)
			vect.add(new FormatLogicals(String.valueOf(values[i])));
		return createTab(name, vect, CvtDomain.FLOAT);
	}
	
	/**
	 * AutoName is switched off so the given name is kept. updateInits must run after Args and
	 * Domain are set, because it sizes ArgsInit from them.
	 */
	public static QLogTab createTab(final String name, final List<FormatLogicals> vect, final CvtDomain domain){
		assert name != null;
		
		QLogTab tab = new QLogTab();
		tab.setProperty("Name",			name);
		tab.setProperty("AutoName", 	new CvtBool(false));
		tab.setProperty("Args", 		vect);
		tab.setProperty("Domain", 		domain);
		updateInits(tab);
		return tab;
	}
	
	/**
	 * Rebuilds ArgsInit with one zero-like value per Args entry: false for BOOL, 0 for INT, 0.0
	 * for FLOAT; any other domain adds nothing, leaving ArgsInit shorter than Args.
	 */
	public static void updateInits(final QLogTab tab){
		final List<FormatLogicals> vect = (List<FormatLogicals>)tab.getProperty("Args");
		final CvtDomain domain = (CvtDomain)tab.getProperty("Domain");
		final List<CvtNumber> inits = new ArrayList<CvtNumber>();
		for(int i=0; i<vect.size(); i++){
			switch(domain){
				case BOOL: inits.add(new CvtBool(false));break;
				case INT: inits.add(new CvtLong(0L));break;
				case FLOAT: inits.add(new CvtFloat(0.0));break;
			}
		}
		tab.setProperty("ArgsInit", inits);
	}
	
	/**
	 * Grows an existing table to rowCount rows; a missing table is ignored, and a rowCount not
	 * above the current size adds nothing. ArgsInit and Args are extended separately but to the
	 * same final size.
	 */
	public static void extendTab(final QDoc qDoc, final String tabName, final int rowCount, final boolean duplicateFirstRow){
		final DataManager qManager = qDoc.getLogicalManager();
		final QLogTab tab = (QLogTab)qManager.findByName(105, tabName);
		if(tab == null)
			return;
		
		List<CvtNumber> inits = (List<CvtNumber>)tab.getProperty("ArgsInit");
		int initSize = inits.size();

		CvtNumber defaultValue = null;
		// When copying the first row, its initial value is cloned; otherwise the domain default is
		// used, as in updateInits.
		if(duplicateFirstRow){
			defaultValue = inits.get(0).clone();
		}else{
			final CvtDomain domain = (CvtDomain)tab.getProperty("Domain");
			switch(domain){
				case BOOL: defaultValue = new CvtBool(false);break;
				case INT: defaultValue = new CvtLong(0L);break;
				case FLOAT: defaultValue = new CvtFloat(0.0);break;
			}
		}
		
		// Each new row gets its own clone, so later edits to one initial value do not affect the
		// others.
		for(int i=initSize; i<rowCount; i++){
			inits.add(defaultValue.clone());
		}
		tab.setProperty("ArgsInit", inits);
		
		List<FormatLogicals> vect = (List<FormatLogicals>)tab.getProperty("Args");
		initSize = vect.size();
		for(int i=initSize; i<rowCount; i++){
			// Copying the first row relies on at least one existing row and a first definition
			// without a detach.
			if(duplicateFirstRow){
				assert initSize >= 1;
				final FormatLogicals firstFL = vect.get(0);
				assert !firstFL.withDetach();
				if(firstFL.getAttachedCount() > 0){
					// For attached definitions every literal "[1]" is rewritten to the new row's
					// 1-based index, e.g. row i=3 turns "X[1]" into "X[4]". Pattern.quote keeps
					// the brackets literal and quoteReplacement keeps the replacement literal; the
					// same attached logicals are reused in a new list.
					final String compiledText = firstFL.getText().replaceAll(Pattern.quote("[1]"), Matcher.quoteReplacement("["+String.valueOf(i+1)+"]"));
					final List<Logical> logs = new ArrayList<Logical>(firstFL.getLogicals());
					final FormatLogicals newFL = new FormatLogicals(compiledText, logs);
					vect.add(newFL);
				}else{
					vect.add(new FormatLogicals(firstFL.getFormatedText()));
				}
			}else{
				// Without duplication each new definition is just the default value's text.
				vect.add(new FormatLogicals(defaultValue.toString()));
			}
		}
		tab.setProperty("Args", vect);
		assert vect.size() == inits.size();
	}
	
	/**
	 * Parses define against the constant's own domain and stores it as Init; text that does not
	 * parse stores a null Init.
	 */
	public static void setCstDefine(final PLogCst log, final String define){
		final CvtDomain domain = (CvtDomain)log.getProperty("Domain");
		final CvtNumber value = createCvtNumber(domain, define);
		log.setProperty("Init", value);
	}
	
	public static void setVarDefine(final QLogVar var, final String define){
		setVarDefine(var, (CvtDomain)var.getProperty("Domain"), define);
	}
	
	/**
	 * Scalar mode redefines varName_1_ and onwards from the matching entries of vect, each as a
	 * literal or an expression via setVarDefine.
	 */
	public static void setTabFlowDefine(final QNetManager qMng, final String varName, final List<FormatLogicals> vect){
		if(isTabsFlow()){
			setTabDefine(qMng, varName, vect);
		}else{
			for(int i=0; i<vect.size(); i++){
				QLogVar var = (QLogVar)qMng.findByName(100, varName+"_"+String.valueOf(i+1)+"_");
				setVarDefine(var, vect.get(i).getFormatedText());
			}
		}
	}
	
	/**
	 * Replaces the table's definitions and then resizes its initial values to match.
	 */
	public static void setTabDefine(final QNetManager qMng, final String varName, final List<FormatLogicals> vect){
		QLogTab tab = (QLogTab)qMng.findByName(105, varName);
		tab.setProperty("Args", vect);
		updateInits(tab);
	}

	/**
	 * Resets a variable or table to its domain default. A variable loses its Define and gets the
	 * default as Init. A table gets one default-text entry per current argument. Its old
	 * definitions are detached before being replaced.
	 */
	public static void removeDefine(final QNetManager qMng, final Logical log){
		assert log instanceof QLogVar || log instanceof QLogTab;
		final CvtDomain domain = (CvtDomain)log.getProperty("Domain");
		final CvtNumber defaultValue = CvtNumber.createDefaultNumber(domain);
		
		if(log instanceof QLogVar){
			setVarDefine((QLogVar)log, defaultValue);
			
		}else if(log instanceof QLogTab){
			final QLogTab tab = (QLogTab)log;
			List<FormatLogicals> args = new ArrayList<FormatLogicals>();
			final int count = tab.getArgsCount();
			for(int i=0; i<count; i++)
				args.add(new FormatLogicals(defaultValue.toString()));
			List<FormatLogicals> oldFLs = (List<FormatLogicals>)tab.getProperty("Args");
			if(oldFLs != null){
				for(FormatLogicals oldFL : oldFLs){
					oldFL.detachs();
				}
			}
			tab.setProperty("Args", args);
			updateInits(tab);
		}
	}
	
	/**
	 * The net variable is found as the component's export name, "_", then varName; a missing one
	 * raises through checkData before any definition is read.
	 */
	public static void defineVarFromLogProp(final QNetManager qMng, final Logical log, final String propcontainingDef, final String varName) throws GrifException{
		QLogVar var = (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, varName));
		if(checkData(qMng, (OComponentWithRdp)log, var, 100, varName, true)){
			String value = log.getFLProperty(propcontainingDef).getFormatedText();
			setVarDefine(var, value);
		}
	}

	/**
	 * Marks the variable as observed at a single time: the document's maximum simulated time in
	 * hours, written as "at <hours>".
	 */
	public static void setVarStateDefineLastTime(final QLogVar var, final Document dstDoc){
		var.setProperty("DefTime",	new CvtBool(false));
		var.setProperty("Time",		"at "+String.valueOf(MocaOptions.getMaxTimeInHours(dstDoc.getDocOptions())));
		var.setProperty("TimeUnit", TimeUnit.HOUR.name());
		var.setProperty("TimeType", new CvtLong(0L));
	}
	
	/**
	 * Detaching the old definition first lets it release what it was attached to before the
	 * property is overwritten or cleared.
	 */
	private static void clearOldDefine(final QLogVar var){
		FormatLogicals oldFL = var.getFLProperty("Define");
		if(oldFL != null){
			oldFL.detachs();
		}
	}
	
	/**
	 * Makes the variable a plain literal: no Define expression, only the given initial value.
	 */
	public static void setVarDefine(final QLogVar var, final CvtNumber value){
		clearOldDefine(var);
		var.setProperty("Define", null);
		var.setProperty("Init", value);
	}

	/**
	 * Tries define as a literal of the domain first. For FLOAT, "0.0" becomes Init 0.0 with no
	 * Define, while "a+b" does not parse and is stored as a Define expression, leaving Init
	 * untouched.
	 */
	public static void setVarDefine(final QLogVar var, final CvtDomain domain, final String define){
		clearOldDefine(var);
		
		CvtNumber value = createCvtNumber(domain, define);
		if(value == null){
			var.setProperty("Define", new FormatLogicals(define));
		}else{
			var.setProperty("Define", null);
			var.setProperty("Init", value);
		}
	}
	
	/**
	 * Returns null both for a null domain case match and when the text fails to parse. Any
	 * exception from the constructors is swallowed, so null simply means "not a literal" to
	 * callers.
	 */
	private static CvtNumber createCvtNumber(final CvtDomain domain, final String define){
		CvtNumber value = null;
		try{
			switch(domain){
				case BOOL: 
					// Only the words true and false, in any case, count as boolean literals;
					// anything else stays null and is treated as an expression.
					if("true".equalsIgnoreCase(define) || "false".equalsIgnoreCase(define))
						value = new CvtBool(define);
					break;
				case INT: value = new CvtLong(define);break;
				case FLOAT: value = new CvtFloat(define);break;
			}
		}catch(Exception e){}
		return value;
	}
	
	/**
	 * Starts from a domain-typed QLogVar, sets its Domain, and then applies define through
	 * setVarDefine. A literal thus replaces the constructor's initial value and any other text
	 * becomes its Define.
	 */
	public static Logical createVar(final String name, final CvtDomain domain, final String define){
		assert name != null;
		Logical var = null;
		switch(domain){
			case BOOL: var = new QLogVar(name, true);break;
			case INT: var = new QLogVar(name, 0L);break;
			case FLOAT: var = new QLogVar(name, 0.0);break;
		}
		
		var.setProperty("Domain", domain);
		setVarDefine((QLogVar)var, domain, define);
		return var;
	}
	
	/**
	 * Reuses an existing variable with that name and returns it without changing its domain or
	 * definition; only a missing one is created and registered.
	 */
	public static QLogVar addVarIfNotDefined(final DataManager mng, final String varName, final CvtDomain domain, final String define){
		QLogVar varPetri = (QLogVar)mng.findByName(100, varName);
		if(varPetri == null){
			varPetri = (QLogVar)createVar(varName, domain, define);
			addToManager(mng, varPetri);
		}
		return(varPetri);
	}
	
	/**
	 * The constant's value is converted to the domain's type through the CvtNumber accessors
	 * before construction.
	 */
	public static PLogCst createCst(final String name, final CvtDomain domain, final CvtNumber value){
		assert name != null;
		PLogCst cst = null;
		switch(domain){
			case BOOL: cst = new PLogCst(name, value.Bool());break;
			case INT: cst = new PLogCst(name, value.Int());break;
			case FLOAT: cst = new PLogCst(name, value.Float());break;
		}
		
		cst.setProperty("Domain", domain);
		return cst;
	}

	/**
	 * Binds the logical to the manager's document and gives it an ID one above the last ID for its
	 * data type, then adds it. IDs therefore increase only if each logical is added before the
	 * next one is numbered.
	 */
	public static void addToManager(final DataManager mng, final Logical log){
		assert log.getProperty("Name") != null;
		log.setDoc(mng.getDoc());
		log.setProperty("ID", new CvtLong(mng.getLastID(log.getDataType())+1L));
		mng.addLogical(log);
	}
	
	/**
	 * Creates a transition on the given page through the export tool factory, then fills its
	 * delay, priority, equi flag and in and out messages from the arguments and document options.
	 */
	public static QLogTrans createSuperviseur(final Document petroDoc, final Document qDoc, final String supervisorName, final Page pageRef,
			final String msgIn, String msgOut, final String priorityOptionID, final boolean isUtility, final boolean equi, final boolean sequential){
		// The priority option is split into a two-entry table: entry 1 is used for utility
		// supervisors, entry 0 for all others.
		Object option = petroDoc.getDocOptions().getProperty("Export.Priority", priorityOptionID);
		String[] priorities = PropertyUtilityString2Table.createObject((String)option);
		assert priorities.length == 2;
		Petri12ToolFactory toolFactory = ((PetroDoc)petroDoc).getExportData().getToolFactory();
		toolFactory.initialize((QDoc)qDoc);
		// The factory must be initialized with the target document before creating the transition,
		// which is placed at the page's next free spot. The logical is then obtained through the
		// document mediator.
		QToolTrans toolTr = toolFactory.createTrans(pageRef, supervisorName, pageRef.findAvailablePlace());
		
		QLogTrans superviseur = (QLogTrans)qDoc.getMediator().getLogical(toolTr);
		LawManager lawMng = LawManager.getManager("Delay12");
		final Law delayLaw = lawMng.createLaw(0);
		superviseur.setProperty("Delay",	delayLaw);
		superviseur.setProperty("Prio",		new FormatLogicals(isUtility ? priorities[1] : priorities[0]));
		// Equi gets "1" when requested and an empty definition otherwise.
		superviseur.setProperty("Equi",		new FormatLogicals(equi ? "1" : ""));
		
		FormatLogicals msgInFL = new FormatLogicals(msgIn);
		msgInFL.setParent(superviseur);
		superviseur.setProperty("MsgIn", msgInFL);
		
		// For non-sequential output, semicolons become commas and the text from the last comma on
		// is dropped, e.g. "a=1;b=2;" becomes "a=1,b=2,", then "a=1,b=2".
		if(!sequential){
			msgOut = msgOut.replace(';', ',');
			int lastComma = msgOut.lastIndexOf(',');
			msgOut = msgOut.substring(0, lastComma);
		}
		FormatLogicals msgOutFL = new FormatLogicals(msgOut);
		msgOutFL.setParent(superviseur);
		superviseur.setProperty("MsgOut", msgOutFL);
		superviseur.setProperty("Seq", new CvtBool(sequential));
		return superviseur;
	}
	
	/**
	 * Casts every node to OComponentWithFlow, keeping list order.
	 */
	protected static List<OComponentWithFlow> convert(List<LogNode> nodes) {
		List<OComponentWithFlow> comps = new ArrayList<OComponentWithFlow>();
		for(LogNode node : nodes)
			comps.add((OComponentWithFlow)node);
		return comps;
	}

	/**
	 * For an upstream side with convergence 0 and an explicit component order, the order comes
	 * from the logicals attached to the CompOrder property instead of from the node list.
	 */
	protected static List<OComponentWithFlow> convertAmonts(OLogConnectConvDiv log, List<LogNode> nodes) {
		final int convergence = log.getConvergence();
		if(convergence == 0 && log.withComponentsOrder(convergence)){
			FormatLogicals fl = log.getFLProperty("CompOrder");
			List<? extends Logical> logs = fl.getAttachedLogicals();
			List<OComponentWithFlow> comps = new ArrayList<OComponentWithFlow>();
			for(Logical node : logs)
				comps.add((OComponentWithFlow)node);
			return comps;
		}
		return convert(nodes);
	}
	
	/**
	 * Downstream counterpart of convertAmonts, using the explicit CompOrder only when convergence
	 * is 1.
	 */
	protected static List<OComponentWithFlow> convertAvals(OLogConnectConvDiv log, List<LogNode> nodes) {
		final int convergence = log.getConvergence();
		if(convergence == 1 && log.withComponentsOrder(convergence)){
			FormatLogicals fl = log.getFLProperty("CompOrder");
			List<? extends Logical> logs = fl.getAttachedLogicals();
			List<OComponentWithFlow> comps = new ArrayList<OComponentWithFlow>();
			for(Logical node : logs)
				comps.add((OComponentWithFlow)node);
			return comps;
		}
		return convert(nodes);
	}
	
	/**
	 * Net variable names are prefixed with the component's export name, e.g. export "B1" and
	 * "Team_Ask" give "B1_Team_Ask".
	 */
	public static String getVarNameFromRdp(final Logical src, final String rdpVarName){
		return src.getExport() + "_" + rdpVarName;
	}
	
	/**
	 * Inverse of the two-argument getVarNameFromRdp: strips the export name and underscore, so
	 * "B1_Team_Ask" gives back "Team_Ask". The input must start with that prefix.
	 */
	public static String getVarNameToRdp(final Logical src, final String rdpVarName){
		return rdpVarName.substring((src.getExport()+"_").length());
	}
	
	/**
	 * Appends a 1-based index without a trailing underscore, e.g. ("B1" source, "Q", 0) gives
	 * "B1_Q_1".
	 */
	protected static String getVarNameFromRdp(final Logical src, final String rdpVarName, final int index){
		final StringBuilder sb = new StringBuilder();
		sb.append(src.getExport());
		sb.append("_");
		sb.append(rdpVarName);
		sb.append("_");
		sb.append(String.valueOf(index+1));
		return sb.toString();
	}
	
	/**
	 * Same layout as the indexed form but with a free text suffix, e.g. suffix "in" gives
	 * "B1_Q_in".
	 */
	public static String getVarNameFromRdp(final Logical src, final String rdpVarName, final String suff){
		final StringBuilder sb = new StringBuilder();
		sb.append(src.getExport());
		sb.append("_");
		sb.append(rdpVarName);
		sb.append("_");
		sb.append(suff);
		return sb.toString();
	}
	
	/**
	 * Always throws a new exception that keeps only the original message, prefixed with both
	 * export names, e.g. "B1 :  error during evaluation of X :" followed by a newline and the
	 * message.
	 */
	protected static void throwException(final Logical log, final Logical varName, final GrifException e) throws GrifException{
		final StringBuilder msg = new StringBuilder();
		msg.append(log.getExport());
		msg.append(" : ");
		msg.append(" error during evaluation of ");
		msg.append(varName.getExport());
		msg.append(" :\n");
		msg.append(e.getMessage());
		throw new GrifException(msg.toString());
	}
	
	/**
	 * Zeroes the flow elements the component does not carry, in the layout chosen by isTabsFlow.
	 */
	protected static void optimTab(final DataManager qMng, final Logical log, final String varName, final long[] flowFlags){
		if(isTabsFlow()){
			optimTabReal(qMng, log, varName, flowFlags);
		}else{
			optimVar(qMng, log, varName, flowFlags);
		}
	}
	
	/**
	 * Flow i is kept when the component matches flowFlags[i]. Otherwise varName_(i+1)_ is
	 * redefined to the literal 0.0; variables that are not found are skipped.
	 */
	protected static void optimVar(final DataManager qMng, final Logical log, final String varName, final long[] flowFlags){
		for(int i=0; i<flowFlags.length; i++){
			if(!log.matchFlag(flowFlags[i])){
				QLogVar var = (QLogVar)qMng.findByName(100, varName+"_"+String.valueOf(i+1)+"_");
				if(var != null){
					OExportUtils.setVarDefine(var, "0.0");
				}
			}
		}
	}
	
	/**
	 * The table must have one argument per flow flag.
	 */
	private static void optimTabReal(final DataManager qMng, final Logical log, final String varName, final long[] flowFlags){
		QLogTab tab = (QLogTab)qMng.findByName(105, varName);
		if(tab == null)
			return;
		
		assert tab.getArgsCount() == flowFlags.length;
		
		// Builds a full new argument list, reusing the existing entries for matched flows and
		// putting "0.0" for the rest.
		final List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		boolean hasChanged = false;
		for(int i=0; i<flowFlags.length; i++){
			if(!log.matchFlag(flowFlags[i])){
				vect.add(new FormatLogicals(("0.0")));
				hasChanged = true;
			}else{
				vect.add(tab.getArg(i));
			}
		}
		// Args is replaced only if at least one flow was zeroed. The argument count is unchanged,
		// so ArgsInit stays aligned without updateInits.
		if(hasChanged)
			tab.setProperty("Args", vect);
	}
	
	/**
	 * Returns whether the looked-up logical exists. When exception is true, a missing one instead
	 * raises an error naming the data type, the expected name and the component's Petri file.
	 */
	protected static boolean checkData(final QNetManager qMng, final OComponentWithRdp comp, final Logical log, final int dataType, final String varName, final boolean exception) throws GrifException{
		if(log == null && exception)
			throw new GrifException(comp.getExport() + " : " +
								ResCvt.msgFormat("MSG_EDIT_PETRI_FILE_MISSING_DATA",
										qMng.getTypeName(dataType), varName, comp.getPetriFilePath()));
		return log != null;
	}

	/**
	 * Links each block variable, named with the suffix, to the team's variable of the same base
	 * name without suffix. The three request, arrival and departure variables must exist on both
	 * sides, or an exception is raised.
	 */
	protected void assignMaintenanceTeam(final QNetManager qMng, final Logical log, final OLogBlocRessourceTeam team, final String suffix) throws GrifException{
		assert team != null;
		//intervention de la team
		final String teamAskVar = "Team_Ask" + suffix;
		QLogVar bloc_var_ask	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, teamAskVar));
		QLogVar team_var_ask	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(team, "Team_Ask"));
		if(checkData(qMng, (OComponentWithRdp)log, bloc_var_ask, 100, teamAskVar, true)
				&& checkData(qMng, team, team_var_ask, 100, "Team_Ask", true)){
			switchLogs(qMng, bloc_var_ask, team_var_ask);				
		}
		
		
		//arrivée de la team
		final String teamInVar = "Team_in" + suffix;
		QLogVar bloc_var_in		= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, teamInVar));
		QLogVar team_var_in		= (QLogVar)qMng.findByName(100, getVarNameFromRdp(team, "Team_in"));
		if(checkData(qMng, (OComponentWithRdp)log, bloc_var_in, 100, teamInVar, true)
				&& checkData(qMng, team, team_var_in, 100, "Team_in", true)){
			switchLogs(qMng, bloc_var_in, team_var_in);				
		}
		
		
		//départ de la team
		final String teamStopVar = "Team_Stop" + suffix;
		QLogVar bloc_var_stop	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, teamStopVar));
		QLogVar team_var_stop	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(team, "Team_Stop"));
		if(checkData(qMng, (OComponentWithRdp)log, bloc_var_stop, 100, teamStopVar, true)
				&& checkData(qMng, team, team_var_stop, 100, "Team_Stop", true)){
			switchLogs(qMng, bloc_var_stop, team_var_stop);				
		}
		
		//Zones
		if(log instanceof OComponentWithZoneGeo){
			// Zone tables are optional on the block side (checkData without exception), so a block
			// lacking one just skips that link. The team's table is required once the block has
			// it.
			final String teamAskZoneTab = "Team_Ask_Zone" + suffix;
			QLogTab bloc_tab		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(log, teamAskZoneTab));
			QLogTab team_tab		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(team, "Team_Ask_Zone"));
			if(checkData(qMng, (OComponentWithRdp)log, bloc_tab, 105, teamAskZoneTab, false)
					&& checkData(qMng, team, team_tab, 105, "Team_Ask_Zone", true)){
				switchLogs(qMng, bloc_tab, team_tab);				
			}
			
			
			
			final String teamPrioZoneTab = "Team_Priority_Zone" + suffix;
			QLogTab bloc_tab1		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(log, teamPrioZoneTab));
			QLogTab team_tab1		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(team, "Team_Priority_Zone"));
			if(checkData(qMng, (OComponentWithRdp)log, bloc_tab1, 105, teamPrioZoneTab, false)
					&& checkData(qMng, team, team_tab1, 105, "Team_Priority_Zone", true)){
				switchLogs(qMng, bloc_tab1, team_tab1);				
			}
			
			final String teamInMobIntraZoneTab = "Team_In_Mob_IntraZone" + suffix;
			QLogTab bloc_tab2		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(log, teamInMobIntraZoneTab));
			QLogTab team_tab2		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(team, "Team_In_Mob_IntraZone"));
			if(checkData(qMng, (OComponentWithRdp)log, bloc_tab2, 105, teamInMobIntraZoneTab, false)
					&& checkData(qMng, team, team_tab2, 105, "Team_In_Mob_IntraZone", true)){
				switchLogs(qMng, bloc_tab2, team_tab2);				
			}
			
			
			final String teamInZoneTab = "Team_In_Zone" + suffix;
			QLogTab bloc_tab3		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(log, teamInZoneTab));
			QLogTab team_tab3		= (QLogTab)qMng.findByName(105, getVarNameFromRdp(team, "Team_In_Zone"));
			if(checkData(qMng, (OComponentWithRdp)log, bloc_tab3, 105, teamInZoneTab, false)
					&& checkData(qMng, team, team_tab3, 105, "Team_In_Zone", true)){
				switchLogs(qMng, bloc_tab3, team_tab3);
					
				// With zones enabled on the team, the block's team-in-zone variable becomes a test
				// on the team's Team_In_Zone table indexed by the block's zone variable, e.g.
				// "T_Team_In_Zone[B_<zone var>] > 0".
				if(team.getBoolProperty("WithZones")){
						final String zone = OComponentWithZoneGeo.getVarNameZone();
						final String teamInZoneOK = OComponentWithZoneGeo.getVarNameTeamInZoneOK() + suffix;
						QLogVar bloc_var = (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, teamInZoneOK));
						if(checkData(qMng, (OComponentWithRdp)log, bloc_var, 100, getVarNameFromRdp(log, teamInZoneOK), false)){
							final StringBuilder sb = new StringBuilder();
							sb.append(getTabVarReal(getVarNameFromRdp(team, "Team_In_Zone"), getVarNameFromRdp(log, zone)));
							sb.append(" > 0");
							OExportUtils.setVarDefine(bloc_var, sb.toString());
						}
				}
			}
		}
	}
	
	/**
	 * Links the block's three stock-related variables, named by the caller, to the spare
	 * resource's fixed Spare_stock_r, Spare_stock_p and Spare_waiting_comp variables. Each pair
	 * must exist or an exception is raised.
	 */
	protected void assignSpareParts(final QNetManager qMng, final Logical log, final OLogBlocRessourceSpare spare, final String stockRVar, final String stockPVar, final String stockWaitingVar) throws GrifException{
		QLogVar var_r	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, stockRVar));
		QLogVar spare_var_r	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(spare, "Spare_stock_r"));
		if(checkData(qMng, (OComponentWithRdp)log, var_r, 100, stockRVar, true)
				&& checkData(qMng, spare, spare_var_r, 100, "Spare_stock_r", true)){
			switchLogs(qMng, var_r, spare_var_r);				
		}
		
		QLogVar var_p	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, stockPVar));
		QLogVar spare_var_p	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(spare, "Spare_stock_p"));
		if(checkData(qMng, (OComponentWithRdp)log, var_p, 100, stockPVar, true)
				&& checkData(qMng, spare, spare_var_p, 100, "Spare_stock_p", true)){
			switchLogs(qMng, var_p, spare_var_p);				
		}

		QLogVar var_waiting	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, stockWaitingVar));
		QLogVar spare_var_waiting	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(spare, "Spare_waiting_comp"));
		if(checkData(qMng, (OComponentWithRdp)log, var_waiting, 100, stockWaitingVar, true)
				&& checkData(qMng, spare, spare_var_waiting, 100, "Spare_waiting_comp", true)){
			switchLogs(qMng, var_waiting, spare_var_waiting);				
		}
	}
	
	/**
	 * Links the block's condition variable to the resource's Condition_to_CCF variable; both must
	 * exist.
	 */
	protected void assignCCF(final QNetManager qMng, final Logical log, final OLogBlocRessourceCCF ccf, final String conditionVar) throws GrifException{
		QLogVar varFromBloc	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(log, conditionVar));
		QLogVar varFromCCFProto	= (QLogVar)qMng.findByName(100, getVarNameFromRdp(ccf, "Condition_to_CCF"));
		if(checkData(qMng, (OComponentWithRdp)log, varFromBloc, 100, conditionVar, true)
				&& checkData(qMng, ccf, varFromCCFProto, 100, "Condition_to_CCF", true)){
			switchLogs(qMng, varFromBloc, varFromCCFProto);				
		}
	}

	/**
	 * An absent or empty condition set defaults to "true", which createVar stores as a boolean
	 * literal rather than an expression.
	 */
	protected Logical createCondition(final Logical src, final String propContainingCond, final String conditionName){
		String userCond = "true";
		OConditionSet fl = (OConditionSet)src.getProperty(propContainingCond);
		if(fl != null && !fl.isEmpty()){
			userCond = fl.getExportText();
		}
		return OExportUtils.createVar(conditionName, CvtDomain.BOOL, userCond);
	}
	
	/**
	 * The target variable must exist, but unlike createCondition an absent or empty condition
	 * leaves its current definition untouched.
	 */
	protected void assignCondition(final QNetManager qMng, final OComponentWithRdp comp, final String propContainingCond, final String conditionName) throws GrifException{
		QLogVar cond = (QLogVar)qMng.findByName(100, getVarNameFromRdp((Logical)comp, conditionName));
		if(checkData(qMng, comp, cond, 100, conditionName, true)){
			String userCond = null;
			OConditionSet fl = (OConditionSet)((Logical)comp).getProperty(propContainingCond);
			if(fl != null && !fl.isEmpty()){
				userCond = fl.getExportText();
			}
			if(userCond == null)
				return;
			
			OExportUtils.setVarDefine(cond, CvtDomain.BOOL, userCond);
		}
	}
	
	/**
	 * Copies only the formatted text of the component's property into a new definition parented to
	 * the net logical, so the two do not share one FormatLogicals.
	 */
	protected void assignFL(final QNetManager qMng, final OComponentWithRdp comp, final String compPropertyKey, final int dstDataType, final String dstLogName, final String dstPropertyKey) throws GrifException{
		Logical destLog = qMng.findByName(dstDataType, getVarNameFromRdp((Logical)comp, dstLogName));
		if(checkData(qMng, comp, destLog, dstDataType, dstLogName, true)){
			final FormatLogicals compFL = ((Logical)comp).getFLProperty(compPropertyKey);
			FormatLogicals destFL = new FormatLogicals(compFL.getFormatedText());
			destFL.setParent(destLog);
			destLog.setProperty(dstPropertyKey, destFL);
		}
	}
	
	/**
	 * Copies a boolean property of the component onto the net logical found by data type and
	 * derived name.
	 */
	protected void assignBool(final QNetManager qMng, final OComponentWithRdp comp, final String compPropertyKey, final int dstDataType, final String dstLogName, final String dstPropertyKey) throws GrifException{
		Logical destLog = qMng.findByName(dstDataType, getVarNameFromRdp((Logical)comp, dstLogName));
		if(checkData(qMng, comp, destLog, dstDataType, dstLogName, true)){
			boolean srcVal = ((Logical)comp).getBoolProperty(compPropertyKey);
			destLog.setProperty(dstPropertyKey, new CvtBool(srcVal));
		}
	}
	
	/**
	 * Same as the other assignBool but with the value supplied directly instead of read from the
	 * component.
	 */
	protected void assignBool(final QNetManager qMng, final OComponentWithRdp comp, final boolean srcVal, final int dstDataType, final String dstLogName, final String dstPropertyKey) throws GrifException{
		Logical destLog = qMng.findByName(dstDataType, getVarNameFromRdp((Logical)comp, dstLogName));
		if(checkData(qMng, comp, destLog, dstDataType, dstLogName, true)){
			destLog.setProperty(dstPropertyKey, new CvtBool(srcVal));
		}
	}
	
	/**
	 * Routes the component property's text through setVarDefine, so numeric text becomes Init and
	 * anything else becomes Define.
	 */
	protected static void assignVarDefine(final QNetManager qMng, final OComponentWithRdp comp, final String compPropertyKey, final String dstLogName) throws GrifException{
		final QLogVar destLog = (QLogVar)qMng.findByName(100, getVarNameFromRdp((Logical)comp, dstLogName));
		if(checkData(qMng, comp, destLog, 100, dstLogName, true)){
			final FormatLogicals compFL = ((Logical)comp).getFLProperty(compPropertyKey);
			OExportUtils.setVarDefine(destLog, compFL.getFormatedText());
		}
	}
	
	/**
	 * Single-value form: the definition is written to varName itself with no flow index, using
	 * threshold "__ERR_REL" and zero bound "1E-16". The relative-error path is taken only when the
	 * Supervisor.CRC.WithErrRel option is set.
	 */
	protected static void propageFlowIfRelError(final StringBuilder msgOutDeclaration, final StringBuilder msgOutAffectation, final OComponentWithFlow conn, final String varName, final String define){
		boolean withErrRel = conn.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.CRC.WithErrRel");
		List<String> vect = new ArrayList<String>();
		vect.add(define);
		propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, conn, varName, false, vect, "__ERR_REL", "1E-16", withErrRel);
	}
	
	/**
	 * Flow form: entry i of vect defines flow element i of varName, and elements whose flow the
	 * connection does not carry are skipped unless it is a utility.
	 */
	protected static void propageFlowIfRelError(final StringBuilder msgOutDeclaration, final StringBuilder msgOutAffectation, final OComponentWithFlow conn, final String varName, final List<String> vect){
		boolean withErrRel = conn.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.CRC.WithErrRel");
		propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, conn, varName, true, vect, "__ERR_REL", "1E-16", withErrRel);
	}
	
	/**
	 * Without relative error each kept target is assigned its definition directly. With it, three
	 * passes generate code in a fixed order: compute every *_new value, then every *_err, then
	 * copy *_new into the target only where *_err exceeds err.
	 */
	protected static void propageFlowIfRelError(final StringBuilder msgOutDeclaration, final StringBuilder msgOutAffectation, final OComponentWithFlow conn, final String varName, final boolean withFlowIndex, final List<String> vect, final String err, final String zeroEpsilon, final boolean withErrRel){
		String var;
		
		if(!withErrRel){
			for(int i=0; i<vect.size(); i++){
				// Flow i is kept when the component matches bit i, e.g. i=2 tests flag 4;
				// single-value calls and utilities keep every entry.
				if(!withFlowIndex || conn.isUtility() || ((Logical)conn).matchFlag((long)Math.pow(2, i))){
					if(withFlowIndex)
						var = OExportUtils.getTabVar(varName, i);
					else
						var = varName;
					OExportUtils.appendVarf(var, vect.get(i), null, msgOutAffectation);
				}
			}
			return;
		}
		
		for(int i=0; i<vect.size(); i++){
			if(!withFlowIndex || conn.isUtility() || ((Logical)conn).matchFlag((long)Math.pow(2, i))){
				if(withFlowIndex)
					var = OExportUtils.getTabVar(varName, i);
				else
					var = varName;
				
				// Declares and computes var_new, and declares var_err without assigning it yet;
				// the target itself is not changed in this pass.
				OExportUtils.appendVarf(var+"_new", vect.get(i), msgOutDeclaration, msgOutAffectation);
				OExportUtils.appendVarf(var+"_err", null, msgOutDeclaration, null);
			}
		}
		
		for(int i=0; i<vect.size(); i++){
			if(!withFlowIndex || conn.isUtility() || ((Logical)conn).matchFlag((long)Math.pow(2, i))){
				if(withFlowIndex)
					var = OExportUtils.getTabVar(varName, i);
				else
					var = varName;
				
				// When the current value is within zeroEpsilon of zero, the error is 0 if the new
				// value is also near zero and 1 otherwise; this avoids dividing by a near-zero
				// value.
				msgOutAffectation.append("if(abs(");
				msgOutAffectation.append(var);
				msgOutAffectation.append(") < ");
				msgOutAffectation.append(zeroEpsilon);
				msgOutAffectation.append("){\n");
				OExportUtils.appendVarf(var+"_err", "ite(abs("+var+"_new) < "+zeroEpsilon+", 0, 1)", null, msgOutAffectation, 1);
				msgOutAffectation.append("} else {\n");
				// Otherwise the error is relative, e.g. old 2.0 and new 2.5 give abs((2.5 - 2.0) /
				// 2.0) = 0.25.
				OExportUtils.appendVarf(var+"_err", "abs(("+var+"_new - "+var+") / "+var+")", null, msgOutAffectation, 1);
				msgOutAffectation.append("}\n");
			}
		}
		
		for(int i=0; i<vect.size(); i++){
			if(!withFlowIndex || conn.isUtility() || ((Logical)conn).matchFlag((long)Math.pow(2, i))){
				if(withFlowIndex)
					var = OExportUtils.getTabVar(varName, i);
				else
					var = varName;
			
				// Only a change larger than err is applied, so small numerical drift leaves the
				// target as it was.
				msgOutAffectation.append("if(");
				msgOutAffectation.append(var+"_err");
				msgOutAffectation.append(" > ");
				msgOutAffectation.append(err);
				msgOutAffectation.append("){\n");
				OExportUtils.appendVarf(var, var+"_new", null, msgOutAffectation, 1);
				msgOutAffectation.append("}\n");
			}
		}
	}


	/**
	 * Adds an observed float variable outputName_INST_AVAILABILITY equal to var divided by varN,
	 * or 1 when varN is zero. For names "P" and "N" the definition is "ite((N==0),(1),(P/N))",
	 * which is not a literal, so it is kept as a Define.
	 */
	public final static void createVarInst(final DataManager mng, final String outputName, final Logical var, final Logical varN){
		final String def = ite(varN.getProperty("Name") + "==0", "1", var.getProperty("Name") + "/" + varN.getProperty("Name"));
		Logical newVar = OExportUtils.createVar(outputName+"_INST_AVAILABILITY", CvtDomain.FLOAT, def);
		newVar.setDoc(mng.getDoc());
		// Numbered and added the same way addToManager does it, one above the last ID of its data
		// type.
		newVar.setProperty("ID", new CvtLong(mng.getLastID(newVar.getDataType())+1L));
		newVar.setProperty("Observed", new CvtBool(true));
		newVar.setProperty("TS5", new CvtBool(true));
		newVar.setProperty("TS7", new CvtBool(true));
		// When the Moca option Hist.ProdInst is set, histogram output is switched on with the
		// HstEq and HstFix flags enabled and both counts set to 10.
		if(mng.getDoc().getDocOptions().isProperty("Moca", "Hist.ProdInst")){
			newVar.setProperty("Histo", new CvtBool(true));
			newVar.setProperty("HstEq", new CvtBool(true));
			newVar.setProperty("HstEqNb", new CvtLong(10L));
			newVar.setProperty("HstFix", new CvtBool(true));
			newVar.setProperty("HstFixNb", new CvtLong(10L));
		}
		mng.addLogical(newVar);
	}
}
