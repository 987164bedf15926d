package Bool.Doc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Graphic.ToolSelect;
import Cvt.Logical.LogNode;

import Util.Bean.CvtBool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Outil de marquage d'un noeud comme cible ou source.
 */
public abstract class
    ToolTargetSource
    extends ToolSelect {

  private String _key; //Tgt ou Src
  protected ToolNode _toolsBarNode; //Toolsbar

  private String _keyOppose; //Oppose a key

  public ToolTargetSource(String key) {
    _key = key;
    // Any key other than "Tgt" gets "Tgt" as its opposite.
    _keyOppose = (key.equals("Tgt") ? "Src" : "Tgt");
  }

  @Override
  public void onCreateDrag(MouseEvent e, Document doc,
                           Graphics g) {
    //on ne veut aucun suivi des deplacement de la sourie
  }

  private boolean _selection = false;

  @Override
  public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
    // Subclasses must set the toolbar node before use.
    assert (_toolsBarNode != null);
    _selection = false;
    super.onCreatePress(e, doc, g);

    if (_selectGraph == null) { //pas de selection
      // Clicking on empty space starts creating a new node from the toolbar prototype.
      _toolsBarNode.onCreatePress(e, doc, g);
    }
    else { //selection
      _selection = true;

    }
  }

  @Override
  public void onCreateRelease(MouseEvent e, Document doc,
                              Graphics g) {

    CmdArray cmdArray = new CmdArray(doc);
    ToolGraph grph;

    if (!_selection) { //Le ToolBar
      // Command de creation du nouveau graphic
      grph = (ToolGraph) _toolsBarNode.clone();
      CmdCreateNode cmd = new CmdCreateNode(doc, (ToolNode) grph);

      //Creation de la figure en edition
      cmd.firstdo();
      cmdArray.add(cmd);
    }
    else {
      grph = _selectGraph; //la selection
    }

    //on verifie que l'element selectionner est compatible
    if (!_toolsBarNode.getClass().isAssignableFrom(grph.getClass())) {
      return;
    }

    //les cibles manipules un node
    ToolNode node = (ToolNode) grph;

    //Si le node selectionner (ajoute) ou creer a un desc qui n'est pas d'instance
    //ToolReport alors on n'a rien a faire aucun ajout possible
    List<NodeReport> reportAndRepetedNodes = node.createListOfReports();
    for (NodeReport nodeReport : reportAndRepetedNodes) {
      // Any non-ToolReport report blocks the change (only a selected node has reports).
      if (!(nodeReport instanceof ToolReport)) {
        super.onCreateRelease(e, doc, g);
        return;
      }
    }

    //recuperation du logique association au graph (regle)
    LogNode log = (LogNode) doc.getMediator().getLogical(node);

    //Ajout de la propriete tgt pour la credation du node
    //ou son remplacement dans le cas de la selection
    updateLogProperties(doc, log, cmdArray);

    //effacement de l'objet passet
    Page pg = doc.getCurrentPage();
    //on efface et recupere le rectangle qui a change
    doc.getAppl().getView().addClipArea(
        doc.getGraphicManager().clearPage(pg));
    //ajout de l'action dans undoRedo
    doc.addCommandUndo(cmdArray);

    super.onCreateRelease(e, doc, g);
  }

  public void updateLogProperties(Document doc, LogNode log, CmdArray cmds) {

    //On object a la propiete ou non
    Command cmdSet = new CmdLogChgDataProperty(doc, log, _key
                                               , new CvtBool(!log.isBoolProperty(_key))
    );

    cmdSet.firstdo();
    cmds.add(cmdSet);

    //Oppose a false
    Command cmdReset = new CmdLogChgDataProperty(doc, log, _keyOppose
                                                 , new CvtBool(false)
        );
    cmdReset.firstdo();
    cmds.add(cmdReset);

    resetIncompatiblePRoperty(cmds, log);
  }

  /**
   * Hook for subclasses to clear further conflicting properties; does nothing here.
   */
  protected void resetIncompatiblePRoperty(CmdArray cmds, LogNode log) {}

}
