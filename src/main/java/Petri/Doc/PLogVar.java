/*
 * Holds a Petri net variable with an initial value (the "Init" property of the superclass) and a
 * separate working value _value that holds the simulated value. The "Value" property depends on
 * the application's current mode: in simulation it reads and writes _value, in statistics it has
 * none, and in other modes it maps onto Init. Setting Init resets _value to a clone of it. A
 * "Define" formula lets updateData recompute Init when one of its logicals changes, and
 * modifyInitValue wraps that change in manager notifications. The variable also prints its
 * declaration and definition as Moca text.
 */
package Petri.Doc;

import Cvt.Appl;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogUser;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The logical variables of a Petri net.
 * 
 */
public class PLogVar extends LogVar
{
  public static final String PROP_VALUE = "Value";
  @Deprecated public static final String PROP_CURRENT_VALUE = "CurrentValue";
  
  /**
   * Kept as a separate object from Init: it is cloned in the constructor, in copy and on every
   * Init change, so changing it in place never alters Init.
   */
  protected CvtNumber _value;

  static final long serialVersionUID = -5481108405547714418L;
  
  public PLogVar()
  { super(); }

  protected PLogVar(String name, CvtDomain type, CvtNumber val)                 
  { 
    super(name, type, val, CvtDimension.OTHER);
    _value = val.clone(); 
  }

  public PLogVar(String name, boolean val)
  { this(name, CvtDomain.BOOL, new CvtBool(val)); }

  public PLogVar(String name, long val)
  { this(name, CvtDomain.INT, new CvtLong(val)); }   
   
  public PLogVar(String name, double val)
  { this(name, CvtDomain.FLOAT, new CvtFloat(val)); } 

  // ------------------------------------------------------------------- //
  // CLONE, COPY                                                         //
  // ------------------------------------------------------------------- //
  public Logical clone()
  {
    PLogVar clone = new PLogVar();
    clone.copy(this);
    return clone;
  }
  
  /**
   * Copy the src PLogVar
   * @param src
   */
  public void copy(Logical src)
  {
    super.copy(src);
    assert src instanceof PLogVar;
    PLogVar Src = (PLogVar)src;
    
    _value = Src._value.clone();
  }
  
  // ------------------------------------------------------------------- //
  // IMPORT/EXPORT
  // ------------------------------------------------------------------- //
  public int getDataType()
  { return 100; }
  
  /**
   * Searches and gives the value of this variable for the requested
   * evaluation mode ({@code mode}).
   *
   * In simulation mode it is the simulation value, in statistic mode there is
   * no value, in other modes it is the initial value.
   * 
   * @return the value ({@link #_value} for simulation, null for statistics, the initial value otherwise.)
   */
  public CvtNumber getValue(ToolsMode mode)
  { 
    if (mode.isMode(_doc, "simul")) return _value;
    else if (mode.isMode(_doc, "stats")) return null;
    else return (CvtNumber)getProperty("Init");
  }
  
  /**
   * Changes the working value in place whatever the current mode, unlike setProperty("Value",
   * ...).
   */
  public void setValue(double value)
  { _value.setValue(value); }
  
  public double getValue()  // do not use this method in Moca calculation
  { return getFloatProperty(PROP_VALUE); }
  
  public Object getProperty(String key)
  { 
    if (key.equals(PROP_VALUE))
    {
      ToolsMode mode = _doc.getAppl().getCurrentMode();
      return getValue(mode);
    }
    else 
      return super.getProperty(key);
  }

