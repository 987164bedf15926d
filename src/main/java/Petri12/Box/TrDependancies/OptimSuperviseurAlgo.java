package Petri12.Box.TrDependancies;

import Cvt.Law.Law;
import Cvt.Law.Param;

import Petri12.Doc.QLogTrans;

import Util.Filter;

public enum OptimSuperviseurAlgo {

	/**
	 * Une transition de superviseur qui se superpose à une transition systéme la plus utilisé prend la priorité de cette transition.
	 * L'ancienne priorité est stocké dans la propriété :
	 * @see #PROP_PRIO_ORIGIN
	 */
	MORE_USED_MORE_PRIO , 
	/**
	 * Une transition de superviseur qui se superpose à une transition systéme la moins utilisé prend la priorité de cette transition.
	 * L'ancienne priorité est stocké dans la propriété : 
	 * @see #PROP_PRIO_ORIGIN
	 */
	LESS_USED_MORE_PRIO;
	

	/**
	 * Propriété associé à la transition devenant plus prioritaire.
	 */
	public static final String PROP_PRIO_ORIGIN = "OldPrio";

	/**
	 * Filtre utilisé pour accéder aux transitions réellement superviseur.
	 */
	public static final Filter __supervisorFilter = new Filter() {

		@Override
		public boolean matchFilter(Object obj) {
			// Only transitions are tested; any other object passes the filter.
			if (obj instanceof QLogTrans) {
				QLogTrans tr = (QLogTrans) obj;
				Law law = (Law) tr.getProperty("Delay");
				// A transition passes unless its Delay law has ID 0 and a first parameter that
				// evaluates to non-zero; no Delay law, or another law ID, also passes.
				if (law != null && law.getID() == 0) {					
					Param param = law.getParamAt(0);
					double value = param.getDoubleValue(tr.getDoc().getLogicalManager().getEvaluateHelper());
					if(value == 0){
						return true;					
					}
					else{
						return false;
					}
				}
			}
			// Objects that are not transitions are kept, so this filter only ever rejects
			// transitions.
			return true;
		}

		@Override
		public boolean isUseFull() {
			return true;
		}
		
	};

}
