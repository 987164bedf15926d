package Computation.Ihm.ResultTree;

import Cvt.Arbo.CvtTreeUserObject;

import java.util.Collection;

import javax.swing.JComponent;

/**
 * Leaf of the tree of results: a result, shown by its panel.
 */
public class ResultTreeNodeLeaf extends ResultTreeNodeUser
{
  private final JComponent _panel;

  public ResultTreeNodeLeaf(String name, JComponent panel) {
    super(name);
    _panel = panel;
  }

  /** @return the panel showing the result */
  public JComponent getPanel() {
    return _panel;
  }

  /** @return null: a leaf has no child */
  @Override
  public Collection<CvtTreeUserObject> getChilds() {
    // Callers of getChilds must handle null here; updateChildsRec decides leaf or branch by class,
    // not by this value.
    return null;
  }
}
