package Moca.Computation.MultiPC;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.CmdsGenHelper.Moca12CmdGenerator;
import Moca.CmdsGenHelper.Moca12FormatGenerator;
import Moca.Computation.MocaEngineManager;
import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Preparation d'un calcul Moca reparti sur plusieurs ordinateurs : dans le repertoire choisi, un
 * sous-repertoire par ordinateur ("pc1", "pc2"...) recoit un script ("moca.moca") qui simule sa
 * part des histoires avec sa propre graine et sauve ses resultats binaires ("result.bin"), et la
 * ligne de commande qui le lance ("run.bat" et "run.sh"). Les resultats sont fusionnes ensuite par
 * {@link MocaCmdBinMerger}.
 * <p>
 * La commande ne modifie pas le document : elle est sans effet pour l'annulation.
 */
public class MocaCmdGenerateMultiPC extends Command
{
  /** Repertoire du dernier export (pour la boite de choix suivante) */
  private static File __lastDir = null;

  public MocaCmdGenerateMultiPC(Document doc)
  {
    super(doc);
  }

  @Override
  public void firstdo()
  {
    // Set before any return, so cancel, a bad count or a failure leave no undo entry. Even a
    // success writes only files.
    withoutEffect = true;
    File dir = FileChooserUtility.chooserSaveAsDirectory(_doc.getAppl().getFrame(), __lastDir, true);
    if (dir == null)
      return;
    // Remembered as soon as it is chosen, even if the count dialog is then cancelled.
    __lastDir = dir;
    String answer = CvtOptionPane.showInputDialog(_doc.getAppl().getFrame(), ResMoca.getString("DLG_MULTIPC_NB_COMPUTERS"), "2");
    if (answer == null)
      return;
    int nbPC;
    try
    {
      nbPC = Integer.parseInt(answer.trim());
    }
    catch (NumberFormatException e)
    {
      // Unparsable text takes the same error path as a count below 1.
      nbPC = 0;
    }
    if (nbPC < 1)
    {
      CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
      return;
    }
    try
    {
      generate(dir, nbPC);
      // Runs only when every directory was written. Any exception skips it and is shown with its
      // message.
      FileUtility.open(dir);
    }
    catch (Exception e)
    {
      Loggeur.log(e);
      CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_GENERATE_DATA_ERROR") + "\n" + e.getMessage());
    }
  }

  /**
   * Ecrit les scripts des ordinateurs.
   *
   * @param dir le repertoire des sous-repertoires
   * @param nbPC le nombre d'ordinateurs
   */
  public void generate(File dir, int nbPC) throws Exception
  {
    CaseAnalysis ca = ComputeManager.getEngine(MocaEngineManager.ENGINE_ID).createEmptyCaseAnalysis("batch");
    ca.setName("MultiPC");
    ca.getParams().copy(_doc.getDocOptions(), false);
    OptionsToolsInterface opts = ca.getParams();
    EngineComputeHelper helper = _doc.getLogicalManager().getComputeHelper();
    long nbHst = MocaOptions.getStoriesNb(opts).longValue();
    long seed = opts.getLongProperty(MocaOptions.OPTION_COMPUTE, "Seed");
    String net = opts.getProperty(MocaOptions.OPTION_COMPUTE, "NetName").toString();
    String bank = opts.getProperty(MocaOptions.OPTION_COMPUTE, "BankName").toString();
    String exe = MocaEngineManager.getMocaPath(_doc.getAppl());
    for (int i = 0; i < nbPC; i++)
    {
      File pcDir = new File(dir, "pc" + (i + 1));
      pcDir.mkdirs();
      OptionsToolsInterface partOpts = opts.clone();
      // Histories are split evenly and the remainder goes to the first computers: 10 histories on
      // 3 computers gives 4, 3 and 3, which add up to nbHst.
      long part = nbHst / nbPC + ((i < nbHst % nbPC) ? 1 : 0);
      // A part of 0 (more computers than histories) is raised to 1, so the total then exceeds
      // nbHst.
      partOpts.setProperty(MocaOptions.OPTION_COMPUTE, "NbrHistory", Long.valueOf(Math.max(1, part)));
      partOpts.setProperty(MocaOptions.OPTION_COMPUTE, "ActivateTries", Boolean.FALSE);
      // Each computer gets a different seed: seed, seed + 7919, seed + 2*7919 and so on. With 7919
      // the offset differs for every index, so no two parts share a seed.
      partOpts.setProperty(MocaOptions.OPTION_COMPUTE, "Seed", Long.valueOf(seed + 7919L * i));
      File script = new File(pcDir, "moca.moca");
      // The script is written in ISO-8859-1, and the writer is closed even if a generator throws.
      try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(script), StandardCharsets.ISO_8859_1)))
      {
        Moca12CmdGenerator.generateOptions(wr, partOpts);
        wr.append(Moca12FormatGenerator.generateFormatLot(partOpts));
        helper.writeDataEngine(ca, wr);
        Moca12CmdGenerator.createSimulCommand(wr, partOpts);
        // Written last, after the simulation command. "result.bin" is the name that
        // MocaCmdBinMerger's ".bin" filter selects.
        wr.append("save result ").append(net).append("=>").append(bank).append(" \"result.bin\";\n");
      }
      // Same launcher twice: CRLF line endings for Windows, LF for Unix shells. Existing files are
      // overwritten.
      writeLauncher(new File(pcDir, "run.bat"), exe, "\r\n");
      writeLauncher(new File(pcDir, "run.sh"), exe, "\n");
      new File(pcDir, "run.sh").setExecutable(true);
    }
  }

  private static void writeLauncher(File file, String exe, String eol) throws IOException
  {
    try (FileWriter fw = new FileWriter(file))
    {
      // The quotes keep a path with spaces as one argument. "moca.moca" is relative, so the
      // launcher must run from its own pc directory.
      fw.write("\"" + exe + "\" -q --error moca.moca" + eol);
    }
  }

  @Override
  public void undo()
  {
  }

  @Override
  public void redo()
  {
  }

  @Override
  public boolean isUndoable()
  {
    return false;
  }
}
