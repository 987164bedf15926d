package Bool;

import Bool.Cmd.CmdMarkovEmpiricPreproc;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.ComputationTarget;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.WithInitiator;
import Bool.Doc.WithObservable;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.CvtContextualActionsManager;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;

import Util.Bean.CvtBool;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;

/**
 * Contextual menus of the boolean models (fault trees, block diagrams, networks, risk analyses):
 * besides the common menus, the sub-menus of the selected nodes:
 * <ul>
 * <li>{@value #MENU_CCF}: attach the selected failure modes to a new or an existing common cause
 * failure, or detach them;</li>
 * <li>{@value #MENU_COMP}: gather the selected elements in a new or an existing system component,
 * or take them out;</li>
 * <li>{@value #MENU_INITIATOR}: set the selected elements as initiators or not;</li>
 * <li>{@value #MENU_OBSERVED}: observe the selected elements (the computation targets on the
 * observed elements);</li>
 * <li>{@value #MENU_CURVES_FROM_NODES}: a chart of a result of the selected elements in the
 * displayed case;</li>
 * </ul>
 * and the action {@value #ACTION_LAW_PREPROC}: the preprocessing (Markov graphs) of the laws of the
 * selected elements.
 */
public class BoolContextualActionsManager extends CvtContextualActionsManager
{
	public static final String MENU_CCF = "ccf";
	public static final String MENU_COMP = "comp";
	public static final String MENU_INITIATOR = "initiator";
	public static final String MENU_OBSERVED = "observed";
	public static final String MENU_CURVES_FROM_NODES = "curves-from-nodes";

	public static final String ACTION_LAW_PREPROC = "law-preproc";
	/** Prefix of the actions that observe the selection (followed by the name of the target). */
	public static final String ACTION_OBSERVED_PREFIX = "observed-";
	/** Prefix of the actions that chart a result of the selection (followed by the measure). */
	public static final String ACTION_CURVES_PREFIX = "curves-";

	/** The measures offered for the charts. */
	private static final BDDComputeTypes[] CURVE_TYPES = { BDDComputeTypes.PR, BDDComputeTypes.UFI,
			BDDComputeTypes.F, BDDComputeTypes.LBDEQ };

	/** The targets on observed elements. */
	private static final ComputationTarget[] OBSERVED_TARGETS = { ComputationTarget.TARGET_OBSERVED,
			ComputationTarget.TARGET_OBSERVED_TIME_SPENT, ComputationTarget.TARGET_OBSERVED_CUTS };

	public BoolContextualActionsManager(final Appl appl)
	{
		super(appl);
	}

	@Override
	public JMenu createMenuItem(final String menuID)
	{
		if (MENU_CCF.equals(menuID))
		{
			final JMenu menu = new JMenu(ResAralia.getString("MENU_CONTEXT_CCF"));
			menu.add(getAction("attach-new-ccf"));
			menu.add(getAction("attach-ccf"));
			menu.add(getAction("detach-ccf"));
			return menu;
		}
		if (MENU_COMP.equals(menuID))
		{
			final JMenu menu = new JMenu(ResAralia.getString("MENU_CONTEXT_COMP"));
			menu.add(getAction("attach-new-comp"));
			menu.add(getAction("attach-comp"));
			menu.add(getAction("detach-comp"));
			return menu;
		}
		if (MENU_INITIATOR.equals(menuID))
		{
			final JMenu menu = new JMenu(ResAralia.getString("MENU_CONTEXT_INITIATOR"));
			menu.add(getAction("initiator-set"));
			menu.add(getAction("initiator-unset"));
			return menu;
		}
		if (MENU_OBSERVED.equals(menuID))
		{
			final JMenu menu = new JMenu(ResAralia.getString("MENU_CONTEXT_OBSERVED"));
			for (final ComputationTarget target : OBSERVED_TARGETS)
				menu.add(getAction(ACTION_OBSERVED_PREFIX + target.name()));
			return menu;
		}
		if (MENU_CURVES_FROM_NODES.equals(menuID))
		{
			final JMenu menu = new JMenu(ResAralia.getString("MENU_CONTEXT_CURVES_FROM_NODES"));
			for (final BDDComputeTypes type : CURVE_TYPES)
				menu.add(getAction(ACTION_CURVES_PREFIX + type.name()));
			return menu;
		}
		return super.createMenuItem(menuID);
	}

