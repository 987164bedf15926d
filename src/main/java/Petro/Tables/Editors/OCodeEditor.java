package Petro.Tables.Editors;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Petro.Box.OPanelEditVarCode;
import Petro.Res.ResPetro;

import Util.Swing.Table.Editor.DialogTableCellComponent;
import Util.Logging.Loggeur;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

/**
 * Editeur de cellule de la valeur initiale d'une variable Petro : la valeur (table des
 * propriétés "Init", "Define", "profils", "condition", "modeldata") est éditée dans le panneau
 * {@link OPanelEditVarCode} (code, profil, conditions ou données du modèle). Les commandes lancées
 * pendant l'édition sont transmises avec la nouvelle valeur par {@link TableCellEditorHelper}.
 */
public class OCodeEditor extends DialogLogTableCellEditor
{
	private OPanelEditVarCode _panel;

	public OCodeEditor(TableModelWithDataManager tablemodel)
	{
		super(tablemodel);
	}

	@Override
	protected JDialog createBox(Window owner)
	{
		_panel = new OPanelEditVarCode();
		_panel.doCreate();
		DefaultBoxDialogExEditor dlg = new DefaultBoxDialogExEditor(owner, _panel, this);
		dlg.setTitle(ResPetro.getString("DLG_VARS_INIT_VAL"));
		dlg.setPanelAlreadyConstructed(true);
		return dlg;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initialiseDialogBox(Object value, Logical log)
	{
		Document doc = _tablemodel.getDataManager().getDoc();
		// The panel works on a copy, so cancelling leaves the cell's map unchanged. A non-map
		// value starts an empty map.
		Map<String, Object> map = value instanceof Map ? new HashMap<String, Object>((Map<String, Object>) value) : new HashMap<String, Object>();
		_panel.init(doc, log, map, new CmdArray(doc));
	}

	@Override
	protected Object retrieveObjectFromDialogBox()
	{
		Map<String, Object> map = _panel._properties;
		TableCellEditorHelper.getInstance().storeCommands(map, _panel._cmds);
		return map;
	}

	/** La cellule montre la définition de la variable. */
	@Override
	protected String getCellText(Object value)
	{
		if (value instanceof Map)
		{
			Map<?, ?> map = (Map<?, ?>) value;
			// The first non-empty entry in this order wins. Init shows only when all four are
			// empty.
			for (String key : new String[] { "Define", "profils", "condition", "modeldata" })
			{
				Object o = map.get(key);
				if (o != null && !o.toString().isEmpty())
					return o.toString();
			}
			Object init = map.get("Init");
			return init == null ? "" : init.toString();
		}
		return super.getCellText(value);
	}

	/** Le modèle de la table ne suit pas le document pendant l'édition. */
	@Override
	protected DialogTableCellComponent createDialogTableCellComponent()
	{
		return new DialogTableCellComponent()
		{
			@Override
			protected void showDialog()
			{
				// Blocking is released in both fireEditionStopped and fireEditionCanceled, so
				// every end of editing must go through one of them.
				if (_tablemodel instanceof ModelTableLog)
					((ModelTableLogDocListener) _tablemodel).setBlockModel(true);
				try
				{
					super.showDialog();
				}
				catch (RuntimeException e)
				{
					// A failure in the dialog is logged and turned into a cancel, so the model is
					// unblocked.
					Loggeur.log(e);
					fireEditionCanceled();
				}
			}
		};
	}

	@Override
	public void fireEditionCanceled()
	{
		if (_tablemodel instanceof ModelTableLog)
			((ModelTableLogDocListener) _tablemodel).setBlockModel(false);
		super.fireEditionCanceled();
	}

	@Override
	public void fireEditionStopped()
	{
		if (_tablemodel instanceof ModelTableLog)
			((ModelTableLogDocListener) _tablemodel).setBlockModel(false);
		super.fireEditionStopped();
	}
}
