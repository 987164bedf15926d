package Cvt.Courbe;

import Computation.Bank.ResultBank;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYIntervalDataItem;
import org.jfree.data.xy.XYIntervalSeries;

/**
 * Une courbe d'un graphique (CourbeControleur) : ses points, tirés des résultats de calcul, sa
 * légende et ses valeurs génériques (minimum, maximum, moyenne). Le style de la courbe (couleur,
 * points...) est gardé dans le style du graphique, sous l'identifiant de la courbe.
 * <p>
 * Sauvegarde : un élément &lt;courbedata type="..." id="..." legend="..." ...&gt; contenant un
 * élément &lt;generic key="..." display="..."/&gt; par valeur générique, lu par
 * {@link #createFromXMLType(String)}, {@link #readExternalXML(Map)} et
 * {@link #readGenericXML(Map)} ; les références aux cas sont résolues par {@link #initialize()}.
 */
public abstract class CourbeData implements Cloneable
{
	/** Nom de l'élément XML d'une courbe. */
	public static final String XML_ELEMENT = "courbedata";
	/** Nom de l'élément XML d'une valeur générique d'une courbe. */
	public static final String XML_GENERIC = "generic";

	/** Identifiant de la courbe dans son graphique. */
	protected long _id = -1;

	/** Légende de la courbe. */
	protected String _legend = "";

	/** Document du graphique. */
	protected Document _doc;

	/** Affichage des valeurs génériques, par clé de valeur. */
	protected final Map<String, Boolean> _genericsDisplay = new LinkedHashMap<String, Boolean>();

	protected CourbeData()
	{
	}

	// ----------------------------------------------------------------------------------------
	// Propriétés
	// ----------------------------------------------------------------------------------------

	public long getID()
	{
		return _id;
	}

	public void setID(long id)
	{
		_id = id;
	}

	public String getLegende()
	{
		return _legend == null ? "" : _legend;
	}

	public void setLegend(String legend)
	{
		_legend = legend == null ? "" : legend;
	}

	public Document getDoc()
	{
		return _doc;
	}

	public void setDoc(Document doc)
	{
		_doc = doc;
	}

	/** @return la banque de résultats du document, null sans document */
	protected ResultBank getBank()
	{
		return _doc == null ? null : _doc.getResultBank();
	}

	/** Copie les propriétés communes de src. */
	protected void copy(CourbeData src)
	{
		_id = src._id;
		_legend = src._legend;
		_doc = src._doc;
		_genericsDisplay.clear();
		// The display choices are copied, not shared, so editing the clone leaves the source
		// unchanged.
		_genericsDisplay.putAll(src._genericsDisplay);
	}

	@Override
	public abstract CourbeData clone();

	/**
	 * Résout les références de la courbe (cas, résultats) une fois le document et sa banque lus.
	 */
	public void initialize()
	{
	}

	// ----------------------------------------------------------------------------------------
	// Description
	// ----------------------------------------------------------------------------------------

	/** @return la clé de ressource du nom du type de courbe */
	public abstract String getTypeName();

	/**
	 * @param nextID l'identifiant que prendra la courbe
	 * @return un nom de légende pour une nouvelle courbe : le nom du type et un numéro
	 */
	public String getNewName(long nextID)
	{
		// The number is nextID + 1. Example: nextID 2 gives the type name followed by " 3".
		return ResCvt.getString(getTypeName()) + " " + (nextID + 1);
	}

	/** @return un résumé de ce que montre la courbe */
	public abstract String getResume();

	/** @return faux si la courbe ne peut pas être tracée (résultat absent...) */
	public abstract boolean verify();

	/**
	 * Édition de la courbe dans une boîte de dialogue.
	 *
	 * @return vrai si la courbe a été modifiée (boîte validée)
	 */
	public abstract boolean edit(JDialog parent);

	// ----------------------------------------------------------------------------------------
	// Valeurs
	// ----------------------------------------------------------------------------------------

