/*
 * Runs the SIL computation over every .sil file of a folder and writes one spreadsheet row per
 * SIF. For each file, firstdo opens the document, computes each element with a blocking command,
 * and right away reads the row from the document's last case analysis through createExportLine. It
 * then closes the file. The collected rows go into one sheet whose columns follow the
 * IDX_EXPORT_COL constants and LIST_HEADERS. The sheet can then be checked against a reference
 * workbook. Source, destination and comparison settings come either from the constructor or from a
 * shared dialog.
 */
package SIL.Cmd;

import Bool.AraliaOptions;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;

import Computation.Case.Point.CAPoint;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Util.Compare.CompareXLSX;
import Cvt.Util.Swing.table.CvtJXTable;

import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.WithReportProp;
import SIL.Res.ResSIL;
import SIL.Tables.SPanelExportResults;
import SIL.Util.SILComputationUtils;

import Util.DigitsFormater;
import Util.Export.Excel.XlsWriter;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.CvtDefaultTableModel;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Executer le calcul en chargeant les .sil depuis un répertoire
 *
 */
public class CmdComputeFromFolder
{
  private final Appl _appl;
  private File _fileSrc;
  private File _fileDst;

  private static DefaultBoxDialogEx __dlg = null;
  private static int __codeRefresh = -1; // Test si l'appl a change
  /**
   * Reuses the cached dialog until the application's needRefresh reports it stale for that dialog
   * and refresh code. It then builds a new one and records the current code so later calls reuse
   * it.
   */
  protected static DefaultBoxDialogEx getDlg()
  {
    Appl appl = Appl.getAppl();
    if (appl.needRefresh(__dlg, __codeRefresh))
    {
      __dlg = new DefaultBoxDialogEx(appl.getFrame(), new SPanelExportResults());
      __codeRefresh = appl.getCodeRefresh();
    }
    return __dlg;
  }

  private static DigitsFormater __df = new DigitsFormater(1e3, 1e-3);

  static
  {
    __df.setDigitsAfterSeparator(2);
    __df.setDigitsBeforeSeparator(1);
    __df.reconstructDF();
  }

  public final static String EXPORT_SHEETNAME_RESULT = "Result";

  /**
   * Position of each value in an exported row; these must stay in the same order as LIST_HEADERS,
   * since the table model pairs cells with headers by position.
   */
  private final static int IDX_EXPORT_COL_NAME_FILE            = 0;
  private final static int IDX_EXPORT_COL_NAME_SIF             = 1;
  private final static int IDX_EXPORT_COL_TIME                 = 2;
  private final static int IDX_EXPORT_COL_PFDAVG               = 3;
  private final static int IDX_EXPORT_COL_PFHAVG               = 4;
  private final static int IDX_EXPORT_COL_SIL_REQ              = 5;
  private final static int IDX_EXPORT_COL_SIL_OBT              = 6;
  private final static int IDX_EXPORT_COL_RRF_REQ              = 7;
  private final static int IDX_EXPORT_COL_RRF_OBT              = 8;
  private final static int IDX_EXPORT_COL_MAX_SIL_CAPT         = 9;
  private final static int IDX_EXPORT_COL_MAX_SIL_ACTI         = 10;
  private final static int IDX_EXPORT_COL_SIL_REAL             = 11;
  private final static int IDX_EXPORT_COL_SIL0                 = 12;
  private final static int IDX_EXPORT_COL_SIL1                 = 13;
  private final static int IDX_EXPORT_COL_SIL2                 = 14;
  private final static int IDX_EXPORT_COL_SIL3                 = 15;
  private final static int IDX_EXPORT_COL_SIL4                 = 16;

  /**
   * Keeps a path only if its absolute path ends with ".sil", case-sensitive; a directory with such
   * a name also passes.
   */
  private static final FileFilter FILTER_SIL_FILE = pathName -> pathName.getAbsolutePath().endsWith(".sil");


