/*
 * Tests the compute manager, which all tests share through one application. A document built from
 * a DAG text by `tree` is computed through the compute command, which hands one action to the
 * manager. The tests check the action's status and results, how a frozen manager holds actions
 * back, the progress threads and the rows of the manager window. They also test the engine-process
 * helpers: stopping a program, feeding its input, and starting it at low priority. `only` finds
 * the single action of a document, `waitEnd` polls until the document has no running action, and
 * `valueAt` reads a probability from the default case.
 */
package Computation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.BDDComputeTypes;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.ComputeManagerPanel;
import Computation.Ihm.ComputeManagerTableModel;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.LogRecorder;
import Tree.TAppl;
import Tree.Import.TImportFileWithAlbizia;
import Util.Action.Action;
import Util.Action.ActionAdapter;
import Util.Action.ActionWithProgress;
import Util.Action.CopyTxtStreamThread;
import Util.Action.ProgressDisplayer;
import Util.Action.ThreadProcess;
import Util.Logging.GRIFMessages;
import com.total.albizia.api.AlbiStore;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The compute manager runs the computations of the documents, one after the other, on the CPUs allowed. */
class ComputeManagerJobsTest
{
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	@Test
	void runsTheComputationOfADocument() throws Exception
	{
		Document doc = tree("Top := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 2e-4;\n");
		ComputeManager manager = __appl.getComputeManager();
		CmdComputeAlbizia cmd = compute(doc);
		Action action = only(manager, doc);
		waitEnd(manager, doc);
		assertEquals(ComputeDriver.ActionStatus.FINISHED, manager.getInfo(action).status);
		// Called without a document, this counts running actions over all documents.
		assertEquals(0, manager.getNbRunningActions());

		// the results are kept in the default case of the document's bank
		CaseAnalysis ca = doc.getResultBank().getDefaultCaseAnalysis();
		// This is the AND of two exponential laws at t = 1: (1 - e^-1e-4)(1 - e^-2e-4) ≈ 1e-4 ×
		// 2e-4 ≈ 2e-8.
		double p = (1 - Math.exp(-1e-4)) * (1 - Math.exp(-2e-4));
		assertEquals(p, valueAt(ca, "Top", 1.0), 1e-15);
		// Undo is possible because `compute` put the command on the document's undo list.
		assertTrue(doc.isCommandUndoPossible());
		assertTrue(cmd.getCACompute().existFile("Result"));
	}

	@Test
	void aFrozenManagerHoldsTheComputationsBack() throws Exception
	{
		Document doc = tree("Top := A | B;\nlaw A constant 1e-3 0;\nlaw B constant 2e-3 0;\n");
		ComputeManager manager = __appl.getComputeManager();
		// `unfreeze` runs in `finally`, so the shared manager cannot stay frozen for the tests
		// that follow.
		manager.freeze();
		try
		{
			compute(doc);
			Action action = only(manager, doc);
			Thread.sleep(1000);
			assertEquals(ComputeDriver.ActionStatus.ADDED, manager.getInfo(action).status);
			// A held action still has the status `ADDED`, and it counts as running for its
			// document.
			assertEquals(1, manager.getNbRunningActions(doc));
		}
		finally
		{
			manager.unfreeze();
		}
		waitEnd(manager, doc);
		// This is the OR of two constants: 1 - 0.999 × 0.998 = 0.002998.
		assertEquals(1 - (1 - 1e-3) * (1 - 2e-3), valueAt(doc.getResultBank().getDefaultCaseAnalysis(), "Top", 8760.0), 1e-15);
	}

