/*
 * Generates, as expression text, how a downstream component's Dr is split in proportion to its
 * upstream components' P. createConvDr runs part1 and then part2. part1 emits the per-step sumP
 * and Drin_SumP tabs and one scalar coefficient per upstream. part2 emits each upstream's Dr tab,
 * whose expressions multiply by those coefficients, so part2 must come after part1.
 */
package Petro.Export.Connector;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectConvWithSupervisor_Classic_optim extends OExportUtils
{

	/// 'name' :
	protected String getVarNameCoeff_E(OComponentWithFlow src, OComponentWithFlow amont){ return src.getVarNameDr(amont)+"_Coeff_E"; }
	
	/// 'equation' :
	public void createConvDr(
					 DataManager dstMng,
					 OComponentWithFlow src,
					 List<OComponentWithFlow> amonts,
					 OComponentWithFlow aval,
					 boolean withSupervisor,
					 StringBuilder msgOutDeclaration,
					 StringBuilder msgOutAffectation)
	{
		// The cast throws ClassCastException for any other component type; part2 also casts to
		// reach the Koon accessors.
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		
		// Passing true for sequentialMode makes part1 declare each coefficient as well as assign
		// it.
		createConvDrSimpleWithSupervisor_part1(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation, true);
		createConvDrSimpleWithSupervisor_part2(dstMng, compSrc, amonts, aval, msgOutDeclaration, msgOutAffectation);
	}
	/// Generation simple :
	private void createConvDrSimpleWithSupervisor_part1(
			DataManager dstMng,
			OComponentWithFlow src,
			List<OComponentWithFlow> amonts,
			OComponentWithFlow aval,
			StringBuilder msgOutDeclaration,
			StringBuilder msgOutAffectation,
			boolean sequentialMode)
	{
		int n = src.getFlowSize();
		int amontsCount = amonts.size();
		// Element i is the sum of every upstream's P at step i: the element-i references are
		// joined by " + " inside parentheses, and an empty upstream list yields "()".
		List<String> vectSumP = new ArrayList<>();
		{
			for(int i=0; i<n; i++)
			{
				StringBuilder sumP_i = new StringBuilder();
				sumP_i.append("(");
					for(int iAmont=0; iAmont<amontsCount; iAmont++)
					{
						OComponentWithFlow amont = amonts.get(iAmont);
						sumP_i.append( getTabVar(amont.getVarNameP(src),i) );
						// The separator is left out after the last term.
						if(iAmont + 1 < amontsCount)
						{
							sumP_i.append(" + ");
						}
					}
				sumP_i.append(")");
				vectSumP.add(sumP_i.toString());
			} 
			// The names sumP and Drin_SumP are fixed strings, not derived from src.
			appendTabFlow("sumP", vectSumP, msgOutDeclaration, msgOutAffectation);
		}
		List<String> vectDrDivSumP = new ArrayList<>();
		{
			for(int i=0; i<n; i++)
			{
				StringBuilder div_i = new StringBuilder();
				div_i.append("");
				div_i.append(getTabVar(aval.getVarNameDr(src),i));
				div_i.append("/");
				div_i.append(getTabVar("sumP",i));
				// This is the ratio of downstream Dr to total upstream P; when sumP is zero or
				// negative the element is 1.0 instead of a division.
				vectDrDivSumP.add(
						ite(getTabVar("sumP",i)+" > 0", div_i.toString(), "1.0")
				);
			} 
			appendTabFlow("Drin_SumP", vectDrDivSumP, msgOutDeclaration, msgOutAffectation);
		}
		// At each step the coefficient term is 1.0 when this upstream's P or sumP is not positive,
		// 0.0 when the downstream Dr is zero, and otherwise Drin_SumP capped at 1.0. For example,
		// P 4 and 6 with Dr 5 give sumP 10 and a ratio of 0.5 for both upstreams.
		for(int iAmont=0; iAmont<amontsCount; iAmont++)
		{
			OComponentWithFlow amont = amonts.get(iAmont);
			List<String> min_i = new ArrayList<>();
			{
				for(int i=0; i<n; i++)
				{
						String ite_1 = null;
							StringBuilder ite_1_si = new StringBuilder();
								ite_1_si.append( getTabVar(amont.getVarNameP(src),i) ); 
								ite_1_si.append(" > 0 & ");
								ite_1_si.append( getTabVar("sumP", i) );
								ite_1_si.append(" > 0");
							String ite_1_alors = null;
								StringBuilder ite_2_si = new StringBuilder();
									ite_2_si.append( getTabVar(aval.getVarNameDr(src),i) );
									ite_2_si.append(" == 0");
								StringBuilder ite_2_alors = new StringBuilder();
									ite_2_alors.append("0.0");
								String ite_2_sinon = null;
				ite_2_sinon = ite(getTabVar("Drin_SumP",i)+" >= 1.0" , "1.0"  , getTabVar("Drin_SumP", i) );
							ite_1_alors = ite(ite_2_si.toString(), ite_2_alors.toString(), ite_2_sinon);
							StringBuilder ite_1_sinon = new StringBuilder();
							ite_1_sinon.append("1.0");
						ite_1 = ite(ite_1_si.toString(), ite_1_alors, ite_1_sinon.toString());
						min_i.add( ite_1 );
				}
			}
			// The per-step terms are joined into one min(...) call, one term per line, so the
			// tightest step sets a single scalar for the whole flow.
			StringBuilder coeffMin = new StringBuilder();
			{
			coeffMin.append("min(\n");
				for(int iMin=0; iMin<min_i.size(); iMin++)
				{ 
					String expr = min_i.get(iMin);
					coeffMin.append("\t");
					coeffMin.append( expr );
					if(iMin + 1 <  min_i.size())
					{
						coeffMin.append(",\n");
					}
				}
			coeffMin.append(")");
			}
			// The name comes from src.getVarNameDr(amont), the same name part2 multiplies by; with
			// sequentialMode false the declaration builder is passed as null.
			appendVar(
					getVarNameCoeff_E(src, amont),
					coeffMin.toString() ,  
					sequentialMode? msgOutDeclaration : null,
					msgOutAffectation
					);
		}
	}
	/**
	 * Emits each upstream's Dr tab as P[i] * coefficient, prefixed by the Koon variable when
	 * getKoon() is not 1. In the part1 example the Dr values are 4*0.5 = 2 and 6*0.5 = 3, which
	 * add back up to the downstream 5.
	 */
	private void createConvDrSimpleWithSupervisor_part2(
			DataManager dstMng,
			OComponentWithFlow src,
			List<OComponentWithFlow> amonts,
			OComponentWithFlow aval,
			StringBuilder msgOutDeclaration,
			StringBuilder msgOutAffectation)
	{
		int n = src.getFlowSize();
		OLogConnectConvDiv log = (OLogConnectConvDiv) src;
		boolean withKoon = (log.getKoon() != 1);
		int amontsCount = amonts.size();
			List<String> vect;
		for(int iAmont=0; iAmont<amontsCount; iAmont++)
		{
			OComponentWithFlow amont = amonts.get(iAmont);
			List<FormatLogicals> vectInit = new ArrayList<>();
			vect = new ArrayList<>();
			{
				for(int i=0; i<n; i++)
				{
					vectInit.add( new FormatLogicals("0.0") );
					StringBuilder sb = new StringBuilder();
					{
						if(withKoon)
						{
							sb.append(log.getVarNameKoon());
							sb.append(" * ");
						}
						sb.append(getTabVar(amont.getVarNameP(src),i));
						sb.append(" * ");
						sb.append(getVarNameCoeff_E(src, amont));
					}
					vect.add( sb.toString() );
				} 
			}
			// The tab is first registered in dstMng with 0.0 at every step; propageFlowIfRelError
			// then receives the real expressions.
			createTabFlow(dstMng, src.getVarNameDr(amont), vectInit);
			propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, src,
					src.getVarNameDr(amont),
					vect);
		} 
	}

}
