package Markov.Computation;

import Computation.Case.CAOptionsTools;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.DefaultCaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.CmdExportCA;
import Computation.ComputeType;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.CaPointTableModel;
import Computation.Ihm.TargetTypePointTableModel;
import Computation.ResultProvider;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;

import Markov.Ihm.MDataBox;
import Markov.MarkOptions;
import Markov.Res.ResMarkov;

import Util.Collection.CvtCollections;
import Util.Export.TableWriter;
import Util.Xml.XMLEscape;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.TableModel;

/*
 * Classe to manage the Markov method
 */
public class MCaseAnalysis extends DefaultCaseAnalysis {
  /**
   * shortName for option file
   */
  public static final String FILE_CMDS = "Cmds";

  /**
   * shortName for Eff output file
   */
  public static final String FILE_UNEFF = "Eff";

  /**
   * shortName for Avail output file
   */
  public static final String FILE_UNAVAIL = "Avail";

  /**
   * shortName for LbdEq output file
   */
  public static final String FILE_OK_LBDEQ = "LbdEq";

  /**
   * Per-target results are kept in TreeMaps, so CATarget must be comparable and table rows come
   * out in key order; a second result for the same target replaces the first.
   */
  final Map<CATarget, CAResult<CAPointTimeValue>> _probas = new TreeMap<CATarget, CAResult<CAPointTimeValue>>();

  final Map<CATarget, CAResult<CAPointTimeValue>> _sojourn = new TreeMap<CATarget, CAResult<CAPointTimeValue>>();

  CAResult<CAPointTimeValue> _eff;

  CAResult<CAPointTimeValue> _unEff;

  CAResult<CAPointTimeValue> _avail;

  CAResult<CAPointTimeValue> _unAvail;

  CAResult<CAPointTimeValue> _lbdEq;

  CAResult<CAPointTimeValue> _w;

  /**
   * Registers the Markov options in the parameter set before anything reads them.
   */
  public MCaseAnalysis(String engineID) {
    MarkOptions.addOptions(_params);
    _engineID = engineID;
    _caseType="default";
  }

  /**
   * Get the string which contain the option (to printing in the head of
   * specific box for EXPRESSION ANALYSIS)
   * 
   * @return A string for print (The String must contain html tag, ...)
   */
  public String getHTMLInfo() {
    // Builds the HTML header of the result box from the three "Mark" option values, one per line.
    StringBuffer sb = new StringBuffer();
    /*
     * Get the option's value to display!
     */
    sb.append("<html>");
    sb.append(ResMarkov.getString("OPTION_XPR_EPSILON"));
    sb.append(" ");
    sb.append(getParams().getProperty("Mark", "Epsilon"));
    sb.append("<br>");
    sb.append(ResMarkov.getString("OPTION_XPR_EPSILON_XPR"));
    sb.append(" ");
    sb.append(getParams().getProperty("Mark", "EpsilonXPR"));
    sb.append("<br>");
    sb.append(ResMarkov.getString("OPTION_XPR_DTRATION"));
    sb.append(" ");
    sb.append(getParams().getProperty("Mark", "Dtratio"));
    sb.append("<br>");
    sb.append("</html>");
    return sb.toString();
  }

  /**
   * Add a result for the case analysis
   */
  @Override
  public void addResult(CAResult caResult) {
    // Casts the compute type, so a result of any other ComputeType raises ClassCastException.
    // System results hold a single slot, so a later result of the same type overwrites the earlier
    // one.
    MComputeTypes type = (MComputeTypes) caResult.getComputeType();
    switch (type) {
    case PROBA:
      _probas.put(caResult.getTarget(), caResult);
      break;
    case SOJOURN:
      _sojourn.put(caResult.getTarget(), caResult);
      break;
    case EFF:
      _eff = caResult;
      break;
    case UNEFF:
      _unEff = caResult;
      break;
    case AVAIL:
      _avail = caResult;
      break;
    case UNAVAIL:
      _unAvail = caResult;
      break;
    case LBDEQ:
      _lbdEq = caResult;
      break;
    case W:
      _w = caResult;
      break;
    default:
      break;
    }
  }

  @Override
  public CaseAnalysis clone() {
    MCaseAnalysis clone = new MCaseAnalysis(_engineID);
    clone.copy(this);
    return clone;
  }

