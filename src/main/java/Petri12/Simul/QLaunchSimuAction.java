package Petri12.Simul;

import Cvt.Box.BoxParseFileError;

import Petri.Doc.PNetManager;

import Petri12.Doc.QNetComputeHelper;
import Petri12.QDoc;

import Util.Action.ActionStoppable;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.awt.EventQueue;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Lancement de la simulation interactive d'un reseau de Petri quantitatif (action de la boite
 * d'attente) : le texte du reseau est ecrit dans un fichier temporaire, le moteur Moca le charge
 * ({@link MocaSimulator}), revient a l'etat initial, et le simulateur est attache au gestionnaire
 * du document. En cas d'erreur du moteur, le fichier et le message sont montres dans la boite des
 * erreurs.
 */
public class QLaunchSimuAction implements ActionStoppable
{
  protected final QDoc _doc;
  protected final BoxParseFileError _errorDlg;

  /**
   * Volatile because another thread polls these flags while launchAction runs.
   */
  private volatile boolean _launched = false;
  private volatile boolean _finished = false;
  private volatile boolean _stopped = false;
  private volatile boolean _resultOK = false;

  public QLaunchSimuAction(QDoc doc, BoxParseFileError errorDlg)
  {
    _doc = doc;
    _errorDlg = errorDlg;
  }

  public QDoc getQDoc()
  {
    return _doc;
  }

  /** Ecrit le texte du reseau simule */
  protected void writeModel(Writer out) throws IOException
  {
    QNetComputeHelper helper = (QNetComputeHelper)_doc.getLogicalManager().getComputeHelper();
    helper.printToMoca(out);
  }

  /** @return le simulateur Moca du fichier */
  protected MocaSimulator createMocaSimulator(String path) throws MocaException
  {
    return new MocaSimulator(path);
  }

  @Override
  public void launchAction()
  {
    _launched = true;
    File out = null;
    try
    {
      // Deleted in the finally block on every path, including stop and error.
      out = TemporaryFileCreator.createTempFile("Moca", ".mk12");
      // The writer is closed before the engine reads the path, so the whole text is on disk.
      try (Writer w = new BufferedWriter(new FileWriter(out), 4096))
      {
        writeModel(w);
      }
      // A stop between stages leaves no simulator attached and _resultOK false. The engine load
      // itself is not interrupted.
      if (_stopped)
        return;
      MocaSimulator sim = createMocaSimulator(out.getAbsolutePath());
      sim.goInitialState();
      if (_stopped)
        return;
      ((PNetManager)_doc.getLogicalManager()).createSimulator(sim);
      // Set only once the simulator is attached to the manager.
      _resultOK = true;
    }
    catch (MocaException e)
    {
      // showError waits for the dialog, so the file still exists when prepareArea reads it.
      showError(out, e.getMessage());
    }
    catch (IOException | RuntimeException e)
    {
      Loggeur.log(e);
      showError(out, e.toString());
    }
    finally
    {
      if (out != null)
        out.delete();
      _finished = true;
    }
  }

  /** Montre le fichier du reseau et le message d'erreur du moteur */
  protected void showError(final File file, final String message)
  {
    if (_errorDlg == null)
    {
      Loggeur.log(Loggeur.SEVERE, message);
      return;
    }
    Runnable r = () -> {
      try
      {
        if (file != null)
          _errorDlg.prepareArea(file, message);
        _errorDlg.setIdTitle("DLG_SIMULT_LAUNCH_ERROR");
        _errorDlg.DoModal();
      }
      catch (IOException e)
      {
        Loggeur.log(e);
      }
    };
    try
    {
      if (EventQueue.isDispatchThread())
        r.run();
      else
        EventQueue.invokeAndWait(r);
    }
    catch (Exception e)
    {
      Loggeur.log(e);
    }
  }

  @Override
  public boolean isLaunched()
  {
    return _launched;
  }

  @Override
  public boolean isFinished()
  {
    return _finished;
  }

  @Override
  public boolean isResultOK()
  {
    // A stop requested after success still counts as a failure.
    return _resultOK && !_stopped;
  }

  @Override
  public String getActionName()
  {
    return "QLaunchSimuAction";
  }

  @Override
  public boolean isVisible()
  {
    return true;
  }

  @Override
  public void requestStop()
  {
    _stopped = true;
  }

  @Override
  public boolean isStopped()
  {
    return _stopped;
  }
}