	/**
	 * Points de la courbe.
	 *
	 * @param xUnit unité des abscisses voulue (null ou NO_UNIT : valeurs telles quelles)
	 * @param yUnit unité des ordonnées voulue (null ou NO_UNIT : valeurs telles quelles)
	 * @param logX axe des abscisses logarithmique : les abscisses non positives sont omises
	 * @param logY axe des ordonnées logarithmique : les ordonnées non positives sont omises
	 * @param options options de lecture des valeurs ; null pour celles des cas utilisés
	 * @return la série, de clé et de description la légende
	 */
	public abstract XYIntervalSeries getIntervalSeries(CvtUnit xUnit, CvtUnit yUnit, boolean logX, boolean logY,
			OptionsToolsInterface options);

	/**
	 * Ajoute les points de la courbe à un jeu de données par catégories : une ligne (la légende),
	 * une colonne par abscisse.
	 *
	 * @param yUnit unité des ordonnées voulue
	 * @param logY les ordonnées non positives sont omises
	 * @param cumulative les valeurs sont cumulées d'une catégorie à la suivante
	 * @param options options de lecture des valeurs ; null pour celles des cas utilisés
	 * @param maxCategories nombre maximum de catégories, -1 pour toutes
	 */
	public void fillCathegoryDataSet(DefaultCategoryDataset dataset, CvtUnit yUnit, boolean logY, boolean cumulative,
			OptionsToolsInterface options, int maxCategories)
	{
		// Abscissas are not converted or filtered, because they only name categories. logY still
		// drops non-positive ordinates.
		XYIntervalSeries series = getIntervalSeries(null, yUnit, false, logY, options);
		String rowKey = getUniqueRowKey(dataset, getLegende());
		double sum = 0;
		int count = series.getItemCount();
		if (maxCategories >= 0)
			count = Math.min(count, maxCategories);
		for (int i = 0; i < count; i++)
		{
			XYIntervalDataItem item = (XYIntervalDataItem) series.getDataItem(i);
			double y = item.getYValue();
			// Example: ordinates 1, 2, 3 give 1, 3, 6.
			if (cumulative)
			{
				sum += y;
				y = sum;
			}
			// Categories follow the series order. getCategory receives the series index i.
			dataset.addValue(y, rowKey, getCategory(i, item.getX().doubleValue()));
		}
	}

	/**
	 * @return le nom de la catégorie du point d'indice idx, d'abscisse x (par défaut l'abscisse)
	 */
	protected Comparable<?> getCategory(int idx, double x)
	{
		return CourbesStyle.format(x, 1e-3, 1e6);
	}

	/** Une clé de ligne pas encore prise dans le jeu de données. */
	protected static String getUniqueRowKey(DefaultCategoryDataset dataset, String key)
	{
		String base = key == null ? "" : key;
		String rowKey = base;
		int n = 2;
		// Example: for key "A" the candidates are "A", then "A (2)", then "A (3)", until one is
		// unused.
		while (dataset.getRowIndex(rowKey) >= 0)
			rowKey = base + " (" + (n++) + ")";
		return rowKey;
	}

	/** @return l'unité des abscisses des points, null si elle n'est pas connue */
	public abstract CvtUnit getDomainUnit();

	/** @return l'unité des ordonnées des points, null si elle n'est pas connue */
	public abstract CvtUnit getRangeUnit();

	/** @return vrai si les points ont un intervalle de confiance */
	public abstract boolean isWithStdDev();

	/**
	 * @return la première abscisse de la courbe, dans l'unité donnée ; 0 sans point
	 */
	public Double getFisrtRange(CvtUnit xUnit)
	{
		// Points are taken in series order, not sorted, so this is the first point added, not the
		// smallest abscissa.
		XYIntervalSeries series = getIntervalSeries(xUnit, null, false, false, null);
		if (series.getItemCount() == 0)
			return Double.valueOf(0.0);
		return Double.valueOf(series.getX(0).doubleValue());
	}

	/**
	 * @return la dernière abscisse de la courbe, dans l'unité donnée ; 0 sans point
	 */
	public Double getLastRange(CvtUnit xUnit)
	{
		XYIntervalSeries series = getIntervalSeries(xUnit, null, false, false, null);
		int n = series.getItemCount();
		if (n == 0)
			return Double.valueOf(0.0);
		// This is the last point added, not the largest abscissa.
		return Double.valueOf(series.getX(n - 1).doubleValue());
	}