	@Override
	protected GrifAbstractAction createAction(final String actionID)
	{
		if (ACTION_LAW_PREPROC.equals(actionID))
		{
			return new ContextualGrifAbstractAction("MENU_MARKOV_PREPROCESSING", null, null)
			{
				@Override
				public void actionPerformed(final Document doc, final ActionEvent ae)
				{
					final CmdMarkovEmpiricPreproc cmd = new CmdMarkovEmpiricPreproc(doc);
					cmd.setOnlyTheNecessary(false);
					// getLogicals has already replaced delegates and removed duplicates.
					cmd.setLogicals(getLogicals(doc, _selection));
					cmd.firstdo();
					// A preprocessing that changed nothing is not added to the undo history.
					if (!cmd.noEffect())
						doc.addCommandUndo(cmd);
				}
			};
		}
		if (actionID.startsWith(ACTION_OBSERVED_PREFIX))
		{
			// Any action ID with this prefix must end with the exact name of a ComputationTarget
			// constant, or valueOf throws IllegalArgumentException.
			final ComputationTarget target = ComputationTarget.valueOf(actionID.substring(ACTION_OBSERVED_PREFIX.length()));
			return new ContextualGrifAbstractAction(target.getDesc(), null, null)
			{
				@Override
				public void actionPerformed(final Document doc, final ActionEvent ae)
				{
					final Command cmd = createObservedCommand(doc, getLogicals(doc, _selection), target);
					if (cmd == null)
						return;
					// The changes were already applied when the command was built, so firstdo here
					// only refreshes.
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}
		if (actionID.startsWith(ACTION_CURVES_PREFIX))
		{
			// Same rule as above, with the names of the BDDComputeTypes constants.
			final BDDComputeTypes type = BDDComputeTypes.valueOf(actionID.substring(ACTION_CURVES_PREFIX.length()));
			return new ContextualGrifAbstractAction(type.getDesc(), null, null)
			{
				@Override
				public void actionPerformed(final Document doc, final ActionEvent ae)
				{
					final Command cmd = createCurvesCommand(doc, getLogicals(doc, _selection), type);
					if (cmd == null)
						return;
					cmd.firstdo();
					if (!cmd.noEffect())
						doc.addCommandUndo(cmd);
				}
			};
		}
		return super.createAction(actionID);
	}

	/**
	 * @param doc the document
	 * @param graphs the selected graphics
	 * @return their logicals (the one they stand for, for a delegate)
	 */
	protected static List<Logical> getLogicals(final Document doc, final List<ToolGraph> graphs)
	{
		// A LinkedHashSet keeps the order of the selection and counts a logical once, even when
		// several graphics or delegates lead to it.
		final Set<Logical> logs = new LinkedHashSet<>();
		if (graphs != null)
		{
			for (final ToolGraph tg : graphs)
			{
				Logical log = doc.getMediator().getLogical(tg);
				// A delegate replaces the logical only when it is set; otherwise the logical
				// itself is kept.
				if (log instanceof WithLogDelegate && ((WithLogDelegate) log).getLogDelegate() != null)
					log = ((WithLogDelegate) log).getLogDelegate();
				if (log != null)
					logs.add(log);
			}
		}
		return new ArrayList<>(logs);
	}

	/**
	 * The elements that can be observed are all observed for this target, or all no more observed
	 * when they all are.
	 * @return the command, null when no element can be observed
	 */
	static Command createObservedCommand(final Document doc, final List<Logical> logs, final ComputationTarget target)
	{
		final String prop = target.getPropertyName();
		final List<Logical> observable = new ArrayList<>();
		// Elements that cannot be observed are skipped and do not affect this flag. The flag stays
		// true when the list is empty, and the early return below covers that case.
		boolean allObserved = true;
		for (final Logical log : logs)
		{
			if (!(log instanceof WithObservable))
				continue;
			observable.add(log);
			allObserved &= log.isBoolProperty(prop);
		}
		if (observable.isEmpty())
			return null;
		final CmdArray cmds = new CmdArray(doc);
		for (final Logical log : observable)
		{
			final CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<>(doc, log, prop,
					new CvtBool(!allObserved));
			// Each change is applied here, one by one. That is why the wrapping command's firstdo
			// must not apply them again.
			cmd.firstdo();
			cmds.add(cmd);
		}
		return new AlreadyDoneCommand(doc, cmds);
	}

	/**
	 * A chart under the selection, with a curve of the measure for each element computed in the
	 * displayed case.
	 * @return the command, null when no case is displayed or no element is computed
	 */
	static Command createCurvesCommand(final Document doc, final List<Logical> logs, final BDDComputeTypes type)
	{
		final CaseAnalysis ca = doc.getResultBank() == null ? null : doc.getResultBank().getDisplayedCase();
		if (ca == null)
			return null;
		final List<CourbeData> curves = new ArrayList<>();
		long id = 0;
		for (final Logical log : logs)
		{
			if (!(log instanceof DagVariable))
				continue;
			final CATarget target;
			try
			{
				target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), ((DagVariable) log).getVariableName());
			}
			catch (WrongResultsComputationException e)
			{
				// An element whose result cannot be read is left out of the chart silently, like
				// one with no target.
				continue;
			}
			if (target == null)
				continue;
			final CourbeCA curve = new CourbeCA();
			curve.setDoc(doc);
			curve.setCA(ca);
			curve.setResultPath(new Object[] { Integer.valueOf(0), type, target });
			// The counter grows only for the curves kept, so the IDs run 0..n-1 with no gaps.
			curve.setID(id++);
			curve.setLegend(log.getUserUnderstandableName() + " - " + type.getMathSymbol());
			curves.add(curve);
		}
		if (curves.isEmpty())
			return null;
		return new CmdCurvesFromNodes(doc, logs, curves, type);
	}

