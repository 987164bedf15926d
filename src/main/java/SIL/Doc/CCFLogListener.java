/*
 * Keeps common-cause failure data in step with the document. A property event that changes beta,
 * betaDD or ccfactivate on an SPart or SComponentGroup, or any of those plus beta2 or beta2DD on
 * an SChanel, marks that logical. The affected parents are collected through
 * LogSILBDDVariable.getParentRec, and each gets one SCmdUpdateCCF. Changing the Bool SumBetaComps
 * option rebuilds all CCFs, changing ComputeResults UseCCFWithShock runs the shock-model update,
 * and a global options change runs both.
 */
package SIL.Doc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Event.LogListenerAdapter;
import Cvt.Logical.Logical;

import SIL.Cmd.SCmdUpdateCCF;
import SIL.Cmd.SCmdUpdateCCFShockModel;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.UniqFlag;

import java.util.LinkedHashSet;
import java.util.Set;

public class CCFLogListener extends LogListenerAdapter implements OptionsToolsListener
{

    private final Document _doc;

    public CCFLogListener(Document doc)
    {
        _doc = doc;
    }

    @Override
    public void modified(LogEvent... evts)
    {
        // The LinkedHashSet drops repeated parents but keeps the order they were found, so a
        // parent touched by several events gets one command.
        Set<SLogWithSons> set = new LinkedHashSet<>();
        long flag = UniqFlag.get();
        for (LogEvent evt : evts)
        {
            Logical log = evt.getLogical();
            if ((evt instanceof LogEventProp) && (log instanceof SLogWithSons))
            {
                String[] properties = ((LogEventProp) evt).getProperties();
                boolean update = false;
                // The loop stops at the first matching property. SPart and SComponentGroup accept
                // the same three names, and SChanel accepts two more.
                for (int i = 0; i < properties.length; i++)
                {
                    String property = properties[i];
                    if ((log instanceof SPart) && (
                            "beta".equals(property) 
                            || "betaDD".equals(property)
                            || "ccfactivate".equals(property)))
                    {
                        update = true;
                        break;
                    }
                    else if ((log instanceof SChanel) && (
                            "beta".equals(property) 
                            || "betaDD".equals(property)
                            || "beta2".equals(property) 
                            || "beta2DD".equals(property)
                            || "ccfactivate".equals(property)))
                    {
                        update = true;
                        break;
                    }
                    else if ((log instanceof SComponentGroup) && (
                            "beta".equals(property) 
                            || "betaDD".equals(property)
                            || "ccfactivate".equals(property)))
                    {
                        update = true;
                        break;
                    }
                }
                if (update)
                {
                    // Parents are added to the shared set, using the single flag value taken once
                    // for this whole batch of events.
                    LogSILBDDVariable.getParentRec(set, (SLogWithSons) log, flag);
                }
            }
        }
        // Commands run only after every event has been scanned.
        for (SLogWithSons parent : set)
        {
            SCmdUpdateCCF cmd = new SCmdUpdateCCF(parent.getDoc(), parent);
            cmd.firstdo();
        }
    }

    @Override
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
    {
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt,
                "Bool", "SumBetaComps"))
        {
            // updateAllCCFs can return null, in which case nothing is run.
            Command cmd = SCmdUpdateCCF.updateAllCCFs(_doc);
            if (cmd != null)
            {
                cmd.firstdo();
            }
        }
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt,
                "ComputeResults", "UseCCFWithShock"))
        {
            SCmdUpdateCCFShockModel cmd = new SCmdUpdateCCFShockModel(_doc);
            cmd.firstdo();
        }
    }

    @Override
    public void optionsChanged()
    {
        // No property is checked here, so both updates always run; the shock-model command is
        // built directly and so needs no null check.
        Command cmd = SCmdUpdateCCF.updateAllCCFs(_doc);
        if (cmd != null)
        {
            cmd.firstdo();
        }
        cmd = new SCmdUpdateCCFShockModel(_doc);
        cmd.firstdo();
    }

}
