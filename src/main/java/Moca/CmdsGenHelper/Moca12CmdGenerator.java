package Moca.CmdsGenHelper;

import Computation.ComputeManager;

import Cvt.Att.Attribut;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Moca.Moca12ComputeUtility;
import Moca.MocaOptions;
import Moca.SeqGenMinAlgo;
import Moca.SeqGenTarget;

import Util.Appl.Option.OptionsToolsInterface;
import Util.File.TemporaryFileCreator;
import Util.Xml.XMLEscape;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Generation of MOCA commands from selected options.
 */

public class Moca12CmdGenerator
{

  /**
   * @param out where write the commands.
   * @param opts options of the GUI.
   * @throws IOException if any arrive.
   */
  public static void generateOptions(Appendable out, OptionsToolsInterface opts) throws IOException {
    out.append("set seed ").append(String.valueOf(opts.getProperty("Moca", "Seed"))).append(";\n");
    // DelayCompute is held as a Double; the fractional part is dropped, so 2.9 gives "set delay
    // 2".
    out.append("set delay ").append(String.valueOf(((Double) opts.getProperty("Moca", "DelayCompute")).intValue()))
            .append(";\n");
    // With NbrInstChrono the precision is forced to 16 together with the chrono limits, and the
    // Precision option is ignored.
    if (opts.isProperty("Moca", "NbrInstChrono")) {
      out.append("set precision 16;\n");
      out.append("set max-chrono 100000;\n");
      out.append("set adj-chrono 1.0E+12;\n");
    } else {
      out.append("set precision ").append(String.valueOf(opts.getLongProperty("Moca", "Precision"))).append(
              ";\n");
    }
    out.append("set max-while-loop ").append(String.valueOf(opts.getProperty("Moca", "LoopWhileDetect"))).append(
            ";\n");
    boolean oldSeedMngt = opts.isProperty("Moca", "OldSeedMngt");
    if (oldSeedMngt) {
      out.append("set simul-next-seed-is-last-seed true;\n");
      out.append("set random historic;\n");
    }
    // When only Moca data is exported the tmp-path line is omitted, so no per-CPU directory is
    // chosen or created.
    if (!opts.isProperty("Moca", "ExportOnlyMocaData")) {
      out.append("set tmp-path \"").append(getTmpAbsolutePath(opts)).append("\";\n");
    }
    out.append("set verbose ").append(String.valueOf(opts.getProperty("Moca", "Verbose"))).append(";\n");
    out.append("set language ");
    if (opts.isProperty("Moca", "English"))
      out.append("english ;\n");
    else
      out.append("french ;\n");
    if (opts.isProperty("Moca", "Histo.Unlimited"))
      out.append("set max-histo -1;\n");
    if (opts.isProperty("Moca", "ContinueOnError")) {
      out.append("set simul-continue-when-exceptions true;\n");
    }
    out.append("set seqgen-compare ").append(
            ((SeqGenMinAlgo) opts.getProperty("Moca", "SeqGenMinAlgo")).getMocaKey()).append(";\n");
    // The free text command is appended verbatim, only when it has non-blank content, and after
    // all generated settings so it can override them.
    String addOption = (String) opts.getProperty("Moca", "AddCmd");
    if (addOption != null && addOption.trim().length() > 0) {
      out.append(addOption).append("\n");
    }
  }

  private static long __engineTmpDirIdx = 0;

  private static long __lastCpuNb = 1;

  /**
   * Hands out one subdirectory per allowed CPU in round robin, named Moca0 up to Moca(n-1); with 4
   * CPUs successive calls give Moca0, Moca1, Moca2, Moca3, Moca0 again. Synchronized because the
   * index and last CPU count are shared static state.
   */
  private synchronized static String getTmpAbsolutePath(OptionsToolsInterface opts) {
    // Without the MultiProc option every engine shares the plain temporary directory and the
    // rotation index is left untouched.
    if (!opts.isProperty("Moca", "MultiProc")) {
      return TemporaryFileCreator.getTmpDir().getAbsolutePath();
    }
    long nbCPU = ComputeManager.getInstance().getNbCPUAllowed();
    // When the allowed CPU count changes, the rotation restarts at Moca0 so the modulo never skips
    // directories of the new range.
    if (__lastCpuNb != nbCPU) {
      __lastCpuNb = nbCPU;
      // Reset to 0 on a new number
      __engineTmpDirIdx = 0;
    }
    File tmpDirGRIF = TemporaryFileCreator.getTmpDir();
    File tmpMoca = new File(tmpDirGRIF, "Moca" + (__engineTmpDirIdx % nbCPU));
    // The subdirectory is created on first use; a failed mkdirs is not reported and the path is
    // returned anyway.
    if (!tmpMoca.exists()) {
      tmpMoca.mkdirs();
    }
    // The index is advanced after the path is built, so the first call after a reset uses Moca0.
    __engineTmpDirIdx++;
    return tmpMoca.getAbsolutePath();
  }

