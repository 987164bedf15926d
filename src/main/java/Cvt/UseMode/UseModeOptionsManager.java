package Cvt.UseMode;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Bean.CvtPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

/**
 * Utility class that allows the System to show UseMode options in the different option tabs and to manage
 * the different changes that can occurred.
 * 
 * 
 */
public class UseModeOptionsManager implements OptionsToolsListener
{
	private final CentralisedUseMode _centralisedMode;

	private final UseModeLogPropManager _logManager;

	/**
	 * Reference Document (for new Document options)
	 */
	private Document _doc;

	/**
	 * @param modeManager
	 * @param logManager
	 */
	public UseModeOptionsManager(CentralisedUseMode modeManager, UseModeLogPropManager logManager)
	{
		super();
		_centralisedMode = modeManager;
		this._logManager = logManager;
		// Registers on the application options for the whole lifetime of this object. Document
		// options are tracked separately in changeDocument.
		Appl.getAppl().getApplOptions().addOptionsToolsListener(this);
	}

	public void changeDocument(Document doc)
	{
		// The listener is moved from the previous document's options to the new one's, so events
		// are never received from two documents at once.
		if (_doc != null)
			_doc.getDocOptions().removeOptionsToolsListener(this);
		_doc = doc;
		if (_doc != null)
			_doc.getDocOptions().addOptionsToolsListener(this);
	}

	private final Collection<CvtPair<OptionToolsInterface, OptionToolsInterface>> _optionsChanged = new ArrayList<>();

