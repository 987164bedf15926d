/*
 * Provides an abstract undoable command that runs a batch of case analyses. firstdo lets a
 * subclass fill _caComputesToDest through createCases, then either reports a save without
 * computing or builds an action series that is run and waited for or queued on the compute
 * manager. The series has one action per case that prepares and launches its compute, followed by
 * a last action that releases held jobs one at a time. Every compute ends with a save step that
 * runs CmdSaveCaseAnalysis on the event thread and records it in _cmds, which undo and redo
 * replay.
 */
package Computation.Batch;

import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;
import Computation.CmdSaveCaseAnalysis;
import Computation.ComputationException;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;
import Computation.Ihm.ActionContainerSeriesWithResultDisplayer;
import Computation.ResultDisplayer;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Action.Action;
import Util.Action.ActionAdapter;
import Util.Action.ActionContainerSeries;
import Util.Action.ActionStoppable;
import Util.Action.ActionWithConditionToStart;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CmdComputeBatch extends Command
{
	protected final Appl _appl;
	
	/**
	 * Holds every sub-command already executed by this batch, in order; undo and redo only replay
	 * these.
	 */
	protected final CmdArray _cmds;
	/**
	 * When true, firstdo and each case wait for completion instead of queueing actions.
	 */
	protected boolean _blocking= false;
	protected BankNode _batchNode;
	protected String _batchName;
	
	/**
	 * Maps each case to compute to its destination case, null when unset; insertion order fixes
	 * the order of the actions and which case is flagged "compute".
	 */
	protected final Map<CaseAnalysis, CaseAnalysis> _caComputesToDest= new LinkedHashMap<CaseAnalysis, CaseAnalysis>();

	/**
	 * When false, cases are created and filed but nothing is computed.
	 */
	private boolean _startJobs= true;

	public CmdComputeBatch(Document doc, BankNode node)
	{
		super(doc);
		this._appl= _doc.getAppl();
		_batchNode= node;
		_cmds= new CmdArray(doc);
	}

	public void setBlocking(boolean blocking)
	{
		_blocking= blocking;
	}
	
	protected void setStartJobs(boolean startJobs)
	{
		this._startJobs= startJobs;
	}

	@Override
	public void firstdo()
	{
		ResultBank root= _doc.getResultBank();
		createCases(root);
		// No case created means nothing to run, so the command is without effect.
		if (_caComputesToDest.isEmpty())
		{
			withoutEffect= true;
			return;
		}

		if(!_startJobs)
		{
			CvtOptionPane.showMessageDialog(getView(),
					ResCvt.getString("DLG_MSG_BATCH_SAVE_SUCCESSFULL"),
					ResCvt.getString("DLG_BATCH_PANEL_TITLE"),
					1);
			return;
		}

		Action action= createActionSeries(_batchName, this._caComputesToDest);
		if (action==null)
		{
			withoutEffect= true;
			return;
		}

		if(_blocking)
		{
			// Waits for the whole series, per-case actions and final start step included.
			boolean resultOK= ComputeManager.launchActionAndWait(_doc, action);
			withoutEffect= !resultOK; // on execute pas (de nouveau) l'action sur un redo si erreur
		}
		else
		{
			_doc.getAppl().getComputeManager().addAction(_doc, action);
		}
	}

	/**
	 * the method to implement to create the case analysis AND put them in
	 * _caComputesToDest field (map<CaseAnalysis, CaseAnalysis>) where the names of each CaseAnalysis is fill
	 * it's the only way to put the CaseAnalysis
	 * ie: _caComputesToDest.put(ca, null);
	 * @param root
	 */
	protected abstract void createCases(ResultBank root);

	protected final Action createActionSeries(String batchName, final Map<CaseAnalysis, CaseAnalysis> caComputesToDest)
	{
		final ComputeManager computeManager= _doc.getAppl().getComputeManager();
		final ActionContainerSeries createActionsGloabalSeries= new ActionContainerSeries(batchName);
		final List<ActionWithConditionToStart> actionsToStart= new ArrayList<ActionWithConditionToStart>();
		// only the first case is flagged as a compute case, the others as batch cases
		boolean verify = true;
		/* boucle pour action de la série */
		for (final Map.Entry<CaseAnalysis, CaseAnalysis> entry : caComputesToDest.entrySet())
		{
			final CaseAnalysis caCompute= entry.getKey();
			final CaseAnalysis caDest= entry.getValue();

			if(verify)
			{
				caCompute.setCAType("compute");
				verify = false;
			}
			else
			{
				caCompute.setCAType("batch");
			}
			
			// Each per-case action hands launchCA a runnable that builds the compute-and-save
			// action; isResultOK is combined with &= so one failed case leaves it false.
			BatchStoppableThread actionForCA= new BatchStoppableThread("prepare compute for " + caCompute.getDisplayedName())
			{
				@Override
				public boolean isVisible()
				{
					return true;
				}

				@Override
				public void run()
				{
					Runnable launchSimulation= new Runnable()
					{
						@Override
						public void run()
						{
							ActionStoppable action;
							try
							{
								action= createAction(caCompute, caDest);
							}
							catch (ComputationException e)
							{
								// A case whose action cannot be built is recorded in globalMsgs
								// and skipped; the other cases still run.
								globalMsgs.addException(e);
								return;
							}

							if(_blocking)
							{
								boolean actionOK= ComputeManager.launchActionAndWait(_doc, action);
								if(!actionOK)
									globalMsgs.addError("Error on action " + action.getActionName());
							}
							else
							{
								// In non-blocking mode queued jobs are held with a false start
								// condition and collected, so the final action can release them
								// one by one.
								if(action instanceof ActionWithConditionToStart)
								{
									((ActionWithConditionToStart) action).setCondToStart(false);
									actionsToStart.add((ActionWithConditionToStart) action);
								}
								computeManager.addAction(_doc, action);
							}
						}
					};

					isResultOK&= launchCA(_doc, caCompute, launchSimulation);	
					
					// Accumulated messages are shown after each case if any exist.
					if(!globalMsgs.isEmpty())
					{
						GRIFMessagesBox.showMessages(_appl.getCurrentModal(), globalMsgs, null);
					}
				}
			};
			actionForCA.setBlocking(_blocking);
			createActionsGloabalSeries.addAction(actionForCA);
		}
		
		/* nouvelle action */
		createActionsGloabalSeries.addAction(new ActionAdapter("starting jobs...")
		{
			@Override
			public boolean isVisible()
			{
				return true;
			}

			@Override
			protected boolean doAction()
			{
				// Releases each held job in order and polls every 200 ms until it finishes before
				// releasing the next. A stop request or an interrupt returns false and leaves the
				// remaining jobs held. In blocking mode the list is empty and this returns true at
				// once.
				for(ActionWithConditionToStart act : actionsToStart)
				{
					if(isStopped())
						return false;
					
					act.setCondToStart(true);
					try
					{
						while(!act.isFinished())
							Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						return false;
					}
				}
				
				return true;
			};
		});
		
		return createActionsGloabalSeries;
	}

	/**
	 * The compute action from the compute manager is cast to a series so the save step can be
	 * appended, which makes the save run after compute and parse.
	 */
	protected final ActionStoppable createAction(final CaseAnalysis caCompute, final CaseAnalysis caDest) throws ComputationException
	{
		final ComputeManager computeMng= Appl.getAppl().getComputeManager();
		final DataManager mng= _doc.getLogicalManager();
		final EngineComputeHelper helper= mng.getComputeHelper();

		/* action de compute */
		final ActionContainerSeriesWithResultDisplayer actionComputeSeries= (ActionContainerSeriesWithResultDisplayer) computeMng.createActionComputeAndParse(mng, caCompute, helper);
		/* action de save */
		Action actionSave= this.createActionSaveInBank(caCompute, caDest);
		actionComputeSeries.addAction(actionSave);
		return actionComputeSeries;
	}


	protected final Action createActionSaveInBank(final CaseAnalysis caCompute, final CaseAnalysis caDest)
	{
		/* action de save */
		Action actionSave= new ActionAdapter(ResCvt.getString("DLG_COMPUTATION_CHRONO_SAVING_RESULTS"))
		{
			@Override
			protected boolean doAction()
			{
				Runnable r= new Runnable()
				{
					@Override
					public void run()
					{
						// With the LightBatch property set, these files are removed from the case
						// before it is saved.
						if (caCompute.getParams().isProperty("Appl","LightBatch"))
						{
							caCompute.removeFile("Data");
							caCompute.removeFile("StdErr");
							caCompute.removeFile("StdOut");
							caCompute.removeFile("Bin");
						}
						CmdSaveCaseAnalysis save = new CmdSaveCaseAnalysis(_doc, _doc.getAppl().getFrame(), caCompute, caDest);
						save.firstdo();
						// Recording the save lets undo of the batch reverse it.
						_cmds.add(save);
					}
				};
				// The save runs on the event dispatch thread; from a worker thread invokeAndWait
				// blocks until it is done, and any exception is logged and fails the action.
				if (EventQueue.isDispatchThread())
				{
					r.run();
				}
				else
				{
					try {EventQueue.invokeAndWait(r);}
					catch (Exception e) { Loggeur.log(e); return false; }
				}
				return true;
			}
		};
		return actionSave;
	}

	protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		// Returns null here; a subclass may override it to supply a displayer.
		return null;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void redo()
	{
		// Replays only the recorded bank additions and saves; no compute is launched again.
		_cmds.redo();		
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}
}
