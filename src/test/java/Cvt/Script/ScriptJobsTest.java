/*
 * Checks dynamic comment fields whose text holds $data and $result items, each resolved when the
 * field's text is read. Each test imports a small tree, places a field with dynaField, then reads
 * the resolved text with getInfo. dynaField clones the create-mode tool, creates the field's
 * logical with CmdCreateLogicalUtil and only then sets the code with CmdCommentDynEdit, so the
 * field already belongs to the document when its code is set. The cases are data values, lookup by
 * id, unknown names left as written, list templates, save and reopen, a field with no document
 * yet, and a bank result after a computation.
 */
package Cvt.Script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Cvt.Appl;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdCommentDynEdit;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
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

/** A dynamic comment field on a page: its script items show the values of the data they name. */
class ScriptJobsTest
{
	/**
	 * Application shared by every test; set once before any test and used for imports and
	 * reopening.
	 */
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	/** Draws a dynamic field holding the code, as its drawing tool does once the code is typed in its box. */
	private static ToolDynaField dynaField(Document doc, String code)
	{
		// The create mode's dynamic-field tool serves as a prototype; each field is drawn from a
		// clone, so each call gets its own tool.
		ToolDynaField proto = (ToolDynaField) __appl.getModes().getMode("create").getTool(Appl.TOOL_ID_DYNAFIELD);
		ToolDynaField tool = (ToolDynaField) proto.clone();
		tool.setParentDoc(doc);
		tool.setCoord(400, 50);
		CmdCreateLogicalUtil create = new CmdCreateLogicalUtil(doc, tool);
		create.firstdo();
		// The created logical is the field, and the edit command sets its code; a command without
		// effect fails the test.
		CmdCommentDynEdit edit = new CmdCommentDynEdit(doc, (LogDynaField) create.getCreatedLog(), code);
		edit.firstdo();
		assertFalse(edit.noEffect());
		return tool;
	}

	@Test
	void aDynamicFieldShowsTheValuesOfTheDataItNames() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("script"), "script.dag");
		Files.writeString(dag.toPath(), "Top := A | B;\nlaw A exponential lA;\nlaw B constant 1e-3 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		DataManager mng = doc.getLogicalManager();
		// Creates the float rate parameter lA of 2e-4 that A's law names; the command below adds
		// it to the document.
		LogVar lA = mng.createVar("lA", 2e-4, CvtDomain.FLOAT, CvtDimension.RATE, true);
		new CmdLogDataAdd(doc, mng, lA).firstdo();
		Logical a = mng.findByName(10, "A");
		a.setProperty(Logical.PROP_DESC, "pump fails to run");
		// A's id, used to address A by id in the field's code.
		long idA = a.getLongProperty("ID");

		// Four items: a parameter value by name, an event remark by id, an event name by name, and
		// one for an event Z the tree does not have.
		ToolDynaField field = dynaField(doc,
				"rate $data.parameter.name(lA).value, $data.event.id(" + idA + ").rmk ($data.event.name(A).name) $data.event.name(Z).name");
		// numbers in the format of the document
		assertEquals("rate 2E-4, pump fails to run (A) $data.event.name(Z).name", field.getInfo(null),
				"an item naming no data is left as written");

		// the field follows the data
		new CmdLogChgDataProperty<>(doc, lA, "Init", new CvtFloat(5e-4)).firstdo();
		// Only lA's Init changed, through a command; the field shows 5E-4 without being edited.
		assertEquals("rate 5E-4, pump fails to run (A) $data.event.name(Z).name", field.getInfo(null));

		// a list: a line per event, from a template
		ToolDynaField list = dynaField(doc, "Events:\n$data.event.list.default($name is $rmk)");
		// The template is applied to each event in turn, and each line ends in a newline; B has no
		// remark, so its line ends after "is ".
		assertEquals("Events:\nA is pump fails to run\nB is \n", list.getInfo(null));

		// saved and opened again
		File file = new File(dag.getParentFile(), "script.jtr");
		assertTrue(doc.save(file, false));
		Document reopened = __appl.readDocument(file, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		List<String> shown = new ArrayList<>();
		// The expected list relies on the page giving the fields back in the order they were
		// drawn.
		for (ToolGraph graph : reopened.getCurrentPage())
			if (graph instanceof ToolDynaField)
				shown.add(((ToolDynaField) graph).getInfo(null));
		assertEquals(List.of("rate 5E-4, pump fails to run (A) $data.event.name(Z).name", "Events:\nA is pump fails to run\nB is \n"), shown);
	}

	@Test
	void aDynamicFieldReadBeforeItJoinsItsDocumentShowsTheValuesOnceInIt() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("script-later"), "later.dag");
		Files.writeString(dag.toPath(), "Top := A | B;\nlaw A constant 0.1 0;\nlaw B constant 0.2 0;\n");
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, new GRIFMessages(), false);
		// The context points at doc, but the field has no document of its own until setDoc, and
		// until then its code is shown unresolved.
		ScriptContext context = new ScriptContext();
		context.setDoc(doc);
		LogDynaField field = new LogDynaField();
		field.setProperty(Logical.PROP_DESC, "first: $data.event.name(A).name");
		assertEquals("first: $data.event.name(A).name", field.getDescription(context), "no document yet: the code");
		field.setDoc(doc);
		assertEquals("first: A", field.getDescription(context));
	}

	@Test
	void aDynamicFieldShowsAResultOfTheBank() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("script-result"), "result.dag");
		Files.writeString(dag.toPath(), "Top := A & B;\nlaw A constant 0.1 0;\nlaw B constant 0.2 0;\n");
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, new GRIFMessages(), false);
		// The field is drawn before the computation and reads the last PR value of Top from the
		// default bank each time getInfo runs.
		ToolDynaField field = dynaField(doc, "P(Top) = $result.bank(/default).target(node/PR/Top).value.last");
		CmdComputeAlbizia compute = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		compute.setBlocking(true);
		compute.setDisplayError(false);
		compute.firstdo();
		assertFalse(compute.noEffect());
		// Top = A AND B with constant 0.1 and 0.2 gives 0.1 × 0.2 = 0.02.
		assertEquals("P(Top) = 0.02", field.getInfo(null));
		// an item closed by a bracket or followed by an operator keeps the text after it
		ToolDynaField closed = dynaField(doc, "(P(Top) = $result.bank(/default).target(node/PR/Top).value.last)*2");
		// The text outside the item, the brackets and "*2", stays as written.
		assertEquals("(P(Top) = 0.02)*2", closed.getInfo(null));
	}

	@Test
	void aListFollowedByAFullStopIsShown() throws Exception
	{
		File dag = new File(ApplStarter.newFolder("script-list"), "list.dag");
		Files.writeString(dag.toPath(), "Top := A | B;\nlaw A constant 0.1 0;\nlaw B constant 0.2 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		// the list ends the sentence: a full stop follows its ")"
		ToolDynaField list = dynaField(doc, "Events: $data.event.list.default($name).");
		// Each event's line ends in a newline, so the full stop lands on a line of its own after
		// B.
		assertEquals("Events: A\nB\n.", list.getInfo(null));
	}
}
