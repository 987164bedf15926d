package Markov;

import Cvt.Appl;
import Cvt.DefaultArgumentReader;

import Util.Exception.GrifException;

/**
 * Reader of the arguments of the Markov application: the common arguments, plus "-empiric" which
 * runs the application with the console (see {@link MAppl#prepare(String[])}).
 */
public class MarkovArgumentReader extends DefaultArgumentReader {

	/** Argument of the command line: -empiric */
	public static final String EMPIRIC_ARG = "-empiric";

	public MarkovArgumentReader(Appl appl, String[] args) {
		super(appl, args);
	}

	/**
	 * "-empiric" takes no value: it is kept among the arguments read, and the console is asked
	 * for. The other arguments go to the parent reader.
	 */
	@Override
	protected int readArgument(String[] args, int currentIdx) throws GrifException {
		// Matched ignoring case, so "-EMPIRIC" is read as well.
		if (args[currentIdx].equalsIgnoreCase(EMPIRIC_ARG)) {
			_mapArguments.put(EMPIRIC_ARG, Boolean.TRUE);
			// A JVM-wide system property, so it stays set for the rest of the run.
			System.setProperty("console", "true");
			// One argument consumed, since "-empiric" takes no value after it.
			return 1;
		}
		return super.readArgument(args, currentIdx);
	}

	/**
	 * @return true if the application was started with "-empiric"
	 */
	public boolean isEmpiric() {
		// Without the argument the key is missing and this gives false.
		return Boolean.TRUE.equals(_mapArguments.get(EMPIRIC_ARG));
	}
}
