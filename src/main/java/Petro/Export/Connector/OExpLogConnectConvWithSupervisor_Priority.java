/*
 * Generates, as expression text, a priority split of a downstream Dr over upstream components.
 * Upstreams are served in list order, and each takes as much of the remaining Dr as its P allows.
 * For each upstream, createConvDr emits sumDr (the Dr already given to earlier upstreams), then
 * that upstream's scalar coefficient, then its Dr tab, which the next upstream's sumDr reads. This
 * order is required because every expression refers to names emitted before it.
 */
package Petro.Export.Connector;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectConvWithSupervisor_Priority extends OExportUtils
{

	//----------------------------------------------------------------------------------------------
	private String getSumDrVar(){ return "sumDr"; }
	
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
		int n = src.getFlowSize(); 
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		int amontsCount = amonts.size();
		// Example with downstream Dr 10 and P values 6 then 8: the first coefficient is 1.0,
		// giving Dr 6. The second sees sumDr 6, and since 8 exceeds 10 - 6 its coefficient is 4/8
		// = 0.5, giving Dr 4, for a total of 10.
		for(int iAmont=0; iAmont<amontsCount; iAmont++)
		{
			OComponentWithFlow amont = amonts.get(iAmont);
			createSumDr_i   (dstMng, compSrc, amonts, aval, iAmont, msgOutDeclaration, msgOutAffectation);
			createCoeff_E (dstMng, compSrc, amonts, aval, iAmont, msgOutDeclaration, msgOutAffectation);
			List<FormatLogicals> vectInit = new ArrayList<>();
			List<String> vect = new ArrayList<>();
			{
				for(int i=0; i<n; i++)
				{
					vectInit.add( new FormatLogicals("0.0") );
					StringBuilder sb = new StringBuilder();
					{
						sb.append(getTabVar(amont.getVarNameP(src),i));
						sb.append(" * ");
						sb.append(getVarNameCoeff_E(src, amont));
					}
					vect.add( sb.toString() );
				} 
			}
			// The tab is registered with 0.0 initial values, and the product P[i] * coefficient,
			// with no Koon factor, is passed to propageFlowIfRelError.
			createTabFlow(dstMng, src.getVarNameDr(amont), vectInit);
			propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, src,
								  src.getVarNameDr(amont),
								  vect);
		}
	}
	
	/// Generation simple : sum of the Dr of the upstream components preceding the current one.
	private void createSumDr_i(
			DataManager dstMng,
			OLogConnectConvDiv src,
			List<OComponentWithFlow> amonts,
			OComponentWithFlow aval,
			int currentAmontIdx,
			StringBuilder msgOutDeclaration,
			StringBuilder msgOutAffectation)
	{
		int n = src.getFlowSize();
		// The first upstream has nothing before it, so no sumDr is emitted and createCoeff_E
		// leaves out the subtraction.
		if(currentAmontIdx > 0)
		{
			List<String> vectSumDr = new ArrayList<>();
			{
				OComponentWithFlow amont;
				for(int i=0; i<n; i++)
				{
					StringBuilder sumDr_i = new StringBuilder();
					sumDr_i.append("(");
					// Sums the Dr tabs that earlier iterations of createConvDr already emitted for
					// upstreams 0 through currentAmontIdx-1.
					for(int iAmont=0; iAmont<currentAmontIdx; iAmont++)
					{
						amont = amonts.get(iAmont);
						sumDr_i.append( getTabVar(src.getVarNameDr(amont),i) );
						if(iAmont+1 < currentAmontIdx)
						{
							sumDr_i.append(" + ");
						}
					}
					sumDr_i.append(")");
					vectSumDr.add(sumDr_i.toString());
				} 
			}
			// sumDr is declared only when it first appears, at index 1; later indexes only
			// reassign it.
			appendTabFlow(getSumDrVar(), vectSumDr,
						  currentAmontIdx==1? msgOutDeclaration : null,
						  msgOutAffectation);
		} 
	}
	private void createCoeff_E(
			DataManager dstMng,
			OLogConnectConvDiv src,
			List<OComponentWithFlow> amonts,
			OComponentWithFlow aval,
			int currentAmontIdx,
			StringBuilder msgOutDeclaration,
			StringBuilder msgOutAffectation)
	{
		int n = src.getFlowSize();
		// coeff_E(t) = min(1.0, IF( P(t) == 0 | P(t) <= Dr(t) - sumDr(t), 1.0, (Dr(t) - sumDr(t)) / P(t) ), ...)
		OComponentWithFlow currentAmont = amonts.get(currentAmontIdx);
		List<String> min_i = new ArrayList<>();
		{
			String ite_1;
			String amont_P_i; 
			String dr_i;
			for(int i=0; i<n; i++)
			{
				ite_1 = null;
					amont_P_i = getTabVar(currentAmont.getVarNameP(src),i); 
					dr_i  = getTabVar(aval.getVarNameDr(src),i);
					StringBuilder ite_1_si = new StringBuilder();
					ite_1_si.append(amont_P_i);
					ite_1_si.append(" == 0 | ");
					ite_1_si.append(amont_P_i);
					ite_1_si.append(" <= ");
					ite_1_si.append(dr_i);
					// sumDr is subtracted only past the first upstream, matching createSumDr_i,
					// which emits it only then.
					if(currentAmontIdx > 0)
					{
						ite_1_si.append(" - "); ite_1_si.append( getTabVar(getSumDrVar(), i) );
					}
				StringBuilder ite_1_alors = new StringBuilder();
					ite_1_alors.append("1.0");
				StringBuilder ite_1_sinon = new StringBuilder();
					ite_1_sinon.append("(");
					ite_1_sinon.append(dr_i);
					if(currentAmontIdx > 0)
					{
						ite_1_sinon.append(" - "); ite_1_sinon.append( getTabVar(getSumDrVar(), i) );
					}
					ite_1_sinon.append(")");
					ite_1_sinon.append(" / ");
					ite_1_sinon.append(amont_P_i);
				ite_1 = ite(ite_1_si.toString(), ite_1_alors.toString(), ite_1_sinon.toString());
				min_i.add( ite_1 ); 
			}
		}
		StringBuilder coeffMin = new StringBuilder();
		{
			// The leading 1. caps the result, and taking the minimum over all steps gives one
			// scalar per upstream, so the tightest step limits the whole flow.
			coeffMin.append("min(1.,\n"); 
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
		// Unlike sumDr, each coefficient is passed the declaration builder on every call.
		appendVar(
				getVarNameCoeff_E(src, currentAmont),
				coeffMin.toString() ,  
				msgOutDeclaration,
				msgOutAffectation
				);
	}
}
