package Flex;

import Cvt.Appl;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;

import Moca.MoK12Manager;

import Petri12.Cmd.CmdLogModifierFLQParamCompiler;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the Petri12 model of a generic Flex component with the suite's own Petri12 classes: one
 * up/down equipment (failure rate lambda, repair rate mu) that passes the capacity received on its
 * input branch (Kin_1), bounded by its constant Capacity, to its output branch (Kout_1) while it is up,
 * and passes the demand received downstream (DRin_1) upstream (DRout_1). Its public data are the
 * variable Wear and the constant Capacity; the state variable is internal.
 */
final class FlexModels
{
	private FlexModels()
	{
	}

	/**
	 * The model is saved as a .jpp file and its document is trashed. Only the file is returned,
	 * for Flex to load by name.
	 */
	static File writeEquipment(File file, double lambda, double mu) throws Exception
	{
		QDoc doc = new QDoc();
		doc.setAppl(Appl.getAppl());
		doc.initDoc();
		doc.initWithQApplOption();

		// Up holds the single token at start (marking 1), so the equipment starts working,
		// matching state = 1.
		QToolPlace up = place(doc, "Up", 1, 50, 50);
		QToolPlace down = place(doc, "Down", 0, 50, 250);
		// Exponential delays make the up time mean 1/lambda and the down time mean 1/mu.
		QToolTrans fail = trans(doc, "Fail", "exp(" + lambda + ")", 0, 150);
		QToolTrans repair = trans(doc, "Repair", "exp(" + mu + ")", 100, 150);
		arc(doc, up, fail);
		arc(doc, fail, down);
		arc(doc, down, repair);
		arc(doc, repair, up);

		QLogVar state = add(doc, new QLogVar("state", 1.0));
		// Internal data are hidden from Flex's dialog, which lists Wear and Capacity only.
		state.setProperty(Logical.PROP_INTERN, new CvtBool(true));
		add(doc, new QLogVar("Wear", 0.0));
		add(doc, new PLogCst("Capacity", 1.0));
		// Kin_1 and DRin_1 start at 0.0. The export replaces them with the flows connected to the
		// component.
		tab(doc, "Kin_1", "0.0");
		tab(doc, "DRin_1", "0.0");
		// While the equipment is down (state = 0), it passes no capacity. While up, it passes at
		// most Capacity.
		tab(doc, "Kout_1", "state * min(Kin_1[1], Capacity)");
		tab(doc, "DRout_1", "DRin_1[1]");
		// Fail and Repair switch state, which drives Kout_1.
		code(doc, log(doc, fail), "MsgOut", "state = 0");
		code(doc, log(doc, repair), "MsgOut", "state = 1");
		// the cells of the tables are compiled as the table editor does: they name the data of the model
		DataManager mng = doc.getLogicalManager();
		FormatLogsCompileHelper compiler = mng.getCompileHelper();
		compiler.setTarget(1);
		for (Iterator<? extends Logical> it = mng.iterator(105); it.hasNext();)
		{
			Logical tab = it.next();
			compiler.init(mng, tab);
			// Without this compile, the names in the cells (state, Kin_1, Capacity) would not be
			// bound to the model's data.
			tab.compilFormat(compiler);
		}
		// A model that could not be written fails the test at setup, not later when Flex looks for
		// it.
		if (!doc.save(file, false))
			throw new IllegalStateException("model not saved: " + file);
		doc.trash();
		return file;
	}

	/** Types code in a cell of the transitions table: 4 = assignments */
	private static void code(QDoc doc, Logical log, String prop, String text)
	{
		CmdLogModifierFLQParamCompiler cmd = new CmdLogModifierFLQParamCompiler(doc, log, prop, new FormatLogicals(text), 4);
		cmd.firstdo();
		// Code the compiler refused has no effect. It is raised here with its text.
		if (cmd.noEffect())
			throw new IllegalStateException(text);
	}

	private static Logical log(QDoc doc, ToolNode node)
	{
		return doc.getMediator().getLogical(node);
	}

	private static <L extends Logical> L add(QDoc doc, L log)
	{
		new CmdLogDataAdd(doc, doc.getLogicalManager(), log).firstdo();
		return log;
	}

	private static void tab(QDoc doc, String name, String cell)
	{
		QLogTab tab = new QLogTab();
		tab.setProperty("Name", name);
		tab.setProperty("AutoName", new CvtBool(false));
		List<FormatLogicals> args = new ArrayList<>();
		args.add(new FormatLogicals(cell));
		tab.setProperty("Args", args);
		add(doc, tab);
	}

	private static QToolPlace place(QDoc doc, String name, long marking, double x, double y)
	{
		QLogPlace log = new QLogPlace();
		log.setProperty("Name", name);
		log.setProperty("AutoName", new CvtBool(false));
		log.setProperty("Init", new CvtLong(marking));
		QToolPlace tool = new QToolPlace();
		tool.setCoord(new Point2D.Double(x, y));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return tool;
	}

	private static QToolTrans trans(QDoc doc, String name, String delay, double x, double y) throws Exception
	{
		QLogTrans log = new QLogTrans();
		log.setProperty("Name", name);
		log.setProperty("AutoName", new CvtBool(false));
		// The delay text is converted to the law's stored form before it is set.
		log.setProperty("Delay", MoK12Manager.convertString(delay));
		QToolTrans tool = new QToolTrans();
		tool.setCoord(new Point2D.Double(x, y));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return tool;
	}

	private static void arc(QDoc doc, ToolNode from, ToolNode to)
	{
		QToolLink link = new QToolLink();
		// The link needs its document and page before the command creates it.
		link.setParentDoc(doc);
		link.setParentPage(doc.getCurrentPage());
		link.setConnect(from, to);
		CmdCreateLink cmd = new CmdCreateLink(doc, link);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
	}
}