  @Override
  public void copy(CaseAnalysis src) {
    // Maps are copied shallowly and result objects are shared, so the clone and the source refer
    // to the same CAResult instances.
    MCaseAnalysis Src = (MCaseAnalysis) src;
    super.copy(src);
    CvtCollections.shallowCopy(Src._probas, _probas);
    CvtCollections.shallowCopy(Src._sojourn, _sojourn);
    _eff = Src._eff;
    _unEff = Src._unEff;
    _avail = Src._avail;
    _unAvail = Src._unAvail;
    _lbdEq = Src._lbdEq;
    _w = Src._w;
  }

  @Override
  public void clearResults() {
    super.clearResults();
    _probas.clear();
    _sojourn.clear();
    _eff = null;
    _unEff = null;
    _avail = null;
    _unAvail = null;
    _lbdEq = null;
    _w = null;
  }

  @Override
  public ResultProvider createResultProvider() {
    return new MResultProvider(this);
  }

  /**
   * Parses paths built by toXMLResultPath, e.g. "/30/PROBA/<escaped engine id>" gives {30, PROBA,
   * target}, and "/0/EFF" gives {0, EFF}. Returns null for an unparseable path, including an
   * unknown enum name or a non-numeric data type.
   */
  @Override
  public Object[] fromXMLResultPath(String xmlPath, EngineComputeHelper helper) {
    if ((xmlPath == null) || (xmlPath.length() < 2) || !xmlPath.startsWith("/")) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(xmlPath.substring(1), "/");
    try {
      Integer dataType = new Integer(st.nextToken());
      MComputeTypes computeType = MComputeTypes.valueOf(st.nextToken());
      if (!st.hasMoreTokens()) {
        return new Object[] { dataType, computeType };
      }
      String engineID = XMLEscape.fromXML(st.nextToken());
      // The target is always looked up with data type 30, whatever data type the path carries.
      CATarget tgt = getTarget(helper, 30, engineID);
      return new Object[] { dataType, computeType, tgt };
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Expects params as {dataType, computeType[, target]}; dataType is not used for the lookup.
   * PROBA and SOJOURN need the target and return null without it.
   */
  @Override
  public CAResult getCAResult(Object... params) {
    if (params.length < 2) {
      return null;
    }
    MComputeTypes type = (MComputeTypes) params[1];
    switch (type) {
    case PROBA:
      if (params.length < 3) {
        return null;
      }
      return _probas.get(params[2]);
    case SOJOURN:
      if (params.length < 3) {
        return null;
      }
      return _sojourn.get(params[2]);
    case EFF:
      return _eff;
    case UNEFF:
      return _unEff;
    case AVAIL:
      return _avail;
    case UNAVAIL:
      return _unAvail;
    case LBDEQ:
      return _lbdEq;
    case W:
      return _w;
    default:
      return null;
    }
  }

  @Override
  public CAResultBox getResultBox(Window parent, Document doc) {
    return new MCAResultBox(parent, doc, this);
  }

  @Override
  protected int getDefaultDataType() {
    return 30;
  }

  /**
   * Uses the enum name(), not getCode(), so the path parses back through valueOf. Fewer than two
   * params gives "/".
   */
  @Override
  public String toXMLResultPath(Object... params) {
    if ((params == null) || (params.length < 2)) {
      return "/";
    }
    StringBuffer sb = new StringBuffer();
    sb.append("/");
    sb.append(String.valueOf(params[0]));
    sb.append("/");
    sb.append(String.valueOf(((MComputeTypes) params[1]).name()));
    if (params.length > 2) {
      sb.append("/");
      sb.append(XMLEscape.toXML(((CATarget) params[2]).getEngineID()));
    }
    return sb.toString();
  }

  /**
   * Options are edited on a clone and copied back only when the dialog is confirmed, so cancelling
   * leaves the parameters untouched. A parent that is neither a JFrame nor a JDialog causes a
   * ClassCastException.
   */
  @Override
  public boolean editOptions(Window parent, Document doc) {
    MDataBox box = null;
    if (parent instanceof JFrame) {
      box = new MDataBox((JFrame) parent);
    } else {
      box = new MDataBox((JDialog) parent);
    }
    CAOptionsTools tmpOptions = getParams().cloneoption();
    box.init(doc.getGraphicManager(), tmpOptions, doc.getLogicalManager());
    if (box.DoModal()) {
      getParams().copy(tmpOptions, true);
      return true;
    }
    return false;
  }

  // *** default table models ***

  /**
   * Return a probaModel for tavble model display
   */
  public TableModel getProbaTableModel() {
    // One row group per target, in the map's key order; no target gives an empty model.
    List<CAResult<CAPointTimeValue>> results = new ArrayList<CAResult<CAPointTimeValue>>();
    Set<CATarget> tgts = _probas.keySet();
    for (CATarget target : tgts) {
      results.add(getCAResult(Integer.valueOf(30), MComputeTypes.PROBA, target));
    }
    CaPointTableModel model = new TargetTypePointTableModel(this, new CAPointTimeValue(), false);
    model.setResult(results);
    return model;
  }

  /**
   * Return a sojournModel for tavble model display
   */
  public TableModel getSojournTableModel() {
    List<CAResult<CAPointTimeValue>> results = new ArrayList<CAResult<CAPointTimeValue>>();
    Set<CATarget> tgts = _sojourn.keySet();
    for (CATarget target : tgts) {
      results.add(getCAResult(Integer.valueOf(30), MComputeTypes.SOJOURN, target));
    }
    CaPointTableModel model = new TargetTypePointTableModel(this, new CAPointTimeValue(), false);
    model.setResult(results);
    return model;
  }

  /**
   * Return a effModel for tavble model display
   */
  public TableModel getEffTableModel() {
    // The point type follows the SumAndAvg option at the time of the call; a null result still
    // yields a model.
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_eff);
    return model;
  }

  /**
   * Return a uneffModel for tavble model display
   */
  public TableModel getUnEffTableModel() {
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_unEff);
    return model;
  }

