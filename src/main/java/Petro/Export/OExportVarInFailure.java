package Petro.Export;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Moca.MocaOptions;

import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogBlocWithFlow;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Math.TimeUnit;

public abstract class OExportVarInFailure extends OExportUtils {


	/** marge à l'égalité */
	private static final double EPSILON 			= 1e-6;
	// suffixes
	public static final String PREV_FAILURE_CODE 	= "prevFailure";
	
	
	protected String getVarName(String name, boolean total) {
		// For example, getVarName("inFailure", true) gives "inFailure_total".
		return name+"_"+(total?"total":"partial");
	}
	protected String getVarNameInFailure(OComponentWithFlow comp, boolean total) {
		return getVarNameFromRdp((Logical) comp, getVarName("inFailure",total)); 
	}
	protected String getVarNamePrevFailure(OComponentWithFlow comp, boolean total) {
		return getVarNameFromRdp((Logical) comp, getVarName(PREV_FAILURE_CODE, total)); 
	}

	
	/**
	 * Création de la définition de la variable en défaillance
	 * @param comp composant associé à la variable
	 * @param total type de défaillance
	 * Défaillance Totale
	 *       ( somme des K <= 0 )  ------>   totale
	 *
	 *Défaillance Partielle
	 *        ( =  Qt - K > epsilon ) ------> partielle
	 * @return définition de la variable en défaillance
	 */
	protected String getVarDefineSystemFailure(
			OComponentWithProfile comp, boolean total) {
		// comp must be an OLogBlocWithFlow whose next is an OComponentWithFlow. Otherwise these
		// casts throw ClassCastException.
		OLogBlocWithFlow bloc = (OLogBlocWithFlow) comp ;
		OComponentWithFlow aval = (OComponentWithFlow) bloc.getNext() ;
		int n = comp.getFlowSize();
		StringBuffer sb = new StringBuffer();
		if(total) { // Défaillance totale
			// The K values toward the downstream component are summed over all n flows of comp.
			sb.append(sumT(comp.getVarNameK(aval), n));
			sb.append(" <= 0.0");
		}
		else { // Défaillance partielle
			sb.append("(");
			sb.append(sumT(comp.getVarNameQt(), n));
			sb.append(" - ");
			sb.append(sumT(comp.getVarNameK(aval), n));
			sb.append(")");
			sb.append(" > "); 
			// A shortfall of 1e-6 or less is not a partial failure, which keeps rounding noise
			// out.
			sb.append(String.valueOf(EPSILON));
		}
		return sb.toString();
	}

	/**
	 * Création de la variable de défaillance associée 
	 * @param destDoc document destination
	 * @param comp composant associé à la variable
	 * @param total type de défaillance
	 * @return nom de variable
	 */
	protected final String createVarInFailure(
			QDoc destDoc, OComponentWithProfile comp, boolean total) {
		QNetManager qMng = (QNetManager) destDoc.getLogicalManager();
		String varInFailure = getVarNameInFailure(comp, total);
		// Created only once per name. Later calls return the existing name without redefining it.
		if(qMng.findByName(
				100, 
				varInFailure) == null) {
			String defineVarInFailure = getVarDefineSystemFailure(comp, total);
			QLogVar var = (QLogVar) createVar(
				varInFailure,
				CvtDomain.BOOL, 
				defineVarInFailure);
			var.setProperty("Init", new CvtBool(false));
			var.setProperty("TS1", new CvtBool(true));
			var.setProperty("TS4", new CvtBool(true));
			var.setProperty("TS5", new CvtBool(true));
			var.setProperty("DefTime", new CvtBool(false));
			// The value is "at " followed by the destination document's maximum time, which is in
			// hours to match TimeUnit HOUR.
			var.setProperty("Time", 
					"at " + 
					// temps max des options Moca du document destination
					String.valueOf(MocaOptions.getMaxTimeInHours(destDoc.getDocOptions())));
			var.setProperty("TimeUnit", TimeUnit.HOUR.name());
			var.setProperty("TimeType", new CvtLong(0L));
			var.setProperty("Observed", new CvtBool(true));
			
			addToManager(qMng, var);
		}
		return varInFailure;
	}
	
	
	/**
	 * Création de la variable de défaillance action précédente
	 * @param destDoc document destination
	 * @param flow composant associé à la variable
	 * @param total type de défaillance
	 * @return nom de variable
	 */
	protected String createVarPrevFailure(
			QDoc destDoc, OComponentWithFlow flow, boolean total) {
		// création var prevFailure
		QNetManager qMng = (QNetManager) destDoc.getLogicalManager();
		String varPrevFailure = getVarNamePrevFailure(flow, total);
		// Unlike createVarInFailure, there is no existence check here, so each call adds a
		// variable. Callers must call it once per flow and failure type.
		QLogVar var = (QLogVar) createVar(
			varPrevFailure,
			CvtDomain.BOOL, 
			"false");
		addToManager(qMng, var);
		return varPrevFailure;
	}
	
}
