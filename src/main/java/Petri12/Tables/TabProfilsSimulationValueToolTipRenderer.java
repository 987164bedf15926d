package Petri12.Tables;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.TableModelWithLogical;
import Cvt.Util.Swing.table.CvtJXTable;

import Petri12.Box.QTabProfilsTableModel;
import Petri12.Doc.QLogTabProfils;

import Util.CvtDesktop;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Xml.HtmlTableUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** Cette classe permet d'afficher une table html comme tooltip. Chaque cellule contient l'affectation des variables et places
 * a l'etat donne de la simulation.
 */
public class TabProfilsSimulationValueToolTipRenderer extends CvtTableCellRenderer {

	/** {@inheritDoc}. */
	@Override
	protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null) {
			return "";
		}
		// The cell value is assumed to be a list of FormatLogicals; getArgs casts without
		// checking.
		List<FormatLogicals> args = getArgs(value);
		return args.toString();
	}

	/**
	 * Creation du model
	 */
	protected QTabProfilsTableModel createModel() {
		return new QTabProfilsTableModel();
	}

	/**
	 * Creation de la model de la table affiche dans le tooltip
	 */
	private TableModel createDisplayModel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column, boolean limitSize) {
		if (!(table.getModel() instanceof TableModelWithLogical)) {
			return null;
		}
		// The view row is converted to a model row because sorting or filtering can reorder the
		// view.
		int modelIdx = table.convertRowIndexToModel(row);
		TableModelWithLogical model = (TableModelWithLogical) table.getModel();
		QLogTabProfils tab = (QLogTabProfils) model.getLogical(modelIdx);
		DataManager mng = null;
		// The data manager comes from the table model when it offers one, otherwise from the row's
		// document; without either no tooltip is built.
		if (table.getModel() instanceof ModelTableLogDocListener) {
			mng = ((ModelTableLogDocListener) table.getModel()).getDataManager();
		} else {
			if (tab != null) {
				mng = tab.getDoc() == null ? null : tab.getDoc().getLogicalManager();
			}
		}
		if (mng == null) {
			return null;
		}
		List<FormatLogicals> args = getArgs(value);
		List<String> defines = new ArrayList<>();
		int size = args.size();
		// With 4 columns the limit is 20 * 4 = 80 values; tab is dereferenced here, so a null row
		// object reaches this only when the model supplied the manager.
		if (limitSize) {
			// limiter a 20 cellule (assez grande pour afficher en html) et a un maximum en largeur
			size = Math.min(20 * tab.getColumnCount(), size);
		}
		for (int i = 0; i < size; i++) {
			defines.add(args.get(i).getFormatedText());
		}
		// The trailing "..." marks truncation and counts as one more cell in the built model.
		if (limitSize && (defines.size() < args.size())) {
			// on a limiter ... par soucis de lisibilite
			defines.add("...");
		}
		QTabProfilsTableModel modelProf=createModel();
		modelProf.init(mng, tab, defines, true);
		return modelProf;
	}


	/** {@inheritDoc}. */
	@Override
	protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		TableModel tablemodel = null;
		// Any failure while building the model is logged and yields an empty tooltip rather than
		// breaking rendering.
		try {
			tablemodel = createDisplayModel(table, value, isSelected, hasFocus, row, column, true);
		} catch (Exception e) {
			Loggeur.log(Level.SEVERE, e);
			return "";
		}
		if (tablemodel == null) {
			return "";
		}
		assert (tablemodel != null);
		List<FormatLogicals> args = getArgs(value);
		String cellAttributes = null;
		// When the table holds fewer cells than there are values, the text was truncated, so the
		// font is shrunk to a DPI-scaled 8 px.
		if ((tablemodel.getRowCount() * tablemodel.getColumnCount()) < args.size()) {
			// on a limiter ... par soucis de lisibilite
			int scaleSize = CvtDesktop.getDpiScaledValue(8);
			cellAttributes = " style=\"font-size: " + scaleSize + "px;\" ";
		}
		return HtmlTableUtilities.toHtmlTable(tablemodel, true, null, cellAttributes);
	}

	/** Retourne la liste des valeurs contenue dans la cellule. */
	protected List<FormatLogicals> getArgs(Object value) {
		return (List<FormatLogicals>)value;
	}

	/**
	 * {@inheritDoc}.
	 *
	 */
	@Override
	public Object getTextExportPdf(JTable table, Object value, int row, int column) {
		// The PDF export passes limitSize false so every value is exported.
		TableModel tablemodel = createDisplayModel(table, value, false, false, row, column, false);
		return tablemodel == null ? null : new CvtJXTable(tablemodel);
	}

}
