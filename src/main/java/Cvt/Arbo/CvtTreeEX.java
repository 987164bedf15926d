package Cvt.Arbo;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

/**
 * Arbre des tableaux du document (pages, groupes et éléments graphiques) : sélectionner une page
 * l'affiche, sélectionner des éléments les montre dans la vue (et dans les tableaux selon les
 * options) ; la touche Entrée ou un double clic édite l'élément.
 * <p>
 * Quand le programme sélectionne lui-même des noeuds (pour suivre la vue), il coupe l'écoute de la
 * sélection par {@link #setActivateSelListener(boolean)}.
 */
public class CvtTreeEX extends CvtTree {

  private static final long serialVersionUID = 1L;

  /** Nom de l'appelant passé à l'application quand la sélection vient de cet arbre. */
  private static final String CALLER = "graphTree";

  private final Appl _appl;

  /** false pendant une sélection faite par le programme */
  private boolean _activateSelListener = true;

  /**
   * @param model le modèle des pages du document
   * @param appl l'application
   */
  public CvtTreeEX (GraphicalTreeModel model, Appl appl) {
    super (model);
    _appl = appl;
    setShowsRootHandles (true);
    // Added after _appl is set, since the listener reads it.
    addTreeSelectionListener (this::selectionChanged);
  }

  /**
   * @param activate false pour que les sélections faites ensuite ne soient pas transmises au
   *          document (sélection par le programme), true pour revenir à la normale
   */
  public void setActivateSelListener (boolean activate) {
    _activateSelListener = activate;
  }

  /**
   * Le document doit exister et être modifiable.
   */
  @Override
  protected boolean canModifyModel () {
    Document doc = _appl.getDocument ();
    // Without a document, or with a read-only one, nothing may change, whatever the base class
    // allows; the base check is not reached then.
    return doc != null && !doc.isReadOnly () && super.canModifyModel ();
  }

  /**
   * Une page seule devient la page courante ; des éléments graphiques sont montrés par
   * l'application.
   */
  private void selectionChanged (TreeSelectionEvent e) {
    // Selections made by the program to follow the view are not sent back to the document or the
    // application.
    if (!_activateSelListener) {
      return;
    }
    Document doc = _appl.getDocument ();
    if (doc == null) {
      return;
    }
    List<CvtTreeNode> nodes = getSelectedNodes ();
    // Only a page selected alone becomes the current page; a page among other nodes is ignored and
    // only the graphics are shown.
    if (nodes.size () == 1 && nodes.get (0) instanceof Page) {
      doc.setCurrentPage ((Page) nodes.get (0));
      return;
    }
    List<ToolGraph> graphs = new ArrayList<> ();
    for (CvtTreeNode node : nodes) {
      if (node instanceof ToolGraph) {
        graphs.add ((ToolGraph) node);
      }
    }
    // A selection with no graphic element (groups only, or cleared) leaves the view unchanged.
    if (!graphs.isEmpty ()) {
      _appl.displayGraphical (graphs, CALLER);
    }
  }

  /**
   * Edite l'élément graphique sélectionné, ou affiche la page sélectionnée.
   */
  @Override
  protected void editSelection () {
    CvtTreeNode node = getSelectedNode ();
    if (node instanceof ToolGraph) {
      ((ToolGraph) node).setProperties ();
    }
    else if (node instanceof Page) {
      Document doc = _appl.getDocument ();
      if (doc != null) {
        doc.setCurrentPage ((Page) node);
      }
    }
  }
}
