package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Doc.QLogTabProfils;

import java.util.ArrayList;
import java.util.List;

/**
 * Commande de definition du contenu ("Args") d'un tableau de profils : les formats sont verifies
 * (evaluation), compiles, et les utilisateurs des donnees citees sont mis a jour.
 */
public class QCmdTabProfilsDefine extends QCmdTabAbstractDefine
{
  /**
   * Commande vide (lecture XML).
   *
   * @param doc le document
   */
  public QCmdTabProfilsDefine(Document doc)
  {
    // The empty command gets an empty definition list rather than null.
    this(doc, null, new ArrayList<FormatLogicals>());
  }

  /**
   * @param doc le document
   * @param log le tableau de profils
   * @param newDef la nouvelle definition (les cellules du tableau, ligne par ligne)
   */
  public QCmdTabProfilsDefine(Document doc, QLogTabProfils log, List<FormatLogicals> newDef)
  {
    super(doc, log, newDef);
  }

  /** Commandes faites avant celle-ci (dans la boite d'edition) : annulees et refaites avec elle */
  protected CmdArray _externalsCmds = null;

  public void setExternalsCommands(CmdArray cmds)
  {
    _externalsCmds = cmds;
  }

  @Override
  public void undo()
  {
    // Undo runs this command before the external commands, and redo runs them in reverse. The
    // externals therefore always come before this one, as when first done.
    super.undo();
    if (_externalsCmds != null)
      _externalsCmds.undo();
  }

  @Override
  public void redo()
  {
    if (_externalsCmds != null)
      _externalsCmds.redo();
    super.redo();
  }

  @Override
  public QCmdTabProfilsDefine clone()
  {
    // The clone shares the same definition list.
    return new QCmdTabProfilsDefine(_doc, (QLogTabProfils)_log, _newDef);
  }

  @Override
  protected void refresh()
  {
    // The table is displayed and all views updated before the parent refresh.
    _doc.getAppl().displayLogical(_log, false, true, false, false);
    updateAllView();
    super.refresh();
  }

  @Override
  public String getXMLID()
  {
    return "Petri12.Cmd.QCmdTabProfilsDefine";
  }
}
