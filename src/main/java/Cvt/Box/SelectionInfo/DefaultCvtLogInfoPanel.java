package Cvt.Box.SelectionInfo;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;

import Util.LanguageChangeListener;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Informations sur un logical : son nom et son type, puis la table de ses proprietes (nom lisible
 * et valeur). Les proprietes internes (dont le nom commence par '$') ne sont pas montrees.
 * <p>
 * Les panneaux propres a un type de donnees en heritent ({@link CvtLogInfoPanelFactory#addType}) :
 * ils ont un constructeur sans argument et redefinissent {@link #fillInfos(Logical, List, List)}
 * pour choisir les informations montrees.
 */
public class DefaultCvtLogInfoPanel extends CvtJPanel implements LanguageChangeListener
{
	private static final long serialVersionUID = 1L;

	/** Le logical montre. */
	protected Logical _log;
	protected final JLabel _titleLbl = new JLabel();
	/** Noms et valeurs montres. */
	protected final List<String> _names = new ArrayList<String>();
	protected final List<Object> _values = new ArrayList<Object>();
	/**
	 * The model reads _names and _values by row index, so both lists must be filled together and
	 * keep equal sizes.
	 */
	protected final InfoModel _model = new InfoModel();

	public DefaultCvtLogInfoPanel()
	{
		super();
		JTable table = new JTable(_model);
		table.setFillsViewportHeight(true);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(350, 200));
		add(_titleLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(scroll, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(0, 5, 5, 5));
	}

	/**
	 * Montre les informations d'un logical (rien si null).
	 */
	public void setLogical(Logical log)
	{
		_log = log;
		refreshUI();
	}

	public Logical getLogical()
	{
		return _log;
	}

	/**
	 * Remplit les noms et valeurs montres pour un logical ; par defaut toutes ses proprietes non
	 * internes, par ordre alphabetique des cles.
	 */
	protected void fillInfos(Logical log, List<String> names, List<Object> values)
	{
		// Copying the keys into a TreeSet gives alphabetical rows, whatever order
		// getPropertiesKeys returns.
		for (String key : new TreeSet<String>(log.getPropertiesKeys()))
		{
			// Keys starting with '$' are internal and never shown. Skipping before both adds keeps
			// names and values paired.
			if (key.startsWith("$"))
				continue;
			// The row label is the readable name found from the key's code, not the raw key.
			names.add(ResLogProp.getString(ResLogProp.getLogPropCode(key)));
			values.add(log.getProperty(key));
		}
	}

	@Override
	public void refreshUI()
	{
		// Both lists are emptied first, so a null logical leaves an empty table and a new logical
		// never keeps old rows.
		_names.clear();
		_values.clear();
		if (_log == null)
		{
			_titleLbl.setText(ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION"));
		}
		else
		{
			// The type is appended only when the document and its logical manager exist; otherwise
			// the title is the name alone.
			String type = _log.getDoc() != null && _log.getDoc().getLogicalManager() != null
					? _log.getDoc().getLogicalManager().getTypeName(_log.getDataType()) : "";
			_titleLbl.setText(_log.getUserUnderstandableName() + (type.isEmpty() ? "" : " (" + type + ")"));
			fillInfos(_log, _names, _values);
		}
		// Structure change rather than data change, so the table also rebuilds its columns and
		// rereads their translated headers.
		_model.fireTableStructureChanged();
	}

	/**
	 * Table des informations : nom, valeur.
	 */
	protected class InfoModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount()
		{
			return _names.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? ResCvt.getString("GLOBAL_NAME") : ResCvt.getString("GLOBAL_VALUE");
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == 0)
				return _names.get(rowIndex);
			Object val = _values.get(rowIndex);
			// A null value shows as an empty cell.
			return val == null ? "" : val.toString();
		}
	}
}
