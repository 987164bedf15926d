/*
 * Tests the comparison of two documents, the model check, the cleaning of unused data and the
 * making of unique names and numbers, all on fault trees imported from short text models. One tree
 * program is started before any test and shared by all of them. Each test builds its documents
 * with tree(), which writes the model text into a new folder and imports it, then finds logicals
 * by name with logical(). A comparison fills a list of CvtDifferences, each pairing a left and a
 * right logical (null on the side that lacks it) with its property differences. Commands run with
 * firstdo; some are then undone or redone to check the state they restore.
 */
package Cvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Cvt.Cmd.CmdCleanUnused;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdUniqNameAndID;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;
import Cvt.Util.Compare.CompareLogicalsPanel;
import Cvt.Util.Compare.CvtDifferences;
import Cvt.Util.Compare.DocComparatorUtils;
import Tree.TAppl;
import Tree.Doc.LogGate;
import Tree.Res.ResTree;
import Tree.Import.TImportFileWithAlbizia;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import com.total.albizia.api.AlbiStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Two documents compared, a model checked, unused data cleaned, names and numbers made unique; on a fault tree. */
class CompareAndCheckJobsTest
{
	/**
	 * Shared by every test; set once in startProgram, before any test runs.
	 */
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// The program works in its folder run/Tree.
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	private static Document tree(String name, String text) throws Exception
	{
		// The folder name ends with System.nanoTime(), so two imports of the same name never write
		// over each other's file.
		File dag = new File(ApplStarter.newFolder(name), name + ".dag");
		Files.writeString(dag.toPath(), text);
		GRIFMessages msgs = new GRIFMessages();
		// A null document fails the test, with the import messages as its text.
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		return doc;
	}

	/**
	 * Returns the first logical, in the manager's iteration order, whose name property equals
	 * name, or null if none does.
	 */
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

