package Moca;

import Petri.Doc.PSimTransition;

import com.total.moca.MocaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Boucle detectee pendant une simulation interactive : trop de tirs sans que le temps avance.
 * Elle porte les tirs de la boucle, montres a l'utilisateur (BoxLoops).
 */
public class MocaLoopSimulationException extends MocaException
{
  private static final long serialVersionUID = 3817002561963845127L;

  private final List<PSimTransition> _loop;

  public MocaLoopSimulationException(ArrayList<PSimTransition> loop)
  {
    // A null list is counted as 0 in the message.
    super(ResMoca.getString("DLG_MSG_SIMUL_LOOP_DETECTED") + " (" + (loop == null ? 0 : loop.size()) + ")");
    // The list is copied, so later changes to the caller's list do not change the exception.
    _loop = (loop == null) ? new ArrayList<PSimTransition>() : new ArrayList<PSimTransition>(loop);
  }

  /** @return les tirs de la boucle, dans l'ordre */
  public List<PSimTransition> getLoop()
  {
    return Collections.unmodifiableList(_loop);
  }
}
