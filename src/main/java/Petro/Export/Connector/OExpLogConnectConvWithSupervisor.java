/*
 * Generates text for a converging connector as variable declarations and assignment statements in
 * two builders. For each upstream component it computes an output flow vector from that upstream's
 * P flows and the downstream component's Dr demand. When the connector type is not CLASSIC, a
 * state vector first zeroes the contribution of upstreams whose flows all sum to zero.
 * Coefficients are built one flow index at a time, each from the previous ones, and several steps
 * share the scratch variables tmp, sumW, rep and red. The final Dr of each upstream is the product
 * of all its coefficients times its own flow.
 */
package Petro.Export.Connector;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorConvType;
import Petro.Doc.OComponentWithFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Every createConvDr* helper writes declarations into one builder and assignments into the other,
 * so the emitted statements run in the order the helpers are called.
 */
public class OExpLogConnectConvWithSupervisor extends OExpLogConnectConv_U
{
    
    /**
     * A scratch variable shared by several steps: each step assigns it before reading it, so a
     * value never carries over from one step to the next.
     */
    private String getTmpVar()
    {
	return "tmp";
    }
    
    /**
     * Holds the sum of the W terms for the current flow index; CoeffO_X assigns it and Rep divides
     * by it.
     */
    private String getSumWVar()
    {
	return "sumW";
    }
    
    /**
     * The share of the reduction given to one upstream, assigned in createConvDrRep just before
     * CoeffO uses it.
     */
    public String getRepVar()
    {
	return "rep";
    }
    
    /**
     * The reduction still needed at the current flow index, assigned by createConvDrRed and read
     * by W and Rep.
     */
    public String getRedVar()
    {
	return "red";
    }
    
    /**
     * The name includes the export names of both the connector and the upstream, so every upstream
     * gets its own XORP table.
     */
    public String getVarNameInternXORP(OComponentWithFlow log, OComponentWithFlow amont)
    {
	return log.getExport() + "_" + amont.getExport() + "_XORP";
    }
    
    /**
     * The name is fixed whatever the component, so one XOR table is shared by all upstreams and is
     * rewritten for each one.
     */
    public String getVarNameInternXOR(OComponentWithFlow log)
    {
	return "XOR";
    }
    
    /**
     * The name is fixed, so only one XORD table exists per generated block.
     */
    public String getVarNameInternXORD(OComponentWithFlow log)
    {
	return "XORD";
    }
    
