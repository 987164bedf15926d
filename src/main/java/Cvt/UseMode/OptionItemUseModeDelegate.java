/*
 * Builds and drives the per-mode editing panels of an options dialog. createUseModePanel builds,
 * for one UseMode, a panel of its visible option items, grouped into titled sub-panels, above a
 * panel of logical-property editors, and records both in maps keyed by mode. initForMode loads
 * values into those components, verify checks them and copies them back, and saveProperty writes
 * them into an options store. All three read the maps filled by createUseModePanel, so a mode must
 * be created before they are called for it. applyMode hides or shows the matching option items
 * held by the option manager.
 */
package Cvt.UseMode;

import Cvt.Appl;
import Cvt.Box.Modifiers.ILogModifierWithRessource;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionManager;
import Cvt.Res.ResCvt;

import SIL.Ihm.UI.CmdRegisterForBox;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OptionItemUseModeDelegate {
    // contiennent les composants (valeurs) pour chaque mode.
    final Map<UseMode, JComponent> configComponents = new HashMap<>();

    // ces mpas contiennent les editeurs pour chaque mode.
    // Ils sont utilises pour la sauvegarde des valeurs selectionnees.
    final Map<UseMode, Collection<UseMode.DefaultPropertyEditor>> configLogEditors = new HashMap<>();
    /**
     * Maps each mode to its visible option items, keyed by the DefaultOption key ID; verify and
     * saveProperty walk exactly these items.
     */
    final Map<UseMode, Map<String, OptionItem>> configOptEditors = new HashMap<>();

    private final OptionManager optionManager;

    public OptionItemUseModeDelegate(OptionManager optionManager) {
	this.optionManager = optionManager;
    }

    public Map<UseMode, JComponent> getConfigComponents() {
	return configComponents;
    }

    public Map<UseMode, Map<String, OptionItem>> getConfigOptEditors() {
	return configOptEditors;
    }

    public Map<UseMode, Collection<UseMode.DefaultPropertyEditor>> getConfigLogEditors() {
	return configLogEditors;
    }

    public void createUseModePanel(UseMode mode, OptionProvider optProvider, boolean firstCreate) {
		JPanel panelEditOpts = new CvtJPanel();

		final Collection<DefaultOption> options = mode.getDefaultOptions();

		// On a repeated call for the same mode the existing map is reused, so entries added by an
		// earlier call stay in it.
		final Map<String, OptionItem> itemsForMode = configOptEditors.computeIfAbsent(mode,
				(k) -> new HashMap<>());
		final Map<String, JPanel> groups = new HashMap<String, JPanel>();

		// création des éléments modifiables pour le mode demandé
		int i = 0;
		for ( DefaultOption e : options) {
			final OptionItem item = e.getOptionItem();

			// Null or invisible items get no panel and no map entry, so they are never verified or
			// saved here.
			if ( (item != null) && item.isVisible()) {
				itemsForMode.put(e.getOptKeyID(), item);
			} else {
				continue;
			}

			item.setOptionProvider(optProvider);

			item.createPanel();

			final JPanel panel = item.getPanel();

			if ( panel != null ) {
				// Locked default options are still shown but cannot be edited.
				item.setEnabled(!e.isLocked());

				final String groupName = item.getGroupName();

				// A group's sub-panel is created on the group's first item, after a 10-pixel
				// spacer row, both on consecutive rows i. For example, if the first item is
				// grouped, the spacer takes row 0, the group row 1, and i becomes 2; items inside
				// the group use their own group index instead.
				if (groupName != null) {
					// ajout de l'element au sous panel
					JPanel groupPanel = groups.get(groupName);
					if (groupPanel == null) {
						groupPanel = new CvtJPanel();
						groupPanel.setBorder( BorderFactory.createTitledBorder(ResCvt.getString(groupName)));
						groupPanel.setToolTipText(ResCvt.getString(optionManager.getGroupDescription(groupName)));
						groups.put(groupName, groupPanel);

						panelEditOpts.add(Box.createRigidArea(new Dimension(0,10)), new GBC(0, i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0));
						panelEditOpts.add(groupPanel, new GBC(0,i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0));
					}
					final int idx = item.getGroupIdx();
					groupPanel.add(panel, new GBC(0,idx).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0));
				} else {
					// ajout dans le panel général
					panelEditOpts.add(panel, new GBC(0,i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0));
				}
			}
		}

		JComponent panelEditLogs = null;
		final List<UseMode.DefaultPropertyEditor> editors = mode.getDefaultValueEditors();
		// With two or more editors each panel becomes a tab; firstCreate chooses between building
		// a panel with doCreate and refreshing one already built.
		if ( editors.size() > 1 ) {
			JTabbedPane tabbedPane = new CvtJTabbedPane();
			editors.forEach( editor -> {
				final PanelLogModifierWithDelegates p = editor.getPanel();
				if (firstCreate) {
					p.doCreate();
				} else {
					p.refreshUI();
				}
				tabbedPane.add(p.getTitle(), p);
			} );
			panelEditLogs = tabbedPane;
		} else if ( editors.size() == 1 )
		{
			final UseMode.DefaultPropertyEditor editor = editors.iterator().next();
			final PanelLogModifierWithDelegates v = editor.getPanel();
			if (firstCreate) {
				v.doCreate();
			} else {
				v.refreshUI();
			}
			panelEditLogs = v;
		}
		else
		{
			// With no editors an empty panel fills the second row; having no components, it gets
			// no border below.
			panelEditLogs = new CvtJPanel();
		}

		// Titled borders are added only to sections that have content, so an empty section shows
		// no frame.
		if ( panelEditOpts.getComponentCount() > 0 )
		{
			panelEditOpts.setBorder(BorderFactory.createTitledBorder(
					ResCvt.getString("USEMODE_DEFINE_OPTIONS")));
		}
		if ( panelEditLogs.getComponentCount() > 0 )
		{
			panelEditLogs.setBorder(BorderFactory.createTitledBorder(
					ResCvt.getString("USEMODE_DEFINE_LOGPROPS")));
		}

		CvtJPanel panelMode = new CvtJPanel();
		// Only the editor row gets vertical weight, so it takes any spare height below the
		// options.
		panelMode.add(panelEditOpts, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0));
		panelMode.add(panelEditLogs, new GBC(0,1).setFill(GridBagConstraints.BOTH).setWeight(100.0, 100.0));

		configComponents.put(mode, panelMode);
		configLogEditors.put(mode, editors);
    }

    /**
     * The item ID is split by DefaultOption.getDocOptKeyID into a document option key and ID. The
     * item the option manager holds under them is shown or hidden and reloaded; if it has none,
     * nothing happens.
     */
    private void applyMode(OptionItem useModeItem, boolean visible) {
		final String docOptKeyId = useModeItem.getID();

		final String[] optsKeyId = DefaultOption.getDocOptKeyID(docOptKeyId);

		final OptionItem externalOptionItem = optionManager.getOptionItem(optsKeyId[0], optsKeyId[1]);
		if (externalOptionItem == null)
			return;
		externalOptionItem.setVisible(visible);
		
		externalOptionItem.initValue();
    }

    /**
     * Locked options are first restored in opts to their values from before the mode; then the
     * option items this mode hid are shown again.
     */
    public void resetMode(UseMode selMode, OptionsToolsInterface opts) {
	final Map<String, OptionItem> items = configOptEditors.get(selMode);
	selMode.resetOptionsBeforeLock(opts);
	items.forEach((k, v) -> applyMode(v, true));
    }

    // initialise les composants graphiques avec les valeurs du mode
    public void initForMode(Appl appl, OptionsToolsInterface opts, UseMode selMode) {
	// Each mode item reloads its value and hides its counterpart, so the option is edited in the
	// mode panel only.
	final Map<String, OptionItem> items = configOptEditors.get(selMode);
	items.forEach((k, v) -> {
	    v.initValue();
	    applyMode(v, false);	    
	});

	// Verrouillage des editeurs
	final Collection<UseMode.DefaultPropertyEditor> editors = configLogEditors.get(selMode);
	editors.forEach(editor -> {
	    // Option values are converted and written into the temporary logical with the system mode
	    // active. The previous mode is restored in finally, even if a conversion throws.
	    final Logical logTmp = editor.getLogTmp();
	    // initialisation des logicals
	    final UseMode old = appl.getCentralisedUseMode().setSystemValue();
	    try {
		for (DefaultProperty property : editor.getProperties()) {
		    final Object optValue;
		    optValue = opts.getProperty(property.getOptKey(), property.getOptID());
		    final Object logValue = property.convertOptionToLogProp(optValue);
		    // utilisation du mode systeme pour forcer la propriété
		    logTmp.setProperty(property.getPropKey(), logValue);
		}
	    } finally {
		// Ce mode n'est valable que lors d'un chargement de document.
		appl.getCentralisedUseMode().setValue(old);
	    }

	    // Mise à jour de l'ui
	    final PanelLogModifierWithDelegates panel = editor.getPanel();
	    // The panel edits only logTmp: it has no logical manager, no save on focus loss, and a
	    // command register over an empty CmdArray, so changes stay in logTmp until verify and
	    // saveProperty.
	    panel.setSaveOnFocusLoss(false); // sauvegarde réalisée manuelement 
	    panel.setLogical(logTmp);
	    panel.setLogicalManager(null);
	    panel.setCmdRegister(new CmdRegisterForBox(new CmdArray(null))); // forçage de l'utilisation d'un cmdRegister qui ne fait rien
	    panel.copyToCtrl();

	    // desactivation des proprietes verrouillees pour le mode
	    for (DefaultProperty property : editor.getProperties())
		if (property.isLockedForMode()) {
		    // A property locked for the mode keeps its loaded value but its modifier is disabled;
		    // a property with no modifier in the panel is skipped.
		    ILogModifierWithRessource modifier;
		    modifier = panel.getModifierForProp(property.getPropKey());

		    if (modifier != null) {
			modifier.setEnabled(false);
		    }
		}
	});

	// Initialisation des options
	if (!selMode.getDefaultOptions().isEmpty() && !selMode.getDefaultOptions().stream().anyMatch(defOpt -> defOpt.getValueBeforeModeApplyed() != null)) {
	    // re initialisation du ui avec le nouveau mode
	    final Function<Integer, OptionsToolsInterface> getOpts = optType -> opts;
	    UseModeOptionsManager.setLockedValues(selMode, getOpts);	    
	}
    }

    /**
     * Every option item is verified first, so a DialogException stops before any editor copies its
     * controls. The copies into logTmp run under the system mode, which is reset in finally.
     */
    public void verify(Appl appl, UseMode selMode) throws DialogException {
	final Map<String, OptionItem> items = getConfigOptEditors().get(selMode);
	for (OptionItem v : items.values()) {
	    v.verify();
	}

	final UseMode old = appl.getCentralisedUseMode().setSystemValue();
	try {
	    final Collection<UseMode.DefaultPropertyEditor> editors = getConfigLogEditors().get(selMode);
	    for (UseMode.DefaultPropertyEditor editor : editors) {
		editor.getPanel().copyFromCtrl();
	    }	    
	} finally {
	    appl.getCentralisedUseMode().setValue(old);
	}
    }

    // permet de recuperer les valeurs dans les composants graphiques
    public void saveProperty(OptionsToolsInterface opts, UseMode selMode) {
	final Map<String, OptionItem> items = getConfigOptEditors().get(selMode);
	for (OptionItem v : items.values()) {
	    v.saveProperty();
	}

	// Editor values are read from logTmp, converted to option form and stored under each
	// property's opt key and ID. Control edits made since the last verify have not reached logTmp
	// yet, so they are not saved.
	final Collection<UseMode.DefaultPropertyEditor> editors = getConfigLogEditors().get(selMode);
	for (UseMode.DefaultPropertyEditor editor : editors) {
	    final Logical logTmp = editor.getLogTmp();
	    for (DefaultProperty property : editor.getProperties()) {
		final Object logValue = logTmp.getProperty(property.getPropKey());
		final Object propValue = property.convertLogPropToOption(logValue);
		opts.setProperty(property.getOptKey(), property.getOptID(), propValue);
	    }
	}

    }

}