	@Test
	void theManagerHearsOfAStartBeforeTheActionRunsAndKeepsNoProgressTimer() throws Exception
	{
		// the compute manager's window, as the program makes it
		EventQueue.invokeAndWait(() -> {
			ComputeManagerPanel panel = new ComputeManagerPanel(__appl);
			panel.doCreate();
			panel.register();
		});
		Document doc = tree("Top := A;\nlaw A constant 1e-3 0;\n");
		ComputeManager manager = __appl.getComputeManager();
		manager.addAction(doc, new ComputationOfUnknownLength());
		waitEnd(manager, doc);
		// The test allows up to 5 s for the `ProgressDisplayer-` threads to end once the
		// computation is over.
		long end = System.currentTimeMillis() + 5_000;
		while (progressTimers() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, progressTimers(), "no progress timer is left once the computation is over");
	}

	@Test
	void aHiddenComputationHeldByAFrozenManagerLeavesTheManagerWindowInOrder() throws Exception
	{
		// The array lets the lambda on the event thread hand the table model back to the test.
		ComputeManagerTableModel[] model = new ComputeManagerTableModel[1];
		EventQueue.invokeAndWait(() -> {
			ComputeManagerPanel panel = new ComputeManagerPanel(__appl);
			panel.doCreate();
			panel.register();
			model[0] = panel.getModel();
		});
		Document doc = tree("Top := A;\nlaw A constant 1e-3 0;\n");
		ComputeManager manager = __appl.getComputeManager();
		// This action does not override `isVisible`, unlike `ComputationOfUnknownLength`, whose
		// override returns true. The test expects only the shown action to become a row of the
		// window.
		Action hidden = new ActionAdapter("hidden")
		{
			@Override
			protected boolean doAction()
			{
				return true;
			}
		};
		Action shown = new ComputationOfUnknownLength();
		manager.freeze();
		manager.addAction(doc, hidden);
		manager.addAction(doc, shown);
		// The manager is unfrozen on the event thread, where the window's model is changed.
		EventQueue.invokeAndWait(manager::unfreeze);
		waitEnd(manager, doc);
		List<Action> rows = new ArrayList<>();
		// The model is read on the event thread, the same thread that updates it.
		EventQueue.invokeAndWait(() -> {
			for (int row = 0; row < model[0].getRowCount(); row++)
				rows.add(model[0].getAction(row));
		});
		assertTrue(rows.contains(shown));
		assertFalse(rows.contains(hidden));
	}

	@Test
	void anEngineProgramStoppedWhileItWritesEndsWithoutAnError() throws Exception
	{
		try (LogRecorder log = LogRecorder.start())
		{
			// `yes` writes without end to `/dev/null` with no input. It is stopped after 300 ms
			// and must end as stopped, with no `IOException` in the log.
			ThreadProcess engine = new ThreadProcess(new String[] { "yes" }, "/dev/null", null, "engine");
			engine.launchAction();
			Thread.sleep(300);
			engine.requestStop();
			engine.join(10_000);
			assertTrue(engine.isFinished() && engine.isStopped());
			assertFalse(log.contains("IOException"), log.toString());
		}
	}

	@Test
	void anEngineProgramGetsTheEndOfTheTextSentToItsInput() throws Exception
	{
		File out = new File(ApplStarter.newFolder("engine"), "out.txt");
		// `cat` copies the text given as its input into the output file. Both lines must arrive,
		// and the program must end once the input is read to its end.
		ThreadProcess engine = new ThreadProcess(new String[] { "cat" }, out.getPath(), new BufferedReader(new StringReader("trace off;\nexit;\n")), "engine");
		engine.launchAction();
		engine.join(10_000);
		assertTrue(engine.isResultOK(), "the program has read its input to the end and ended");
		assertEquals(List.of("trace off;", "exit;"), Files.readAllLines(out.toPath()));
	}

	@Test
	void aProgramStartedAtLowPriorityGetsItsArgumentWholeAndWritesToTheFileGiven() throws Exception
	{
		File dir = ApplStarter.newFolder("low");
		File program = new File(dir, "engine");
		Files.writeString(program.toPath(), "#!/bin/sh\necho \"$1\"\nnice\n");
		assertTrue(program.setExecutable(true));
		File out = new File(dir, "out.txt");
		// an argument with spaces and shell signs reaches the program as it is
		CopyTxtStreamThread.runProcessBatch(new String[] { program.getPath(), "two words; echo $HOME" }, null, out);
		assertEquals(List.of("two words; echo $HOME", "19"), linesWritten(out, 2));
	}

