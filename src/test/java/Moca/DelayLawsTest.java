/*
 * Tests how the Monte Carlo engine's delay laws are read and checked, in one application started
 * once and shared by every test. Each typed law is parsed into a law with a numeric ID and then
 * written in the engine's syntax, and malformed text raises GrifException. A transition with an
 * exponential law of rate zero gets a verification message only while the document's
 * lambda0Warning option is on. The distribution tool's tab is checked for its median field and its
 * add button. Each document test asks the shared application for a new document, so no net is
 * carried from one test to the next.
 */
package Moca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaEngineManager;
import Moca.Util.CDFCalc.Swing.ComputeCDFP50;
import Moca.Util.CDFCalc.Tab.ComputeCDFTableTab;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QToolTrans;
import Petri12.QAppl;

import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;

import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Delay laws of the Monte Carlo engine: read as the user types them in a table cell, written for the engine. */
class DelayLawsTest
{
	private static QAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Started once for the whole class; each test then works on a fresh document from
		// selectedNew.
		__appl = ApplStarter.start("Petri12", QAppl::new);
	}

	@Test
	void readsTheLawsTypedByTheUserAndWritesThemForTheEngine() throws Exception
	{
		Document doc = __appl.selectedNew();
		String[][] cases = { { "exp 0.001", "exp(0.001)", "5" }, { "wbl(1000; 2; 0)", "wbl(1000.0; 2.0; 0.0)", "3" },
				{ "tri(0;250;1000)", "tri(0.0; 250.0; 1000.0)", "2" }, { "drc(T / 2)", "drc(T / 2)", "0" },
				{ "hzra(1; 0; 87600; 0,1e-5,1000,2e-5)", "hzra(1.0; 0.0; 87600.0; 0,1e-5,1000,2e-5)", "22" } };
		// Each row holds the typed text, the expected engine text and the expected law ID. For
		// example, "wbl(1000; 2; 0)" gives ID 3 and "wbl(1000.0; 2.0; 0.0)", because numeric
		// parameters are rewritten as doubles, while "drc(T / 2)" keeps its expression as typed.
		for (String[] c : cases)
		{
			Law law = MoK12Manager.convertString(c[0]);
			assertEquals(Integer.parseInt(c[2]), law.getID(), c[0]);
			// The engine text depends on the document's options, so a document is needed even
			// though the law alone is parsed.
			assertEquals(c[1], MocaEngineManager.toMocaLaw(law, doc.getDocOptions()));
		}
		// an unknown law, a missing or an extra parameter, nothing
		for (String bad : new String[] { "gamma(1; 2)", "exp()", "wbl(1000; 2)", "exp(1; 2)", "" })
			assertThrows(GrifException.class, () -> MoK12Manager.convertString(bad), bad);
	}

	@Test
	void warnsOfAnExponentialLawOfRateZeroWhenAsked() throws Exception
	{
		Document doc = __appl.selectedNew();
		// the check option (Petro's verification tab; Petro turns it off when it exports a net to Petri12)
		doc.getDocOptions().setProperty("Verif", "lambda0Warning", Boolean.TRUE);
		QLogTrans log = new QLogTrans();
		log.setProperty("Name", "Never");
		log.setProperty("Delay", MoK12Manager.convertString("exp(0)"));
		CmdCreateNode cmd = new CmdCreateNode(doc, new QToolTrans(), log);
		cmd.setCurrentPage(doc.getCurrentPage());
		// Running the command puts the transition into the logical manager that isCorrect walks.
		cmd.firstdo();

		GRIFMessages msgs = new GRIFMessages();
		doc.getLogicalManager().isCorrect(msgs, doc.getDocOptions());
		// A rate of zero yields a message, not an error, so it must not block the check.
		assertFalse(msgs.containsErrors(), msgs.toString());
		assertTrue(msgs.toString().contains(ResMoca.getString("VERIFY_LAMBDA_NULL")), msgs.toString());

		// Only the option changes here; the law stays exp(0), so the message's absence proves that
		// the option gates it.
		doc.getDocOptions().setProperty("Verif", "lambda0Warning", Boolean.FALSE);
		msgs = new GRIFMessages();
		doc.getLogicalManager().isCorrect(msgs, doc.getDocOptions());
		assertFalse(msgs.toString().contains(ResMoca.getString("VERIFY_LAMBDA_NULL")), msgs.toString());

		doc.getDocOptions().setProperty("Verif", "lambda0Warning", Boolean.TRUE);
		// The delay is replaced on the logical itself; with a nonzero rate no message is expected
		// even with the option on.
		log.setProperty("Delay", MoK12Manager.convertString("exp(1e-4)"));
		msgs = new GRIFMessages();
		doc.getLogicalManager().isCorrect(msgs, doc.getDocOptions());
		assertFalse(msgs.toString().contains(ResMoca.getString("VERIFY_LAMBDA_NULL")), msgs.toString());
	}

	@Test
	void theDistributionToolGivesTheMedianTimeWhenTheFirstTimeIsAlreadyPastIt() throws Exception
	{
		// a rate of 1 per hour: the distribution is already 0.63 at the first time, 1 h
		DigitsFormater formatter = new DigitsFormater();
		ComputeCDFTableTab tab = new ComputeCDFTableTab(formatter);
		// Times 1 h and 2 h at rate 1 per hour give F(1) = 1 - e^-1 ≈ 0.63, already past 0.5, so
		// the median field must show the first time, 1.0.
		tab.init(List.of(1.0, 2.0), List.of(1.0, 1.0), "", TimeUnit.HOUR, "", TimeUnit.HOUR);
		assertEquals(formatter.format(1.0), ApplStarter.find(tab, ComputeCDFP50.class, null).getText());
	}

	@Test
	void theDistributionToolAddsARowAfterARowWhoseTimeWasEmptied() throws Exception
	{
		ComputeCDFTableTab tab = new ComputeCDFTableTab(new DigitsFormater());
		tab.init(List.of(0.0, 10.0), List.of(1e-3, 1e-3), "", TimeUnit.HOUR, "", TimeUnit.HOUR);
		ComputeCDFTableModel rates = tab.getTablePanels().get(0);
		// the table's editor gives null for a cell the user emptied
		rates.setValueAt(null, 1, 0);
		// The button is found by its localized label; after the emptied time cell, two rows must
		// become three.
		ApplStarter.find(tab, AbstractButton.class, ResCvt.getString("GLOBAL_ADD")).doClick();
		assertEquals(3, rates.getRowCount());
	}
}
