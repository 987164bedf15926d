/*
 * Table model for OLogConnectConvDiv rows that adds a single connector-type column after the NkMax
 * columns, giving seven columns with indices 0 to 6. Unlike OModelTableConnectorConv, its type
 * column holds a ConnectorDivType read from and written to the "ConnectDivType" property, and it
 * has no OptimAuto or KofN columns. Every other index is handled by OModelTableConnectorConvDiv
 * and the connector base model, which also supply the link-driven refresh.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Res.ResPetro;

import Util.Exception.GrifException;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;

public class OModelTableConnectorDiv extends OModelTableConnectorConvDiv {

	/***********************************************************************************************
	 * CONSTANTS
	 **********************************************************************************************/
	
	/** Position of the connector type column */
	protected static final int IDX_TYPE = IDX_NKMAX + 1 ; 
	
	/**********************************************************************************************
	 * CONSTRUCTORS
	 *********************************************************************************************/

	public OModelTableConnectorDiv(Appl appl) {
		// Type code 77 is one of the two codes to which the parent's modified(int) and
		// structureChange(int) respond.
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
		// The parent's 6 columns plus this one give 7.
		return super.getColumnCount() + 1;
	}

	@Override
	public int[] getDefaultCols() {
		// Same default set as OModelTableConnectorConv; the automatic-name flag stays out of it.
		return new int[] { IDX_ID, IDX_NAME, IDX_DESC, IDX_WITH_NKMAX, IDX_NKMAX, IDX_TYPE };
	}

	@Override
	public int getColPreferedSize(int col) {
		switch (col) {
			case IDX_TYPE:
				return 60;
			default:
				return super.getColPreferedSize(col);
		}
	}
	
	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case IDX_TYPE:
				// The cell holds a ConnectorDivType enum value, the same type the combo editor
				// below offers.
				return OLogConnectConvDiv.ConnectorDivType.class;
			default:
				return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case IDX_TYPE:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_TYPE");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case IDX_TYPE:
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
				// Returns the property value directly, so the renderer receives an enum constant
				// it can cast.
				return log.getProperty("ConnectDivType");
			default:
				return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex)
			throws GrifException {
		switch (columnIndex) {
			case IDX_TYPE:
				// The selected enum value is stored as it is, with no validation in this method.
				return new CmdLogChgDataProperty(getDoc(), log, "ConnectDivType", value);
			default:
				return super.getModificationCommand(value, log, columnIndex);
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		switch (columnIndex) {
			case IDX_TYPE:
				// A new combo listing all ConnectorDivType values is built on each call.
				return new ComboBoxCellEditor(new JComboBoxForEnum(OLogConnectConvDiv.ConnectorDivType.values(),
						new ConnectorTypeComboBoxRenderer()));
			default:
				return super.getColumnCellEditor(columnIndex);
		}
	}

	/**
	 * ComboBoxRenderer utilisé pour afficher les types de connecteur
	 */
	private class ConnectorTypeComboBoxRenderer extends BasicComboBoxRenderer {

		public ConnectorTypeComboBoxRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			JLabel renderedcomp = (JLabel) super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);

			// This cast suits only the ConnectorDivType combo built above; a null value renders as
			// blank text with no tooltip.
			OLogConnectConvDiv.ConnectorDivType dim = (OLogConnectConvDiv.ConnectorDivType) value;
			renderedcomp.setText(dim != null ? dim.getShortLabel() : "");
			renderedcomp.setToolTipText(dim != null ? dim.getToolTip() : null);
			return renderedcomp;
		}
	}
	
}
