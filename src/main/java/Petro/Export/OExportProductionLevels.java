package Petro.Export;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogVar;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponentWithProductionLevels;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Util.OTabProfilsUtils;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import java.util.List;

/**
 * Extraction des niveaux de production
 */
public class OExportProductionLevels extends OExportUtils {
	
	private PetroDoc			_petroDoc;
	private QDoc				_qDoc;
	
	/**
	 * Constructeur
	 * 
	 * @param srcDoc petro doc source
	 * @param destDoc qdoc destination
	 */
	public OExportProductionLevels(PetroDoc srcDoc, QDoc destDoc) {
		_petroDoc = srcDoc;
		_qDoc = destDoc;
	}

	/**
	 * Exportation de la règle attachée au composant en paramètre. Cette règle
	 * en une mise à jour des niveaux (count) possibles.
	 * 
	 * @param src composant à traiter
	 * @param count le nombre de discrétisations de la production possibles
	 * sans inclure l'état terminal ni l'initial.
	 * 
	 * @throws GrifException pb export
	 */
	public void export(OComponentWithProductionLevels src, long count) throws GrifException {
		// Export de la variable de référence pour la production
		String refValue = OTabProfilsUtils.getRef((PetroManager) _petroDoc.getLogicalManager(), src);
		Logical refVar = createVar(src.getVarNameFlowRef(),
				CvtDomain.FLOAT, refValue); 
		addToManager(_qDoc.getLogicalManager(), refVar);
		
		// Export de la variable de production utilisée
		List<? extends Logical> computedFlows = null;
		if (src instanceof OLogBlocProcessOutput) {
			computedFlows = ((OLogBlocProcessOutput)src).getComputedFlow();
		}

		boolean more = false;
		// Only flows listed as computed are summed. A source that is not an OLogBlocProcessOutput
		// sums nothing and falls back to "0.0".
		StringBuffer sumFlows = new StringBuffer();
		// tous les flux sortants
		int flowSize = src.getFlowSize();
		for (int i = 0; i < flowSize; i++) {
			OLogFlow flow = src.getFlow(i);
			// seuls les flux calculés sont sommés
			if(computedFlows != null && computedFlows.contains(flow)) {
				if(more) { sumFlows.append("+"); }
				sumFlows.append(
						src.getVarNameOutputFlow(i)
						);
				more = true;
			}
		}

		
		String def = sumFlows.toString();
		// Par défaut : aucun débit gérant la production : tous à 0
		if(def.isEmpty()) {
			def = "0.0";
		}
		
		// Début : la somme des flux de production
		Logical sumVar = createVar(src.getVarNameFlowSum(), CvtDomain.FLOAT, def); 
		addToManager(_qDoc.getLogicalManager(), sumVar);
		
		// Margin subtracted from every threshold, read from the Export option
		// "prodLevel.precision".
		double epsilon = _petroDoc.getDocOptions().
			getFloatProperty("Export","prodLevel.precision");

		// count must be at least 1. With count 4, the step is 25, and level 1 is (0.25-eps)*ref <=
		// sum < (0.5-eps)*ref.
		double level_step = 100d / count;
		// Milieu : le calcul des niveaux
		for (int i = 0; i < count; i++) {
			StringBuffer percent = new StringBuffer();
			// The first level uses a strict lower bound of 0, so zero production falls only in
			// prodLevel_00.
			if(i == 0) {
				percent.append("0 < ");
			}
			else {
				percent.append("(");
				// The same epsilon is subtracted from both bounds, so each level's upper bound
				// equals the next level's lower bound and the bands do not overlap.
				percent.append(String.valueOf(level_step * i / 100d - epsilon));
				percent.append("*");
				percent.append(src.getVarNameFlowRef());
				percent.append(")");
				percent.append(" <= ");
			}
			percent.append(src.getVarNameFlowSum());
			percent.append(" & ");
			percent.append(src.getVarNameFlowSum());
			percent.append(" < ");
			percent.append("(");
			percent.append(String.valueOf(level_step * (i+1) / 100d - epsilon));
			percent.append("*");
			percent.append(src.getVarNameFlowRef());
			percent.append(")");

			// Produces prodLevel_0 to prodLevel_{count-1}. Together with prodLevel_00 and
			// prodLevel_{count}, there are count+2 variables.
			QLogVar levelVar = (QLogVar) createVar(getVarNameFromRdp((Logical)src, "prodLevel_"+String.valueOf(i)),
					CvtDomain.BOOL, percent.toString());
			configureVar(levelVar);
			addToManager(_qDoc.getLogicalManager(), levelVar);
		}
		
		// Fin : production nulle, puis le calcul du dernier
		StringBuffer percent = new StringBuffer();
		percent.append(src.getVarNameFlowSum());
		// prodLevel_00 also requires a non-zero reference, so a zero reference matches no level
		// from this block.
		percent.append(" == 0.0");
		percent.append(" & ");
		percent.append(src.getVarNameFlowRef());
		percent.append(" != 0");
		
		QLogVar levelZeroVar = (QLogVar) createVar(getVarNameFromRdp((Logical)src, "prodLevel_00"),
				CvtDomain.BOOL, percent.toString());
		configureVar(levelZeroVar);
		addToManager(_qDoc.getLogicalManager(), levelZeroVar);

		StringBuffer percentLast = new StringBuffer();
		percentLast.append(src.getVarNameFlowSum());
		percentLast.append(" >= ");
		// step*count/100 is 1, so the last level is sum >= (1-eps)*ref, starting exactly where
		// level count-1 ends.
		percentLast.append(String.valueOf(level_step * count / 100d - epsilon));
		percentLast.append("*");
		percentLast.append(src.getVarNameFlowRef());
		
		QLogVar levelFullVar = (QLogVar) createVar(getVarNameFromRdp((Logical)src, "prodLevel_"+count),
				CvtDomain.BOOL, percentLast.toString());
		configureVar(levelFullVar);
		addToManager(_qDoc.getLogicalManager(), levelFullVar);
	}

	/**
	 * Paramétrages spécifiques de la variable attachée au niveau de production
	 * 
	 * @param log variable associée à un niveau de production
	 */
	private void configureVar(QLogVar log) { 
		log.setProperty("TS1", new CvtBool(true));
		log.setProperty("TS2", new CvtBool(false));
		log.setProperty("TS3", new CvtBool(false));
		log.setProperty("TS4", new CvtBool(true));
		log.setProperty("TS5", new CvtBool(false));
		log.setProperty("TS6", new CvtBool(false));
		log.setProperty("TS7", new CvtBool(false));
		log.setProperty("Observed", new CvtBool(true));
	}
}
