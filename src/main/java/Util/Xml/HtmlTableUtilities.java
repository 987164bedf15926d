package Util.Xml;

import Cvt.Util.Swing.table.CvtJXTableTransferable;

import Util.Graphics.ColorConvert;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Txt.RegExpUtils;
import Util.Txt.TextWrapper;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;

import javax.swing.table.TableModel;

/**
 * Nettoyage du code HTML produit par l'export de table vers EXCEL.<br/>
 * Transformation d'une table HTML en chaine XML.
 */
public class HtmlTableUtilities
{

    /**
     * nettoyage html dodu à des exports de table vers EXCEL
     * @param durtyHtml le code HTML à nettoyer
     * @return le code HTML de la table nettoyé
     */
    public static String cleanHtml(Reader durtyHtml)
    {
        // Lines are trimmed and appended with a single space between them, so the table is
        // returned on one line; any newline inside a cell becomes a space.
        StringBuffer htmlTable = new StringBuffer();
        BufferedReader reader = new BufferedReader(durtyHtml);

        boolean tableFound = false;
        boolean fromEXCEL = false;//que cette chaine vienne de EXCEL
        boolean html4 = false;//est à l'aise avec html4
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();

                // The two markers are looked for on every line, including lines after the table
                // starts. Both must be seen before the loop ends for the <br> rewrite to apply.
                if (!fromEXCEL && line.contains("xmlns:x=\"urn:schemas-microsoft-com:office:excel\""))
                {
                    fromEXCEL = true;
                }
                if (!html4 && line.contains("xmlns=\"http://www.w3.org/TR/REC-html40\""))
                {
                    html4 = true;
                }

                if (!tableFound)
                {// --------- on attend de trouver la table
                    // The match is case-insensitive but the line must start with the tag. Anything
                    // on the same line before "<table" makes the table go unnoticed, and the
                    // result is then empty.
                    if (line.toLowerCase().startsWith("<table"))
                    {
                        htmlTable.append(line);
                        tableFound = true;
                    }
                }
                else
                {// --------- on est à la table
                    // The separator is appended before the <col test, so every skipped <col line
                    // still leaves one space behind.
                    htmlTable.append(" ");
                    if (line.toLowerCase().startsWith("<col"))
                    {// pas de tag col
                        // The continue also skips the end-of-table test. This is harmless because
                        // a line starting with "<col" never starts with "</table>".
                        continue;
                    }
                    else
                    {// on retient la ligne
                        htmlTable.append(line);
                    }
                    // The test runs after the line has been appended, so the closing tag is kept.
                    // Lines after the first "</table>" are ignored, so only the first table is
                    // returned, and a nested table ends the copy early.
                    if (line.toLowerCase().startsWith("</table>"))
                    {// fin de table
                        break;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // On a read error the part read so far is still cleaned and returned, so the caller
            // gets a partial table rather than an exception.
            Loggeur.log(e);
        }
        String htmlPart = htmlTable.toString();

        if (fromEXCEL && html4)
        {// car dans ce cas <br> est faux c'est <br/> qu'il faut
            // The rewrite only happens when both markers were found. Without it the bare <br> tags
            // break the XML parse done after createXMLValideTable.
            htmlPart = RegExpUtils.replaceAllSafe(htmlPart, "<br>", "<br/>");
        }

        // cleanLine runs last, so the attributes it strips are the ones left after the <br>
        // rewrite.
        return cleanLine(htmlPart);
    }


    /**
     * Creation une chaine correspondant à la table html du document Doit être "cleaner" de tout tag HTML qui
     *         empêcherait le parseur xml d'analyser la table
     *
     * @param cleanedHtml la chaine à analyser. On réservera l'emploi de cette méthode pour des tranformations de code
     *            HTML issues de "cleanHtml"
     * @return une chain XML valide
     */
    public static String createXMLValideTable(String cleanedHtml)
    {
        // les \n sont toujours marqués en html par des "<br/>"
        String xmlValid = cleanedHtml.replaceAll("<br/>[\\s]*", Matcher.quoteReplacement("\\n"));
        // This turns the entity into a plain space because the DOCTYPE below declares no entities.
        // A leftover "&nbsp;" would make the parser fail.
        xmlValid = RegExpUtils.replaceAllSafe(xmlValid, "&nbsp;", " ");

        // On génère le code XML valide
        StringBuffer xml = new StringBuffer(xmlValid.length() + 150);
        // The inline DTD allows only table, tr and td elements holding text. Any other tag left in
        // the input (thead, th, b) makes a validating parser reject the document.
        xml.append("<?xml version='1.0' ?>\n");
        xml.append("<!DOCTYPE table [\n");
        xml.append("<!ELEMENT  table  (tr*)>\n");
        xml.append("<!ELEMENT  tr  (td*)>\n");
        xml.append("<!ELEMENT  td  (#PCDATA)>\n");
        xml.append("]>\n");
        xml.append(xmlValid);

        return xml.toString();
    }




    /**
     * nettoyage du code html
     * @param txt le code html
     * @return le code html sans attributs de table, ligne et cellule, ni balises font
     */
    private static String cleanLine(String txt)
    {
        // Only attributes of a tag followed by a space are dropped. "<table>" stays as it is, and
        // "<table border=1>" becomes "<table >". Mixed case such as "<Table " is not matched.
        txt = txt.replaceAll("<table [^>]*", "<table ");
        txt = txt.replaceAll("<TABLE [^>]*", "<TABLE ");

        txt = txt.replaceAll("<tr [^>]*", "<tr ");
        txt = txt.replaceAll("<TR [^>]*", "<TR ");

        txt = txt.replaceAll("<td [^>]*", "<td ");
        txt = txt.replaceAll("<TD [^>]*", "<TD ");

        // Font tags are removed entirely, including their text-free wrapper, because the DTD used
        // by createXMLValideTable does not allow them inside td.
        txt = txt.replaceAll("<font[^>]*>", "");
        txt = txt.replaceAll("</font>", "");
        txt = txt.replaceAll("<FONT[^>]*>", "");
        txt = txt.replaceAll("</FONT>", "");

        return txt;
    }


    /**
     * Conversion d'un model de table en chaine html<br/>
     *
     * @param model le model
     * @param withHtmlHeader true si l'en-tête HTML doit être généré
     * @param headAttributs null ou les attributs à ajouter aux en-têtes
     * @param cellAttributs null ou les attributs à ajouter aux cellules
     * @return la chaine html de la table
     */
    public static String toHtmlTable(TableModel model, boolean withHtmlHeader)
    {
        // Passing null for both attribute strings means the cells get only their background
        // colour.
        return toHtmlTable(model, withHtmlHeader, null, null);
    }
    public static String toHtmlTable(TableModel model, boolean withHtmlHeader, String headAttributs, String cellAttributs)
    {
        ExportTableHTML tableExport = new ExportTableHTML(model, withHtmlHeader, headAttributs, cellAttributs);
        return tableExport.export();
    }

    /**
     * Classe interne pour la génération de la chaine décrivant en html la table
     */
    public static class ExportTableHTML
    {
        private TableModel _model;

        /**
         * true si la chaine doit contenir l'en-tête HTML
         */
        private boolean _withHtmlHeader;

        /**
         * les attributs à ajouter dans chaque en-tête HTML TD ou null
         */
        private String _headAttributs;

        /**
         * les attributs à ajouter dans chaque cellule HTML TD ou null
         */
        private String _cellAttributs;


        public ExportTableHTML(TableModel model, boolean withHtmlHeader, String headAttributs, String cellAttributs)
        {
            _model = model;
            _withHtmlHeader = withHtmlHeader;
            _headAttributs = headAttributs;
            _cellAttributs = cellAttributs;
        }

        /**
         * Generation de la chaine correspondant à la table<br/>
         * TODO ajouter les attributs de colonne
         * @return la chaine correspondant à la table
         */
        public String export()
        {
            StringBuilder htmlCode = new StringBuilder(128);
            if (_withHtmlHeader)
            {
                htmlCode.append("<html>");
            }
            // pour gérer exporter
            htmlCode.append("<table BORDER='0' CELLSPACING='1' CELLPADDING='1' BGCOLOR='GRAY'>");

            // l'entete
            StringBuilder htmlCodeTH = new StringBuilder(128);
            boolean hasTh = false;

            for (int col = 0; col < _model.getColumnCount(); col++)
            {
                String th = _model.getColumnName(col);
                // A column with a null name gets no header cell. The header row can then have
                // fewer cells than the data rows, so header cells no longer line up with their
                // columns.
                if (th != null)
                {// on retient cette en-tête de colonne
                    htmlCodeTH.append("<td BGCOLOR='WHITE' ");
                    if (_headAttributs != null)
                        htmlCodeTH.append(_headAttributs);

                    htmlCodeTH.append(">");
                    htmlCodeTH.append(TextWrapper.removeHtmlHeaderFooter(th));
                    htmlCodeTH.append("</td>");
                    hasTh = true;
                }
            }

            // The thead is only written when at least one name is non-null. A model without column
            // names gives a table with data rows only.
            if (hasTh)
            {
                htmlCode.append("<thead>");
                htmlCode.append("<tr>");
                htmlCode.append(htmlCodeTH.toString());
                htmlCode.append("</tr>");
                htmlCode.append("</thead>");
            }

            // l'extérieur est facile
            for (int row = 0; row < _model.getRowCount(); row++)
            {
                htmlCode.append("<tr>");

                // chaque cellule
                for (int col = 0; col < _model.getColumnCount(); col++)
                {
                    // Row 0 and every even row use the renderer's grey line colour, and odd rows
                    // are white. For example, rows 0, 2 and 4 are grey and rows 1 and 3 are white.
                    if ((row % 2) == 1)
                    {// coloriage
                        htmlCode.append("<td BGCOLOR='WHITE' ");
                        if (_cellAttributs != null)
                            htmlCode.append(_cellAttributs);

                        htmlCode.append(">");
                    }
                    else
                    {// ligne grise
                        htmlCode.append("<td  BGCOLOR='");
                        htmlCode.append(ColorConvert.toHTML(CvtTableCellRenderer.GRAYLINE));
                        htmlCode.append("' ");
                        if (_cellAttributs != null)
                            htmlCode.append(_cellAttributs);

                        htmlCode.append(">");
                    }
                    // TODO ajouter ici les attributs de colonne
                    htmlCode.append(getValueToWrite(row, col));
                    htmlCode.append("</td>");
                }
                htmlCode.append("</tr>");
            }
            htmlCode.append("</table>");
            if (_withHtmlHeader)
            {
                htmlCode.append("</html>");
            }

            return htmlCode.toString();
        }

        /**
         * renvoie la valeur è écrire dans une cellule
         *
         * @param row la ligne
         * @param col la colonne
         * @return au format HTML
         */
        protected String getValueToWrite(int row, int col)
        {
            Object value = _model.getValueAt(row, col);
            // A null cell value gives an empty td rather than the text "null".
            if (value == null)
                return "";

            return TextWrapper.removeHtmlHeaderFooter(value.toString());
        }
    }

    /**
     *
     * @param text le texte à analyser
     * @return si le texte contient des balises HTML de table
     */
    public static boolean containsHTMLTable(String text)
    {
        return text.contains("<TABLE") || text.contains("<table");
    }

    /**
     * à partir du clipboard nous cherchons du HTML et si nous en trouvons nous le renvoyons. <br/>
     * Sinon on retourne false <br/>
     * Etape de la recherche :
     *
     * <pre>
     * 1- Note : la recherche de contenu HTML dans le clipboard gère plusieurs dialectes<br/>
     * 2- recherche si l'application utilise le flavor GRIF et donc possède une
     *         image de la sélection dans ce flavor
     * 3- sinon on cherche un texte de type HTML
     * 4-  sinon on cherche un texte de type String et on va créer le HTML
     * </pre>
     *
     * @param writer le writer pour le stockage de la valeur trouvée.
     * @return true si une table HTML a été trouvée ou créée
     */

    public static boolean getSystemClipboardHTMLTable(StringBuilder writer)
    {
        Object clipboard = null;

        // GRIF
        try
        {
            // The flavors are tried in order: the GRIF flavor, then HTML, then plain text. Any
            // exception, including the UnsupportedFlavorException thrown when the data holds no
            // table, moves on to the next flavor.
            return getSystemClipbordHtmlTable(CvtJXTableTransferable.grifFlavor, writer);
        }
        catch (Exception ex)
        {// not GRIF flavor
            try
            {
                return getSystemClipbordHtmlTable(CvtJXTableTransferable.htmlFlavor, writer);
            }
            catch (Exception htmlEx)
            {// not HTML flavor, pas de chaine HTML

                // STRING 

                try
                {// on regarde si cela peut être un texte plat
                    clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getData(CvtJXTableTransferable.txtFlavor);
                    if (clipboard == null)
                        return false; // this happen when the clipboard contain a file list ...
                }
                catch (Exception txtEx)
                {// pas de ligne en entrée
                    return false;
                }
                String strValue = clipboard.toString();

                // Text with no tab and no line break is not a table. It is still copied into
                // writer, but false is returned, so callers must check the return value and not
                // only whether writer is empty.
                if (!strValue.contains("\t") && !strValue.contains("\n") && !strValue.contains("\r"))
                {// --------- pas de multiligne ou de colonnes donc reste de la chaine
                    writer.append(strValue);
                    return false;
                }

                // generation du HTML
                writer.append(TextWrapper.toHtmlTable(strValue));
                return true;
            }
        }
    }

    /**
     * @param flavor la façon dont le système va lire
     * @param writer le writer pour écrire le résultat
     * @return le résultat de la lecture
     */
    private static boolean getSystemClipbordHtmlTable(DataFlavor flavor, StringBuilder writer)
            throws HeadlessException, UnsupportedFlavorException, IOException
    {
        Object clipboard = null;

        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
        if (clipboard == null)
            return false;

        String dataString = clipboard.toString();
        // Null or empty data returns false without trying the next flavor, because no exception is
        // thrown.
        if (dataString.isEmpty())
            return false;

        if (containsHTMLTable(dataString))
        {// exact
            writer.append(dataString);
            return true;
        }


        // Data without a table tag throws instead of returning false. This makes the caller move
        // on to the next flavor rather than stop.
        throw new UnsupportedFlavorException(flavor);// procédure : on regarde s'il nous a fourni un bon flavor
    }


}
