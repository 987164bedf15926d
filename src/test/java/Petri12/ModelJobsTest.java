/*
 * Tests that build Petri12 nets through the Nets helpers (places, transitions, arcs, data, and
 * code typed into table cells) on documents of one shared application started once. Saving and
 * reopening must give back the same engine text from netText. Code cells accept only the kind of
 * code their target takes, and a refused text leaves the cell unchanged. Further tests cover the
 * law panel's parameter checks and its parameter count per law, the arc rule, the demo limit on
 * places, the sequential parser's states, a place-number tool tip, and two table models.
 */
package Petri12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Import.DocumentProvider;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;
import Cvt.Util.Swing.textComponent.JTextComponentToolTipEvaluator;

import Moca.Computation.MocaEngineManager;
import Moca.ResMoca;

import Petri12.Box.Eval.QJTextComponentToolTipEvaluator;
import Petri12.Cmd.QCmdComputeMoca;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetComputeHelper;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.Tables.QModelTableStat;
import Petri12.Tables.QModelTableTab;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.DefaultStyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Petri nets: build a net, check its code, save and reopen it; the checks that refuse a net. */
class ModelJobsTest
{
	/**
	 * Set once in startProgram and shared by every test; each test opens its own document with
	 * selectedNew.
	 */
	private static QAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Petri12", QAppl::new);
	}

	/** Up --Fail exp(1e-3)--> Down --Repair drc(8), guard KoV == 1--> Up; Fail sets KoV = 1 */
	private static Document newRepairableNet() throws Exception
	{
		// Each setCode is asserted true, so a refused cell fails while the net is being built
		// rather than in a later check.
		Document doc = __appl.selectedNew();
		QToolPlace up = Nets.place(doc, "Up", 1, 50, 50);
		QToolTrans fail = Nets.trans(doc, "Fail", "exp(0.001)", 100, 100);
		QToolPlace down = Nets.place(doc, "Down", 0, 50, 150);
		QToolTrans repair = Nets.trans(doc, "Repair", "drc(8)", 0, 100);
		Nets.arcs(doc, up, fail, down, repair, up);
		Nets.addData(doc, new QLogVar("KoV", 0L));
		assertTrue(Nets.setCode(doc, fail, "MsgOut", "KoV = 1", Nets.ASSIGNMENTS));
		assertTrue(Nets.setCode(doc, repair, "MsgIn", "KoV == 1", Nets.GUARD));
		assertTrue(Nets.setCode(doc, repair, "MsgOut", "KoV = 0", Nets.ASSIGNMENTS));
		return doc;
	}

	private static String netText(Document doc) throws Exception
	{
		// printToMoca writes the engine text of the net into the writer. Replacing the counter,
		// e.g. "net Petri12_3" with "net Petri12", makes texts of one net written at different
		// times equal.
		StringWriter sw = new StringWriter();
		((QNetComputeHelper) doc.getLogicalManager().getComputeHelper()).printToMoca(sw);
		// the net's name carries a counter of the texts written
		return sw.toString().replaceFirst("net Petri12_[0-9]+", "net Petri12");
	}

	@Test
	void savesAndReopensANet() throws Exception
	{
		Document doc = newRepairableNet();
		String text = netText(doc);
		File file = new File(ApplStarter.newFolder("petri12"), "net.jpp");
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		DataManager mng = back.getLogicalManager();
		assertEquals(2, mng.size(3));
		assertEquals(2, mng.size(4));
		// Lookups by name take a data type as well as a name; the guard comes back exactly as it
		// was typed before saving.
		Logical repair = mng.findByName(4, "Repair");
		assertEquals("KoV == 1", repair.getFLProperty("MsgIn").getFormatedText());
		Law delay = repair.getLawProperty("Delay");
		assertEquals(0, delay.getID());
		assertEquals(8.0, delay.getParamAt(0).getDoubleValue(null));
		assertEquals(1L, ((CvtLong) mng.findByName(3, "Up").getProperty("Init")).Long());
		// the reopened net is the same net for the engine: places, arcs, laws, code, data
		assertEquals(text, netText(back));
	}

	@Test
	void checksTheCodeTypedInTheTables() throws Exception
	{
		Document doc = newRepairableNet();
		Logical fail = doc.getLogicalManager().findByName(4, "Fail");
		// each target takes its own kind of code
		assertTrue(Nets.setCode(doc, fail, "MsgIn", "ite(KoV == 1, 2, 3) > 2", Nets.GUARD));
		assertFalse(Nets.setCode(doc, fail, "MsgIn", "KoV = 1", Nets.GUARD), "an assignment is no guard");
		assertFalse(Nets.setCode(doc, fail, "MsgOut", "KoV == 1", Nets.ASSIGNMENTS), "a comparison is no assignment");
		assertFalse(Nets.setCode(doc, fail, "MsgIn", "KoV == (1", Nets.GUARD));
		assertFalse(Nets.setCode(doc, fail, "MsgIn", "Foo == 1", Nets.GUARD), "unknown name");
		// a refused text leaves the code as it was
		assertEquals("ite(KoV == 1, 2, 3) > 2", fail.getFLProperty("MsgIn").getFormatedText());
		assertEquals("KoV = 1", fail.getFLProperty("MsgOut").getFormatedText());
		assertEquals(1, doc.getLogicalManager().size(100));

		// the message tells where the text is wrong
		DataManager mng = doc.getLogicalManager();
		GrifException e = assertThrows(GrifException.class,
				() -> mng.getSyntaxVerifyHelper().verifySyntax(mng, new CmdArray(doc), false, Nets.ASSIGNMENTS, false, "KoV = = 1"));
		assertTrue(e.getMessage().contains("line 1"), e.getMessage());
	}

	/** The tool tip of a place number, in the focusable tool tip's text pane, leaves the text as it is. */
	@Test
	void thePlaceToolTipLeavesTheTextAsTyped() throws Exception
	{
		Document doc = newRepairableNet();
		DataManager mng = doc.getLogicalManager();
		// The text is "#" followed by the Down place's ID, then " + KoV". The mouse is put in the
		// middle of the character after "#", so the evaluator resolves the number to "Down" and
		// must not edit the pane's text.
		String text = "#" + mng.findByName(3, "Down").getProperty(Logical.PROP_ID) + " + KoV";
		JTextPane pane = new JTextPane(new DefaultStyledDocument());
		pane.setSize(400, 40);
		pane.setText(text);
		JTextComponentToolTipEvaluator evaluator = new JTextComponentToolTipEvaluator();
		evaluator.registerComponent(pane, c -> mng);
		Rectangle r = pane.modelToView(1);
		MouseEvent e = new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + r.height / 2, 0, false);
		assertEquals("Down", evaluator.getToolTipText(e));
		assertEquals(text, pane.getText());
	}

	@Test
	void checksTheLawParametersTypedInTheTransitionBox() throws Exception
	{
		Document doc = newRepairableNet();
		DataManager mng = doc.getLogicalManager();
		Logical fail = mng.findByName(4, "Fail");
		// the Delay tab of the transition's property box (its fields take the program's tool tips, set with its theme)
		UIManager.put("JTextComponentToolTipEvaluator", QJTextComponentToolTipEvaluator.class);
		MoK12LawPanel panel = new MoK12LawPanel(LawManager.getManager("Delay12"));
		panel.doCreate();
		panel.init(mng, new CmdArray(doc), fail.getLawProperty("Delay"), fail);
		panel.copyToCtrl();
		// The law as loaded validates. "0.01" is then accepted and becomes parameter 0, while
		// "0.01 *" is refused with a DialogException mentioning a syntax error.
		panel.validateParamsEx();
		((CvtJTextFieldWithButton) panel.getCtrlAt(0)).setText("0.01");
		panel.validateParamsEx();
		assertEquals(0.01, panel.getLaw().getParamAt(0).getDoubleValue(null));
		((CvtJTextFieldWithButton) panel.getCtrlAt(0)).setText("0.01 *");
		DialogException e = assertThrows(DialogException.class, panel::validateParamsEx);
		assertTrue(e.getMessage().contains("syntax error"), e.getMessage());
	}

	@Test
	void showsOnlyTheParametersOfTheLawPicked() throws Exception
	{
		Document doc = newRepairableNet();
		DataManager mng = doc.getLogicalManager();
		Logical fail = mng.findByName(4, "Fail");
		UIManager.put("JTextComponentToolTipEvaluator", QJTextComponentToolTipEvaluator.class);
		LawManager delays = LawManager.getManager("Delay12");
		MoK12LawPanel panel = new MoK12LawPanel(delays);
		panel.doCreate();
		panel.init(mng, new CmdArray(doc), fail.getLawProperty("Delay"), fail);
		panel.copyToCtrl();
		assertEquals(1, panel.getCurrentParams().size(), "exp: lambda");
		// the uniform law shown next in the same panel
		panel.init(mng, new CmdArray(doc), delays.createLaw(1), fail);
		panel.copyToCtrl();
		assertEquals(2, panel.getCurrentParams().size(), "unif: min, max " + panel.getCurrentParams());
	}

	@Test
	void linksOnlyAPlaceAndATransition() throws Exception
	{
		Document doc = __appl.selectedNew();
		QToolTrans a = Nets.trans(doc, "A", "exp(0.001)", 50, 50);
		QToolTrans b = Nets.trans(doc, "B", "exp(0.001)", 150, 50);
		QToolPlace p = Nets.place(doc, "P", 1, 50, 150);
		QToolPlace q = Nets.place(doc, "Q", 1, 150, 150);
		// Two transitions or two places are refused; a place to a transition and a transition to a
		// place are accepted.
		assertFalse(canLink(doc, a, b));
		assertFalse(canLink(doc, p, q));
		assertTrue(canLink(doc, p, a));
		assertTrue(canLink(doc, a, q));
	}

	/** The check of the arc tool when the mouse is released on the destination */
	private static boolean canLink(Document doc, ToolNode from, ToolNode to)
	{
		QToolLink link = new QToolLink();
		link.setParentDoc(doc);
		link.setParentPage(doc.getCurrentPage());
		link.setConnect(from, to);
		GRIFMessages msgs = new GRIFMessages();
		boolean ok = link.isGoodSrcAndDst(doc, msgs);
		// A refusal always comes with a message and an acceptance with none; otherwise the test
		// fails with the messages.
		assertEquals(ok, msgs.isEmpty(), msgs.toString());
		return ok;
	}

	@Test
	void theDemoVersionRefusesToSaveOrComputeANetOfMoreThanTenPlaces() throws Exception
	{
		Document doc = __appl.selectedNew();
		QToolTrans t = Nets.trans(doc, "T", "exp(0.001)", 50, 50);
		// Ten places, P1 to P10 at x 30 to 300, each linked from the single transition T, stay
		// within the limit.
		for (int i = 1; i <= 10; i++)
			Nets.arc(doc, t, Nets.place(doc, "P" + i, 0, 30 * i, 150));
		File dir = ApplStarter.newFolder("petri12-demo");
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.isComputationForbiden(msgs), msgs.toString());
		assertTrue(doc.save(new File(dir, "ten.jpp"), false), "10 places: within the demo limit");

		Nets.arc(doc, t, Nets.place(doc, "P11", 0, 330, 150));
		// The eleventh place makes the net forbidden, with an error among the messages. Saving
		// fails and writes no file, and the blocking compute command with error display off has no
		// effect.
		assertTrue(doc.isComputationForbiden(msgs));
		assertTrue(msgs.containsErrors());
		File eleven = new File(dir, "eleven.jpp");
		assertFalse(doc.save(eleven, false));
		assertFalse(eleven.exists());
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		assertTrue(cmd.noEffect(), "the computation is not launched");
	}

	/** Sequential code: a variable assigned under an if or an else, without braces, is a state. */
	@Test
	void sequentialCodeAssignsUnderAnIfWithoutBraces() throws Exception
	{
		Document doc = newRepairableNet();
		QCompilParser parser = new QCompilParser();
		// The parser reads the text with the sequential target and the document's data manager, so
		// KoV resolves. getStates returns the quoted names of the variables assigned, here KoV
		// alone, in both branches.
		parser.restart(new StringReader("if (KoV == 1) KoV = 0; else KoV = 1;"), QCompilParser.TARGET_SEQUENTIAL, doc.getLogicalManager());
		parser.run();
		assertFalse(parser.withError());
		assertEquals(Set.of(MocaEngineManager.quote("KoV")), parser.getStates());
	}

	/** A "true" pasted into the observed column of the tables table observes the table. */
	@Test
	void pastingTrueInTheObservedColumnObservesTheTable() throws Exception
	{
		QModelTableTab table = new QModelTableTab(__appl);
		// The pasted text for row 0 of the observed column becomes a map from property name to
		// value, with "Observed" mapped to CvtBool true.
		Map<?, ?> map = (Map<?, ?>) table.convertStringToModelObject("true", Map.class, 0, QModelTableTab.IDX_OBSERVED);
		assertTrue(((CvtBool) map.get("Observed")).Bool());
	}

	/** The statistics table shows its columns up to the convergence graph. */
	@Test
	void theStatisticsTableShowsTheConvergenceGraphColumn() throws Exception
	{
		QModelTableStat table = new QModelTableStat(__appl);
		// The last column's name is the resource text of the convergence graph.
		assertEquals(ResMoca.getString("DLG_DATABOX_CONVGRAPH"), table.getColumnName(table.getColumnCount() - 1));
	}
}
