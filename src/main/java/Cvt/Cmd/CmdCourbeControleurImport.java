package Cvt.Cmd;

import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Applique un modèle de courbe (enregistré par « enregistrer comme modèle ») à une courbe : son style (axes,
 * échelles, options de chaque courbe) et l'affichage de son titre et des données génériques. Les données tracées
 * par la courbe sont conservées.
 * <p>
 * Sans fichier donné, le modèle est choisi par l'utilisateur.
 */
public class CmdCourbeControleurImport extends Command
{
	/** Type des contrôleurs de courbes dans les gestionnaires logiques. */
	private static final int COURBE_DATA_TYPE = 104;

	private final ToolCourbe _tool;
	private File _modelFile;
	private final boolean _displayError;

	private CourbesStyle _oldStyle;
	private List<CourbeData> _oldDatas;
	private boolean _oldDisplayTitle;
	private boolean _oldDisplayGeneric;
	private CourbesStyle _newStyle;
	private List<CourbeData> _newDatas;
	private boolean _newDisplayTitle;
	private boolean _newDisplayGeneric;

	/**
	 * @param doc le document.
	 * @param tool la courbe.
	 * @param modelFile le fichier du modèle, ou null pour le choisir.
	 */
	public CmdCourbeControleurImport(Document doc, ToolCourbe tool, File modelFile)
	{
		this(doc, tool, modelFile, true);
	}

	/**
	 * @param doc le document.
	 * @param tool la courbe.
	 * @param modelFile le fichier du modèle, ou null pour le choisir.
	 * @param displayError false pour ne pas afficher les erreurs de lecture du modèle (elles sont journalisées).
	 */
	public CmdCourbeControleurImport(Document doc, ToolCourbe tool, File modelFile, boolean displayError)
	{
		super(doc);
		_tool = tool;
		_modelFile = modelFile;
		_displayError = displayError;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	private void error(String message)
	{
		if (_displayError)
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), message);
		else
			Loggeur.log(Loggeur.WARNING, message);
	}

	@Override
	public void firstdo()
	{
		// The command is marked without effect before any check, so every early return keeps it
		// out of the history. The flag is cleared only once both the old and the new states are
		// captured.
		withoutEffect = true;
		CourbeControleur ctrl = (_tool == null) ? null : _tool.getLogical();
		if (ctrl == null)
			return;
		if (_modelFile == null)
		{
			_modelFile = FileChooserUtility.chooserOpenFile(_doc.getAppl().getFrame(), "xml", null);
			if (_modelFile == null)
				return;
		}
		if (!_modelFile.isFile())
		{
			error(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", _modelFile.getAbsolutePath()));
			return;
		}
		// The model is read into a temporary document of the same class, not into _doc.
		Document tmpDoc = _doc.getAppl().createDocumentTmp(_doc.getClass());
		CourbeControleur model = null;
		// Only the first curve controller found in the model is used; any other logical read is
		// ignored.
		for (Logical log : DocumentProvider.readModel(tmpDoc, _modelFile, COURBE_DATA_TYPE))
		{
			if (log instanceof CourbeControleur)
			{
				model = (CourbeControleur) log;
				break;
			}
		}
		// A model without a style counts as unreadable, since the style is what gets applied.
		if (model == null || model.getStyle() == null)
		{
			error(ResCvt.getString("DLG_COURBE_CONTROLEUR_MODEL_READING_ERROR"));
			return;
		}

		_oldStyle = ctrl.getStyle();
		// The list is copied so that later changes to the controller's own list do not alter the
		// state restored by undo.
		_oldDatas = new ArrayList<CourbeData>(ctrl.getDatas());
		_oldDisplayTitle = ctrl.isDisplayTitle();
		_oldDisplayGeneric = ctrl.isDisplayGenericData();

		// Each curve is cloned so the new state shares no objects with the model or with the undo
		// state. The curves plotted stay those of the chart; only their style comes from the
		// model.
		_newStyle = model.getStyle().clone();
		_newDatas = new ArrayList<CourbeData>();
		for (CourbeData data : _oldDatas)
		{
			CourbeData copy = data.clone();
			// Curves of the chart unknown to the model get the default options of the style.
			if (_newStyle.getCourbeOptions(copy.getID()) == null)
				_newStyle.addData(copy);
			_newDatas.add(copy);
		}
		_newDisplayTitle = model.isDisplayTitle();
		_newDisplayGeneric = model.isDisplayGenericData();
		withoutEffect = false;
		redo();
	}

	private void apply(CourbesStyle style, List<CourbeData> datas, boolean displayTitle, boolean displayGeneric)
	{
		CourbeControleur ctrl = _tool.getLogical();
		// The clip area is added before and after the change, so both the old and the new extent
		// of the curve are repainted.
		addClipArea(_tool);
		ctrl.setDisplayTitle(displayTitle);
		ctrl.setDisplayGenericData(displayGeneric);
		// Each call passes a fresh list, so the controller never holds _oldDatas or _newDatas
		// itself and repeated undo/redo keep them intact.
		ctrl.changeDataAndStyle(style, new ArrayList<CourbeData>(datas));
		_tool.updateRessources(null);
		addClipArea(_tool);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo()
	{
		apply(_newStyle, _newDatas, _newDisplayTitle, _newDisplayGeneric);
	}

	@Override
	public void undo()
	{
		apply(_oldStyle, _oldDatas, _oldDisplayTitle, _oldDisplayGeneric);
	}
}
