package Cvt.UseMode;

import Cvt.Appl;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;
import Util.Swing.WithToolTip;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A usage mode: its default properties, options and editors are filled by define and locked or
 * restored by apply, reset and resetOptionsBeforeLock.
 */
public abstract class UseMode implements WithToolTip
{

	public class DefaultPropertyEditor {
		private final Logical _logTmp;
		private final DefaultProperty[] _properties;
		private final PanelLogModifierWithDelegates _panel;

		public DefaultPropertyEditor(Logical logTmp, PanelLogModifierWithDelegates panel, DefaultProperty... properties) {
			_logTmp = logTmp;
			_properties = properties;
			_panel = panel;
		}

		public Logical getLogTmp() {
			return _logTmp;
		}

		public DefaultProperty[] getProperties() {
			return _properties;
		}

		public PanelLogModifierWithDelegates getPanel() {
			return _panel;
		}
	}

	/**
	 * proprietes par defaut dans ce mode.
	 */
	protected final Map<Class<? extends Logical>, Map<String, DefaultProperty>> _defaultProperties;

	/**
	 * editeurs utilises pour ce mode.
	 */
	protected final List<DefaultPropertyEditor> _defaultValueEditors;

	/**
	 * option affectee a ce mode.
	 */
	protected final Map<String, DefaultOption> _defaultOptions;

	/**
	 * lois disponibles pour ce mode.
	 * la cle 0 donne la liste globale pour ce mode.
	 * val doit etre unique (d'ou l'usage d'un Set).
	 */
	protected final Map<Integer, Set<Integer>> _availableLaws;

	/**
	 * cle de description de ce mode.
	 */
	private final String _descKey;

	/**
	 * cle de tooltip de ce mode.
	 */
	private final String _tipKey;

	/**
	 * definition de la cle de l'option contextuelle utilisee pour ce mode.
	 */
	private final String _optKey;

	public UseMode(String descKey, String tipKey, String optKey)
	{
		_defaultProperties = new LinkedHashMap<>();
		_defaultValueEditors = new ArrayList<>();
		_defaultOptions = new LinkedHashMap<>();
		_availableLaws = new LinkedHashMap<>();
		_tipKey = tipKey;
		_descKey = descKey;
		_optKey = optKey;
	}

	/**
	 * Subclasses are expected to call this first and then register their defaults, so a second
	 * define starts again from empty maps.
	 */
	public void define()
	{
		_defaultProperties.clear();
		_defaultValueEditors.clear();
		_defaultOptions.clear();
		_availableLaws.clear();
	}

	public final String getToolTipKey()
	{
		return _tipKey;
	}

	@Override
	public final String getToolTip()
	{
		return ResCvt.getString(_tipKey);
	}

	public final String getDescKey()
	{
		return _descKey;
	}

	@Override
	public final String toString()
	{
		return ResCvt.getString(_descKey);
	}

	public String getDocDescription()
	{
		return getToolTip();
	}
	
	/**
	 * recherche la valeur de la propriete du log,
	 * en effet, les valeurs des logicals ne sont pas stockees!
	 * elles sont converti en values des options.
	 * @param log
	 * @param key
	 * @return
	 */
	public final Object getProperty(Logical log, String key)
	{
		@SuppressWarnings("unchecked")
		Class<? extends Logical> cl = (Class<? extends Logical>) log.getClass();
		// Values come from the document options because logical values are not stored; without a
		// default or a document the result is null.
		DefaultProperty prop = getDefaultPropertyForAssignable(cl,key);
		if ( prop == null )
		{
			// pas de default choisi pour ce mode pour cette property.
			return null;
		}
		Document doc = Appl.getAppl().getDocument();
		if ( doc == null ) return null;
		Object optValue =  doc.getDocOptions().getProperty(prop.getOptKey(), prop.getOptID());
		return prop.convertOptionToLogProp(optValue);
	}

	/**
	 * recherche la property pour le logicals de la classe donnee.
	 * dans le cas ou rien n'est trouvee, recherche la property dans les defauts,
	 * ceci afin de respecter l'heritage.
	 * @param cl
	 * @param propKey
	 * @return
	 */
	public final DefaultProperty getDefaultPropertyForAssignable(Class<? extends Logical> cl, String propKey)
	{
		Map<String, DefaultProperty> props = _defaultProperties.get(cl);
		if ( (props != null) && (props.get(propKey) != null) )
		{
			return props.get(propKey);
		}
		Class<?> parent = cl.getSuperclass();
		// The search climbs superclasses until it reaches Logical itself, whose entries act as
		// defaults for every logical; a class closer to the given one takes precedence.
		if ( Logical.class.equals(parent) )
		{
			props = _defaultProperties.get(parent);
			if ( (props != null) && (props.get(propKey) != null) )
			{
				return props.get(propKey);
			}
			return null;
		}
		return getDefaultPropertyForAssignable((Class<? extends Logical>) parent, propKey);
	}
	
