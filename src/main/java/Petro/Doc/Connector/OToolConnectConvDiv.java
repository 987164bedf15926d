package Petro.Doc.Connector;

import Cvt.Bloc.LogConnect;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditConnectorConv;
import Petro.Cmd.OCmdEditConnectorDiv;
import Petro.Doc.OToolConnect;

/**
 * Graphic of the connectors (convergences and divergences). The edition depends on the links of
 * the connector: a convergence edits its k out of n and its kind, a divergence its sharing.
 */
public class OToolConnectConvDiv extends OToolConnect
{
  public OToolConnectConvDiv()
  {
    super();
  }

  @Override
  public Object clone()
  {
    final OToolConnectConvDiv clone = new OToolConnectConvDiv();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType()
  {
    return "conex";
  }

  @Override
  public void setProperties()
  {
    final Document doc = getParentDoc();
    // A tool outside a document has nothing to edit.
    if (doc == null)
      return;
    final Logical log = doc.getMediator().getLogical(this);
    Command cmd;
    // The links decide the editor: any connector that is not convergent, divergent or one-to-one,
    // gets the divergence editor.
    if (log instanceof OLogConnectConvDiv)
    {
      final int convergence = ((OLogConnectConvDiv) log).getConvergence();
      if (convergence == LogConnect.CONVERGENT)
        cmd = new OCmdEditConnectorConv(doc, this);
      else if (convergence == LogConnect.DIVERGENT)
        cmd = new OCmdEditConnectorDiv(doc, this);
      else
        cmd = new OCmdEditConnectorDiv(doc, this);
    }
    else
    {
      // Connecteur identité de Flex : seules les propriétés de base sont éditées.
      cmd = new Cvt.Cmd.CmdEditBasicProp(doc, log);
    }
    // The command is run, then pushed on the undo stack so the edit can be undone.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }
}
