package Petro.Planning.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Option.OptionsTools;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfigurator;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Panneau des options d'affichage d'un planning : l'apparence (bord, fond, trait) des périodes,
 * une configuration par clef de la catégorie "Display" des options du document.
 * <p>
 * Le panneau travaille sur une copie des options ({@link #_opts}), renseignée par l'appelant avant
 * l'affichage ; l'appelant applique cette copie au document après validation. Les sous-classes
 * donnent les clefs éditées par {@link #getDisplayKeys()} et leurs libellés par
 * {@link #getDisplayLabel(int)}.
 */
@SuppressWarnings("serial")
public abstract class CvtPanelEditPlanningOptions extends BoxDialogEXPanel {

	/** Catégorie des options d'apparence. */
	public static final String OPTION_DISPLAY = "Display";

	/** Options éditées (copie des options du document). */
	public OptionsTools _opts = null;

	private final List<ShapePaintConfigurator> _configurators = new ArrayList<>();

	public CvtPanelEditPlanningOptions() {
		super();
	}

	/** @return les clefs (catégorie "Display") des apparences éditées */
	protected abstract String[] getDisplayKeys();

	/** @return le libellé de l'apparence d'indice idx */
	protected abstract String getDisplayLabel(int idx);

	@Override
	public void doCreate() {
		String[] keys = getDisplayKeys();
		for (int i = 0; i < keys.length; i++) {
			ShapePaintConfigurator conf = new ShapePaintConfigurator(true);
			conf.setBorder(BorderFactory.createTitledBorder(getDisplayLabel(i)));
			_configurators.add(conf);
			add(conf, new GBC(0, i).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		}
	}

	@Override
	public void copyToCtrl() {
		String[] keys = getDisplayKeys();
		// Bounded by both the key count and the configurator count, so keys added after doCreate
		// are skipped instead of indexing past the list.
		for (int i = 0; i < keys.length && i < _configurators.size(); i++) {
			ShapePaintConfigurator conf = _configurators.get(i);
			Object value = _opts == null ? null : _opts.getProperty(OPTION_DISPLAY, keys[i]);
			// The value is cloned, so edits in the controls never touch the document's object or
			// the shared default until copyFromCtrl writes them back.
			ShapePaintConfiguration config = value instanceof ShapePaintConfiguration
					? ((ShapePaintConfiguration) value).clone()
					: ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION.clone();
			conf._configuration = config;
			conf.copyToCtrl();
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// With no options to write into, the edits in the controls are dropped.
		if (_opts == null) {
			return;
		}
		String[] keys = getDisplayKeys();
		for (int i = 0; i < keys.length && i < _configurators.size(); i++) {
			ShapePaintConfigurator conf = _configurators.get(i);
			conf.copyFromCtrl();
			// The configurator's own object is stored; the next copyToCtrl gives the configurator
			// a fresh clone, so the stored object is not edited again.
			_opts.setProperty(OPTION_DISPLAY, keys[i], conf._configuration);
		}
	}
}
