/*
 * Tests the demo version of the block diagram program, which is started once for the class in its
 * folder run/TalveVel. Diagrams are drawn with the bloc tool through the Diagrams helpers. Each
 * limit is checked in two ways: through the isXxxForbiden and isDocAppendable checks, which fill a
 * message list, and through the messages the program logs in place of its boxes, which LogRecorder
 * catches.
 */
package Cvt;

import static Cvt.Diagrams.bloc;
import static Cvt.Diagrams.blocs;
import static Cvt.Diagrams.nbBlocs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Aladdin.CvtHasp;

import Cvt.Graphic.ToolGraph;
import Cvt.Res.ResCvt;

import TalveVel.BAppl;

import Util.Logging.GRIFMessages;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The demonstration version (no licence key on these machines): a block diagram holds at most 8 blocs to be saved,
 * opened or computed (the user is warned when a paste goes past it), and nothing is exported.
 */
class DemoLimitsTest
{
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	@Test
	void theProgramRunsAsTheDemoVersion()
	{
		// The test machines have no licence key, so the program runs as both the demo and the
		// limited version.
		assertTrue(CvtHasp.getInstance().isVersionDemo());
		assertTrue(CvtHasp.getInstance().isLimitedVersion());
		assertTrue(__appl.getApplTitle().endsWith("[DEMO]"), __appl.getApplTitle());
		// The format is filled with an empty argument and trimmed, so only its fixed text is
		// searched for.
		assertTrue(__appl.getLaunchingErrors().toString().contains(
				ResCvt.msgFormat("MSG_LICENCE_UNDETECTED_DEMO_ACTIVATED_MF", "").trim()), __appl.getLaunchingErrors().toString());
	}

	@Test
	void aDiagramOverTheLimitIsNeitherSavedNorOpened() throws Exception
	{
		File dir = ApplStarter.newFolder("demo");
		Document doc = __appl.selectedNew();
		// 8 blocs: exactly at the limit, so saving is allowed.
		blocs(doc, 8);
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.isSavingForbiden(msgs), msgs.toString());
		File eight = new File(dir, "eight.jbd");
		assertTrue(doc.save(eight, false));
		// The reopened diagram becomes the current document, which the next line takes.
		assertTrue(__appl.selectedOpen(eight, "", false), "a diagram at the limit opens");

		doc = __appl.getDocument();
		// A ninth bloc, one over the limit.
		bloc(doc, 100, 400);
		assertEquals(9, nbBlocs(doc));
		msgs = new GRIFMessages();
		assertTrue(doc.isSavingForbiden(msgs));
		assertTrue(msgs.toString().contains(ResCvt.msgFormat("DLG_MSG_EVAL_VERSION_MF", "8")), msgs.toString());
		File nine = new File(dir, "nine.jbd");
		assertFalse(doc.save(nine, false));
		assertFalse(nine.exists());
		// The size of the earlier save, to show that the refused overwrite leaves the file as it
		// was.
		long size = eight.length();
		assertFalse(doc.save(eight, false), "the file of the diagram is not overwritten");
		assertEquals(size, eight.length());

		assertTrue(doc.isComputationForbiden(new GRIFMessages()));
		int open = __appl.getCurrentDocs().getSize();
		Document other = __appl.createDocument();
		// Filled with 9 blocs before it is opened; opening is refused and the count of open
		// documents stays the same.
		blocs(other, 9);
		assertFalse(__appl.openNewDocument(other, true), "a diagram over the limit is not opened");
		assertEquals(open, __appl.getCurrentDocs().getSize());
	}

	@Test
	void pastingIntoAFullDiagramIsWarnedOf()
	{
		Document doc = __appl.selectedNew();
		// With 7 blocs a bloc may still be added; the eighth reaches the limit and appending is
		// refused from then on.
		blocs(doc, 7);
		assertTrue(doc.isDocAppendable(new GRIFMessages()));
		ToolGraph last = bloc(doc, 500, 500);
		assertFalse(doc.isDocAppendable(new GRIFMessages()));

		doc.getGraphicManager().setSelectedAndClear(last);
		doc.selectedCopy();
		// The warning is logged, so it is recorded around the paste; closing the recorder removes
		// its handler.
		try (LogRecorder shown = LogRecorder.start())
		{
			doc.selectedPaste();
			// The paste still goes through: 9 blocs, so saving is then forbidden.
			assertEquals(9, nbBlocs(doc));
			assertTrue(shown.contains(ResCvt.msgFormat("DLG_MSG_EVAL_VERSION_MF", "8")), shown.toString());
			assertTrue(doc.isSavingForbiden(new GRIFMessages()));
		}
	}

	@Test
	void nothingIsExported()
	{
		Document doc = __appl.selectedNew();
		blocs(doc, 2);
		GRIFMessages msgs = new GRIFMessages();
		assertTrue(doc.isExportForbiden(msgs));
		String refusal = ResCvt.getString("DLG_MSG_EVAL_VERSION_CAN_NOT_EXPORT");
		assertTrue(msgs.toString().contains(refusal));
		try (LogRecorder shown = LogRecorder.start())
		{
			assertFalse(doc.exportWithoutBank());
			assertFalse(doc.selectedSaveToRtf());
			assertFalse(doc.selectedPrint());
			// Split with limit -1, the text gives one more piece than there are refusals, so more
			// than 3 pieces means at least 3 refusals, as many as the actions refused.
			assertTrue(shown.toString().split(refusal, -1).length > 3, shown.toString());
		}
	}
}
