package Cvt.Arbo;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Boîte de choix des éléments montrés dans l'arbre des tableaux : une case par classe d'éléments
 * disponible dans le document. Les groupes sont toujours montrés.
 */
public class ArboConfigFilterBox extends BoxDialogEX {

  private static final long serialVersionUID = 1L;

  /** Classes d'éléments proposées, dans l'ordre du document. */
  private final List<Class> _availableClasses;

  /** Nom de chaque classe d'éléments. */
  private final Map<Class, String> _names = new LinkedHashMap<> ();

  private final Map<Class, JCheckBox> _checkBoxes = new LinkedHashMap<> ();

  private List<Class> _selectedClasses = new ArrayList<> ();

  /**
   * Crée la boîte pour le document du modèle.
   *
   * @param parent fenêtre parente
   * @param model modèle de l'arbre des tableaux
   * @return la boîte
   */
  public static ArboConfigFilterBox createBox (Window parent, GraphicalTreeModel model) {
    // model must not be null.
    return new ArboConfigFilterBox (parent, model.getDocument ());
  }

  protected ArboConfigFilterBox (Window parent, Document doc) {
    super (parent);
    // Without a document no box is made, so the loop below only runs with a document.
    _availableClasses = doc == null ? new ArrayList<> () : doc.getAvalaibleElements ();
    for (Class cls : _availableClasses) {
      String name = doc.getElementName (cls);
      // A class without a name is shown by its simple class name.
      _names.put (cls, (name == null || name.isEmpty ()) ? cls.getSimpleName () : name);
    }
  }

  /**
   * @param classes les classes à cocher à l'ouverture
   */
  public void setSelectedClasses (List<Class> classes) {
    // Copied, so later changes to the caller's list are not seen.
    _selectedClasses = classes == null ? new ArrayList<> () : new ArrayList<> (classes);
  }

  /**
   * @return les classes cochées (après OK)
   */
  public List<Class> getSelectedClasses () {
    return _selectedClasses;
  }

  @Override
  protected void doCreate () {
    setTitle (ResCvt.getString ("GLOBAL_FILTRE"));
    CvtJPanel panel = new CvtJPanel ();
    panel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
    int y = 0;
    for (Class cls : _availableClasses) {
      JCheckBox box = new JCheckBox (_names.get (cls));
      // Boxes are kept in document order, so the selection read back after OK is in document
      // order, not in the order it was given.
      _checkBoxes.put (cls, box);
      panel.add (box, new GBC (0, y++).setAnchor (GBC.WEST).setFill (GBC.HORIZONTAL).setWeight (100, 0).setInsets (2));
    }
    classicInit (panel);
    setResizable (false);
  }

  @Override
  protected void copyToCtrl () {
    super.copyToCtrl ();
    for (Map.Entry<Class, JCheckBox> entry : _checkBoxes.entrySet ()) {
      // Given classes that the document does not offer have no box and are dropped from the
      // selection after OK.
      entry.getValue ().setSelected (_selectedClasses.contains (entry.getKey ()));
    }
  }

  @Override
  protected void copyFromCtrl () throws Util.Exception.DialogException {
    super.copyFromCtrl ();
    // Until OK, getSelectedClasses returns the list given by setSelectedClasses.
    List<Class> selected = new ArrayList<> ();
    for (Map.Entry<Class, JCheckBox> entry : _checkBoxes.entrySet ()) {
      if (entry.getValue ().isSelected ()) {
        selected.add (entry.getKey ());
      }
    }
    _selectedClasses = selected;
  }

  @Override
  public String getJavaHelpID () {
    return "Reseau.Tableaux";
  }
}
