/*
 * Central entry point for computations: keeps the registered engine managers by ID, builds the
 * actions that compute, read and save case analysis results, and forwards scheduling calls to a
 * ComputeDriver running on its own thread. A computation is typically a series of a compute action
 * from the engine followed by a parse action, with a save action that copies results into a
 * destination case analysis on the event thread. Errors go to an optional error holder or, when
 * none is given, to a message dialog, and save commands go to an optional command holder or the
 * document's undo list. init must run before any method that uses the driver.
 */
package Computation;

import Computation.Bank.ResultBank;
import Computation.Batch.BatchStoppableThread;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.ActionContainerSeriesWithResultDisplayer;

import Cvt.Appl;
import Cvt.Cmd.CmdCompute;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.Action.Action;
import Util.Action.ActionAdapter;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;
import Util.Action.ActionStoppableList;
import Util.Appl.Application;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Cpt;
import Util.Exception.GrifRuntimeException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputeManager implements Compute
{

    /**
     * Single shared instance; create builds it on first call, while getInstance just returns the
     * field and gives null until create has run.
     */
    private static ComputeManager __computationManager = null;

    /**
     * Set only by init; every scheduling method delegates to it.
     */
    private ComputeDriver _driver;

    public static ComputeManager create()
    {
        if (__computationManager == null)
        {
            __computationManager = new ComputeManager();
        }
        return __computationManager;
    }

    public static ComputeManager getInstance()
    {
        return __computationManager;
    }

    /**
     * Reads the allowed CPU count from the "Compute" options as a long, narrows it to int and
     * starts the driver on a thread named "ComputeDriver".
     */
    public void init()
    {
        OptionsToolsInterface options = Application.getApplication()
                .getApplOptions();
        int nbCPUAllowed = (int) options.getLongProperty("Compute", "CPUAllowed");
        _driver = new ComputeDriver(nbCPUAllowed);
        Thread t = new Thread(_driver, "ComputeDriver");
        t.start();
    }

    private final Map<String, EngineManager> _engines = new HashMap<String, EngineManager>();

    public void addEngineManager(EngineManager engine)
    {
        // Engines are keyed by their ID, so registering a second engine with the same ID replaces
        // the first.
        _engines.put(engine.getID(), engine);
    }

    public EngineManager getEngineManager(String engineID)
    {
        return _engines.get(engineID);
    }

    /**
     * Static shortcut that goes through the application's compute manager rather than this
     * instance's map.
     */
    public static EngineManager getEngine(String engineID)
    {
        return Appl.getAppl().getComputeManager().getEngineManager(engineID);
    }

    public Collection<EngineManager> getEngines()
    {
        return Collections.unmodifiableCollection(_engines.values());
    }

    /**
     * Expects an engine registered under the case analysis's engine ID; the engine then builds the
     * action from the data manager and helper.
     */
    public final ActionStoppable createAction(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper)
            throws ComputationException
    {
        EngineManager em = getEngineManager(ca.getEngineID());
        return em.createAction(mng, ca, helper);
    }

    public final void parseResult(CaseAnalysis ca, EngineComputeHelper helper, ResultBank bank)
            throws WrongResultsComputationException
    {
        EngineManager em = getEngineManager(ca.getEngineID());
        em.parseResult(ca, helper);
    }

    /**
     * Without a holder the exception's message is shown at once in a dialog with no parent.
     */
    private void addException(ComputeHolderError messageHolder, Exception e)
    {
        if (messageHolder != null)
            messageHolder.addException(e);
        else
            CvtOptionPane.showMessageDialog(
					  null,
					  e.getMessage());
    }

    /**
     * Without a holder the command goes straight onto the undo list of the document it belongs to.
     */
    private void addCommandUndo(ComputeHolderCmd cmdHolder, Command cmd)
    {
        if (cmdHolder != null)
            cmdHolder.addCommandUndo(cmd);
        else
            cmd.getDoc().addCommandUndo(cmd);
    }

    /**
     * The action is created through the computeManager argument, not this instance; on failure the
     * error is reported and null is returned, so callers must check for null.
     */
    public final Action createActionCompute(final Document doc, final ComputeManager computeManager,
            final CaseAnalysis caCompute, final CaseAnalysis caDest,
            final ComputeHolderError messageHolder)
    {
        Action actionCompute = null;
        try
        {
            actionCompute = computeManager.createAction(
                    doc.getLogicalManager(), caCompute, doc.getLogicalManager()
                            .getComputeHelper());
        }
        catch (ComputationException | GrifRuntimeException e)
        {
            addException(messageHolder, e);
            return null;
        }
        return actionCompute;
    }

    public final Action createActionParse(
    		  final CaseAnalysis ca,
    		  final EngineComputeHelper helper,
    		  final ComputeHolderError messageHolder)
    {
        Action actionParse = new ActionAdapter(
                ResCvt.getString("DLG_COMPUTATION_CHRONO_READING_RESULTS"))
        {
            @Override
            protected boolean doAction()
            {
                // The reading step is timed on the case analysis's chrono, and the finally block
                // stops the chrono whether parsing succeeds or fails.
                ca.getChrono().startStep(
                        ResCvt.getString("DLG_COMPUTATION_CHRONO_READING_RESULTS"));
                try
                {
                    parseResult(ca, helper, null);
                }
                catch (ComputationException e)
                {
                    addException(messageHolder, e);
                    return false;
                }
                finally
                {
                    ca.getChrono().stop();
                }
                return true;
            }
        };
        return actionParse;
    }

	 public final Action createActionSave(
			  final Document doc,
			  final Component parentComponent,
			  final CaseAnalysis caCompute,
			  final CaseAnalysis caDest,
			  final ComputeHolderError messageHolder,
			  final ComputeHolderCmd cmdHolder)
	 {
		 Action actionSave = new ActionAdapter(
                 ResCvt.getString("DLG_COMPUTATION_CHRONO_SAVING_RESULTS"))
		 {
			 @Override
			 protected boolean doAction()
			 {
                  // the save command touches the bank and the UI, so it runs on the event thread
                  Runnable r = new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          CmdSaveCaseAnalysis save = new CmdSaveCaseAnalysis(doc, parentComponent, caCompute, caDest);
                          save.firstdo();
                          addCommandUndo(cmdHolder, save);
                      }

                  };
				 // On the event thread the save runs directly; elsewhere invokeAndWait blocks the
				 // worker until the save is done, so the action finishes only after the bank holds
				 // the results.
				 if (EventQueue.isDispatchThread())
                 {
                     r.run();
                 }
                 else
                 {
                     try
                     {
                         EventQueue.invokeAndWait(r);
                     }
                     catch (Exception e)
                     {
                         // Any failure of invokeAndWait, including an exception thrown by the save
                         // itself, is reported and marks the action as failed.
                         addException(messageHolder, e);
                         return false;
                     }
                 }

				 return true;
			 }
		 };
		 return actionSave;
	 }

    /**
     * Builds a series named after the compute action that runs compute then parse; the parse
     * action gets no error holder, so its errors appear in a dialog.
     */
    public final ActionStoppable createActionComputeAndParse(
            DataManager mng,
            CaseAnalysis ca,
            EngineComputeHelper helper) throws ComputationException
    {
        Action actionCompute = createAction(mng, ca, helper);
        if (actionCompute == null)
            return null;

        Action actionParse = createActionParse(ca, helper, null);
        ActionContainerSeriesWithResultDisplayer actionComputeSeries = new ActionContainerSeriesWithResultDisplayer(
                actionCompute.getActionName());
        actionComputeSeries.addAction(actionCompute);
        actionComputeSeries.addAction(actionParse);
        return actionComputeSeries;
    }

    /**
     * This getter and the next three read boolean flags from the "Compute" section of the
     * application options on each call, so option changes take effect without a restart.
     */
    public boolean getAutoOpenResults()
    {
        OptionsTools options = Appl.getAppl().getApplOptions();
        return options.isProperty("Compute", "AutoOpenResults");
    }

    public boolean getUseDefaultBank()
    {
        OptionsTools options = Appl.getAppl().getApplOptions();
        return options.isProperty("Compute", "UseDefaultCA");
    }
    
    public boolean getAlwaisVisible()
    {
        OptionsTools options = Appl.getAppl().getApplOptions();
        return options.isProperty("Compute", "AlwaisVisible");
    }
    
    public boolean getHideOnFinish()
    {
        OptionsTools options = Appl.getAppl().getApplOptions();
        return options.isProperty("Compute", "HideOnFinish");
    }

    public void addComputeListener(ComputeDriverListener listener)
    {
        _driver.addComputeDriverListener(listener);
    }

    @Override
    public void addAction(Document doc, Action action)
    {
        _driver.addAction(doc, action);
    }

    /**
     * Starts the action and polls its finished state every 100 ms on the calling thread; an
     * interruption is logged and counts as failure, otherwise the action's own result is returned.
     */
    public static boolean launchActionAndWait(
            Document doc,
            Action action)
    {
        action.launchAction();
        try
        {
            while (!action.isFinished())
            {
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e)
        {
            Loggeur.log(e);
            return false;
        }
        return action.isResultOK();
    }

    /**
     * Holds every command back by clearing its start condition, then counts them; with two
     * documents holding 2 and 3 commands, total is 5. One preparation thread per document runs its
     * commands in turn and bumps the shared counter after each, and the global action releases all
     * commands only once the counter reaches total.
     */
    public ActionStoppable createActionComputeParallelized(
            Map<Document, List<CmdCompute>> cmdsByDocs)
    {
        int count = 0;
        for (List<CmdCompute> lst : cmdsByDocs.values())
        {
            for (CmdCompute cmd : lst)
            {
                cmd.setCondToStart(false);
                count++;
            }
        }
        final int total = count;
        final Cpt cpt = new Cpt();
        ActionStoppableList actionGlobal = new ActionStoppableList(
                "prepareCompute")
        {
            @Override
            public void launchAction()
            {
                super.launchAction();

                // wait until every command has been prepared before allowing them to start
                try
                {
                    // An interruption ends the wait early; the commands are then released even if
                    // some are not prepared yet.
                    while (cpt.getValue() < total)
                        Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }

                for (Map.Entry<Document, List<CmdCompute>> entry : cmdsByDocs.entrySet())
                {
                    List<CmdCompute> cmds = entry.getValue();
                    for (CmdCompute cmd : cmds)
                        cmd.setCondToStart(true);
                }
            }
        };

        new GRIFMessages();

        for (final Map.Entry<Document, List<CmdCompute>> entry : cmdsByDocs.entrySet())
        {
            Document doc = entry.getKey();
            final List<CmdCompute> cmds = entry.getValue();
            BatchStoppableThread actionForDoc = new BatchStoppableThread(
                    "prepareCompute for doc " + doc.getFileName())
            {

                @Override
                public void run()
                {
                    for (CmdCompute cmd : cmds)
                    {
                        Document doc = cmd.getDoc();
                        CaseAnalysis caCompute = cmd.getCACompute();

                        // The runnable passed to launchCA performs the command's first execution
                        // and puts it on its document's undo list.
                        launchCA(doc, caCompute, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cmd.firstdo();
                                doc.addCommandUndo(cmd);
                            }
                        });
                        // The counter rises once per command after launchCA returns, whatever the
                        // outcome, so the global wait always reaches total when every thread
                        // finishes its list.
                        cpt.incValue();
                    }

                    // Messages gathered by this thread are shown in one box after all its
                    // commands, not after each one.
                    if (!globalMsgs.isEmpty())
                    {
                        GRIFMessagesBox.showMessages(
                                null,
                                globalMsgs,
                                null);
                    }
                }
            };
            actionGlobal.addAction(actionForDoc);
        }

        return actionGlobal;
    }

    /**
     * This and the remaining interface methods forward to the driver unchanged.
     */
    @Override
    public boolean removeAction(Action action)
    {
        return _driver.removeAction(action);
    }

    @Override
    public void removeFinished()
    {
        _driver.removeFinished();
    }

    @Override
    public void removeFinished(Document doc)
    {
        _driver.removeFinished(doc);
    }

    @Override
    public void stopAction(ActionStoppable action)
    {
        _driver.stopAction(action);
    }

    @Override
    public boolean stopActions(Document doc, long timeout)
    {
        return _driver.stopActions(doc, timeout);
    }

    @Override
    public void suspendAction(ActionPausable action)
    {
        _driver.suspendAction(action);
    }

    @Override
    public void resumeAction(ActionPausable action)
    {
        _driver.resumeAction(action);
    }

    @Override
    public int getNbCPUAllowed()
    {
        return _driver.getNbCPUAllowed();
    }

    @Override
    public void setNbCPUAllowed(int nbCPUAllowed)
    {
        _driver.setNbCPUAllowed(nbCPUAllowed);
    }

    @Override
    public int getNbCPUUsed()
    {
        return _driver.getNbCPUUsed();
    }

    @Override
    public int getNbRunningActions()
    {
        return _driver.getNbRunningActions();
    }

    @Override
    public int getNbRunningActions(Document doc)
    {
        return _driver.getNbRunningActions(doc);
    }

    @Override
    public int getNbErrorsActions()
    {
        return _driver.getNbErrorsActions();
    }

    @Override
    public List<Action> getActions()
    {
        return _driver.getActions();
    }

    @Override
    public void setActions(List<Action> actions)
    {
        _driver.setActions(actions);
    }

    @Override
    public ComputeDriver.ActionInfo getInfo(Action action)
    {
        return _driver.getInfo(action);
    }

    @Override
    public void freeze()
    {
        _driver.freeze();
    }

    @Override
    public boolean isFrozen()
    {
        return _driver.isFrozen();
    }

    @Override
    public void unfreeze()
    {
        _driver.unfreeze();
    }

}
