package Bool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbiziaMultiBool;
import Bool.Cmd.CmdUseReference;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.BoolMultiDoc;
import Bool.Doc.ToolTargetSource;
import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Import.CmdImportFile;
import Bool.Law.ArlLawManager;
import Bool.Res.ResAralia;
import Bool.LogProp.Requirement;
import Bool.SRS.LogSRS;
import Bool.SRS.SRSCmdCreateLog;
import Bool.SRS.TableModel.SRSResultTableModel2;
import Computation.Case.CAResult;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.CmdPageNew;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Import.DocumentProvider;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import SIL.BDD.SManagerBDDConnexion;
import SIL.Cmd.SCmdCreateSSIF;
import SIL.Doc.SSIF;
import ETree.Cmd.ECmdNewETree;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogInitEvt;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogSequence;
import ETree.Doc.EToolInitEvt;
import ETree.EApplActionsCreator.BranchMode;
import ETree.EApplActionsCreator.ECmdAddBranches;
import Risk.DAppl;
import TalveVel.BAppl;
import TalveVel.Res.ResTalveVel;
import Torsalio.RAppl;
import Tree.ArboLog.TLogTreeModel;
import Tree.Import.TImportFileWithAlbizia;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The multi-model program: a document of fault-tree pages joined by a boolean reference, computed
 * as one model, saved and reopened, imported in another document.
 */
class BoolMultiJobsTest
{
	private static final double T = 8760.0;

