package Cvt.Courbe;

import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.text.NumberFormat;

/**
 * Réglages d'un graphique JFreeChart d'une série de courbes (voir CourbesStyle.getConfig et
 * JFreeChartXYCreator).
 */
public class JFreeChartConfiguration
{
	/** Titre du graphique, null sans titre. */
	public String title = null;

	/** Unités des axes : les valeurs des courbes y sont converties. */
	public CvtUnit unitX = NoUnit.NO_UNIT;
	public CvtUnit unitY = NoUnit.NO_UNIT;

	/** Noms des axes, null sans nom. */
	public String abscisseName = null;
	public String ordonneeName = null;

	/** Axes logarithmiques. */
	public boolean logX = false;
	/**
	 * With a logarithmic axis, the number formats below are not applied to that axis by either
	 * creator.
	 */
	public boolean logY = false;

	/** Affichage des intervalles de confiance. */
	public boolean showIC = false;

	/** Fonds transparents du graphique et de la zone de tracé. */
	public boolean transparencyForChart = false;
	/**
	 * A transparent background is painted as null.
	 */
	public boolean transparencyForPlot = false;

	/** Taille des points, en pixels. */
	public int pointsSize = 3;

	/** Taille des graduations des axes. */
	public int coordSize = 10;

	/** Affichage de la légende des courbes. */
	public boolean withLegend = true;

	/** Affichage du quadrillage dans la zone de tracé. */
	public boolean displayGrid = true;

	/** Format des graduations des axes, null pour celui par défaut. */
	public NumberFormat domainFormat = null;
	/**
	 * Null leaves the axis format as JFreeChart sets it.
	 */
	public NumberFormat rangeFormat = null;

	public JFreeChartConfiguration()
	{
	}
}