	/**
	 * recherche l'ensemble des proprietes concernant les logicals de la classe donnee ou par defaut.
	 * @param cl
	 * @param childProps
	 * @return
	 * 
	 * NB. seul les proprietes non encore definie (deeper) seraont incluse
	 */
	public final Collection<DefaultProperty> getDefaultPropertiesForAssignable(Class<? extends Logical> cl, Map<String, DefaultProperty> childProps)
	{
		Map<String, DefaultProperty> props = _defaultProperties.get(cl);
		if ( (props != null) )
		{
			// The closest class wins: a key already collected from a subclass is never replaced by
			// a parent entry.
			props.forEach((k,v) -> { if (!childProps.containsKey(k)) { childProps.put(k,v); }});
		}
		Class<?> parent = cl.getSuperclass();
		if ( Logical.class.equals(parent) )
		{
			props = _defaultProperties.get(parent);
			if ( props != null )
			{
				props.forEach((k,v) -> { if (!childProps.containsKey(k)) { childProps.put(k,v); }});
			}
			return childProps.values();
		}
		return getDefaultPropertiesForAssignable((Class<? extends Logical>) parent, childProps);
	}
	
	public final Collection<DefaultProperty> getDefaultProperties()
	{
		final Set<DefaultProperty> props = new HashSet<>();
		_defaultProperties.values().forEach((m) -> { props.addAll(m.values()); });
		return props;
	}
	
	/**
	 * verifie si on peut modifier la propriete pour le logical, ie
	 * apres les verification, si la valeur lock est differente de
	 * la valeur du logical...
	 * on autorise la modification de la valeur si :
	 * - aucun defaut pour lui
	 * - pas de verouillage
	 * - sinon si la nouvelle valeur est differente de la valeur du defaut.
	 * @param log
	 * @param key
	 * @param newValue
	 * @return si la valeur peut etre modifiee.
	 */
	public final boolean isPropertyToModify(Logical log, String key, Object newValue)
	{
		DefaultProperty prop = getDefaultPropertyForAssignable(log.getClass(),key);
		if ( prop == null )
		{
			// pas de default choisi pour ce mode pour cette property.
			// ou pas de value dans le doc
			return true;
		}
		if ( prop.isLockedForLog() )
		{
			return false;
		}
		// With no default, or no value in the document, the change is allowed; a property locked
		// for logicals is always refused.
		return prop.isPropertyToModify(log, newValue,false);
	}

	/**
	 * Cette fonction est utilisee pour charger le document.
	 * elle permet d'associer la valeur du log si elle est differente
	 * de celle definie en option ou par le mode ou d'obtenir celle de
	 * la valeur par defaut du mode si le log n'est pas encore defini 
	 * et que la valeur option n'est pas non plus definie
	 * on utilise pour cela la cle d'option specifique au mode.
	 * @param doc
	 */
	public final Object getDefaultOr(Document doc, Class<? extends Logical> cl, String key, Object defaultValue)
	{
		DefaultProperty prop = getDefaultPropertyForAssignable(cl,key);
		if ( prop == null )
		{
			// pas de default choisi pour ce mode pour cette property.
			return defaultValue;
		}
		Object modeValue = prop.getInitValue();
		// Without a document the mode's initial value is returned; with one, the document option
		// wins, even when it is unset.
		if ( doc == null ) return modeValue;

		Object optValue =  doc.getDocOptions().getProperty(prop.getOptKey(), prop.getOptID());
		return prop.convertOptionToLogProp(optValue);
	}
	
	protected final void addDefaultProperty(DefaultProperty value)
	{
		assert (EventQueue.isDispatchThread());
		Map<String, DefaultProperty> props = _defaultProperties.computeIfAbsent(value.getLogClass(),(k) -> new HashMap<>());
		props.put(value.getPropKey(), value);
	}
	
	protected final DefaultProperty getDefaultProperty(Class<? extends Logical> cl, String propKey)
	{
		// Throws NullPointerException when no property was registered for this exact class; the
		// superclass chain is not searched.
		return _defaultProperties.get(cl).get(propKey);
	}

	public final List<DefaultPropertyEditor> getDefaultValueEditors()
	{
		return _defaultValueEditors;
	}

	public final Collection<DefaultOption> getDefaultOptions()
	{
		return _defaultOptions.values();
	}

	public final Collection<Integer> getAvailableLaws()
	{
		// Key 0 holds the global list of laws; this is null until a subclass registers it.
		return _availableLaws.get(0);
	}

	public final DefaultOption getOption( String optFullID)
	{
		return _defaultOptions.get(optFullID);
	}
	
	protected final void addDefaultValueEditor(DefaultPropertyEditor editor)
	{
		assert (EventQueue.isDispatchThread());
		_defaultValueEditors.add(editor);
	}