  public Object setProperty(String key, Object value)
  {
    if (key.equals(PROP_VALUE))
    {
      assert value != null;
      ToolsMode mode = _doc.getAppl().getCurrentMode();
      // Requires a mode other than statistics, where getValue yields null; outside simulation the
      // number changed in place is the Init object itself, while the returned old value is a
      // cloned snapshot.
      CvtNumber myValue = getValue(mode);
      Object old = myValue.clone();
      myValue.copy((CvtNumber)value);
      return old;
    }
    else  if (key.equals("Init"))
    {
      assert value != null;
      CvtNumber old = (CvtNumber)super.setProperty(key, value);
      // Any simulated value is discarded: the working value restarts from a clone of the new Init.
      _value = ((CvtNumber)getProperty("Init")).clone();
      return old;
    }
    else 
      return super.setProperty(key, value); 
  }
  
  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
    FormatLogicals fL = (FormatLogicals) getProperty("Define");
    if (fL != null) lfc.action(fL);
  }

  /**
   * Modifies {@code init} in reaction of a change of {@code logChg}.
   * @param logChg the logical which has changed
   * @see FormatLogicals#withDetach()
   */
  public boolean updateData(Logical logChg)
  {
    ToolsMode mode = Appl.getAppl().getCurrentMode();
    // Definitions are never recomputed while simulating, so Init stays fixed during a run.
    if (mode.isMode(_doc, "simul")) return false;
    Object obj = getProperty("Define");
    if (obj == null || !(obj instanceof FormatLogicals)) return false;
    FormatLogicals lf = (FormatLogicals)obj;
    if (lf.withDetach()) 
    {         // modify current logical param
      // A detached definition sets Init to NaN; only an infinite Init is left unchanged, and then
      // false is returned.
      if (!Double.isInfinite(getFloatProperty("Init").doubleValue()))
      {
        modifyInitValue(Double.NaN);
        return true;
      }
      return false;
    }
    else
    {
      // Recomputes only when the change concerns this variable itself or one of the logicals used
      // by the definition.
      if (logChg == this || lf.getLogicals().contains(logChg))
      {
        DataManager mng = _doc.getLogicalManager();
        double value = Double.NaN;
        try
        { value = mng.getEvaluateHelper().evaluate(lf); }
        catch (GrifException e)
        { return false; }
        // NaN never equals NaN, so the second test stops endless updates when both values are NaN;
        // Init 2 with a result of 3 passes both tests, updates Init, then notifies the parents.
        if (!((value == getFloatProperty("Init").doubleValue())) && (!Double.isNaN(value) || !Double.isNaN(getFloatProperty("Init").doubleValue())))
        {
          modifyInitValue(value);
          fireParentsUpdateData();
          return true;
        }
        return false;
      }
      else
        return false;
    }
  }

  /**
   * Set {@code value} to both {@code init} and {@code value} property.
   */
  private void modifyInitValue(double value)
  {
    DataManager mng = _doc.getLogicalManager();
    CvtNumber oldInit = (CvtNumber)getProperty("Init");
    CvtNumber newInit = oldInit.clone();
    newInit.setValue(value);
    // Both Init and Value are reported with the same old and new numbers, because
    // setProperty("Init") also resets the working value; willBeModified must come before the
    // change and modified after it.
    LogEventMultiProp evt = new LogEventMultiProp(this,
                                         new String[] {"Init", PROP_VALUE},
                                         new Object[] {oldInit, oldInit}, 
                                         new Object[] {newInit, newInit} );
    mng.willBeModified(evt);
                 setProperty("Init", newInit);
    mng.modified(evt);
  }
 
  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
  { 
    boolean result = super.isCorrect(mess, opts);
    // Define
    FormatLogicals msg = (FormatLogicals)getProperty("Define");
    boolean defineCorrect = FormatLogicals.isCorrect(this, mess, opts, msg, "definition", true, true);
    return result && defineCorrect;
  }
  
  // ------------------------------------------------------------------- //
  // BEHAVIOUR AND EXTERNAL CALL                                         //
  // ------------------------------------------------------------------- //
  
  public void printDeclToMoca(Appendable out) throws IOException
  {
    CvtDomain type = (CvtDomain)getProperty("Domain");
    // There is no default branch, so a domain other than these three prints only the indent-free
    // name.
    switch (type)
    {
      case BOOL : out.append("  bool "); break;
      case INT : out.append("  int "); break;
      case FLOAT : out.append("  float ");
    }
    out.append((String)getProperty("Name"));
    out.append(";\n");
  }
  
  public void printDefToMoca(Appendable out) throws IOException
  {
    boolean print = false;
    Object obj = getProperty("Define");
    if (obj != null)
    {
      if (obj instanceof FormatLogicals)
      {
        if (LogCst.isCstLogicalFormats((FormatLogicals)obj))
        {
          String msg = obj.toString();
          if (msg.length() > 0)
          {
            // A constant definition is printed as an "AI:" assignment unless it calls one of these
            // functions; since \s* allows spaces, "unif (" also matches and falls through to the
            // plain "  name = text" form below.
            Pattern pattern = Pattern.compile("((time)|(story)|(nlog)|(unif)|(norm))\\s*\\(");
            if (!pattern.matcher(msg).find())
            {
              out.append("  AI: ");
              out.append((String)getProperty("Name"));
              out.append(" = ");
              out.append(msg);
              print = true;
            }
          }
        }
      }
      if (!print)
      {
        String msg = obj.toString();
        if (msg.length() > 0)
        {
          out.append("  ");
          out.append((String)getProperty("Name"));
          out.append(" = ");
          out.append(msg);
          print = true;
        }
      }
    }
    if (!print)
    {
      // With no definition, or only empty text, the initial value is printed instead, giving "
      // AI: name = " followed by Init.
      out.append("  AI: ");
      out.append((String)getProperty("Name"));
      out.append(" = ");
      out.append(getProperty("Init").toString());
    }
    out.append(";\n");
  }
  
  public boolean isNotUseful()
  {
    // A variable with no users is not useful.
    if (getUsers() == null ||
        getUsers().size() == 0) return true;
    for (LogUser user : getUsers())
    {
      Logical parentUser = user.getParent();
      // A user with no parent counts as a real use.
      if (parentUser == null) return false;
      assert parentUser != null;
      // Returns true only if every user belongs to a PLogStat that is not used in a curve; any
      // other parent makes the variable useful.
      if (parentUser instanceof PLogStat)
      {
        if (!((PLogStat)parentUser).isUsedInCourbe())
          continue;
        else
          return false;
      }
      else
        return false;
    }
    return true;
  }

  
}
