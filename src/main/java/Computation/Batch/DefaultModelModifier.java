package Computation.Batch;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;

import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * Modification of the model made by a logical modifier command (new value of a property of a
 * logical). Each modify runs a fresh copy of the command, that unmodify undoes.
 */
public class DefaultModelModifier implements ModelModifier, Cloneable
{
    /** The command describing the modification; it is never run itself. */
    private final CmdLogModifier _cmd;

    /** The copy of the command run by the last modify, until unmodify. */
    private CmdLogModifier _done = null;

    public DefaultModelModifier(CmdLogModifier cmd)
    {
        _cmd = cmd;
    }

    /** @return the command describing the modification */
    public CmdLogModifier getCommand()
    {
        return _cmd;
    }

    @Override
    public void modify()
    {
        if (_cmd == null)
            return;
        // A modification still done is undone first, so that modify never stacks.
        if (_done != null)
            unmodify();
        // Each run uses a clone, so the describing command keeps no state and can be run again.
        CmdLogModifier copy = _cmd.clone();
        Command cmd = copy.getCommand();
        // A copy without a command leaves nothing done, and the next unmodify does nothing.
        if (cmd == null)
            return;
        cmd.firstdo();
        _done = copy;
    }

    @Override
    public void unmodify()
    {
        if (_done == null)
            return;
        Command cmd = _done.getCommand();
        // Cleared before the undo, so a second unmodify does nothing, even if the undo fails.
        _done = null;
        // A command that had no effect is not undone.
        if (cmd != null && !cmd.noEffect())
            cmd.undo();
    }

    /**
     * Writes the modifier as a "modifier" tag holding the "modifier-cmd" tag of the command.
     */
    public void writeExternalXML(IndentWriter out) throws IOException
    {
        if (_cmd == null)
            return;
        out.write("<modifier>\n");
        out.addIndent(1);
        _cmd.saveCommandToXML(out);
        out.addIndent(-1);
        // The closing tag goes on its own line after the command.
        out.write("\n</modifier>");
    }

    /** @return a modifier of a copy of the command */
    @Override
    public DefaultModelModifier clone()
    {
        // The clone has nothing done: its first unmodify does nothing.
        return new DefaultModelModifier(_cmd == null ? null : _cmd.clone());
    }

    @Override
    public String toString()
    {
        if (_cmd == null || _cmd.getLogical() == null)
            return "";
        // For example "G1.Observed=true": the export name of the logical, the key of the property
        // and its new value.
        return _cmd.getLogical().getExport() + "." + _cmd.getPropertyKey() + "=" + _cmd.getNewProperty();
    }
}
