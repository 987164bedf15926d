package Cvt.Assumption;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropDate;
import Cvt.TableLog.Delegates.ModelTableLogPropString;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.ModelTableLogicals;
import Cvt.TableLog.TableCellEditorHelper;

import Util.Exception.GrifException;
import Util.Swing.Table.Editor.MultipleFilesTableCellEditor;

/**
 * Modèle de la table des hypothèses (type 110) : nom et description, informations, état traité,
 * date de traitement et fichiers justificatifs.
 */
@SuppressWarnings("serial")
public class ModelTableLogAssumption extends ModelTableLogWithDelegates {

	public ModelTableLogAssumption(Appl appl) {
		super(appl, 110);
	}

	@Override
	protected void addDelegates() {
		// Columns appear in the order the delegates are added: basic, info, processed, processed
		// date, files.
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		addDelegate(new ModelTableLogPropString(this, "DLG_ASSUMPTION_INFO", LogAssumption.PROP_INFO));
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_ASSUMPTION_PROCESSED", LogAssumption.PROP_PROCESSED));
		addDelegate(new ModelTableLogPropDate(this, "DLG_ASSUMPTION_PROCESSED_DATE", LogAssumption.PROP_PROCESSED_DATE));
		addDelegate(createFilesTableModel());
	}

	/** Colonne des fichiers justificatifs : ils se choisissent parmi les fichiers du document */
	private ModelTableLogicals createFilesTableModel() {
		MultipleFilesTableCellEditor fileSelector = new MultipleFilesTableCellEditor(this, LogAssumption.PROP_FILE);
		// The files created in the editor are committed together with the change of the list.
		return new ModelTableLogicals(this, "GLOBAL_FILES", LogAssumption.PROP_FILE, fileSelector) {
			@Override
			public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
				CmdLogModifier cmd = super.getModificationCommand(item, log, c);
				if (cmd instanceof CmdLogModifierFormatLogical) {
					// Only a format command can carry the commands recorded by the file editor for
					// this item. Any other command is returned without them.
					CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(item);
					((CmdLogModifierFormatLogical) cmd).setExternalCommands(cmds);
				}
				return cmd;
			}
		};
	}
}