	// ----------------------------------------------------------------------------------------
	// Valeurs génériques
	// ----------------------------------------------------------------------------------------

	/** @return les valeurs génériques calculées (sans le choix d'affichage) */
	protected abstract List<GenericValue> computeGenerics();

	/**
	 * @return les valeurs génériques de la courbe, avec leur choix d'affichage
	 */
	public List<GenericValue> getGenerics()
	{
		List<GenericValue> genes = computeGenerics();
		// A null list from computeGenerics becomes an empty one.
		if (genes == null)
			return new ArrayList<GenericValue>();
		for (GenericValue gene : genes)
		{
			Boolean display = _genericsDisplay.get(gene.getKey());
			// A key with no stored choice is hidden.
			gene.setDisplay(display != null && display.booleanValue());
		}
		return genes;
	}

	/** @return la valeur générique de clé key, null si elle n'existe pas */
	public GenericValue getGeneric(String key)
	{
		for (GenericValue gene : getGenerics())
			if (gene.getKey().equals(key))
				return gene;
		return null;
	}

	/** Garde le choix d'affichage des valeurs génériques données. */
	public void setGenerics(List<GenericValue> genes)
	{
		// Clearing first drops the choices of keys absent from genes. A null list clears every
		// choice.
		_genericsDisplay.clear();
		if (genes == null)
			return;
		for (GenericValue gene : genes)
			_genericsDisplay.put(gene.getKey(), Boolean.valueOf(gene.isDisplayed()));
	}

	// ----------------------------------------------------------------------------------------
	// Conversions
	// ----------------------------------------------------------------------------------------

