/*
 * Holds a tabular logical: an ordered list of FormatLogicals arguments plus a domain property that
 * starts as FLOAT. The argument list is exposed under the "Args" key of the generic property
 * interface, so getProperty, setProperty, the key set, copying, compiling and XML export all go
 * through the one _args field. Reading XML renames tabs from older base DTD versions and takes the
 * domain from a "dom" or "domain" attribute before falling back on the enum reader. A table counts
 * as a flow table when some argument is non-constant or calls variable functions, otherwise as a
 * state table.
 */
package Petri.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Moca.Functions.Moca12FuncRetriever;

import Util.Bean.CvtLong;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * The tabular logical.
 *
 */
 
public class PLogTab extends Logical
{
  public final static String PROP_DOMAIN = "Domain";
  public static final String PROP_ARGS = "Args";
  public static final String SCRIPT_DEFINED_VALUES = "definedvalues";

  protected List<FormatLogicals> _args = new ArrayList<FormatLogicals>();
  
  // Construction (with default Domain FLOAT).
  public PLogTab()
  { setProperty(PROP_DOMAIN, CvtDomain.FLOAT); }
  
  public PLogTab(long idx)
  { 
    setProperty("ID", new CvtLong(idx));
    setProperty(PROP_DOMAIN, CvtDomain.FLOAT); 
  }
  
  public Set<String> getComparableProperties()
  {
    Set<String> set = super.getComparableProperties();
    // Dropping "Grif.Idx" from the compared keys lets two tabs that differ only in that index
    // compare as equal.
    set.remove("Grif.Idx");
    return set;
  }
  
  // ------------------------------------------------------------------- //
  // CLONE, COPY                                                         //
  // ------------------------------------------------------------------- //
  
  public int getDataType()
  { return 105; }

  /**
   * To be overridden in order to give specific BaseName for export.
   */
  public String getBaseName() 
  { return "Tab"; }
  
  public Logical clone()
  {
    // The no-argument constructor first sets the domain to FLOAT; copy then overwrites it with the
    // source's properties.
    PLogTab clone = new PLogTab();
    clone.copy(this);
    return clone;
  }

  public void copy(Logical src)
  {
    super.copy(src);
    assert src instanceof PLogTab;
    PLogTab Src = (PLogTab)src;
    
    // A new list is built so the copy never shares the source's list object, and each element goes
    // through copyProperty with this tab as the second argument instead of being added as is.
    _args = new ArrayList<FormatLogicals>(); 
    for (int i = 0; i < Src._args.size(); i++)
      _args.add((FormatLogicals)copyProperty(Src._args.get(i), this)); 
  }
  
  /**
   * Clone this PLogTab without any links to variables nor to functions.
   * Tabs and values of the given tab is also cloned, 
   * but the corresponding FormatLogicals are brand new FormatLogicals with their
   * Format text updated/replaced by their current Format text.
   * @return a sort of copy of this PLogTab which be easilly used for computations.
   */
  public PLogTab createUncompiledClone()
  {
    // Starts from a full clone, then swaps its arguments for new FormatLogicals made from the
    // formatted text; a null argument becomes empty text, so three arguments with a null middle
    // one still give three, the middle one "".
    PLogTab clone = (PLogTab)clone();
    ArrayList<FormatLogicals> uncompildArgs = new ArrayList<FormatLogicals>();
    
    for (int i = 0; i < _args.size(); i++)
    {
      FormatLogicals arg = _args.get(i);
      uncompildArgs.add(new FormatLogicals(arg==null ? "" : arg.getFormatedText()));
    }

    // Goes through setProperty, so the clone's _args is the new list and the list copied by
    // clone() is dropped.
    clone.setProperty(PROP_ARGS, uncompildArgs);
    return clone;
  }

  // ------------------------------------------------------------------- //
  // IMPORT/EXPORT                                                       //
  // ------------------------------------------------------------------- //

  /**
   * Gets the <I>Internal XML</I> key of this {@code PLogTab}. 
   */
  protected String getXMLKey()
  { return "tab"; }
  
