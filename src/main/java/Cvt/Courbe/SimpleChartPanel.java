package Cvt.Courbe;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Panneau simple d'un graphique : pas de zoom à la souris ; info-bulles et menu (copie,
 * enregistrement en image, impression) au choix.
 */
public class SimpleChartPanel extends ChartPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param chart le graphique
	 * @param withToolTips montrer les info-bulles des données
	 * @param withPopupMenu proposer le menu contextuel (copie, enregistrement, impression)
	 */
	public SimpleChartPanel(JFreeChart chart, boolean withToolTips, boolean withPopupMenu)
	{
		// Properties and zoom are off; save and print follow withPopupMenu, and tooltips follow
		// withToolTips.
		super(chart, false, withPopupMenu, withPopupMenu, false, withToolTips);
		setDomainZoomable(false);
		setRangeZoomable(false);
		setMouseWheelEnabled(false);
		// Not opaque, so the parent shows through when the chart backgrounds are transparent.
		setOpaque(false);
		// The chart follows the size of the panel whatever it is.
		setMinimumDrawWidth(10);
		setMinimumDrawHeight(10);
		// Redrawing is scaled only above 4000 pixels.
		setMaximumDrawWidth(4000);
		setMaximumDrawHeight(4000);
	}
}
