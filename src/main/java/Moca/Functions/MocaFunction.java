package Moca.Functions;

/**
 * Fonction du langage Moca offerte par le moteur : nom, signature et description.
 */
public class MocaFunction implements Comparable<MocaFunction>
{
  private final String _name;
  private final String _signature;
  private final String _desc;
  private final boolean _variable;

  /**
   * @param name nom de la fonction ("max")
   * @param signature appel avec ses arguments ("max(a, b, ...)")
   * @param desc description pour l'utilisateur
   * @param variable true si la fonction donne une valeur differente a chaque appel (tirage
   *          aleatoire, temps) : une expression qui l'utilise n'est pas constante
   */
  public MocaFunction(String name, String signature, String desc, boolean variable)
  {
    _name = name;
    // A null or empty signature becomes "name()", so writeMocaFunction always inserts a call.
    _signature = (signature == null || signature.length() == 0) ? name + "()" : signature;
    _desc = desc == null ? "" : desc;
    _variable = variable;
  }

  public String getName()
  {
    return _name;
  }

  public String getDesc()
  {
    return _desc;
  }

  public String getSignature()
  {
    return _signature;
  }

  /** @return true si la fonction rend une valeur differente a chaque appel */
  public boolean isVariable()
  {
    return _variable;
  }

  /** @return le texte insere dans le code : l'appel avec ses arguments ("max(a, b)") */
  public String writeMocaFunction()
  {
    return _signature;
  }

  @Override
  public int compareTo(MocaFunction o)
  {
    // Names that differ only in case compare as 0, while equals is not overridden.
    return _name.compareToIgnoreCase(o._name);
  }

  @Override
  public String toString()
  {
    return _signature;
  }
}