    @Override
    public void createConvDr(final DataManager dstMng, OComponentWithFlow src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	boolean withSupervisor,
	StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
    {
	// n is the number of flow indexes; every per-index table below has n entries, numbered 0 to
	// n-1.
	int n = src.getFlowSize();
	OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
	ConnectorConvType connectorType = (ConnectorConvType) compSrc.getProperty("ConnectConvType");
	boolean optimAuto = compSrc.getBoolProperty("OptimAuto");
	
	// The four scratch variables are only declared here; the helpers just assign them and pass no
	// declaration builder.
	appendVarf(getTmpVar(), null, msgOutDeclaration, null);
	appendVarf(getSumWVar(), null, msgOutDeclaration, null);
	appendVarf(getRepVar(), null, msgOutDeclaration, null);
	appendVarf(getRedVar(), null, msgOutDeclaration, null);
	// Vecteur d'état :
	if (connectorType != ConnectorConvType.CLASSIC) {
	    // This must come first because every later use of getVecteurProdP reads the vecteur
	    // entries when the type is not CLASSIC.
	    createConvDrVecteurSubsea(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, connectorType);
	}
	// Sg et XOR :
	if (n > 1) {
	    // XORP is only needed from index 1 on, so it is skipped when there is a single flow.
	    createConvDrXORP(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, optimAuto, connectorType);
	    // V_0 is declared here because Red multiplies V_0 through V_i; with one flow Red is never
	    // called, so V_0 is not needed.
	    createConvDrV(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, 0, optimAuto, connectorType);
	}
	// ConversionSG :
	createConvDrCoeffO_0(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, optimAuto, connectorType);
	// The order inside each pass matters: V_i reads CoeffO_{i-1} from the previous pass, Red reads
	// V, W reads red, and CoeffO_i reads W, red and rep.
	for (int i = 1; i < n; i++) {
	    createConvDrV(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, i, optimAuto, connectorType);
	    createConvDrRed(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, i, optimAuto, connectorType);
	    // This condition matches the one in getVecteurW, so W_i is only emitted when CoeffO_X will
	    // refer to it.
	    if (optimAuto || connectorType != ConnectorConvType.CLASSIC) {
		createConvDrW(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, i, optimAuto, connectorType);
	    }
	    createConvDrCoeffO_X(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, i, optimAuto, connectorType);
	}
	// CoeffO :
	boolean withKoon = compSrc.getKoon() != 1;
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    List<String> vect = new ArrayList<String>();
	    List<FormatLogicals> vectInit = new ArrayList<FormatLogicals>();
	    StringBuilder prodT = new StringBuilder();
	    // Builds the product CoeffO_0 * ... * CoeffO_{n-1} for this upstream; for n=3 this gives
	    // three names joined by " * ".
	    for (int i = 0; i < n; i++) {
		prodT.append(getVarNameInternCoeffO(compSrc, amont, i));
		if (i + 1 < n) {
		    prodT.append(" * ");
		}
	    }
	    // tmp is reassigned for each upstream, so every Dr table below uses that upstream's own
	    // product.
	    appendVarf(getTmpVar(), prodT.toString(), null, msgOutAffectation);
	    for (int i = 0; i < n; i++) {
		StringBuilder sb = new StringBuilder("");
		if (withKoon) {
		    sb.append(compSrc.getVarNameKoon());
		    sb.append(" * ");
		}
		sb.append(getTmpVar());
		sb.append(" * ");
		// Entry i becomes [Koon *] tmp * P_i, where P_i is scaled by the upstream's state when the
		// type is not CLASSIC.
		sb.append(getVecteurProdP(src, amont, iAmont, i, connectorType));
		vect.add(sb.toString());
		vectInit.add(new FormatLogicals("0.0"));
	    }
	    // The Dr table starts at 0.0 in every entry; after that the computed vector is handed on
	    // together with the rel-error check.
	    createTabFlow(dstMng, src.getVarNameDr(amont), vectInit);
	    propageFlowIfRelError(
		msgOutDeclaration, msgOutAffectation, src, src.getVarNameDr(amont), vect);
	}
    }
    
