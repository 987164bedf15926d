package ETree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.ApplAralia;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Law.ArlLawManager;
import Computation.Case.CAResult;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbesStyleTableModel;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Import.DocumentProvider;
import Cvt.Law.LawManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.PanelEditLog;
import ETree.Box.Result.EPanelResultsMatrice;
import ETree.Courbe.riskmatrix.CourbeCARiskMatrix;
import ETree.Courbe.riskmatrix.CourbesStyleRiskMatrix;
import ETree.Courbe.riskmatrix.JFreeChartRiskMatrixCreator;
import ETree.Cmd.ECmdNewETree;
import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogInitEvt;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNodeBarrier;
import ETree.Doc.ELogSequence;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolLink;
import ETree.EApplActionsCreator.BranchMode;
import ETree.EApplActionsCreator.ECmdAddBranches;
import ETree.EApplActionsCreator.ECmdInsertBarrier;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Math.RateUnit;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Event trees: a tree built with the program's commands (an initiating event, two barrier columns,
 * four sequences and their consequences), computed with the boolean engine, saved and reopened,
 * and the rules that refuse a tree.
 */
class EventTreeJobsTest
{
	private static final double T = 8760.0;
	/** initiating event: frequency (per hour) and probability of a constant law */
	private static final double F_IE = 1e-3, Q_IE = 0.02;
	/** barriers: probability of failure on demand */
	private static final double P1 = 0.01, P2 = 0.05;

	private static EAppl __appl;

	interface Job
	{
		void run() throws Exception;
	}

