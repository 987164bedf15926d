/*
 * Recomputes component failure modes when their inputs change. A property event on an
 * SLogComponent that names anything other than "Logicals" queues that component and every
 * component linked to it through IdenticalTo. An "sord" change on a sensor SChanel queues all
 * components below it. Each queued component then has its updateFailureMode command run when that
 * command is non-null. The SimplifyPartialStroking option, or a global options change, updates
 * every failure mode in the document.
 */
package SIL.Doc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Event.LogListenerAdapter;
import Cvt.Logical.Logical;

import SIL.Cmd.SCmdUpdateFailureMode;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;

import java.util.HashSet;
import java.util.Set;

public class FailureModeLogListener extends LogListenerAdapter implements OptionsToolsListener
{
    private final Document _doc;

    public FailureModeLogListener(Document doc)
    {
        _doc = doc;
    }
    
    @Override
    public void modified(LogEvent... evts)
    {
        // The adapter's own handling runs before this override's work.
        super.modified(evts);
        Set<SLogComponent> toUpdate = new HashSet<>();
        for (LogEvent evt : evts)
        {
            Logical log = evt.getLogical();
            if ((evt instanceof LogEventProp) && (log instanceof SLogComponent))
            {
                SLogComponent comp = (SLogComponent) log;
                String[] properties = ((LogEventProp) evt).getProperties();
                boolean update = false;
                for (int i = 0; i < properties.length; i++)
                {
                    String property = properties[i];
                    // An event listing only "Logicals" causes no update; any other name, even next
                    // to it, does.
                    if (!"Logicals".equals(property))
                    {
                        update = true;
                        break;
                    }
                }
                if (update)
                {
                    // the component and the components identical to it
                    toUpdate.add(comp);
                    toUpdate.addAll(comp.getParentUsers(SLogComponent.class, "IdenticalTo"));
                }
            }
            else if ((evt instanceof LogEventProp) && (log instanceof SChanel))
            {
                SChanel chanel = (SChanel) log;
                // Channels not used for sensors are skipped completely.
                if (!chanel.isForSensors()) continue;
                String[] properties = ((LogEventProp) evt).getProperties();
                boolean update = false;
                for (int i = 0; i < properties.length; i++)
                {
                    String property = properties[i];
                    if ("sord".equals(property))
                    {
                        update = true;
                        break;
                    }
                }
                if (update)
                {
                    // failure modes linked with sensors
                    toUpdate.addAll(chanel.getAllComponentsRec(true));
                }
            }
        }
        // The HashSet lets a component hit by several events be updated only once, in no fixed
        // order.
        for (SLogComponent log : toUpdate)
        {
            Command cmdUpdate = SCmdUpdateFailureMode.updateFailureMode(
                log.getDoc(), log);
            if (cmdUpdate != null)
                cmdUpdate.firstdo();
        }
    }    

    @Override
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
    {
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt, 
                "ComputeResults", "SimplifyPartialStroking"))
        {
            Command cmd = SCmdUpdateFailureMode.updateAllFailureModes(_doc);
            if (cmd != null)
                cmd.firstdo();
        }
    }

    @Override
    public void optionsChanged()
    {
        Command cmd = SCmdUpdateFailureMode.updateAllFailureModes(_doc);
        if (cmd != null)
            cmd.firstdo();
    }
}
