/*
 * Resizes remarks to a target size taken from a modal dimension dialog seeded with the first
 * remark's current size, unless setNewDimension supplied a size beforehand. getNewDimension then
 * returns that same size for every remark handled.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditDimension;
import Cvt.Document;
import Cvt.Graphic.WithRmk;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * action pour editer les dimensions dûne remarque avec une boite de dialogue
 */
public class CmdEditRmkDimension extends CmdEditRmkDimensionAbstract {

  // new DIM
  private Dimension _newDim = null;

  public CmdEditRmkDimension(Document doc){
    super(doc);
  }

  public CmdEditRmkDimension(Document doc, int idxRmk){
    super(doc,idxRmk);
  }

  /**
   * Dialog shared across instances; it is recreated whenever the application reports that the
   * stored dialog and refresh code need a refresh.
   */
  protected static BoxEditDimension __dlg=null;
  protected static int __codeRefresh = -1;

  protected final BoxEditDimension getDlg(){
    Appl appl = _doc.getAppl();
    if(appl.needRefresh(__dlg,__codeRefresh)){
      __dlg = BoxEditDimension.create( appl.getCurrentModal());
      __codeRefresh = appl.getCodeRefresh();
    }
    return __dlg;
  }

  @Override
  protected boolean preProcess(Set<WithRmk> set, Graphics2D g) {
    if(_newDim==null){
      // Only the first element of the set seeds the dialog. The set is never empty here, because
      // firstdo returns before preProcess when no remark was found.
      WithRmk tWithRmk = set.iterator().next();
      BoxEditDimension box = getDlg();
      box.setUserWidth(getRmk(tWithRmk).getWidth());
      box.setUserHeight(getRmk(tWithRmk).getHeight());
      // Cancelling the dialog returns false, and firstdo then marks the command as without effect.
      if(!box.DoModal()) return false;
      _newDim = new Dimension(box.getUserWidth(), box.getUserHeight());
    } // ou alors on a specifie deja la nouvelle dimension
    return true;
  }

  @Override
  public boolean isUndoable() {
    return true;
  }

  public void setNewDimension(Dimension dim) {
    _newDim = dim;
  }

  @Override
  protected Dimension getNewDimension(WithRmk tool, Graphics2D g) {
    return _newDim;
  }
}
