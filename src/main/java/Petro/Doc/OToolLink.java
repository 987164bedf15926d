package Petro.Doc;

import Cvt.Bloc.ToolBLink;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;


/**
 * Link of the Petro networks: it carries the flows from a bloc or a connector to the next one. A
 * link is drawn in the color of the flow when the component it leaves carries one flow only.
 */
public class OToolLink extends ToolBLink
{
  public OToolLink()
  {
    super();
  }

  @Override
  public Object clone()
  {
    // Building an OToolLink keeps the runtime class of the copy.
    final OToolLink clone = new OToolLink();
    clone.copy(this);
    return clone;
  }

  /**
   * The components linked must belong to the same network: a process component may not be linked
   * to a utility component.
   */
  @Override
  public boolean isGoodSrcAndDst(final Document doc, final GRIFMessages msgs)
  {
    if (!super.isGoodSrcAndDst(doc, msgs))
      return false;
    final ToolGraph src = getSource();
    final ToolGraph dst = getDestination();
    // With no document or without both ends, only the base check applies, and the link is
    // accepted.
    if (doc == null || src == null || dst == null)
      return true;
    final Logical logSrc = doc.getMediator().getLogical(src);
    final Logical logDst = doc.getMediator().getLogical(dst);
    // When either end is not an OComponent, no process/utility check is made.
    if (logSrc instanceof OComponent && logDst instanceof OComponent)
    {
      if (((OComponent) logSrc).isUtility() != ((OComponent) logDst).isUtility())
      {
        // The error is recorded before refusing, so the user sees why the link was rejected.
        msgs.addError(Petro.Res.ResPetro.getString("VERIFY_LINK_PROCESS_UTILITY"));
        return false;
      }
    }
    return true;
  }
}
