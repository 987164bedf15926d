package Cvt.Util.Swing.textComponent;

import Util.Swing.textComponent.AbstractTextCompletionList;
import Util.Swing.textComponent.TextCompletionProvider;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Complétion par liste partagée par les composants texte de l'application. Chaque composant est
 * enregistré avec son fournisseur de propositions (TextCompletionProvider) ; les propositions dont
 * le nom commence par le mot en cours (sans tenir compte de la casse) sont listées, chacune rendue
 * et écrite selon le gestionnaire (IntelliHintsHandler) de sa classe.
 */
public class CvtAbstractListIntelliHints extends AbstractTextCompletionList
{
   /**
    * Created and prepared by sharedInstance on its first call, then reused for every registered
    * component.
    */
   private static CvtAbstractListIntelliHints __instance;

   /** Fournisseur de chaque composant enregistré (clés faibles). */
   private final Map<JTextComponent, TextCompletionProvider> _providers = new WeakHashMap<>();

   /** Gestionnaires du fournisseur dont les propositions sont listées. */
   private Map<Class, IntelliHintsHandler> _currentHandlers = Collections.emptyMap();

   /** Rendus déjà créés, par gestionnaire. */
   private final Map<IntelliHintsHandler, ListCellRenderer> _renderers = new HashMap<>();

   protected CvtAbstractListIntelliHints()
   {
      super();
   }

   /**
    * @return l'instance partagée (créée et préparée au premier appel)
    */
   public static CvtAbstractListIntelliHints sharedInstance()
   {
      if (__instance == null)
      {
         __instance = new CvtAbstractListIntelliHints();
         // initInstance runs once, right after construction and before the instance is returned to
         // any caller.
         __instance.initInstance();
      }
      return __instance;
   }

   /**
    * Active la complétion sur le composant avec les propositions du fournisseur ; un nouvel
    * enregistrement remplace le fournisseur précédent.
    */
   public void registerComponent(JTextComponent component, TextCompletionProvider provider)
   {
      // The provider is stored before the component is registered, so it can already be found if
      // hints are requested during registration. Registering the same component again replaces its
      // provider.
      _providers.put(component, provider);
      registerComponent(component);
   }

   @Override
   public void unregisterComponent(JTextComponent component)
   {
      super.unregisterComponent(component);
      _providers.remove(component);
   }

   @Override
   protected boolean updateHints(JTextComponent jTextComponent, String context, boolean forceUpdate)
   {
      TextCompletionProvider provider = _providers.get(jTextComponent);
      if (provider == null)
      {
         return false;
      }
      // An empty word shows no list unless the update is forced. A forced update with an empty
      // word lists every value, since every name starts with "".
      if (!forceUpdate && (context == null || context.isEmpty()))
      {
         return false;
      }
      Collection<Object> values = provider.getCompletionList();
      if (values == null || values.isEmpty())
      {
         return false;
      }
      Map<Class, IntelliHintsHandler> handlers = provider.getMapIntelliHints();
      // Kept in a field because the renderer and getTextToWrite look up handlers later. They
      // always use the handlers of the last provider that got past the checks above.
      _currentHandlers = handlers != null ? handlers : Collections.emptyMap();

      // Both sides are lower-cased with Locale.ROOT, so the prefix match ignores case whatever the
      // default locale is. For example, "ab" matches both "ABC" and "abd".
      String start = context == null ? "" : context.toLowerCase(Locale.ROOT);
      List<Object> hints = new ArrayList<>();
      for (Object value : values)
      {
         // Null values are skipped; otherwise String.valueOf would turn them into the name "null".
         if (value == null)
         {
            continue;
         }
         String name = getNameToCheck(value);
         if (name != null && name.toLowerCase(Locale.ROOT).startsWith(start))
         {
            hints.add(value);
         }
      }
      // The list data is replaced even when nothing matches; in that case the method returns
      // false.
      setListData(hints.toArray());
      return !hints.isEmpty();
   }

   @Override
   protected String getTextToWrite(Object hint)
   {
      Function<Object, String> func = getHandlerFunction(hint, false);
      String text = func != null ? func.apply(hint) : null;
      // Without a handler function, or when it returns null, the text written is the hint's
      // toString form.
      return text != null ? text : String.valueOf(hint);
   }

   /**
    * Chaque proposition est rendue par le rendu du gestionnaire de sa classe.
    */
   @Override
   protected ListCellRenderer<Object> createListCellRenderer()
   {
      final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
      return new ListCellRenderer<Object>()
      {
         @SuppressWarnings("unchecked")
         @Override
         public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
               boolean isSelected, boolean cellHasFocus)
         {
            IntelliHintsHandler handler = getHandler(value);
            ListCellRenderer renderer = null;
            if (handler != null)
            {
               // Renderers are cached per handler. A handler whose createRenderer returns null is
               // asked again for every cell and falls back to the default renderer.
               renderer = _renderers.get(handler);
               if (renderer == null)
               {
                  renderer = handler.createRenderer();
                  if (renderer != null)
                  {
                     _renderers.put(handler, renderer);
                  }
               }
            }
            if (renderer == null)
            {
               renderer = defaultRenderer;
            }
            return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         }
      };
   }

   private String getNameToCheck(Object value)
   {
      Function<Object, String> func = getHandlerFunction(value, true);
      String name = func != null ? func.apply(value) : null;
      return name != null ? name : String.valueOf(value);
   }

   @SuppressWarnings("unchecked")
   private Function<Object, String> getHandlerFunction(Object value, boolean nameToCheck)
   {
      IntelliHintsHandler handler = getHandler(value);
      if (handler == null)
      {
         return null;
      }
      return nameToCheck ? handler.getFuncNameToCheck() : handler.getFuncResultToWrite();
   }

   /**
    * @return le gestionnaire de la classe de l'objet, de ses classes mères ou de ses interfaces,
    *         sinon celui de Object, ou null
    */
   private IntelliHintsHandler getHandler(Object value)
   {
      if (value == null || _currentHandlers.isEmpty())
      {
         return null;
      }
      // Lookup order is the class itself, then the interfaces it declares directly, then the same
      // for each superclass. Interfaces that those interfaces extend are not checked.
      for (Class cls = value.getClass(); cls != null; cls = cls.getSuperclass())
      {
         IntelliHintsHandler handler = _currentHandlers.get(cls);
         // The Object entry is skipped here so that any matching interface wins over it; Object is
         // used only as the last fallback below.
         if (handler != null && cls != Object.class)
         {
            return handler;
         }
         for (Class itf : cls.getInterfaces())
         {
            handler = _currentHandlers.get(itf);
            if (handler != null)
            {
               return handler;
            }
         }
      }
      return _currentHandlers.get(Object.class);
   }
}
