/*
 * Writes a small fault tree as Aralia-format text, imports it into a new document and computes it
 * twice: once with the Monte Carlo command, and once with the boolean engine as the exact
 * reference. The Monte Carlo unavailability must stay within four standard errors of the exact
 * probability at three times. The Monte Carlo unreliability must never decrease and never fall
 * below that unavailability. The helpers below look results up by engine ID and by time.
 */
package Tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.BDDComputeTypes;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Document;
import Moca.Computation.CmdComputeMoca;
import Moca.Computation.MocaComputeType;
import Tree.Import.TImportFileWithAlbizia;
import Util.Logging.GRIFMessages;
import com.total.albizia.api.AlbiStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fault trees: the Monte Carlo computation (engine program Moca) of a tree against the boolean engine. */
class FaultTreeMonteCarloTest
{
	/**
	 * Number of Monte Carlo histories, also used as the divisor of the standard error; with p =
	 * 0.0125, sd = sqrt(0.0125 * 0.9875 / 100000) ≈ 3.5e-4, so the tolerance is about 1.4e-3.
	 */
	private static final long	HISTORIES	= 100000L;

	private static TAppl		__appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	@Test
	void monteCarloUnavailabilityMatchesTheBooleanEngine() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("tree-mc"), "tree.dag");
		Files.writeString(dag.toPath(), "Top := G1 | G2;\nG1 := A & B;\nG2 := @(2,[B, C, D]);\n"
				+ "law A exponential 1e-4;\nlaw B GLM 0.01 2e-4 0.1;\nlaw C exponential 3e-4;\nlaw D constant 1e-3 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		doc.getDocOptions().setProperty("Moca", "NbrHistory", HISTORIES);

		CmdComputeMoca moca = new CmdComputeMoca(doc, (java.awt.Window) null);
		moca.setBlocking(true);
		moca.setDisplayError(false);
		moca.firstdo();
		CaseAnalysis mca = moca.getCACompute();
		CAResult<?> unavail = result(mca, "'UnAvail.Top'", MocaComputeType.STAT_TYPE1);
		CAResult<?> unreliab = result(mca, "'UnReliab.Top'", MocaComputeType.STAT_TYPE1);
		// The message supplier runs only when the assertion fails, so the engine's error file is
		// read just in that case.
		assertNotNull(unavail, () -> "no Monte Carlo result; engine errors: " + stdErr(mca));
		assertNotNull(unreliab, () -> "no Monte Carlo result; engine errors: " + stdErr(mca));

		CmdComputeAlbizia albizia = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		albizia.setBlocking(true);
		albizia.setDisplayError(false);
		albizia.firstdo();
		CAResult<?> exact = result(albizia.getCACompute(), "Top", BDDComputeTypes.PR);
		assertNotNull(exact);

		// the unavailability at 0, 4380 h and 8760 h within 4 standard errors of the boolean engine's value
		for (double t : new double[] { 0, 4380, 8760 })
		{
			double p = at(exact, t);
			// When p is 0 or 1 the standard error is 0; the added 1e-9 keeps the tolerance above
			// zero.
			double sd = Math.sqrt(p * (1 - p) / HISTORIES);
			assertEquals(p, at(unavail, t), 4 * sd + 1e-9, "unavailability of Top at " + t);
		}
		assertEquals(0.01253, at(exact, 8760), 2e-4);
		// the unreliability: failed at least once since 0, so never below the unavailability and never decreasing
		double last = 0;
		// Every point must also have an unavailability point at the same time, since at throws
		// when a time is missing.
		for (Object o : unreliab)
		{
			CAPointTimeValue pt = (CAPointTimeValue) o;
			assertTrue(pt.getValue() >= last && pt.getValue() >= at(unavail, pt.getTimeInDouble()), "unreliability " + pt);
			last = pt.getValue();
		}
		assertTrue(last > 10 * at(unavail, 8760), "unreliability at 8760 h: " + last);
	}

	/**
	 * Returns the result of the first target whose engine ID equals the given text exactly, quotes
	 * included, or null when none matches.
	 */
	private static CAResult<?> result(CaseAnalysis ca, String engineID, Object type)
	{
		for (CATarget tgt : ca.getAllTargets(100))
		{
			if (tgt.getEngineID().equals(engineID))
				return ca.getCAResult(100, type, tgt);
		}
		return null;
	}

	/**
	 * Times match within 1e-6; a missing time fails the test rather than returning a default.
	 */
	private static double at(CAResult<?> res, double t)
	{
		for (Object o : res)
		{
			CAPointTimeValue pt = (CAPointTimeValue) o;
			if (Math.abs(pt.getTimeInDouble() - t) < 1e-6)
				return pt.getValue();
		}
		throw new AssertionError("no value at " + t);
	}

	/**
	 * ISO-8859-1 maps every byte to a character, so decoding cannot fail; any other exception
	 * becomes the message text instead.
	 */
	private static String stdErr(CaseAnalysis ca)
	{
		try
		{
			return Files.readString(ca.getFile("StdErr").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
