package Moca.Computation.MultiPC;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Cmd.CmdCompute;
import Cvt.Cmd.Command;
import Cvt.Document;

import Moca.Computation.MocaEngineManager;
import Moca.ResMoca;

import Util.File.FileChooserUtility;

import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Fusion des resultats binaires d'un calcul reparti sur plusieurs ordinateurs (voir
 * {@link MocaCmdGenerateMultiPC}) : les fichiers ".bin" choisis sont charges dans la meme banque
 * par le moteur ("load result"), puis les resultats sont lus comme ceux d'un calcul ordinaire, dans
 * un cas "MultiPC" de la banque de resultats du document.
 */
public class MocaCmdBinMerger extends Command
{
  /**
   * Static, so it is shared by every instance: the next chooser opens in the folder of the last
   * selection made during this run.
   */
  private static File __lastDir = null;
  private CmdCompute _cmd = null;

  public MocaCmdBinMerger(Document doc)
  {
    super(doc);
  }

  @Override
  public void firstdo()
  {
    File[] bins = FileChooserUtility.chooserOpenFilesChooser(_doc.getAppl().getFrame(),
        new FileNameExtensionFilter(ResMoca.getString("DLG_MULTIPC_BIN_FILES"), "bin"), __lastDir == null ? null : __lastDir.getAbsolutePath(),
        true);
    // On cancel or an empty selection nothing is computed, and the command reports no effect.
    if (bins == null || bins.length == 0)
    {
      withoutEffect = true;
      return;
    }
    __lastDir = bins[0].getParentFile();
    // The chosen files are passed to the engine as one option value with ';' between paths, e.g.
    // "C:\r\a.bin;C:\r\b.bin".
    StringBuilder sb = new StringBuilder();
    for (File bin : bins)
    {
      if (sb.length() > 0)
        sb.append(';');
      sb.append(bin.getAbsolutePath());
    }
    EngineManager engine = ComputeManager.getEngine(MocaEngineManager.ENGINE_ID);
    CaseAnalysis caCompute = engine.createEmptyCaseAnalysis("batch");
    caCompute.setName("MultiPC");
    caCompute.getParams().copy(_doc.getDocOptions(), false);
    // Set only on this case's parameters, after the copy from the document options.
    caCompute.getParams().setProperty("Moca", "MultiProc", Boolean.FALSE);
    // The option may be absent from the copied options. It is then defined rather than set.
    if (caCompute.getParams().getProperty("Moca", MocaEngineManager.OPTION_MERGE_BINS) == null)
      caCompute.getParams().defineProperty("Moca", MocaEngineManager.OPTION_MERGE_BINS, sb.toString());
    else
      caCompute.getParams().setProperty("Moca", MocaEngineManager.OPTION_MERGE_BINS, sb.toString());
    _cmd = engine.getCmdCompute(_doc, caCompute);
    _cmd.setCACompute(caCompute);
    _cmd.setUpdateOptionsFromDoc(false);
    _cmd.firstdo();
    // Undo, redo and isUndoable all delegate to _cmd, so this command has an effect only when the
    // compute had one.
    withoutEffect = _cmd.noEffect();
  }

  @Override
  public void undo()
  {
    // _cmd stays null when the file selection was cancelled.
    if (_cmd != null)
      _cmd.undo();
  }

  @Override
  public void redo()
  {
    if (_cmd != null)
      _cmd.redo();
  }

  @Override
  public boolean isUndoable()
  {
    return _cmd != null && _cmd.isUndoable();
  }
}
