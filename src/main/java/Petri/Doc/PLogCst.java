package Petri.Doc;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.Math.CvtDimension;

import java.io.IOException;

/**
 * Constante (parametre) d'un reseau de Petri. Elle s'ecrit pour le moteur Moca comme une
 * declaration avec valeur : "const float nom = valeur;".
 */
public class PLogCst extends LogCst
{
  static final long serialVersionUID = 2305849166328873361L;

  public PLogCst()
  { super(); }

  public PLogCst(String name, boolean val)
  {
    // Booleans are also stored as 1.0 or 0.0 in the numeric value. The typed value is kept in
    // "Init".
    super(name, val ? 1.0 : 0.0, CvtDimension.BOOLEAN);
    setProperty("Domain", CvtDomain.BOOL);
    setProperty("Init", new CvtBool(val));
  }

  public PLogCst(String name, long val)
  {
    super(name, (double)val, CvtDimension.OTHER);
    setProperty("Domain", CvtDomain.INT);
    setProperty("Init", new Util.Bean.CvtLong(val));
  }

  public PLogCst(String name, double val)
  {
    super(name, val, CvtDimension.OTHER);
    setProperty("Domain", CvtDomain.FLOAT);
    setProperty("Init", new Util.Bean.CvtFloat(val));
  }

  public Logical clone()
  {
    PLogCst clone = new PLogCst();
    clone.copy(this);
    return clone;
  }

  /**
   * Ecrit la declaration de la constante pour Moca, par exemple "  const float Lambda = 1.0E-4;".
   */
  public void printDeclToMoca(Appendable out) throws IOException
  {
    CvtDomain type = (CvtDomain)getProperty("Domain");
    out.append("  const ");
    // A constant without "Domain" is declared and valued as a float.
    if (type == null)
      type = CvtDomain.FLOAT;
    switch (type)
    {
      case BOOL : out.append("bool "); break;
      case INT : out.append("int "); break;
      default : out.append("float ");
    }
    out.append(MocaEngineManager.quote((String)getProperty("Name")));
    out.append(" = ");
    out.append(valueToMoca(type, (CvtNumber)getProperty("Init")));
    out.append(";\n");
  }

  /** Valeur de la constante dans la syntaxe Moca ("true"/"false" pour les booleens) */
  protected static String valueToMoca(CvtDomain type, CvtNumber value)
  {
    // A missing "Init" writes the zero of the type, so the declaration is always complete.
    if (value == null)
      return type == CvtDomain.BOOL ? "false" : "0";
    switch (type)
    {
      case BOOL : return value.Bool() ? "true" : "false";
      case INT : return String.valueOf(value.Long());
      // This covers FLOAT and any other domain, matching the "float " keyword chosen above.
      default : return String.valueOf(value.Float());
    }
  }
}
