package Petri12.Cmd;

import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;

/**
 * Modification d'une propriete de code Moca (garde, affectation, definition...) d'une donnee de
 * reseau de Petri quantitatif : le nouveau format est verifie puis compile pour la cible donnee
 * (1 expression, 2 garde, 4 affectation, 7 affectation de calcul...).
 */
public class CmdLogModifierFLQParamCompiler extends CmdLogModifierFormatLogical
{
  public CmdLogModifierFLQParamCompiler(Document doc)
  {
    super(doc);
  }

  /** Modification compilee avec la cible par defaut (expression) */
  public CmdLogModifierFLQParamCompiler(Document doc, Logical log, String key, FormatLogicals newVal)
  {
    // No target is set here. getVerifyHelper then verifies against the default expression target.
    super(doc, log, key, newVal);
  }

  /**
   * @param target la cible de la compilation
   */
  public CmdLogModifierFLQParamCompiler(Document doc, Logical log, String key, FormatLogicals newVal, int target)
  {
    super(doc, log, key, newVal);
    setTargetType(target);
  }

  /**
   * Le code est verifie pour sa propre cible (une affectation ou un code de calcul n'est pas une
   * expression constante), comme il est ensuite compile.
   */
  @Override
  protected FormatLogsVerifyHelper getVerifyHelper()
  {
    // Without a data manager, no verifier is returned.
    if (_mng == null)
      return null;
    FormatLogsVerifyHelper verifier = _mng.getSyntaxVerifyHelper();
    // NO_SPECIFIC_TGT falls back to the verifier's default expression target, so verification uses
    // the same target as compilation.
    verifier.init(_mng, _internCmds, false, (_targetType == NO_SPECIFIC_TGT) ? verifier.getDefaultExpressionTarget() : _targetType, false);
    return verifier;
  }

  @Override
  public CmdLogModifierFLQParamCompiler clone()
  {
    // The new format is cloned, so the copy does not share it with this command. The target is
    // copied after, since this constructor leaves it unset.
    CmdLogModifierFLQParamCompiler clone = new CmdLogModifierFLQParamCompiler(_doc, _log, _key,
        (_nVal == null) ? null : ((FormatLogicals)_nVal).clone());
    clone.setTargetType(_targetType);
    return clone;
  }

  @Override
  public String getXMLID()
  {
    // This ID is the class's own qualified name, not the parent's.
    return "Petri12.Cmd.CmdLogModifierFLQParamCompiler";
  }
}
