package Petri12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.ComputeDriver;
import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.TableLog.PanelEditLog;

import Petri.Doc.PLogPlace;
import Petri.Doc.PNetManager;
import Petri.Doc.PSimulator;
import Petri.Simul.CentralizedSimul;

import Petri12.Doc.QLogVar;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.Simul.QLaunchSimuAction;
import Petri12.SimulLog.Actions.RunUntilSimulAction;
import Petri12.SimulLog.Asserts.AssertAction;
import Petri12.SimulLog.LogSimulTestCase;

import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Petri nets: the interactive step-by-step simulation and the test scenarios played on it. */
class SimulationJobsTest
{
	/**
	 * All the tests of the class share this program. Each test leaves it in create mode, so the
	 * next one starts on its own net.
	 */
	private static QAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Petri12", QAppl::new);
		followModesAsTheViewDoes();
	}

	private Document _doc;
	private QLogVar _koV;
	private PLogPlace _up;

	/** Up --Fail (10 h)--> Down --Repair (5 h)--> Up, with KoV = 1 while down */
	private Document newRepairableNet() throws Exception
	{
		_doc = __appl.selectedNew();
		QToolPlace up = Nets.place(_doc, "Up", 1, 50, 50);
		QToolTrans fail = Nets.trans(_doc, "Fail", "drc(10)", 100, 100);
		QToolPlace down = Nets.place(_doc, "Down", 0, 50, 150);
		QToolTrans repair = Nets.trans(_doc, "Repair", "drc(5)", 0, 100);
		// These arcs close the cycle Up -> Fail -> Down -> Repair -> Up.
		Nets.arcs(_doc, up, fail, down, repair, up);
		_koV = Nets.addData(_doc, new QLogVar("KoV", 0L));
		assertTrue(Nets.setCode(_doc, fail, "MsgOut", "KoV = 1", Nets.ASSIGNMENTS));
		assertTrue(Nets.setCode(_doc, repair, "MsgOut", "KoV = 0", Nets.ASSIGNMENTS));
		_up = (PLogPlace) Nets.log(_doc, up);
		return _doc;
	}

	/**
	 * Headless there is no view, and it is the view that starts the simulation when the mode becomes
	 * "simul" and stops it when the mode goes back to "create" (PView.modeChanged). This listener on
	 * the program's modes does the same steps: check the net, launch the engine on it
	 * (QLaunchSimuAction, which the view runs in a wait box), initialise and start the simulation.
	 */
	private static void followModesAsTheViewDoes()
	{
		__appl.getModes().addChangeListener(e -> {
			Document doc = __appl.getDocument();
			PNetManager mng = (PNetManager) doc.getLogicalManager();
			String mode = __appl.getCurrentMode().getID();
			// PAppl.modeChanged sets the document's mode before it calls the view
			doc.setDocMode(mode);
			// Any running simulation is stopped first, so entering "simul" again always starts
			// from the initial marking.
			if (mng.getSimulator() != null)
				mng.stopSimulation();
			if (!mode.equals("simul"))
				return;
			GRIFMessages err = new GRIFMessages();
			// Only errors stop the launch. A net with warnings alone is still simulated.
			if (!mng.isCorrect(err, doc.getDocOptions()) && err.containsErrors())
				return;
			QLaunchSimuAction launch = new QLaunchSimuAction((QDoc) doc, null);
			launch.launchAction();
			if (launch.isResultOK() && mng.initSimulation())
				mng.startSimulation();
		});
	}

	/** Runs a simulation action of the program as its toolbar button does, and waits for its thread. */
	private static void press(String action) throws Exception
	{
		((javax.swing.Action) __appl.getAction(action)).actionPerformed(new java.awt.event.ActionEvent(__appl, 0, action));
		CentralizedSimul central = __appl.getSimul();
		// The wait is at most 500 times 10 ms, about 5 s, before the action counts as still
		// running.
		for (int i = 0; i < 500 && central.hasActiveThread(); i++)
			Thread.sleep(10);
		assertFalse(central.hasActiveThread(), action + " still running");
	}

	private double koV()
	{
		return _koV.getValue();
	}

	@Test
	void firesStepsGoesBackAndForwardAndBackToTheInitialState() throws Exception
	{
		newRepairableNet();
		press("simulStart");
		PSimulator sim = __appl.getSimul().getSimul();
		assertNotNull(sim);
		assertEquals(0, sim.getCurrentTime());
		assertEquals("Fail", sim.getNextTransInSheduler().getProperty("Name"));

		// Fail fires at 10, Repair at 10 + 5 = 15, and Fail again at 15 + 10 = 25.
		press("simulGoNext");
		assertEquals(10, sim.getCurrentTime(), 1e-9);
		assertEquals(0, _up.getSimulJets());
		assertEquals(1, koV());
		press("simulGoNext");
		assertEquals(15, sim.getCurrentTime(), 1e-9);
		assertEquals(1, _up.getSimulJets());
		assertEquals(0, koV());
		press("simulGoNext");
		assertEquals(25, sim.getCurrentTime(), 1e-9);
		assertEquals(1, koV());

		// One step back undoes the second Fail: the time is 15 and Up is marked again. The undone
		// step stays available forward.
		press("simulGoBackard");
		assertEquals(15, sim.getCurrentTime(), 1e-9);
		assertEquals(1, _up.getSimulJets());
		assertEquals(0, koV());
		assertTrue(sim.withForward());
		press("simulGoForward");
		assertEquals(25, sim.getCurrentTime(), 1e-9);
		assertEquals(0, _up.getSimulJets());

		press("simulGoInitialState");
		assertEquals(0, sim.getCurrentTime(), 1e-9);
		assertEquals(1, _up.getSimulJets());
		assertEquals(0, koV());

		// Stopping brings Up back to its initial marking.
		press("simulStop");
		assertFalse(sim.isSimulable());
		assertEquals(1, _up.getSimulJets());
	}

	@Test
	void playsATestScenarioAndReportsAFailedAssertion() throws Exception
	{
		newRepairableNet();
		// as the "add" button of the test-case table does
		LogSimulTestCase tc = new LogSimulTestCase();
		((CvtLong) tc.getProperty("ID")).setValue(1);
		tc.setProperty("Name", tc.getBaseName() + 1);
		Nets.addData(_doc, tc);
		RunUntilSimulAction until = new RunUntilSimulAction();
		// At 12 the machine failed at 10 and is not repaired before 15, so KoV is 1 and the
		// assertion holds.
		until.setProperty(RunUntilSimulAction.PROP_TIME, new FormatLogicals("12"));
		until.compile(_doc, tc);
		tc.getActions().add(until);
		AssertAction down = new AssertAction();
		down.setProperty(AssertAction.PROP_EXPR, new FormatLogicals("KoV == 1"));
		down.compile(_doc, tc);
		tc.getActions().add(down);

		GRIFMessages msgs = new GRIFMessages();
		assertEquals(ComputeDriver.ActionStatus.SUCCESS, tc.play(msgs), msgs.toString());
		assertTrue(msgs.isEmpty(), msgs.toString());
		assertFalse(__appl.getMocaSimulationHelper().isRunning(), "the scenario stops the simulation it started");

		// at 16 h the repair (10 + 5 h) is done: KoV is 0 again, the assertion fails
		until.setProperty(RunUntilSimulAction.PROP_TIME, new FormatLogicals("16"));
		msgs = new GRIFMessages();
		assertEquals(ComputeDriver.ActionStatus.FAILED, tc.play(msgs));
		assertTrue(msgs.containsErrors(), msgs.toString());
		assertEquals(ComputeDriver.ActionStatus.FAILED, down.getStatus());
		// Each play adds one history entry: the first succeeded and the second failed.
		assertEquals(2, tc.getHistory().size());
		assertEquals(ComputeDriver.ActionStatus.SUCCESS, tc.getHistory().get(0).getStatus());
		assertEquals(ComputeDriver.ActionStatus.FAILED, tc.getHistory().get(1).getStatus());
	}

	@Test
	void theDeleteKeyRemovesNoVariableDuringASimulation() throws Exception
	{
		newRepairableNet();
		QLogVar spare = Nets.addData(_doc, new QLogVar("Spare", 0L));
		press("simulStart");
		assertEquals("simul", __appl.getCurrentMode().getID());
		// This one-element array lets the lambda run on the event thread hand the panel back.
		PanelEditLog[] panel = new PanelEditLog[1];
		try
		{
			EventQueue.invokeAndWait(() -> {
				panel[0] = (PanelEditLog) __appl.createPanelInfo("DLG_EDIT_VAR");
				assertTrue(panel[0].select(spare));
				// the Delete key on the table of the variables, Spare selected
				for (KeyListener l : panel[0].getTable().getKeyListeners())
					l.keyPressed(new KeyEvent(panel[0].getTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			});
			assertTrue(_doc.getLogicalManager().containsData(spare));
		}
		finally
		{
			// This runs even when an assertion failed, so the shared program goes back to create
			// mode and the panel is disposed.
			press("simulStop");
			if (panel[0] != null)
				EventQueue.invokeAndWait(panel[0]::trash);
		}
	}
}