  /**
   * Generate a Moca Script giving the same DAG, the most general.
   * 
   * @param writer writer to write the result.
   * @param opts options of the GUI.
   * @throws IOException if any arrive.
   */
  public static void generateMocaHeaderForDAG(Appendable writer, OptionsToolsInterface opts) throws IOException
  {
    generateOptions(writer, opts);
    // An empty Grif.HstState.XML format is declared before the parser block that follows.
    writer.append("set format ").append("Grif.HstState.XML").append(" {\n ").append("\n };\n");
    // This opens a parser block that stays open until generateMocaFooter writes ##endparser.
    writer.append("##parser Aralia");
    String title = opts.getProperty("Moca", "Title").toString();
    // A blank title is replaced so the -title argument is never empty.
    if (title.trim().length() == 0) {
      title = "ImportedDag";
    }
    writer.append(" -title \"").append(title);
    writer.append("\" -name ").append(opts.getProperty("Moca", "NetName").toString());
    if (opts.isProperty("Moca", "CompAllNodes")) {
      writer.append(" -all");
    }
    writer.append(" -duration ").append(opts.getProperty("Moca", "DelayHistory").toString());
    writer.append(" -types '").append(opts.getProperty("Moca", "ComputeTypes").toString()).append("'");
    writer.append(" -times '").append(MocaOptions.getConvertedComputeString(opts)).append("'");
    writer.append("\n");
  }

  /**
   * @param writer writer to write the result.
   * @throws IOException if any arrive.
   * @see #generateMocaHeaderForDAG
   */
  public static void generateMocaFooter(Appendable writer) throws IOException {
    writer.append("##endparser\n\n");
  }

  /**
   * Write the simulation (or sequence generation) command.
   * 
   * @param out where write the command.
   * @param opts options of the GUI.
   * @throws IOException if any arrive.
   */
  public static void createSimulCommand(Appendable out, OptionsToolsInterface opts) throws IOException {
    Long histories = MocaOptions.getStoriesNb(opts);
    Long tries = MocaOptions.getTriesNb(opts);
    String netName = opts.getProperty("Moca", "NetName").toString();
    String bankName = opts.getProperty("Moca", "BankName").toString();
    boolean seqgen = opts.isProperty("Moca", "SeqGenMode");
    // In sequence generation the target must be a single non-detached SeqGenTarget; otherwise the
    // literal word targeterror is written in its place.
    if (seqgen) {
      out.append("seqgen ").append(netName).append("=>").append(bankName).append(" ");
      FormatLogicals fl = (FormatLogicals) opts.getProperty("Moca", "SeqGenTgt");
      Logical log = fl.getFirstLogical();
      if (!fl.withDetach() && log != null && log instanceof SeqGenTarget) {
        out.append(((SeqGenTarget) log).getTargetName());
      } else {
        out.append("targeterror");
      }
    } else {
      out.append("simul ").append(netName).append("=>").append(bankName);
    }
    out.append(" { ");
    // The progress prefix lets the output reader recognise progress lines by MARK_PROGRESS.
    out.append("progress \"").append(MARK_PROGRESS).append("%C\" ");
    out.append("story until ").append(String.valueOf(histories));
    if (MocaOptions.isTriesActivate(opts)) {
      out.append(" tries until ").append(String.valueOf(tries));
      // merge-histo is only added when tries are active; SplitTries has no effect otherwise.
      if (opts.isProperty("Moca", "SplitTries")) {
        out.append(" {merge-histo}");
      }
    }
    Long loopDetect = opts.getLongProperty("Moca", "LoopDetect");
    // 1000 is left out of the command, so only other values of LoopDetect produce a max-loop
    // clause.
    if (loopDetect.longValue() != 1000) {
      out.append(" max-loop ").append(loopDetect.toString());
    }
    out.append(" }");
    String simulOutput = (String) opts.getProperty("Moca", "SimulOutput");
    if (simulOutput != null && simulOutput.length() > 0) {
      out.append(" > \"" + simulOutput + "\"");
    }
    out.append(" ;\n");
  }

  /** @see #createSimulCommand(Appendable, OptionsToolsInterface) */
  public static final String MARK_PROGRESS = "[-]";

