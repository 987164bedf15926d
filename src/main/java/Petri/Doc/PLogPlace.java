package Petri.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLUtils;

import Petri.Res.ResPetri;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Place d'un reseau de Petri : un noeud portant un marquage initial ("Init") et, pendant une
 * simulation, un marquage courant.
 * <p>
 * La propriete "Jets" n'est pas stockee : elle rend le marquage de simulation en mode "simul" et
 * le marquage initial dans les autres modes.
 */
public class PLogPlace extends LogNode
{
  public static final String PROP_INIT = "Init";
  public static final String PROP_JETS = "Jets";

  static final long serialVersionUID = 3925019283746105441L;

  /** Marquage courant pendant la simulation */
  protected long _simulJets = 0;

  public PLogPlace()
  {
    super();
    // Every place starts with an initial marking of 0. "Jets" is never stored and is derived in
    // getProperty.
    setProperty(PROP_INIT, new CvtLong(0L));
    setProperty("AutoName", new CvtBool(true));
    setProperty("Atts", new AssocValues());
  }

  public Logical clone()
  {
    PLogPlace clone = new PLogPlace();
    clone.copy(this);
    return clone;
  }

  public void copy(Logical src)
  {
    super.copy(src);
    // The simulation marking is copied too, so a clone made during a simulation shows the same
    // "Jets".
    if (src instanceof PLogPlace)
      _simulJets = ((PLogPlace)src)._simulJets;
  }

  public int getDataType()
  { return 3; }

  public String getBaseName()
  { return "P"; }

  // ------------------------------------------------------------------- //
  // Marquage                                                            //
  // ------------------------------------------------------------------- //

  /** @return le marquage courant de la simulation */
  public long getSimulJets()
  { return _simulJets; }

  /** Fixe le marquage courant de la simulation */
  public void setSimulJets(long jets)
  { _simulJets = jets; }

  /** Remet le marquage de simulation au marquage initial */
  public void resetSimulJets()
  { _simulJets = getLongProperty(PROP_INIT).longValue(); }

  public Object getProperty(String key)
  {
    if (PROP_JETS.equals(key))
    {
      // Outside a document (creation, copy) only the initial marking is known.
      if (_doc != null && _doc.getAppl() != null)
      {
        ToolsMode mode = _doc.getAppl().getCurrentMode();
        // Only the "simul" mode exposes the simulation marking. A new CvtLong is returned, so
        // changing it leaves the place unchanged.
        if (mode != null && mode.isMode(_doc, "simul"))
          return new CvtLong(_simulJets);
      }
      return super.getProperty(PROP_INIT);
    }
    return super.getProperty(key);
  }

  public Object setProperty(String key, Object value)
  {
    if (PROP_JETS.equals(key))
    {
      // In simulation the marking is the simulator's; elsewhere it is the initial marking.
      Object old = getProperty(PROP_JETS);
      // This is the same mode test as getProperty, so a value written through "Jets" reads back
      // through "Jets" in the same mode.
      if (_doc != null && _doc.getAppl() != null && _doc.getAppl().getCurrentMode() != null
          && _doc.getAppl().getCurrentMode().isMode(_doc, "simul"))
      {
        _simulJets = toLong(value);
        // The old value was read before the write so that it can be returned.
        return old;
      }
      // Outside simulation, writing "Jets" edits the initial marking.
      return super.setProperty(PROP_INIT, new CvtLong(toLong(value)));
    }
    return super.setProperty(key, value);
  }

  private static long toLong(Object value)
  {
    if (value instanceof CvtLong)
      return ((CvtLong)value).Long();
    // Fractional values are truncated toward zero, e.g. 2.9 gives 2.
    if (value instanceof Util.Bean.CvtNumber)
      return (long)((Util.Bean.CvtNumber)value).Float();
    if (value instanceof Number)
      return ((Number)value).longValue();
    // Text is parsed as a whole number. Blank, fractional or null values end in
    // NumberFormatException.
    return Long.parseLong(String.valueOf(value).trim());
  }


  /**
   * Un arc relie une place a une transition ou une transition a une place.
   */
  public boolean canAddLink(LogNode dst, GRIFMessages msgs)
  {
    // A place may only be linked to a transition.
    if (!(dst instanceof PLogTrans))
    {
      GRIFMessageLog.addLogicalError(msgs, this, ResPetri.getString("VERIFY_LINK_PLACE_TO_PLACE"));
      return false;
    }
    return super.canAddLink(dst, msgs);
  }

  // ------------------------------------------------------------------- //
  // XML                                                                 //
  // ------------------------------------------------------------------- //

  public void writeAttributXML(IndentWriter out) throws IOException
  {
    out.write(" type=\"place\"");
    super.writeAttributXML(out);
    // This is written under the XML name "init", which readExternalXML reads back.
    writePropertyXML(out, "init", PROP_INIT, new CvtLong(0L));
  }

  public void writeExternalXML(IndentWriter out) throws IOException
  {
    out.write("<node");
    writeAttributXML(out);
    AssocValues atts = (AssocValues)getProperty("Atts");
    // Without attributes the node is written as a self-closing element.
    if (atts == null || atts.isEmpty())
    {
      out.write("/>");
      return;
    }
    out.write(">\n");
    out.addIndent(1);
    atts.writeExternalXML(out, "Atts");
    out.addIndent(-1);
    out.write("</node>");
  }

  public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException
  {
    super.readExternalXML(attribs, helper);
    // the XML attribute "init" carries the initial marking
    Long init = XMLUtils.readLongPropertyXML(attribs, helper, "init", 0L);
    // This is set after super.readExternalXML, so "init" (0 when absent) is the final initial
    // marking.
    setProperty(PROP_INIT, new CvtLong(init.longValue()));
    // After loading, the simulation marking starts at the initial marking, as resetSimulJets does.
    _simulJets = getLongProperty(PROP_INIT).longValue();
  }

  // ------------------------------------------------------------------- //
  // ACTIONS GLOBALES                                                    //
  // ------------------------------------------------------------------- //

  protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(3);

  /** Type des actions globales (renommage, renumerotation) sur les places */
  public static GlobalActionType getGlobalAction()
  { return _globalAction; }
}
