package Moca;

import Petri.Doc.PSimTransition;

import com.total.moca.MocaException;

/**
 * Erreur du moteur pendant le tir d'une transition : elle porte la transition tiree, pour
 * montrer l'erreur sur elle (voir PNetManager.traceMocaException).
 */
public class MocaTrException extends MocaException
{
  /**
   * Keep this value fixed so that serialized forms of this exception stay readable.
   */
  private static final long serialVersionUID = -2407531987754712250L;

  /**
   * Stored as given, with no null check, so getTr can return null if the caller passed null.
   */
  private final PSimTransition _tr;

  public MocaTrException(String message, PSimTransition tr)
  {
    super(message);
    _tr = tr;
  }

  /** @return la transition dont le tir a echoue */
  public PSimTransition getTr()
  {
    return _tr;
  }
}
