package Petri.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

/**
 * Message d'un reseau de Petri 1.0 : une variable booleenne reperee par son numero. Son nom est
 * "M" suivi du numero (message 3 = M3).
 */
public class PLogMsg extends PLogVar
{
  static final long serialVersionUID = -5018820194312763021L;

  public static final String BASE_NAME = "M";

  public PLogMsg()
  { super(); }

  /**
   * @param id numero du message
   * @param val valeur initiale
   */
  public PLogMsg(long id, boolean val)
  {
    // The name and "ID" both come from id: message 3 is named "M3" with ID 3.
    super(BASE_NAME + id, val);
    setProperty("ID", new CvtLong(id));
  }

  public Logical clone()
  {
    PLogMsg clone = new PLogMsg();
    clone.copy(this);
    return clone;
  }

  public String getBaseName()
  { return BASE_NAME; }

  /**
   * Shared by every message of every network.
   */
  protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(100);

  /** Type des actions globales sur les messages (renumerotation) */
  public static GlobalActionType getGlobalAction()
  { return _globalAction; }
}
