package Petro.Doc;

import Cvt.Bloc.ToolTagOutput;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Option.ViewOrToolTipOption;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Output tag of the Petro networks: a connector (its logical is a connector) whose output is
 * repeated by input tags ({@link OToolTagInput}) elsewhere in the network.
 */
public class OToolTagOutput extends ToolTagOutput
{
  public OToolTagOutput()
  {
    super();
  }

  @Override
  public Object clone()
  {
    final OToolTagOutput clone = new OToolTagOutput();
    clone.copy(this);
    return clone;
  }

  /** The name and the description of the tag are edited. */
  @Override
  public void setProperties()
  {
    final Document doc = getParentDoc();
    // With no document or no logical there is nothing to edit, and no command is recorded.
    if (doc == null)
      return;
    final Logical log = doc.getMediator().getLogical(this);
    if (log == null)
      return;
    final CmdEditBasicProp cmd = new CmdEditBasicProp(doc, log);
    // The command is run before it goes on the undo stack, so undo only ever sees an edit that has
    // been applied.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }

  @Override
  public String getInfo(final Graphics2D g)
  {
    return getInfo(false);
  }

  @Override
  public String getToolTip(final MouseEvent e)
  {
    return getInfo(true);
  }

  /** The name of the tag, when the option shows it. */
  public String getInfo(final boolean forToolTip)
  {
    final Document doc = getParentDoc();
    if (doc == null)
      return "";
    final Logical log = doc.getMediator().getLogical(this);
    if (log == null)
      return "";
    final StringBuilder sb = new StringBuilder();
    // The "Tag"/"Name" option is read separately for the view and for the tooltip; the cast needs
    // a ViewOrToolTipOption.
    if (((ViewOrToolTipOption) getOption("Tag", "Name")).getValue(forToolTip))
    {
      final String key = log.getExport();
      // An empty export name adds nothing; every name that is shown ends with a newline.
      if (key.length() > 0)
        sb.append(key).append("\n");
    }
    return sb.toString();
  }
}
