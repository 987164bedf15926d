package Petri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Document;
import Cvt.View;

import Petri.Doc.PDoc;
import Petri.Doc.PLogPlace;
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolReport;
import Petri.Tables.PPanelEditMsg;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Petri10, the old Petri net editor: it starts to its first document and reopens the nets it saves; Escape goes back
 * to the select tool and reaches the view; the messages table shows its booleans.
 */
class Petri10JobsTest
{
	private static PAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Petri10", PAppl::new);
	}

	@Test
	void startsToItsFirstDocumentAndReopensASavedNet() throws Exception
	{
		PAppl appl = __appl;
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

	@Test
	void theReportOfAnInputPlaceShowsItsTagOverItsBackground() throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			Document doc = __appl.selectedNew();
			PToolPlace place = new PToolPlace();
			place.setCoord(new Point2D.Double(100, 100));
			CmdCreateNode cmd = new CmdCreateNode(doc, place, new PLogPlace());
			cmd.setCurrentPage(doc.getCurrentPage());
			cmd.firstdo();
			doc.getMediator().getLogical(place).setProperty(PLogPlace.PROP_INIT, new CvtLong(1));
			PToolReport report = new PToolReport();
			report.setParentDoc(doc);
			report.setParentPage(doc.getCurrentPage());
			report.setObserved(place);
			report.setCoord(new Point2D.Double(10, 10));
			report.updateRessources(null);
			CmdCreateToolReport create = new CmdCreateToolReport(doc, report);
			create.setCurrentPage(doc.getCurrentPage());
			create.firstdo();
			// drawn on grey: the white inside of the tag is seen over the input background
			BufferedImage img = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, 100, 60);
			report.doDraw(g, null);
			g.dispose();
			int white = 0;
			for (int x = 0; x < 100; x++)
				for (int y = 0; y < 60; y++)
					white += img.getRGB(x, y) == Color.WHITE.getRGB() ? 1 : 0;
			assertTrue(white > 0);
		});
	}

	@Test
	void escapeGoesBackToTheSelectToolAndReachesTheView() throws Exception
	{
		// on the event thread, as Escape runs the menus' and the window's action, then the view's key handling
		EventQueue.invokeAndWait(() -> {
			Document doc = __appl.selectedNew();
			((DocGrifAbstractAction) __appl.getActionMap().getAction("returntoselecttool")).actionPerformed(doc, null);
			assertNotNull(__appl.getCurrentTool());
			View view = __appl.createApplView();
			view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			assertTrue(__appl.getCurrentTool().getAltPress());
		});
	}

	@Test
	void theMessagesTableShowsTheValuesOfItsBooleans() throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			__appl.selectedNew();
			PPanelEditMsg panel = new PPanelEditMsg(__appl);
			panel.doCreate();
			JTable table = panel.getTable();
			JLabel cell = (JLabel) table.getDefaultRenderer(CvtBool.class).getTableCellRendererComponent(table, new CvtBool(true), false, false, 0, 0);
			assertEquals(new CvtBool(true).toString(), cell.getText());
		});
	}
}
