package Bool.Utils;

import Util.Exception.GrifException;

/**
 * Static conversions between SIL levels, RRF, PFD and PFH; never instantiated.
 */
public abstract class SILUtils {
	
	/**
	 * avoid useless instanciation
	 */
	private SILUtils() {
		
	}
	
	/**
	 * Donne la valeur du RRF minimum pour un SIL
	 * 
	 * @param sil
	 * 
	 * @return
	 * @throws GrifException
	 *             : Si on ne donne pas un entier entre 0 et 4
	 * 
	 */
	public static final double getMinimalRRF(int sil) throws GrifException {
		double rrf ;
		
		// Each level is one power of ten: RRF = 10^sil, so SIL 3 needs at least 1000.
		switch(sil){
			case 4:{
				rrf = 10000 ; 
			}break;
			case 3:{
				rrf = 1000 ; 
			}break;
			case 2:{
				rrf = 100 ; 
			}break;
			case 1:{
				rrf = 10 ;
			}break;
			case 0:{
				rrf = 1;
			}break;
			default :{
				throw new GrifException("The value of SIL must be between 0 and 4");
			}
		}
		return rrf;
	}
	/**
	 * Donne SIL (entier) détins par une valeur RRF <br>
	 * 
	 * @param rrf
	 * @return
	 * @throws GrifException
	 */
	public static final int getSIL(double rrf) throws GrifException {
		int sil ;
		// Bands are half-open, so a value on a boundary takes the higher level: RRF 100 gives SIL
		// 2.
		if( (0 <= rrf) && (rrf < 10) ){
			sil = 0;
		}
		else if((10 <= rrf) && (rrf < 100)){
			sil = 1;
		}
		else if((100 <= rrf) && (rrf < 1000)){
			sil = 2;
		}
		else if((1000 <= rrf) && (rrf < 10000)){
			sil = 3;
		}
		else if(10000 <=rrf){
			sil = 4;
		}
		else{
			// Reached only for a negative RRF or NaN, since NaN fails every comparison.
			throw new GrifException("The value of RRF must be between 0 and positive infinity");
		}
		return sil ; 
	}

	/**
	 * Renvoi la probabilité de défaillance max. à la demande correspondant à un niveau doonné
	 * @param lvl niveau SIL
	 * @return La probabilité associée à un niveau SIL / Une valeur négative en cas d'erreur
	 */
	public static double getMaxPFD(int lvl){

		//Gestion de l'erreur
		if(lvl<0) return -1;

		//calcul
		return Math.pow(10,-lvl);

	}

	/**
	 * Renvoi le niveau SIL correspondant à la probabilité donnée
	 * @param pfd
	 * @return le niveau SIL correspondant / une valeur négative en cas d'erreur
	 */
	public static int getSILfromPFD(double pfd){

		//Gestion de l'erreur
		if(pfd<0) return -1;
		// Thresholds are inclusive upper bounds checked from the strictest level down: PFD 0.001
		// gives 3, 0.0011 gives 2.
		if(pfd<=Math.pow(10,-4)) return 4;
		if(pfd<=Math.pow(10,-3)) return 3;
		if(pfd<=Math.pow(10,-2)) return 2;
		if(pfd<=Math.pow(10,-1)) return 1;
		return 0;
		
	}
	
	/**
	 * Renvoi le niveau SIL correspondant à la probabilité donnée
	 * @param pfh
	 * @return le niveau SIL correspondant / une valeur négative en cas d'erreur
	 */
	public static int getSILfromPFH(double pfh){

		//Gestion de l'erreur
		if(pfh<0) return -1;
		// Same ladder as PFD, shifted four decades lower: PFH 1e-7 gives 3.
		if(pfh<=Math.pow(10,-8)) return 4;
		if(pfh<=Math.pow(10,-7)) return 3;
		if(pfh<=Math.pow(10,-6)) return 2;
		if(pfh<=Math.pow(10,-5)) return 1;
		return 0;
		
	}

	/**
	 * Renvoi la probabilité de défaillance correspondant à un niveau donné
	 * @param sil
	 * @return la probabilité associé à un niveau / NaN en cas d'erreur
	 */
	public static double getPFDfromSIL(int sil){
		// SIL 0 has no PFD band here and returns NaN like any out-of-range level.
		switch(sil){
			case 4 : return Math.pow(10,-4);
			case 3 : return Math.pow(10,-3);
			case 2 : return Math.pow(10,-2);
			case 1 : return Math.pow(10,-1);
			//Gestion de l'erreur
			default : return Double.NaN;
			
		}
	}

	/**
	 * Renvoi la probabilité de défaillance correspondant à un niveau donné
	 * @param sil
	 * @return la probabilité associé à un niveau / NaN en cas d'erreur
	 */
	public static double getPFHfromSIL(int sil){
		switch(sil){
			case 4 : return Math.pow(10,-8);
			case 3 : return Math.pow(10,-7);
			case 2 : return Math.pow(10,-6);
			case 1 : return Math.pow(10,-5);
			//Gestion de l'erreur
			default : return Double.NaN;
		}
	}

	/**
	 * Fixed factor of 10^4 matching the PFD and PFH ladders: PFD 1e-3 gives PFH 1e-7.
	 */
	public static double getPFHfromPFD(double pfd) {
		return pfd/10000.0;
	}

	public static double getPFDfromPFH(double pfh) {
		return pfh*10000.0;
	}
}
