package Bool.Computation;

import Bool.Doc.DagVariable;
import Bool.Doc.BooleanManagerUtils;
import Bool.Res.ResAralia;

import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;

import com.total.albizia.api.AlbiStore;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration of the computations of the failure frequency w (UFI) and of the Birnbaum
 * importance factor (MIF) for the engine.
 *
 * The algorithms of the MIF are numbered as stored in the options ("Aralia"/"MIFTypeMIF",
 * "MIFTypeUFIInit", "MIFTypeUFINormal"): 0 exact on the BDD, 1 on the minimal cut sets (rare
 * events), 2 on the minimal cut sets (upper bound).
 *
 * When w is computed "without initiators" ("Aralia"/"UFIWithoutInit"), only the events marked as
 * initiators ("Initiator") start a failure of the system: the other events (the enablers) are
 * given the DAG attribute {@link AlbiStore#ATTR_UFI_WITHOUT}, read back with the results.
 */
public final class UFIMIFOptionConfigurator
{
	/** MIF computed exactly on the BDD. */
	public static final long	MIF_ALGO_BDD			= 0L;
	/** MIF computed on the minimal cut sets (rare event approximation). */
	public static final long	MIF_ALGO_CUTS_RARE		= 1L;
	/** MIF computed on the minimal cut sets (upper bound). */
	public static final long	MIF_ALGO_CUTS_UPPER		= 2L;

	/** The algorithms, in the order of the combos. */
	public static final long[]	MIF_ALGOS				= { MIF_ALGO_BDD, MIF_ALGO_CUTS_RARE, MIF_ALGO_CUTS_UPPER };

	private UFIMIFOptionConfigurator()
	{
	}

	/**
	 * @param algo number of an algorithm of the MIF
	 * @return its name
	 */
	public static String getMIFAlgoName(final Long algo)
	{
		// Null and any unknown number are both named as the exact BDD algorithm.
		final long a = algo == null ? MIF_ALGO_BDD : algo.longValue();
		if (a == MIF_ALGO_CUTS_RARE)
			return ResAralia.getString("DLG_DATABOX_MIF_ALGO_CUTS_RARE");
		if (a == MIF_ALGO_CUTS_UPPER)
			return ResAralia.getString("DLG_DATABOX_MIF_ALGO_CUTS_UPPER");
		return ResAralia.getString("DLG_DATABOX_MIF_ALGO_BDD");
	}

	/**
	 * Completes the options of the computation of w, of the MIF and of the cut sets, and gives
	 * the variables that must not start a failure (their w is not counted in the w of the systems).
	 * When no algorithm of the MIF is chosen by the user ("MIFManualAlgoMIF" off), the exact one is
	 * used. When w is computed without initiators, the cut sets are computed with their frequency
	 * the same way.
	 *
	 * @param helper the helper of the model
	 * @param options the computation options (completed)
	 * @return the variables that are not initiators, empty when w is computed normally
	 */
	public static List<Logical> configureUFIMIFAndCutsets(final BoolComputeHelper helper, final OptionsToolsInterface options)
	{
		// This writes into the given options: without a manual choice, any stored MIF algorithm is
		// replaced by the exact one.
		if (!options.isProperty("Aralia", "MIFManualAlgoMIF"))
			options.setProperty("Aralia", "MIFTypeMIF", MIF_ALGO_BDD);
		final List<Logical> withoutInit = new ArrayList<>();
		// Without UFIWithoutInit the list is empty, and nothing is written into the DAG.
		if (!options.isProperty("Aralia", "UFIWithoutInit"))
			return withoutInit;
		final List<Logical> leaves = new ArrayList<>();
		boolean withInitiator = false;
		for (Iterator<? extends Logical> it = helper._mng.iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			// Only DAG variables with a name can carry the attribute, so all others are skipped.
			if (!(log instanceof DagVariable) || ((DagVariable) log).getVariableName() == null)
				continue;
			// Initiators are tested first, so an initiator is never excluded, whatever its flags.
			if (log.isBoolProperty("Initiator"))
				withInitiator = true;
			else if (log.matchFlag(4L))
				leaves.add(log);
		}
		// Without any initiator, every event starts the failures: nothing is excluded.
		if (withInitiator)
			withoutInit.addAll(leaves);
		return withoutInit;
	}

	/**
	 * Writes the DAG attribute of the variables that are not initiators.
	 *
	 * @param writer the DAG
	 * @param ufiWithoutLog the variables (from {@link #configureUFIMIFAndCutsets})
	 * @param ca the case analysis
	 * @throws IOException on a writing error
	 */
	public static void writeAttributesUFIWithout(final Writer writer, final List<Logical> ufiWithoutLog,
			final BDDDefaultCaseAnalysis ca) throws IOException
	{
		// Nothing is written, not even the header, when no variable is excluded.
		if (ufiWithoutLog == null || ufiWithoutLog.isEmpty())
			return;
		writer.write("\n/* Events that are not initiators */\n");
		// The cast holds for lists from configureUFIMIFAndCutsets, which keeps only DagVariables.
		for (Logical log : ufiWithoutLog)
			BooleanManagerUtils.printAttribut(writer, ((DagVariable) log).getVariableName(), AlbiStore.ATTR_UFI_WITHOUT, "true");
	}
}
