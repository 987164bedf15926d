package Risk.Doc;

import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import java.util.List;

/**
 * Interface de la LOPA
 */
public interface ILopa {
	/** Prop état ER */
	String PROP_ER = "ER";
	/** Propriété état CI */
	String PROP_CI = "CI";

	
	/**
	 * @return Etat ER
	 */
	DLogState getERState();
	
	/**
	 * @return Etat CI
	 */
	DLogState getCIState();

	/**
	 * Récupère les barrières
	 * @param type type de barrière 
	 * @return Liste des barrières (non opérateur)
	 */
	List<IBarrier> getBarriers(ELogBarrierLaw.BarrierType type);

	
	/**
	 * @return Id a exporter
	 */
	String getExport();

	/**
	 * Interface Log correspondant à la LOPA
	 * @param logical Logique recherchée
	 * @return Vrai si la logique est contenue
	 */
	boolean contains(Logical logical);

	/**
	 * Text form meant for debugging output.
	 */
	String toStringDebug();
}
