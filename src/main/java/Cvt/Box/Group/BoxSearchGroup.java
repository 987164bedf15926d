package Cvt.Box.Group;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Window;

/**
 * Recherche d'une page (groupe) du document courant : la table filtrable des pages, dont la page
 * choisie devient la page courante.
 */
public class BoxSearchGroup extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Boite partagee, reconstruite quand l'application le demande. */
	private static BoxSearchGroup __box = null;
	private static int __codeRefresh = -1;

	private final Appl _appl;
	private GroupSearchPanel _panel;

	protected BoxSearchGroup(Window parent, Appl appl)
	{
		super(parent);
		_appl = appl;
	}

	/**
	 * @param parent la fenetre parente
	 * @param appl l'application
	 * @return la boite de recherche (partagee)
	 */
	public static BoxSearchGroup getBox(Window parent, Appl appl)
	{
		// The box is rebuilt when the application asks for a refresh against the code saved at the
		// last build, or when the parent window changes.
		if (appl.needRefresh(__box, __codeRefresh) || __box.getParentWindow() != parent)
		{
			__box = new BoxSearchGroup(parent, appl);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __box;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("MENU_TOOLS_SEARCH_GROUP"));
		_panel = new GroupSearchPanel(_appl);
		_root.add(_panel, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, true);
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// The shared box can outlive a document, so the panel reloads the current document at
		// every opening.
		_panel.refreshDoc(_appl.getDocument());
		_panel.copyToCtrl();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// The panel is read first, so a refused value stops validation before the box's own step
		// runs.
		_panel.copyFromCtrl();
		super.copyFromCtrl();
	}
}
