package Bool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbiziaMultiBool;
import Bool.Cmd.CmdUseReference;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.BoolMultiDoc;
import Bool.Import.CmdImportFile;
import Computation.Case.CAResult;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdPageNew;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.Logical;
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
		assertEquals(1, doc.getPages().size());

		final CmdPageNew page = new CmdPageNew(doc, true);
		page.setDefaultType(1);
		page.firstdo();
		assertEquals(2, doc.getPages().size());
		assertEquals(1, doc.getCurrentPage().getMngType());
		final GRIFMessages msgs = new GRIFMessages();
		TImportFileWithAlbizia.build(doc, doc.getCurrentPage(),
				TImportFileWithAlbizia.parseDag(new StringReader("Top := X | C;\nlaw C exponential 3e-4;\n"), msgs), msgs);
		assertFalse(msgs.containsErrors(), msgs.toString());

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

	@Test
	void computesThePagesJoinedByAReference() throws Exception
	{
		final Document doc = twoPages("multi");
		final BDDDefaultCaseAnalysis ca = compute(doc);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "Sub"), 1e-12);
		assertEquals(P_SUB, value(ca, BDDComputeTypes.PR, "X"), 1e-12);
		assertEquals(P_TOP, value(ca, BDDComputeTypes.PR, "Top"), 1e-12);
		// the failure frequency of an exponential event: lambda (1 - q)
		assertEquals(1e-4 * (1 - q(1e-4)), value(ca, BDDComputeTypes.UFI, "A"), 1e-15);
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
		assertEquals("Sub", String.valueOf(logical(reopened, "X").getProperty("Boolref")));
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
		assertEquals(3, target.getPages().size());
		final BDDDefaultCaseAnalysis ca = compute(target);
		assertEquals(P_TOP, value(ca, BDDComputeTypes.PR, "Top"), 1e-12);
		assertEquals(1 - 0.99 * 0.98, value(ca, BDDComputeTypes.PR, "Other"), 1e-12);
	}
}
