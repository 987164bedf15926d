package Cvt.Courbe;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Dimension;

import javax.swing.JDialog;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Fenêtre montrant un graphique JFreeChart, avec son menu (copie, enregistrement en image,
 * impression).
 */
public class JFreeChartDialog extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private final JFreeChart _chart;
	private final boolean _zoomable;

	/**
	 * @param parent fenêtre parente, peut être null
	 * @param chart le graphique
	 * @param zoomable zoom à la souris sur le graphique
	 */
	public JFreeChartDialog(JDialog parent, JFreeChart chart, boolean zoomable)
	{
		super(parent);
		_chart = chart;
		_zoomable = zoomable;
	}

	public JFreeChart getChart()
	{
		return _chart;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("DLG_COURBE_WINDOW"));
		setResizable(true);
		// The properties, save and print menu entries and the tooltips are always on; only mouse
		// zoom follows _zoomable.
		ChartPanel panel = new ChartPanel(_chart, true, true, true, _zoomable, true);
		panel.setPreferredSize(new Dimension(600, 400));
		// Wheel zoom follows the same flag as drag zoom.
		panel.setMouseWheelEnabled(_zoomable);
		classicInit(panel);
	}

	/** Un seul bouton : la fenêtre se ferme sans rien changer. */
	@Override
	protected void addButtons()
	{
		addButtons(true, false, false);
	}
}