  /**
   * @param mng for access to the data.
   * @param commandForDisplay where write the commands for display.
   * @param opts options of the GUI.
   * @param xmlResultFile where write the XML analyze.
   * @param jpsFile where write the JPS file (that is to say txt).
   * @param addHeader to add the header when displaying in 'xmlResultFile'?
   * @param addFooter to add the footer when displaying in 'xmlResultFile'?
   * @param additionalXMLCmds additional XML analyze commands or null.
   * @param jpsOnStdOutIfNoFile also display on the stdout of GRIF the standards analyze in the JPS
   *          format.
   * @throws IOException if any arrive.
   */
  public static void generateResultDisplayCommand(DataManager mng, Appendable commandForDisplay,
          OptionsToolsInterface opts, String xmlResultFile, boolean addHeader, boolean addFooter,
          String additionalXMLCmds, String jpsFile, boolean jpsOnStdOutIfNoFile) throws IOException
  {
    boolean seqgen = opts.isProperty("Moca", "SeqGenMode");
    // File moca.blob
    if (xmlResultFile != null) {
      // Only the header uses the erasing form of display, so a new result file starts fresh and
      // every later command appends to it.
      if (addHeader) {
        String header = getMocaHeader();
        commandForDisplay.append(displayString(header.toString(), xmlResultFile, true));
      }
      if (!seqgen) {
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ").append(
                opts.getProperty("Moca", "FormatMoca").toString()).append(" >> \"").append(xmlResultFile).append(
                "\";\n");
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ").append("Grif.HstState.XML")
                .append(" >> \"").append(xmlResultFile).append("\";\n");
      } else {
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ").append("options").append(" >> \"")
                .append(xmlResultFile).append("\";\n");
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ").append(getSegGenFormat(opts, true))
                .append(" >> \"").append(xmlResultFile).append("\";\n");
      }
      if (additionalXMLCmds != null) {
        commandForDisplay.append(additionalXMLCmds);
      }
      // The closing tag matches the root element opened by getMocaHeader; header and footer flags
      // should be set together for well-formed XML.
      if (addFooter) {
        commandForDisplay.append("display \"\n</moca>\" >> \"").append(xmlResultFile).append("\";\n");
      }
    }
    // JPS or moca.txt
    if (jpsOnStdOutIfNoFile || jpsFile != null) {
      // The text result is written with a single > here, replacing the file, while the sequence
      // generation branch appends with >>.
      if (!seqgen) {
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ");
        boolean eng = (Boolean) opts.getProperty("Moca", "English");
        // The text format name is built from the language, e.g. English gives Moca12En1.
        commandForDisplay.append("Moca12").append(eng ? "En" : "Fr").append("1");
        if (jpsFile != null) {
          commandForDisplay.append(" > \"").append(jpsFile).append("\"");
        }
        commandForDisplay.append(";\n");
      } else {
        commandForDisplay.append(getDiplayResultPrefix(opts)).append(" ").append(getSegGenFormat(opts, false));
        if (jpsFile != null) {
          commandForDisplay.append(" >> \"").append(jpsFile).append("\"");
        }
        commandForDisplay.append(";\n");
      }
    }
    // The binary save is independent of the XML and text outputs and is written after them.
    if (opts.isProperty("Moca", "WithBinRes")) {
      commandForDisplay.append("save result ").append(opts.getProperty("Moca", "NetName").toString()).append(
              "=>").append(opts.getProperty("Moca", "BankName").toString()).append(" ");
      commandForDisplay.append(" \"");
      String binFile = opts.getProperty("Moca", "BinResName").toString();
      commandForDisplay.append(binFile).append("\";\n");
      commandForDisplay.append("display \"---> Saved in " + binFile + "\";\n");
    }
  }

  /** Name of the XML tag to put the basic information. */
  public static final String BASE_BATCH_BANKNAME = "Lot";

  /** Name of the used bank for simulation if it was not set. */
  public static final String DEFAULT_BANK_NAME = "res";

  /** XML tabulation. */
  public static final String XML_TAB = "  ";

  /**
   * Return the moca heading to put at the beginning of 'moca.blob'.
   * 
   * <pre>
   * <?xml version='1.0' encoding='ISO-8859-1'?>
   * <moca version='15.17.0.0' grif-version='15.17.0.0' date='1612202926337'>
   * </pre>
   * 
   * @return the XML string
   */
  public static String getMocaHeader() {
    StringBuilder header = new StringBuilder();
    header.append("<?xml version='1.0' encoding='ISO-8859-1'?>\n");
    // Root element
    header.append("<moca version='" + Moca12ComputeUtility.getMocaVersion() + "'"
        + " grif-version='15.17.0.0'" + " date='" + System.currentTimeMillis() + "'>\n");
    return header.toString();
  }

  public static String getDiplayResultPrefix(OptionsToolsInterface opts) {
    StringBuilder sb = new StringBuilder();
    sb.append("display result ").append(opts.getProperty("Moca", "NetName").toString()).append("=>").append(
            opts.getProperty("Moca", "BankName").toString()).append(" ");
    return sb.toString();
  }

  /**
   * With XML true and SeqGenSeed set this gives "{ SeqGen XML Verbose  } ".
   */
  public static String getSegGenFormat(OptionsToolsInterface opts, boolean XML) {
    StringBuilder format = new StringBuilder();
    format.append("{ SeqGen ");
    if (XML)
      format.append("XML ");
    if (opts.isProperty("Moca", "SeqGenSeed"))
      format.append("Verbose ");
    format.append(" } ");
    return format.toString();
  }

  /**
   * Write the instructions to display attributs choices in the 'xmlResultPath' file.
   * 
   * @param mng for access to the data.
   * @param opts options of the GUI.
   * @param commandForDisplay where write the commands for display.
   * @param xmlResultPath path of the XML analyze.
   */
  public static void generateResultDisplayCommandAttributs(DataManager mng, OptionsToolsInterface opts,
          Appendable commandForDisplay, String xmlResultPath) throws IOException
  {
    if (!opts.isProperty("Moca", "DisplayAttributs")) {
      return;
    }
    // The whole attribute block goes into one display string that is appended to the result file
    // in a single command.
    commandForDisplay.append("display \"\n\n").append(XML_TAB).append(
            "<attributs>\n");
    for (Iterator<Attribut> it = (Iterator<Attribut>) mng.iterator(108); it.hasNext();) {
      final Attribut attribut = it.next();
      commandForDisplay.append(XML_TAB).append(XML_TAB).append("<attribut ");
      commandForDisplay.append("name='").append(XMLEscape.toXML(attribut.getProperty("Name").toString()))
              .append("' ");
      commandForDisplay.append("default-value='").append(
              XMLEscape.toXML(attribut.getFLProperty("DefValue").toString())).append("' ");
      commandForDisplay.append(">\n");
      // For each attribute every logical from the iterator is visited; those without a value for
      // it write nothing.
      for (Iterator<Logical> itLog = (Iterator<Logical>) mng.iterator(3, 4); itLog
              .hasNext();) {
        writeLogAttribut(commandForDisplay, itLog.next(), attribut);
      }
      commandForDisplay.append(XML_TAB).append(XML_TAB).append("</attribut>\n");
    }
    commandForDisplay.append(XML_TAB).append("</attributs>\n");
    commandForDisplay.append("\" >> \"").append(xmlResultPath).append("\";\n");
  }

  /**
   * Write the instruction to display the given attribut in the 'commandForDisplay' file.
   */
  private static void writeLogAttribut(Appendable commandForDisplay, Logical log, Attribut attribut)
          throws IOException
  {
    final AssocValues attVals = (AssocValues) log.getProperty("Atts");
    // A logical without attribute values or without a value for this attribute is skipped, so no
    // empty att-value element appears.
    if (attVals == null) {
      return;
    }
    final AssocValue attValue = attVals.get(attribut);
    if (attValue == null) {
      return;
    }
    commandForDisplay.append(XML_TAB).append(XML_TAB).append(XML_TAB).append("<att-value ");
    writeAttribut(commandForDisplay, log, attValue);
    commandForDisplay.append(" />\n");
  }

  /**
   * Write the different attributes about the given attribut in the 'commandForDisplay' file.
   */
  private static void writeAttribut(Appendable commandForDisplay, Logical log, AssocValue attValue)
          throws IOException
  {
    commandForDisplay.append("type='").append(String.valueOf(log.getDataType())).append("' ");
    commandForDisplay.append("id='").append(log.getProperty("ID").toString()).append("' ");
    commandForDisplay.append("value='").append(XMLEscape.toXML(attValue.getProperty("value").toString()))
            .append("' ");
  }

  /**
   * Call the GRIF 'display' of the 'txt' string in the 'file' file. If we want to erase a previous
   * file with the same name, put erase to true.
   */
  public static final String displayString(String txt, String file, boolean erase) {
    // With erase the target file is overwritten through >, otherwise the text is appended through
    // >>.
    if (erase)
      return "display \"" + txt + "\" > \"" + file + "\";\n";
    return "display \"" + txt + "\" >> \"" + file + "\";\n";
  }

  /**
   * Call the GRIF 'display' of the 'txt' string in the 'file' file. Append to the output file.
   */
  public static final String displayString(String txt, String file) {
    return displayString(txt, file, false);
  }

  public static final String displayTimer(String timer, String id, String xmlname, String file) {
    // The id is wrapped in single quotes as an XML attribute named xmlname inside the display
    // text.
    return "display timer " + timer + " \" " + xmlname + "='" + id + "'\" >> \"" + file + "\";\n";
  }
}
