package Moca;

import Util.EnumWithDesc;

/**
 * Comparaison des sequences en mode generation de sequences (option "Moca"/"SeqGenMinAlgo",
 * ecrite par "set seqgen-compare cle;").
 */
public enum SeqGenMinAlgo implements EnumWithDesc
{
  /** deux sequences sont egales si elles tirent les memes transitions dans le meme ordre */
  ORDERED("ordered", "DLG_DATABOX_SEQGEN_MIN_ALGO_ORDERED"),
  /** deux sequences sont egales si elles tirent les memes transitions, dans n'importe quel ordre */
  UNORDERED("unordered", "DLG_DATABOX_SEQGEN_MIN_ALGO_UNORDERED"),
  /** ordre indifferent et sequences minimales : les transitions repetees ne comptent qu'une fois */
  MINIMAL("minimal", "DLG_DATABOX_SEQGEN_MIN_ALGO_MINIMAL");

  private final String _mocaKey;
  private final String _key;

  SeqGenMinAlgo(String mocaKey, String key)
  {
    _mocaKey = mocaKey;
    _key = key;
  }

  /** @return la cle de l'algorithme pour le moteur */
  public String getMocaKey()
  {
    return _mocaKey;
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

  /** @return l'algorithme de cette cle ou de ce nom, {@link #ORDERED} sinon */
  public static SeqGenMinAlgo fromText(Object text)
  {
    if (text instanceof SeqGenMinAlgo)
      return (SeqGenMinAlgo)text;
    if (text != null)
    {
      for (SeqGenMinAlgo algo : values())
      {
        // Matches either the constant name ("MINIMAL") or the engine key ("minimal"),
        // case-sensitively, so "Minimal" falls through to ORDERED.
        if (algo.name().equals(text.toString()) || algo._mocaKey.equals(text.toString()))
          return algo;
      }
    }
    // Null, unknown or differently cased text gives ORDERED instead of an error.
    return ORDERED;
  }
}