	/**
	 * @return la valeur en nombre : NaN pour null ou un texte qui n'est pas un nombre
	 */
	public static double toDouble(Object val)
	{
		if (val == null)
			return Double.NaN;
		if (val instanceof Number)
			return ((Number) val).doubleValue();
		if (val instanceof CvtNumber)
			return ((CvtNumber) val).Float();
		try
		{
			// The text is trimmed and parsed as a Java double. A comma decimal such as "1,5" gives
			// NaN.
			return Double.parseDouble(val.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * Convertit une valeur de l'unité from dans l'unité to quand elles sont de même dimension ;
	 * sinon la valeur est rendue telle quelle.
	 */
	public static double convert(double val, CvtUnit from, CvtUnit to)
	{
		// The value is kept when either unit is missing or has no unit, or when both units are the
		// same object.
		if (to == null || from == null || to == from || to == NoUnit.NO_UNIT || from == NoUnit.NO_UNIT)
			return val;
		// Units of different dimensions are not converted. The value is returned in its own unit.
		if (to.getDimension() != from.getDimension())
			return val;
		return to.fromValue(val, from);
	}

	/**
	 * Ajoute un point à une série, sauf les valeurs non définies et, en échelle logarithmique, les
	 * valeurs non positives.
	 */
	protected static void addPoint(XYIntervalSeries series, double x, double y, double yLow, double yHigh,
			boolean logX, boolean logY)
	{
		// Undefined or infinite points are dropped, since they cannot be drawn.
		if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y))
			return;
		if (logX && x <= 0)
			return;
		if (logY && y <= 0)
			return;
		// A missing bound collapses onto y, so a point without an interval becomes [y, y].
		if (Double.isNaN(yLow))
			yLow = y;
		if (Double.isNaN(yHigh))
			yHigh = y;
		// A log axis cannot draw a non-positive lower bound, so y replaces it. The upper bound is
		// at least y, which is already positive.
		if (logY && yLow <= 0)
			yLow = y;
		// min and max keep y inside its interval even with swapped bounds. Example: y 3, yLow 5
		// gives a low of 3. The x interval has zero width.
		series.add(x, x, x, y, Math.min(yLow, y), Math.max(yHigh, y));
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	/** @return le type de la courbe dans l'attribut "type" de son élément XML */
	protected abstract String getXMLType();

	/**
	 * @param type le type lu dans l'attribut "type"
	 * @return une courbe vide de ce type, null pour un type inconnu
	 */
	public static CourbeData createFromXMLType(String type)
	{
		if (CourbeCA.XML_TYPE.equals(type))
			return new CourbeCA();
		if (CourbeMultiCA.XML_TYPE.equals(type))
			return new CourbeMultiCA();
		// An unknown type gives null, so the caller must skip that element.
		return null;
	}

	/**
	 * Écrit la courbe.
	 *
	 * @param writeDefaultValues écrire aussi les attributs à leur valeur par défaut
	 * @param bank la banque dans laquelle les chemins des cas sont écrits ; null pour celle du
	 *            document de la courbe
	 */
	public void writeExternalXML(IndentWriter out, boolean writeDefaultValues, ResultBank bank) throws IOException
	{
		// Without a given bank, case paths are written against the document's own bank.
		if (bank == null)
			bank = getBank();
		out.write("<");
		out.write(XML_ELEMENT);
		writeAttribute(out, "type", getXMLType());
		writeAttribute(out, "id", String.valueOf(_id));
		writeAttribute(out, "legend", getLegende());
		writeAttributesXML(out, writeDefaultValues, bank);
		out.write(">\n");
		out.addIndent(1);
		for (Map.Entry<String, Boolean> entry : _genericsDisplay.entrySet())
		{
			// A hidden generic is written only with writeDefaultValues. Since a missing key reads
			// as hidden, both forms load the same.
			if (!writeDefaultValues && !entry.getValue().booleanValue())
				continue;
			out.write("<");
			out.write(XML_GENERIC);
			writeAttribute(out, "key", entry.getKey());
			writeAttribute(out, "display", entry.getValue().toString());
			out.write("/>\n");
		}
		out.addIndent(-1);
		out.write("</");
		out.write(XML_ELEMENT);
		out.write(">");
	}

	/** Écrit les attributs propres au type de courbe. */
	protected abstract void writeAttributesXML(IndentWriter out, boolean writeDefaultValues, ResultBank bank)
			throws IOException;

	protected static void writeAttribute(IndentWriter out, String name, String value) throws IOException
	{
		// A null value omits the attribute, so reading falls back to its default.
		if (value == null)
			return;
		out.write(" ");
		out.write(name);
		out.write("=\"");
		out.write(XMLEscape.toXML(value));
		out.write("\"");
	}

	/**
	 * Lit les attributs de l'élément de la courbe.
	 */
	public void readExternalXML(Map attribMap)
	{
		Object id = attribMap.get("id");
		if (id != null)
		{
			try
			{
				_id = Long.parseLong(id.toString().trim());
			}
			catch (NumberFormatException e)
			{
				// An unreadable id becomes -1. A missing id keeps the current id.
				_id = -1;
			}
		}
		Object legend = attribMap.get("legend");
		setLegend(legend == null ? "" : legend.toString());
	}

	/**
	 * Lit un élément &lt;generic key="..." display="..."/&gt; de la courbe.
	 */
	public void readGenericXML(Map attribMap)
	{
		Object key = attribMap.get("key");
		if (key == null)
			return;
		// Only the exact lowercase text "true" displays. Unlike getBool, there is no trimming and
		// case matters.
		_genericsDisplay.put(key.toString(), Boolean.valueOf("true".equals(String.valueOf(attribMap.get("display")))));
	}

	protected static String getString(Map attribMap, String name, String def)
	{
		Object val = attribMap.get(name);
		return val == null ? def : val.toString();
	}

	protected static int getInt(Map attribMap, String name, int def)
	{
		Object val = attribMap.get(name);
		if (val == null)
			return def;
		try
		{
			return Integer.parseInt(val.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	protected static boolean getBool(Map attribMap, String name, boolean def)
	{
		Object val = attribMap.get(name);
		if (val == null)
			return def;
		// Any text other than "true", in any case, gives false, not def. def applies only when the
		// attribute is missing.
		return "true".equalsIgnoreCase(val.toString().trim());
	}

	@Override
	public String toString()
	{
		return getLegende();
	}
}
