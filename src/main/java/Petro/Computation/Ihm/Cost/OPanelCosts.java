/*
 * Cost results panel: two option panels sit side by side at the top, above a vertical split with
 * the cost table over its charts. The constructor stores the document, case analysis and
 * formatters, then builds everything through doCreate. The table uses an OModelTableCost model and
 * a column filter stored in the case parameters, and the chart panel is built from the table
 * panel. Option changes rebuild the table model from the case analysis. The spreadsheet export
 * writes the table, then places two charts to its right, one below the other.
 */
package Petro.Computation.Ihm.Cost;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.CvtJXTablePanel;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtilsWithOptions;

import Petro.Computation.Ihm.Compared.OResultCompared;
import Petro.Computation.Ihm.OJXTablePanelResult;
import Petro.Computation.Ihm.OPanelResult;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.DigitsFormater;
import Util.Export.Excel.XlsWriter;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.Table.Renderer.CurrencyTableCellRenderer;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JSplitPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Picture;

@SuppressWarnings("serial")
public class OPanelCosts extends OPanelResult implements ICvtTabbedablePanel, XLSExportable,
		OptionsToolsListener,OResultCompared {
	private Document _doc;
	private OMocaCaseAnalysis _ca;
	private DigitsFormater _df;
	private DigitsFormater _dfPercent;

	private OPanelCostsOptions _ratePanel;
	private OPanelCostsPrices _pricePanel;

	private OJXTablePanelResult _tablePanel;
	private OPanelCostsCharts _chartPanel;

	// gestion des digits.
	private CvtJXTableDigits _table;

	/* gestion des filtre de cols */
	private CvtJXTableColumnFilterUtilsWithOptions _columnFilterUtils = new CvtJXTableColumnFilterUtilsWithOptions();

	public OPanelCosts(final Document doc, final OMocaCaseAnalysis ca,
			final DigitsFormater df, final DigitsFormater dfPercent) {
		_doc = doc;
		_ca = ca;
		_df = df;
		_dfPercent = dfPercent;
		// doCreate reads all four fields, so it must run after they are assigned.
		doCreate();

	}

	@Override
	public void doCreate() {
		// Each sub-panel is created, then builds its controls with doCreate, then loads its values
		// with copyToCtrl; copyToCtrl needs the controls to exist.
		_ratePanel = new OPanelCostsOptions(_ca.getParams(), this);
		_ratePanel.doCreate();
		_ratePanel.copyToCtrl();

		_pricePanel = new OPanelCostsPrices(_ca, this);
		_pricePanel.doCreate();
		_pricePanel.copyToCtrl();

		// The table panel must exist first, because the chart panel is built from it.
		_tablePanel = createTablePanel();
		_chartPanel = new OPanelCostsCharts(_tablePanel);
		_chartPanel.doCreate();
		_chartPanel.copyToCtrl();

		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				_tablePanel, _chartPanel);
		pane.setOneTouchExpandable(true);
		// A resize weight of 1.0 gives all extra height to the table; the divider starts 300
		// pixels from the top.
		pane.setResizeWeight(1.0);
		pane.setDividerLocation(300);
		
		// Row 0 holds the two option panels, which only stretch horizontally; the split pane spans
		// both columns in row 1 and takes all the extra space.
		add(_ratePanel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(_pricePanel, new GBC(1, 0).setFill(GBC.HORIZONTAL)
				.setWeight(100, 0));
		add(pane, new GBC(0, 1, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
	}

	private OJXTablePanelResult createTablePanel() {
		OModelTableCost model = new OModelTableCost(_doc, _ca);
		_table = createTable(model);
		// initialisation du filtre de colonnes
		_columnFilterUtils.init(_table,_ca.getParams(), "Display","Costs.Cols");
		_columnFilterUtils.setUnmodifiableColumns(0);
		_columnFilterUtils.setUserPreferedCols();
		
		// The toolbar keeps the default actions, and when the filter supplies a column action it
		// is inserted first.
		return new OJXTablePanelResult(OPanelCosts.this, _table,true){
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
	}
	
	@SuppressWarnings("serial")
	private CvtJXTableDigits createTable(final OModelTableCost model) {
		// Column 0 keeps the default renderer; every other column gets a currency renderer built
		// with the model's current currency each time it is requested.
		CvtJXTableDigits table = new CvtJXTableDigits(model, _df) {
			@Override
			public TableCellRenderer getColumnCellRenderer(final int col) {
				switch (col) {
				case 0:
					return super.getColumnCellRenderer(col);
				default:
					return new CurrencyTableCellRenderer(model.getCurrency());
				}
			}
		};
		return table;
	}

	// public interface XLSExportable
	@Override
	public void export(XlsWriter writer) throws Exception {
		// Layout: the charts start one blank column past the table. For example, with 5 model
		// columns and startCol 1, chartcol is 7; both charts are clipped to 400 by 300.
		exportTable(writer, _tablePanel.getTable());
		TableModel model = _tablePanel.getModel();
		int startRow = 1;
		int startCol = 1;
		int chartcol=startCol+model.getColumnCount()+1;
		int chartrow=startRow;
		
		Rectangle2D clip = new Rectangle2D.Double(0, 0, 400, 300);
		
		//Chart on right hand
		
		Picture pict = writer.addChart(_chartPanel.getChartStaked(), chartcol, chartrow, clip);
		ClientAnchor anchor = pict.getPreferredSize();
		// The second chart starts two rows below the first chart's bottom anchor row; if the
		// stacked chart ends at row 16, the NPV chart starts at row 18.
		chartrow = anchor.getRow2()+2;

		//Chart below
		clip = new Rectangle2D.Double(0, 0, 400, 300);
		writer.addChart(_chartPanel.getChartNPV(), chartcol, chartrow, clip);

	}

	@Override
	public void exportTable(XlsWriter writer, CvtJXTable table)
			throws Exception {
		// The table is written under the same title that getKeyTitle returns for the tab.
		writer.writeTable(getXLSTitle(), table, false);
	}

	public String getXLSTitle() {
		return ResPetro.getString("DLG_COMPUTE_COSTS");

	}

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

	// public interface OptionsToolsListener

	@Override
	public void optionChanged(OptionToolsInterface oldOpt,
			OptionToolsInterface newOpt) {
		// Any single option change triggers a full rebuild.
		optionsChanged();

	}

	@Override
	public void optionsChanged() {
		OModelTableCost model = (OModelTableCost) _tablePanel.getModel();
		// The model is rebuilt in place from the case analysis, so the table and the chart panel
		// keep the same model object.
		model.rebuild(_ca);

	}

	public CvtJXTablePanel getTablePanel() {
		return _tablePanel;
	}

	@Override
	public Map<String, CvtJXTableDigits> getTables() {
		// A new map is built on each call, with one entry keyed by the panel's title.
		Map<String, CvtJXTableDigits> tables = new HashMap<>();
		tables.put(ResPetro.getString("DLG_COMPUTE_COSTS"), _table);
		return tables;
	}

	

}
