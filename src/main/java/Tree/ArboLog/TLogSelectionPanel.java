package Tree.ArboLog;

import Cvt.Appl;
import Cvt.Arbo.CvtTree;
import Cvt.Document;
import Cvt.Help.CvtHelp;

import Util.LanguageChangeListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel showing the logical tree of the current document.
 *
 * @see TLogTreeModel
 */
public class TLogSelectionPanel extends JPanel implements LanguageChangeListener {
  private TLogTreeModel _treeModel = null;
  private TTreeEX _tree = null;
  private JPanel _rootPanel = null;
  private Appl _appl = null;

  public TLogSelectionPanel(Appl appl) {
    super(new BorderLayout());
    _appl = appl;
  }

  public void init() {
    _rootPanel = new JPanel(new BorderLayout());

    _rootPanel.add(new JScrollPane(createTree()), BorderLayout.CENTER);
    add(_rootPanel, BorderLayout.CENTER);

    // Vider ou remplir l'arbre en fonction de la nouvelle page et du nouveau doc
    _treeModel.refreshDoc(_appl.getDocument());

    // Help
    CvtHelp.setHelpID(this, "Reseau.Tableaux");
  }

  /**
   * Creates the tree and keeps it in sync with the current document.
   */
  private JTree createTree() {
    _treeModel = new TLogTreeModel();
    _tree = new TTreeEX(_treeModel, _appl);
    _treeModel.setTree(_tree);

    // Refreshes on every document change: the tree is hidden and the panel disabled while no
    // document is open, and refreshDoc(null) empties the model.
    _appl.getDoc().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The listener stays registered after dispose(), which nulls _tree; this guard makes later
        // change events do nothing.
        if (_tree == null) {
          return;
        }
        Document doc = _appl.getDocument();
        _tree.setVisible(doc != null); // Set visible only if doc is opened
        _treeModel.refreshDoc(doc);
        setEnabled(doc != null);
      }
    });

    return _tree;
  }

  /**
   * Empties the model before detaching it so no document content is kept through the tree. Calling
   * it twice does nothing more.
   */
  public void dispose() {
    if (_treeModel != null) {
      _treeModel.refreshDoc(null);
      _treeModel = null;
    }
    if (_tree != null) {
      _tree.setModel(null);
      _tree = null;
    }
  }

  @Override
  public void refreshUI() {
    // Requires init() to have run first; before that, and after dispose(), _tree is null.
    _tree.refreshUI();
  }

  public TLogTreeModel getTreeModel() {
    return _treeModel;
  }

  public CvtTree getTree() {
    return _tree;
  }

}