	/** The program works on the event thread (its options assert it). */
	static void onEdt(Job job) throws Exception
	{
		Exception[] err = new Exception[1];
		Error[] fail = new Error[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Exception e)
			{
				err[0] = e;
			}
			catch (Error e)
			{
				fail[0] = e;
			}
		});
		if (fail[0] != null)
			throw fail[0];
		if (err[0] != null)
			throw err[0];
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		onEdt(() -> __appl = ApplStarter.start("ETree", EAppl::new));
	}

	// ------------------------------------------------------------------ helpers

	private static void run(Command cmd)
	{
		cmd.firstdo();
		assertFalse(cmd.noEffect(), cmd.getClass().getSimpleName() + " without effect");
	}

	private static <T extends ToolGraph> T tool(Document doc, Class<T> cl, int index)
	{
		List<T> res = new ArrayList<>();
		for (ToolGraph tg : doc.getCurrentPage())
		{
			if (cl.isInstance(tg))
				res.add(cl.cast(tg));
		}
		return res.get(index);
	}

	private static <T extends Logical> List<T> logicals(Document doc, int type, Class<T> cl)
	{
		List<T> list = new ArrayList<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(type); it.hasNext();)
			list.add(cl.cast(it.next()));
		return list;
	}

	private static Logical logical(Document doc, String name)
	{
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			Logical log = it.next();
			if (name.equals(log.getProperty(Logical.PROP_NAME)))
				return log;
		}
		return null;
	}

	private static ArlLawManager laws()
	{
		return (ArlLawManager) LawManager.getManager("Aralia");
	}

	/**
	 * A new tree, as drawn with the program's commands: the initiating event IE1, the barrier columns
	 * BarrierCol1 then BarrierCol2 (barrier laws Barrier1, Barrier2), a failure and a success at each
	 * node: four sequences.
	 */
	private static Document tree() throws Exception
	{
		Document doc = __appl.selectedNew();
		run(new ECmdNewETree(doc));
		run(new ECmdInsertBarrier(doc, tool(doc, EToolBarrier.class, 0), false));
		run(new ECmdAddBranches(doc, tool(doc, EToolInitEvt.class, 0), BranchMode.ALL_FAILURES_AND_SUCCESS));
		return doc;
	}

	private static String dump(Document doc)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			Logical log = it.next();
			sb.append(log.getDataType()).append(' ').append(log.getClass().getSimpleName()).append(' ')
					.append(log.getProperty(Logical.PROP_NAME)).append('\n');
		}
		return sb.toString();
	}

	/** @return the branches leading to a sequence, as the types of the conditional ones ("01": success, then failure) */
	private static String path(ELogSequence seq)
	{
		StringBuilder sb = new StringBuilder();
		for (ELogLink link : seq.getPath())
		{
			if (link.isConditional())
				sb.append(link.getSuccessType());
		}
		return sb.toString();
	}

	private static ELogSequence sequence(Document doc, String path)
	{
		for (ELogSequence seq : logicals(doc, ELogSequence.DATA_TYPE, ELogSequence.class))
		{
			if (path.equals(path(seq)))
				return seq;
		}
		throw new AssertionError("no sequence " + path);
	}

	private static void setLaw(Document doc, Logical log, Cvt.Law.Law law)
	{
		run(new CmdLogModifierLawBoolParamCompiler(doc, log, "Law", law));
	}

	private static BDDDefaultCaseAnalysis compute(Document doc)
	{
		CmdComputeAlbizia cmd = computeCmd(doc);
		assertFalse(cmd.noEffect(), "computation refused");
		return (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	private static double value(BDDDefaultCaseAnalysis ca, BDDComputeTypes type, String target)
	{
		for (CAResult<?> res : ca.getCAResults(type))
		{
			if (target.equals(res.getTarget().getTargetName()))
				return ((CAPointTimeValue) res.getLast()).getValue();
		}
		throw new AssertionError(type + " of " + target + " not computed");
	}

	/** Laws of the tree: IE1 of frequency F_IE (probability Q_IE), Barrier1 P1, Barrier2 P2. */
	private static Document treeWithLaws() throws Exception
	{
		Document doc = tree();
		setLaw(doc, logicals(doc, ELogInitEvt.DATA_TYPE, ELogInitEvt.class).get(0), laws().createCstLaw(Q_IE, F_IE));
		setLaw(doc, logical(doc, "Barrier1"), laws().createCstLaw(P1));
		setLaw(doc, logical(doc, "Barrier2"), laws().createCstLaw(P2));
		return doc;
	}

	/** The consequence "Release" of the sequences where the second barrier fails. */
	private static LogConsequence addConsequence(Document doc)
	{
		LogConsequence csq = new LogConsequence();
		csq.setProperty(Logical.PROP_ID, new CvtLong(doc.getLogicalManager().getLastIDSpace(LogConsequence.DATA_TYPE) + 1L));
		csq.setProperty(Logical.PROP_NAME, "Release");
		run(new CmdLogDataAdd(doc, doc.getLogicalManager(), csq));
		for (String path : new String[] { "01", "11" })
			run(new CmdLogModifierFormatLogical(doc, sequence(doc, path), "Consequence", csq));
		return csq;
	}

	/** @return the frequency (UFI) of the sequence of a path */
	private static double frequency(BDDDefaultCaseAnalysis ca, Document doc, String path)
	{
		return value(ca, BDDComputeTypes.UFI, String.valueOf(sequence(doc, path).getProperty(Logical.PROP_NAME)));
	}

	private static double proba(BDDDefaultCaseAnalysis ca, Document doc, String path)
	{
		return value(ca, BDDComputeTypes.PR, String.valueOf(sequence(doc, path).getProperty(Logical.PROP_NAME)));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void buildsATreeAndComputesItsSequencesAndConsequences() throws Exception
	{
		onEdt(() -> {
			Document doc = treeWithLaws();
			assertEquals(1, doc.getLogicalManager().size(ELogInitEvt.DATA_TYPE));
			assertEquals(2, doc.getLogicalManager().size(ELogBarrier.DATA_TYPE));
			assertEquals(2, doc.getLogicalManager().size(ELogBarrierLaw.DATA_TYPE));
			assertEquals(3, doc.getLogicalManager().size(ELogNodeBarrier.DATA_TYPE));
			assertEquals(4, doc.getLogicalManager().size(ELogSequence.DATA_TYPE));
			addConsequence(doc);

			BDDDefaultCaseAnalysis ca = compute(doc);
			// frequency of a sequence: f_IE times the probabilities of its branches
			assertEquals(F_IE * (1 - P1) * (1 - P2), frequency(ca, doc, "00"), 1e-15);
			assertEquals(F_IE * P1 * (1 - P2), frequency(ca, doc, "10"), 1e-15);
			assertEquals(F_IE * (1 - P1) * P2, frequency(ca, doc, "01"), 1e-15);
			assertEquals(F_IE * P1 * P2, frequency(ca, doc, "11"), 1e-15);
			// and its probability, with the probability of the initiating event
			assertEquals(Q_IE * P1 * (1 - P2), proba(ca, doc, "10"), 1e-15);
			// the consequence: the union of its (exclusive) sequences
			assertEquals(F_IE * P2, value(ca, BDDComputeTypes.UFI, "Release"), 1e-15);
			assertEquals(Q_IE * P2, value(ca, BDDComputeTypes.PR, "Release"), 1e-15);
			assertEquals(P1, value(ca, BDDComputeTypes.PR, "Barrier1"), 1e-15);
		});
	}

	/** The synthesis of the computed case: its tab of the matrices places the consequence. */
	@Test
	void theSynthesisPlacesTheConsequenceInTheRiskMatrix() throws Exception
	{
		onEdt(() -> {
			Document doc = treeWithLaws();
			LogConsequence csq = addConsequence(doc);
			LogMatrixModel matrix = logicals(doc, LogMatrixModel.DATA_TYPE, LogMatrixModel.class).get(0);
			FormatLogicals key = new FormatLogicals("2");
			key.setParent(csq);
			run(new CmdLogModifierFormatLogical(doc, csq, LogConsequence.getPropName(matrix.getRiskKey()), key));
			BDDDefaultCaseAnalysis ca = compute(doc);
			// the cases of the event trees keep no computed document: the box shows the document
			assertFalse(ca.isWithComputedDoc());
			EPanelResultsMatrice panel = new EPanelResultsMatrice(doc, ca, doc);
			panel.doCreate();
			JTabbedPane tabs = (JTabbedPane) panel.getComponent(0);
			assertEquals(matrix.getExport(), tabs.getTitleAt(0));
			assertEquals(1, ((ChartPanel) tabs.getComponentAt(0)).getChart().getXYPlot().getDataset(0).getItemCount(0));
		});
	}

	/**
	 * With bounds given by the user (the matrix's own first and last limits), the consequence is
	 * drawn in the row of its frequency class.
	 */
	@Test
	void userBoundsKeepTheConsequenceInTheRowOfItsFrequency() throws Exception
	{
		onEdt(() -> {
			Document doc = tree();
			// Release: 1e-6 x 0.05 per hour, 4.4e-4 per year, between the limits 1e-4 and 1e-3
			setLaw(doc, logicals(doc, ELogInitEvt.DATA_TYPE, ELogInitEvt.class).get(0), laws().createCstLaw(Q_IE, 1e-6));
			setLaw(doc, logical(doc, "Barrier1"), laws().createCstLaw(P1));
			setLaw(doc, logical(doc, "Barrier2"), laws().createCstLaw(P2));
			LogConsequence csq = addConsequence(doc);
			LogMatrixModel matrix = logicals(doc, LogMatrixModel.DATA_TYPE, LogMatrixModel.class).get(0);
			FormatLogicals key = new FormatLogicals("2");
			key.setParent(csq);
			run(new CmdLogModifierFormatLogical(doc, csq, LogConsequence.getPropName(matrix.getRiskKey()), key));
			BDDDefaultCaseAnalysis ca = compute(doc);
			EPanelResultsMatrice.addRiskMatrixOptions(ca.getParams());
			ca.getParams().setProperty("Display", "PreferredUnitRate", RateUnit.YEAR_1.name());
			ca.getParams().setProperty("Matrix", "Bounds", Boolean.FALSE);
			ca.getParams().setProperty("Matrix", "yMin", Double.valueOf(1e-5));
			ca.getParams().setProperty("Matrix", "yMax", Double.valueOf(1e-2));
			int row = matrix.getFrequenceClass(value(ca, BDDComputeTypes.UFI, "Release"));
			assertEquals(2, row);
			JFreeChart chart = JFreeChartRiskMatrixCreator.createChartFromMatrices(doc, ca, matrix.getExport(), matrix, false);
			double y = chart.getXYPlot().getDataset(0).getYValue(0, 0);
			assertTrue(row < y && y < row + 1, "drawn at " + y);
		});
	}

	/** A style edited in the table of the curves of a risk matrix chart tells the table's listeners. */
	@Test
	void theRiskMatrixCurveTableTellsItsListenersOfAnEditedStyle() throws Exception
	{
		onEdt(() -> {
			CourbeControleur ctrl = new CourbeControleur();
			ctrl.setStyle(new CourbesStyleRiskMatrix());
			ctrl.addData(new CourbeCARiskMatrix());
			CourbesStyleTableModel model = ctrl.getStyle().getTableModel(ctrl.getDatas(), ctrl.getStyle().getCourbeOptions());
			List<TableModelEvent> events = new ArrayList<>();
			model.addTableModelListener(events::add);
			model.setValueAt(Long.valueOf(5), 0, 4);
			assertEquals(Long.valueOf(5), model.getValueAt(0, 4));
			assertEquals(1, events.size());
			assertEquals(0, events.get(0).getFirstRow());
		});
	}

	@Test
	void barrierLawsSpecificLawsAndEfficacitiesDriveTheBranches() throws Exception
	{
		onEdt(() -> {
			Document doc = treeWithLaws();
			// the failure of the second barrier after the failure of the first has its own law
			ELogLink own = null;
			for (ELogLink link : sequence(doc, "11").getPath())
				own = link.isConditional() ? link : own;
			run(new CmdLogChgDataProperty<CvtBool>(doc, own, ELogLink.PROP_SPECIFIC_LAW, new CvtBool(true)));
			setLaw(doc, own, laws().createCstLaw(0.2));
			// the first barrier acts on 90 % of the solicitations
			ELogNodeBarrier first = (ELogNodeBarrier) sequence(doc, "00").getPath().get(0).getDest();
			run(new CmdLogChgDataProperty<CvtFloat>(doc, first, ELogNodeBarrier.PROP_EFFICACITY, new CvtFloat(0.9)));

			BDDDefaultCaseAnalysis ca = compute(doc);
			double p1 = 1 - 0.9 * (1 - P1);
			assertEquals(F_IE * (1 - p1) * (1 - P2), frequency(ca, doc, "00"), 1e-15);
			assertEquals(F_IE * (1 - p1) * P2, frequency(ca, doc, "01"), 1e-15);
			assertEquals(F_IE * p1 * 0.8, frequency(ca, doc, "10"), 1e-15);
			assertEquals(F_IE * p1 * 0.2, frequency(ca, doc, "11"), 1e-15);

			// the second column takes the barrier of the first one (the change of barrier): the
			// barrier that held at the first demand holds at the second
			ELogBarrier second = (ELogBarrier) logical(doc, "BarrierCol2");
			run(new CmdLogModifierFormatLogical(doc, second, ELogBarrier.PROP_BOOLREF, logical(doc, "Barrier1")));
			assertEquals(logical(doc, "Barrier1"), second.getBarrierLaw());
			ca = compute(doc);
			assertEquals(F_IE * (1 - p1), frequency(ca, doc, "00"), 1e-15);
			assertEquals(0.0, frequency(ca, doc, "01"), 1e-15);
			assertEquals(F_IE * p1 * 0.8, frequency(ca, doc, "10"), 1e-15);
		});
	}

	@Test
	void savesAndReopensTheTreeWithItsResults() throws Exception
	{
		onEdt(() -> {
			Document doc = treeWithLaws();
			addConsequence(doc);
			compute(doc);
			File file = new File(ApplStarter.newFolder("saved"), "saved.jetr");
			assertTrue(doc.save(file, false));

			GRIFMessages msgs = new GRIFMessages();
			Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
			assertNotNull(back, msgs.toString());
			assertFalse(msgs.containsErrors(), msgs.toString());
			assertEquals(dump(doc), dump(back));
			// the branches drawn, each one between its two nodes (the new column has put some of
			// them before their end in the file)
			int links = 0;
			for (ToolGraph tg : back.getCurrentPage())
			{
				if (tg instanceof EToolLink)
				{
					assertNotNull(((EToolLink) tg).getSource());
					assertNotNull(((EToolLink) tg).getDestination());
					links++;
				}
			}
			assertEquals(7, links);
			// the barrier laws, their laws and the columns that refer to them
			List<ELogBarrierLaw> barriers = logicals(back, ELogBarrierLaw.DATA_TYPE, ELogBarrierLaw.class);
			assertEquals(2, barriers.size());
			assertEquals("constant 0.01 0.0", String.valueOf(logical(back, "Barrier1").getProperty("Law")));
			assertEquals("constant 0.05 0.0", String.valueOf(logical(back, "Barrier2").getProperty("Law")));
			assertEquals(logical(back, "Barrier1"), ((ELogBarrier) logical(back, "BarrierCol1")).getBarrierLaw());
			assertEquals(logical(back, "Barrier2"), ((ELogBarrier) logical(back, "BarrierCol2")).getBarrierLaw());
			assertEquals("[Release]", sequence(back, "11").getConsequences().toString());

			// the results saved with the document
			BDDDefaultCaseAnalysis saved = (BDDDefaultCaseAnalysis) back.getResultBank().getDefaultCaseAnalysis("arnica");
			assertNotNull(saved);
			assertEquals(F_IE * P1 * P2, frequency(saved, back, "11"), 1e-15);
			assertEquals(F_IE * P2, value(saved, BDDComputeTypes.UFI, "Release"), 1e-15);
			// and computed again from the reopened tree
			BDDDefaultCaseAnalysis ca = compute(back);
			assertEquals(F_IE * P1 * (1 - P2), frequency(ca, back, "10"), 1e-15);
			assertEquals(F_IE * P2, value(ca, BDDComputeTypes.UFI, "Release"), 1e-15);
		});
	}

	@Test
	void opensTheTableOfComponentsAndSystemsThatFollowsTheCurrentDocument() throws Exception
	{
		onEdt(() -> {
			// the table of the menu action "compsAndSys": a component added with its button is listed
			Document doc = __appl.selectedNew();
			PanelEditLog table = (PanelEditLog) __appl.createPanelInfo(ApplAralia.PanelInfoSysComps);
			table.getActions().get(PanelEditLog.ACTION_ADD).actionPerformed(null);
			assertEquals(1, table.getModel().getRowCount());

			// with the table open, the documents change (new, previous-doc, next-doc)
			Document other = __appl.selectedNew();
			assertEquals(0, table.getModel().getRowCount());
			((Action) __appl.getAction("previous-doc")).actionPerformed(new ActionEvent(__appl, 0, "previous-doc"));
			assertSame(doc, table.getModel().getDoc());
			assertEquals(1, table.getModel().getRowCount());
			((Action) __appl.getAction("next-doc")).actionPerformed(new ActionEvent(__appl, 0, "next-doc"));
			assertSame(other, table.getModel().getDoc());
			table.trash();
		});
	}

	@Test
	void refusesABadTreeAndATreeOverTheDemoSize() throws Exception
	{
		onEdt(() -> {
			// verification: an efficacity over 100 %, a barrier column without barrier law
			Document doc = treeWithLaws();
			ELogNodeBarrier first = (ELogNodeBarrier) sequence(doc, "00").getPath().get(0).getDest();
			run(new CmdLogChgDataProperty<CvtFloat>(doc, first, ELogNodeBarrier.PROP_EFFICACITY, new CvtFloat(1.5)));
			assertTrue(computeCmd(doc).noEffect(), "efficacity 1.5 computed");
			run(new CmdLogChgDataProperty<CvtFloat>(doc, first, ELogNodeBarrier.PROP_EFFICACITY, new CvtFloat(1.0)));
			assertFalse(computeCmd(doc).noEffect());
			ELogBarrier second = (ELogBarrier) logical(doc, "BarrierCol2");
			run(new CmdLogModifierFormatLogical(doc, second, ELogBarrier.PROP_BOOLREF, new FormatLogicals("")));
			assertTrue(computeCmd(doc).noEffect(), "column without barrier law computed");

			// the demo version computes and saves trees of 6 sequences at most
			Document big = treeWithLaws();
			ToolNode firstNode = (ToolNode) big.getMediator().getGraph(sequence(big, "00").getPath().get(0).getDest());
			run(new ECmdAddBranches(big, firstNode, BranchMode.ONE_FAILURE));
			run(new ECmdAddBranches(big, firstNode, BranchMode.ONE_FAILURE));
			assertEquals(6, big.getLogicalManager().size(ELogSequence.DATA_TYPE));
			BDDDefaultCaseAnalysis ca = compute(big);
			assertEquals(F_IE * (1 - P1) * (1 - P2), frequency(ca, big, "00"), 1e-15);
			assertTrue(big.save(new File(ApplStarter.newFolder("six"), "six.jetr"), false));

			run(new ECmdAddBranches(big, firstNode, BranchMode.ONE_FAILURE));
			assertEquals(7, big.getLogicalManager().size(ELogSequence.DATA_TYPE));
			GRIFMessages limit = new GRIFMessages();
			assertTrue(big.isComputationForbiden(limit));
			assertTrue(limit.containsErrors());
			assertTrue(computeCmd(big).noEffect(), "7 sequences computed in the demo version");
			assertFalse(big.save(new File(ApplStarter.newFolder("seven"), "seven.jetr"), false));
		});
	}

	private static CmdComputeAlbizia computeCmd(Document doc)
	{
		doc.getDocOptions().setProperty("Aralia", "Times", "at 1");
		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd;
	}
}
