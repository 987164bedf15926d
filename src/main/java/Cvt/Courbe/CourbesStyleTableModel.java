package Cvt.Courbe;

import Cvt.Courbe.line.PointStyle;
import Cvt.Res.ResCvt;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table des options de style des courbes d'un graphique : une ligne par courbe, une colonne par
 * option ("Courbe"/Show, Color, Point, Heavy, ShowMean, selon le style). Les valeurs sont lues et
 * écrites dans les options de chaque courbe, rangées sous l'identifiant de la courbe.
 */
public class CourbesStyleTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** Options de courbe montrées en colonnes (dans le groupe "Courbe"). */
	public static final String COL_SHOW = CourbesStyle.PROP_SHOW;
	public static final String COL_COLOR = CourbesStyle.PROP_COLOR;
	public static final String COL_POINT = CourbesStyle.PROP_POINT;
	public static final String COL_HEAVY = CourbesStyle.PROP_HEAVY;
	public static final String COL_SHOWMEAN = CourbesStyle.PROP_SHOWMEAN;

	/** Toutes les colonnes, dans l'ordre. */
	public static final String[] ALL_COLUMNS = {COL_SHOW, COL_COLOR, COL_POINT, COL_HEAVY, COL_SHOWMEAN};

	protected List<CourbeData> _datas;
	protected HashMap<Long, CourbeStyleOptions> _courbeOptions;
	private final String[] _columns;

	/**
	 * Table de toutes les options de courbe.
	 */
	public CourbesStyleTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		this(datas, courbeOptions, ALL_COLUMNS);
	}

	/**
	 * @param columns les options montrées (COL_*), dans l'ordre
	 */
	public CourbesStyleTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions, String[] columns)
	{
		// The list and map are kept, not copied, so edits write straight into the caller's
		// options. Null gives an empty table.
		_datas = datas == null ? new ArrayList<CourbeData>() : datas;
		_courbeOptions = courbeOptions == null ? new HashMap<Long, CourbeStyleOptions>() : courbeOptions;
		// Cloned so later changes to the caller's array do not alter the columns.
		_columns = columns == null ? ALL_COLUMNS : columns.clone();
	}

	public void setDatas(List<CourbeData> datas)
	{
		_datas = datas == null ? new ArrayList<CourbeData>() : datas;
	}

	public void setCourbeOptions(HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		_courbeOptions = courbeOptions == null ? new HashMap<Long, CourbeStyleOptions>() : courbeOptions;
	}

	/** @return la courbe de la ligne row */
	public CourbeData getCourbeData(int row)
	{
		return _datas.get(row);
	}

	/** @return les options de la courbe d'identifiant id, null si elle n'en a pas */
	public CourbeStyleOptions getCourbeOptions(long id)
	{
		return _courbeOptions.get(Long.valueOf(id));
	}

	/** @return l'option montrée dans la colonne */
	protected String getColumnProperty(int column)
	{
		// Out-of-range columns give null, which reads as no value and not editable.
		return column >= 0 && column < _columns.length ? _columns[column] : null;
	}

	@Override
	public int getRowCount()
	{
		return _datas.size();
	}

	@Override
	public int getColumnCount()
	{
		return _columns.length;
	}

	@Override
	public String getColumnName(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_SHOW.equals(prop))
			return ResCvt.getString("DLG_COURBE_STYLE_SHOW");
		if (COL_COLOR.equals(prop))
			return ResCvt.getString("DLG_COURBE_COLOR");
		if (COL_POINT.equals(prop))
			return ResCvt.getString("DLG_COURBE_POINTS");
		if (COL_HEAVY.equals(prop))
			return ResCvt.getString("DLG_COURBE_HEAVY");
		if (COL_SHOWMEAN.equals(prop))
			return ResCvt.getString("DLG_COURBE_SHOWMEAN");
		return "";
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_SHOW.equals(prop) || COL_SHOWMEAN.equals(prop))
			return Boolean.class;
		if (COL_COLOR.equals(prop))
			return ColorWithName.class;
		if (COL_POINT.equals(prop))
			return PointStyle.class;
		if (COL_HEAVY.equals(prop))
			return Long.class;
		return Object.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		CourbeStyleOptions opt = getCourbeOptions(getCourbeData(row).getID());
		String prop = getColumnProperty(column);
		if (opt == null || prop == null)
			return null;
		Object val = opt.getProperty(CourbesStyle.PROP_CURVE_KEY, prop);
		// An option missing for this curve shows empty, and isCellEditable makes it read-only.
		if (val == null)
			return null;
		if (COL_COLOR.equals(prop))
			return ColorWithName.getColorWithName(val.toString());
		// Points are stored as a long style number and shown as a PointStyle.
		if (COL_POINT.equals(prop))
			return PointStyle.getPointStyle(opt.getLongProperty(CourbesStyle.PROP_CURVE_KEY, prop));
		return val;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		CourbeStyleOptions opt = getCourbeOptions(getCourbeData(row).getID());
		String prop = getColumnProperty(column);
		return opt != null && prop != null && opt.getProperty(CourbesStyle.PROP_CURVE_KEY, prop) != null;
	}

	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		CourbeStyleOptions opt = getCourbeOptions(getCourbeData(row).getID());
		String prop = getColumnProperty(column);
		// Null values are ignored, so a cell cannot be cleared.
		if (opt == null || prop == null || aValue == null)
			return;
		if (COL_COLOR.equals(prop))
		{
			if (aValue instanceof ColorWithName)
				opt.setProperty(CourbesStyle.PROP_CURVE_KEY, prop, ((ColorWithName) aValue).getHtmlCode());
		}
		else if (COL_POINT.equals(prop))
		{
			// The editor hands back enum values, converted through their ordinal. Reordering
			// PointStyleEnum therefore changes the stored style.
			if (aValue instanceof PointStyle.PointStyleEnum)
				aValue = PointStyle.getPointStyle(((PointStyle.PointStyleEnum) aValue).ordinal());
			if (aValue instanceof PointStyle)
				opt.setProperty(CourbesStyle.PROP_CURVE_KEY, prop, Long.valueOf(((PointStyle) aValue).getStyle()));
		}
		else if (COL_HEAVY.equals(prop))
		{
			long heavy = aValue instanceof Number ? ((Number) aValue).longValue() : (long) CourbeData.toDouble(aValue);
			if (heavy > 0 && heavy < 20)
				opt.setProperty(CourbesStyle.PROP_CURVE_KEY, prop, Long.valueOf(heavy));
		}
		else
		{
			opt.setProperty(CourbesStyle.PROP_CURVE_KEY, prop, aValue);
		}
		// The row is redrawn even when the value was rejected.
		fireTableRowsUpdated(row, row);
	}

	/**
	 * @return l'éditeur de la colonne, null pour l'éditeur par défaut de la table
	 */
	public TableCellEditor getColumnCellEditor(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_COLOR.equals(prop))
			return new DefaultCellEditor(new JComboBoxColor());
		if (COL_POINT.equals(prop))
			return new DefaultCellEditor(new JComboBoxForEnum(PointStyle.PointStyleEnum.values()));
		if (COL_HEAVY.equals(prop))
			return new DefaultCellEditor(new JComboBox<Long>(new Long[] {1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L}));
		return null;
	}

	/**
	 * @return le rendu de la colonne, null pour le rendu par défaut de la table
	 */
	public TableCellRenderer getColumnCellRenderer(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_COLOR.equals(prop))
		{
			return new CvtTableCellRenderer()
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected,
						boolean hasFocus, int row, int col)
				{
					super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, col);
					if (value instanceof ColorWithName)
					{
						comp.setForeground(((ColorWithName) value).getColor());
						// Foreground and background share the color, so the cell is a solid block
						// without readable text.
						comp.setBackground(((ColorWithName) value).getColor());
					}
				}
			};
		}
		return null;
	}

	/**
	 * @return le rendu de l'en-tête de la colonne, null pour celui par défaut
	 */
	public TableCellRenderer getHeaderRenderer(int column)
	{
		return null;
	}

	/** @return la largeur préférée de la colonne, -1 sans préférence */
	public int getPreferedColumnWidth(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_SHOW.equals(prop) || COL_SHOWMEAN.equals(prop))
			return 50;
		if (COL_COLOR.equals(prop))
			return 80;
		if (COL_POINT.equals(prop))
			return 80;
		if (COL_HEAVY.equals(prop))
			return 40;
		return -1;
	}

	/** @return la largeur maximale de la colonne, -1 sans maximum */
	public int getMaxColumnWidth(int column)
	{
		String prop = getColumnProperty(column);
		if (COL_SHOW.equals(prop) || COL_SHOWMEAN.equals(prop))
			return 70;
		if (COL_HEAVY.equals(prop))
			return 60;
		return -1;
	}
}