  public void writeExternalXML(IndentWriter out) throws IOException
  {
    out.write('<'+getXMLKey()+' ');
    writeAttributXML(out);
    out.write(">\n");
    out.addIndent(1);
    writeContentsXML(out);
    out.addIndent(-1);
    out.write("</"+getXMLKey()+'>');
  }
  
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    writeEnumPropertyXML(out, PROP_DOMAIN);
  }

  protected void writeContentsXML(IndentWriter out) throws IOException
  { 
    // The arguments are written under the "Args" key with an empty prefix, between the opening and
    // closing tags written by writeExternalXML.
    LogXMLUtils.writeFLProperties(out, PROP_ARGS, "", this._args); 
  }
 
  /**
   * Reads the attributes of the tab, including its domain.
   */
  public void readExternalXML(Map attMap, XMLHelperReader helper) 
    throws SAXParseException
  {
    int baseVersion = helper.getBaseDtdVersion();
    // For a base DTD version below 7 with a missing or blank "name", the name is built from the
    // "id" attribute: id 12 gives "tab12".
    if (baseVersion < 7) 
    {  // If version lesser than 7, use "id" instead of "name".
      String name = (String) attMap.get("name");
      if (name == null || name.trim().length() == 0)
         attMap.put("Name", "tab"+ 
                                         helper.getLongAttribut(attMap, "id").toString());
    }

    super.readExternalXML(attMap, helper);
    // Autonames are recomputed only after the superclass has read the attributes, and only for
    // base versions below 10.
    if (baseVersion < 10) updateAutoname();
    
    // The "dom" attribute wins; otherwise the lowercased property key "domain" is tried, and only
    // when both are absent does the enum reader run with FLOAT as default.
    String attDom = (String)attMap.get("dom");
    if (attDom==null)
    {
      String prop = PROP_DOMAIN;
      attDom = (String)attMap.get(prop.toLowerCase());
    }
    if (attDom == null)
      readEnumPropertyXML(attMap, helper, PROP_DOMAIN, CvtDomain.class, CvtDomain.FLOAT);
    else
      setProperty(PROP_DOMAIN, CvtDomain.fromXML(attDom));
  }
   
  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
    if (_args == null) return;
    Iterator i = _args.iterator();
    while (i.hasNext())
    {
      FormatLogicals fL = (FormatLogicals) i.next();
      // Null arguments are skipped, so the compiler is only called on real formulas.
      if (fL != null) lfc.action(fL);
    }                      
  }
  
  public Object setProperty(String key, Object value)
  {
    // The "Args" key never reaches the superclass map; the previous list is returned as the old
    // value.
    if (key.equals(PROP_ARGS))
    {
      List old = _args;
      _args = (List)value;
      return old;
    }
    else 
      return super.setProperty(key, value); 
  }
  
  // ------------------------------------------------------------------- //
  // GET/SET PROPERTY                                                    //
  // ------------------------------------------------------------------- //
  
  public String getExport()
  { return getProperty("ID").toString(); }

  public Object getProperty(String key)
  {
    if (key.equals(PROP_ARGS)) return _args;
    else 
      return super.getProperty(key);
  }
 
  public Set<String> getPropertiesKeys()
  {
    Set<String> akkKeys = super.getPropertiesKeys();
    // Adds "Args" so callers that walk the key set also see the argument list held outside the
    // superclass map.
    akkKeys.add(PROP_ARGS);
    return akkKeys;
  }
  
  // ------------------------------------------------------------------- //
  // DATA                                                                //
  // ------------------------------------------------------------------- //
  
  public int getArgsCount()
  { return _args.size(); }
  
  public FormatLogicals getArg(int i)
  { return _args.get(i); }

  public boolean isStateTable()
  { return !isFlowTable(); }
  
  public boolean isFlowTable()
  {
    // An empty argument list makes this false, so an empty tab is a state table.
    for (FormatLogicals arg : _args)
      if (! LogCst.isCstLogicalFormats(arg) 
           || Moca12FuncRetriever.containsVariableFunctions(arg.toString()))
        return true;
    return false;
  }

  /**
   * A null list yields false here, not true; only an existing list with no entries counts as
   * empty.
   */
  public boolean isEmpty()
  { return _args != null && _args.isEmpty(); }
}
