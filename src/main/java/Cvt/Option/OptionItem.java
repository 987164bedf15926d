package Cvt.Option;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>Description: Ancetre de tous les elements de la boite des options. Un element edite une
 * option (cle, ID) des options de son type ({@link #getOptionType()} : 1 = application,
 * 2 = document) fournies par son {@link OptionProvider}.</p>
 * <p>Le panneau de l'element est construit par {@link #createPanel()} (qui appelle
 * {@link #initPanel()} des sous-classes), la valeur est chargee dans le composant par
 * {@link #initValue()}, verifiee par {@link #verify()} et enregistree par {@link #saveProperty()}
 * au travers d'un {@link PropertyUtility}.</p>
 */
public abstract class OptionItem
{
	/** Valeur de la description de documentation non renseignee. */
	public static final String NO_DOC_DESCRIPTION = "...";

	/** Nom (cle de ressource) de l'onglet de l'element. */
	protected String _ongletName;
	/** Type d'option : 1 = application, 2 = document. */
	protected int _optionType;
	/** Cle de ressource du libelle. */
	protected String _labelName;
	/** Cle de l'option. */
	protected String _key;
	/** ID de l'option. */
	protected String _id;

	/** Panneau de l'element, cree par initPanel. */
	protected JPanel _panel;
	/** Composant principal d'edition de la valeur, cree par initPanel. */
	protected JComponent _optionComponent;
	/** Fournisseur des options editees. */
	protected OptionProvider _optionProvider;

	/** Cle de ressource de la description (documentation et bulle d'aide). */
	protected String _docDescription = NO_DOC_DESCRIPTION;
	/** Groupe (cle de ressource) de l'element dans son onglet, ou null. */
	protected String _groupName;
	/** Position de l'element dans son groupe. */
	protected int _groupIdx;

	/** Element visible dans la boite des options. */
	protected boolean _visible = true;
	/** Element modifiable. */
	protected boolean _enabled = true;

	/** Lecture et ecriture de la valeur dans les options. */
	private PropertyUtility _propertyUtility;

	/**
	 * @param ongletName Nom de l'onglet dans l'ecran des options ou doit etre ajoute l'item
	 * @param optionType Type d'option (1 = application, 2 = document)
	 * @param labelName Le texte du label du composant principal
	 * @param key Cle de l'option
	 * @param id ID de l'option
	 */
	public OptionItem(String ongletName, int optionType, String labelName, String key, String id)
	{
		_ongletName = ongletName;
		_optionType = optionType;
		_labelName = labelName;
		_key = key;
		_id = id;
	}

	// === Methodes a definir ===

	/**
	 * Cree _panel et _optionComponent.
	 */
	public abstract void initPanel();

	/**
	 * @return la valeur saisie dans le composant
	 */
	public abstract Object getComponentValue();

	/**
	 * Affiche une valeur dans le composant.
	 */
	protected abstract void setComponentValue(Object val);

	/**
	 * @return l'utilitaire de lecture et d'ecriture de la valeur ; par defaut la valeur de l'option
	 *         est celle du composant
	 */
	protected PropertyUtility createPropertyUtility()
	{
		// The default passes the component value straight through. Numeric subclasses override
		// this to convert between text and number and to check the input.
		return new PropertyUtilitySimple(this);
	}

	// === Accesseurs ===

	public String getKey()
	{
		return _key;
	}

	public String getID()
	{
		return _id;
	}

	public String getOngletName()
	{
		return _ongletName;
	}

	public int getOptionType()
	{
		return _optionType;
	}

	public String getLabelName()
	{
		return _labelName;
	}

	public JPanel getPanel()
	{
		return _panel;
	}

	public JComponent getComponent()
	{
		return _optionComponent;
	}

	public OptionProvider getOptionProvider()
	{
		return _optionProvider;
	}

	public void setOptionProvider(OptionProvider provider)
	{
		_optionProvider = provider;
	}

	/**
	 * @return les options editees par cet element, ou null sans fournisseur
	 */
	public OptionsToolsInterface getOptionsTools()
	{
		if (_optionProvider == null)
			return null;
		return _optionProvider.getOptionsTools(_optionType);
	}

	/**
	 * @return l'application courante
	 */
	public Appl getAppl()
	{
		return Appl.getAppl();
	}

	public String getDocDescription()
	{
		return _docDescription;
	}

	public void setDocDescription(String docDescription)
	{
		_docDescription = docDescription;
		// The tooltip comes from the description, so it is refreshed at once. Before the panel is
		// built there is no component and nothing happens.
		refreshToolTip();
	}

	public String getGroupName()
	{
		return _groupName;
	}

	public int getGroupIdx()
	{
		return _groupIdx;
	}

	/**
	 * Place l'element dans un groupe de son onglet.
	 * @param groupName cle de ressource du titre du groupe
	 * @param groupIdx position dans le groupe
	 */
	public void setGroupName(String groupName, int groupIdx)
	{
		_groupName = groupName;
		_groupIdx = groupIdx;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
		// Before createPanel the flag is only stored. createPanel applies it to the new panel.
		if (_panel != null)
			_panel.setVisible(visible);
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
		refreshEnabled();
	}

	/**
	 * Applique l'etat modifiable a tous les composants du panneau.
	 */
	protected void refreshEnabled()
	{
		if (_panel != null)
			setEnabled(_panel, _enabled);
	}

	/**
	 * Recurses into every nested container, so labels and sub-components follow the state too, not
	 * just the main component.
	 */
	private static void setEnabled(Component comp, boolean enabled)
	{
		comp.setEnabled(enabled);
		if (comp instanceof Container)
		{
			for (Component child : ((Container) comp).getComponents())
				setEnabled(child, enabled);
		}
	}

	// === Panneau ===

	/**
	 * Construit le panneau de l'element. La valeur y est chargee par {@link #initValue()}, une fois
	 * les panneaux de tous les elements construits (les ecouteurs d'un element peuvent en viser un
	 * autre).
	 */
	public void createPanel()
	{
		// initPanel must run first: the tooltip, visibility and enabled state below are applied to
		// the components it creates.
		initPanel();
		refreshToolTip();
		if (_panel != null)
			_panel.setVisible(_visible);
		refreshEnabled();
	}

	/**
	 * @return la bulle d'aide de l'element : sa description, ou null si elle n'est pas renseignee
	 */
	public String getToolTip()
	{
		// The placeholder "...", an empty text and null all mean no tooltip, so no resource lookup
		// is made for them.
		if (_docDescription == null || NO_DOC_DESCRIPTION.equals(_docDescription) || _docDescription.isEmpty())
			return null;
		return ResCvt.getString(_docDescription);
	}

	/**
	 * Positionnement du tool tip sur le composant principal.
	 */
	protected void refreshToolTip()
	{
		refreshToolTip(_optionComponent);
	}

	/**
	 * Positionnement du tool tip sur un composant.
	 */
	protected void refreshToolTip(JComponent comp)
	{
		if (comp != null)
			comp.setToolTipText(getToolTip());
	}

	// === Valeur ===

	protected final PropertyUtility getPropertyUtility()
	{
		// Created on first use rather than in the constructor, so a subclass override runs only
		// after that subclass's own fields (interval, list) are set.
		if (_propertyUtility == null)
			_propertyUtility = createPropertyUtility();
		return _propertyUtility;
	}

	/**
	 * Charge la valeur de l'option dans le composant.
	 */
	public void initValue()
	{
		getPropertyUtility().initValue();
	}

	/**
	 * Verifie la valeur saisie.
	 * @throws DialogException si la valeur n'est pas correcte (sa source est le composant fautif)
	 */
	public void verify() throws DialogException
	{
		getPropertyUtility().verify();
	}

	/**
	 * Enregistre la valeur saisie dans les options.
	 * @return vrai si la valeur a ete enregistree
	 */
	public boolean saveProperty()
	{
		return getPropertyUtility().saveProperty();
	}

	/**
	 * @return la valeur de l'option dans les options de l'element (null sans fournisseur)
	 */
	protected Object getPropertyValue()
	{
		OptionsToolsInterface opts = getOptionsTools();
		// Returns null when there is no provider, or when the provider has no options for this
		// type.
		return opts == null ? null : opts.getProperty(_key, _id);
	}

	@Override
	public String toString()
	{
		// Gives, for example, OptionItemCheckBool[onglet:key$id].
		return getClass().getSimpleName() + "[" + _ongletName + ":" + _key + "$" + _id + "]";
	}
}
