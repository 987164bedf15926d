package Cvt.Util.Compare;

import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Bean.CvtPair;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Détail des différences d'un objet comparé : une ligne par propriété différente, avec sa valeur à
 * gauche et à droite (colonnes propriété, gauche, droite). Les propriétés composées sont montrées par le panneau appelant, dans leurs onglets.
 */
public class CompareDetailsPanel extends CvtJPanelWithTitleAndIcon
{
	/**
	 * Model indexes of the value columns, matching the order of addColumn below: property 0, left
	 * 1, right 2.
	 */
	private static final int IDX_LEFT = 1;
	private static final int IDX_RIGHT = 2;

	/**
	 * @param title titre du détail (nom de l'objet comparé), titre de l'onglet
	 * @param leftTitle titre du document de gauche
	 * @param rightTitle titre du document de droite
	 * @param diffs les différences, ou null si l'objet n'a pas de différence de propriété
	 */
	public CompareDetailsPanel(String title, String leftTitle, String rightTitle, CvtDifferences diffs)
	{
		super();
		_keyTitle = title;

		final CvtDefaultTableModel model = new CvtDefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Read-only: the table only shows the differences.
				return false;
			}
		};
		model.addColumn(ResCvt.getString("DLG_COMPARE_PROPERTY"), null);
		model.addColumn(leftTitle, null);
		model.addColumn(rightTitle, null);
		if (diffs != null)
		{
			for (Map.Entry<String, CvtPair<Object, Object>> entry : diffs._propertiesDiffs.entrySet())
			{
				final CvtPair<Object, Object> values = entry.getValue();
				model.addRow(diffs.getDescProperty(entry.getKey()), values.getE1(), values.getE2());
			}
		}

		final CvtJXTable table = new CvtJXTable(model)
		{
			@Override
			public TableCellRenderer getColumnCellRenderer(int col)
			{
				// Renderers are chosen by model column, so the dash rendering stays on the value
				// columns after the user moves columns.
				final int modelCol = convertColumnIndexToModel(col);
				if (modelCol == IDX_LEFT || modelCol == IDX_RIGHT)
				{
					return new CvtTableCellRenderer()
					{
						@Override
						protected String getText(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
						{
							// A missing value is shown as a dash, not as an empty cell.
							return value == null ? "-" : value.toString();
						}
					};
				}
				return super.getColumnCellRenderer(col);
			}
		};
		table.setPreferredScrollableViewportSize(new Dimension(300, 100));

		int y = 0;
		add(new JLabel(title), new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		add(new JScrollPane(table), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
		// With no differing property only the title is shown. The empty table is hidden, and its
		// scroll pane stays.
		if (model.getRowCount() == 0)
		{
			table.setVisible(false);
		}
	}
}