	/** Shown in the manager, its progress indeterminate while it runs, as the engines' computations are. */
	private static final class ComputationOfUnknownLength extends ActionAdapter implements ActionWithProgress
	{
		/**
		 * `doAction` uses this without a null check, so the manager must call
		 * `setProgressDisplayer` before the action runs.
		 */
		private ProgressDisplayer _progress;

		ComputationOfUnknownLength()
		{
			super("unknown length");
		}

		@Override
		public void setProgressDisplayer(ProgressDisplayer displayer)
		{
			_progress = displayer;
		}

		@Override
		public boolean isVisible()
		{
			return true;
		}

		@Override
		protected boolean doAction()
		{
			// The progress is indeterminate for the 500 ms the action runs, and is reset before it
			// returns. An interrupt ends the action with false.
			_progress.setIndeterminate(true);
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				return false;
			}
			_progress.setIndeterminate(false);
			return true;
		}
	}

	/** The lines a program started without waiting has written to a file, once it has written the number expected. */
	private static List<String> linesWritten(File file, int count) throws Exception
	{
		// The method polls every 50 ms, for up to 10 s, until the file exists and holds at least
		// `count` lines. It then waits 200 ms more, and returns an empty list if the file never
		// appeared.
		long end = System.currentTimeMillis() + 10_000;
		while ((!file.exists() || Files.readAllLines(file.toPath()).size() < count) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		Thread.sleep(200);
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	private static long progressTimers()
	{
		// Counts the live threads whose names start with `ProgressDisplayer-`.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("ProgressDisplayer-")).count();
	}

	/** Imports a fault tree written in the boolean engine's text format. */
	private static Document tree(String text) throws Exception
	{
		File dag = new File(ApplStarter.newFolder("compute"), "tree.dag");
		Files.writeString(dag.toPath(), text);
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		return doc;
	}

	/** Asks for the computation as the compute action does: the command hands it to the compute manager. */
	private static CmdComputeAlbizia compute(Document doc)
	{
		// No parent window is given.
		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setDisplayError(false);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return cmd;
	}

	private static Action only(ComputeManager manager, Document doc)
	{
		Action found = null;
		for (Action action : manager.getActions())
		{
			// Documents are compared by identity. A second action for the same document fails the
			// test.
			if (manager.getInfo(action)._doc == doc)
			{
				assertEquals(null, found, "one computation per request");
				found = action;
			}
		}
		assertNotNull(found, "the computation is in the manager");
		return found;
	}

	private static void waitEnd(ComputeManager manager, Document doc) throws InterruptedException
	{
		// The method polls every 50 ms for up to 60 s, and the final assertion fails if the
		// document still has a running action.
		long end = System.currentTimeMillis() + 60_000;
		while (manager.getNbRunningActions(doc) > 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, manager.getNbRunningActions(doc), "the computation ends");
	}

	/** Probability of failure of an event at a time, from the results. */
	private static double valueAt(CaseAnalysis ca, String event, double time)
	{
		for (CATarget target : ca.getAllTargets(100))
		{
			if (!event.equals(target.toString()))
				continue;
			// Time points match within 1e-9. If no target has the event's name, the method throws
			// an `AssertionError`.
			CAResult<?> result = ca.getCAResult(100, BDDComputeTypes.PR, target);
			for (Object point : result)
			{
				CAPointTimeValue pt = (CAPointTimeValue) point;
				if (Math.abs(pt.getTimeInDouble() - time) < 1e-9)
					return pt.getValue();
			}
		}
		throw new AssertionError("no result for " + event + " at t=" + time);
	}
}