  /**
   * Column titles of the result sheet, one per IDX_EXPORT_COL constant and in the same order, 17
   * in all.
   */
  private final static List<Object> LIST_HEADERS = new ArrayList<>();
  static
  {
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_NAME_FILE"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_NAME_SIF"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_YEARS"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_PFDAVG"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_PFHAVG"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_REQUIRED"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_COMPUTED"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_RRF_REQUIRED"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_RRF_COMPUTED"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_MAX_SIL_CAPTORS"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_MAX_SIL_ACTION"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_REALISED"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_0_PERCENT"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_1_PERCENT"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_2_PERCENT"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_3_PERCENT"));
    LIST_HEADERS.add(ResSIL.getString("EXPORT_FROM_FILE_SIL_4_PERCENT"));
  }

  /**
   * With no source folder, firstdo gets source, destination and comparison settings from the
   * dialog instead.
   */
  public CmdComputeFromFolder(Appl appl)
  {
    this(appl, null, null);
  }

   public CmdComputeFromFolder(Appl appl, File fSrc, File fDst)
   {
     _appl = appl;
     _fileSrc = fSrc;
     _fileDst = fDst;
   }

  /**
   * Computes every .sil file of the source folder, exports the collected rows to the destination
   * workbook and, if asked, compares it with a reference workbook; a failed or empty run ends in
   * an error dialog.
   */
  public void firstdo()
  {
    boolean willBeCompared = false;
    File fileToCompare = null;
    if (_fileSrc == null)// Pas de folder passe en parametre
    {
      // Cancelling the dialog stops before anything is computed; comparison is only possible on
      // this path, since with folders given to the constructor willBeCompared stays false.
      DefaultBoxDialogEx box = getDlg();
      if (!box.DoModal())
      {
        return;
      }
      _fileSrc = new File(((SPanelExportResults) box.getPanel()).getSource());
      _fileDst = new File(((SPanelExportResults) box.getPanel()).getDest());
      fileToCompare = new File(((SPanelExportResults) box.getPanel()).getSrcCompare());
      willBeCompared = ((SPanelExportResults) box.getPanel()).getCompare();
    }

    List<List<Object>> data = new ArrayList<>();
    // On lance le traitement.
    File[] silFiles = _fileSrc.listFiles(FILTER_SIL_FILE);
    // listFiles gives null when the source is not a readable folder; the loop then runs over an
    // empty array and the error dialog below is shown.
    for (File f : (silFiles != null) ? silFiles : new File[0])
    {
      // A file that fails to open, or leaves no current document, is skipped without a message.
      boolean success = _appl.selectedOpen(f, "", false);
      if (!success || _appl.getDocument() == null)
      {
        continue;
      }
      Document doc = _appl.getDocument();
      Iterator<?> ite = doc.getLogicalManager().iterator(501);
      while (ite.hasNext())
      {
        // The cast requires every element yielded for 501 to be a WithReportProp; only SSIF
        // elements produce a row, the others give an empty list that is dropped below.
        WithReportProp elem = (WithReportProp) ite.next();
        // On ne peut pas separer le compute car la commande est attachee a la
        // console, que l'on ne peut pas conserver c'est pourquoi au commandes
        // rapides il faut un alllDo, et des commandes lentes il faut deleguer au
        // thread
        SCmdCompute cmd = new SCmdCompute(doc, elem);
        cmd.setDisplayError(false);
        cmd.setBlocking(true); // On attend la fin de la commande
        cmd.firstdo(); // Il faut etre sur que toutes les commandes SIF soient executees

        // The row is built right after this element's blocking compute, because createExportLine
        // reads the document's last computing case analysis rather than anything stored on the
        // element.
        List<Object> lineToExport = createExportLine(doc, elem, f.getName());
        if ((lineToExport != null) && !lineToExport.isEmpty())
        {
          data.add(lineToExport);
        }
      }
      // Marked unmodified before closing, so the computations leave no pending changes when
      // selectedClose runs.
      doc.setModified(false);
      _appl.selectedClose();
    }

    if ((data != null) && !data.isEmpty())
    {
      // All rows go into one table whose headers are LIST_HEADERS, exported as the "Result" sheet
      // of the destination file.
      CvtDefaultTableModel model = new CvtDefaultTableModel(data, LIST_HEADERS);
      CvtJXTable table = new CvtJXTable(model);
      XlsWriter.exportTable(table, Appl.getAppl().getFrame(), EXPORT_SHEETNAME_RESULT, null, 0, 0, _fileDst);
      // Compares only when asked and the reference file exists, matching the "Result" sheet of
      // both files, then shows either the differences or a single no-error message.
      if (willBeCompared && (fileToCompare != null) && fileToCompare.exists())
      {
        CompareXLSX compareResults = new CompareXLSX(_fileDst, fileToCompare, EXPORT_SHEETNAME_RESULT, EXPORT_SHEETNAME_RESULT);
        if (!compareResults.compare())
        {
          GRIFMessagesBox.showMessages(_appl.getFrame(), compareResults.getErrors());
        }
        else
        {
          GRIFMessages msgs = new GRIFMessages();
          msgs.addInfo(ResSIL.getString("EXPORT_FROM_FILE_NO_ERROR_MSGS"));
          GRIFMessagesBox.showMessages(_appl.getFrame(), msgs);
        }
      }
    }
    else
    {
      // Reached when no row was produced, whether the folder held no .sil file or no file gave
      // results.
      CvtOptionPane.showErrorDialog(_appl.getFrame(), ResSIL.msgFormat("EXPORT_FROM_FILE_ERROR_NO_FILES_FOUND", _fileSrc));
    }

  }

  /**
   * Returns an empty list, which the caller drops, for a non-SIF element, for a document with no
   * last case analysis, or when the results for the SIF's mode (PR for a PFD SIF, UFI otherwise)
   * are missing or empty.
   */
  private static List<Object> createExportLine(Document doc, WithReportProp elem, String nameFile)
  {
    if (elem instanceof SSIF)
    {
      SSIF sif = (SSIF) elem;
      List<Object> lineOfData = new ArrayList<>();
      // The cast requires the last case analysis to be a BDDDefaultCaseAnalysis.
      BDDDefaultCaseAnalysis ca = (BDDDefaultCaseAnalysis) doc.getResultBank().getLastComputingCaseAnalysis();
      if (ca == null)
      {
        return lineOfData;
      }
      Collection<BDDCAResult<CAPoint>> qResult = ca.getCAResults(BDDComputeTypes.PR);
      Collection<BDDCAResult<CAPoint>> wResult = ca.getCAResults(BDDComputeTypes.UFI);
      if ((qResult == null || qResult.isEmpty()) && (wResult == null || wResult.isEmpty()))
      {
        return lineOfData;
      }
      BDDCAResult<CAPoint> result = null;
      // Only the first result of the chosen collection is used for the SIL percentage columns.
      if (sif.isPFD() && qResult != null && !qResult.isEmpty())
      {
        result = qResult.iterator().next();
      }
      else if (!sif.isPFD() && wResult != null && !wResult.isEmpty())
      {
        result = wResult.iterator().next();
      }
      else
      {
        return lineOfData;
      }
      // The time horizon comes from the document options and is converted to years for the time
      // column.
      double timesInHour = AraliaOptions.getMaxProbaTime(doc.getDocOptions());
      double years = TimeUnit.YEAR.fromStandardValue(timesInHour);
      // With the spurious trip option on, both PFDavg and PFHavg are exported; without it only the
      // one matching the SIF mode is, the other getting NaN. For example, a PFH SIF without the
      // option exports NaN as PFDavg.
      boolean withSpuriousTrip = doc.getDocOptions().isProperty("Bool", "SpuriousComp");
      boolean withQResult = withSpuriousTrip || sif.isPFD();
      boolean withWResult = withSpuriousTrip || !sif.isPFD();
      // Indices are added in increasing order from 0, so each add(index, value) appends and the
      // row ends with 17 cells matching the headers.
      lineOfData.add(IDX_EXPORT_COL_NAME_FILE, nameFile);
      lineOfData.add(IDX_EXPORT_COL_NAME_SIF, sif.getVariableName());
      lineOfData.add(IDX_EXPORT_COL_TIME, years);
      lineOfData.add(IDX_EXPORT_COL_PFDAVG, withQResult ? SILComputationUtils.getPFD(doc, sif) : Double.NaN);
      lineOfData.add(IDX_EXPORT_COL_PFHAVG, withWResult ? SILComputationUtils.getPFH(doc, sif) : Double.NaN);
      lineOfData.add(IDX_EXPORT_COL_SIL_REQ, sif.getSRS().getProperty("expvalue"));
      lineOfData.add(IDX_EXPORT_COL_SIL_OBT, sif.getComputedSil());
      lineOfData.add(IDX_EXPORT_COL_RRF_REQ, sif.getSRS().getProperty("exprrf"));
      // The achieved RRF is exported only for a PFD SIF, whatever the spurious trip option.
      lineOfData.add(IDX_EXPORT_COL_RRF_OBT, sif.isPFD() ? sif.getComputedRRF() : Double.NaN);
      lineOfData.add(IDX_EXPORT_COL_MAX_SIL_CAPT, sif.getPart(SPart.PartID.SENSORS).getMaxSILOfArchitectureTxt());
      lineOfData.add(IDX_EXPORT_COL_MAX_SIL_ACTI, sif.getPart(SPart.PartID.ACTUATORS).getMaxSILOfArchitectureTxt());
      lineOfData.add(IDX_EXPORT_COL_SIL_REAL, sif.getAchievedSIL());
      // Intervals are read in reverse order: interval 4 fills the SIL 0 column and interval 0 the
      // SIL 4 column, each cell being that interval's duration.
      lineOfData.add(IDX_EXPORT_COL_SIL0, result.getInterval(4).getDuration());
      lineOfData.add(IDX_EXPORT_COL_SIL1, result.getInterval(3).getDuration());
      lineOfData.add(IDX_EXPORT_COL_SIL2, result.getInterval(2).getDuration());
      lineOfData.add(IDX_EXPORT_COL_SIL3, result.getInterval(1).getDuration());
      lineOfData.add(IDX_EXPORT_COL_SIL4, result.getInterval(0).getDuration());
      return lineOfData;
    }
    else
    {
      return new ArrayList<>();
    }
  }
}
