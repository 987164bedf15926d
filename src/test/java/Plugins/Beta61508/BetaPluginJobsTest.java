package Plugins.Beta61508;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Plugins.Beta61508.Enum.BetaFailureType;
import SIL.Cmd.SCmdBDDVarChange;
import SIL.Cmd.SCmdCompute;
import SIL.Cmd.SCmdCreateSSIF;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Ihm.SArch.SPartPanel;
import SIL.SAppl;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;

import java.awt.EventQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The beta-61508 plug-in: the common cause factors of IEC 61508-6 annex D (scores of table D.1,
 * factors of tables D.4 and D.5), and the definition of the beta of a SIL part by the plug-in, as
 * the architecture panel of the SIL does.
 */
class BetaPluginJobsTest
{
	private static SAppl __appl;

	/**
	 * A Runnable whose body may throw checked exceptions, so test bodies can throw them from the
	 * event thread.
	 */
	interface Job
	{
		void run() throws Exception;
	}

	/**
	 * Runs the job on the AWT event thread and waits for it to finish. Whatever the job throws is
	 * rethrown on the test thread, so a failed assertion fails the test instead of staying on the
	 * event thread.
	 */
	static void onEdt(Job job) throws Exception
	{
		// One-element array because the lambda can only write through an effectively final local.
		Throwable[] err = new Throwable[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Throwable e)
			{
				err[0] = e;
			}
		});
		if (err[0] instanceof Exception)
			throw (Exception) err[0];
		if (err[0] != null)
			throw (Error) err[0];
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Started once for the class, on the event thread; every test shares this application.
		onEdt(() -> __appl = ApplStarter.start("SIL", SAppl::new));
	}

	/** Measures of table D.1 applied: the X and Y scores given. */
	private static BetaLogProps scores(BetaLogProps.Nature nature, double x, double y, double z)
	{
		BetaLogProps props = new BetaLogProps();
		props.setProperty(BetaLogProps.PROP_NATURE, nature);
		props.setProperty(BetaLogProps.PROP_Z, new CvtFloat(z));
		props.setProperty(BetaLogProps.PREFIX_CHECKED + "SEPARATION_1", new CvtBool(true));
		props.setProperty(BetaLogProps.PREFIX_X + "SEPARATION_1", new CvtFloat(x));
		props.setProperty(BetaLogProps.PREFIX_Y + "SEPARATION_1", new CvtFloat(y));
		// a measure not applied does not count
		props.setProperty(BetaLogProps.PREFIX_X + "DIVERSITY_1", new CvtFloat(100));
		return props;
	}

	@Test
	void factorsOfTheStandard()
	{
		// table D.4: S = X + Y gives beta, SD = X (Z + 1) + Y gives betaD; sensors/final elements
		// then logic solvers
		double[][] bands = { { 10, 20, 0.10, 0.05 }, { 30, 15, 0.05, 0.02 }, { 40, 30, 0.02, 0.01 }, { 100, 20, 0.01, 0.005 } };
		for (double[] band : bands)
		{
			assertEquals(band[2], scores(BetaLogProps.Nature.SF, band[0], band[1], 0).getBetaInt(BetaFailureType.DU), 1e-12,
					"S = " + (band[0] + band[1]));
			assertEquals(band[3], scores(BetaLogProps.Nature.LS, band[0], band[1], 0).getBetaInt(BetaFailureType.DU), 1e-12);
		}
		// X = 20, Y = 10, Z = 1: S = 30 (10 %), SD = 50 (5 %)
		BetaLogProps props = scores(BetaLogProps.Nature.SF, 20, 10, 1);
		assertEquals(0.10, props.getBetaInt(BetaFailureType.DU), 1e-12);
		assertEquals(0.05, props.getBetaInt(BetaFailureType.DD), 1e-12);
		// table D.5: 1oo2 1, 1oo3 0.5, 2oo3 1.5, 3oo4 1.75, in percent
		double[][] moon = { { 1, 2, 10 }, { 1, 3, 5 }, { 2, 3, 15 }, { 3, 4, 17.5 } };
		for (double[] kn : moon)
			assertEquals(kn[2], props.getBeta(BetaFailureType.DU, (int) kn[0], (int) kn[1]).Float(), 1e-9,
					(int) kn[0] + "oo" + (int) kn[1]);
	}

	@Test
	void theBetaOfTheSensorsOfASifComesFromThePlugin() throws Exception
	{
		onEdt(() -> {
			Document doc = __appl.selectedNew();
			SCmdCreateSSIF create = new SCmdCreateSSIF(doc);
			try
			{
				create.firstdo();
			}
			catch (NullPointerException e)
			{
				// without a window the command ends on the selection of the SIF in the view
				if (__appl.getView() != null)
					throw e;
			}
			// The test relies on the SIF already being created when the exception above is raised.
			SSIF sif = (SSIF) create.getCreatedLog();
			SPart sensors = sif.getPart(SPart.PartID.SENSORS);
			CmdArray cmds = new CmdArray(doc);
			SPartPanel.createSon(doc, cmds, sensors, 1);
			new SCmdBDDVarChange(doc, sensors, SPart.PROP_PART_ACTIVATE_CCF, new CvtBool(true)).firstdo();

			// the architecture panel: "beta by the plug-in" asks the plug-in for its values, then
			// chooses it for the group beta / betaD
			Command define = PluginManager.getInstance().getDefineActionCmd(BetaPlugin.PLUGIN_ID, sensors, "beta",
					scores(BetaLogProps.Nature.SF, 30, 20, 0));
			assertNotNull(define);
			define.firstdo();
			String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(sensors.getDataType(), "beta");
			// The values are written first; the choice key then names the plug-in, and the part
			// ends locked by it (checked at the end).
			new CmdLogChgPluginDefineProperty(doc, sensors, choiceKey, BetaPlugin.PLUGIN_ID).firstdo();
			assertEquals(BetaPlugin.PLUGIN_ID, sensors.getProperty(choiceKey));
			// S = 50: 5 % for the sensors, 1oo2
			assertEquals(5.0, ((CvtFloat) sensors.getProperty("beta")).Float(), 1e-9);
			assertEquals(5.0, ((CvtFloat) sensors.getProperty("betaDD")).Float(), 1e-9);

			SCmdCompute compute = new SCmdCompute(doc, false);
			// Blocking so the result exists when firstdo returns; no error dialog without a
			// window.
			compute.setBlocking(true);
			compute.setDisplayError(false);
			compute.firstdo();
			assertFalse(compute.noEffect());
			// as the 5 % of the SIL menu (see SIL.SilJobsTest): the CCF of the sensors counts
			double x = 5e-7 * 8760;
			double beta = 0.05;
			double pfd = 1 - (1 - 5e-4) * (2 * g((2 + beta) * x) - g((3 + beta) * x));
			assertEquals(pfd, sif.getPFDorPFH(), 1e-9);
			assertTrue(sensors.isLockedByPlugin("beta"));
		});
	}

	/**
	 * g(y) = (1 - e^-y) / y, the mean of e^-t over [0, y]. It is 0/0 (NaN) at y = 0, so only
	 * positive arguments are passed.
	 */
	private static double g(double y)
	{
		return (1 - Math.exp(-y)) / y;
	}
}
