/*
 * Model of an assumption as a Logical, holding an info text, a processed flag, a processed date
 * and an attached file set as properties with defaults set in the constructor. Validation checks
 * the file set and reports an assumption that is not yet processed as incorrect, with a warning.
 * XML output writes info, flag and date through writeAttributXML and the file set as a nested
 * resource, and reading restores those three attributes.
 */
package Cvt.Assumption;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/** Cette classe regroupe les méthodes d'une hypothèse
 */
public class LogAssumption extends Logical {

  public static final String ID_XML      = "assumption";  

  public static final String BASE_NAME   = "assumption";
  public static final String PROP_INFO   = "Info";
  public static final String PROP_PROCESSED = "Processed";
  public static final String PROP_PROCESSED_DATE = "ProcDate";
  public static final String PROP_FILE   = "File";
  
  public LogAssumption(){
    // Defaults: automatic naming on, empty info, not processed, date 0 and an empty file set.
    this.setProperty("AutoName", new CvtBool(true));
    this.setProperty(PROP_INFO, "");
    this.setProperty(PROP_PROCESSED, new CvtBool(false));
    this.setProperty(PROP_PROCESSED_DATE, new CvtLong(0L));
    this.setProperty(PROP_FILE, new FormatLogicals(""));
  }
  @Override
  public int     getDataType() { return 110; }
  @Override
  public String  getBaseName(){ return LogAssumption.BASE_NAME; }
  @Override
  public Logical clone() { LogAssumption res = new LogAssumption(); res.copy(this);  return res; }

  @Override
  public void compilFormat(FormatLogsCompiler lfc) { super.compilFormat(lfc); lfc.action(this.getFLProperty(LogAssumption.PROP_FILE)); }
  
  @Override
  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts){
    boolean correct = super.isCorrect(mess, opts);
    FormatLogicals defValueFL = this.getFLProperty(LogAssumption.PROP_FILE);
    // Checks the file set; correct only stays true if both this check and the inherited one
    // succeed.
    correct &= FormatLogicals.isCorrect(this, mess, opts, defValueFL, null, false, true);
    // An unprocessed assumption always fails validation and adds a warning, even when every other
    // check passes.
    if(!this.getBoolProperty(LogAssumption.PROP_PROCESSED)){
      GRIFMessageLog.addLogicalWarning(mess, this, "Hypothese non traitée");
      correct = false;
    }
    return correct;
  }
  
  @Override
  public void writeAttributXML(IndentWriter out) throws IOException {
    super.writeAttributXML(out);
    writeStringPropertyXML(out, PROP_INFO, true);
    writePropertyXML(out, PROP_PROCESSED);
    writePropertyXML(out, PROP_PROCESSED_DATE);
  }

  @Override
  public void writeExternalXML(IndentWriter out) throws IOException {
    // The opening tag carries the attributes. The file set is written indented one level inside
    // it, and the closing tag follows with no trailing newline.
    out.write("<"+ID_XML);
    this.writeAttributXML(out);
    out.write(">\n");   
    out.addIndent(1);
      this.writeFLRessource(out, PROP_FILE, "");
    out.addIndent(-1);
    out.write("</"+ID_XML+">");
  } 

  @Override
  public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
    super.readExternalXML(attMap, helper);
    this.readStringPropertyXML(attMap, helper, PROP_INFO, true);
    this.readBoolPropertyXML(attMap, helper, PROP_PROCESSED);
    this.readLongPropertyXML(attMap, helper, PROP_PROCESSED_DATE);
  }
}
