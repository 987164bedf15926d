/*
 * Lets the user pick, from a JTable's view columns, the abscissa, the ordinate, an optional
 * confidence-interval column and a chart style (XY curve or bars). doCreate builds the combos from
 * the column names, copyToCtrl loads the stored choices into them, and copyFromCtrl validates and
 * stores them back; the getters return the stored values. The interval combo has a leading "none"
 * entry, so its indices are shifted by one from the column indices, and it is enabled only while
 * the XY style is selected.
 */
package Cvt.Courbe;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

/**
 * Choix d'un graphique tiré d'une table : la colonne des abscisses, celle des ordonnées, celle de
 * l'intervalle de confiance (facultative) et le type de graphique (courbe ou barres). Les colonnes
 * sont données par leur indice dans la vue de la table.
 */
public class BoxConfigureChartFromTable extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Type de graphique : courbe XY. */
	public static final int STYLE_XY = 0;
	/** Type de graphique : barres. */
	public static final int STYLE_BAR = 1;

	private final JTable _table;

	private JComboBox<String> _xCombo;
	private JComboBox<String> _yCombo;
	private JComboBox<String> _icCombo;
	private JRadioButton _xyRadio;
	private JRadioButton _barRadio;

	/**
	 * Defaults: first column as abscissa, second as ordinate, no interval column (-1), XY style.
	 */
	private int _xCol = 0;
	private int _yCol = 1;
	private int _icCol = -1;
	private int _style = STYLE_XY;

	public BoxConfigureChartFromTable(JDialog parent, JTable table)
	{
		super(parent);
		_table = table;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("DLG_COURBE_CONFIG_TITLE"));
		int nb = _table.getColumnCount();
		String[] names = new String[nb];
		for (int i = 0; i < nb; i++)
			names[i] = _table.getColumnName(i);
		// Entry 0 is "none", so combo index i stands for view column i-1; with 3 columns, index 2
		// is column 1.
		String[] icNames = new String[nb + 1];
		icNames[0] = ResCvt.getString("GLOBAL_NONE");
		System.arraycopy(names, 0, icNames, 1, nb);

		_xCombo = new JComboBox<String>(names);
		_yCombo = new JComboBox<String>(names);
		_icCombo = new JComboBox<String>(icNames);

		_xyRadio = new JRadioButton(ResCvt.getString("DLG_COURBE_CONFIG_STYLE_XY"));
		_barRadio = new JRadioButton(ResCvt.getString("DLG_COURBE_CONFIG_STYLE_BAR"));
		ButtonGroup group = new ButtonGroup();
		group.add(_xyRadio);
		group.add(_barRadio);
		// Registered on both radios, since a change in the group fires events on each; it keeps
		// the interval combo usable only for the XY style.
		ItemListener styleListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				_icCombo.setEnabled(_xyRadio.isSelected());
			}
		};
		_xyRadio.addItemListener(styleListener);
		_barRadio.addItemListener(styleListener);

		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(_xyRadio, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_barRadio, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResCvt.getString("DLG_COURBE_CONFIG_ABSCISSES")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_xCombo, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResCvt.getString("DLG_COURBE_CONFIG_ORDONNEES")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_yCombo, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResCvt.getString("DLG_COURBE_CONFIG_CONFIDENCE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_icCombo, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		classicInit(panel);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		int nb = _table.getColumnCount();
		// Stored columns are clamped into 0..nb-1; the default ordinate 1 on a one-column table
		// becomes 0, and with no column at all the index is -1, which clears the selection.
		_xCombo.setSelectedIndex(Math.min(Math.max(_xCol, 0), nb - 1));
		_yCombo.setSelectedIndex(Math.min(Math.max(_yCol, 0), nb - 1));
		// A -1 or out-of-range interval column selects "none" (index 0); a valid column c selects
		// index c+1.
		_icCombo.setSelectedIndex(_icCol >= 0 && _icCol < nb ? _icCol + 1 : 0);
		_xyRadio.setSelected(_style == STYLE_XY);
		_barRadio.setSelected(_style != STYLE_XY);
		_icCombo.setEnabled(_style == STYLE_XY);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		int x = _xCombo.getSelectedIndex();
		int y = _yCombo.getSelectedIndex();
		// Two distinct columns are required; an empty combo gives -1, and the error points to the
		// ordinate combo.
		if (x < 0 || y < 0 || x == y)
			throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CONFIG_AT_LEAST_TWO_COLUMS"), _yCombo);
		_xCol = x;
		_yCol = y;
		_style = _xyRadio.isSelected() ? STYLE_XY : STYLE_BAR;
		// Undo the "none" offset: "none" becomes -1, index 3 becomes column 2.
		int ic = _icCombo.getSelectedIndex() - 1;
		// The interval is kept only for XY and only if it differs from both axes; with x=0, y=1,
		// choosing column 1 stores -1 without an error.
		_icCol = (_style == STYLE_XY && ic >= 0 && ic != x && ic != y) ? ic : -1;
	}

	/** @return la colonne des abscisses (indice de la vue) */
	public int getXCol()
	{
		return _xCol;
	}

	/** @return la colonne des ordonnées (indice de la vue) */
	public int getYCol()
	{
		return _yCol;
	}

	/** @return la colonne de l'intervalle de confiance (indice de la vue), -1 sans intervalle */
	public int getICCol()
	{
		return _icCol;
	}

	/** @return le type de graphique : STYLE_XY (0) ou STYLE_BAR (1) */
	public int getStyle()
	{
		return _style;
	}
}
