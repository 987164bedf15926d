package Cvt.Util.Swing.textComponent;

import Cvt.Logical.DataManager;

import Util.Swing.textComponent.CvtTextComponent;
import Util.Swing.textComponent.TextCompletionProvider;

import java.util.Collection;
import java.util.Map;

import javax.swing.text.JTextComponent;

/** Auto completion en fonction des données disponibles en applicatif
 *
 */
abstract public class CvtTextComponentFactory
{

   /**
    * Crée et initialise un champ de texte avec tooltip
    * et complétion automatique sur les propriétés de models.
    * 
    * @param comp le composant à configurer
    * @param mng le manager affecté au composant
    */
   public static void init(CvtTextComponent comp, DataManager mng)
   {
      // The completion comes from the manager's data, and the tooltips from the same manager.
      setAutoCompletionManager(comp, new ManagerCompletion(mng));
      setToolTipManager(comp, mng);
   }


   /**
    * Crée et initialise un champ de texte avec tooltip
    * et complétion automatique sur les propriétés de models.
    *
    * @param comp le composant à configurer
    * @param mng le manager affecté au composant
    * @param completionList entrees pour IntelliHints perso
    */
   public static void init(CvtTextComponent comp, DataManager mng, Collection<Object> completionList)
   {
      // The completion is restricted to the given words, while the tooltips still come from mng.
      setAutoCompletionManager(comp, completionList);
      setToolTipManager(comp, mng);
   }


   /** Initialisation de texttooltipcomponent
    *
    * @param comp
    * @param mng manager a utiliser pour recuperer les identifiants globaux
    */
   public static void setToolTipManager(CvtTextComponent comp, final DataManager mng)
   {
      // initialize text component
      JTextComponentToolTipEvaluator.sharedInstance().registerComponent((JTextComponent)comp, ignored -> mng);

      // The evaluator is a shared instance, and each component is registered with it separately.
      // The resolver ignores its argument and always returns mng.
      comp.setToolTipManager(JTextComponentToolTipEvaluator.sharedInstance());
   }
   
   /**
    * Registers the component with the shared hints instance and then installs that same instance
    * on it. Undo this with removeAutoCompletionManager.
    */
   public static void setAutoCompletionManager(CvtTextComponent comp, TextCompletionProvider more)
   {
      // initialize text component

         CvtAbstractListIntelliHints.sharedInstance().registerComponent(((JTextComponent)comp), more);


      comp.setAutoCompletionManager(CvtAbstractListIntelliHints.sharedInstance());
   }


   public static void removeAutoCompletionManager(CvtTextComponent comp)
   {
      // detache le composant de l'auto completion
      CvtAbstractListIntelliHints.sharedInstance().unregisterComponent(((JTextComponent)comp));
      // Unregisters from the shared hints first, then clears the component's own reference.
      comp.removeAutoCompletionMng();
   }
   
   public static void setAutoCompletionManager(CvtTextComponent comp, DataManager mng, int dataType, String propKey)
   {
      // The completion is built from the single property key propKey of the given data type.
      setAutoCompletionManager(comp, new PropStringCompletion(mng, dataType, new String[]{propKey}));
   }
   
   /** Set a strict list of words from which completion is provided
    *
    * @param comp
    * @param completionList
    */
   public static void setAutoCompletionManager(CvtTextComponent comp, final Collection<Object> completionList)
   {
      // The collection is kept as given, not copied, so later changes to it show up in the
      // completion.
      setAutoCompletionManager(comp, new TextCompletionProvider()
      {

         private Map<Class, IntelliHintsHandler> _mapHints;

         public Collection<Object> getCompletionList() {return completionList;}
         public Map<Class, IntelliHintsHandler> getMapIntelliHints()
         {
            // The hint map is created lazily on first use and then reused for this provider.
            if (_mapHints==null) _mapHints=createMapIntelliHints();
            return _mapHints;
         }
      });
   }
}
