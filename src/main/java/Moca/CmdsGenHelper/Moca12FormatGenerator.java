/*
 * Builds MOCA "set format" command text for displaying results. generateFormatHisto streams two
 * blocks to the Writer, first Grif.HstState and then Grif.HstTrans, picking each block's entry
 * style from a numeric display-mode option. generateFormatLot instead returns the Grif.Lot block
 * as a string for the caller to send. Label text comes from ResMoca resources, so the output
 * follows the active resource language.
 */
package Moca.CmdsGenHelper;

import Cvt.Option.OptionsTools;

import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.io.Writer;

/**
 * Generic class to generate the MOCA format.
 */

public class Moca12FormatGenerator
{

  /**
   * @param out where write the commands.
   * @param opts options of the GUI.
   * @throws IOException if any arrive.
   */
  public static void generateFormatHisto(Writer out, OptionsTools opts) throws IOException {
    // The option must hold a Long: a value of another type makes the cast throw, and null fails on
    // unboxing. Modes 0 to 3 are handled; any other value writes an empty block.
    long displayState = (Long) opts.getProperty("Moca", "Histo.Display.St");
    out.write("set format Grif.HstState {\n ");
    switch ((int) displayState) {
      case 0:
        // One entry for each of six state histogram types, numbered 1 to 6, which also select the
        // resource keys DLG_DATABOX_TYPE1 to DLG_DATABOX_TYPE6. Mode 1 with a class option of 10
        // gives entries such as HstSt 3 EqProba 10 * "...".
        for (int i = 1; i <= 6; i++) {
          out.write(" HstSt ");
          out.write(Integer.toString(i));
          out.write(" Display * \"\n\nDisplay value of histogram\n");
          out.write(ResMoca.getString("DLG_DATABOX_TYPE" + i));
          out.write("\n-------------------------------------------------\n\"");
        }
        break;
      case 1:
        for (int i = 1; i <= 6; i++) {
          out.write(" HstSt ");
          out.write(Integer.toString(i));
          out.write(" EqProba ");
          // The class count is read from the "Histo" group, while the mode above comes from the
          // "Moca" group.
          out.write(opts.getProperty("Histo", "Class.St").toString());
          out.write(" * \"\n\n");
          out.write(ResMoca.getString("DLG_DATABOX_TYPE" + i));
          out.write("\n-------------------------------------------------\n\"");
        }
        break;
      case 2:
        for (int i = 1; i <= 6; i++) {
          out.write("  HstSt ");
          out.write(Integer.toString(i));
          out.write(" FixStep ");
          out.write(opts.getProperty("Histo", "Class.St").toString());
          out.write(" * \"\n\n");
          out.write(ResMoca.getString("DLG_DATABOX_TYPE" + i));
          out.write("\n-------------------------------------------------\n\"");
        }
        break;
      case 3:
        for (int i = 1; i <= 6; i++) {
          out.write("  HstSt ");
          out.write(Integer.toString(i));
          out.write(" DefineBorne ");
          out.write(opts.getProperty("Histo", "Class.St").toString());
          out.write(" * \"\n\n");
          out.write(ResMoca.getString("DLG_DATABOX_TYPE" + i));
          out.write("\n-------------------------------------------------\n\"");
        }
        break;
    }
    out.write("};\n");
    // The transition mode is read from the "Histo" group and follows the same 0 to 3 scheme as
    // states, with the same cast and unboxing rules.
    long displayTrans = (Long) opts.getProperty("Histo", "Display.Tr");
    out.write("set format Grif.HstTrans {\n");
    switch ((int) displayTrans) {
      // Transitions get a single HstTr entry per block rather than one per histogram type.
      case 0:
        out.write("  HstTr Display * \"\nDisplay value of histogram\n\"\n");
        break;
      case 1:
        out.write("  HstTr EqProba ");
        out.write(opts.getProperty("Histo", "Class.Tr").toString());
        out.write(" * \"\n\"");
        break;
      case 2:
        out.write("  HstTr FixStep ");
        out.write(opts.getProperty("Histo", "Class.Tr").toString());
        out.write(" * \"\n\"");
        break;
      case 3:
        out.write("  HstTr DefineBorne ");
        out.write(opts.getProperty("Histo", "Class.Tr").toString());
        out.write(" * \"\n\"");
        break;
    }
    out.write("};\n");
  }

  /**
   * Generate the general format to display batches in GRIF.
   * <p>
   * Here are the general data about the batches :
   * <ul>
   * <li>Number of simulated stories or simulated tries</li>
   * <li>Position number in the sequence of stories of the batches first story</li>
   * <li>Seed number</li>
   * </ul>
   * 
   * @return the GRIF format to set.
   */
  public static String generateFormatLot(OptionsToolsInterface options) {
    StringBuffer sb = new StringBuffer();
    sb.append("set format Grif.Lot { Info\n");
    sb.append("\"");
    // The first label names tries or histories, depending on whether tries are active.
    if (MocaOptions.isTriesActivate(options)) {
      sb.append(ResMoca.getString("FORMAT_NUMBER_OF_TRIES_PER_BATCH"));
    } else {
      sb.append(ResMoca.getString("FORMAT_NUMBER_OF_HISTORIES_PER_BATCH"));
    }
    // Each info line is a label, a tab and a placeholder. The three lines follow the order given
    // in the method's description.
    sb.append("\t%$S");
    sb.append("\n");
    sb.append(ResMoca.getString("DLG_DATABOX_FIRST"));
    sb.append("\t%.2$C");
    sb.append("\n");
    sb.append(ResMoca.getString("DLG_DATABOX_CURRENT_SEED"));
    sb.append("\t%.2$L");
    sb.append("\n");
    sb.append("\"");
    sb.append("};\n");
    return sb.toString();
  }

}
