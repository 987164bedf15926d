/*
 * Changes the Weight expression of a Petri net arc through a CmdLogModifierFLQParamCompiler
 * sub-command, which is kept for undo and redo. The weight comes from setNewWeight or, if none was
 * given, from an input dialog prefilled with the current weight or "1".
 */
package Petri12.Cmd;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PToolLink;

import Util.Swing.CvtOptionPane;

/**
 * Modification du poids d'un arc de reseau de Petri quantitatif (propriete "Weight", une
 * expression). Sans poids donne par {@link #setNewWeight(FormatLogicals)}, le poids est saisi par
 * l'utilisateur.
 */
public class QCmdPropertyLink extends Command
{
  protected final PToolLink _link;
  protected final Logical _log;
  protected FormatLogicals _newWeight = null;
  protected CmdLogModifierFLQParamCompiler _cmd = null;

  public QCmdPropertyLink(Document doc, PToolLink link)
  {
    super(doc);
    _link = link;
    // The link's logical is looked up once; if it is null, firstdo does nothing.
    _log = doc.getMediator().getLogical(link);
  }

  /** Donne le nouveau poids (pas de saisie) */
  public void setNewWeight(FormatLogicals weight)
  {
    _newWeight = weight;
  }

  @Override
  public void firstdo()
  {
    if (_log == null)
    {
      withoutEffect = true;
      return;
    }
    FormatLogicals weight = _newWeight;
    if (weight == null)
    {
      FormatLogicals old = _log.getFLProperty("Weight");
      String txt = CvtOptionPane.showInputDialog(_doc.getAppl().getCurrentModal(), ResCvt.getString("GLOBAL_WEIGHT"),
          (old == null) ? "1" : old.getFormatedText());
      // Cancelling, blank text, or text equal to the current formatted weight ends with no effect.
      // For example, an old weight "2" and the entry " 2 " count as unchanged.
      if (txt == null || txt.trim().length() == 0 || (old != null && txt.trim().equals(old.getFormatedText())))
      {
        withoutEffect = true;
        return;
      }
      weight = new FormatLogicals(txt.trim());
    }
    _cmd = new CmdLogModifierFLQParamCompiler(_doc, _log, "Weight", weight, 1);
    _cmd.firstdo();
    // On failure or no effect the sub-command is dropped, so undo and redo only refresh.
    if (_cmd.noEffect() || _cmd.isFailed())
    {
      withoutEffect = true;
      _cmd = null;
      return;
    }
    _doc.setModified(true);
    refresh();
  }

  @Override
  public void undo()
  {
    if (_cmd != null)
      _cmd.undo();
    refresh();
  }

  @Override
  public void redo()
  {
    if (_cmd != null)
      _cmd.redo();
    refresh();
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
