package Cvt.Option;

import Computation.Bank.BankListenner;
import Computation.Bank.BankNode;
import Computation.Bank.BankUser;
import Computation.Case.CaseAnalysis;

import Cvt.Document;
import Cvt.Import.FixOptionsLogs;
import Cvt.Import.XMLVersionHandler;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Option.Profilers.OptionToolsProfilerAbstract;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionToolsProfiler;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Bean.CvtCloneable;
import Util.DigitsFormater;
import Util.DigitsFormaterProvider;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.CvtXMLDefaultHandler;
import Util.Xml.HTMLExportable;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ensemble d'options ({@link OptionTools}), chacune reperee par une cle d'objet et un identifiant.
 * L'identifiant complet d'une option est {@code cle$ID} (voir {@link #getfullID(String, String)}) :
 * c'est le nom de la propriete dans les fichiers .ini et la cle de {@link #get(String)}.
 * <p>
 * Les valeurs sont lues et ecrites (fichiers .ini, XML des documents) par des profileurs
 * ({@link OptionToolsProfiler}) enregistres par cle$ID ou par classe de valeur ; a defaut, les
 * valeurs simples (chaines, booleens, nombres, enumerations, couleurs) et les valeurs qui savent
 * s'ecrire en texte sont traitees directement.
 * <p>
 * Les ecouteurs ({@link OptionsToolsListener}) sont prevenus de chaque option definie, modifiee
 * ou retiree. L'indice ({@link #getIndice()}) change a chaque {@link #changeIndice()} : les vues
 * qui gardent des valeurs en cache le comparent pour savoir si les options ont change.
 */
public class OptionsTools implements OptionsToolsInterface, DigitsFormaterProvider, BankListenner, BankUser, Cloneable
{
	/** Separateur entre la cle et l'identifiant dans l'identifiant complet. */
	public static final String KEY_ID_SEPARATOR = "$";

	/** Options par identifiant complet, dans l'ordre de definition. */
	protected LinkedHashMap<String, OptionTools> _options = new LinkedHashMap<String, OptionTools>();

	/** Profileurs par classe de valeur. */
	protected Map<Class, OptionToolsProfiler> _profilers = new HashMap<Class, OptionToolsProfiler>();

	/** Profileurs par identifiant complet. */
	protected Map<String, OptionToolsProfiler> _keyIDProfilers = new HashMap<String, OptionToolsProfiler>();

	/** Ecouteurs des changements d'options (non copies par clone). */
	private List<OptionsToolsListener> _listeners = new CopyOnWriteArrayList<OptionsToolsListener>();

	/** Indice de modification. */
	private long _indice = 0;

	/**
	 * Valeurs lues dans un document pour des options pas encore definies (texte XML par identifiant
	 * complet) : elles sont lues a la definition de l'option et reecrites tant qu'elle ne l'est pas.
	 */
	private Map<String, String> _pendingValues = new LinkedHashMap<String, String>();

	/**
	 * Types des valeurs des options qui peuvent etre absentes des options (options definies a la
	 * demande) : le type est ecrit avec la valeur pour pouvoir la relire.
	 */
	public enum NullableType
	{
		/**
		 * The constant name is written as the XML "type" attribute and matched by name when read
		 * back, so renaming a constant makes saved values unreadable.
		 */
		BOOL(OptionBoolNullable.class),
		DOUBLE(OptionDoubleNullable.class);

		private final Class<?> _valueClass;

		NullableType(Class<?> valueClass)
		{
			_valueClass = valueClass;
		}

		public Class<?> getValueClass()
		{
			return _valueClass;
		}

		/**
		 * @return le type des valeurs de cette classe, ou null
		 */
		public static NullableType of(Class<?> cl)
		{
			for (NullableType t : values())
			{
				// Compares exact classes; a subclass of a value class has no type.
				if (t._valueClass == cl)
					return t;
			}
			return null;
		}
	}

	/**
	 * Registered by class; findProfiler() walks superclasses, so every subclass of Law uses this
	 * profiler unless a more specific one is registered.
	 */
	public OptionsTools()
	{
		// les lois (loi par defaut des elements...) s'ecrivent sous la forme "[gestionnaire]loi"
		_profilers.put(Cvt.Law.Law.class, new Cvt.Law.LawProfiler());
	}

	///////////////////////
	// Identifiants
	///////////////////////

	/**
	 * @return l'identifiant complet d'une option : {@code key$id}
	 */
	public static String getfullID(String key, String id)
	{
		// No escaping is done. Example: ("Appl", "Language") gives "Appl$Language". Code that
		// splits a full ID cuts at the first "$", so a key must not contain "$".
		return key + KEY_ID_SEPARATOR + id;
	}

	/**
	 * @return le nom de l'element XML qui contient les options
	 */
	public String getOptionsEntityName()
	{
		return "options";
	}

	/**
	 * @return le nom de l'element XML d'une option
	 */
	public String getOptionEntityName()
	{
		return "option";
	}

	///////////////////////
	// Copie des valeurs
	///////////////////////

	/**
	 * Copie une valeur d'option : les valeurs non modifiables (chaines, nombres, booleens,
	 * enumerations, couleurs, fichiers) sont partagees, les autres sont clonees.
	 */
	public static Object cloneObject(Object obj)
	{
		if (obj == null)
			return null;
		// A value that implements CvtCloneable is always copied through its own clone().
		if (obj instanceof CvtCloneable)
			return ((CvtCloneable) obj).clone();
		if (obj instanceof String || obj instanceof Boolean || obj instanceof Character || obj instanceof Enum
			|| obj instanceof Long || obj instanceof Integer || obj instanceof Double || obj instanceof Float
			|| obj instanceof Short || obj instanceof Byte || obj instanceof File)
			return obj;
		// Only the exact Color class is shared here; a subclass is cloned only if it is Cloneable
		// and otherwise returned as is.
		if (obj.getClass() == Color.class)
			return obj;
		if (obj instanceof Cloneable)
		{
			try
			{
				// Object.clone() is protected, so a public clone() is looked up by reflection.
				return obj.getClass().getMethod("clone").invoke(obj);
			}
			catch (Exception e)
			{
				// If cloning fails, the original object is returned and the two holders share it.
				Loggeur.log(Loggeur.FINE, "OptionsTools.cloneObject: " + obj.getClass().getName() + " not cloned (" + e + ")");
			}
		}
		// A value that cannot be copied is shared between the caller and the option.
		return obj;
	}

	///////////////////////
	// Acces aux options
	///////////////////////

	/**
	 * @param fullID l'identifiant complet {@code cle$ID}
	 * @return l'option, ou null si elle n'est pas definie
	 */
	public OptionTools get(String fullID)
	{
		return _options.get(fullID);
	}

	/**
	 * @return les identifiants complets ({@code cle$ID}) des options definies
	 */
	public Set<String> getKeys()
	{
		// A copy in definition order; changing it does not change the options.
		return new LinkedHashSet<String>(_options.keySet());
	}

	private OptionTools getOption(String key, String id)
	{
		return _options.get(getfullID(key, id));
	}

	@Override
	public Iterator<? extends OptionToolsInterface> iterator()
	{
		// Iterates over a snapshot, so defining or removing options during the loop does not
		// disturb it. remove() is not supported.
		return Collections.unmodifiableCollection(new ArrayList<OptionTools>(_options.values())).iterator();
	}

	/**
	 * @return le nombre d'options definies
	 */
	public int size()
	{
		return _options.size();
	}

	/**
	 * Definit une option, ou redefinit sa valeur par defaut et sa valeur courante si elle existe.
	 */
	@Override
	public void defineProperty(String key, String id, Object value)
	{
		String fullID = getfullID(key, id);
		OptionTools old = _options.get(fullID);
		if (old == null)
		{
			OptionTools opt = new OptionTools(key, id, value);
			_options.put(fullID, opt);
			// A value read from a document before this option was defined replaces the default
			// before listeners hear of the option.
			String pending = _pendingValues.remove(fullID);
			if (pending != null)
				readPendingValue(opt, pending);
			// A newly defined option is reported as changed from null.
			fireOptionChanged(null, opt);
		}
		else
		{
			// A snapshot of the old state is kept for the listeners.
			OptionTools oldCopy = old.clone();
			// Redefining resets the current value to a copy of the new default, discarding any
			// value set before.
			old.defValue = value;
			old.value = cloneObject(value);
			// Listeners hear only of a change in the current value, not of a new default alone.
			if (!equalsValue(oldCopy.value, old.value))
				fireOptionChanged(oldCopy, old);
		}
	}

	/**
	 * Change la valeur d'une option. Une option non definie l'est avec cette valeur. Une chaine
	 * donnee pour une option d'un autre type est convertie par le profileur de l'option.
	 */
	@Override
	public void setProperty(String key, String id, Object value)
	{
		OptionTools opt = getOption(key, id);
		if (opt == null)
		{
			// Defining through setProperty with a null value is not logged.
			if (value != null)
				Loggeur.log(Loggeur.FINE, "OptionsTools.setProperty: " + getfullID(key, id) + " not defined, defined now");
			defineProperty(key, id, value);
			return;
		}
		// Text given for an option of another type is converted with the option's profiler. If
		// conversion fails, the text itself goes on.
		if (value != null && opt.defValue != null && value.getClass() != opt.defValue.getClass() && value instanceof String)
		{
			Object converted = convertFromString(opt, (String) value);
			if (converted != null)
				value = converted;
		}
		// Setting an equal value fires no event.
		if (equalsValue(opt.value, value))
			return;
		OptionTools oldCopy = opt.clone();
		boolean set;
		// A null value, or an option with no default and so no type, is stored without the type
		// check.
		if (value == null || opt.defValue == null)
		{
			opt.value = value;
			set = true;
		}
		else
		{
			set = opt.setProperty(value);
		}
		if (!set)
		{
			Loggeur.log(Loggeur.WARNING, "OptionsTools.setProperty: " + getfullID(key, id) + " refuses "
				+ value.getClass().getName() + " (expected " + opt.defValue.getClass().getName() + ")");
			// A refused value fires no event.
			return;
		}
		fireOptionChanged(oldCopy, opt);
	}

	@Override
	public Object getProperty(String key, String id)
	{
		OptionTools opt = getOption(key, id);
		return opt == null ? null : opt.getProperty();
	}

	/**
	 * @return vrai si l'option existe et vaut {@code Boolean.TRUE}
	 */
	@Override
	public boolean isProperty(String key, String id)
	{
		Object val = getProperty(key, id);
		if (val instanceof Boolean)
			return ((Boolean) val).booleanValue();
		// Text counts as true when it reads "true" in any case once trimmed. Any other type, or an
		// undefined option, is false.
		if (val instanceof String)
			return Boolean.parseBoolean(((String) val).trim());
		return false;
	}

	/**
	 * @return vrai si l'option est definie
	 */
	public boolean hasProperty(String key, String id)
	{
		return _options.containsKey(getfullID(key, id));
	}

	@Override
	public long getLongProperty(String key, String id)
	{
		Object val = getProperty(key, id);
		if (val instanceof Number)
			return ((Number) val).longValue();
		if (val instanceof String)
		{
			try
			{
				// Whole-number text is read directly.
				return Long.parseLong(((String) val).trim());
			}
			catch (NumberFormatException e)
			{
				// Decimal text is truncated: "12.7" gives 12. Text that is not a number throws
				// NumberFormatException to the caller.
				return (long) Double.parseDouble(((String) val).trim());
			}
		}
		if (val == null)
			Loggeur.log(Loggeur.WARNING, "OptionsTools: no value for " + getfullID(key, id));
		// Non-numeric values and undefined options give 0; only an undefined option is logged.
		return 0L;
	}

	@Override
	public double getFloatProperty(String key, String id)
	{
		Object val = getProperty(key, id);
		if (val instanceof Number)
			return ((Number) val).doubleValue();
		// Text that is not a number throws NumberFormatException to the caller.
		if (val instanceof String)
			return Double.parseDouble(((String) val).trim());
		if (val == null)
			Loggeur.log(Loggeur.WARNING, "OptionsTools: no value for " + getfullID(key, id));
		return 0.;
	}

	/**
	 * @return la valeur entiere de l'option (0 si elle n'est pas definie)
	 */
	public int getIntProperty(String key, String id)
	{
		// The cast keeps the low 32 bits, so 4294967297 gives 1.
		return (int) getLongProperty(key, id);
	}

	/**
	 * @return la valeur de l'option sous forme de chaine, ou null si elle n'est pas definie
	 */
	public String getStrProperty(String key, String id)
	{
		Object val = getProperty(key, id);
		return val == null ? null : val.toString();
	}

	@Override
	public void removeProperty(String key, String id)
	{
		OptionTools old = _options.remove(getfullID(key, id));
		// Listeners are told only when something was actually removed, with the new state null.
		if (old != null)
			fireOptionChanged(old, null);
	}

	///////////////////////
	// Copies
	///////////////////////

	/**
	 * Copie les options (valeurs clonees) et les profileurs ; les ecouteurs ne sont pas copies.
	 */
	@Override
	public OptionsTools clone()
	{
		try
		{
			// super.clone() keeps the indice. Each map is then replaced so the copies are
			// independent, but the profiler instances are shared.
			OptionsTools clone = (OptionsTools) super.clone();
			clone._options = new LinkedHashMap<String, OptionTools>();
			for (Map.Entry<String, OptionTools> e : _options.entrySet())
				clone._options.put(e.getKey(), e.getValue().clone());
			clone._profilers = new HashMap<Class, OptionToolsProfiler>(_profilers);
			clone._keyIDProfilers = new HashMap<String, OptionToolsProfiler>(_keyIDProfilers);
			clone._listeners = new CopyOnWriteArrayList<OptionsToolsListener>();
			// Values not yet read from a document follow the copy and are written with it.
			clone._pendingValues = new LinkedHashMap<String, String>(_pendingValues);
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return une copie des seules options dont la cle est l'une des cles donnees
	 */
	@Override
	public OptionsTools cloneKey(String... keyIds)
	{
		// Filters on the key part of each option, so cloneKey("Appl") keeps every "Appl$..."
		// option.
		OptionsTools clone = clone();
		Set<String> keys = new LinkedHashSet<String>();
		Collections.addAll(keys, keyIds);
		Iterator<OptionTools> it = clone._options.values().iterator();
		while (it.hasNext())
		{
			if (!keys.contains(it.next().getKey()))
				it.remove();
		}
		return clone;
	}

	/**
	 * Copie les valeurs des options de src (les ecouteurs sont prevenus des changements).
	 * @param updateExistingOnly si vrai, seules les options deja definies ici prennent la valeur de src ;
	 *        sinon les options absentes sont aussi definies
	 */
	@Override
	public void copy(OptionsToolsInterface src, boolean updateExistingOnly)
	{
		copy(src, updateExistingOnly, true);
	}

	/**
	 * @param notify si faux, les ecouteurs ne sont pas prevenus
	 */
	public void copy(OptionsToolsInterface src, boolean updateExistingOnly, boolean notify)
	{
		copy(src, updateExistingOnly, notify, false);
	}

	/**
	 * @param withDefaultValues si vrai, les valeurs par defaut de src sont aussi copiees
	 */
	public void copy(OptionsToolsInterface src, boolean updateExistingOnly, boolean notify, boolean withDefaultValues)
	{
		// Copying into itself is ignored.
		if (src == null || src == this)
			return;
		boolean changed = false;
		Iterator<? extends OptionToolsInterface> it = src.iterator();
		while (it.hasNext())
		{
			OptionToolsInterface srcOpt = it.next();
			String fullID = getfullID(srcOpt.getKey(), srcOpt.getID());
			OptionTools opt = _options.get(fullID);
			// Copied so the two sets never share a mutable value.
			Object srcValue = cloneObject(srcOpt.getProperty());
			if (opt == null)
			{
				if (updateExistingOnly)
					continue;
				// For a source that is not an OptionTools, the current value also becomes the
				// default.
				Object def = srcOpt instanceof OptionTools ? ((OptionTools) srcOpt).getDefValue() : srcOpt.getProperty();
				opt = new OptionTools(srcOpt.getKey(), srcOpt.getID(), cloneObject(def));
				opt.value = srcValue;
				_options.put(fullID, opt);
				changed = true;
				if (notify)
					fireOptionChanged(null, opt);
				continue;
			}
			OptionTools oldCopy = opt.clone();
			if (withDefaultValues && srcOpt instanceof OptionTools)
				opt.defValue = cloneObject(((OptionTools) srcOpt).getDefValue());
			opt.value = srcValue;
			// Only a change of the current value counts; a new default alone fires nothing.
			if (!equalsValue(oldCopy.value, opt.value))
			{
				changed = true;
				if (notify)
					fireOptionChanged(oldCopy, opt);
			}
		}
		// optionsChanged() comes once at the end, after the per-option events.
		if (changed && notify)
			fireOptionsChanged();
	}

	/**
	 * Definit ici toutes les options de src, avec leurs valeurs.
	 */
	@Override
	public void defineProperties(OptionsToolsInterface src)
	{
		if (src == null || src == this)
			return;
		Iterator<? extends OptionToolsInterface> it = src.iterator();
		while (it.hasNext())
		{
			OptionToolsInterface srcOpt = it.next();
			// Each option of src is defined or redefined here, with src's current value as the new
			// default.
			defineProperty(srcOpt.getKey(), srcOpt.getID(), cloneObject(srcOpt.getProperty()));
		}
		_profilers.putAll(src.getProfilers());
		_keyIDProfilers.putAll(src.getKeyIDProfilers());
	}

	///////////////////////
	// Comparaisons
	///////////////////////

	private static boolean equalsValue(Object v1, Object v2)
	{
		// Uses equals(). A value without its own equals compares by identity, so a fresh copy
		// always counts as changed.
		if (v1 == v2)
			return true;
		if (v1 == null || v2 == null)
			return false;
		return v1.equals(v2);
	}

	private static Map<String, Object> valuesOf(OptionsToolsInterface opts)
	{
		Map<String, Object> values = new HashMap<String, Object>();
		Iterator<? extends OptionToolsInterface> it = opts.iterator();
		while (it.hasNext())
		{
			OptionToolsInterface o = it.next();
			values.put(getfullID(o.getKey(), o.getID()), o.getProperty());
		}
		return values;
	}

	/**
	 * Compare les options, sauf celles dont l'identifiant (ou l'identifiant complet) est dans butLst.
	 */
	@Override
	public boolean equalsBut(OptionsToolsInterface other, List<String> butLst)
	{
		if (other == null)
			return false;
		if (other == this)
			return true;
		Map<String, Object> otherValues = valuesOf(other);
		Set<String> seen = new LinkedHashSet<String>();
		for (OptionTools opt : _options.values())
		{
			String fullID = getfullID(opt.getKey(), opt.getID());
			seen.add(fullID);
			// An entry in butLst can be an ID, which skips that ID under every key, or a full ID,
			// which skips one option.
			if (butLst != null && (butLst.contains(opt.getID()) || butLst.contains(fullID)))
				continue;
			if (!otherValues.containsKey(fullID))
				return false;
			if (!equalsValue(opt.getProperty(), otherValues.get(fullID)))
				return false;
		}
		for (String fullID : otherValues.keySet())
		{
			if (seen.contains(fullID))
				continue;
			// The ID is what follows the first "$".
			String id = fullID.substring(fullID.indexOf(KEY_ID_SEPARATOR) + 1);
			if (butLst != null && (butLst.contains(id) || butLst.contains(fullID)))
				continue;
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof OptionsToolsInterface))
			return false;
		return equalsBut((OptionsToolsInterface) obj, null);
	}

	@Override
	public int hashCode()
	{
		// Only the identifiers are hashed. Sets equal under equals() always have the same
		// identifiers, so equal sets hash alike.
		return _options.keySet().hashCode();
	}

	///////////////////////
	// Profileurs
	///////////////////////

	@Override
	public void addOptionToolsProfiler(Class optionToolsClass, OptionToolsProfiler profiler)
	{
		_profilers.put(optionToolsClass, profiler);
	}

	@Override
	public void addOptionToolsProfiler(String optionsToolskeyID, String nameID, OptionToolsProfiler profiler)
	{
		_keyIDProfilers.put(getfullID(optionsToolskeyID, nameID), profiler);
	}

	@Override
	public Map<Class, OptionToolsProfiler> getProfilers()
	{
		return _profilers;
	}

	@Override
	public Map<String, OptionToolsProfiler> getKeyIDProfilers()
	{
		return _keyIDProfilers;
	}

	/**
	 * Cherche le profileur d'une option : par identifiant complet, puis par la classe de sa valeur
	 * (ou de ses parents et interfaces), sinon le profileur des valeurs simples de cette classe.
	 */
	protected OptionToolsProfiler getProfiler(OptionTools opt)
	{
		// A profiler registered for the full ID wins over one registered for the value class.
		OptionToolsProfiler prof = _keyIDProfilers.get(getfullID(opt.getKey(), opt.getID()));
		if (prof != null)
			return prof;
		Object ref = opt.getDefValue() != null ? opt.getDefValue() : opt.getProperty();
		// The default value decides the class; with no default and no value the option is read and
		// written as text.
		Class<?> cl = ref == null ? String.class : ref.getClass();
		prof = findProfiler(cl);
		if (prof != null)
			return prof;
		return ValueProfiler.get(cl);
	}

	private OptionToolsProfiler findProfiler(Class<?> cl)
	{
		// Each class is checked before its own direct interfaces, then its superclass. Interfaces
		// extended by those interfaces are not searched.
		for (Class<?> c = cl; c != null; c = c.getSuperclass())
		{
			OptionToolsProfiler prof = _profilers.get(c);
			if (prof != null)
				return prof;
			for (Class<?> itf : c.getInterfaces())
			{
				prof = _profilers.get(itf);
				if (prof != null)
					return prof;
			}
		}
		return null;
	}

	/**
	 * Convertit une chaine en valeur du type de l'option, avec son profileur.
	 * @return la valeur, ou null si la chaine ne convient pas
	 */
	private Object convertFromString(OptionTools opt, String str)
	{
		try
		{
			// Profilers read from Properties, so the text is wrapped in a temporary set under the
			// option's full ID.
			Properties tmp = new Properties();
			String fullID = getfullID(opt.getKey(), opt.getID());
			tmp.setProperty(fullID, str);
			return getProfiler(opt).readProfile(tmp, fullID);
		}
		catch (RuntimeException e)
		{
			// An unreadable text gives null, and the caller then keeps the text.
			Loggeur.log(Loggeur.WARNING, "OptionsTools: \"" + str + "\" is not a value of " + getfullID(opt.getKey(), opt.getID()));
			return null;
		}
	}

	///////////////////////
	// Fichiers .ini
	///////////////////////

	/**
	 * Lit les valeurs des options definies dans les proprietes (nom de propriete {@code cle$ID}).
	 * Les options temporaires ne sont pas lues. Les ecouteurs sont ensuite prevenus.
	 */
	@Override
	public void readProfile(Properties properties)
	{
		if (properties == null)
			return;
		boolean changed = false;
		// Iterates over a snapshot of the options.
		for (OptionTools opt : new ArrayList<OptionTools>(_options.values()))
		{
			if (opt.isTmpOption())
				continue;
			String fullID = getfullID(opt.getKey(), opt.getID());
			// An option missing from the properties keeps its current value.
			if (properties.getProperty(fullID) == null)
				continue;
			try
			{
				Object val = getProfiler(opt).readProfile(properties, fullID);
				if (val == null)
					continue;
				// A value read as another class than the default is ignored, and the current value
				// is kept.
				if (opt.getDefValue() != null && !OptionTools.sameValueClass(val, opt.getDefValue()))
				{
					Loggeur.log(Loggeur.WARNING, "OptionsTools.readProfile: " + fullID + " read as " + val.getClass().getName()
						+ " instead of " + opt.getDefValue().getClass().getName());
					continue;
				}
				if (!equalsValue(opt.value, val))
				{
					// Set directly with no per-option event; listeners get a single
					// optionsChanged() and the indice moves once.
					opt.value = val;
					changed = true;
				}
			}
			catch (RuntimeException e)
			{
				Loggeur.log(Loggeur.WARNING, "OptionsTools.readProfile: " + fullID + " unreadable (" + properties.getProperty(fullID) + ")");
				Loggeur.log(Loggeur.FINE, e);
			}
		}
		if (changed)
		{
			changeIndice();
			fireOptionsChanged();
		}
	}

	/**
	 * Ecrit les valeurs des options dans les proprietes (nom de propriete {@code cle$ID}).
	 * Les options temporaires ne sont pas ecrites.
	 */
	@Override
	public void writeProfile(Properties properties)
	{
		if (properties == null)
			return;
		for (OptionTools opt : _options.values())
		{
			if (opt.isTmpOption())
				continue;
			String fullID = getfullID(opt.getKey(), opt.getID());
			if (opt.getProperty() == null)
			{
				// A null value removes any stale entry left in the properties.
				properties.remove(fullID);
				continue;
			}
			try
			{
				getProfiler(opt).writeProfile(properties, fullID, opt.getProperty());
			}
			catch (RuntimeException e)
			{
				Loggeur.log(Loggeur.WARNING, "OptionsTools.writeProfile: " + fullID + " not written (" + e + ")");
			}
		}
	}

	///////////////////////
	// XML
	///////////////////////

	/**
	 * Ecrit les options, y compris celles qui ont leur valeur par defaut.
	 */
	public void writeExternalXML(IndentWriter out) throws IOException
	{
		writeExternalXML(out, true);
	}

	/**
	 * Ecrit l'element des options ; les options temporaires et les options sans valeur ne sont pas ecrites.
	 * @param writeDefaultValues si faux, les options qui ont leur valeur par defaut ne sont pas ecrites
	 */
	public void writeExternalXML(IndentWriter out, boolean writeDefaultValues) throws IOException
	{
		out.write("<");
		out.write(getOptionsEntityName());
		out.write(">\n");
		out.addIndent(1);
		for (OptionTools opt : _options.values())
		{
			if (opt.isTmpOption() || opt.getProperty() == null)
				continue;
			// A newline is written only when the option wrote something; with writeDefaultValues
			// false, defaults may be skipped.
			if (opt.writeExternalXML(out, this, getProfiler(opt), writeDefaultValues))
				out.write("\n");
		}
		// Values read for options that were never defined are written back unchanged, so saving
		// the document does not lose them. Each is written as <option key="..." id="..."
		// value="..."/>.
		for (Map.Entry<String, String> e : _pendingValues.entrySet())
		{
			String fullID = e.getKey();
			// The ID is split at the first "$", as in getfullID().
			int sep = fullID.indexOf(KEY_ID_SEPARATOR);
			out.write("<");
			out.write(getOptionEntityName());
			out.write(" key=\"");
			out.write(XMLEscape.toXML(fullID.substring(0, sep)));
			out.write("\" id=\"");
			out.write(XMLEscape.toXML(fullID.substring(sep + KEY_ID_SEPARATOR.length())));
			out.write("\" value=\"");
			// Escaped with the same flag as writeProfileXML(), so tabs and line ends survive the
			// attribute.
			out.write(XMLEscape.toXML(e.getValue(), true));
			out.write("\"/>\n");
		}
		out.addIndent(-1);
		out.write("</");
		out.write(getOptionsEntityName());
		out.write(">");
	}

	/**
	 * Lit un element option (attributs {@code key}, {@code id} et {@code value}, ou contenu texte pour
	 * une valeur complexe). Une option non definie est definie, si sa valeur se lit comme une chaine
	 * ou si elle est declaree d'un type connu (attribut {@code type}).
	 */
	public void readExternalXML(Map attribMap, XMLVersionHandler helper) throws Exception
	{
		String key = (String) attribMap.get("key");
		String id = (String) attribMap.get("id");
		if (key == null || id == null)
			return;
		// The value attribute wins over text content, and text content is trimmed.
		String str = (String) attribMap.get("value");
		if (str == null)
		{
			Object chars = attribMap.get(CvtXMLDefaultHandler.CHAR_KEY);
			str = chars == null ? null : chars.toString().trim();
		}
		if (str == null)
			return;
		OptionTools opt = getOption(key, id);
		if (opt == null)
		{
			// An undefined option is defined here only if a profiler is known by its full ID or by
			// its "type" attribute; the value read becomes its default. Otherwise the text is kept
			// as pending, and a later occurrence of the same option replaces it.
			OptionToolsProfiler prof = _keyIDProfilers.get(getfullID(key, id));
			String type = (String) attribMap.get("type");
			if (prof == null && type != null)
				prof = findProfilerByType(type);
			if (prof != null)
			{
				Object val = prof.readProfileXML(str, helper);
				// A null read leaves the option undefined and keeps nothing pending.
				if (val != null)
					defineProperty(key, id, val);
				return;
			}
			// option pas encore definie : sa valeur sera lue a sa definition
			_pendingValues.put(getfullID(key, id), str);
			return;
		}
		Object val = getProfiler(opt).readProfileXML(str, helper);
		if (val == null)
			return;
		if (opt.getDefValue() != null && !OptionTools.sameValueClass(val, opt.getDefValue()))
		{
			Loggeur.log(Loggeur.WARNING, "OptionsTools.readExternalXML: " + getfullID(key, id) + " read as "
				+ val.getClass().getName() + " instead of " + opt.getDefValue().getClass().getName());
			return;
		}
		// Goes through setProperty(), so an equal value fires nothing and a new one notifies
		// listeners.
		setProperty(key, id, val);
	}

	/**
	 * @return le profileur enregistre dont le type porte ce nom, ou null
	 */
	private OptionToolsProfiler findProfilerByType(String type)
	{
		// Registered profilers are searched before the built-in nullable types. The map is a
		// HashMap, so if two of them match, which one wins is not fixed.
		for (OptionToolsProfiler prof : _profilers.values())
		{
			if (prof.isNullableProperty() && prof.getType() != null && type.equals(prof.getType().name()))
				return prof;
		}
		for (NullableType t : NullableType.values())
		{
			if (t.name().equals(type))
				return ValueProfiler.get(t.getValueClass());
		}
		return null;
	}

	/**
	 * Lit, pour une option qui vient d'etre definie, la valeur trouvee dans le document avant sa
	 * definition.
	 */
	private void readPendingValue(OptionTools opt, String str)
	{
		String fullID = getfullID(opt.getKey(), opt.getID());
		try
		{
			// No version handler is available when a pending value is read.
			Object val = getProfiler(opt).readProfileXML(str, null);
			// With no default, a value of any class is accepted.
			if (val != null && (opt.getDefValue() == null || OptionTools.sameValueClass(val, opt.getDefValue())))
				opt.value = val;
			else
				Loggeur.log(Loggeur.WARNING, "OptionsTools: value of " + fullID + " ignored (" + str + ")");
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "OptionsTools: value of " + fullID + " unreadable (" + str + ")");
		}
	}

	///////////////////////
	// Ecouteurs et indice
	///////////////////////

	@Override
	public void addOptionsToolsListener(OptionsToolsListener l)
	{
		// Null and duplicate listeners are ignored.
		if (l != null && !_listeners.contains(l))
			_listeners.add(l);
	}

	@Override
	public void removeOptionsToolsListener(OptionsToolsListener l)
	{
		_listeners.remove(l);
	}

	protected void fireOptionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		// The list is copy-on-write, so a listener added or removed during dispatch does not
		// affect the current event.
		for (OptionsToolsListener l : _listeners)
			l.optionChanged(oldOpt, newOpt);
	}

	protected void fireOptionsChanged()
	{
		for (OptionsToolsListener l : _listeners)
			l.optionsChanged();
	}

	/**
	 * Marque les options comme modifiees : les vues comparent l'indice a celui qu'elles ont vu.
	 */
	public void changeIndice()
	{
		// Only the counter moves; no listener is told.
		_indice++;
	}

	/**
	 * @return l'indice de modification
	 */
	public long getIndice()
	{
		return _indice;
	}

	///////////////////////
	// Valeurs particulieres
	///////////////////////

	/**
	 * @return le format des nombres (option Digits$Format), ou un format par defaut s'il n'est pas defini
	 */
	public DigitsFormater getFormater()
	{
		Object df = getProperty("Digits", "Format");
		if (df instanceof DigitsFormater)
			return (DigitsFormater) df;
		// A new default format is built on each call while Digits$Format is undefined.
		return new DigitsFormater();
	}

	/**
	 * Applique le compilateur aux valeurs qui referencent des logicals.
	 */
	public void compilFormat(FormatLogsCompiler lfc)
	{
		for (OptionTools opt : _options.values())
		{
			// A value that is a CompilFormater compiles itself, even if it is also a
			// FormatLogicals.
			if (opt.getProperty() instanceof CompilFormater)
				((CompilFormater) opt.getProperty()).compilFormat(lfc);
			else if (opt.getProperty() instanceof FormatLogicals)
				lfc.action((FormatLogicals) opt.getProperty());
		}
	}

	///////////////////////
	// Banque de resultats
	///////////////////////

	@Override
	public void initialiseCaseAfterOpenning(Document doc, GRIFMessages msgs)
	{
		// Iterates over a snapshot of the options.
		for (OptionTools opt : new ArrayList<OptionTools>(_options.values()))
		{
			if (opt.getProperty() instanceof BankUser)
				((BankUser) opt.getProperty()).initialiseCaseAfterOpenning(doc, msgs);
		}
		// the expressions read as text designate the logicals of the document again
		if (doc != null && doc.getLogicalManager() != null)
			compilFormat(new FixOptionsLogs(doc.getLogicalManager()));
	}

	@Override
	public void addBankNode(BankNode parent, BankNode child)
	{
		for (BankListenner l : bankListenners())
			l.addBankNode(parent, child);
	}

	@Override
	public void removeBankNode(BankNode parent, BankNode child)
	{
		for (BankListenner l : bankListenners())
			l.removeBankNode(parent, child);
	}

	@Override
	public void changeBankNode(BankNode node)
	{
		for (BankListenner l : bankListenners())
			l.changeBankNode(node);
	}

	@Override
	public void changeDefaultDisplayedCase(CaseAnalysis oldCa, CaseAnalysis ca)
	{
		for (BankListenner l : bankListenners())
			l.changeDefaultDisplayedCase(oldCa, ca);
	}

	private List<BankListenner> bankListenners()
	{
		// Built from the current values on each event, so a new bank-listening value takes part at
		// once.
		List<BankListenner> lst = new ArrayList<BankListenner>();
		for (OptionTools opt : _options.values())
		{
			if (opt.getProperty() instanceof BankListenner)
				lst.add((BankListenner) opt.getProperty());
		}
		return lst;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + _options.values();
	}

	///////////////////////
	// Profileur des valeurs simples
	///////////////////////

	/**
	 * Profileur des valeurs qui n'ont pas de profileur enregistre : chaines, booleens, nombres,
	 * caracteres, enumerations, couleurs, fichiers, et valeurs qui s'ecrivent en texte
	 * (getOptionsTxt/readFromOptionsTxt, writeToXML/readFromXML, toHTML/fromHTML).
	 */
	static final class ValueProfiler extends OptionToolsProfilerAbstract
	{
		/**
		 * One profiler per class, shared by every OptionsTools; get() is synchronized because the
		 * cache is static.
		 */
		private static final Map<Class<?>, ValueProfiler> __profilers = new HashMap<Class<?>, ValueProfiler>();

		private final Class<?> _class;

		private ValueProfiler(Class<?> cl)
		{
			_class = cl;
		}

		/**
		 * @return vrai pour les valeurs des options definies a la demande
		 */
		@Override
		public boolean isNullableProperty()
		{
			// True only for the value classes listed in NullableType.
			return NullableType.of(_class) != null;
		}

		@Override
		public Enum<?> getType()
		{
			return NullableType.of(_class);
		}

		static synchronized ValueProfiler get(Class<?> cl)
		{
			ValueProfiler prof = __profilers.get(cl);
			if (prof == null)
			{
				prof = new ValueProfiler(cl);
				__profilers.put(cl, prof);
			}
			return prof;
		}

		@Override
		public Object readProfile(Properties prop, String key)
		{
			String str = prop.getProperty(key);
			// fromText() throws IllegalArgumentException on unreadable text; callers catch it as a
			// RuntimeException.
			return str == null ? null : ValueText.fromText(_class, str);
		}

		@Override
		public void writeProfile(Properties prop, String key, Object object)
		{
			String str = ValueText.toText(object);
			if (str != null)
				prop.setProperty(key, str);
		}

		@Override
		public Object readProfileXML(String str, XMLVersionHandler helper) throws Exception
		{
			return ValueText.fromText(_class, str);
		}

		@Override
		public String writeProfileXML(Object object)
		{
			String str = ValueText.toText(object);
			// tabulations et fins de ligne echappees : un attribut XML relu les changerait en espaces
			return str == null ? "" : XMLEscape.toXML(str, true);
		}
	}

	/**
	 * Conversion des valeurs d'options en texte et retour.
	 */
	static final class ValueText
	{
		/** Prefixe des valeurs ecrites par serialisation Java. */
		private static final String SERIAL_PREFIX = "#ser:";

		private ValueText()
		{
		}

		/**
		 * @return le texte de la valeur, ou null si elle ne sait pas s'ecrire
		 */
		static String toText(Object o)
		{
			if (o == null)
				return null;
			if (o instanceof String)
				return (String) o;
			// Enumerations are written by constant name, so renaming a constant makes saved values
			// unreadable.
			if (o instanceof Enum)
				return ((Enum<?>) o).name();
			// an expression is written with the names of the logicals it designates; it is
			// compiled again once the logicals are known (FixOptionsLogs)
			if (o instanceof FormatLogicals)
				return ((FormatLogicals) o).getFormatedText();
			if (o instanceof Color)
				return Integer.toString(((Color) o).getRGB());
			if (o instanceof File)
				return ((File) o).getPath();
			if (o instanceof Boolean || o instanceof Number || o instanceof Character)
				return o.toString();
			try
			{
				// Text forms are tried in a fixed order: getOptionsTxt, writeToXML, toHTML, then
				// Java serialization.
				Method m = findMethod(o.getClass(), "getOptionsTxt");
				if (m != null)
					return (String) m.invoke(o);
				m = findMethod(o.getClass(), "writeToXML");
				if (m != null)
					return (String) m.invoke(o);
				if (o instanceof HTMLExportable)
					return ((HTMLExportable) o).toHTML();
				if (o instanceof Serializable)
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (ObjectOutputStream oos = new ObjectOutputStream(bytes))
					{
						oos.writeObject(o);
					}
					// Example form: "#ser:" followed by the Base64 of the serialized bytes.
					return SERIAL_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray());
				}
			}
			catch (Exception e)
			{
				Loggeur.log(Loggeur.WARNING, "OptionsTools: value of " + o.getClass().getName() + " not written (" + e + ")");
				return null;
			}
			Loggeur.log(Loggeur.WARNING, "OptionsTools: no text form for " + o.getClass().getName());
			return null;
		}

		/**
		 * @return la valeur de la classe donnee lue dans le texte
		 * @throws IllegalArgumentException si le texte ne se lit pas
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		static Object fromText(Class<?> cl, String s)
		{
			// Numbers, booleans, enumerations and colours use the trimmed text. Strings,
			// expressions, characters, files and the custom readers get the text as it was.
			String t = s.trim();
			try
			{
				if (cl == String.class)
					return s;
				if (cl == FormatLogicals.class)
					return new FormatLogicals(s);
				if (cl == Boolean.class)
					return Boolean.valueOf(t);
				// Decimal text is truncated: "3.9" gives 3. Text that is not a number throws
				// NumberFormatException, which is rethrown unchanged below.
				if (cl == Long.class)
					return Long.valueOf(parseLong(t));
				// The narrowing casts keep only the low bits, so a value out of range gives a
				// different number without an error.
				if (cl == Integer.class)
					return Integer.valueOf((int) parseLong(t));
				if (cl == Short.class)
					return Short.valueOf((short) parseLong(t));
				if (cl == Byte.class)
					return Byte.valueOf((byte) parseLong(t));
				if (cl == Double.class)
					return Double.valueOf(t);
				if (cl == Float.class)
					return Float.valueOf(t);
				// Empty text gives null rather than an exception, and callers then treat the value
				// as unread.
				if (cl == Character.class)
					return s.isEmpty() ? null : Character.valueOf(s.charAt(0));
				if (cl.isEnum())
					return Enum.valueOf((Class<? extends Enum>) cl, t);
				// An enum constant with a body is a subclass of its enum, so its name is looked up
				// in the superclass.
				if (cl.getSuperclass() != null && cl.getSuperclass().isEnum())
					return Enum.valueOf((Class<? extends Enum>) cl.getSuperclass(), t);
				if (File.class.isAssignableFrom(cl))
					return new File(s);
				if (Color.class.isAssignableFrom(cl))
				{
					// Read as a long and then cast, so both the signed and the unsigned forms of
					// the same ARGB give the same colour: "-65536" and "4294901760" are both
					// opaque red.
					int rgb = (int) Long.parseLong(t);
					if (cl == Color.class)
						return new Color(rgb, true);
					// A Color subclass must have a public constructor taking one int.
					return cl.getConstructor(int.class).newInstance(rgb);
				}
				if (t.startsWith(SERIAL_PREFIX))
				{
					byte[] bytes = Base64.getDecoder().decode(t.substring(SERIAL_PREFIX.length()));
					try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))
					{
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							Class<?> c = super.resolveClass(desc);
							// Only the listed JDK packages are accepted, plus classes that come
							// from the same code source as the option's value class. A class
							// outside them stops the read with InvalidClassException.
							if (!isAllowedSerialClass(c, cl))
								throw new InvalidClassException(desc.getName(), "class not accepted in option values");
							return c;
						}
					})
					{
						return ois.readObject();
					}
				}
				Method m = findMethod(cl, "readFromOptionsTxt", String.class);
				if (m != null)
				{
					// Needs an accessible no-argument constructor; otherwise the failure is
					// wrapped in an IllegalArgumentException.
					Object o = cl.getDeclaredConstructor().newInstance();
					m.invoke(o, s);
					return o;
				}
				m = findMethod(cl, "readFromXML", String.class);
				if (m != null)
				{
					Object o = cl.getDeclaredConstructor().newInstance();
					m.invoke(o, s);
					return o;
				}
				if (HTMLExportable.class.isAssignableFrom(cl))
				{
					HTMLExportable o = (HTMLExportable) cl.getDeclaredConstructor().newInstance();
					// The object returned by fromHTML() is used, not the instance it was called
					// on.
					return o.fromHTML(s);
				}
			}
			catch (IllegalArgumentException e)
			{
				// IllegalArgumentException, NumberFormatException included, is rethrown unchanged;
				// other failures are wrapped.
				throw e;
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("\"" + s + "\" is not a " + cl.getName(), e);
			}
			// Reached when the class has no text form at all.
			throw new IllegalArgumentException("no text form for " + cl.getName());
		}

		private static boolean isAllowedSerialClass(Class<?> c, Class<?> cl)
		{
			// An array is checked by its component type.
			while (c.isArray())
				c = c.getComponentType();
			String n = c.getName();
			if (c.isPrimitive() || n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.awt.")
				|| n.startsWith("java.io.") || n.startsWith("java.math.") || n.startsWith("java.time."))
				return true;
			CodeSource src = c.getProtectionDomain().getCodeSource();
			// A class with no code source is refused unless its package is one of those listed
			// above.
			return src != null && src.equals(cl.getProtectionDomain().getCodeSource());
		}

		private static long parseLong(String t)
		{
			try
			{
				return Long.parseLong(t);
			}
			catch (NumberFormatException e)
			{
				// Decimal text is truncated toward zero.
				return (long) Double.parseDouble(t);
			}
		}

		private static Method findMethod(Class<?> cl, String name, Class<?>... params)
		{
			try
			{
				// Finds only public methods, inherited ones included.
				return cl.getMethod(name, params);
			}
			catch (NoSuchMethodException e)
			{
				return null;
			}
		}
	}
}
