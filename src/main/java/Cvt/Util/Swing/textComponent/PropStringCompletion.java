package Cvt.Util.Swing.textComponent;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Swing.textComponent.TextCompletionProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class that interface a {@link DataManager} to provide the completion related to some Property of the logicals of some data types.
 */
public class PropStringCompletion implements TextCompletionProvider
{
   /**
    * The manager is fixed at construction; subclasses can supply another one through
    * getDataManager.
    */
   private DataManager     _mng;
   private String[]        _propKeys;
   private int[]           _dataTypes;
   private Map<Class, IntelliHintsHandler> _mapHints;

   /**
    * Constructeur.
    * @param mng        DataManager reference for the completion
    * @param dataType   Type concerned by the completion.
    * @param props      Property keys used for the completion.
    * @see  Logical#getProperty(String)
    */
   public PropStringCompletion(DataManager mng, int dataType, String... props)
   {
      // One data type with several property keys.
      this(mng, new int[] {dataType}, props);
   }

   /**
    * Constructeur.
    * @param mng        DataManager reference for the completion
    * @param prop       Property key used for the completion.
    * @param dataTypes  Types concerned by the completion.
    * @see  Logical#getProperty(String)
    */
   public PropStringCompletion(DataManager mng, String prop, int... dataTypes)
   {
      // One property key with several data types.
      this(mng, dataTypes, new String[] {prop});
   }

   /**
    * Constructeur.
    * @param mng        DataManager reference for the completion
    * @param dataTypes  Types concerned by the completion.
    * @param props      Property keys used for the completion.
    * @see  Logical#getProperty(String)
    */
   public PropStringCompletion(DataManager mng, int[] dataTypes, String... props)
   {
      _mng        = mng;
      _dataTypes  = dataTypes;
      _propKeys   = props;
   }

   /**
    * Compute all non blank values of the properties of the logicals of the data types.
    * @return sorted set of the property values.
    */
   @Override
   final public Collection<Object> getCompletionList()
   {
      // A TreeSet removes duplicate strings and keeps them in natural order; all values are
      // strings, so comparing them never fails.
      Set<Object>      props    = new java.util.TreeSet<Object>();
      DataManager    mng      = getDataManager();
      // A null manager gives an empty list rather than null.
      if (mng == null)
      {
         return props;
      }
      for (String propkey : getPropertyKeys())
      {
         // A new iterator for each key, because an iterator can be used only once.
         Iterator<? extends Logical> logs = mng.iterator(getDataTypes());
         while (logs.hasNext())
         {
            Logical logical = logs.next();
            Object propValue = logical.getProperty(propkey);
            if (propValue == null)
            {
               continue;
            }
            String ts = propValue.toString();
            // Whitespace-only values are skipped, so they are never offered as completions.
            if (ts.isBlank())
            {
               continue;
            }
            props.add(ts);
         }
      }
      return props;
   }

   /**
    * Get DataManager reference.
    * @return DataManager reference.
    */
   protected DataManager getDataManager()
   {
      return _mng;
   }

   /**
    * Get the property keys use for filling the pop-up.
    * @return the property keys.
    */
   protected String[] getPropertyKeys()
   {
      return _propKeys;
   }

   /**
    * Get the data types of the logicals.
    * @return the data types of the logicals.
    */
   protected int[] getDataTypes()
   {
      return _dataTypes;
   }

   /**
    * {@inheritDoc}
    *
    * Lazily creates the map of intelli hints.
    */
   @Override
   public Map<Class, IntelliHintsHandler> getMapIntelliHints()
   {
      // Created once on first use and cached afterwards; this is not synchronized.
      if (_mapHints == null)
      {
         _mapHints = createMapIntelliHints();
      }
      return _mapHints;
   }
}
