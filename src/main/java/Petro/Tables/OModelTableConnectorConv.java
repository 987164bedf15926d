/*
 * Table model for OLogConnectConvDiv rows that appends three columns after the two NkMax columns
 * of its parent: connector type, the "OptimAuto" flag and the "KofN" value. With the parent chain,
 * the indices run from 0 to 8. The four base columns come first, WithNkMax and NkMax sit at 4 and
 * 5, and type, OptimAuto and KofN sit at 6, 7 and 8. Type edits use an enum combo box with a
 * custom renderer. KofN edits go through the static getConnectorKoonModificationCommand, which
 * checks the value against the connector's previous nodes and, for auto-named connectors, also
 * renames the connector.
 */
package Petro.Tables;

import TalveVel.Res.ResTalveVel;

import Cvt.Appl;
import Cvt.Bloc.LogConnect;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdModifierArray;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Res.ResPetro;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;

public class OModelTableConnectorConv extends OModelTableConnectorConvDiv{

	/***********************************************************************************************
	 * CONSTANTS
	 **********************************************************************************************/

	/** Position of the connector type column */
	protected static final int IDX_TYPE = IDX_NKMAX + 1;
	/**
	 * With IDX_TYPE at 6 these resolve to 7 and 8, matching the nine columns getColumnCount
	 * reports.
	 */
	protected static final int IDX_OPTIM = IDX_TYPE + 1 ; 
	protected static final int IDX_KOON = IDX_OPTIM + 1 ; 

	
	/**********************************************************************************************
	 * CONSTRUCTORS
	 *********************************************************************************************/

	public OModelTableConnectorConv(Appl appl){
		super(appl, 77);
	}

	/***********************************************************************************************
	 * SPECIFIC TO THIS TABLE MODEL
	 **********************************************************************************************/

	/** Pour vérifier que le logical est bien un OLogConnectConvDiv. */
	@Override
	protected boolean isDataForMe(Logical log) {
		return (log instanceof OLogConnectConvDiv);
	}

	@Override
	public int getColumnCount() {
		// The parent's 6 columns plus these 3 give 9.
		return super.getColumnCount() + 3;
	}

	@Override
	public int[] getDefaultCols() {
		// The OptimAuto and KofN columns, like the automatic-name flag, are left out of the
		// default set.
		return new int[] { IDX_ID, IDX_NAME, IDX_DESC, IDX_WITH_NKMAX, IDX_NKMAX, IDX_TYPE };
	}

