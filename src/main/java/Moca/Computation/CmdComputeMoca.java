/*
 * Configures the "moca" compute command. It builds an action series that runs the computation,
 * parses its output, records a throughput figure from the run's chrono and then saves, and it
 * attaches a Moca result displayer to that series. The throughput step reads the case parameters
 * and chrono step durations, then writes the figure under "Moca"/"Unlimited" in both the case
 * parameters and the document options. That step runs on the Swing event thread: directly if it is
 * already there, otherwise by blocking until the thread has run it.
 */
package Moca.Computation;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.ComputeHolderError;
import Computation.ComputeManager;
import Computation.Ihm.ActionContainerSeriesWithResultDisplayer;
import Computation.ResultDisplayer;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;

import Moca.ResMoca;

import Util.Action.Action;
import Util.Action.ActionAdapter;
import Util.Time.DurationCounter;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

public class CmdComputeMoca extends CmdCompute
{
    public CmdComputeMoca(Document doc, Window parent, CaseAnalysis caCompute, CaseAnalysis caDest)
    {
        super(doc, parent, caCompute, caDest);
    }
    
    public CmdComputeMoca(Document doc, Window parent, CaseAnalysis dest)
    {
        super(doc, parent, dest);
    }

    public CmdComputeMoca(Document doc, Window parent)
    {
        super(doc, parent);
    }
    
    public CmdComputeMoca(Document doc, CaseAnalysis dest)
    {
        super(doc, dest);
    }

    @Override
    protected String getEngineID()
    {
        return "moca";
    }
    
    @Override
    protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caCompute, CaseAnalysis caDest)
    {
        return new DefaultMocaResultDisplayer(doc, caCompute, caDest);
    }

    /**
     * A null compute action makes this return null, so no parse, timing or save steps are created.
     * The series runs compute, parse, timing update and save, so the timing figure is written into
     * the parameters before the save step runs.
     */
    @Override
    protected Action createAction(Document doc, ComputeManager computeManager, Component parentComponent, CaseAnalysis caCompute, CaseAnalysis caDest)
    {
        Action actionCompute = this.createActionCompute(doc, computeManager, caCompute, caDest);
        if (actionCompute == null)
            return null;
        
        Action actionParse = this.createActionParse(doc, computeManager, caCompute, caDest);
        Action actionSave = this.createActionSave(doc, computeManager, parentComponent, caCompute, caDest);
        // The timing step reports its failures into this holder, not through the series itself.
        Action actionUpdateTimes = this.createActionUpdateTimes(doc, caCompute, new CmdComputeHolderError());
		
        ActionContainerSeriesWithResultDisplayer actionComputeSeries = createActionContainer(actionCompute.getActionName());
        actionComputeSeries.addAction(actionCompute);
        actionComputeSeries.addAction(actionParse);
        actionComputeSeries.addAction(actionUpdateTimes);
        actionComputeSeries.addAction(actionSave);
        
        // The displayer is optional, and a null one leaves the series without one.
        ResultDisplayer displayer = getResultDisplayer(doc, caCompute, caDest);
        if (displayer != null)
            actionComputeSeries.setResultDisplayer(displayer);

        return actionComputeSeries;
    }
        
    protected final Action createActionUpdateTimes(final Document doc, final CaseAnalysis caCompute, final ComputeHolderError messageHolder)
    {
        return new ActionAdapter("CmdComputeMoca.createAction.updateTimes")
        {
            protected boolean doAction()
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        CAParams opts = caCompute.getParams();
                        long duration=-1;
                        // MultiProc decides which chrono step is taken as the run time: the
                        // batch-launching step when it is set, the simulation step otherwise. Both
                        // steps are looked up by their localized names.
                        boolean multiProc=opts.isProperty("Moca", "MultiProc");
                        DurationCounter chrono=caCompute.getChrono();
                        if (multiProc) {
                            duration=chrono.getStepDuration(ResMoca.getString("DLG_COMPUTATION_CHRONO_ENGINE_BATCH_LAUNCHING"));
                        }
                        else {
                            duration=chrono.getStepDuration(ResMoca.getString("DLG_COMPUTATION_CHRONO_ENGINE_SIMUL"));
                        }
                        // Without MultiProc the figure is per single CPU. With it, the rate is
                        // divided by NbProc.
                        int cpuNb=multiProc?(int) opts.getLongProperty("Moca", "NbProc") : 1;
                        long nbHst = opts.getLongProperty("Moca", "NbrHistory");
                        // When tries are active, the total number of histories is NbrHistory
                        // multiplied by NbrTries.
                        if (opts.isProperty("Moca", "ActivateTries")) {
                            nbHst *= opts.getLongProperty("Moca", "NbrTries");
                        }
                        double durationInMunites = ((double) duration) / 60000d;
                        // Example: 1000 histories with 5 tries gives 5000; a 120000 ms step gives
                        // 2 minutes, so 2500 per minute; divided by 4 CPUs, that makes 625.
                        double perf = (nbHst / durationInMunites) / cpuNb;
                        opts.setProperty("Moca", "Unlimited", perf);
                        doc.getDocOptions().setProperty("Moca", "Unlimited", perf);
                    }
                };
                // invokeAndWait throws if it is called from the event thread itself, so the code
                // runs inline there instead.
                if (EventQueue.isDispatchThread()) r.run();
                else try {
                    EventQueue.invokeAndWait(r);
                } catch (Exception e) {
                    // An interruption or a failure inside the runnable is recorded in the holder,
                    // and the step returns false.
                    messageHolder.addException(e);
                    return false;
                }
                return true;
            }
        };
    }
}
