/*
 * Generates the text of a supervisor that splits an upstream flow among downstream outputs,
 * picking at random which output is served first instead of following list order.
 * createSuperviseurKPN drives it: it emits a persistent random draw, a P split guarded by sumP and
 * a K split, each as an if / else-if chain whose branch i serves outputs from i onward and then
 * wraps round to the first ones. It then registers the CRC variable and passes the assembled input
 * and output texts to createSuperviseur. Within one K branch, the names of the outputs already
 * served are collected in a list shared by the per-output steps, so each output gets only what
 * earlier ones left.
 */
package Petro.Export.Connector;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

public class OExpLogConnectDivWithSupervisor_Prio_not_ordered extends OExpLogConnectDivWithSupervisor_Prio
{
	// The supervisor serves every output in its turn, the last one too: its K coefficient is
	// declared here, the rest of the upstream K then giving it what the branch left it.
	@Override
	public void createDivK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals)
	{
		super.createDivK(dstMng, src, amont, avals);
		List<FormatLogicals> vectCoeffK = new ArrayList<>();
		// One "0.0" entry per flow element, so the last output's K table has the same length n as
		// the flow.
		for(int i=0;i<src.getFlowSize();i++)
		{
			vectCoeffK.add(new FormatLogicals("0.0"));
		}
		createTabFlow(dstMng, OExpLogConnectConvDiv.getVarNameInternCoeffK((OLogConnectConvDiv) src, avals.get(avals.size() - 1)), vectCoeffK);
	}

	// random_i = ( sumK==0 | random_i==0 | (dp_1+dp_2+...+dp_n == 0)) ? random() : random_i
	protected void createRandom_i(DataManager dstMng, OLogConnectConvDiv compSrc, int n, OComponentWithFlow amont,List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
	{
    	// sumK is emitted first because the random_i condition below refers to it by name.
    	appendVarf("sumK", sumT(amont.getVarNameK(compSrc),n),//k1+k2+...+kn
    			msgOutDeclaration, msgOutAffectation);
    	
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		// random_i starts at 0.0, which the condition treats as unset, so the first update always
		// draws.
		Logical var = createVar(random_i, CvtDomain.FLOAT, "0.0");
		addToManager(dstMng, var);
		StringBuilder condition = new StringBuilder();
		condition.append("sumK==0 | ");
		condition.append(random_i);
		condition.append("==0 | (");
		for(int iAval=0;iAval<avals.size();iAval++)
		{
			OComponentWithFlow aval = avals.get(iAval);
			condition.append(aval.getVarNameDp(compSrc));
			if(iAval+1 < avals.size())
			{
				condition.append("+");
			}
		}
		condition.append(" == 0)");
		// In every other case random_i keeps its previous value, so the first-served output stays
		// the same across updates until one of the three conditions triggers a new draw.
		appendVarf(random_i, ite(condition.toString(),"random()",random_i),
				null, msgOutAffectation);
	}
	
	public final void createSuperviseurKPN(DataManager dstMng, OComponentWithFlow src,OComponentWithFlow amont,List<OComponentWithFlow> avals, Page pageRef)
    {
	    int n = src.getFlowSize();
	    OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
	    StringBuilder msgOutDeclaration = new StringBuilder();
		StringBuilder msgOutAffectation = new StringBuilder();
		// random_i must be emitted before the P and K chains, whose branch tests read it.
		createRandom_i(dstMng, compSrc, n, amont, avals, msgOutDeclaration, msgOutAffectation);

		// sumP = p_1+p_2+...+p_n
		appendVarf("sumP", sumT(amont.getVarNameP(compSrc),n), msgOutDeclaration, msgOutAffectation);
		
		// When sumP is not positive, the else branch sets every output's P coefficient to 0.0
		// instead of dividing by sumP.
		msgOutAffectation.append("if(sumP > 0) {\n");
			// division P
			createDivP_orderedOrNot(compSrc, amont, avals, "sumP", (x,y)->OExpLogConnectConvDiv.getVarNameInternCoeffP(x,y),msgOutDeclaration, msgOutAffectation);
		msgOutAffectation.append("} else {\n");
			for(int iAval=0;iAval<avals.size();iAval++)
			{
				OComponentWithFlow aval = avals.get(iAval);
				appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), "0.0",  
						null, msgOutAffectation, 1);
			}
		msgOutAffectation.append("}\n");
		src.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.DivPrio.PN.v2");
		// Coef_tmp is declared once without a value; each per-output K step reassigns it before
		// using it.
		appendVarf("Coef_tmp", null, msgOutDeclaration, null);
	    createDivK_orderedOrNot(compSrc, amont, avals, msgOutDeclaration, msgOutAffectation);
	    
		StringBuilder msgInDeclaration = new StringBuilder();
		StringBuilder msgInAffectation = new StringBuilder();
		// createCrcKPN writes into the input and output affectation buffers; the variable named
		// with the same _KPN_CRC suffix is registered just below with -1.0.
		createCrcKPN(dstMng, compSrc, "_KPN_CRC", amont, avals, msgInAffectation, msgOutAffectation);
        //create the super visor ITE
        //notifie par le tirage aleatoire 
		Logical var = createVar(compSrc.getExport() + "_KPN_CRC", CvtDomain.FLOAT, "-1.0");
        addToManager(dstMng, var);

		// Each message is its declarations, a blank line, then its affectations.
		StringBuilder msgIn = new StringBuilder();
		msgIn.append(msgInDeclaration);
		msgIn.append("\n");
		msgIn.append(msgInAffectation);

		StringBuilder msgOut = new StringBuilder();
		msgOut.append(msgOutDeclaration);
		msgOut.append("\n");
		msgOut.append(msgOutAffectation);

		createSuperviseur(compSrc.getDoc(), dstMng.getDoc(), 
				compSrc.getExport() + "_KPN_update", 
				pageRef, 
				msgIn.toString(), 
				msgOut.toString(), 
				"Div.KP", 
				compSrc.isUtility(), 
				false, 
				true);
    }



	protected void createDivP_orderedOrNot(OLogConnectConvDiv compSrc, OComponentWithFlow amont,List<OComponentWithFlow> avals, String sum,  BiFunction<OComponentWithFlow, OComponentWithFlow, String> getCoeff,StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
	{
		for(int iAval=0;iAval<avals.size();iAval++)
		{
			createDivP_i(iAval, compSrc, amont, avals, sum, getCoeff,msgOutDeclaration, msgOutAffectation);
		}
	}
	
	protected void createDivP_i(int iAval, OLogConnectConvDiv compSrc, OComponentWithFlow amont,List<OComponentWithFlow> avals, String sum,  BiFunction<OComponentWithFlow, OComponentWithFlow, String> getCoeff,StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
	{
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		// English symbols make the emitted threshold use '.' as decimal separator whatever the
		// default locale is.
		DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("en"));
		df2.setDecimalFormatSymbols(dfs);
		// Branch iAval covers random_i below (iAval+1)/count; with 3 outputs the chain reads <
		// 0.33, else if < 0.67, else, each range about a third wide.
		double val = (iAval+1) / ((double) avals.size());
		// With a single output this first case wins, giving one branch "if(random_i < 1.00)" and
		// no else.
		if(iAval == 0)
		{
			msgOutAffectation.append("\tif(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		else if(iAval + 1 == avals.size())
		{
			msgOutAffectation.append(" else {\n");
		}
		else
		{
			msgOutAffectation.append(" else if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		// A fresh list for each branch keeps the branches independent of one another.
		List<String> precCoeffPs = new ArrayList<>();
		// the outputs are served starting from iAval, then wrapping around to the first ones
		for(int i=iAval;i< avals.size();i++)
		{
			OComponentWithFlow aval = avals.get(i);
			String expr = createDivP_i_aval(i,  compSrc, avals, precCoeffPs, sum, getCoeff); 
			appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), expr,  
					null, msgOutAffectation, 2);
		}
		for(int i=0;i< iAval;i++)
		{
			OComponentWithFlow aval = avals.get(i);
			String expr = createDivP_i_aval(i,  compSrc, avals, precCoeffPs, sum, getCoeff); 
			appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), expr,  
					null, msgOutAffectation, 2);
		}
		// The newline is added only after the last branch, so the next branch's " else" follows
		// the closing brace on the same line.
		msgOutAffectation.append("\t}");
		if(iAval + 1 == avals.size())
		{
			msgOutAffectation.append("\n");
		}
	}
	
	protected void createDivK_orderedOrNot(OLogConnectConvDiv compSrc, OComponentWithFlow amont,List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
	{
		for(int iAval=0;iAval<avals.size();iAval++)
		{
			createDivK_i(iAval, compSrc, amont,avals,  msgOutDeclaration, msgOutAffectation);
		}
	}
	
	protected void createDivK_i(int iAval, OLogConnectConvDiv compSrc, OComponentWithFlow amont,List<OComponentWithFlow> avals,  StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
	{
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("en"));
		df2.setDecimalFormatSymbols(dfs);
		// Same thresholds as the P chain, so one draw of random_i selects the same first-served
		// output for both P and K.
		double val = (iAval+1) / ((double) avals.size());
		if(iAval == 0)
		{
			msgOutAffectation.append("if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		else if(iAval + 1 == avals.size())
		{
			msgOutAffectation.append(" else {\n");
		}
		else
		{
			msgOutAffectation.append(" else if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		// Grows by one coefficient name per createDivK_i_aval call, in serving order.
		List<String> precCoeffKs = new ArrayList<>();

		// the outputs are served starting from iAval, then wrapping around to the first ones,
		// so every output gets its K coefficient written in each branch.
		for(int i=iAval;i< avals.size();i++)
		{
			createDivK_i_aval(i, compSrc, amont,avals,
					precCoeffKs, 
					msgOutAffectation);
		}
		for(int i=0;i< iAval;i++)
		{
			createDivK_i_aval(i, compSrc, amont,avals, 
					precCoeffKs,
					msgOutAffectation);
		}
		msgOutAffectation.append("}");
		if(iAval + 1 == avals.size())
		{
			msgOutAffectation.append("\n");
		}
	}
	
	protected void createDivK_i_aval(
			int i, 
			OComponentWithFlow src, 
			OComponentWithFlow amont, 
			List<OComponentWithFlow> avals, 
			List<String> precCoeffs, 
			StringBuilder msgOutAffectation)
	{
		OComponentWithFlow aval = avals.get(i);
	    int n = src.getFlowSize();
		//Coef_tmp = min over k of ite(ka[k] - (aPreced[k]) > 0,then,1.0)
	    
		String sbCoefftmp = null;
		// One factor per flow element k, from remaining[k] = K_amont[k] minus the K already given
		// to earlier outputs: 1.0 if nothing remains, else min(1, Dr[k]/remaining[k]) when Dr[k] >
		// 0, else 0.0.
		List<String> ite_k = new ArrayList<>(); 
		for(int k=0;k<n;k++)
		{
			//ka[k] - (aPreced[k]) > 0,
			StringBuilder ite1_if = new StringBuilder();
			ite1_if.append(getTabVar(amont.getVarNameK(src), k));
			for(String precCoeff: precCoeffs)
			{
				ite1_if.append(" - ");
				ite1_if.append(getTabVar(precCoeff, k));
			}
			ite1_if.append(" > 0");
			//then
			StringBuilder ite2_if = new StringBuilder();
			ite2_if.append(getTabVar(aval.getVarNameDr(src), k));
			ite2_if.append(" > 0");
			//then
			StringBuilder ite2_then_min = new StringBuilder();
			ite2_then_min.append(getTabVar(aval.getVarNameDr(src), k));
			ite2_then_min.append("/(");
			ite2_then_min.append(getTabVar(amont.getVarNameK(src), k));
			for(String precCoeff: precCoeffs)
			{
				ite2_then_min.append(" - ");
				ite2_then_min.append(getTabVar(precCoeff, k));
			}
			ite2_then_min.append(")");
			String ite2_then = min("1.0", ite2_then_min.toString());
			String ite1_then = ite(ite2_if.toString(), ite2_then, "0.0");
			// A remaining value of zero yields 1.0, so an exhausted element never limits the
			// minimum; an output with Dr[k] = 0 but K remaining yields 0.0 and receives nothing.
			String ite1 = ite(ite1_if.toString(), ite1_then, "1.0");
			ite_k.add("\n\t\t" + ite1);
		}

		// Taking the minimum gives one ratio for every element; example: K_amont = [10, 4], Dr =
		// [5, 4], no earlier outputs, gives factors 0.5 and 1.0, so Coef_tmp = 0.5.
		sbCoefftmp = min(ite_k.toArray(new String[0]));
		appendVarf("Coef_tmp", sbCoefftmp.toString(), null, msgOutAffectation, 1);
		List<String> coeffKs = new ArrayList<>();
		for(int k=0;k<n;k++)
		{
			// Each element is scaled by the same Coef_tmp, so the output receives the remaining K
			// vector in its own proportions; in the example above, [5, 2].
			StringBuilder sbCoeff = new StringBuilder();
			// Cofe[k] = Coef_tmp * (ka[k] - (aPreced[k]))
			sbCoeff.append("Coef_tmp");
			sbCoeff.append(" * (");
			sbCoeff.append(getTabVar(amont.getVarNameK(src), k));
			for(String precCoeff: precCoeffs)
			{
				sbCoeff.append(" - ");
				sbCoeff.append(getTabVar(precCoeff, k));
			}
			sbCoeff.append(")");
			coeffKs.add(sbCoeff.toString());
		}
		appendTabFlow(OExpLogConnectConvDiv.getVarNameInternCoeffK(src, aval),coeffKs,null, msgOutAffectation, 1);
		msgOutAffectation.append("\n");
		// Recording this output makes the next one subtract its share; in the example, the next
		// output sees remaining [5, 2].
		precCoeffs.add(OExpLogConnectConvDiv.getVarNameInternCoeffK(src, aval));
	}
}
