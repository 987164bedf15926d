/*
 * Draws and edits a flare connector. Configuration id 0 gets its own default look, a
 * black-outlined orange ellipse taken from a shared static value, and other ids use the parent's
 * defaults. Opening the properties builds a flare edit command on this graphic, runs it and
 * records it for undo in the parent document.
 */
package Petro.Doc.Connector;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Cmd.OCmdEditConnectorTorch;
import Petro.Doc.OToolConnect;

import java.awt.Color;

/**
 * Graphic of the flare connectors (OLogConnectTorch): a connector drawn in orange.
 */
public class OToolConnectTorch extends OToolConnect
{
  /** Drawing of the flare connectors. */
  public static final ShapePaintConfiguration DEFAULT_FLARE_CFG = new ShapePaintConfiguration(Color.BLACK,
      new Color(255, 170, 60), 0, 1, false, ShapePaintConfiguration.ShapeEnum.ELIPSE);

  public OToolConnectTorch()
  {
    super();
  }

  @Override
  protected ShapePaintConfiguration getDefaultShapePainCfg(final int cfgID)
  {
    // Only configuration 0 is replaced; any other id keeps the inherited default.
    if (cfgID == 0)
      return DEFAULT_FLARE_CFG.clone();
    return super.getDefaultShapePainCfg(cfgID);
  }

  @Override
  public Object clone()
  {
    final OToolConnectTorch clone = new OToolConnectTorch();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType()
  {
    return "conex-torch";
  }

  @Override
  public void setProperties()
  {
    final Document doc = getParentDoc();
    // A graphic with no parent document has no command history, so editing is skipped.
    if (doc == null)
      return;
    final Command cmd = new OCmdEditConnectorTorch(doc, this);
    // The command runs first, then goes on the document's undo list.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }
}
