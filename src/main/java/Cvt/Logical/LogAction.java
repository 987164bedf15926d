/*
 * Describes a study follow-up action that carries a category, a creator and a verificator, up to
 * three dates, and three formula lists of the Logicals it concerns, along with associated
 * attribute values. The constructor seeds every string and list, so later code never meets a
 * missing value for them. compilFormat and isCorrect run the parent's processing first and then
 * handle the three lists in the fixed LISTS order. XML output puts the strings and dates in the
 * opening tag and writes the lists and attributes as indented child content; reading restores the
 * strings and the dates from the tag's attributes.
 */
package Cvt.Logical;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Action de suivi d'une étude (type 56) : une catégorie, des dates (prévue, réalisée, vérifiée),
 * un créateur et un vérificateur, et les Logicals concernés : les données impactées
 * ("LogsImpacted"), les hypothèses ("Assumptions") et les fichiers ("Files"). Les trois listes sont
 * toujours présentes, vides à la création.
 */
public class LogAction extends Logical {

    static final long serialVersionUID = 1L;

    public static final String ID_XML = "action";
    public static final String BASE_NAME = "action";

    public static final String PROP_CATEGORY = "Category";
    public static final String PROP_DATE_PLANNED = "Dateplanned";
    public static final String PROP_DATE_REALISED = "Daterealised";
    public static final String PROP_DATE_VERIF = "Dateverif";
    public static final String PROP_CREATOR = "Creator";
    public static final String PROP_VERIFICATOR = "Verificator";
    public static final String PROP_LOGS_IMPACTED = "LogsImpacted";
    public static final String PROP_ASSUMPTIONS = "Assumptions";
    public static final String PROP_FILES = "Files";

    /** Propriétés des dates (null : pas de date) */
    private static final String[] DATES = { PROP_DATE_PLANNED, PROP_DATE_REALISED, PROP_DATE_VERIF };
    /** Propriétés des listes de Logicals */
    private static final String[] LISTS = { PROP_LOGS_IMPACTED, PROP_ASSUMPTIONS, PROP_FILES };

    /**
     * No date is set here, and writeAttributXML writes a date only when its property is non-null.
     */
    public LogAction() {
        setProperty("AutoName", new CvtBool(true));
        setProperty(PROP_CATEGORY, "");
        setProperty(PROP_CREATOR, "");
        setProperty(PROP_VERIFICATOR, "");
        for (String list : LISTS)
            setProperty(list, new FormatLogicals(""));
        setProperty(PROP_ATTS, new AssocValues());
    }

    @Override
    public int getDataType() {
        return 56;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public Logical clone() {
        // Building through the constructor first creates every default property, and copy then
        // overwrites them with this action's values.
        LogAction res = new LogAction();
        res.copy(this);
        return res;
    }

    /** Les listes et les valeurs d'attributs sont compilées */
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // The parent's formats are handled first, then LogsImpacted, Assumptions and Files in that
        // order; the result of action is ignored, so a false from the compiler does not skip the
        // remaining lists.
        super.compilFormat(lfc);
        for (String list : LISTS) {
            FormatLogicals fl = getFLProperty(list);
            if (fl != null)
                lfc.action(fl);
        }
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // Using &= instead of && checks every list and collects all its messages even after an
        // earlier failure; the result is true only if the parent and each non-null list pass.
        boolean correct = super.isCorrect(mess, opts);
        for (String list : LISTS) {
            FormatLogicals fl = getFLProperty(list);
            if (fl != null)
                correct &= FormatLogicals.isCorrect(this, mess, opts, fl, null, false, true);
        }
        return correct;
    }

    // ----------------------------------------------------------------------------------
    // XML
    // ----------------------------------------------------------------------------------

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        writeStringPropertyXML(out, PROP_CATEGORY, true);
        writeStringPropertyXML(out, PROP_CREATOR, true);
        writeStringPropertyXML(out, PROP_VERIFICATOR, true);
        // Each date is written under its lowercased property name, so Dateplanned becomes
        // dateplanned="…" with the value's toString; readExternalXML looks up the same lowercase
        // names.
        for (String date : DATES) {
            Object val = getProperty(date);
            if (val != null) {
                out.write(" ");
                out.write(date.toLowerCase());
                out.write("=\"");
                out.write(val.toString());
                out.write("\"");
            }
        }
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // Unlike the attribute-only Logicals, an action writes an open tag, children indented one
        // level, then an explicit closing tag after the indent is restored.
        out.write("<" + ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        for (String list : LISTS)
            writeFLRessource(out, list, "");
        AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
        if (atts != null)
            atts.writeExternalXML(out, PROP_ATTS);
        out.addIndent(-1);
        out.write("</" + ID_XML + ">");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readStringPropertyXML(attMap, helper, PROP_CATEGORY, true, "");
        readStringPropertyXML(attMap, helper, PROP_CREATOR, true, "");
        readStringPropertyXML(attMap, helper, PROP_VERIFICATOR, true, "");
        for (String date : DATES) {
            // An absent attribute yields null, which clears that date; for example,
            // daterealised="12" sets Daterealised to a CvtLong of 12.
            Long val = helper.getLongAttribut(attMap, date.toLowerCase(), null);
            setProperty(date, val == null ? null : new CvtLong(val.longValue()));
        }
    }
}
