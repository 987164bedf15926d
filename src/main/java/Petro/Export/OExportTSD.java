/*
 * Defines a rotating machine's inhibFailure and TSD variables, both found by name in the target
 * net manager. Nothing happens if inhibFailure is absent. Outside the two BSTOCK modes, or when
 * the bloc uses gamma, inhibFailure is defined as false and TSD is left unchanged. Otherwise TSD
 * is defined as true when the summed K values of the bloc's downstream components reach zero or
 * below.
 */
package Petro.Export;

import Cvt.Logical.LogNode;

import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.PetroManager;

import Util.UniqFlag;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Export des TSD
 */
public class OExportTSD {

	/**
	 * Suffixes des variables
	 */
	public static final String VAR_INHIB_FAILURE 			= "inhibFailure";
	public static final String VAR_TSD 						= "TSD";
	

	/** Export des variables TSD si nécessaire */
	public static void export(PetroManager mng, 
									QNetManager qMng, 
									OComponentExportPetri12.ExportMode mode, 
									OLogRotatingMachine bloc) {

		QLogVar varInhib =  (QLogVar) qMng.findByName(
										100,
										OExportUtils.getVarNameFromRdp(bloc, VAR_INHIB_FAILURE)
										); 
		if(varInhib == null) {
			return;
		}

		if(mode != OComponentExportPetri12.ExportMode.BSTOCK_PROCESS && 
				mode != OComponentExportPetri12.ExportMode.BSTOCK_UTILITY) {
			OExportUtils.setVarDefine(varInhib, "false");
			return;			
		}
		
		boolean withGamma = bloc.withGamma();
		if (withGamma) {
			OExportUtils.setVarDefine(varInhib, "false");
			return;			
		}
		
		QLogVar varTSD =  (QLogVar) qMng.findByName(
										100,
										OExportUtils.getVarNameFromRdp(bloc, VAR_TSD)
										); 
		if(varTSD == null) {
			assert false;
			return;
		}
		
		// Somme des K sur les flux
		StringBuffer sumK = new StringBuffer();
		sumK.append("(");
		Set<LogNode> outputs = new LinkedHashSet<>();
		long flag = UniqFlag.get();
		// A fresh flag value is passed to the traversal, and the LinkedHashSet keeps each
		// downstream target once, in the order they were found.
		bloc.getAllNexts(outputs, OComponentWithFlow.targets, flag);
		Iterator it = outputs.iterator();
		while (it.hasNext()) {
			OComponentWithFlow output = (OComponentWithFlow) it.next();
			sumK.append(
					OExportUtils.getTabVar(output.getVarNameK(null), 0)
			);
			// append '+' if it isn't the latest element
			if(it.hasNext()) { sumK.append(" + "); }
		}
		sumK.append(")");
		
		// With two outputs this gives (K1[0] + K2[0]) <= 0, where each term comes from getTabVar
		// with index 0; with no outputs it gives () <= 0.
		OExportUtils.setVarDefine(varTSD, sumK.toString() + " <= 0");
	}
}
