/*
 * Records one run of a test scenario as three properties kept in the CvtProperties base: the user
 * name, the run time in milliseconds and the resulting status. The no-argument constructor sets
 * defaults, and the status constructor then overwrites them with the current user and clock. The
 * getters read the properties back with fallbacks, so a missing or mistyped value never gives
 * null. writeExternalXML and readAttributsXML map the same three properties to attributes of one
 * element, using the same defaults on both sides.
 */
package Petri12.SimulLog;

import Computation.ComputeDriver;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtProperties;

import Util.Bean.CvtLong;
import Util.CvtDesktop;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Une execution d'un scenario de test : qui l'a lance ("user"), quand ("date", en millisecondes)
 * et avec quel resultat ("status"). En XML :
 * {@code <simulhistory name="history" user=".." date=".." status=".."/>}.
 */
public class SimulTestHistory extends CvtProperties
{
  public static final String ID_XML = "simulhistory";

  /**
   * Seeds the three properties so that later reads and XML writes always find a value; a date of 0
   * reads back as the epoch.
   */
  public SimulTestHistory()
  {
    super();
    setProperty("user", "");
    setProperty("date", new CvtLong(0));
    setProperty("status", ComputeDriver.ActionStatus.UNKNOWN);
  }

  /** Execution faite maintenant par l'utilisateur courant */
  public SimulTestHistory(ComputeDriver.ActionStatus status)
  {
    this();
    String user = CvtDesktop.getUserName();
    // A null user name is stored as an empty string, so getUser and the XML never see null.
    setProperty("user", user == null ? "" : user);
    setProperty("date", new CvtLong(System.currentTimeMillis()));
    setProperty("status", status);
  }

  @Override
  public SimulTestHistory clone()
  {
    // Starts from the defaults and then copies this instance's properties over them.
    SimulTestHistory clone = new SimulTestHistory();
    clone.copy(this);
    return clone;
  }

  public String getUser()
  {
    Object user = getProperty("user");
    return user == null ? "" : user.toString();
  }

  public Date getDate()
  {
    Long date = getLongProperty("date");
    return new Date(date == null ? 0 : date.longValue());
  }

  public ComputeDriver.ActionStatus getStatus()
  {
    Object status = getProperty("status");
    // Any value that is not an ActionStatus, null included, is reported as UNKNOWN, so toString
    // can always call getDesc.
    return (status instanceof ComputeDriver.ActionStatus) ? (ComputeDriver.ActionStatus)status : ComputeDriver.ActionStatus.UNKNOWN;
  }

  public void writeExternalXML(IndentWriter out, String propName) throws IOException
  {
    out.write("<" + ID_XML);
    // The name attribute holds the property name given by the caller, not a field of this object,
    // and readAttributsXML does not read it back.
    XMLUtils.writeStringPropertyXML(out, "name", false, propName);
    writeStringPropertyXML(out, "user", false, "");
    writePropertyXML(out, "date", new CvtLong(0));
    writeEnumPropertyXML(out, "status", ComputeDriver.ActionStatus.UNKNOWN);
    out.write("/>\n");
  }

  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    readStringPropertyXML(attMap, helper, "user", false, "");
    readLongPropertyXML(attMap, helper, "date", 0);
    readEnumPropertyXML(attMap, helper, "status", ComputeDriver.ActionStatus.class, ComputeDriver.ActionStatus.UNKNOWN);
  }

  @Override
  public String toString()
  {
    return getUser() + " " + getDate() + " : " + getStatus().getDesc();
  }
}
