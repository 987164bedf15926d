package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierLawParamCompiler;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;

import java.awt.Component;

/**
 * Modification de la loi d'une transition de reseau de Petri quantitatif (delai, tir) : les
 * parametres de la loi sont compiles pour la cible donnee.
 */
public class CmdLogModifierLawQParamCompiler extends CmdLogModifierLawParamCompiler
{
  public CmdLogModifierLawQParamCompiler(Document doc)
  {
    super(doc);
  }

  /**
   * @param doc le document
   * @param log la transition
   * @param key la propriete ("Delay", "Fire")
   * @param target la cible de compilation des parametres
   * @param law la nouvelle loi
   */
  public CmdLogModifierLawQParamCompiler(Document doc, Logical log, String key, int target, Law law)
  {
    super(doc, log, key, law);
    // The target is set after the parent constructor has run.
    setTargetType(target);
  }

  @Override
  public CmdLogModifierLawQParamCompiler clone()
  {
    // The clone gets the same Law object, not a copy.
    return new CmdLogModifierLawQParamCompiler(_doc, _log, _key, _targetType, (Law)_nVal);
  }

  /** La loi doit exister ; ses parametres sont verifies a la compilation */
  @Override
  protected void checkLaw(DataManager mng, CmdArray cmds, Law law, Component owner) throws DialogException
  {
    // Only a missing law is rejected here. Errors in its parameters surface when they are
    // compiled.
    if (law == null)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), owner);
  }

  @Override
  public String getXMLID()
  {
    return "Petri12.Cmd.CmdLogModifierLawQParamCompiler";
  }
}
