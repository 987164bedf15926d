/*
 * Holds page footer settings as properties: a logo kept in a FormatLogicals, datasource and
 * revision strings, and proportional and cached flags. The constructor seeds every property, and
 * the XML read and write methods move them as attributes, with the logo written as nested content.
 * isSameFooter compares two pages property by property. The static lookup scans a document's
 * logicals of this class's data type for the first page with a cached logo, which getCachedData
 * returns as a LogFile.
 */
package Cvt.Logical;

import Cvt.Document;
import Cvt.File.LogFile;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Util.Collection.TreeRankLog;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class LogPage extends LogicalUtil implements WithCachedFile
{
    public static final String BASE_NAME ="PageInfo";
    /** ID for generated xml */
    public static final String ID_XML = "page-info";
    public static final String PROP_LOGO = "Logo"; // A FormatLogicals property
    public static final String PROP_DATASOURCE = "DatasourceFooter"; // A string property
    public static final String PROP_REVISION = "Revision"; // A string property
    public static final String PROP_PROPORTIONAL = "Proportional";// A boolean property
    public static final String PROP_ISCACHED = "IsCached";
    //Constructor
    public LogPage()
    {
         // Seeding every property here means later reads, writes and comparisons always find a
         // value; IsCached starts true.
         setProperty(PROP_LOGO, new FormatLogicals(""));
         setProperty(PROP_DATASOURCE, "");
         setProperty(PROP_REVISION, "");
         setProperty(PROP_PROPORTIONAL, new CvtBool(false));
         setProperty(PROP_ISCACHED, new CvtBool(true));
    }
    @Override
    public int getDataType() { return 111; }
    @Override
    public String getBaseName() { return ID_XML; }
    @Override
    public Logical clone()
    {
        LogPage clone = new LogPage();
        clone.copy(this);
        return clone;
    }
    public String getXMLKey()
    {
         return ID_XML;
    }
    @Override   // method redefined to manage XML
    public void writeExternalXML(IndentWriter out) throws IOException
    {
        // The output is an opening tag with attributes, the logo content indented one level
        // deeper, then the closing tag.
        out.write("<");
        out.write(getXMLKey());
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        writeContentXML(out);
        out.write("\n");
        out.addIndent(-1);
        out.write("</");
        out.write(getXMLKey());
        out.write(">\n");
    }
    @Override   // method redefined to manage XML
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        // The logo is not an attribute; writeContentXML writes it as child content inside the
        // element.
        super.writeAttributXML(out);
        writeStringPropertyXML(out,PROP_DATASOURCE,true);
        writeStringPropertyXML(out,PROP_REVISION,true);
        writePropertyXML(out,PROP_PROPORTIONAL);
        writePropertyXML(out,PROP_ISCACHED);
    }
    protected void writeContentXML(IndentWriter out) throws IOException
    {
        writeFLRessource(out,PROP_LOGO);
    }
    @Override   // method redefined to manage XML
    @SuppressWarnings("unchecked")
    public void readExternalXML(Map attMap,XMLHelperReader helper) throws SAXParseException
    {
        // Missing string attributes read back as "", and a missing IsCached reads back as false,
        // unlike the true set by the constructor.
        super.readExternalXML(attMap, helper);
        readStringPropertyXML(attMap,helper,PROP_DATASOURCE,true,"");
        readStringPropertyXML(attMap,helper,PROP_REVISION,true,"");
        readBoolPropertyXML(attMap,helper,PROP_PROPORTIONAL,false);
        readBoolPropertyXML(attMap,helper,PROP_ISCACHED,false);
    }

    /** Verifie que le footer passé en parametre est identique 
     * return true if same footer
     */
    public boolean isSameFooter(LogPage pageToCompare)
    {

       // IsCached is not part of the comparison, so two footers that differ only in caching count
       // as the same.
       return  verifySameProp(pageToCompare, "Desc") && 
                verifySameProp(pageToCompare, LogPage.PROP_DATASOURCE) && 
                verifySameProp(pageToCompare, LogPage.PROP_REVISION) &&
                verifySameProp(pageToCompare, LogPage.PROP_LOGO) &&
                verifySameProp(pageToCompare, LogPage.PROP_PROPORTIONAL);
    }
     private boolean verifySameProp(LogPage pageToCompare,String prop){
        Object val = getProperty(prop);
        Object valToCompare = pageToCompare.getProperty(prop);
        // Two null values count as equal; otherwise the stored object's equals decides.
        return (val==null) ? (valToCompare==null) : val.equals(valToCompare);
    }

     
    public boolean isCached(){
        // isWithCachedData also checks IsCached, so this is true only when the flag is set and a
        // logo logical exists.
        return getBoolProperty(PROP_ISCACHED) && isWithCachedData();
    }
    
    /** retourne le premier footer contenant une image cache
     */
    public static LogPage getFirstFooterWithCachedImg(Document doc)
    {
        // collect can return null. The pages are scanned in the iteration order of the
        // TreeRankLog, and null means no cached page was found.
        TreeRankLog logPages =doc.getLogicalManager().collect(111);
        if(logPages!=null)
            for (Object obj : logPages)
            {
                LogPage page = (LogPage)obj;
                if(page.isCached()){
                    return page;
                }
            }
        return null;
    }   

    @Override
    public boolean isWithCachedData() {
      // Each condition guards the next: a logo property, a first logical inside it, and the
      // IsCached flag.
      return getProperty(LogPage.PROP_LOGO)!=null && (getFLProperty(LogPage.PROP_LOGO).getFirstLogical())!=null && isBoolProperty(LogPage.PROP_ISCACHED);
    }

    @Override
    public LogFile getCachedData() {
        FormatLogicals fl = getFLProperty(LogPage.PROP_LOGO);
        // The cast fails with a ClassCastException if the logo's first logical is not a LogFile.
        return fl!=null ? (LogFile) fl.getFirstLogical() :null ;
    }
  
}