	/**
	 * {@inheritDoc}
	 *
	 * @see Util.Appl.Option.OptionsToolsListener#optionChanged(Util.Appl.Option.OptionToolsInterface, Util.Appl.Option.OptionToolsInterface)
	 */
	@Override
	public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		// A change of the mode choice itself reapplies the whole mode at once. Changes to any key
		// that belongs to an available mode are queued until doAfterOptionChanged runs.
		if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "UseMode", "UseModeChoice"))
		{
			this.applyChanded();
		}
		else if (this.concernProperty(oldOpt, newOpt))
		{
			_optionsChanged.add(new CvtPair<>(oldOpt, newOpt));
		}
	}

	/**
	 * Apply the option changes collected since the last call.
	 */
	public void doAfterOptionChanged(OptionProvider provider, OptionsTools oldOpt,
			@SuppressWarnings("exports") OptionsTools newOpt)
	{
		// The queue is replayed in arrival order and then emptied, so each change is applied once
		// per batch.
		_optionsChanged.forEach(e -> this.doAfterOptionChanged(provider, e.getE1(), e.getE2()));
		_optionsChanged.clear();
	}

	/**
	 * @param provider
	 * @param oldOpt
	 * @param newOpt
	 */
	private void doAfterOptionChanged(OptionProvider provider, OptionToolsInterface oldOpt,
			@SuppressWarnings("exports") OptionToolsInterface newOpt)
	{
		UseMode mode = this._centralisedMode.getMode();
		DefaultProperty property = this.getConcernedProperty(mode, oldOpt, newOpt);
		// Logical properties are updated only when the provider is a Document, while option
		// defaults are still written back for any provider.
		if (provider != null && property != null && provider instanceof Document)
			this._logManager.applyChanded((Document) provider, property, newOpt);
		DefaultOption option = getConcernedOption(mode, oldOpt, newOpt);
		if (option != null)
			applyChandedOnDoc(provider, option, newOpt.getProperty());

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see Util.Appl.Option.OptionsToolsListener#optionsChanged()
	 */
	@Override
	public void optionsChanged()
	{
		this.applyChanded();
	}


	/**
	 * @param oldOpt
	 * @param newOpt
	 * @return
	 */
	private boolean concernProperty(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		// A change is relevant when either the old or the new option carries the key of an
		// available mode, so removals count as well as additions.
		for (UseMode m : this._centralisedMode.getAvailableModes())
		{
			if (newOpt != null && m.getOptKey().equals(newOpt.getKey()))
				return true;
			if (oldOpt != null && m.getOptKey().equals(oldOpt.getKey()))
				return true;
		}
		return false;
	}

	private DefaultProperty getConcernedProperty(UseMode m, OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		for (DefaultProperty prop : m.getDefaultProperties())
		{
			if (OptionToolsInterface.concernProperty(oldOpt, newOpt, prop.getOptKey(), prop.getOptID()))
				return prop;
		}
		return null;
	}

	/**
	 * @param mode
	 * @param oldOpt
	 * @param newOpt
	 * @return
	 */
	public DefaultOption getConcernedOption(UseMode mode, OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		// The new option is checked before the old one, so a rename resolves to the option under
		// its new key.
		if (newOpt != null && mode.getOptKey().equals(newOpt.getKey()))
			return mode.getOption(OptionsTools.getfullID(newOpt.getKey(), newOpt.getID()));
		if (oldOpt != null && mode.getOptKey().equals(oldOpt.getKey()))
			return mode.getOption(OptionsTools.getfullID(oldOpt.getKey(), oldOpt.getID()));
		return null;
	}

	/**
	 * Apply modifications of user mode preferences
	 */
	void applyChanded()
	{
		this._centralisedMode.applyChanged();
	}

	/**
	 * Apply modifications of user mode preferences
	 * 
	 * @param doc Document
	 */
	void applyChanded(UseMode mode, Document doc)
	{
		if (doc == null)
			return;
		this.setLockedValues(mode, optType -> doc.getOptionsTools(optType));
	}

	/**
	 * @param mode
	 * @param getOpts
	 */
	public static void setLockedValues(UseMode mode, Function<Integer, OptionsToolsInterface> getOpts)
	{
		mode.getDefaultOptions().forEach(p -> {
			OptionsToolsInterface opts = getOpts.apply(p.getOptionItem().getOptionType());
			// For a locked option, the document's current value is saved first and then
			// overwritten with the value stored under the mode key. An unlocked option only copies
			// the document value into the mode's own item.
			if (p.isLocked())
			{
				p.setValueBeforeModeApplyed(opts.getProperty(p.getDocOptKey(), p.getDocOptID()));
				applyChandedOnDoc(opts, p, opts.getProperty(mode.getOptKey(),
						DefaultOption.getOptId(p.getDocOptKey(), p.getDocOptID())));
			}
			else
				opts.defineProperty(p.getOptionItem().getKey(), p.getOptionItem().getID(),
						opts.getProperty(p.getDocOptKey(), p.getDocOptID()));
		});
	}

	private static void applyChandedOnDoc(OptionProvider provider, DefaultOption option, Object newValue)
	{
		if (provider == null || option == null)
			return;
		int optionType = option.getOptionItem().getOptionType();
		OptionsToolsInterface opts = provider.getOptionsTools(optionType);
		applyChandedOnDoc(opts, option, newValue);
	}


	private static void applyChandedOnDoc(OptionsToolsInterface opts, DefaultOption option, Object newValue)
	{
		opts.defineProperty(option.getDocOptKey(), option.getDocOptID(), newValue);
	}


	/**
	 * @param optionManager
	 * @param applOptions
	 * @param docDefaultOptions
	 * @param possibleModes
	 */
	public void defineOptionsTab(OptionManager optionManager,
			OptionsTools applOptions,
			OptionsTools docDefaultOptions, UseMode... possibleModes)
	{
		if (possibleModes == null)
			return;
		for (UseMode mode : possibleModes)
			mode.defineDefaultProperties(optionManager);
		// A non-null result is assumed to hold at least two modes, since elements 0 and 1 are
		// read.
		UseMode[] orderedModes = OptionItemUseModeCheckBox.getOrderedUseMode(possibleModes);
		if (orderedModes != null)
		{
			// Type 2 is used for the shared use-mode tab. The single-mode branch below writes into
			// the type 1 options tools instead.
			int optionType = 2;
			optionManager.setTabDescription("OPTION_TAB_004_USEMODE", "OPTION_OPTION_USEMODE_DESC");
			OptionItem optUseMode = new OptionItemUseModeCheckBox(optionManager, optionType, orderedModes[0],
					orderedModes[1]);
			optionManager.addOption(optUseMode, orderedModes[0].getOptKey(), true);

		}
		else if (possibleModes.length > 1)
		{
			int optionType = 2;
			optionManager.setTabDescription("OPTION_TAB_004_USEMODE", "OPTION_OPTION_USEMODE_DESC");
			OptionItem optUseMode = new OptionItemUseModeCombo(optionManager, optionType, possibleModes);
			optionManager.addOption(optUseMode, possibleModes[0].getOptKey(), true);
		}
		else if (possibleModes.length > 0)
		{
			int optionType = 1;
			OptionsTools opts = (OptionsTools) optionManager.getOptionProvider().getOptionsTools(optionType);
			// With a single mode, no choice is shown. The mode is fixed in the options, and each
			// of its defaults is applied straight away.
			opts.defineProperty("UseMode", "UseModeChoice", possibleModes[0].getOptKey());
			UseMode mode = possibleModes[0];
			mode.getDefaultOptions().forEach(e -> {
				OptionItem useModeItem = e.getOptionItem();
				useModeItem.getKey();
				String docOptKeyId = useModeItem.getID();
				// The item ID encodes the external document option as a key and ID pair. Items
				// with no matching external option are skipped.
				String[] optsKeyId = DefaultOption.getDocOptKeyID(docOptKeyId);
				OptionItem externalOptionItem = optionManager.getOptionItem(optsKeyId[0], optsKeyId[1]);
				if (externalOptionItem == null)
					return;
				// Locked options are hidden from the user, so they can only change through the
				// mode.
				externalOptionItem.setVisible(!e.isLocked());
				applyChandedOnDoc(optionManager.getOptionProvider(), e, e.getValue());
			});
		}
	}

	/**
	 * Clear the pending option changes.
	 */
	public void clearOptions()
	{
		_optionsChanged.clear();
	}
}
