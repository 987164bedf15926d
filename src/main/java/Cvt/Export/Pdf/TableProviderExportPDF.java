package Cvt.Export.Pdf;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Export.PrintOptionDataTable;
import Cvt.Logical.DataManager;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.EnumWithDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

/** Table model provider for export */
public class TableProviderExportPDF {

	/** List of table choose for export indexed by exportable table type */
	protected Map<ExportableTableType, CvtJXTable> _tables;

	/** Document */
	protected Document _doc;

	/** Initialize the exportable tables of the document
	 * @param doc Document
	 */
	public void init(final Document doc) {
		// The previous tables are released first, also when the same document is exported again.
		trash();

		this._doc = doc;

		// A null document leaves the provider empty after the release.
		if (this._doc == null)
			return;

		this._tables = new HashMap<ExportableTableType, CvtJXTable>();

		final List<Integer> dataTypes = getExportableDataTypes(doc);

		for (int i = 0; i < dataTypes.size(); i++) {
			final ExportableTableType type = new ExportableTableType(
					dataTypes.get(i),
					getDefaultTitle(doc, dataTypes.get(i)));
			final CvtJXTable table = createTable(doc, type.getDataType());

			// Types with no table are skipped, so getTable can return null for them.
			if (table != null)
				this._tables.put(type, table);
		}

		final EnumWithDesc[] specTypes = getSpecTables();
		if (specTypes != null) {
			for (int i = 0; i < specTypes.length; i++) {
				final ExportableTableType type = new ExportableTableType(
						specTypes[i],
						specTypes[i].getDesc());
				final CvtJXTable table = createTable(doc, type.getSpecTable());
				if (table != null)
					this._tables.put(type, table);
			}
		}
	}

	/** Release all resources */
	public void trash() {
		if (this._tables != null) {
			for (final CvtJXTable table : this._tables.values())
				table.trash();

			// The map is cleared, not nulled, so getExportables still works after a release.
			this._tables.clear();
		}

		this._doc = null;
	}

	/** Get list of exportable tables
	 * @return list of type of tables
	 */
	public List<ExportableTableType> getExportables() {
		// Throws NullPointerException if init has never run with a non-null document.
		final List<ExportableTableType> typesModels = new ArrayList<ExportableTableType>(this._tables.keySet());
		Collections.sort(
				typesModels,
				new Comparator<ExportableTableType>() {
					@Override
					public int compare(final ExportableTableType o1, final ExportableTableType o2) {
						// Ordered by the display string so the list order is stable whatever the
						// hash order.
						return o1.toString().compareTo(o2.toString());
					}
				});

		return typesModels;
	}

	/** Return data or spec table represented by the data model
	 * @param optionTable Option table
	 * @return Data table
	 */
	@SuppressWarnings("unchecked")
	public final CvtJXTable getTable(final PrintOptionDataTable optionTable) {
		ExportableTableType type = null;
		// Spec tables take priority over data types. The title is part of the key, so it must
		// match the title used in init or the lookup returns null.
		if (optionTable.getSpecTable() != null)
			type = new ExportableTableType(optionTable.getSpecTable(), optionTable.getTitle());
		else
			type = new ExportableTableType(optionTable.getDataType(), optionTable.getTitle());

		final CvtJXTable table = getTable(type);
		// The table is not null-checked; an option for a type that is not exported fails here.
		if (optionTable.getFilterRow() != null)
			table.setUserRowFilter(optionTable.getFilterRow());
		if (optionTable.getFilterCol() != null)
			table.setColumnFilter(optionTable.getFilterCol());

		if (optionTable.getSortKey() != null) {
			final RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
			if (rowSorter != null) {
				rowSorter.setSortKeys(optionTable.getSortKeys());
				// The sorter is set again so the table applies the new sort keys.
				table.setRowSorter(rowSorter);
			}
		}

		return table;
	}

	/** Return data or spec table represented by the data model
	 * @param optionTable Table option
	 * @return Data table
	 */
	protected final CvtJXTable getTable(final ExportableTableType optionTable) {
		assert this._tables != null;
		return this._tables.get(optionTable);
	}

	/** Create data or spec table represented by the data model
	 * @param doc Document
	 * @param optionTable Table option
	 * @return Data table
	 */
	@SuppressWarnings("unchecked")
	public final CvtJXTable createTable(final Document doc, final ExportableTableType optionTable) {
		CvtJXTable table = null;
		if (optionTable.getSpecTable() != null)
			table = createTable(doc, optionTable.getSpecTable());
		else
			table = createTable(doc, optionTable.getDataType());

		return table;
	}

	/** Create data table represented by the data model
	 * @param doc Document
	 * @param dataType Data type
	 * @return Data table
	 */
	protected CvtJXTable createTable(final Document doc, final int dataType) {
		// From panel
		final PanelEditLog panelEditLog = Appl.getAppl().getTabbedPanelEdit(dataType);
		// An open edit panel is preferred, so its table is cloned instead of building a new model.
		if (panelEditLog != null)
			return getTableFromPanel(doc, panelEditLog);

		// Create
		final ModelTableLogDocListener model = doc.getLogicalManager().createTableModel(dataType);

		if (model != null) {
			// The model is initialised before the table is built on it, then loaded with the
			// document.
			model.init();
			final CvtJXTableLog newTable = new CvtJXTableLog(model);
			model.refreshDoc(doc);
			return newTable;
		}

		return null;
	}

	/** Create data or spec table represented by the data model
	 * @param doc Document
	 * @param specTable Spec table
	 * @return Spec table
	 */
	protected CvtJXTable createTable(final Document doc, final EnumWithDesc specTable) {
		// Override when spec table exists
		return null;
	}

	/** Get spec tables associated with the doc
	 * @return List of spec tables
	 */
	protected EnumWithDesc[] getSpecTables() {
		return null;
	}

	/** Get list of data table to display
	 * @param doc Document
	 * @return collection of data model to display
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> getExportableDataTypes(final Document doc) {
		// Get data manager
		final DataManager mng = doc.getLogicalManager();

		// Get data not to print
		final int[] not = mng.getTypesForNotPrint();
		final List<Integer> notList = new ArrayList<Integer>();
		for (final int dataType : not)
			notList.add(dataType);

		// Get exportable types
		final int[] dataTypes = mng.getTypesLogical();
		final List<Integer> types = new ArrayList<Integer>();
		for (final int dataType : dataTypes) {
			// Do not exportable for no viewer
			if (notList.contains(dataType))
				continue;

			// Do not exportable for empty view
			if (mng.size(dataType) > 0)
				types.add(dataType);
		}

		return types;
	}

	/** default title value based on data type */
	private String getDefaultTitle(final Document doc, final int dataType) {
		return doc.getLogicalManager().getTypeName(dataType);
	}

	/** Return table display from panel edit log
	 * @param doc Document
	 * @param panelEditLog Panel edit log
	 * @return table with model synchronized
	 */
	protected final CvtJXTable getTableFromPanel(final Document doc, final PanelEditLog panelEditLog) {
		final CvtJXTable table = panelEditLog.getTable();
		final ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
		// The clone is handed the live model of the panel, so the export shares data with the open
		// view.
		final CvtJXTable newTable = table.clone();
		newTable.setModel(model);
		model.refreshDoc(doc);
		return newTable;
	}
}
