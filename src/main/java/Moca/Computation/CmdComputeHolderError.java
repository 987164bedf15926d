package Moca.Computation;

import Computation.ComputeHolderError;

import Cvt.Appl;

import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recueil des erreurs d'une etape d'un calcul Moca : chaque erreur est journalisee et montree a
 * l'utilisateur (dans le fil de l'interface), et gardee.
 */
public class CmdComputeHolderError implements ComputeHolderError
{
  private final List<Exception> _exceptions = new ArrayList<Exception>();

  @Override
  public void addException(final Exception e)
  {
    // Locked because errors may arrive from threads other than the event thread.
    synchronized (_exceptions)
    {
      _exceptions.add(e);
    }
    Loggeur.log(e);
    Runnable r = new Runnable()
    {
      public void run()
      {
        Appl appl = Appl.getAppl();
        CvtOptionPane.showErrorDialog(appl == null ? null : appl.getFrame(), e.getMessage());
      }
    };
    // The dialog is shown directly on the event thread. Otherwise it is queued to it, and the
    // caller does not wait.
    if (EventQueue.isDispatchThread())
      r.run();
    else
      EventQueue.invokeLater(r);
  }

  /** @return les erreurs recues */
  public List<Exception> getExceptions()
  {
    synchronized (_exceptions)
    {
      // This is a copy, so later errors do not appear in the returned list.
      return Collections.unmodifiableList(new ArrayList<Exception>(_exceptions));
    }
  }
}
