/*
 * Holds the Markov option keys and defines their defaults. addOptions registers a PeriodProfiler
 * for MPeriod values and defines each "Mark" property on the given options tool;
 * MApplOptionsCreator calls it after defining its own document properties, and its option items
 * read and edit several of these keys.
 */
package Markov;

import Markov.Doc.MPeriod;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Time.ComputationTimeUtil;

public class MarkOptions {

	public static void addOptions(OptionsToolsInterface optTools) {
		optTools.addOptionToolsProfiler(MPeriod.class, new PeriodProfiler());
		// The time range is built from the strings "0", "8760" and "24" as from, to and step.
		optTools.defineProperty(MARKOV, TIMES,ComputationTimeUtil.createFromToStepOpt("0", "8760","24"));
		optTools.defineProperty(MARKOV, PERIOD,new MPeriod());
		optTools.defineProperty(MARKOV, MULTIACTIVATED,new Boolean(false));
		// This definition sets the document default ratio to 0.01; the ratio only applies while
		// AUTO_DTRATIO is false.
		optTools.defineProperty(MARKOV, DTRATIO,new Double(0.01));
		optTools.defineProperty(MARKOV, AUTO_DTRATIO , new Boolean(true));
		optTools.defineProperty(MARKOV, EPSILON,new Double(1e-10));
		
		optTools.defineProperty(MARKOV, EPSILONXPR,new Double(1e-09));
		// The result selectors below all start unselected.
		optTools.defineProperty(MARKOV, EFF ,new Boolean(false));
		optTools.defineProperty(MARKOV, UNEFF,new Boolean(false));
		optTools.defineProperty(MARKOV, AVAIL,new Boolean(false));
		optTools.defineProperty(MARKOV, UNAVAIL,new Boolean(false));
		optTools.defineProperty(MARKOV, W,new Boolean(false));
		optTools.defineProperty(MARKOV, LBDEQ,new Boolean(false));
		optTools.defineProperty(MARKOV, WITH_SUM_AND_MEAN,new Boolean(false));//sum-avg columns are present or not
		// Initial efficiency, availability and LbdEq values start at zero, and the state count at
		// 0.
		optTools.defineProperty(MARKOV, INITIAL_EFFICIENCY,new Double(0));
		optTools.defineProperty(MARKOV, INITIAL_AVAILABILITY,new Double(0));
		optTools.defineProperty(MARKOV, INITIAL_LBDEQ,new Double(0));
		optTools.defineProperty(MARKOV, NB_STATES,new Long(0));
		
	}

	/**
	 * Group name shared by every property defined in addOptions and by the Markov option items.
	 */
	public static final String MARKOV = "Mark";
	public static final String TIMES = "Times";
	public static final String PERIOD = "Period";
	public static final String MATRIXES = "Matrixes";
	public static final String MULTIACTIVATED = "Multi";

	public static final String DTRATIO = "Dtratio";
	public static final String AUTO_DTRATIO = "DtratioAuto";
	
	public static final String EPSILON = "Epsilon";
	public static final String EPSILONXPR = "EpsilonXPR";
	
	public static final String EFF = "Eff";
	public static final String UNEFF = "UuEff";
	public static final String AVAIL  = "Avail";;
	public static final String UNAVAIL= "UnAvail";;
	public static final String W= "W";
	public static final String LBDEQ ="LbdEq";
	
	public static final String WITH_SUM_AND_MEAN ="SumAndAvg";
	
	public static final String INITIAL_EFFICIENCY = "InitialEff";
	public static final String INITIAL_AVAILABILITY = "InitialAvail";
	public static final String INITIAL_LBDEQ = "InitialLbdEq";
	
	public static final String NB_STATES ="NbStates";
}