	protected final void addDefaultOption(DefaultOption defaultOption)
	{
		assert (EventQueue.isDispatchThread());
		_defaultOptions.put(defaultOption.getOptKeyID(),defaultOption);
	}

	/**
	 * methode d'application/activation sur le document lui-meme.
	 * elle doit realiser la verification des logicals 
	 * (pas celle des options du document).
	 * @param appl
	 */
	public void apply(Appl appl)
	{
		// rien par defaut
	}

	/**
	 * methode de reinitialisation suite a une non activation (quand).
	 * les proprietes verrouillees sont reinitialiser dans le document.
	 * @param appl
	 */
	public void reset(Appl appl)
	{
		// rien par defaut
	}

	/**
	 * retourne la cle option de ce mode.
	 */
	public final String getOptKey()
	{
		return _optKey;
	}
	
	/**
	 * verifie qu'on peut realise l'activation de ce mode.
	 * doc est null si aucun document associe.
	 * @param doc
	 * @param diffs
	 * @return
	 */
	public boolean canBeActive(Document doc, GRIFMessages diffs)
	{
		// on peut activer
		return true;
	}

	/**
	 * Definition dans les options par defaut du document des proprietes
	 * des logicals de ce mode ainsi que des options de ce mode.
	 */
	public void defineDefaultProperties(OptionManager optionManager)
	{
		assert (EventQueue.isDispatchThread());

		// Property defaults are written to the option tools of type 2, under this mode's option
		// key.
		final int	optionType = 2;

		OptionsTools opts = (OptionsTools)optionManager.getOptionProvider().getOptionsTools(optionType);
		String optKey = getOptKey();
		_defaultProperties.forEach((cl,props) -> {
			props.forEach((propKey,propEntry) -> {
				propEntry.setOptKey(optKey);
				String optID = propEntry.getOptID();
				Object logValue = propEntry.getInitValue();
				Object optValue = propEntry.convertLogPropToOption(logValue);
				// A property whose initial value converts to null is given no default option.
				if ( optValue == null ) return;
				opts.defineProperty(optKey, optID, optValue);
			});
		});

		_defaultOptions.forEach((key,value) -> {
			OptionItem useModeItem = value.getOptionItem();
			OptionsTools optsOfValue = (OptionsTools)optionManager.getOptionProvider().getOptionsTools(useModeItem.getOptionType());
			optsOfValue.defineProperty(useModeItem.getKey(),useModeItem.getID(),value.getValue());
		});
	}

	/**
	 * retourne true si l'option passey en parametre est le mode courant
	 * (fonction statique d'aide...).
	 */
	protected static boolean isCurrent(Document doc, String optKey)
	{
		UseMode mode = getMode(doc);
		return optKey.equals(mode.getOptKey());
	}

	/**
	 * retourne le use mode actif (connu par l'appli).
	 * @param doc
	 * @return
	 */
	public static UseMode getMode(Document doc)
	{
		CentralisedUseMode modeManager = Appl.getAppl().getCentralisedUseMode();
		// During loading the system mode overrides the choice stored in the document.
		if ( modeManager.getMode() == UseModeSystem.get() )
		{
			return modeManager.getMode();
		}
		if ( doc != null )
		{
			String mode = (String)doc.getDocOptions().getProperty(
					"UseMode",
					"UseModeChoice");

			return modeManager.valueOf(mode);
		}
		return modeManager.getMode();
	}

	public void applyModifications(Document doc, Logical logical)
	{
		UseModeLogPropManager.applyModifications(doc, logical);
	}

	/**
	 * applique les options de ce mode aux options d'un nouveau document.
	 */
	public void applyOnCreateDoc(OptionsTools opts)
	{
		for ( DefaultOption option : getDefaultOptions() )
		{
			opts.setProperty(option.getDocOptKey(), option.getDocOptID(), option.getValue());
		}
	}

	/**
	 * verification supplementaire des logicals
	 * notes: a verifier avec les options du doc.
	 * mess est rempli en cas d'incoherence.
	 * @param doc
	 * @param logs
	 * @param mess
	 * @param opts
	 * @return
	 */
	public boolean verifyLogicalsMode(Document doc, Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts)
	{
		return true;
	}

	/**
	 * reinitialise les options verrouillees.
	 * on s'appuie sur valueBeforeModeApplyed
	 * @param mOpts
	 */
	public void resetOptionsBeforeLock(OptionsToolsInterface mOpts)
	{
		getDefaultOptions().forEach( p -> {
			if ( p.isLocked() )
			{
				// With no option tools nothing is restored; a null previous value means the option
				// was unset before the mode, so it is removed again.
				if (mOpts == null)
					return;
				Object prevValue = p.getValueBeforeModeApplyed();
				if ( prevValue == null )
				{
					mOpts.removeProperty(p.getDocOptKey(), p.getDocOptID());
				}
				else
				{
					mOpts.setProperty(p.getDocOptKey(), p.getDocOptID(), prevValue);
				}
			}
		});
	}

}