  /**
   * Return a availModel for tavble model display
   */
  public TableModel getAvailTableModel() {
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_avail);
    return model;
  }

  /**
   * Return a unavailModel for tavble model display
   */
  public TableModel getUnavailTableModel() {
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_unAvail);
    return model;
  }

  /**
   * Return a lbdeqModel for tavble model display
   */
  public TableModel getLbdEqTableModel() {
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_lbdEq);
    return model;
  }

  /**
   * Return a wModel for tavble model display
   */
  public TableModel getWTableModel() {
    CaPointTableModel model = new CaPointTableModel(this, createPointModel());
    model.setResult(_w);
    return model;
  }

  /**
   * Create a pointTimeModel (it depends on options)
   * 
   * @return a CAPointTimeModel
   */
  public CAPointTimeValue createPointModel() {
    // check if options is "Sum of transition and mean total value"
    if (getParams().isProperty("Mark", "SumAndAvg")) {
      return new CAPointTimeWithAvgSum();
    }
    return new CAPointTimeValue();
  }

  /**
   * provide a command export
   * 
   * @param doc
   *          the document
   * @param writer
   *          the writer
   * @return a CmdExportCA which perform nothing
   */
  @Override
  public CmdExportCA getCmdExportCA(Document doc, TableWriter writer) {
    // The returned export writes no worksheets.
    return new CmdExportCA(doc, Arrays.asList(new CaseAnalysis[] { this }), writer) {
      @Override
      protected void createWorkSheets(TableWriter writer) throws Exception {
      }
    };
  }

  /**
   * provide a multi export command export
   * 
   * @param doc
   *          the document
   * @param writer
   *          the writer
   * @param  nodes
   *          indicate where to write node depending on the case of use
   * @param caTarget
   *          the current data type
   * @param caType
   *          the current type
   * @return a CmdExportCA which perform nothing
   */
  @Override
  public CmdExportCA getCmdExportMultiCA(Document doc,
      TableWriter writer,
      List<CvtTreeNode> nodes,
      CATarget caTarget,
      ComputeType caType) {
    return new CmdExportCA(doc, Arrays.asList(new CaseAnalysis[] { this }), writer) {
      @Override
      protected void createWorkSheets(TableWriter writer) throws Exception {
      }
    };
  }

  /**
   * Get the type corresponding shortname
   */
  @Override
  public int getShortNametype(String shortName) {
    // Shortname and type map both ways: "state" is 30 and "system" is 0, matched without case. Any
    // other name gives -1, and any other type gives "".
    if ("state".equalsIgnoreCase(shortName)) {
      return 30;
    }
    if ("system".equalsIgnoreCase(shortName)) {
      return 0;
    }
    return -1;
  }

  /**
   * Get the short name corresponding to type dataType
   */
  @Override
  public String getTypeShortName(int type) {
    switch (type) {
    case 0:
      return "system";
    case 30:
      return "state";
    default:
      return "";
    }
  }
  
}
