package Petri12.SimulLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registre des actions de scenario connues de l'application (voir
 * {@code ApplSimul.initSimulRegister}) : il donne la liste proposee a l'utilisateur, dans l'ordre
 * d'enregistrement, et cree les actions lues dans les fichiers d'apres leur type XML.
 * <p>
 * Plusieurs actions peuvent partager un type XML (les deux variantes de l'assertion) : la lecture
 * utilise la premiere enregistree, ses attributs XML faisant le reste. Une action enregistree avec
 * le meme type XML et le meme libelle qu'une autre la remplace (cas d'une application qui
 * specialise une action).
 */
public final class SimulActionsRegister
{
  private static final List<SimulAction> __actions = new ArrayList<SimulAction>();
  private static final Map<String, SimulAction> __byXML = new LinkedHashMap<String, SimulAction>();

  private SimulActionsRegister()
  {
  }

  public static synchronized void registerAction(SimulAction action)
  {
    if (action == null)
      return;
    String type = action.getXMLType();
    // Looks for a model with the same XML type and description key; it is replaced in place, so
    // the menu order is kept.
    for (int i = 0; i < __actions.size(); i++)
    {
      SimulAction old = __actions.get(i);
      if (old.getXMLType().equals(type) && old.getDescKey().equals(action.getDescKey()))
      {
        __actions.set(i, action);
        // The reading map follows the replacement only when the old model was the one used for
        // that type.
        if (__byXML.get(type) == old)
          __byXML.put(type, action);
        return;
      }
    }
    __actions.add(action);
    // The first model registered for a type stays the one used to read it.
    if (!__byXML.containsKey(type))
      __byXML.put(type, action);
  }

  /** @return les actions enregistrees (modeles, a copier avant usage) */
  public static synchronized List<SimulAction> getActions()
  {
    // A snapshot, so callers can iterate while others register.
    return Collections.unmodifiableList(new ArrayList<SimulAction>(__actions));
  }

  /** @return une nouvelle action du type XML donne, ou null si le type est inconnu */
  public static synchronized SimulAction createFromIdXML(String xmlType)
  {
    SimulAction model = (xmlType == null) ? null : __byXML.get(xmlType);
    // Returns a clone, so the caller never changes the registered model.
    return (model == null) ? null : model.clone();
  }

  /** Vide le registre */
  public static synchronized void clear()
  {
    __actions.clear();
    __byXML.clear();
  }
}