	@Test
	void comparesTwoDocumentsAndReportsAChangedLaw() throws Exception
	{
		Document doc1 = tree("cmp1", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n");
		Document doc2 = tree("cmp2", "Top := A & B;\nlaw A exponential 3e-4;\nlaw B constant 2e-3 0;\n");
		List<CvtDifferences> diffs = new ArrayList<>();
		// By names, Top, A and B are found on both sides, so 3 are matched; only A's law differs,
		// which gives one difference.
		int matched = DocComparatorUtils.compare(doc1, doc2, 0, true, CompareLogicalsPanel.ComparisonMode.BY_NAMES_NODES, diffs);
		assertEquals(3, matched, "the gate and the two events in both");
		assertEquals(1, diffs.size(), diffs.toString());
		CvtDifferences diff = diffs.get(0);
		assertSame(logical(doc1, "A"), diff.getLogicalLeft());
		assertSame(logical(doc2, "A"), diff.getLogicalRight());
		// The code of the law property, the key used both in getKeys and in _propertiesDiffs.
		String law = ResLogProp.getLogPropCode("Law");
		assertEquals(Set.of(law), diff.getKeys());
		// A law prints as its type and parameter, so 1e-4 from the text prints as 1.0E-4.
		assertEquals("exponential 1.0E-4", String.valueOf(diff._propertiesDiffs.get(law).getE1()));
		assertEquals("exponential 3.0E-4", String.valueOf(diff._propertiesDiffs.get(law).getE2()));

		// an event in one of them only
		Document doc3 = tree("cmp3", "Top := A & B & C;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\nlaw C constant 0.1 0;\n");
		// Cleared so that only this comparison's differences are counted.
		diffs.clear();
		DocComparatorUtils.compare(doc1, doc3, 0, true, CompareLogicalsPanel.ComparisonMode.BY_NAMES_NODES, diffs);
		// Two differences: C, only on the right, so its left side is null, and Top, which has a
		// third input in doc3.
		assertEquals(2, diffs.size(), diffs.toString());
		assertNull(diffs.get(0).getLogicalLeft());
		assertSame(logical(doc3, "C"), diffs.get(0).getLogicalRight());
		assertSame(logical(doc1, "Top"), diffs.get(1).getLogicalLeft(), "the gate has one more input");

		// a renamed event: by names, two events each in one document only; by numbers, one event renamed
		Document doc4 = tree("cmp4", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n");
		// Renamed through a command; its other properties stay as imported from the same text as
		// doc1.
		new CmdLogChgDataProperty<>(doc4, logical(doc4, "B"), Logical.PROP_NAME, "Valve").firstdo();
		diffs.clear();
		DocComparatorUtils.compare(doc1, doc4, 0, true, CompareLogicalsPanel.ComparisonMode.BY_NAMES_NODES, diffs);
		// By names, B is only in doc1 and Valve is only in doc4; with one more difference that
		// makes 3.
		assertEquals(3, diffs.size(), diffs.toString());
		assertTrue(diffs.stream().anyMatch(d -> d.getLogicalLeft() == logical(doc1, "B") && d.getLogicalRight() == null));
		assertTrue(diffs.stream().anyMatch(d -> d.getLogicalLeft() == null && d.getLogicalRight() == logical(doc4, "Valve")));
		diffs.clear();
		// By internal keys, all 3 logicals are matched and B is seen as renamed: one difference,
		// with the old name as E1 and the new one as E2.
		assertEquals(3, DocComparatorUtils.compare(doc1, doc4, 0, true, CompareLogicalsPanel.ComparisonMode.INTERNAL_KEYS, diffs));
		assertEquals(1, diffs.size(), diffs.toString());
		assertEquals("B", diffs.get(0)._propertiesDiffs.get(ResLogProp.getLogPropCode("Name")).getE1());
		assertEquals("Valve", diffs.get(0)._propertiesDiffs.get(ResLogProp.getLogPropCode("Name")).getE2());
	}

	@Test
	void reportsAPropertyThatOnlyTheSecondDocumentHas() throws Exception
	{
		Document doc1 = tree("cmpprop1", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n");
		Document doc2 = tree("cmpprop2", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n");
		// The property is absent (null) in doc1, so the difference comes from a value that only
		// the right side has.
		assertNull(logical(doc1, "A").getProperty(Logical.PROP_INTERN));
		new CmdLogChgDataProperty<>(doc2, logical(doc2, "A"), Logical.PROP_INTERN, CvtBool.True).firstdo();
		List<CvtDifferences> diffs = new ArrayList<>();
		DocComparatorUtils.compare(doc1, doc2, 0, true, CompareLogicalsPanel.ComparisonMode.BY_NAMES_NODES, diffs);
		assertEquals(1, diffs.size(), diffs.toString());
		assertSame(logical(doc2, "A"), diffs.get(0).getLogicalRight());
		// This property's code is looked up from its property name, not from a display name as
		// "Law" and "Name" are.
		assertEquals(CvtBool.True, diffs.get(0)._propertiesDiffs.get(ResLogProp.getLogPropCode(Logical.PROP_INTERN)).getE2());
	}

	@Test
	void verifiesTheModel() throws Exception
	{
		// Top is a 2-out-of-3 gate on A, B and C, a model that passes the check with no errors.
		Document doc = tree("verify", "Top := @(2,[A, B, C]);\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\nlaw C constant 1e-3 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		assertTrue(doc.verify(true, doc.getDocOptions(), msgs), msgs.toString());
		assertFalse(msgs.containsErrors());

		// 4 out of 3 inputs
		Logical top = logical(doc, "Top");
		// K set to 4 with only 3 inputs, which the check reports as an invalid K.
		new CmdLogChgDataProperty(doc, top, LogGate.PROP_KOFN, new CvtLong(4)).firstdo();
		msgs = new GRIFMessages();
		assertFalse(doc.verify(true, doc.getDocOptions(), msgs));
		assertTrue(msgs.containsErrors(), msgs.toString());
		assertTrue(msgs.toString().contains(ResTree.getString(ResTree.VERIFY_GATE_K_OF_N_INVALID_K)), msgs.toString());

		// an empty model
		msgs = new GRIFMessages();
		// A new document with no logicals; the check fails with the empty-model message.
		Document empty = __appl.selectedNew();
		assertFalse(empty.verify(true, empty.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResCvt.getString("VERIFY_EMPTY_MODEL")), msgs.toString());
	}

	@Test
	void cleansTheUnusedData() throws Exception
	{
		// a parameter that a law uses (created by the law's command), another that nothing uses
		Document doc = tree("clean", "Top := A | B;\nlaw A exponential lA;\nlaw B constant 2e-3 0;\n");
		DataManager mng = doc.getLogicalManager();
		Logical a = logical(doc, "A");
		// The command recompiles a clone of A's law; with auto-create on, it creates the parameter
		// lA that the law names, and it returns it as its one created variable.
		CmdLogModifierLawBoolParamCompiler law = new CmdLogModifierLawBoolParamCompiler(doc, a, "Law", ((Law) a.getProperty("Law")).clone());
		law.setAutoCreate(true);
		law.firstdo();
		assertEquals(1, law.getCreatedVars().size());
		Logical used = logical(doc, "lA");
		assertSame(law.getCreatedVars().get(0), used);
		// "lost" (5e-4, a rate) is added through a command, and nothing refers to it.
		LogVar lost = mng.createVar("lost", 5e-4, CvtDomain.FLOAT, CvtDimension.RATE, true);
		new CmdLogDataAdd(doc, mng, lost).firstdo();
		// lA and lost have the same data type, so the manager counts 2 of that type.
		int type = used.getDataType();
		assertEquals(2, mng.size(type));

		// Removes lost and keeps lA, which A's law uses.
		CmdCleanUnused clean = new CmdCleanUnused(doc, true, mng.getCleanableType());
		clean.firstdo();
		assertFalse(clean.noEffect());
		assertEquals(1, mng.size(type));
		assertSame(used, mng.findByName(type, "lA"));
		assertNull(mng.findByName(type, "lost"));
		// Undo brings lost back: 2 again.
		clean.undo();
		assertEquals(2, mng.size(type));

		// nothing left to clean
		clean.redo();
		CmdCleanUnused again = new CmdCleanUnused(doc, true, mng.getCleanableType());
		again.firstdo();
		assertTrue(again.noEffect());
	}

	@Test
	void givesUniqueNamesAndNumbers() throws Exception
	{
		Document doc = tree("uniq", "Top := A | B | C;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\nlaw C constant 1e-3 0;\n");
		Logical a = logical(doc, "A"), b = logical(doc, "B");
		// A's number, kept to check that A still holds it after the command.
		long idA = a.getLongProperty("ID");
		// B takes the name and the number of A, as after a bad merge
		b.setProperty(Logical.PROP_NAME, "A");
		b.setProperty("ID", new CvtLong(idA));
		CmdUniqNameAndID cmd = new CmdUniqNameAndID(doc, true, false);
		cmd.firstdo();
		// the second holder of the number takes the next free one (3 logicals numbered before), the
		// name gets a free number
		assertEquals(idA, a.getLongProperty("ID"));
		// A keeps its number and name; B moves to number 4 and is renamed A2.
		assertEquals(4L, b.getLongProperty("ID"));
		assertEquals(Set.of("A", "A2"), Set.of(a.getProperty(Logical.PROP_NAME), b.getProperty(Logical.PROP_NAME)));
		// The two changes come with 2 messages.
		assertEquals(2, cmd.getMessages().size(), cmd.getMessages().toString());
		// Undo puts back the duplicate name and number set before the command.
		cmd.undo();
		assertEquals("A", b.getProperty(Logical.PROP_NAME));
		assertEquals(idA, b.getLongProperty("ID"));
	}
}
