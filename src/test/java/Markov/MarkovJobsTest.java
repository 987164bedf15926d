package Markov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Case.CaseAnalysis;
import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Markov.Computation.AlbiziaMarkovEngineManager;
import Markov.Computation.MCaseAnalysis;
import Markov.Doc.MLogLink;
import Markov.Doc.MLogNode;
import Markov.Tables.MModelTableStates;
import Markov.Tables.MModelTableTranss;
import Util.Logging.GRIFMessages;

import java.io.File;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Markov graphs: draw states and transitions, compute them with the Markov engine, save and reopen. */
class MarkovJobsTest
{
	private static MAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Markov", MAppl::new);
	}

	/** Places a state with the state tool, then types its data in the states table. */
	static MLogNode state(Document doc, double p0, boolean available, double efficiency, double x)
	{
		ToolNode proto = (ToolNode) __appl.getModes().getMode("create").getTool(MAppl.TOOL_ID_NODE);
		proto.setCoord(x, 100);
		ToolNode node = (ToolNode) proto.create(doc);
		MLogNode log = (MLogNode) doc.getMediator().getLogical(node);
		MModelTableStates table = new MModelTableStates(__appl);
		table.init();
		table.changeDoc(doc);
		edit(table, log, MLogNode.PROP_PROBA, p0);
		edit(table, log, MLogNode.PROP_AVAILABLE, available);
		edit(table, log, MLogNode.PROP_EFF, efficiency);
		return log;
	}

	/** Draws a transition with the one-way transition tool, then types its rate in the transitions table. */
	static MLogLink transition(Document doc, MLogNode from, MLogNode to, String rate)
	{
		ToolLink proto = (ToolLink) __appl.getModes().getMode("create").getTool("OneLink");
		proto.setConnect((ToolNode) doc.getMediator().getGraph(from), (ToolNode) doc.getMediator().getGraph(to));
		GRIFMessages msgs = new GRIFMessages();
		assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
		ToolLink link = (ToolLink) proto.create(doc);
		MLogLink log = (MLogLink) doc.getMediator().getLogical(link);
		MModelTableTranss table = new MModelTableTranss(__appl);
		table.init();
		table.changeDoc(doc);
		edit(table, log, MLogLink.PROP_TRANS, rate);
		return log;
	}

	static void edit(ModelTableLogWithDelegates table, Logical log, String prop, Object value)
	{
		int col = table.getColumnIdxForProp(prop);
		assertTrue(col >= 0, prop);
		table.setValueAt(value, table.indexOf(log), col);
	}

	static MCaseAnalysis compute(Document doc)
	{
		AlbiziaMarkovEngineManager.CmdComputeMarkov cmd = new AlbiziaMarkovEngineManager.CmdComputeMarkov(doc);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd.noEffect() ? null : (MCaseAnalysis) cmd.getCACompute();
	}

	/** Value of a result table at a time (first column: time, second: value). */
	static double valueAt(TableModel model, double time)
	{
		for (int r = 0; r < model.getRowCount(); r++)
		{
			if (Math.abs(((Number) model.getValueAt(r, 0)).doubleValue() - time) < 1e-9)
				return ((Number) model.getValueAt(r, 1)).doubleValue();
		}
		throw new AssertionError("no row at t=" + time + " in " + model.getRowCount() + " rows");
	}

	@Test
	void computesTheAvailabilityOfARepairableComponent() throws Exception
	{
		Document doc = __appl.createDocument();
		MLogNode up = state(doc, 1.0, true, 1.0, 50);
		MLogNode down = state(doc, 0.0, false, 0.0, 300);
		transition(doc, up, down, "1e-3");
		transition(doc, down, up, "0.1");
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.TIMES, "at 0,10,100,1000");
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.AVAIL, true);
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.UNAVAIL, true);

		MCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		double l = 1e-3, m = 0.1;
		for (double t : new double[] { 0, 10, 100, 1000 })
		{
			double a = m / (l + m) + l / (l + m) * Math.exp(-(l + m) * t);
			assertEquals(a, valueAt(ca.getAvailTableModel(), t), 1e-9, "A(" + t + ")");
			assertEquals(1 - a, valueAt(ca.getUnavailTableModel(), t), 1e-9, "U(" + t + ")");
		}
	}
}