	@Override
	public int getColPreferedSize(int col) {
		switch (col) {
			case IDX_TYPE:
				return 60;
			case IDX_OPTIM:
				return 40;
			case IDX_KOON:
				return 40;
			default:
				return super.getColPreferedSize(col);
		}
	}
	
	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case IDX_TYPE:
				return OLogConnectConvDiv.ConnectorConvType.class;
			case IDX_OPTIM:
				return Boolean.class;
			case IDX_KOON:
				return String.class;
			default:
				return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case IDX_TYPE:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_TYPE");
			case IDX_OPTIM:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_OPTIM");
			case IDX_KOON:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_KOON");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case IDX_TYPE:
			case IDX_OPTIM:
			case IDX_KOON:
				return true;
			default:
				return super.isCellEditable(rowIndex, columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		OLogConnectConvDiv log = (OLogConnectConvDiv) getLogical(rowIndex);

		switch (columnIndex) {
			case IDX_TYPE:
				return log.getProperty("ConnectConvType");
			case IDX_OPTIM:
				return log.getBoolProperty("OptimAuto");
			case IDX_KOON:
				// KofN is shown through toString of the formula object, whereas NkMax uses
				// getFormatedText.
				return log.getFLProperty("KofN").toString();
			default:
				return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex)
			throws GrifException {
		switch (columnIndex) {
			case IDX_TYPE:
				return new CmdLogChgDataProperty(getDoc(), log, "ConnectConvType", value);
			case IDX_OPTIM:
				// The cell value is wrapped in CvtBool before being stored.
				return new CmdLogChgDataProperty(getDoc(), log, "OptimAuto", new CvtBool(value));
			case IDX_KOON:
				// Validation and any automatic rename happen in the static helper below, which
				// also uses the data manager to look for name clashes.
				return getConnectorKoonModificationCommand(_dataManager, value, (LogConnect) log);
			default:
				return super.getModificationCommand(value, log, columnIndex);
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		switch (columnIndex) {
			case IDX_TYPE:
				// Each call builds a new combo listing every ConnectorConvType value, displayed
				// through the renderer defined below.
				return new ComboBoxCellEditor(new JComboBoxForEnum(OLogConnectConvDiv.ConnectorConvType.values(),
						new ConnectorTypeComboBoxRenderer()));
			default:
				return super.getColumnCellEditor(columnIndex);
		}
	}

	/**
	 * Builds the command that stores a new KofN value, rejecting integers below 1 or above the
	 * number of previous nodes. For example, with three previous nodes "2" passes, "0" fails the
	 * value check and "4" fails the K-greater-than-N check. Text that is not an integer is not
	 * rejected here: k becomes -1 and the text still goes to the compiler command.
	 */
	public static CmdLogModifier getConnectorKoonModificationCommand(DataManager mng,
			Object item, LogConnect log) throws GrifException {
		Document doc = mng.getDoc();
		/* verification de la coherence de la valeur */
		int k = -1;
		try {
			k = Integer.parseInt(item.toString());
			if (k < 1)
				throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			// The GrifExceptions thrown in this block are not caught by the NumberFormatException
			// handler, so they abort the edit with their message.
			if (k > log.getPreviousNodes().size())
				throw new GrifException(ResTalveVel.getString("VERIFY_CONNECT_K_SUP_N"));
		} catch (NumberFormatException e) {
			k = -1;
		}
		
		/* Commande chargée de changer la valeur */
		FormatLogicals nFL = new FormatLogicals(item.toString());
		CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, "KofN",
				nFL);
		cmd.setParsingType(1);
		cmd.setTargetType(1);
		cmd.setModeCheck(1);

		/* Si le nom est automatique */
		boolean autoName = log.getBoolProperty("AutoName");
		if (autoName) {
			Long actualId = log.getLongProperty("ID");
			// The new name is the base name for k followed by the connector ID; for example, k = 2
			// and ID 15 give getBaseName(2) followed by "15".
			String newName = LogConnect.getBaseName(k) + actualId;
			Logical other = mng.findByNamespace(log.getDataType(), newName);
			// A clash is refused only when a logical of the same data type already has the new
			// name, it is not this connector, and the "Paste"/"Nonameconflict" option is set.
			boolean manageConflict = Appl.getAppl().getApplOptions().isProperty("Paste",
					"Nonameconflict");
			if (other != null && other != log && manageConflict) {
				throw new GrifException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
			}
			/* Commande chargée de changer le nom */
			CmdModifierArray cmds = new CmdModifierArray(doc);
			// The KofN command is added before the rename, and both are returned together in one
			// CmdModifierArray.
			cmds.add(cmd);
			CmdLogChgDataProperty cmdName = new CmdLogChgDataProperty(doc, log, "Name", newName);
			cmds.add(cmdName);
			return cmds;
		} else {
			// Without automatic naming, only the value command is returned and the name is left as
			// it is.
			return cmd;
		}
	}

	/**
	 * ComboBoxRenderer utilisé pour afficher les types de connecteur
	 */
	private class ConnectorTypeComboBoxRenderer extends BasicComboBoxRenderer {

		/**
		 * Shows each ConnectorConvType by its short label and tooltip instead of the enum's
		 * default text.
		 */
		public ConnectorTypeComboBoxRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			// The cast holds because BasicComboBoxRenderer is itself a JLabel in Swing.
			JLabel renderedcomp = (JLabel) super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);

			OLogConnectConvDiv.ConnectorConvType dim = (OLogConnectConvDiv.ConnectorConvType) value;
			// A null value, such as an empty selection, renders as blank text with no tooltip.
			renderedcomp.setText(dim != null ? dim.getShortLabel() : "");
			renderedcomp.setToolTipText(dim != null ? dim.getToolTip() : null);
			return renderedcomp;
		}
	}
	
}