    private void createConvDrVecteurSubsea(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation, ConnectorConvType connectorType)
    {
	// n is the number of flows summed per upstream; k is the number of upstreams and the length of
	// the emitted vecteur array.
	int n = src.getFlowSize();
	int k = amonts.size();
	assert (connectorType == ConnectorConvType.SUBSEA_INDEPENDANT || connectorType == ConnectorConvType.SUBSEA_LINKED);
	// Variables internes
	sbDeclaration.append("float vecteur[");
	sbDeclaration.append(k);
	sbDeclaration.append("];\n");
	sbDeclaration.append("int i;\n");
	sbDeclaration.append("int first;\n");
	sbDeclaration.append("int last;\n");
	// Affectation de vecteur
	sbAffectation.append("/* vecteur d'etat des drills-centers : 1 marche, 0 HS */\n");
	// Entries are written from index 1; the first upstream is marked 0.0 when its n flows sum to
	// zero, otherwise 1.0.
	OComponentWithFlow comp1 = amonts.get(0);
	sbAffectation.append("vecteur[1] = ");
	sbAffectation.append(
	    ite(sumT(comp1.getVarNameP(src), n) + "== 0.0", "0.0", "1.0"));
	sbAffectation.append(";\n");
	// In SUBSEA_LINKED mode a working upstream copies the first entry, so when the first upstream
	// is down every later one is down too. In SUBSEA_INDEPENDANT mode each upstream depends only
	// on its own flows.
	String typeSS = connectorType == ConnectorConvType.SUBSEA_INDEPENDANT ? "1.0" : "vecteur[1]";
	for (int i = 1; i < k; i++) {
	    OComponentWithFlow compk = amonts.get(i);
	    sbAffectation.append("vecteur[" + (i + 1) + "] = ");
	    sbAffectation.append(
		ite(sumT(compk.getVarNameP(src), n) + "== 0.0", "0.0", typeSS));
	    sbAffectation.append(";\n");
	}
	sbAffectation.append(
	    "/* Des qu'il y a 2 drills-centers HS, on met en veille ceux qui se trouvent entre eux */\n");
	// The test passes when the entries sum to less than the size minus one. For example, with
	// entries 1,0,1,0 the sum is 2, which is less than 3, so the block runs.
	sbAffectation.append("if(");
	sbAffectation.append(sumTReal("vecteur", k));
	sbAffectation.append(" < ");
	sbAffectation.append("(vecteur.size() - 1)){\n");
	append(sbAffectation, "i = 1;", 1);
	append(sbAffectation, "first = 0;", 1);
	append(sbAffectation, "last = 0;", 1);
	append(sbAffectation, "/* detecte l'indice du premier drill-center HS ie. vecteur[first] = 0 */", 1);
	// Scans upward from index 1 until it finds a zero entry. The test above guarantees such an
	// entry exists, so the loop ends.
	append(sbAffectation, "while(first == 0){", 1);
	append(sbAffectation, "first = ite(vecteur[i] == 0.0, i, 0);", 2);
	append(sbAffectation, "i = i+1;", 2);
	append(sbAffectation, "}", 1);
	append(sbAffectation, "/* detecte l'indice du dernier drill-center HS ie. vecteur[last] = 0 */", 1);
	// Scans downward from the end to find the last zero entry.
	append(sbAffectation, "i = vecteur.size();", 1);
	append(sbAffectation, "while(last == 0){", 1);
	append(sbAffectation, "last = ite(vecteur[i] == 0.0, i, 0);", 2);
	append(sbAffectation, "i = i-1;", 2);
	append(sbAffectation, "}", 1);
	// Zeroes every entry strictly between the two. For 1,0,1,0 this gives first=2 and last=4, so
	// entry 3 is set to 0.0.
	append(sbAffectation, "i = first +1;", 1);
	append(sbAffectation, "while(i < last){", 1);
	append(sbAffectation, "vecteur[i] = 0.0;", 2);
	append(sbAffectation, "i = i+1;", 2);
	append(sbAffectation, "}", 1);
	sbAffectation.append("}\n");
    }
    
    // -----------------------------------------XOR----------------------------------------------------------------
    
