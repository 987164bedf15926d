/*
 * Draws and edits a separator connector. Configuration id 0 gets its own default look, a
 * black-outlined light-blue ellipse taken from a shared static value, and other ids use the
 * parent's defaults. Opening the properties builds a separator edit command on this graphic, runs
 * it and records it for undo in the parent document.
 */
package Petro.Doc.Connector;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Cmd.OCmdEditConnectorSep;
import Petro.Doc.OToolConnect;

import java.awt.Color;

/**
 * Graphic of the separators (OLogConnectSep): a connector drawn in blue.
 */
public class OToolConnectSep extends OToolConnect
{
  /** Drawing of the separators. */
  public static final ShapePaintConfiguration DEFAULT_SEP_CONFIGURATION = new ShapePaintConfiguration(Color.BLACK,
      new Color(120, 170, 230), 0, 1, false, ShapePaintConfiguration.ShapeEnum.ELIPSE);

  public OToolConnectSep()
  {
    super();
  }

  @Override
  protected ShapePaintConfiguration getDefaultShapePainCfg(final int cfgID)
  {
    // Only configuration 0 is replaced; any other id keeps the inherited default.
    if (cfgID == 0)
      return DEFAULT_SEP_CONFIGURATION.clone();
    return super.getDefaultShapePainCfg(cfgID);
  }

  @Override
  public Object clone()
  {
    final OToolConnectSep clone = new OToolConnectSep();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType()
  {
    return "conex-sep";
  }

  @Override
  public void setProperties()
  {
    final Document doc = getParentDoc();
    // A graphic with no parent document has no command history, so editing is skipped.
    if (doc == null)
      return;
    final Command cmd = new OCmdEditConnectorSep(doc, this);
    // The command runs first, then goes on the document's undo list.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }
}
