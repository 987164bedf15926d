/*
 * Static helpers for a Logical's steady-state observation settings. These settings are a fixed set
 * of named properties: Observed, the TS flags listed in WithEtatStat.PROPERTIES_TSX, Chrono,
 * ConvergenceGrf, the time fields and the histogram options. initProps sets them to defaults,
 * readExternalXML loads them from XML attributes, writeAttributXML writes them back, and
 * getProperties and getTypes copy them into a map and pull the TS flags out of it.
 * printESOptionsToMoca and printHistoFormatXML turn the settings into Moca engine text; both read
 * TS1 to TS9 by literal names instead of through PROPERTIES_TSX.
 */
package Petri12;

import Cvt.Events.ApplPublisher;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;
import Moca.MocaOptions;

import Petri12.Doc.WithEtatStat;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtatStatUtils {
    
    /** initialise toutes les proprietes de la simulation 
	 * @param log Logical to retrieve properties
	 **/
	public static void initProps(Logical log) {
	    // The values set here are the same ones readExternalXML passes as the last argument of
	    // each read call.
	    log.setProperty("Observed", new CvtBool(false));
	    for (int i = 0; i < WithEtatStat.PROPERTIES_TSX.length; i++) {
	        log.setProperty(WithEtatStat.PROPERTIES_TSX[i], new CvtBool(false));
	    }
	    log.setProperty("Chrono", new CvtBool(false));
	    log.setProperty("ConvergenceGrf", new CvtBool(false));
	    log.setProperty("DefTime", new CvtBool(true));
	    log.setProperty("Time", new String(""));
	    log.setProperty("TimeType", new CvtLong(0L));
	    // TimeUnit is stored as the enum's name string. printESOptionsToMoca turns it back into a
	    // unit with TimeUnit.getUnit on its toString.
	    log.setProperty("TimeUnit", TimeUnit.HOUR.name());
	    log.setProperty("Histo", new CvtBool(false));
	    log.setProperty("HstFix", new CvtBool(false));
	    log.setProperty("HstFixNb", new CvtLong(10L));
	    log.setProperty("HstEq", new CvtBool(false));
	    log.setProperty("HstEqNb", new CvtLong(10L));
	    log.setProperty("HstDef", new CvtBool(false));
	    // This interval text is later handed to MocaOptions.getConvertedDefinedStep when the
	    // HstDef histogram is printed.
	    log.setProperty("HstDefInt", new String("at 0,25,50,75,100"));
	    log.setProperty("HstDefLeftIncl", new CvtBool(false));
	}
	
	/**
	 * Retourne une <code>Map</code> contenant les proprietes d'etat<br>
	 * stationnaire d'un<code>Logical</code>.

	 * @param log Logical to retrieve properties
	 * @return Map<String, Object> containing pairs (key, value) of properties 
	 **/
	public static Map<String, Object> getProperties(Logical log) {
	    // Keys come from WithEtatStat.PROPERTIES. A property missing on the logical is stored with
	    // whatever getProperty returns for it.
	    Map<String, Object> map = new HashMap<>();
	    for (String property : WithEtatStat.PROPERTIES) {
	        map.put(property, log.getProperty(property));
	    }
	    return map;
	}
	
	/** 
	 * @param map a map containing the simulation path TS
	 * @return one flag per TS type
	 **/
	public static boolean[] getTypes(Map<String, Object> map) {
	        // Slot i of the result corresponds to PROPERTIES_TSX[i]; a value that is not a CvtBool
	        // makes the cast throw ClassCastException.
	        boolean[] ret = new boolean[WithEtatStat.PROPERTIES_TSX.length];
	        for (int i = 0; i < WithEtatStat.PROPERTIES_TSX.length; i++) {
	            CvtBool val = (CvtBool)map.get(WithEtatStat.PROPERTIES_TSX[i]);
	            // A missing flag is logged and published as an error, and the assert then fails
	            // when assertions are enabled. Otherwise execution continues and the flag counts
	            // as false.
	            if (val == null) {
	                NullPointerException e = new NullPointerException("Invalid Map for EtatStatUtils: Missing" + 
	                		WithEtatStat.PROPERTIES_TSX[i]);
	                Loggeur.log(e);
	                ApplPublisher.getInstance().notifyErrorOccured(e);
	                assert (false);
	            }
	            ret[i] = val == null ? false : val.Bool();
	        }
	        return ret;
	}
	 
	/**
	 * Lit les proprietes d'etat stationnaire d'un<code>Logical</code> depuis la map d'attributs XML.
	 * @param log : Logical a remplir
	 * @param attMap map
	 * @param helper XMLHelperReader utilise pour lire au fur et a mesure les proprietes
	 **/
	public static void readExternalXML(Logical log, Map attMap, XMLHelperReader helper) {
	    // Observed
    	log.readBoolPropertyXML(attMap, helper, "Observed", false);
    	// TS types
    	for (int i = 0; i < WithEtatStat.PROPERTIES_TSX.length; i++) {
    	    // TS flags are read in PROPERTIES_TSX order, each with false as the last argument.
    	    log.readBoolPropertyXML(attMap, helper, 
    	            WithEtatStat.PROPERTIES_TSX[i], false);
    	}	
    	// Chrono
    	log.readBoolPropertyXML(attMap, helper, "Chrono", false);
    	// ConvergenceGrf
    	log.readBoolPropertyXML(attMap, helper, "ConvergenceGrf", 
    	        false);
    	// Time
    	log.readBoolPropertyXML(attMap, helper, "DefTime", true);
    	log.readStringPropertyXML(attMap, helper, "Time", false, 
    	        "");
    	log.readLongPropertyXML(attMap, helper, "TimeType", 0L);
    	log.readStringPropertyXML(attMap, helper, "TimeUnit", 
    	        false, TimeUnit.HOUR.name());
    	// Histograms
    	log.readBoolPropertyXML(attMap, helper, "Histo", false);
    	// HstFix
    	log.readBoolPropertyXML(attMap, helper, "HstFix", false);
    	// The counts are read with 10 as the last argument, matching initProps.
    	log.readLongPropertyXML(attMap, helper, "HstFixNb", 10L);
    	// HstEq
    	log.readBoolPropertyXML(attMap, helper, "HstEq", false);
    	log.readLongPropertyXML(attMap, helper, "HstEqNb", 10L);
    	// HstDef
    	log.readBoolPropertyXML(attMap, helper, "HstDef", false);
    	log.readStringPropertyXML(attMap, helper, "HstDefInt", 
    	        false, "at 0,25,50,75,100");
    	log.readBoolPropertyXML(attMap, helper, "HstDefLeftIncl", 
    	        false);
    }    
	
	/**
	 * Stocke les proprietes d'etat stationnaire d'un GRIFLogical==>XMLChaine.
	 * @param log : Logical a ecrire
	 * @throws IOException erreur ecriture 
	 **/
	public static void writeAttributXML(Logical log, IndentWriter out) throws IOException {
	    // Observed
		log.writePropertyXML(out, "Observed", new CvtBool(false));
		// TS
		for (int i = 0; i < WithEtatStat.PROPERTIES_TSX.length; i++) {
		    log.writePropertyXML(out, WithEtatStat.PROPERTIES_TSX[i], 
		            new CvtBool(false));
		}
		// Chrono
		log.writePropertyXML(out, "Chrono", new CvtBool(false));
		// ConvergenceGrf
		log.writePropertyXML(out, "ConvergenceGrf", new CvtBool(false));
		// DefTime
		log.writePropertyXML(out, "DefTime", new CvtBool(true));
		log.writeStringPropertyXML(out, "Time", false, "");
		log.writePropertyXML(out, "TimeType", new CvtLong(0L));
		log.writeStringPropertyXML(out, "TimeUnit", false, 
		        TimeUnit.HOUR.name());
		
		// Histograms
		log.writePropertyXML(out, "Histo", new CvtBool(false));
		// HstFix
		log.writePropertyXML(out, "HstFix", new CvtBool(false));
		// HstFixNb and HstEqNb use the overload without a value argument, and HstDefInt below uses
		// the string overload without a default.
		log.writePropertyXML(out, "HstFixNb" );
		// HstEq
		log.writePropertyXML(out, "HstEq", new CvtBool(false));
		log.writePropertyXML(out, "HstEqNb" );
		// HstDef
		log.writePropertyXML(out, "HstDef", new CvtBool(false));
		log.writeStringPropertyXML(out, "HstDefInt", false);
		log.writePropertyXML(out, "HstDefLeftIncl", new CvtBool(false));
	}

	/** 
	 * Retourne true si ce Logical contient de l'observation<br>
	 * stationnaire pour les graphes ou les histogrammes.<br>
	 * @param log Logical to retrieve properties
	 **/
	public static boolean withGRIFEtatStat(Logical log) {
	    // Returns on the first TS flag that is set. It returns false when none is set, including
	    // when PROPERTIES_TSX is empty.
	    for (int i = 0; i < WithEtatStat.PROPERTIES_TSX.length; i++) {
	        if (log.getBoolProperty(WithEtatStat.PROPERTIES_TSX[i])) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Ecrit la chaine representant les options.<br>
	 * de l'observation pour le marqueur &lt;ETATSTAT&gt;.<br>
	 * @throws IOException erreur ecriture
	 */
	public static void printESOptionsToMoca(Logical log, Appendable out) throws IOException {
	    // Any of the four histogram kinds yields a single " HST" token.
	    if (log.getBoolProperty("Histo") || log.getBoolProperty("HstFix") || 
	            log.getBoolProperty("HstDef") || 
	            log.getBoolProperty("HstEq")) {
	        out.append(" HST");
	    }
	    if (log.getBoolProperty("Chrono")) {
	        out.append(" CHRO");
	    }
	    if (log.isBoolProperty("ConvergenceGrf")) {
	        out.append(" CVG");
	    }
	    // When DefTime is true, no time token is written. Otherwise the Time text, TimeType and
	    // TimeUnit are converted together by MocaOptions.
	    if (!log.getBoolProperty("DefTime")) {
	        TimeUnit unit = TimeUnit.getUnit(
	        			log.getProperty("TimeUnit").toString());
	        String computeTime = 
	        		MocaOptions.getConvertedComputeString(
	        				(String) log.getProperty("Time"), 
	        				log.getLongProperty("TimeType"), unit);
	        out.append(" ");
	        out.append(computeTime);
	    }
	    // Example: Histo, ConvergenceGrf, DefTime, TS2 and TS5 set and the rest false gives " HST
	    // CVG TS: 2, 5;\n".
	    boolean[] TS = new boolean[9];
	    TS[0] = log.getBoolProperty("TS1");
	    TS[1] = log.getBoolProperty("TS2");
	    TS[2] = log.getBoolProperty("TS3");
	    TS[3] = log.getBoolProperty("TS4");
	    TS[4] = log.getBoolProperty("TS5");
	    TS[5] = log.getBoolProperty("TS6");
	    TS[6] = log.getBoolProperty("TS7");
	    TS[7] = log.getBoolProperty("TS8");
	    TS[8] = log.getBoolProperty("TS9");
		if (TS[0] || TS[1] || TS[2] || TS[3] || TS[4] || TS[5] 
		        || TS[6] || TS[7] || TS[8]) {
	        out.append(" TS: ");
	        
			boolean append = false;
			for(int i = 0; i < TS.length; i++) {
				if (TS[i]) {
					// The append flag puts ", " only between numbers, never before the first one.
					if(append) {
                        out.append(", ");
                    }
                    out.append(Integer.toString(i + 1));
                    append = true;
				}
			}
		}
		// The line is always terminated, so a logical with no options writes just ";\n".
		out.append(";\n");
	}

	/**
	 * decrit au format qui permet la recuperation de l'histogramme au format XML.<br>
	 * @throws IOException erreur ecriture
	 **/ 
	public static void printHistoFormatXML(Logical log, Appendable out) throws IOException {
	    // An unobserved logical produces no histogram lines at all.
	    if (!log.getBoolProperty("Observed")) {
            return;
        }
	    
	    List<Integer> types = getMocaStatList(log);
	    
	    // The name is quoted once and reused for every line written below.
	    String nameInMoca = MocaEngineManager.quote((String) log.getProperty("Name"));
	    // Output is grouped by TS number, then by histogram kind. For example, TS1 and TS3 with
	    // Histo and HstFix (HstFixNb 10) give "HstSt 1 Display", "HstSt 1 FixStep 10", "HstSt 3
	    // Display" and "HstSt 3 FixStep 10", each line followed by the quoted name and " XML".
	    for (Integer numStat : types) {
	        if (log.getBoolProperty("Histo")) {
	            out.append("HstSt ");
	            out.append(String.valueOf(numStat));
	            out.append(" Display ");
	            out.append(nameInMoca);
	            out.append(" XML\n");
	        }
	        if (log.getBoolProperty("HstFix")) {
	            out.append("HstSt ");
	            out.append(String.valueOf(numStat));
	            out.append(" FixStep ");
	            out
	                    .append(((CvtLong) log.getProperty("HstFixNb"))
	                    		.toString());
	            out.append(" ");
	            out.append(nameInMoca);
	            out.append(" XML\n");
	        }
	        if (log.getBoolProperty("HstEq")) {
	            out.append("HstSt ");
	            out.append(String.valueOf(numStat));
	            out.append(" EqProba ");
	            out
	                    .append(((CvtLong) log.getProperty("HstEqNb"))
	                    		.toString());
	            out.append(" ");
	            out.append(nameInMoca);
	            out.append(" XML\n");
	        }
	        if (log.getBoolProperty("HstDef")) {
	            out.append("HstSt ");
	            out.append(String.valueOf(numStat));
	            out.append(" DefineBorne ");
	            String intervals = (String)log.getProperty("HstDefInt");
	            // HstDefLeftIncl must hold a CvtBool, as initProps sets it; a null value would
	            // throw when .Bool() is called.
	            CvtBool leftincl = (CvtBool) log.getProperty("HstDefLeftIncl");
	            out.append(MocaOptions.getConvertedDefinedStep(
	            		intervals, leftincl.Bool()));
	            out.append(" ");
	            out.append(nameInMoca);
	            out.append(" XML\n");
	        }
	    }
	}

	/**
	 * Returns the 1-based numbers of the set TS flags; for example, TS2 and TS9 give [2, 9]. The
	 * list is empty when none is set, and the loop in printHistoFormatXML then writes nothing.
	 */
	private static List<Integer> getMocaStatList(Logical log) {
	    int size = 9;
        boolean[] fullType = new boolean[size];
        int i =0 ;
        fullType[i++] = log.getBoolProperty("TS1");
        fullType[i++] = log.getBoolProperty("TS2");
        fullType[i++] = log.getBoolProperty("TS3");
        fullType[i++] = log.getBoolProperty("TS4");
        fullType[i++] = log.getBoolProperty("TS5");
        fullType[i++] = log.getBoolProperty("TS6");
        fullType[i++] = log.getBoolProperty("TS7");
        fullType[i++] = log.getBoolProperty("TS8");
        fullType[i++] = log.getBoolProperty("TS9");
        
        List<Integer> selectedTypes = new ArrayList<Integer>();
        for (i= 0; i < fullType.length; i++) {
            if (fullType[i]) {
                selectedTypes.add(Integer.valueOf(i+1));
            }
        }
        return selectedTypes;
    }
	
}
