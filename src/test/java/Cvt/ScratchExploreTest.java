package Cvt;

import static org.junit.jupiter.api.Assertions.*;

import TalveVel.BAppl;
import TalveVel.Doc.BToolBloc;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.Page;
import Cvt.Cmd.*;
import Cvt.Att.*;
import Cvt.File.*;
import Cvt.Logical.*;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScratchExploreTest
{
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	static ToolGraph bloc(Document doc, int x, int y) {
		ToolGraph b = new BToolBloc();
		b.setCoord(x, y);
		return b.create(doc);
	}

	@Test
	void explore() throws Exception
	{
		Document doc = __appl.selectedNew();
		ToolGraph b1 = bloc(doc, 100, 100);
		ToolGraph b2 = bloc(doc, 200, 100);
		System.out.println("X blocs " + doc.getLogicalManager().size(20));
		// copy paste
		doc.getGraphicManager().setSelected(b1, true);
		doc.selectedCopy();
		doc.selectedPaste();
		System.out.println("X after paste " + doc.getLogicalManager().size(20) + " page size " + doc.getCurrentPage().size());
		for (Object o : doc.getLogicalManager().getLogicals(20)) System.out.println("X log " + o);
		// pages
		doc.selectedPageNew(false);
		System.out.println("X pages " + doc.getPages().size() + " cur " + doc.getCurrentPage());
		Page p2 = doc.getPages().get(doc.getPages().size()-1);
		CmdPageRename ren = new CmdPageRename(doc, p2, "Second");
		ren.firstdo(); doc.addCommandUndo(ren);
		System.out.println("X pages " + doc.getPages());
		// attribute
		Attribut att = new Attribut();
		att.setProperty("Name", "cost");
		att.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.FLOAT);
		CmdLogDataAdd add = new CmdLogDataAdd(doc, doc.getLogicalManager(), att);
		add.firstdo(); doc.addCommandUndo(add);
		Logical l1 = doc.getMediator().getLogical(b1);
		CmdLogChgAttVal chg = new CmdLogChgAttVal(doc, l1, att, "12.5");
		chg.firstdo(); doc.addCommandUndo(chg);
		System.out.println("X att val " + l1.getProperty("Attributs") + " " + att.getDataType() + " n=" + doc.getLogicalManager().size(108));
		// attached file
		File dir = ApplStarter.newFolder("scratch");
		File txt = new File(dir, "note.txt");
		Files.writeString(txt.toPath(), "hello attached");
		CmdCreateLogFile cf = new CmdCreateLogFile(doc, txt);
		cf.firstdo(); doc.addCommandUndo(cf);
		System.out.println("X files " + cf.getLogicals());
		File f = new File(dir, "a.jbd");
		boolean ok = doc.save(f, false);
		System.out.println("X SAVE " + ok + " " + f.length());
		try (ZipFile z = new ZipFile(f)) { z.stream().forEach(e -> System.out.println("X entry " + e.getName())); }
		GRIFMessages m = new GRIFMessages();
		System.out.println("X export forbidden " + doc.isExportForbiden(m) + " " + m);
		System.out.println("X recent " + __appl._recentFiles.getFiles());
		boolean op = __appl.selectedOpen(f, "", false);
		Document d2 = __appl.getDocument();
		System.out.println("X OPEN " + op + " " + d2 + " same " + (d2 == doc) + " blocs " + d2.getLogicalManager().size(20) + " pages " + d2.getPages() + " att " + d2.getLogicalManager().size(108));
		for (Object o : d2.getLogicalManager().getLogicals(20)) System.out.println("X log2 " + o + " " + ((Logical)o).getProperty("Attributs"));
		for (Object o : d2.getLogicalManager().getLogicals(new LogFile().getDataType())) { LogFile lf = (LogFile)o; lf.waitImport(5); System.out.println("X file2 " + lf + " " + lf.getFile() + " " + (lf.getFile()!=null && lf.getFile().exists() ? Files.readString(lf.getFile().toPath()) : "-")); }
	}
}
