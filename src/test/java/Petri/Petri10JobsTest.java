package Petri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Document;

import Petri.Doc.PDoc;
import Petri.Doc.PLogPlace;
import Petri.Doc.PToolPlace;

import java.awt.EventQueue;
import java.awt.geom.Point2D;
import java.io.File;

import org.junit.jupiter.api.Test;

/** Petri10, the old Petri net editor: it starts to its first document and reopens the nets it saves. */
class Petri10JobsTest
{
	@Test
	void startsToItsFirstDocumentAndReopensASavedNet() throws Exception
	{
		PAppl appl = ApplStarter.start("Petri10", PAppl::new);
		File file = new File(ApplStarter.newFolder("petri10"), "net.jpn");
		// on the event thread, as the program makes its first document and saves it (the menus follow the mode)
		EventQueue.invokeAndWait(() -> {
			Document doc = appl.selectedNew();
			assertTrue(doc instanceof PDoc);
			PToolPlace place = new PToolPlace();
			place.setCoord(new Point2D.Double(100, 100));
			CmdCreateNode cmd = new CmdCreateNode(doc, place, new PLogPlace());
			cmd.setCurrentPage(doc.getCurrentPage());
			cmd.firstdo();
			assertTrue(doc.save(file, false));
			assertTrue(appl.selectedOpen(file, "", false));
			assertNotSame(doc, appl.getDocument());
		});
		assertEquals(1, appl.getDocument().getCurrentPage().size());
	}
}
