package Tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Computation.Case.CaseAnalysis;
import Cvt.ApplStarter;
import Cvt.Document;
import Tree.Import.TImportFileWithAlbizia;
import Util.Logging.GRIFMessages;
import com.total.albizia.api.AlbiStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fault trees: import a tree, compute it with the boolean engine. */
class FaultTreeJobsTest
{
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	@Test
	void importsAndComputesTheTopEvent() throws Exception
	{
		File dir = ApplStarter.newFolder("tree");
		File dag = new File(dir, "tree.dag");
		Files.writeString(dag.toPath(), "Top := G1 | G2;\nG1 := A & B;\nG2 := @(2,[B, C, D]);\n"
				+ "law A exponential 1e-4;\nlaw B exponential 2e-4;\nlaw C exponential 3e-4;\nlaw D constant 1e-3 0;\n");
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());

		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		CaseAnalysis ca = cmd.getCACompute();
		assertNotNull(ca);
		String result = Files.readString(ca.getFile("Result").toPath());
		assertTrue(result.contains("Top"), result);
	}
}