    private void createConvDrXORP(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation, boolean optimAuto, ConnectorConvType connectorType)
    {
	// XORD is computed once from the downstream demand, before the per-upstream loop, because
	// every XORP uses it.
	int n = src.getFlowSize();
	// XORD
	createConvDrXORD(dstMng, src, amonts, aval, sbDeclaration, sbAffectation, optimAuto, connectorType);
	
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    // XOR
	    if (optimAuto) {
		// The shared XOR table is recomputed for this upstream right before its XORP reads it;
		// reversing the two calls would make XORP read the previous upstream's ratios.
		createConvDrXOR(dstMng, src, amonts, iAmont, aval, sbDeclaration, sbAffectation, optimAuto, connectorType);
	    }
	    // XORP :
	    if (optimAuto) {
		List<String> vect = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
		    StringBuilder si = new StringBuilder();
		    si.append(getVecteurProdP(src, amont, iAmont, i, connectorType));
		    si.append(" > 0");
		    // When the upstream flow is positive, the entry is XOR_i raised to the power XORD_i
		    // and capped at 10; otherwise it is 1.0, which leaves the flow unchanged in the W
		    // step.
		    String alors = min(pow(getTabVar(getVarNameInternXOR(src), i),
			getTabVar(getVarNameInternXORD(src), i)), "10");
		    vect.add(ite(si.toString(), alors, "1.0"));
		}
		appendTabFlow(getVarNameInternXORP(src, amont), vect, sbDeclaration, sbAffectation);
	    }
	}
    }
    
    private void createConvDrXORD(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, 
	OComponentWithFlow aval, StringBuilder sbDeclaration, StringBuilder sbAffectation, boolean optimAuto, ConnectorConvType connectorType)
    {
	int n = src.getFlowSize();
	// tmp takes the downstream demand at index 0, which serves as the reference for every ratio
	// below.
	appendVarf(getTmpVar(), getTabVar(aval.getVarNameDr(src), 0), null, sbAffectation);
	
	sbAffectation.append("if(");
	sbAffectation.append(getTmpVar());
	sbAffectation.append(" > 0){\n");
	// Entry 0 is 1.0 and entry i is Dr_i/Dr_0. For example, demands 4 and 2 give [1.0, 0.5].
	List<String> vect = new ArrayList<String>();
	vect.add("1.0");
	for (int i = 1; i < n; i++) {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getTabVar(aval.getVarNameDr(src), i));
	    sb.append("/");
	    sb.append(getTmpVar());
	    vect.add(sb.toString());
	}
	appendTabFlow(getVarNameInternXORD(src), vect, sbDeclaration, sbAffectation, 1);
	sbAffectation.append("} else {\n");
	// When the reference demand is zero, all entries are set to 1.0 so that nothing divides by
	// zero. The table is declared only in the other branch.
	List<String> vect1 = new ArrayList<String>();
	for (int i = 0; i < n; i++) {
	    vect1.add("1.0");
	}
	appendTabFlow(getVarNameInternXORD(src), vect1, null, sbAffectation, 1);
	sbAffectation.append("}\n");
    }
    
    private void createConvDrXOR(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, int iAmont
	, OComponentWithFlow aval, StringBuilder sbDeclaration, StringBuilder sbAffectation, boolean optimAuto, ConnectorConvType connectorType)
    {
	int n = src.getFlowSize();
	OComponentWithFlow amont = amonts.get(iAmont);
	// Uses this upstream's index-0 flow, scaled by its state, as the reference.
	appendVarf(getTmpVar(), getVecteurProdP(src, amont, iAmont, 0, connectorType), null, sbAffectation);
	sbAffectation.append("if(");
	sbAffectation.append(getTmpVar());
	sbAffectation.append(" > 0){\n");
	List<String> vect = new ArrayList<String>();
	// Entry i is P_i/P_0. For example, flows 5 and 10 give [1.0, 2.0].
	for (int i = 0; i < n; i++) {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getVecteurProdP(src, amont, iAmont, i, connectorType));
	    sb.append("/");
	    sb.append(getTmpVar());
	    vect.add(sb.toString());
	}
	// Because the table name is fixed, it is declared only for the first upstream; later upstreams
	// just reassign it.
	appendTabFlow(getVarNameInternXOR(src), vect
	    , iAmont == 0 ? sbDeclaration : null, sbAffectation, 1);
	sbAffectation.append("} else {\n");
	List<String> vect1 = new ArrayList<String>();
	for (int i = 0; i < n; i++) {
	    vect1.add("1.0");
	}
	appendTabFlow(getVarNameInternXOR(src), vect1, null, sbAffectation, 1);
	sbAffectation.append("}\n");
    }
    
    // -----------------------------------------Internal
    // vars----------------------------------------------------------------
    
    private void createConvDrW(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation,
	int exportIdx, boolean optimAuto, ConnectorConvType connectorType)
    {
	// One W variable is emitted per upstream for this flow index. Without optimAuto, W is just the
	// scaled flow.
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    if (!optimAuto) {
		String s = getVecteurProdP(src, amont, iAmont, exportIdx, connectorType);
		appendVar(getVarNameInternW(src, amont, exportIdx), s, sbDeclaration, sbAffectation);
	    } else {
		// With optimAuto, W is the plain flow when XORP > 1 and red exceeds that flow. Otherwise W
		// is the flow raised to the power XORP.
		StringBuilder si = new StringBuilder();
		si.append(getTabVar(getVarNameInternXORP(src, amont), exportIdx));
		si.append(" > 1 & ");
		si.append(getRedVar());
		si.append(" > ");
		si.append(getVecteurProdP(src, amont, iAmont, exportIdx, connectorType));
		String alors = getVecteurProdP(src, amont, iAmont, exportIdx, connectorType);
		String sinon = pow(getVecteurProdP(src, amont, iAmont, exportIdx, connectorType)
		    , getTabVar(getVarNameInternXORP(src, amont), exportIdx));
		appendVar(getVarNameInternW(src, amont, exportIdx)
		    , ite(si.toString(), alors, sinon), sbDeclaration, sbAffectation);
	    }
	}
    }
    
    private void createConvDrV(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation,
	int exportIdx, boolean optimAuto, ConnectorConvType connectorType)
    {
	// Indexes 0 and 1 are fixed at 1.0, so Red's product for index 1 equals 1.0.
	if (exportIdx < 2) {
	    appendVar(getVarNameInternV(src, exportIdx), "1.0", sbDeclaration, sbAffectation);
	    return;
	}
	
	// The sum of the scaled upstream flows at this index. It is used both as the guard and as the
	// divisor, so a zero sum gives V = 0.0 instead of a division.
	StringBuilder sumPi = new StringBuilder("(");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    sumPi.append(getVecteurProdP(src, amont, iAmont, exportIdx, connectorType));
	    if (iAmont + 1 < amonts.size()) {
		sumPi.append(" + ");
	    }
	}
	sumPi.append(")");
	
	StringBuilder si = new StringBuilder();
	si.append(sumPi);
	si.append(" > 0");
	
	// Weights each flow by its CoeffO at the previous index. For example, flows 2 and 6 with
	// coefficients 1.0 and 0.5 give (2+3)/8 = 0.625.
	StringBuilder sumPiCoeffO = new StringBuilder("(");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    sumPiCoeffO.append("(");
	    sumPiCoeffO.append(getVecteurProdP(src, amont, iAmont, exportIdx, connectorType));
	    sumPiCoeffO.append(" * ");
	    sumPiCoeffO.append(getVarNameInternCoeffO(src, amont, exportIdx - 1));
	    sumPiCoeffO.append(")");
	    if (iAmont + 1 < amonts.size()) {
		sumPiCoeffO.append(" + ");
	    }
	}
	sumPiCoeffO.append(")");
	
	StringBuilder alors = new StringBuilder();
	alors.append(sumPiCoeffO);
	alors.append(" / ");
	alors.append(sumPi.toString());
	
	appendVar(getVarNameInternV(src, exportIdx), ite(si.toString(), alors.toString(), "0.0")
	    , sbDeclaration, sbAffectation);
    }
    
    private void createConvDrRed(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation,
	int exportIdx, boolean optimAuto, ConnectorConvType connectorType)
    {
	// Only the first upstream's CoeffO_0 is used, because CoeffO_O_0 copies that value to every
	// other upstream.
	OComponentWithFlow amontFisrt = amonts.get(0);
	StringBuilder prodVu = new StringBuilder("(");
	// The product runs over V_0 through V_exportIdx inclusive, so every one of those V variables
	// must already be assigned.
	for (int u = 0; u <= exportIdx; u++) {
	    prodVu.append(getVarNameInternV(src, u));
	    if (u + 1 <= exportIdx) {
		prodVu.append(" * ");
	    }
	}
	prodVu.append(")");
	
	StringBuilder coeff0ProdVu = new StringBuilder();
	coeff0ProdVu.append("(");
	coeff0ProdVu.append(getVarNameInternCoeffO(src, amontFisrt, 0));
	coeff0ProdVu.append(" * ");
	coeff0ProdVu.append(prodVu.toString());
	coeff0ProdVu.append(")");
	
	StringBuilder si = new StringBuilder();
	si.append(coeff0ProdVu.toString());
	si.append(" > 0 ");
	
	StringBuilder sumPi = new StringBuilder("(");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    sumPi.append(getVecteurProdP(src, amont, iAmont, exportIdx, connectorType));
	    if (iAmont + 1 < amonts.size()) {
		sumPi.append(" + ");
	    }
	}
	sumPi.append(")");
	
	// The emitted expression is the sum of the flows minus the downstream Dr at this index divided
	// by the coefficient product. It is clamped at 0.0, and red is 0.0 whenever the guard product
	// is not positive.
	StringBuilder alors = new StringBuilder();
	alors.append(sumPi.toString());
	alors.append(" - ");
	alors.append(getTabVar(aval.getVarNameDr(src), exportIdx));
	alors.append(" / ");
	alors.append(coeff0ProdVu.toString());
	
	appendVar(getRedVar(), ite(si.toString(), max(alors.toString(), "0.0"), "0.0")
	    , null, sbAffectation);
    }
    
    // -----------------------------------------CoeffO----------------------------------------------------------------
    
    private void createConvDrCoeffO_X(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation,
	int exportIdx, boolean optimAuto, ConnectorConvType connectorType)
    {
	// sumW adds the W term of every upstream, or the plain flow when W was not emitted.
	StringBuilder sumW_i = new StringBuilder("(");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    sumW_i.append(getVecteurW(src, amont, exportIdx, optimAuto, connectorType));
	    if (iAmont + 1 < amonts.size()) {
		sumW_i.append(" + ");
	    }
	}
	sumW_i.append(")");
	appendVar(getSumWVar(), sumW_i.toString(), null, sbAffectation);
	
	sbAffectation.append("if(");
	sbAffectation.append(getSumWVar());
	sbAffectation.append(" > 0){\n");
	// rep and tmp are reassigned for each upstream before CoeffO reads them, which is why both
	// scratch names can be shared.
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    // rep var
	    createConvDrRep(dstMng, src, amonts, iAmont, aval, sbDeclaration, sbAffectation, exportIdx, optimAuto, connectorType);
	    // CoeffO
	    appendVarf(getTmpVar(), getVecteurProdP(src, amont, iAmont, exportIdx, connectorType), null, sbAffectation, 1);
	    
	    StringBuilder si = new StringBuilder();
	    si.append(getTmpVar());
	    si.append(" > 0");
	    
	    // The coefficient is (flow - rep)/flow. For example, red=2 with W values 3 and 1 gives
	    // rep=1.5 for the first upstream, and a flow of 5 then gives (5-1.5)/5 = 0.7.
	    StringBuilder alors = new StringBuilder();
	    alors.append("(");
	    alors.append(getTmpVar());
	    alors.append(" - ");
	    alors.append(getRepVar());
	    alors.append(") / ");
	    alors.append(getTmpVar());
	    
	    appendVar(getVarNameInternCoeffO(src, amont, exportIdx)
		, ite(si.toString(), alors.toString(), "1.0")
		, sbDeclaration, sbAffectation, 1);
	}
	// When sumW is not positive, every coefficient for this index is 1.0, so nothing is reduced.
	// The variables are declared only in the first branch.
	sbAffectation.append("} else {\n");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    appendVar(getVarNameInternCoeffO(src, amont, exportIdx)
		, "1.0", null, sbAffectation, 1);
	}
	sbAffectation.append("}\n");
    }
    
    private void createConvDrRep(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, int iAmont
	, OComponentWithFlow aval, StringBuilder sbDeclaration, StringBuilder sbAffectation, int exportIdx, boolean optimAuto, ConnectorConvType connectorType)
    {
	// Splits red among the upstreams in proportion to W / sumW. The caller only emits this inside
	// its sumW > 0 branch.
	OComponentWithFlow amont = amonts.get(iAmont);
	StringBuilder alors = new StringBuilder("(");
	alors.append(getRedVar());
	alors.append(" * ");
	alors.append(getVecteurW(src, amont, exportIdx, optimAuto, connectorType));
	alors.append(" ) / ");
	alors.append(getSumWVar());
	appendVar(getRepVar(), alors.toString(), null, sbAffectation, 1);
    }
    
    private void createConvDrCoeffO_0(final DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
	StringBuilder sbDeclaration, StringBuilder sbAffectation, boolean optimAuto, ConnectorConvType connectorType)
    {
	// The total index-0 flow over all upstreams, with each upstream scaled by its state.
	StringBuilder sumP_i_flow0 = new StringBuilder("(");
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    sumP_i_flow0.append(getVecteurProdP(src, amont, iAmont, 0, connectorType));
	    if (iAmont + 1 < amonts.size()) {
		sumP_i_flow0.append(" + ");
	    }
	}
	sumP_i_flow0.append(")");
	// CoeffO :
	for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
	    OComponentWithFlow amont = amonts.get(iAmont);
	    if (iAmont == 0) {
		StringBuilder si = new StringBuilder();
		si.append(sumP_i_flow0.toString());
		si.append(" > 0");
		
		StringBuilder alors = new StringBuilder();
		// The coefficient is the downstream demand divided by the total flow, capped at 1.0. For
		// example, a demand of 6 against flows 4 and 8 gives 0.5; a zero total gives 1.0.
		alors.append(getTabVar(aval.getVarNameDr(src), 0));
		alors.append(" / ");
		alors.append(sumP_i_flow0.toString());
		appendVar(getVarNameInternCoeffO(src, amont, 0)
		    , ite(si.toString(), min(alors.toString(), "1.0"), "1.0"), sbDeclaration, sbAffectation);
	    } else {
		// On applique le coeffO de l'export 0 de la première source a tous les amonts
		OComponentWithFlow amont0 = amonts.get(0);
		appendVar(getVarNameInternCoeffO(src, amont, 0)
		    , getVarNameInternCoeffO(src, amont0, 0), sbDeclaration, sbAffectation);
	    }
	}
    }
    
    // -----------------------------------------Flow----------------------------------------------------------------
    
    // Gère la proportionnalité
    private String getVecteurProdP(OComponentWithFlow src, OComponentWithFlow amont, int k, int flowIdx, ConnectorConvType connectorType)
    {
	// Outside CLASSIC mode the flow is multiplied by the upstream's state entry, so an upstream
	// marked 0.0 adds nothing to any sum, ratio or guard.
	if (connectorType != ConnectorConvType.CLASSIC) {
	    StringBuilder sbVectP = new StringBuilder("");
	    sbVectP.append("(");
	    sbVectP.append(getTabVarReal("vecteur", k));
	    sbVectP.append(" * ");
	    sbVectP.append(getTabVar(amont.getVarNameP(src), flowIdx));
	    sbVectP.append(")");
	    return sbVectP.toString();
	} else {
	    return getTabVar(amont.getVarNameP(src), flowIdx);
	}
    }
    
    private String getVecteurW(OLogConnectConvDiv src, OComponentWithFlow amont, int flowIdx, boolean optim, ConnectorConvType connectorType)
    {
	// This must stay in step with the guard in createConvDr that decides when W is emitted, or the
	// generated code would refer to an undefined W variable.
	if (optim || connectorType != ConnectorConvType.CLASSIC) {
	    return getVarNameInternW(src, amont, flowIdx);
	} else {
	    // Sans optimisation ni vecteur d'état : juste p_i
	    return getTabVar(amont.getVarNameP(src), flowIdx);
	}
    }
    
}
