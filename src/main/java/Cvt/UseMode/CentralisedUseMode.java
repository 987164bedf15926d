package Cvt.UseMode;

import Cvt.Appl;
import Cvt.CentralisedData;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionProvider;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.List;

public class CentralisedUseMode extends CentralisedData
{
    private Document _doc;
	private UseMode _currentMode;

	/**
	 * ce mode n'est actif que le temps de realiser le chargement du document
	 * par ailleurs on le considere comme le mode systeme.
	 */
	private final UseMode _systemMode;

	private UseMode _defaultMode;

	/**
	 * liste des modes possibles pour l'application.
	 */
	private final List<UseMode> _availableModes;

	/**
	 * gestionnaire des options contextuelles.
	 */
	private final UseModeOptionsManager _optionsManager;

	/**
	 * gestionnaire des proprietes contextuelles.
	 */
	private final UseModeLogPropManager _logsManager;

    /**
     * The system mode and both managers are built before setAvailableModes, so the current and
     * default modes are set before the constructor returns.
     */
    public CentralisedUseMode(UseMode... availableModes)
    {
    	super();
		_currentMode = null;
		_systemMode = UseModeSystem.get();
		_availableModes = new ArrayList<>( );
		_logsManager = new UseModeLogPropManager(this);
		_optionsManager = new UseModeOptionsManager(this, _logsManager);
		setAvailableModes(availableModes);
    }

    public void setAvailableModes(UseMode... availableModes)
    {
    	_availableModes.clear();

    	if (availableModes != null)
    	{
        	for ( UseMode m : availableModes )
        	{
        		_availableModes.add(m);
        	}
    	}
		// A null or empty argument falls back to UseModeDefault, so _defaultMode and _currentMode
		// are never left null by this method.
		_defaultMode = (availableModes != null && availableModes.length>0) ? availableModes[0] : UseModeDefault.get();
		_currentMode = _defaultMode;
    }

    public final UseMode getMode()
    {
    	return _currentMode;
    }

    public List<UseMode> getAvailableModes()
    {
    	return _availableModes;
    }

    public UseMode getDefaultMode()
    {
        return _defaultMode;
    }

	@Override
    public void setValue(Object value)
    {
		// Values that are not a UseMode, including null, are ignored and the current mode stays as
		// it was.
		if ( value instanceof UseMode )
		{
			_currentMode = (UseMode)value;
		}
    }

    /**
     * Switches to the system mode and returns the previous mode so the caller can restore it with
     * setValue, as the callers in OptionItemUseModeDelegate do in a finally block.
     */
    public UseMode setSystemValue()
    {
        UseMode old = _currentMode;
        setValue(_systemMode);
        return old;
    }

    /**
     * cette fonction est appelee apres le chargement system du document.
     * note: il n'y a aucun controle sur le droit ou la validite du chargement.
     * @param doc
     */
    public void changeDocument(Document doc)
    {
    	// The managers must see the new document before applyChanged reads its options.
    	_doc = doc;
    	_optionsManager.changeDocument(doc);
    	_logsManager.changeDocument(doc);
    	// gere un changement de Document
        UseMode old = setSystemValue();

        // Option ou log verrouillees
        if ( old != null )
        {
    		// The mode that was active before the switch to the system mode is reset on the
    		// application before the mode chosen in the new document's options is applied.
    		old.reset(Appl.getAppl());
        }
        applyChanged();
    }

    /**
     * cherche le UseMode associe a la cle d'option contextuelle.
     * retourne le mode par defaut si aucun mode ne correspond.
     * @param optKey
     * @return
     */
    public UseMode valueOf(String optKey)
    {
		// A null key, or a key matching no available mode, gives the default mode, so the result
		// is never null while _defaultMode is set.
		if ( optKey == null ) return _defaultMode;

		for ( UseMode m : _availableModes )
    	{
    		if ( m.getOptKey().equals(optKey) )
    		{
    			return m;
    		}
    	}
    	return _defaultMode;
    }

    /**
     * realise la definition des modes actifs.
     */
    public void defineModes() {
        for (UseMode m : _availableModes) {
            m.define();
        }
    }

    // active le mode choisi dans les options, apres confirmation des modifications
    void applyChanged()
    {
        // With no document the choice is read from the application options instead of the document
        // options.
        OptionsTools opts = _doc  != null ? _doc.getDocOptions() : Appl.getAppl().getApplOptions();

        String opt = (String)opts.getProperty("UseMode", "UseModeChoice");
		UseMode mode = valueOf(opt);
		if ( _currentMode != mode )
		{
			// Leaving the system mode, as after changeDocument, skips both confirmations: the
			// document's choice is applied without asking.
			if ( _currentMode != _systemMode )
			{
				GRIFMessages diffs = new GRIFMessages();
				if ( !mode.canBeActive(_doc, diffs) )
				{
					int ret= GRIFMessagesBox.showMessages(
										Appl.getAppl().getCurrentModal(),
										diffs, ResCvt.getString("USEMODE_LOG_MODIF_TITLE") );
					// A non-zero answer refuses the change: the stored choice is set back to the
					// current mode's key and listeners are notified so the option display matches
					// again.
					if ( ret != 0 )
					{
						// retour au mode en cours
						opts.setProperty("UseMode", "UseModeChoice",
										_currentMode.getOptKey());
						fireChangeState();
						return;
					}
				}
				// The same diffs list is reused, so messages from canBeActive are shown again here
				// if the user accepted the first box.
				_logsManager.getModifications(mode, _doc, diffs);
				if ( !diffs.isEmpty() )
				{
					int ret= GRIFMessagesBox.showMessages(
										Appl.getAppl().getCurrentModal(), diffs,
										ResCvt.getString("USEMODE_LOG_MODIF_TITLE"),
										ResCvt.getString("USEMODE_LOG_MODIF_INTRO") );
					if ( ret != 0 )
					{
						// retour au mode en cours
						opts.setProperty("UseMode", "UseModeChoice",
									_currentMode.getOptKey());
						fireChangeState();
						return;
					}
				}
			}
			// The old mode restores its locked options and document state before the new mode is
			// made current and applied.
			_currentMode.resetOptionsBeforeLock(opts);

			_currentMode.reset(Appl.getAppl());

			_currentMode = mode;

	      	// Option ou log verrouillees
	      	_currentMode.apply(Appl.getAppl());

	      	// Logical properties are handled before options, and listeners are notified only after
	      	// both.
	      	_logsManager.applyChanded(mode, _doc);

			_optionsManager.applyChanded(mode, _doc);

			fireChangeState();
		}
    }

    public void doAfterOptionChanged(OptionProvider provider, OptionsTools oldOpt, OptionsTools newOpt) {
    	_optionsManager.doAfterOptionChanged(provider, oldOpt, newOpt);
    }

    /**
     * reinitialise les options des modes.
     */
    public void clearOptions() {
    	_optionsManager.clearOptions();
    }

    /**
     * ajout d'un onglet dans la boite d'options pour tous les modes.
     * @param optionManager
     * @param applOptions
     * @param docDefaultOptions
     */
    public void defineOptionsTab(OptionManager optionManager, OptionsTools applOptions, OptionsTools docDefaultOptions)
    {
		// definition de l'onglet d'options
    	UseMode [] modes = getAvailableModes().toArray(new UseMode[0]);
    	_optionsManager.defineOptionsTab(optionManager, applOptions, docDefaultOptions, modes);
    }

}
