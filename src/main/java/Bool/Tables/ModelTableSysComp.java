/*
 * Table model for data type 52 whose Logicals column is edited with a children editor that lists
 * types 10 and 20 in a tree and type 52 in tables, admitting only objects accepted by
 * ALLOWED_FILTER.
 */
package Bool.Tables;

import Bool.Doc.BoolLogSysComponent;
import Bool.WithBooleanReference;

import Cvt.Appl;
import Cvt.TableLog.ModelTableSet;

import Util.Filter;

import javax.swing.table.TableCellEditor;

public class ModelTableSysComp extends ModelTableSet {

	public ModelTableSysComp(Appl appl) {
	    super(appl, 52);
	}

	@Override
	protected int[] getAllowedDataTypes() {
		return new int[] {
			10,
			20,
			52
		};
	}

	@Override
	protected TableCellEditor getTableCellEditorLogicals() {
		SysCompChildrenEditor editor = new SysCompChildrenEditor(this, "Logicals", ALLOWED_FILTER);
		editor.setTypesInTree(new int[] {10, 20});
		editor.setTypesInTables(new int[] {52});
		return editor;
	}
	
	public static final Filter ALLOWED_FILTER = new Filter() {
		@Override
		public boolean matchFilter(Object obj) {
			// An object carrying a boolean reference passes only while that reference is null;
			// this test comes first, so it decides even for a system component.
			if (obj instanceof WithBooleanReference) {
				return ((WithBooleanReference) obj).getBooleanReference() == null;
			} else if (obj instanceof BoolLogSysComponent) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean isUseFull() {
			return true;
		}
	};
}