	/** A command already done, that only undoes and redoes its commands. */
	private static final class AlreadyDoneCommand extends Command
	{
		private final Command _cmds;

		AlreadyDoneCommand(final Document doc, final Command cmds)
		{
			super(doc);
			_cmds = cmds;
		}

		@Override
		public void firstdo()
		{
			refresh();
		}

		@Override
		public void undo()
		{
			_cmds.undo();
			refresh();
		}

		@Override
		public void redo()
		{
			_cmds.redo();
			refresh();
		}

		@Override
		public boolean isUndoable()
		{
			return true;
		}
	}

	/** Creation of the chart of a result of nodes, under the nodes. */
	private static final class CmdCurvesFromNodes extends Command
	{
		private static final double MARGIN = 20.0;

		private final List<Logical> _logs;
		private final List<CourbeData> _curves;
		private final BDDComputeTypes _type;
		private CmdCreateLogicalUtil _cmd;

		CmdCurvesFromNodes(final Document doc, final List<Logical> logs, final List<CourbeData> curves,
				final BDDComputeTypes type)
		{
			super(doc);
			_logs = logs;
			_curves = curves;
			_type = type;
		}

		@Override
		public void firstdo()
		{
			final Page page = _doc.getCurrentPage();
			if (page == null)
			{
				// With no current page nothing is created, so undo and redo see a null _cmd.
				withoutEffect = true;
				return;
			}
			final ToolCourbe tool = new ToolCourbe();
			tool.setParentDoc(_doc);
			tool.setParentPage(page);
			tool.setCoord(getPlace(page));

			final CourbeControleur ctrl = new CourbeControleur();
			ctrl.setTitle(_type.getDesc());
			ctrl.setDisplayTitle(true);
			final CourbesStyle base = ctrl.getStyle() != null ? ctrl.getStyle() : CourbeControleur.getStyle("line");
			if (base != null)
			{
				// The curves go on a clone rather than on base, which may be the style shared
				// under the name "line".
				final CourbesStyle style = base.clone();
				for (final CourbeData curve : _curves)
					style.addData(curve);
				ctrl.changeDataAndStyle(style, new ArrayList<>(_curves));
			}
			else
			{
				for (final CourbeData curve : _curves)
					ctrl.addData(curve);
			}
			_doc.getMediator().addLogical(tool, ctrl);
			_cmd = new CmdCreateLogicalUtil(_doc, tool);
			_cmd.setCurrentPage(page);
			_cmd.firstdo();
			if (_cmd.noEffect())
			{
				// The tool was registered with the mediator before the creation. It is taken back
				// out so that a creation with no effect leaves no logical behind.
				_doc.getMediator().removeLogical(tool);
				withoutEffect = true;
				return;
			}
			tool.updateRessources(null);
		}

