package Moca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;

/**
 * Traitement par le moteur des transitions dynamiques (option "Moca"/"DynTransAlgo", ecrite dans
 * le reseau par "OPT: dynamic_treatment code;").
 */
public enum MocaDynAlgo implements EnumWithDesc
{
  /** les delais sont tires une fois a la validation */
  NONE(0, "DLG_DATABOX_DYNATRANS_ALGO_NONE"),
  /** le delai d'une transition dynamique est retire quand les parametres de sa loi changent */
  DYNAMIC_ONLY(1, "DLG_DATABOX_DYNATRANS_ALGO_DYNAMIC"),
  /** toutes les transitions sont traitees comme dynamiques */
  ALL(2, "DLG_DATABOX_DYNATRANS_ALGO_ALL");

  /**
   * This code is what the options store, as a Long.
   */
  private final long _code;
  private final String _key;

  MocaDynAlgo(long code, String key)
  {
    _code = code;
    _key = key;
  }

  /** @return le code ecrit pour le moteur (un Long dans les options) */
  public long getCode()
  {
    return _code;
  }

  @Override
  public String getDesc()
  {
    return ResMoca.getString(_key);
  }

  @Override
  public EnumWithDesc[] getValues()
  {
    return values();
  }

  /** @return l'algorithme de ce code, ou {@link #DYNAMIC_ONLY} pour un code inconnu */
  public static MocaDynAlgo fromCode(long code)
  {
    for (MocaDynAlgo algo : values())
    {
      if (algo._code == code)
        return algo;
    }
    // An unknown code gives DYNAMIC_ONLY, which is also the default set in
    // MocaOptions.addComputationOptions.
    return DYNAMIC_ONLY;
  }

  /** @return l'algorithme choisi dans les options (code Long, ou nom de la constante) */
  public static MocaDynAlgo getAlgo(OptionsToolsInterface opts)
  {
    // Accepted forms are the enum itself, a Number, a constant name such as "ALL", or numeric text
    // such as " 2 " (which gives ALL). Anything else gives DYNAMIC_ONLY.
    Object val = opts.getProperty("Moca", "DynTransAlgo");
    if (val instanceof MocaDynAlgo)
      return (MocaDynAlgo)val;
    if (val instanceof Number)
      return fromCode(((Number)val).longValue());
    if (val != null)
    {
      try
      {
        return valueOf(val.toString());
      }
      catch (IllegalArgumentException e)
      {
        try
        {
          return fromCode(Long.parseLong(val.toString().trim()));
        }
        catch (NumberFormatException e2)
        {
          // unknown text: the default below
        }
      }
    }
    return DYNAMIC_ONLY;
  }
}
