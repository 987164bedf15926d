package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierPropInitAndDefine;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Logical.Utils.VarUtils;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

/**
 * colonne de la valeur d'une variable ou d'un parametre : sa definition ("Define") si elle en a une,
 * sinon sa valeur initiale ("Init").
 * Un nombre saisi devient la valeur initiale (et efface la definition), un autre texte devient la definition.
 */
public class ModelTableLogPropValue extends ModelTableLogDelegate {

	public ModelTableLogPropValue(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return ResCvt.getString("GLOBAL_VALUE");
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColPreferedSize(int col) {
		return 40;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		// A row without a logical shows nothing.
		if (log == null) {
			return null;
		}
		FormatLogicals define = log.getFLProperty("Define");
		// An empty definition counts as none, so the initial value is shown instead.
		if (define != null && !define.getFormatedText().isEmpty()) {
			return define.getFormatedText();
		}
		Object init = log.getProperty("Init");
		// A missing "Init" is shown as empty text.
		return init == null ? "" : init.toString();
	}

	/**
	 * The value cannot be edited while a plugin holds it.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		if (log instanceof WithPluginDefine) {
			WithPluginDefine pluginLog = (WithPluginDefine) log;
			// A plugin lock on either property blocks the whole cell, because one edit may write
			// "Init" or "Define".
			return !pluginLog.isLockedByPlugin("Init") && !pluginLog.isLockedByPlugin("Define");
		}
		return true;
	}

	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		return ModelTableLogUtils.createExprEditor(getDataManager(), true);
	}

	@Override
	public int[] getBatchMofiableColumns() {
		// The single column 0 can be changed for several rows at once.
		return new int[]{0};
	}

	@Override
	public String getProperty(int columnIndex) {
		// Batch changes are keyed on "Init" even when the shown text is a definition.
		return "Init";
	}

	@Override
	public int getColumnIdxForProp(String prop) {
		// Both "Init" and "Define" resolve to column 0. Any other key gives -1.
		return ("Init".equals(prop) || "Define".equals(prop)) ? 0 : -1;
	}

	@Override
	public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
		// A null value, or any column other than 0, produces no command.
		if (item == null || c != 0) {
			return null;
		}
		Document doc = getDoc();
		// Trimmed, so surrounding spaces do not stop a number from being recognised.
		String txt = item.toString().trim();
		try {
			// A number becomes the initial value and replaces any definition.
			CvtNumber val = CvtNumber.createNumber(txt);
			// Any number is stored as a CvtFloat. For example, "3" is kept as the float 3.0.
			return new CmdLogModifierPropInitAndDefine(doc, log, new CvtFloat(val.Float()), false);
		} catch (NumberFormatException error) {
			// not a number: the text is taken as a definition
			VarUtils.verifyAndEvaluate(doc, txt, false);
			// Builds the command that sets the text as the "Define" formula of the logical.
			return new CmdVarDefine(doc, log, log.getFLProperty("Define"), txt);
		}
	}
}