		/** @return a place under the graphics of the nodes */
		private Point2D getPlace(final Page page)
		{
			// NaN means that no graphic of the nodes has been found on the page yet.
			double x = Double.NaN;
			double y = Double.NaN;
			for (final Logical log : _logs)
			{
				final ToolGraph tg = _doc.getMediator().getGraph(log);
				final Rectangle2D bounds = tg == null || tg.getParentPage() != page ? null : tg.getBounds();
				// Graphics on another page, or missing, do not count toward the place.
				if (bounds == null)
					continue;
				// This takes the leftmost left edge and the lowest bottom edge of the nodes. For
				// example, bounds (100,50,40,30) and (60,120,40,30) give x=60 and y=150, so the
				// chart goes at (60,170).
				x = Double.isNaN(x) ? bounds.getX() : Math.min(x, bounds.getX());
				y = Double.isNaN(y) ? bounds.getMaxY() : Math.max(y, bounds.getMaxY());
			}
			if (Double.isNaN(x))
				return page.findAvailablePlace();
			return new Point2D.Double(x, y + MARGIN);
		}

		@Override
		public void undo()
		{
			if (_cmd != null)
				_cmd.undo();
		}

		@Override
		public void redo()
		{
			if (_cmd != null)
				_cmd.redo();
		}

		@Override
		public boolean isUndoable()
		{
			return true;
		}
	}

	@Override
	protected void updateAction(final Integer contextID, final List<ToolGraph> tgs, final MouseEvent e)
	{
		// Every action is disabled when there is no document or when the document is read only.
		super.updateAction(contextID, tgs, e);
		final Document doc = _appl.getDocument();
		final boolean modif = doc != null && !doc.isReadOnly();
		boolean observable = false;
		boolean dagVar = false;
		boolean withLaw = false;
		if (doc != null)
		{
			for (final Logical log : getLogicals(doc, tgs))
			{
				observable |= log instanceof WithObservable;
				dagVar |= log instanceof DagVariable;
				withLaw |= log instanceof FailureMode || log instanceof WithInitiator;
			}
		}
		for (final ComputationTarget target : OBSERVED_TARGETS)
			getAction(ACTION_OBSERVED_PREFIX + target.name()).setEnabled(modif && observable);
		final boolean withCase = doc != null && doc.getResultBank() != null
				&& doc.getResultBank().getDisplayedCase() != null;
		for (final BDDComputeTypes type : CURVE_TYPES)
			getAction(ACTION_CURVES_PREFIX + type.name()).setEnabled(modif && dagVar && withCase);
		getAction(ACTION_LAW_PREPROC).setEnabled(modif && withLaw);
	}
}
