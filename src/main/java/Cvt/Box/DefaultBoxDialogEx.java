package Cvt.Box;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

/**
 * Boite de dialogue qui montre un panneau ({@link IBoxDialogEXPanel}, le plus souvent un
 * {@link BoxDialogEXPanel} ; dans tous les cas un composant Swing) avec les boutons OK, Annuler et
 * Aide : la boite construit le panneau a sa premiere ouverture, le remplit a chaque ouverture, le lit
 * et le verifie a la validation (une valeur refusee garde la boite ouverte) et le previent de
 * l'annulation et de la fermeture.
 */
public class DefaultBoxDialogEx extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Panneau montre (un composant Swing). */
	protected IBoxDialogEXPanel _panel;

	/** Le panneau est deja construit (son doCreate ne doit pas etre appele par la boite). */
	protected boolean _panelAlreadyConstructed = false;

	/** Titre donne a la construction, ou null. */
	private final String _fixedTitle;

	/**
	 * @param parent la fenetre parente, ou null
	 * @param panel le panneau montre (un composant Swing)
	 */
	public DefaultBoxDialogEx(Window parent, IBoxDialogEXPanel panel)
	{
		this(parent, panel, null);
	}

	/**
	 * @param parent la fenetre parente, ou null
	 * @param panel le panneau montre (un composant Swing)
	 * @param title le titre de la boite (null : celui du panneau)
	 */
	public DefaultBoxDialogEx(Window parent, IBoxDialogEXPanel panel, String title)
	{
		super(parent);
		_panel = panel;
		_fixedTitle = title;
		if (title != null)
			setTitle(title);
	}

	/**
	 * @return le panneau montre
	 */
	public IBoxDialogEXPanel getPanel()
	{
		return _panel;
	}

	/**
	 * Change le panneau montre.
	 */
	public void setPanel(BoxDialogEXPanel panel)
	{
		_panel = panel;
	}

	/**
	 * @param constructed vrai si le panneau a deja ete construit par son appelant
	 */
	public void setPanelAlreadyConstructed(boolean constructed)
	{
		_panelAlreadyConstructed = constructed;
	}

	/**
	 * Construit le panneau (s'il ne l'est pas), le place au centre avec les boutons dessous, puis
	 * dimensionne (a la taille deja donnee a la boite, sinon a la taille preferee) et centre la boite.
	 */
	@Override
	protected void doCreate()
	{
		if (_panel != null)
		{
			// Skips the panel's own doCreate when the caller has already built it, so its controls
			// are not added a second time.
			if (!_panelAlreadyConstructed && !isAlreadyCreated(_panel))
				_panel.doCreate();
			// Set after the first build, so a later doCreate of the box never builds the panel
			// again.
			_panelAlreadyConstructed = true;
			String title = getTitle();
			// The panel's title is used only when no title was given at construction and the box
			// has no title yet.
			if (_fixedTitle == null && (title == null || title.isEmpty()) && _panel.getTitle() != null)
				setTitle(_panel.getTitle());
			// This cast relies on every panel also being a Swing component.
			_root.add((Component) _panel, BorderLayout.CENTER);
		}
		getContentPane().add(_root);
		addButtons();
		// A size already given to the box is kept; pack only runs while the width or height is
		// still zero.
		if (getWidth() <= 0 || getHeight() <= 0)
			pack();
		centerBox();
	}

	/**
	 * @return vrai si le panneau a deja un contenu (construit par son appelant)
	 */
	private static boolean isAlreadyCreated(IBoxDialogEXPanel panel)
	{
		if (panel instanceof BoxDialogEXPanel)
			return ((BoxDialogEXPanel) panel).isAlreadyCreated();
		// A panel that is not a BoxDialogEXPanel counts as built once it holds at least one child.
		return panel instanceof Container && ((Container) panel).getComponentCount() > 0;
	}

	@Override
	protected void copyToCtrl()
	{
		// The box fills its own controls first, then the panel fills its controls.
		super.copyToCtrl();
		if (_panel != null)
			_panel.copyToCtrl();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// The panel is read before the box, so a DialogException from the panel stops validation
		// before super.copyFromCtrl runs.
		if (_panel != null)
			_panel.copyFromCtrl();
		super.copyFromCtrl();
	}

	@Override
	protected void onCancel()
	{
		// The panel is told about the cancel before the box handles it.
		if (_panel != null)
			_panel.onCancel();
		super.onCancel();
	}

	@Override
	protected void onClosing()
	{
		if (_panel != null)
			_panel.onClosing();
		super.onClosing();
	}

	@Override
	public String getJavaHelpID()
	{
		// The panel's help ID takes precedence. The interface default is non-null, so the box's
		// own ID is used only with no panel or a panel that returns null.
		if (_panel != null && _panel.getJavaHelpID() != null)
			return _panel.getJavaHelpID();
		return super.getJavaHelpID();
	}
}
