package Bool.Cmd;

import Bool.Doc.FailureMode;
import Bool.Law.ArlLawManager;
import Bool.Law.LawUtils;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.ParamNamed;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Preprocessing of the Markov laws (M out of N redundancies solved as Markov graphs): the law of
 * each failure mode is replaced by the empirical law of its unavailability over the mission time,
 * computed once by the boolean engine, so that the computations of the model do not solve the
 * graphs again. The Markov law is kept in the property {@value #PROP_MARKOV_SOURCE} of the failure
 * mode: the preprocessing can be done again from it (after a change of the mission time) when it
 * is forced ({@link #setOnlyTheNecessary(boolean)} false); otherwise only the Markov laws not yet
 * preprocessed are.
 */
public class CmdMarkovEmpiricPreproc extends Command
{
	/** Property of a failure mode: the Markov law its empirical law was computed from. */
	public static final String PROP_MARKOV_SOURCE = "MarkovLawSource";
	/** Number of regular steps of the empirical laws. */
	private static final int NB_STEPS = 200;
	/** Law of the empirical laws and its table. */
	private static final int EMPIRICAL_LAW = 25;
	private static final int EMPIRICAL_TABLE = 80;

	private final CmdArray _cmds;
	private boolean _onlyTheNecessary = true;
	private Collection<Logical> _logicals = null;
	private final GRIFMessages _msgs = new GRIFMessages();

	/**
	 * @param doc the document whose failure modes are preprocessed
	 */
	public CmdMarkovEmpiricPreproc(final Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	/**
	 * @param onlyTheNecessary true to preprocess only the Markov laws not yet preprocessed, false to
	 *        do again the ones already preprocessed too
	 */
	public void setOnlyTheNecessary(final boolean onlyTheNecessary)
	{
		_onlyTheNecessary = onlyTheNecessary;
	}

	/**
	 * @param logicals the failure modes to preprocess, null for all those of the document
	 */
	public void setLogicals(final Collection<Logical> logicals)
	{
		// The collection is copied, so later changes made by the caller do not change the failure
		// modes preprocessed.
		_logicals = logicals == null ? null : new ArrayList<>(logicals);
	}

	/** @return the messages of the preprocessing */
	public GRIFMessages getMessages()
	{
		return _msgs;
	}

	@Override
	public void firstdo()
	{
		// The mission time is read once and used for every failure mode.
		final double missionTime = getMissionTime();
		int done = 0;
		for (final Logical log : getCandidates())
		{
			// The cast holds because getCandidates returns only failure modes.
			final Law law = ((FailureMode) log).getLaw();
			final Law source;
			// A failure mode whose law is Markov is always preprocessed. One that already has an
			// empirical law is done again from its saved source only when the preprocessing is
			// forced. Any other failure mode is skipped.
			if (law != null && ArlLawManager.isMarkovLaw(law))
				source = law;
			else if (!_onlyTheNecessary && log.getProperty(PROP_MARKOV_SOURCE) instanceof Law)
				source = (Law) log.getProperty(PROP_MARKOV_SOURCE);
			else
				continue;
			final double[][] rows = LawUtils.computeUnavailability(_doc, source, missionTime, NB_STEPS, _msgs);
			// A null table means the computation failed (its messages are in _msgs); the failure
			// mode is left as it is.
			if (rows == null)
				continue;
			final ArlLawManager mng = ArlLawManager.getInstance();
			final Law empirical = mng.createLaw(EMPIRICAL_LAW);
			empirical.setParamAt(0, new ParamNamed(EMPIRICAL_TABLE, mng, ParamNamed.fromTable(rows, ",")));

			final CmdLogChgDataProperty<Law> cmdLaw = new CmdLogChgDataProperty<>(_doc, log, "Law", empirical);
			// Each change is done at once and added to _cmds, so undo reverts both the law and the
			// saved source.
			cmdLaw.firstdo();
			_cmds.add(cmdLaw);
			final CmdLogChgDataProperty<Law> cmdSource = new CmdLogChgDataProperty<>(_doc, log, PROP_MARKOV_SOURCE,
					source.clone());
			cmdSource.firstdo();
			_cmds.add(cmdSource);
			done++;
		}
		// The messages of all the failure modes are shown together, once.
		if (!_msgs.isEmpty())
			GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), _msgs,
					ResAralia.getString("MENU_MARKOV_PREPROCESSING"), null);
		// When no failure mode changed, the command is without effect; otherwise the views are
		// refreshed once.
		if (done == 0)
			withoutEffect = true;
		else
			refresh();
	}

	/** @return the failure modes to consider */
	private List<Logical> getCandidates()
	{
		final List<Logical> res = new ArrayList<>();
		if (_logicals != null)
		{
			for (final Logical log : _logicals)
			{
				if (log instanceof FailureMode)
					res.add(log);
			}
			return res;
		}
		for (final Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			if (log instanceof FailureMode)
				res.add(log);
		}
		return res;
	}

	/** @return the mission time of the document (hours), one year when it is not given */
	private double getMissionTime()
	{
		double time = 0.0;
		try
		{
			time = _doc.getAppl().getExploitationTime(_doc.getDocOptions());
		}
		catch (RuntimeException e)
		{
			time = 0.0;
		}
		// A missing, zero or negative mission time, or an error while reading it, falls back to
		// 8760 hours (365 days of 24 hours).
		return time > 0.0 ? time : 8760.0;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		// The views are refreshed after the changes are undone or redone.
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
