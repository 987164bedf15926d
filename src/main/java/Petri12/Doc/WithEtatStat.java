package Petri12.Doc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Math.TimeUnit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Donnee observable pendant les calculs de Monte Carlo : elle porte les proprietes d'etat
 * statistique ("Observed", types TS1 a TS9, instants, histogrammes, chronogramme, convergence)
 * et sait s'ecrire comme etat statistique ("ES:") pour le moteur Moca.
 *
 * @see Petri12.EtatStatUtils
 */
public interface WithEtatStat
{
  /** Les 9 types de statistiques */
  public static final String[] PROPERTIES_TSX = {
    "TS1", "TS2", "TS3", "TS4", "TS5", "TS6", "TS7", "TS8", "TS9" };

  /** Toutes les proprietes d'etat statistique, dans l'ordre ou elles sont copiees */
  public static final String[] PROPERTIES = {
    "Observed",
    "TS1", "TS2", "TS3", "TS4", "TS5", "TS6", "TS7", "TS8", "TS9",
    "Chrono", "ConvergenceGrf",
    "DefTime", "Time", "TimeType", "TimeUnit",
    "Histo", "HstFix", "HstFixNb", "HstEq", "HstEqNb", "HstDef", "HstDefInt", "HstDefLeftIncl" };

  /** @return true si au moins un type de statistique est demande */
  public boolean withGRIFEtatStat();

  /** Ecrit l'etat statistique ("ES: ...;") de la donnee pour Moca */
  public void printESToMoca(Appendable out) throws IOException;

  /** Ecrit les lignes de format XML des histogrammes de la donnee */
  public void printHistoFormatXML(Appendable out) throws IOException;

  /**
   * @return les proprietes dont le changement met a jour "Observed" : les types de statistiques.
   */
  public static String[] getPropertiesObservable()
  {
    // A copy is returned, so callers cannot alter the shared array.
    return PROPERTIES_TSX.clone();
  }

  /**
   * Ajoute a {@code cmds} le changement de "Observed" qui suit le changement de la propriete
   * observable {@code prop} en {@code val} : une donnee est observee des qu'un type de
   * statistique est demande, et ne l'est plus quand aucun ne l'est.
   */
  public static void updateObserved(CmdArray cmds, Document doc, Logical log, String prop, CvtBool val)
  {
    // Here val is the new value of prop, and the log still holds the old one, so prop is skipped
    // in the scan. With TS2 being turned off while TS5 is on, the data stays observed.
    boolean observed = val.Bool();
    if (!observed)
    {
      for (String p : PROPERTIES_TSX)
      {
        if (!p.equals(prop) && log.isBoolProperty(p))
        {
          observed = true;
          break;
        }
      }
    }
    // A command is added only when "Observed" actually changes; otherwise cmds is left as it was.
    if (observed != log.isBoolProperty("Observed"))
      cmds.add(new CmdLogChgDataProperty(doc, log, "Observed", new CvtBool(observed)));
  }

  /**
   * Construit une table complete de proprietes d'etat statistique a partir de textes, par exemple
   * {"TS1"="true", "Time"="10 20"}. Les proprietes absentes prennent leur valeur par defaut
   * (celles de {@link Petri12.EtatStatUtils#initProps(Logical)}).
   */
  public static Map<String, Object> createPropertiesMap(Map<String, String> values)
  {
    // The map has exactly the names in PROPERTIES: extra keys are ignored and a null map gives all
    // defaults.
    Map<String, Object> map = new HashMap<String, Object>();
    for (String prop : PROPERTIES)
    {
      String txt = values == null ? null : values.get(prop);
      map.put(prop, parseProperty(prop, txt == null ? null : txt.trim()));
    }
    return map;
  }

  /** Valeur d'une propriete d'etat statistique lue depuis un texte (null = defaut) */
  static Object parseProperty(String prop, String txt)
  {
    switch (prop)
    {
      case "Time":
        return txt == null ? "" : txt;
      case "HstDefInt":
        // A missing or empty value gives "at 0,25,50,75,100".
        return txt == null || txt.isEmpty() ? "at 0,25,50,75,100" : txt;
      case "TimeUnit":
        if (txt != null && !txt.isEmpty())
        {
          return TimeUnit.getUnit(txt).name();
        }
        // A missing or empty unit gives HOUR.
        return TimeUnit.HOUR.name();
      case "TimeType":
        // TimeType defaults to 0; HstFixNb and HstEqNb default to 10.
        return new CvtLong(parseLong(txt, 0L));
      case "HstFixNb":
      case "HstEqNb":
        return new CvtLong(parseLong(txt, 10L));
      case "DefTime":
        // DefTime defaults to true and the other flags to false. Boolean.parseBoolean accepts only
        // "true" in any case, so "yes" gives false.
        return new CvtBool(txt == null || txt.isEmpty() ? true : Boolean.parseBoolean(txt));
      default:
        return new CvtBool(txt != null && Boolean.parseBoolean(txt));
    }
  }

  static long parseLong(String txt, long def)
  {
    if (txt == null || txt.isEmpty())
      return def;
    try
    {
      // The text is parsed as a double and truncated: "12.7" gives 12 and "abc" gives def.
      return (long)Double.parseDouble(txt);
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }
}
