package Cvt.Box;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.File.CmdCreateLogFile;
import Cvt.File.Utils.FileCommonActions;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;

import Util.IconUtils;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;

/**
 *
 * PanelSelectImage est utilisé pour la sélection d'une image.
 *
 * La gestion des boutons est un peu compliqué :
 * Les boutons de sélection sur l'arbre ne sont pas gérés ici mais par le PanelSelectLogicals, leur état est modifiable par setMultiSelectionAllowed().
 * Les boutons de création (ouverture de dossier et fichier) sont dans _actions des FileCommonActions.
 * Le bouton d'ajout est géré par le PanelSelectLogicals avec un appel à createAddButton
 *
 */
public class PanelSelectImage extends PanelSelectLogicals
{

	/**
	 * Built in createActions() during construction, so it is already filled before any
	 * createButtons() call can look up the open-dir and open-file actions.
	 */
	private Map<String, GrifAbstractAction> _actionsMap;
	private FileCommonActions _actions;
	private static final String ACTION_OPEN_DIR = "OpenDir";
	private static final String ACTION_OPEN_FILE = "OpenFile";


	public PanelSelectImage(Appl appl, CmdArray cmds)
	{
		super();

		// Must run before any table is created, because createTable() and createButtons()
		// dereference _actions and _actionsMap.
		createActions(appl);

		//  ajout : création d'un objet logique à partir d'un fichier d'image
		setCreateAction(() -> {
			CmdCreateLogFile cmd = new CmdCreateLogFile(_mng.getDoc());
			cmd.setExtensionsAllowed(IconUtils.getImageFileExtension());
			cmd.firstdo();
			// Only a command that changed something goes on the command list; a null cmds still
			// runs the command but records nothing.
			if (cmds != null && !cmd.noEffect())
			{
				cmds.add(cmd);
			}
		});
	}

	@Override
	protected CvtJXTableLog createTable(ModelTableLogDocListener model)
	{
		CvtJXTableLog table = super.createTable(model);
		// 109 : type des fichiers image
		if (model.isTypeForMe(109))
		{
			_actions.setTable(table);
		}
		return table;
	}


	private void createActions(Appl appl)
	{
		_actionsMap = new LinkedHashMap<>();


		_actions = new FileCommonActions(appl, this);
		_actionsMap.put(ACTION_OPEN_DIR, _actions.createActionOpenDir());
		_actionsMap.put(ACTION_OPEN_FILE, _actions.createActionOpenFile());
	}

	/**
	 * La table des images doit toujours être créée
	 */
	@Override
	protected boolean hideTableifEmpty()
	{
		return false;
	}

	/**
	 * Empeche le panel de se vider, n'affiche pas le message d'erreur de table vide.
	 */
	@Override
	protected boolean isEmpty(int[] types)
	{
		// When the first type is 109 the panel counts as non-empty, so the image table stays shown
		// even with no image yet.
		if (types != null && types.length > 0 && types[0] == 109)
		{
			return false;
		}
		return super.isEmpty(types);
	}

	@Override
	protected Component createButtons(int dataType)
	{
		Box buts = Box.createHorizontalBox();
		buts.add(Box.createGlue());
		JButton btn = (JButton) (_actionsMap.get(ACTION_OPEN_DIR)).createButton(true, false);
		buts.add(btn);
		btn = (JButton) (_actionsMap.get(ACTION_OPEN_FILE)).createButton(true, false);
		buts.add(btn);
		buts.add(Box.createGlue());
		// This add button uses the create action set in the constructor, which makes a logical
		// from an image file instead of the edit panel's add action.
		btn = createAddButton(109);
		buts.add(btn);
		buts.add(Box.createGlue());
		return buts;
	}

}
