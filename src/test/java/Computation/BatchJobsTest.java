/*
 * Sweeps a parameter through a batch folder of the result bank. Each case has a model modifier
 * that sets `lA` to one value, and the test checks the case results, undo and redo, and a save and
 * reopen. Changing `lA` in the reopened model does not change the recomputed results, because each
 * case's modifier sets its own value. A second test checks that the automatic batch does nothing
 * when the model has no parameter. `computeBatch` starts a batch and waits on the compute manager
 * of the application that all tests share.
 */
package Computation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Computation.BDDComputeTypes;
import Computation.Bank.CmdAddBankObject;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdAutoBatchLaunch;
import Computation.Batch.DefaultModelModifier;
import Computation.Batch.ModelModifiers;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Tree.TAppl;
import Tree.Import.TImportFileWithAlbizia;
import Util.Bean.CvtFloat;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import com.total.albizia.api.AlbiStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A batch of computations: a parameter swept over values, one case per value, computed one after the other. */
class BatchJobsTest
{
	/**
	 * This is the mission end, the only time at which results are read.
	 */
	private static final double T = 8760.0;

	/**
	 * One application is started once for all tests, with one compute manager.
	 */
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	@Test
	void sweepsAParameterOverItsValues() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("batch"), "batch.dag");
		Files.writeString(dag.toPath(), "Top := A | B;\nlaw A exponential lA;\nlaw B constant 1e-3 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		DataManager mng = doc.getLogicalManager();
		LogVar lA = mng.createVar("lA", 1e-4, CvtDomain.FLOAT, CvtDimension.RATE, true);
		// The variable is only part of the model once the add command has run.
		new CmdLogDataAdd(doc, mng, lA).firstdo();
		doc.getDocOptions().setProperty("Aralia", "Times", "at 1");

		// the batch, as the automatic batch builds it: one case per value, its modifier sets the parameter
		double[] values = { 1e-4, 2e-4, 5e-4 };
		ResultBank root = doc.getResultBank();
		// Each case of the batch is created by the engine of the default case, so the whole batch
		// runs on that engine.
		String engineID = root.getDefaultCaseAnalysis().getEngineID();
		EngineManager engine = ComputeManager.getEngine(engineID);
		ResultBankDir batch = new ResultBankDir();
		batch.setType(1);
		batch.setName("sweep");
		batch.setParent(root);
		new CmdAddBankObject(doc, batch, root).firstdo();
		List<CaseAnalysis> cases = new ArrayList<>();
		for (double v : values)
		{
			CaseAnalysis ca = engine.createEmptyCaseAnalysis("batch");
			// Each case copies the document options, so it also computes at the mission end only.
			ca.getParams().copy(doc.getDocOptions(), true);
			ca.setName("lA=" + v);
			ModelModifiers modifiers = new ModelModifiers();
			modifiers.addModifier(new DefaultModelModifier(new CmdLogChgDataProperty<>(doc, lA, "Init", new CvtFloat(v))));
			ca.getParams().setModelModifier(modifiers);
			new CmdAddBankObject(doc, ca, batch).firstdo();
			cases.add(ca);
		}

		// "compute" on the batch of the result bank
		computeBatch(doc, batch);
		for (int i = 0; i < values.length; i++)
			assertEquals(expected(values[i]), valueAt(cases.get(i), "Top"), 1e-12, cases.get(i).getName());
		// the model is left as it was
		assertEquals(1e-4, lA.getValue(), 0.0);
		// undone, the cases are back to what they held; redone, their results again
		doc.selectedUndo();
		assertFalse(hasResult(cases.get(0)), "undone");
		doc.selectedRedo();
		assertEquals(expected(values[2]), valueAt(cases.get(2), "Top"), 1e-12);

		// saved with its cases, their modifiers and results; computed again once reopened
		File file = new File(dag.getParentFile(), "batch.jtr");
		assertTrue(doc.save(file, false));
		Document reopened = __appl.readDocument(file, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		// The batch folder was the last child added to the bank, so it is read back as the last
		// child.
		ResultBankDir read = (ResultBankDir) reopened.getResultBank().getChildAt(reopened.getResultBank().getChildCount() - 1);
		assertEquals("sweep", read.getDisplayedName());
		assertEquals(values.length, read.getChildCount());
		for (int i = 0; i < values.length; i++)
		{
			CaseAnalysis ca = (CaseAnalysis) read.getChildAt(i);
			assertEquals(1, ca.getParams().getModelModifier().getModifiers().size());
			assertEquals(expected(values[i]), valueAt(ca, "Top"), 1e-12, ca.getName());
		}
		// The model's `lA` now holds 3e-4, yet every case must give its old value, because its
		// modifier sets `lA` before it computes.
		new CmdLogChgDataProperty<>(reopened, reopened.getLogicalManager().findByName(lA.getDataType(), "lA"), "Init", new CvtFloat(3e-4)).firstdo();
		computeBatch(reopened, read);
		for (int i = 0; i < values.length; i++)
		{
			CaseAnalysis ca = (CaseAnalysis) read.getChildAt(i);
			assertEquals(expected(values[i]), valueAt(ca, "Top"), 1e-12, ca.getName());
		}
	}

	@Test
	void noAutomaticBatchWithoutAParameter() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("nobatch"), "nobatch.dag");
		Files.writeString(dag.toPath(), "Top := A | B;\nlaw A exponential 1e-4;\nlaw B constant 1e-3 0;\n");
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, new GRIFMessages(), false);
		int nodes = doc.getResultBank().getChildCount();
		CmdAutoBatchLaunch cmd = new CmdAutoBatchLaunch(doc);
		cmd.firstdo();
		assertTrue(cmd.noEffect());
		assertEquals(nodes, doc.getResultBank().getChildCount());
	}

	/**
	 * This is `Top = A | B` with B a constant 1e-3: 1 - exp(-λT)(1 - 1e-3). For λ = 1e-4 it gives
	 * 1 - 0.41645 × 0.999 ≈ 0.5840.
	 */
	private static double expected(double lambda)
	{
		return 1 - Math.exp(-lambda * T) * (1 - 1e-3);
	}

	/**
	 * The batch starts on the engine of its first case. The method then polls every 200 ms, for up
	 * to 60 s, until the document has no running action. The do-while sleeps at least once before
	 * the first check, and the final assertion fails if the time ran out.
	 */
	private static void computeBatch(Document doc, ResultBankDir batch) throws InterruptedException
	{
		ComputeManager.getEngine(((CaseAnalysis) batch.getChildAt(0)).getEngineID()).computeBatch(doc, batch);
		ComputeManager manager = __appl.getComputeManager();
		long end = System.currentTimeMillis() + 60_000;
		do
			Thread.sleep(200);
		while (manager.getNbRunningActions(doc) > 0 && System.currentTimeMillis() < end);
		assertEquals(0, manager.getNbRunningActions(doc), "the batch ends");
	}

	/**
	 * Returns true if any target of the case has a non-empty `PR` result, read under the same
	 * index 100 as `valueAt`.
	 */
	private static boolean hasResult(CaseAnalysis ca)
	{
		for (CATarget target : ca.getAllTargets(100))
		{
			CAResult<?> result = ca.getCAResult(100, BDDComputeTypes.PR, target);
			if (result != null && result.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Finds the target whose text is the event name and returns the point of its `PR` result
	 * within 1e-6 of `T`. It throws an `AssertionError` when no such point exists.
	 */
	private static double valueAt(CaseAnalysis ca, String event)
	{
		for (CATarget target : ca.getAllTargets(100))
		{
			if (!event.equals(target.toString()))
				continue;
			CAResult<?> result = ca.getCAResult(100, BDDComputeTypes.PR, target);
			for (Object point : result)
			{
				CAPointTimeValue pt = (CAPointTimeValue) point;
				if (Math.abs(pt.getTimeInDouble() - T) < 1e-6)
					return pt.getValue();
			}
		}
		throw new AssertionError("no result for " + event + " in " + ca.getName());
	}
}
