/*
 * Base for cost result panels: subclasses supply the table model, the table and the title, and
 * this class wires the column filter, toolbar actions, export and tab behaviour. Both constructors
 * store their inputs, read the currency from the case parameters and then call doCreate.
 * createTablePanel builds the model and the table, sets up the filter, then narrows the visible
 * columns using the map from getCostVarToHideShow. getTables selects every mapped column again
 * before returning the table.
 */
package Petro.Computation.Ihm.Cost;

import Computation.Case.CATarget;

import Cvt.Action.GrifAbstractAction;
import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.CvtJXTablePanel;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtilsWithOptions;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.Ihm.Compared.OResultCompared;
import Petro.Computation.Ihm.OJXTablePanelResult;
import Petro.Computation.Ihm.OPanelResult;
import Petro.Computation.OMocaCaseAnalysis;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.DigitsFormater;
import Util.Export.Excel.XlsWriter;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;

@SuppressWarnings("serial")
public abstract class OPanelCostsAbstract extends OPanelResult implements ICvtTabbedablePanel, XLSExportable,
		OptionsToolsListener, OResultCompared {

	protected Document _doc;
	protected OMocaCaseAnalysis _ca;
	protected DigitsFormater _df;
	private DigitsFormater _dfPercent;
	protected CvtJXTablePanel _tablePanel;
	protected CvtJXTableDigits _table;
	private CvtJXTableColumnFilterUtilsWithOptions _columnFilterUtils = new CvtJXTableColumnFilterUtilsWithOptions();
	/**
	 * Read from the "Moca"/"Currency" case parameter and cast to String.
	 */
	protected String _currency;
	/**
	 * _attr and _attrValue are set only by the second constructor; the first leaves them null.
	 */
	protected Attribut _attr;
	protected Object _attrValue;

	public OPanelCostsAbstract(final Document doc, final OMocaCaseAnalysis ca, final DigitsFormater df,
			final DigitsFormater dfPercent) {
		_doc = doc;
		_ca = ca;
		_df = df;
		_dfPercent = dfPercent;

		_currency = (String) ca.getParams().getProperty("Moca", "Currency");
		// doCreate runs inside the superclass constructor, so subclass field initializers have not
		// run yet when any override of it executes.
		doCreate();

	}

	public OPanelCostsAbstract(final Document doc, final OMocaCaseAnalysis ca, final DigitsFormater df,
			final DigitsFormater dfPercent, Attribut attr, Object val) {
		// The attribute and value are assigned before doCreate, so code reached from doCreate can
		// read them.
		_attrValue = val;
		_attr = attr;
		_doc = doc;
		_ca = ca;
		_df = df;
		_dfPercent = dfPercent;

		_currency = (String) ca.getParams().getProperty("Moca", "Currency");
		doCreate();

	}

	protected abstract CvtDefaultTableModel createTableModel(OMocaCaseAnalysis ca);

	protected CvtJXTablePanel createTablePanel() {

		CvtDefaultTableModel model = createTableModel(_ca);

		// Stored in _table before the filter and the panel use it, because getTable and getTables
		// return this same field.
		_table = createTable(model);
		// initialisation du filtre de colonnes
		_columnFilterUtils.init(_table, _ca.getParams(), "Display", "Costs.Cols");
		_columnFilterUtils.setUnmodifiableColumns(0);
		_columnFilterUtils.setUserPreferedCols();

		OJXTablePanelResult panelResults = new OJXTablePanelResult(OPanelCostsAbstract.this, _table, true) {
			@Override
			protected java.util.List<GrifAbstractAction> createActions() {
				java.util.List<GrifAbstractAction> actions = super.createActions();
				GrifAbstractAction colsFilterAction = _columnFilterUtils.createColsAction();
				if (colsFilterAction != null) {
					// ajout de l'action pour filtrer / copier
					actions.add(0, colsFilterAction);
				}
				return actions;

			}

		};

		// Runs after the preferred columns are applied, so a non-empty map replaces that
		// selection.
		hideUselessColumns(_table, _ca, getCostVarToHideShow());

		return panelResults;

	}

	/**
	 * The default is an empty map, which turns off column hiding; overrides map a cost variable
	 * name to the column index it controls.
	 */
	protected Map<String, Integer> getCostVarToHideShow() {
		return new HashMap<>();
	};

	/**
	 * masque les colonnes qui ne servent à rien
	 * 
	 * @param table
	 * @param ca
	 * @param costTypesVar : map me metant en relation le nom de la cost
	 *          varaible avec la colonne a afficher si non vide.
	 */
	private void hideUselessColumns(final CvtJXTableDigits table, final OMocaCaseAnalysis ca,
			Map<String, Integer> costTypesVar) {

		// With nothing mapped, the column selection set by the filter is left alone.
		if (costTypesVar.isEmpty())
			return;

		CvtJXTableColumnFilter colFilter = table.getColumnFilter();
		List<Integer> selectedCols = new ArrayList<Integer>();
		// Column 0 is always kept visible.
		selectedCols.add(0);

		// A mapped column is kept when an exact CATargetCompCost (not a subclass) has a target
		// type containing the variable name and some row of that column is neither NaN nor 0.0.
		// For example, if a target type contains "X", "X" maps to column 5 and the column holds
		// 0.0, NaN and 3.2, then column 5 is selected. Cells checked here must be non-null Double.
		for (Map.Entry<String, Integer> costTypeVar : costTypesVar.entrySet()) {
			Collection<CATarget> tgts = ca.getAllTargets(100);
			for (CATarget tgt : tgts) {
				if (CATargetCompCost.class.equals(tgt.getClass())) {
					CATargetCompCost compCost = (CATargetCompCost) tgt;
					// ajout de la colonne si contient le type de cost.

					if (compCost.getTargetType().contains(costTypeVar.getKey())) {

						if (!selectedCols.contains(costTypeVar.getValue())) {

							for (int i = 0; i < table.getModel().getRowCount(); i++) {
								Double val = (Double) table.getModel().getValueAt(i, costTypeVar.getValue());
								if (!val.isNaN() && val != 0.0) {
									selectedCols.add(costTypeVar.getValue());
								}

							}

						}
					}
				}
			}

		}

		// Column 14 is added whatever the data holds.
		selectedCols.add(14);// colonne des commentaires

		// The table's own filter object is updated and then set back, so the table applies the new
		// selection.
		colFilter.setSelectedColums(selectedCols);

		table.setColumnFilter(colFilter);
	}

	/**
	 * Shows column 0, every mapped column and column 14 regardless of their values; does nothing
	 * when the map is empty.
	 */
	private void displayAllColumns(final CvtJXTableDigits table, final OMocaCaseAnalysis ca,
			Map<String, Integer> costTypesVar) {

		if (costTypesVar.isEmpty())
			return;

		CvtJXTableColumnFilter colFilter = table.getColumnFilter();
		List<Integer> selectedCols = new ArrayList<Integer>();
		selectedCols.add(0);

		for (Map.Entry<String, Integer> costTypeVar : costTypesVar.entrySet()) {
			selectedCols.add(costTypeVar.getValue());
		}

		selectedCols.add(14);// colonne des commentaires

		colFilter.setSelectedColums(selectedCols);

		table.setColumnFilter(colFilter);
	}

	protected abstract CvtJXTableDigits createTable(CvtDefaultTableModel model);

	// public interface XLSExportable
	@Override
	public void export(XlsWriter writer) throws Exception {
		// Only the table is written; this base class adds no charts.
		exportTable(writer, _tablePanel.getTable());

	}

	@Override
	public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception {
		writer.writeTable(getXLSTitle(), table, false);
	}

	protected abstract String getXLSTitle();

	// public interface ICvtTabbed

	@Override
	public String getKeyTitle() {
		return getXLSTitle();
	}

	@Override
	public void setKeyTitle(String title) {
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setIcon(Icon icon) {
	}

	@Override
	public boolean containsData() {
		// True as soon as the table model holds at least one row.
		return _tablePanel.getModel().getRowCount() > 0;
	}

	@Override
	public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {

		// The model from createTableModel must be an OModelTableCost, or this cast throws.
		OModelTableCost model = (OModelTableCost) _tablePanel.getModel();
		model.rebuild(_ca);

	}

	public CvtJXTablePanel getTablePanel() {
		return _tablePanel;
	}

	@Override
	public Map<String, CvtJXTableDigits> getTables() {
	
		Map<String, CvtJXTableDigits> tables = new HashMap<>();
		// Every mapped column is selected before the table is returned, and this selection stays
		// on the displayed table afterwards.
		displayAllColumns(_table, _ca, getCostVarToHideShow());
		tables.put(getXLSTitle(), _table);

		return tables;
	}

	public JTable getTable() {
		// Null until createTablePanel has run.
		return _table;
	}

}
