package Cvt.Logical;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Filter;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.awt.Color;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * <p>
 * Title : LogZoneGeo
 * </p>
 * <p>
 * Description : Zone géométrique.
 * </p>
 */

public class LogZoneGeo extends Logical implements LogSet, Associable
{
	/**
	 * Interface pour les backs references des zones geo
	 */
	public static interface WithZoneGeo
	{
		String PROP_ZONEGEO = "@ZoneGeo";

		/**
		 * Recupere la 1ere référence de zone geo.
		 */

		default Object getPropertyZoneGeo(String key)
		{
			// The key argument is ignored. This returns the first zone geo that lists this object
			// in its "Logicals" property, or null when there is none. When several zones hold it,
			// which one comes first depends on the collection's iteration order.
			Collection<LogZoneGeo> logs = getParentUsers(LogZoneGeo.class, "Logicals");
			return logs == null || logs.isEmpty() ? null : logs.iterator().next();
		}

		public <T extends Logical> Collection<T> getParentUsers(Class<T> type, String propName);
	}

	/**
	 * Nom de la balise XML
	 */
	public static final String ID_XML = "zonegeo";

	public static final String PROP_COLOR = "Color";
	public static final String PROP_DISPLAY = "Display";
	public static final String PROP_DEFAULT = "Default";

	/**
	 * Base des noms autogenere pour cet objet.
	 */
	public final static String BASE_NAME = "Zone";

	/**
	 * Main constructor.
	 */
	public LogZoneGeo()
	{
		// These defaults must match the fallback values in readExternalXML: green, Display true,
		// Default false.
		setProperty("AutoName", new CvtBool(true));
		setProperty("Logicals", new FormatLogicals(""));
		setProperty(PROP_COLOR, new CvtColor(Color.GREEN));
		setProperty(PROP_DISPLAY, new CvtBool(true));
		setProperty(PROP_DEFAULT, new CvtBool(false));

	}

	@Override
	public Logical clone()
	{
		LogZoneGeo clone = new LogZoneGeo();
		// Building a fresh instance first sets the constructor defaults; copy then overwrites them
		// with this object's values.
		clone.copy(this);
		return clone;
	}

	@Override
	public int getDataType()
	{
		// This is the type key that DataManager lookups receive, as in LogEvent.getModelIndex.
		return 54;
	}

	@Override
	public String getBaseName()
	{
		return BASE_NAME;
	}

	@Override
	public void compilFormat(final FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		lfc.action(getFLProperty("Logicals"));
	}

	@Override
	public boolean isCorrect(final GRIFMessages mess, OptionsToolsInterface opts)
	{
		boolean isCorrect = super.isCorrect(mess, opts);

		// LogSetUtils runs before the && test so its messages are always reported, even when super
		// already failed.
		isCorrect = LogSetUtils.isCorrect(mess, opts, this, "Logicals") && isCorrect;

		return isCorrect;
	}

	public String getXMLKey()
	{
		return ID_XML;
	}

	// ======================================================================
	// -> Write XML
	// ======================================================================
	@Override
	public void writeExternalXML(final IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		// An empty zone is written as a self-closing tag with no child content.
		if (isEmpty())
		{
			out.write(" />\n");
		}
		else
		{
			out.write(">\n");
			out.addIndent(1);

			writeContentXML(out);

			out.write("\n");
			out.addIndent(-1);
			out.write("</");
			out.write(getXMLKey());
			out.write(">\n");
		}
	}

	/**
	 * Ecriture du contenu de l'objet
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void writeContentXML(final IndentWriter out) throws IOException
	{
		LogSetUtils.writeContentXML(out, this, "Logicals");
	}

	/**
	 * Ecriture des attributs de l'objet
	 * 
	 * @param out
	 * @throws IOException
	 */
	@Override
	public void writeAttributXML(final IndentWriter out) throws IOException
	{
		super.writeAttributXML(out);

		writeColorPropertyXML(out, PROP_COLOR);
		// These defaults mirror the ones used by readBoolPropertyXML below.
		writePropertyXML(out, "Display", CvtBool.True);
		writePropertyXML(out, "Default", CvtBool.False);
	}

	// ======================================================================
	// -> Read XML
	// ======================================================================
	@Override
	public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);

		// -- Lecture des attributs
		readColorPropertyXML(attMap, helper, PROP_COLOR, new CvtColor(Color.GREEN));
		readBoolPropertyXML(attMap, helper, PROP_DISPLAY, true);
		readBoolPropertyXML(attMap, helper, PROP_DEFAULT, false);
	}

	// ==========================================================================
	// -> Utilitaire sur les objets impactes par cette zone geo
	// ==========================================================================

	/**
	 * Retourne la liste des logicals dependant de la zone geo.
	 */
	public final List<Logical> getImpactedLogs()
	{
		return getLogChildren();
	}

	/**
	 * Teste si la zone geo est vide ou non.
	 */
	public boolean isNotUseful()
	{
		// A zone counts as not useful only if the inherited test holds and it has no logicals.
		return super.isNotUseful() && isEmpty();
	}

	/** Filtre de la liste des zone geo acceptees par la grille */
	public static final Filter ALLOWED_FILTER = new Filter()
	{
		public boolean matchFilter(final Object obj)
		{
			// Only objects implementing WithZoneGeo can be attached to a zone geo.
			return obj instanceof WithZoneGeo;
		}

		public boolean isUseFull()
		{
			return true;
		}
	};

	/**
	 * Define wether the zoneGeo is the default one for all logicals that dont have associated one.
	 */

	public boolean isDefaultZone()
	{
		return getBoolProperty(PROP_DEFAULT);
	}

	@Override
	public boolean isCorrectValue(GRIFMessages mess, OptionsToolsInterface opts, Logical parent, CloneableLogProperty value)
	{
		// Every value is accepted, so no message is ever added here.
		return true;
	}
	

	// ==================================================================
	// -> Associable
	// ==================================================================
	@Override
	public CloneableLogProperty getDefaultAssocValue(LogPropParent parent, String propKey)
	{
		// There is no default association value for a zone geo.
		return null;
	}
}
