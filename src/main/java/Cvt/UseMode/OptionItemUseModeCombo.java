package Cvt.UseMode;

import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemWithDoc;
import Cvt.Option.OptionManager;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Xml.XMLEscape;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choix du mode d'utilisation du document (option UseMode$UseModeChoice, valeur : la cle d'option du
 * mode) dans une liste, avec, sous le choix, les options et les proprietes par defaut du mode choisi
 * ({@link OptionItemUseModeDelegate}).
 */
public class OptionItemUseModeCombo extends OptionItem implements OptionItemWithDoc
{
	/** Onglet des modes d'utilisation. */
	public static final String USEMODE_TAB = "OPTION_TAB_004_USEMODE";

	protected final OptionManager _optionManager;
	protected final UseMode[] _modes;
	/** Panneaux et editeurs de chaque mode. */
	protected final OptionItemUseModeDelegate _delegate;

	/** Panneaux des modes, un seul visible. */
	protected JPanel _cards;
	/** Mode choisi. */
	protected UseMode _selectedMode;
	/** Les panneaux des modes ont deja ete construits une fois. */
	private boolean _panelsCreated = false;
	/** Changement du choix par programme : pas de changement de mode. */
	private boolean _adjusting = false;

	/**
	 * @param optionManager le gestionnaire des options
	 * @param optionType le type d'option du choix
	 * @param modes les modes proposes, le premier par defaut
	 */
	public OptionItemUseModeCombo(OptionManager optionManager, int optionType, UseMode... modes)
	{
		// Tab, option type, label key, then key "UseMode" and ID "UseModeChoice" under which the
		// chosen mode's key is stored.
		super(USEMODE_TAB, optionType, "OPTION_OPTION_USEMODE", "UseMode", "UseModeChoice");
		_optionManager = optionManager;
		_modes = modes;
		_delegate = new OptionItemUseModeDelegate(optionManager);
	}

	// === Choix du mode ===

	/**
	 * @return le composant de choix du mode
	 */
	protected JComponent createChooser()
	{
		JComboBox<UseMode> combo = new JComboBox<UseMode>(_modes);
		combo.setEditable(false);
		combo.addActionListener(e -> chooserChanged());
		return combo;
	}

	/**
	 * @return le mode choisi dans le composant de choix
	 */
	protected UseMode getChooserMode()
	{
		return (UseMode) ((JComboBox<?>) _optionComponent).getSelectedItem();
	}

	/**
	 * Montre un mode dans le composant de choix.
	 */
	protected void selectInChooser(UseMode mode)
	{
		((JComboBox<?>) _optionComponent).setSelectedItem(mode);
	}

	/**
	 * Le choix a change : le mode choisi est applique aux panneaux.
	 */
	protected final void chooserChanged()
	{
		// setSelectedItem on a combo fires an ActionEvent. setComponentValue sets _adjusting and
		// then calls changeMode itself, so the mode is applied only once.
		if (_adjusting)
			return;
		UseMode mode = getChooserMode();
		if (mode != null)
			changeMode(mode);
	}

	/**
	 * Quitte le mode choisi (ses options verrouillees reprennent leur valeur) et montre les options
	 * et proprietes du nouveau mode.
	 */
	protected void changeMode(UseMode mode)
	{
		OptionsToolsInterface opts = getOptionsTools();
		// Only leaving a different mode resets it, so choosing the same mode again keeps the
		// edited values. Without options tools, nothing is reset or initialised.
		if (_selectedMode != null && _selectedMode != mode && opts != null)
			_delegate.resetMode(_selectedMode, opts);
		_selectedMode = mode;
		// _cards is null until initPanel runs; initPanel then shows _selectedMode itself.
		if (_cards != null)
			((CardLayout) _cards.getLayout()).show(_cards, mode.getOptKey());
		if (opts != null)
			_delegate.initForMode(getAppl(), opts, mode);
	}

	/**
	 * @return le mode de cle d'option donnee, ou le premier mode
	 */
	protected UseMode valueOf(Object optKey)
	{
		for (UseMode m : _modes)
		{
			if (m.getOptKey().equals(optKey))
				return m;
		}
		// An unknown or null key falls back to the first mode. null is returned only when there
		// are no modes, and setComponentValue then does nothing.
		return _modes.length > 0 ? _modes[0] : null;
	}

	// === Panneau ===

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel(new BorderLayout());
		_optionComponent = createChooser();
		JPanel north = new CvtJPanel();
		JLabel lbl = new JLabel(ResCvt.getString(_labelName));
		north.add(lbl, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));
		north.add(_optionComponent, new GBC(1, 0).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
		_panel.add(north, BorderLayout.NORTH);

		_cards = new JPanel(new CardLayout());
		for (UseMode mode : _modes)
		{
			// The last argument is true only during the first initPanel call; later calls rebuild
			// the panel with it false.
			_delegate.createUseModePanel(mode, _optionProvider, !_panelsCreated);
			_cards.add(_delegate.getConfigComponents().get(mode), mode.getOptKey());
		}
		_panelsCreated = true;
		_panel.add(_cards, BorderLayout.CENTER);
		if (_selectedMode != null)
			((CardLayout) _cards.getLayout()).show(_cards, _selectedMode.getOptKey());
	}

	@Override
	public String getToolTip()
	{
		return ResCvt.getString("OPTION_OPTION_USEMODE_DESC");
	}

	// === Valeur ===

	@Override
	public Object getComponentValue()
	{
		// The stored value is the mode's option key, which valueOf maps back to the mode.
		return _selectedMode == null ? null : _selectedMode.getOptKey();
	}

	@Override
	protected void setComponentValue(Object val)
	{
		UseMode mode = valueOf(val);
		if (mode == null)
			return;
		// _adjusting is reset in finally: if the chooser threw, it would otherwise ignore every
		// later user change.
		_adjusting = true;
		try
		{
			selectInChooser(mode);
		}
		finally
		{
			_adjusting = false;
		}
		changeMode(mode);
	}

	@Override
	public void verify() throws DialogException
	{
		if (_selectedMode != null)
			_delegate.verify(getAppl(), _selectedMode);
	}

	/**
	 * Enregistre les valeurs du mode choisi, puis le choix du mode.
	 */
	@Override
	public boolean saveProperty()
	{
		OptionsToolsInterface opts = getOptionsTools();
		// Saves nothing and returns false when there are no options tools or no mode has been
		// chosen yet.
		if (opts == null || _selectedMode == null)
			return false;
		// The chosen mode's values are saved before the choice itself, which super.saveProperty
		// stores under UseMode$UseModeChoice.
		_delegate.saveProperty(opts, _selectedMode);
		return super.saveProperty();
	}

	// === Documentation ===

	/**
	 * @return la documentation des modes proposes, en elements de liste DocBook
	 */
	@Override
	public String getDocDescription()
	{
		StringBuilder sb = new StringBuilder();
		for (UseMode mode : _modes)
		{
			sb.append("      <listitem> <para>\n");
			// Names and descriptions are escaped because they are inserted into DocBook XML.
			sb.append("        <guilabel>").append(XMLEscape.toXML(mode.toString())).append("</guilabel>");
			sb.append(" : ").append(XMLEscape.toXML(mode.getDocDescription())).append("\n");
			sb.append("      </para> </listitem>\n");
		}
		return sb.toString();
	}
}
