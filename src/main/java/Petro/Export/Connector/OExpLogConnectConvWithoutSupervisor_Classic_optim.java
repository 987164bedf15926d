/*
 * Generates the unsupervised proportional split of a downstream Dr over upstream components,
 * registering logicals directly in the DataManager. A first pass builds the sumP tab, a second
 * builds one FLOAT coefficient per upstream, and a third builds each upstream's Dr tab from P, the
 * coefficient and an optional Koon factor. Each later pass references names created in the earlier
 * ones.
 */
package Petro.Export.Connector;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectConvWithoutSupervisor_Classic_optim extends OExportUtils
{
	/// 'name' :
	protected String getVarNameSump(OComponentWithFlow src){ return src.getExport()+"_sumP"; }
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
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		// Only dstMng receives output; the two string builders are not passed on.
		createConvDrSimpleWithoutSupervisor(dstMng, compSrc, amonts, aval);
	}
	/// Generation simple :
	private void createConvDrSimpleWithoutSupervisor(
			DataManager dstMng,
			OComponentWithFlow src,
			List<OComponentWithFlow> amonts,
			OComponentWithFlow aval)
	{
		int n = src.getFlowSize();
		int amontsCount = amonts.size();
		List<FormatLogicals> vectSumP = new ArrayList<>();
		{
			// Element i is the parenthesised sum of every upstream's P at step i, and these
			// expressions become the tab's values through FormatLogicals.
			for(int i=0; i<n; i++)
			{
				StringBuilder sumP_i = new StringBuilder();
				sumP_i.append("(");
					for(int iAmont=0; iAmont<amontsCount; iAmont++)
					{
					OComponentWithFlow amont = amonts.get(iAmont);
					sumP_i.append( getTabVar(amont.getVarNameP(src),i) );
					if(iAmont + 1 < amontsCount)
					{
						sumP_i.append(" + ");
					}
					}
				sumP_i.append(")");
				vectSumP.add(new FormatLogicals(sumP_i.toString()) );
			} 
			createTabFlow(dstMng, getVarNameSump(src), vectSumP);
		}
		for(int iAmont=0; iAmont<amontsCount; iAmont++)
		{
			OComponentWithFlow amont = amonts.get(iAmont);
			List<String> min_i = new ArrayList<>();
			{
				for(int i=0; i<n; i++)
				{
					// A step where this upstream's P or sumP is not positive contributes the
					// neutral 1.0, and a zero downstream Dr contributes 0.0.
					String max = null;
						String ite_1 = null;
							StringBuilder ite_1_si = new StringBuilder();
								ite_1_si.append( getTabVar(amont.getVarNameP(src),i) ); 
								ite_1_si.append(" > 0 & ");
								ite_1_si.append( getTabVar(getVarNameSump(src), i) );
								ite_1_si.append(" > 0");
							String ite_1_alors = null;
								StringBuilder ite_2_si = new StringBuilder();
									ite_2_si.append( getTabVar(aval.getVarNameDr(src),i) );
									ite_2_si.append(" == 0");
								StringBuilder ite_2_alors = new StringBuilder();
									ite_2_alors.append("0.0");
								String ite_2_sinon = null;
					// In the positive case, max and min together reduce to min(Dr/sumP, 1.0). With
					// sumP 10 and Dr 5, max gives 2 and min gives 0.5; with sumP 4 and Dr 8, max
					// gives 1.0 and min gives 1.0.
					max = max("1.0", 
							getTabVar(getVarNameSump(src), i) + "/" + 
							getTabVar( aval.getVarNameDr(src), i ) 
							);
				ite_2_sinon = min( max, 
								getTabVar( aval.getVarNameDr(src), i ) +"/" +
								getTabVar( getVarNameSump(src), i ), 
								"1.0");
							ite_1_alors = ite(ite_2_si.toString(), ite_2_alors.toString(), ite_2_sinon);
							StringBuilder ite_1_sinon = new StringBuilder();
							ite_1_sinon.append("1.0");
						ite_1 = ite(ite_1_si.toString(), ite_1_alors, ite_1_sinon.toString());
						min_i.add( ite_1 );
				}
			}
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
			// The minimum over all steps becomes one FLOAT logical per upstream, named as the Dr
			// tab below expects, and is added to dstMng.
			Logical log = createVar(
									getVarNameCoeff_E(src, amont),
									CvtDomain.FLOAT, 
									coeffMin.toString()
									);
			addToManager(dstMng, log);
		}
			OLogConnectConvDiv log = (OLogConnectConvDiv) src;
			// Koon multiplies each Dr only when getKoon() is not 1.
			boolean withKoon = (log.getKoon() != 1);
		for(int iAmont=0; iAmont<amontsCount; iAmont++)
		{
			OComponentWithFlow amont = amonts.get(iAmont);
			List<FormatLogicals> vect = new ArrayList<>();
			for(int i=0; i<n; i++)
			{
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
				vect.add( new FormatLogicals(sb.toString()) );
			} 
			// Each upstream's Dr tab is P[i] * coefficient; for example, P 4 and 6 with
			// coefficient 0.5 give 2 and 3.
			createTabFlow(dstMng, src.getVarNameDr(amont), vect);
		} 
	}
}
