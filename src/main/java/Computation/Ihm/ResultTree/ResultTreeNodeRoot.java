package Computation.Ihm.ResultTree;

import Cvt.Res.ResCvt;

/**
 * Root of the tree of results.
 */
public class ResultTreeNodeRoot extends ResultTreeNode
{
  public ResultTreeNodeRoot() {
    super("root");
  }

  @Override
  public String getDisplayedName() {
    return ResCvt.getString("DLG_RESULT_TREE_ROOT");
  }

  /**
   * To call once the tree is filled: links every node to its parent and drops the branches that
   * hold no result.
   */
  public void updateChilds() {
    // The result is ignored: the root is never dropped, even when it holds no result.
    updateChildsRec();
  }
}
