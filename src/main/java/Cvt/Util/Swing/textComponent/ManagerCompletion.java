package Cvt.Util.Swing.textComponent;

import Cvt.Logical.DataManager;

import Util.Swing.textComponent.TextCompletionProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Complétion sur les données d'un DataManager : les objets que le manager propose à la saisie
 * (DataManager.getCompletionList, par défaut ses constantes).
 */
public class ManagerCompletion implements TextCompletionProvider
{
   private final DataManager _mng;
   private Map<Class, IntelliHintsHandler> _mapHints;

   /**
    * @param mng manager dont les données sont proposées (null : aucune proposition)
    */
   public ManagerCompletion(DataManager mng)
   {
      _mng = mng;
   }

   @Override
   public Collection<Object> getCompletionList()
   {
      if (_mng == null)
      {
         return Collections.emptyList();
      }
      // A null list from the manager is treated as empty, so updateHints shows no hints.
      Collection<Object> list = _mng.getCompletionList();
      return list != null ? list : Collections.emptyList();
   }

   /**
    * La table des gestionnaires est créée au premier appel puis réutilisée.
    */
   @Override
   public Map<Class, IntelliHintsHandler> getMapIntelliHints()
   {
      // Built once and then reused, so the handler objects stay the same; the completion list uses
      // them as keys of its renderer cache.
      if (_mapHints == null)
      {
         _mapHints = createMapIntelliHints();
      }
      return _mapHints;
   }
}
