package Moca;

import Cvt.Appl;
import Cvt.Box.BoxParseFileError;
import Cvt.Res.ResCvt;

import Petri12.QHelpVerifyEvaluation;

import Util.Swing.CvtOptionPane;

import com.total.moca.MoKSimulator;
import com.total.moca.MocaException;

/**
 * Verifications du code Moca partagees par les vues et les commandes : boite des erreurs du
 * reseau ecrit pour la simulation, verification d'une definition.
 */
public final class Moca12Verifier
{
  /**
   * Shared by all callers. It is rebuilt whenever the application's refresh code no longer matches
   * __codeRefresh.
   */
  private static BoxParseFileError __simulErrorDlg = null;
  /**
   * -1 is also the refresh code used when there is no application. Without an Appl, the box is
   * built once and then reused.
   */
  private static int __codeRefresh = -1;

  private Moca12Verifier()
  {
  }

  /**
   * @return la boite qui montre les erreurs du moteur sur le reseau ecrit : les messages "line N
   *         : ..." designent la ligne N du fichier. La boite est partagee et refaite quand
   *         l'application change de fenetre.
   */
  public static synchronized BoxParseFileError getSimulErrorDlg()
  {
    Appl appl = Appl.getAppl();
    int refresh = appl == null ? -1 : appl.getCodeRefresh();
    // Rebuilding on a new refresh code gives the box the current frame as parent instead of a
    // stale one.
    if (__simulErrorDlg == null || refresh != __codeRefresh)
    {
      __simulErrorDlg = new BoxParseFileError(appl == null ? null : appl.getFrame())
      {
        @Override
        protected String getLineRegex()
        {
          // Group 1 captures N in "line N : ...", which is why getGroupLine returns 1.
          return "^line ([0-9]+) : ";
        }

        @Override
        protected int getGroupLine()
        {
          return 1;
        }
      };
      __codeRefresh = refresh;
    }
    return __simulErrorDlg;
  }

  /**
   * Verifie le code de {@code vEvaluate} (cible et code deja donnes) avec le moteur. En cas
   * d'erreur, l'erreur est montree sous le titre {@code key} (clef de ResCvt) et la verification
   * est marquee interrompue ({@link QHelpVerifyEvaluation#getUserInterrupt()}).
   */
  public static void verifyEvaluation(QHelpVerifyEvaluation vEvaluate, String key)
  {
    String error = null;
    try
    {
      MoKSimulator.verifyCode(vEvaluate);
      if (vEvaluate.hasErrors())
        error = vEvaluate.getErrors();
    }
    catch (MocaException e)
    {
      error = e.getMessage();
    }
    catch (RuntimeException e)
    {
      error = e.getMessage();
    }
    // No dialog is shown once the check is already marked interrupted, so one failed verification
    // raises at most one dialog.
    if (error == null || vEvaluate.getUserInterrupt())
      return;
    Appl appl = Appl.getAppl();
    StringBuilder msg = new StringBuilder();
    msg.append(ResCvt.getString(key));
    msg.append(" : ");
    msg.append(vEvaluate.getCode());
    msg.append("\n");
    msg.append(error);
    CvtOptionPane.showErrorDialog(appl == null ? null : appl.getCurrentModal(), msg.toString());
    // Marks the check interrupted so callers can stop after the error has been shown.
    vEvaluate.setUserInterrupt(true);
  }
}