	private static BoolMultiAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Bool", BoolMultiAppl::new);
	}

	private static double q(final double lambda)
	{
		return 1.0 - Math.exp(-lambda * T);
	}

	/** Top (page 2) := X + C, where X is the gate Sub := A.B of page 1. */
	private static final double P_SUB = q(1e-4) * q(2e-4);
	/**
	 * q(3e-4) = 1 - e^-2.628 ≈ 0.9278, so P_TOP = 1 - 0.5176 x 0.0722 ≈ 0.9626.
	 */
	private static final double P_TOP = 1 - (1 - P_SUB) * (1 - q(3e-4));

	/**
	 * A fault tree opened from a DAG (page 1) and a second fault-tree page whose event X stands for
	 * the gate Sub of the first page.
	 */
	private static Document twoPages(final String name) throws Exception
	{
		final File dag = new File(ApplStarter.newFolder(name), name + ".dag");
		Files.writeString(dag.toPath(), "Sub := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 2e-4;\n");
		assertTrue(__appl.selectedOpen(dag, "dag", false));
		final Document doc = __appl.getDocument();
		assertTrue(doc instanceof BoolMultiDoc);
		// The DAG opens on a single page; the page that holds the reference comes next.
		assertEquals(1, doc.getPages().size());

		final CmdPageNew page = new CmdPageNew(doc, true);
		// The type of the new page is checked on the current page before Top is built on it.
		page.setDefaultType(1);
		page.firstdo();
		assertEquals(2, doc.getPages().size());
		assertEquals(1, doc.getCurrentPage().getMngType());
		final GRIFMessages msgs = new GRIFMessages();
		// Builds Top on the new current page, so X and C belong to page 2.
		TImportFileWithAlbizia.build(doc, doc.getCurrentPage(),
				TImportFileWithAlbizia.parseDag(new StringReader("Top := X | C;\nlaw C exponential 3e-4;\n"), msgs), msgs);
		assertFalse(msgs.containsErrors(), msgs.toString());

		// X becomes a reference to Sub, so the computation gives X the probability of Sub.
		final CmdUseReference ref = new CmdUseReference(doc, logical(doc, "X"));
		ref.setReferenceToUse(logical(doc, "Sub"));
		ref.firstdo();
		assertFalse(ref.noEffect());
		return doc;
	}

	private static Logical logical(final Document doc, final String name)
	{
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			if (name.equals(log.getProperty(Logical.PROP_NAME)))
				return log;
		}
		return null;
	}

	private static List<String> names(final Document doc)
	{
		final List<String> res = new ArrayList<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
			res.add(String.valueOf(it.next().getProperty(Logical.PROP_NAME)));
		// Sorted, so two documents compare by their names whatever the iteration order.
		res.sort(null);
		return res;
	}

	private static BDDDefaultCaseAnalysis compute(final Document doc)
	{
		doc.getDocOptions().setProperty("Aralia", "Times", "at 1");
		final CmdComputeAlbiziaMultiBool cmd = new CmdComputeAlbiziaMultiBool(doc, null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		assertFalse(cmd.noEffect(), "computation refused");
		return (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	private static double value(final BDDDefaultCaseAnalysis ca, final BDDComputeTypes type, final String target)
	{
		for (CAResult<?> res : ca.getCAResults(type))
		{
			if (target.equals(res.getTarget().getTargetName()))
				return ((CAPointTimeValue) res.getLast()).getValue();
		}
		throw new AssertionError(type + " of " + target + " not computed");
	}

	/** A new page of a model, made the current page. */
	private static void newPage(final Document doc, final int mngType)
	{
		final CmdPageNew page = new CmdPageNew(doc, true);
		page.setDefaultType(mngType);
		page.firstdo();
		assertEquals(mngType, doc.getCurrentPage().getMngType());
	}

	/** @return a tool of the creation mode of the model of the current page */
	private static ToolGraph tool(final Document doc, final String toolId)
	{
		// Tools come from the creation mode of the current page's model, so that page must be set
		// first.
		return __appl.getModes().getMode(BoolMultiAppl.getCreateModeID(doc.getCurrentPage().getMngType())).getTool(toolId);
	}

	/** Places a node with a tool of the current page, as a click on an empty place does. */
	private static ToolNode place(final Document doc, final String toolId, final double x)
	{
		final ToolNode proto = (ToolNode) tool(doc, toolId);
		// The prototype is moved and then asked to create, as a click would; y is fixed at 100.
		proto.setCoord(x, 100);
		return (ToolNode) proto.create(doc);
	}

	/** Draws a link with the link tool of the current page. */
	private static void link(final Document doc, final ToolNode from, final ToolNode to)
	{
		final ToolLink proto = (ToolLink) tool(doc, "Link");
		proto.setConnect(from, to);
		proto.create(doc);
	}

	/** Marks a node of a network as a source or a target with the Source or Target tool. */
	private static void mark(final Document doc, final ToolNode node, final String toolId)
	{
		((ToolTargetSource) tool(doc, toolId)).updateLogProperties(doc, (LogNode) doc.getMediator().getLogical(node),
				new CmdArray(doc));
	}

	@Test
	void computesThePagesJoinedByAReference() throws Exception
	{
		final Document doc = twoPages("multi");
		final BDDDefaultCaseAnalysis ca = compute(doc);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "Sub"), 1e-12);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "X"), 1e-12);
		// X equals Sub, since X only refers to it.
		assertEquals(P_TOP, value(ca, BDDComputeTypes.PR, "Top"), 1e-12);
		// the failure frequency of an exponential event: lambda (1 - q)
		assertEquals(1e-4 * (1 - q(1e-4)), value(ca, BDDComputeTypes.UFI, "A"), 1e-15);
	}

	@Test
	void showsTheTopsOfTheFaultTreesInTheLogicalTree() throws Exception
	{
		final TLogTreeModel tree = new TLogTreeModel();
		tree.refreshDoc(twoPages("logtree"));
		final CvtDefaultMutableTreeNode root = (CvtDefaultMutableTreeNode) tree.getRoot();
		final List<String> tops = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++)
			tops.add(String.valueOf(((Logical) ((CvtDefaultMutableTreeNode) root.getChildAt(i)).getUserObject())
					.getProperty(Logical.PROP_NAME)));
		tops.sort(null);
		// Sub is a top as well: the reference from X does not make it a child in the logical tree.
		assertEquals(List.of("Sub", "Top"), tops);
	}

	@Test
	void computesPagesOfSeveralModelsWhoseToolsNameTheirItems() throws Exception
	{
		// a network (link L1), an event tree (sequence S1), a risk analysis: its link and its
		// states get names free among the variables of the DAG (not L1, not S1), no clash refuses
		// the computation
		final Document doc = __appl.selectedNew();
		newPage(doc, DataManagerTypes.TORSALIO);
		final ToolNode src = place(doc, RAppl.TOOL_ID_NODE, 20);
		final ToolNode tgt = place(doc, RAppl.TOOL_ID_NODE, 200);
		mark(doc, src, RAppl.TOOL_ID_SOURCE);
		mark(doc, tgt, RAppl.TOOL_ID_TARGET);
		link(doc, src, tgt);
		// The event tree gets a page of its own, as makesANewEventTreeOnAPageOfItsOwn checks.
		new ECmdNewETree(doc).firstdo();
		newPage(doc, DataManagerTypes.RISK);
		link(doc, place(doc, DAppl.TOOL_ID_STATE, 20), place(doc, DAppl.TOOL_ID_STATE, 200));
		// The test passes if the computation is not refused, which compute() asserts.
		compute(doc);
	}

	@Test
	void reportsAnUnconnectedBlockAsTheBlockDiagramsDo() throws Exception
	{
		final Document doc = __appl.selectedNew();
		newPage(doc, DataManagerTypes.TALVEVEL);
		place(doc, BAppl.TOOL_ID_BLOC, 20);
		final GRIFMessages msgs = new GRIFMessages();
		// A lone block reaches no target, so verification fails with the block diagram message.
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResTalveVel.getString("VERIFY_TARGET_BAD")), msgs.toString());
	}

	@Test
	void savesReopensAndImportsTheDocument() throws Exception
	{
		final Document doc = twoPages("saved");
		compute(doc);
		final File file = new File(ApplStarter.newFolder("saved"), "saved.bool");
		assertTrue(doc.save(file, false));

		final GRIFMessages msgs = new GRIFMessages();
		final Document reopened = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		assertEquals(2, reopened.getPages().size());
		assertEquals(names(doc), names(reopened));
		// The reference is saved by name: X's Boolref reads back as "Sub".
		assertEquals("Sub", String.valueOf(logical(reopened, "X").getProperty("Boolref")));
		// The results saved with the document are read back without computing again.
		final BDDDefaultCaseAnalysis saved = (BDDDefaultCaseAnalysis) reopened.getResultBank().getDefaultCaseAnalysis("arnica");
		assertEquals(P_TOP, value(saved, BDDComputeTypes.PR, "Top"), 1e-12);

		// the file imported in another document: its two pages, computed again
		final File other = new File(ApplStarter.newFolder("other"), "other.dag");
		Files.writeString(other.toPath(), "Other := E | F;\nlaw E constant 0.01 0;\nlaw F constant 0.02 0;\n");
		assertTrue(__appl.selectedOpen(other, "dag", false));
		final Document target = __appl.getDocument();
		final CmdImportFile imp = new CmdImportFile(target);
		imp.setFile(file);
		imp.firstdo();
		assertFalse(imp.noEffect());
		// The page of the target document plus the two imported pages.
		assertEquals(3, target.getPages().size());
		final BDDDefaultCaseAnalysis ca = compute(target);
		assertEquals(P_TOP, value(ca, BDDComputeTypes.PR, "Top"), 1e-12);
		// Other = E | F gives 1 - 0.99 x 0.98 = 0.0298.
		assertEquals(1 - 0.99 * 0.98, value(ca, BDDComputeTypes.PR, "Other"), 1e-12);
	}

	/** @return the sequence of an event tree whose conditional branch is a failure (true) or a success */
	private static String sequence(final Document doc, final boolean failure)
	{
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(ELogSequence.DATA_TYPE); it.hasNext();)
		{
			final ELogSequence seq = (ELogSequence) it.next();
			for (ELogLink link : seq.getPath())
			{
				// getSuccessType() == 1 is taken as the failure branch.
				if (link.isConditional() && (link.getSuccessType() == 1) == failure)
					return String.valueOf(seq.getProperty(Logical.PROP_NAME));
			}
		}
		throw new AssertionError("no sequence");
	}

	@Test
	void computesAnEventTreeWhoseBarrierIsAGateOfAFaultTreePage() throws Exception
	{
		// page 1: the fault tree Sub := A.B; page 2: an event tree IE1 -> Barrier1 (failure / success)
		final File dag = new File(ApplStarter.newFolder("etree"), "etree.dag");
		Files.writeString(dag.toPath(), "Sub := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 2e-4;\n");
		assertTrue(__appl.selectedOpen(dag, "dag", false));
		final Document doc = __appl.getDocument();
		final CmdPageNew page = new CmdPageNew(doc, true);
		page.setDefaultType(10);
		page.firstdo();
		assertEquals(10, doc.getCurrentPage().getMngType());
		final ECmdNewETree tree = new ECmdNewETree(doc);
		tree.firstdo();
		assertFalse(tree.noEffect());
		EToolInitEvt ie = null;
		for (ToolGraph tg : doc.getCurrentPage())
			ie = tg instanceof EToolInitEvt ? (EToolInitEvt) tg : ie;
		final ECmdAddBranches branches = new ECmdAddBranches(doc, ie, BranchMode.ALL_FAILURES_AND_SUCCESS);
		branches.firstdo();
		assertFalse(branches.noEffect());
		// One sequence for each branch: failure and success.
		assertEquals(2, doc.getLogicalManager().size(ELogSequence.DATA_TYPE));

		// the initiating event: frequency 1e-3 /h (probability 0.02); the barrier law: the gate Sub
		final double f = 1e-3;
		final ArlLawManager laws = (ArlLawManager) LawManager.getManager("Aralia");
		final CmdLogModifierLawBoolParamCompiler law = new CmdLogModifierLawBoolParamCompiler(doc,
				doc.getLogicalManager().iterator(ELogInitEvt.DATA_TYPE).next(), "Law", laws.createCstLaw(0.02, f));
		law.firstdo();
		assertFalse(law.noEffect());
		final Logical barrier = logical(doc, "Barrier1");
		assertTrue(barrier instanceof ELogBarrierLaw);
		final CmdUseReference ref = new CmdUseReference(doc, barrier);
		ref.setReferenceToUse(logical(doc, "Sub"));
		ref.firstdo();
		assertFalse(ref.noEffect());

		BDDDefaultCaseAnalysis ca = compute(doc);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "Barrier1"), 1e-12);
		// frequency of a sequence IE.Sub: w_IE P(Sub) + P(IE) w(Sub), w(Sub) = w_A q_B + q_A w_B with
		// w = lambda (1 - q) for an exponential event
		final double wSub = 1e-4 * (1 - q(1e-4)) * q(2e-4) + q(1e-4) * 2e-4 * (1 - q(2e-4));
		// 1e-3 x 0.4824 + 0.02 x 5.47e-5 ≈ 4.835e-4.
		final double failed = f * P_SUB + 0.02 * wSub;
		assertEquals(failed, value(ca, BDDComputeTypes.UFI, sequence(doc, true)), 1e-15);
		// IE.not(Sub) is entered when IE occurs while Sub holds (no repair makes Sub hold again)
		assertEquals(f * (1 - P_SUB), value(ca, BDDComputeTypes.UFI, sequence(doc, false)), 1e-15);

		// saved and reopened: the reference, the results kept, and computed again
		final File file = new File(ApplStarter.newFolder("etree"), "etree.bool");
		assertTrue(doc.save(file, false));
		final GRIFMessages msgs = new GRIFMessages();
		final Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		assertFalse(msgs.containsErrors(), msgs.toString());
		assertEquals(names(doc), names(back));
		assertEquals("Sub", String.valueOf(logical(back, "Barrier1").getProperty("Boolref")));
		final BDDDefaultCaseAnalysis saved = (BDDDefaultCaseAnalysis) back.getResultBank().getDefaultCaseAnalysis("arnica");
		// The saved frequency is checked before computing again; the recomputed one must then
		// match it.
		assertEquals(failed, value(saved, BDDComputeTypes.UFI, sequence(back, true)), 1e-15);
		ca = compute(back);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "Barrier1"), 1e-12);
		assertEquals(failed, value(ca, BDDComputeTypes.UFI, sequence(back, true)), 1e-15);
	}

	@Test
	void makesANewEventTreeOnAPageOfItsOwn() throws Exception
	{
		final Document doc = __appl.selectedNew();
		final Page faultTree = doc.getCurrentPage();
		final ECmdNewETree tree = new ECmdNewETree(doc);
		tree.firstdo();
		assertFalse(tree.noEffect());
		// The command switches to a new event tree page; undo removes it and returns to the fault
		// tree page.
		assertEquals(DataManagerTypes.ETREE, doc.getCurrentPage().getMngType());
		assertEquals(1, doc.getLogicalManager().size(ELogInitEvt.DATA_TYPE));
		compute(doc);
		tree.undo();
		assertEquals(1, doc.getPages().size());
		assertSame(faultTree, doc.getCurrentPage());
	}

	/** @return the row of the SRS synthesis of the results (the "SRS" tab) of an SRS */
	private static Object[] synthesis(final Document doc, final String srs)
	{
		final SRSResultTableModel2 model = new SRSResultTableModel2(__appl);
		model.setDataManager(doc.getLogicalManager());
		model.init();
		for (int r = 0; r < model.getRowCount(); r++)
		{
			if (srs.equals(model.getValueAt(r, 0)))
			{
				final Object[] row = new Object[model.getColumnCount()];
				for (int c = 0; c < row.length; c++)
					row[c] = model.getValueAt(r, c);
				return row;
			}
		}
		throw new AssertionError("no SRS " + srs);
	}

	@Test
	void assignsAnSRSToASilLoopAndShowsItsResultsInTheSynthesis() throws Exception
	{
		// "newSSIL": a new SIF (one sensor, the solver, one actuator) and its SRS (SIL 1 required)
		final Document doc = __appl.selectedNew();
		final SCmdCreateSSIF create = new SCmdCreateSSIF(doc);
		try
		{
			create.firstdo();
		}
		catch (NullPointerException e)
		{
			// without a window the command ends on the selection of the SIF in the view, once built
			if (__appl.getView() != null)
				throw e;
		}
		// The SIF is built before the selection step fails, so the created log is there.
		final SSIF sif = (SSIF) create.getCreatedLog();
		assertNotNull(sif);
		final LogSRS first = sif.getSRS();
		assertNotNull(first, "the SRS made with the SIF");

		// "assignSRStoSIL": a new SRS, SIL 3 required, chosen in the box; the SRS that the SIF had
		// is deleted (the user agrees), then the new one refers to the SIF
		final SRSCmdCreateLog newSRS = new SRSCmdCreateLog(doc, "Spec3");
		newSRS.firstdo();
		assertFalse(newSRS.noEffect());
		final LogSRS srs = newSRS.getCreatedLog();
		new CmdLogChgDataProperty<Requirement>(doc, srs, LogSRS.PROP_REQUIREMENT_USER,
				new Requirement(Requirement.RequirementType.SIL3, null)).firstdo();
		assertEquals(3, srs.getRequieredSIL());
		// The old SRS is deleted before the link, as when the user agrees in the box.
		new CmdLogDataDel(doc, doc.getLogicalManager(), first).firstdo();
		final CmdLogModifierFormatLogical link = new CmdLogModifierFormatLogical(doc, srs, LogSRS.PROP_RESULT_REF,
				FormatLogicals.createUnAttachedFormatLogicals(sif, srs));
		link.firstdo();
		assertFalse(link.noEffect());
		assertSame(srs, sif.getSRS());
		assertSame(sif, srs.getRefLogical());

		// computed: sensor and actuator of lambda_DU 5e-7 tested every year, the solver a PFD of
		// 5e-4; PFDavg = 1 - (1 - q) g(2 l T) with g(y) = (1 - e^-y) / y: SIL 2, short of the SIL 3
		compute(doc);
		// y = 2 x 5e-7 x 8760 = 0.00876, so PFDavg ≈ 1 - 0.9995 x 0.99563 ≈ 4.87e-3, which lies
		// between 1e-3 and 1e-2: SIL 2.
		final double y = 2 * 5e-7 * T;
		final double pfd = 1 - (1 - 5e-4) * (1 - Math.exp(-y)) / y;
		Object[] row = synthesis(doc, "Spec3");
		assertEquals(sif.getUserUnderstandableName(), row[1]);
		// Columns: 1 the SIF, 3 the required SIL, 4 the SIL reached, 5 the PFDavg text, 6 the
		// verdict.
		assertEquals(3, row[3]);
		assertEquals(2, row[4]);
		// Formatted with the document's formatter, so the text must match it exactly.
		assertEquals("PFDavg = " + doc.getDocOptions().getFormater().format(pfd), row[5]);
		assertEquals(ResAralia.getString("SRS_RESULT_KO"), row[6]);
		// SIL 2 required: met
		new CmdLogChgDataProperty<Requirement>(doc, srs, LogSRS.PROP_REQUIREMENT_USER,
				new Requirement(Requirement.RequirementType.SIL2, null)).firstdo();
		row = synthesis(doc, "Spec3");
		assertEquals(2, row[3]);
		assertEquals(ResAralia.getString("SRS_RESULT_OK"), row[6]);
	}

	/**
	 * Data and computation > Bdd sensors, solvers, actuators: the component database of the safety
	 * functions works in this program too, on its options (its windows need the program's frame).
	 */
	@Test
	void hasTheComponentDatabaseOfTheSafetyFunctions()
	{
		// No database is connected in a test run; the check is that the manager and its provider
		// exist for this program.
		assertFalse(SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).getProvider().isBDDConnected());
	}

	@Test
	void selectsTheVariablesOfTheSIFsInItsView()
	{
		// the SIL commands (new SIF, duplicate, tools) select the SIF in the view of the program
		assertTrue(__appl.createApplView() instanceof ViewOneLogSelection);
	}
}
