package Util.Txt;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * The class is flexible bunch of utility functions to manipulate text.
 * 
 */

public class TextWrapper {
    /**
     * This methods wraps the string at specified width (number of characters). If some words are longer than "width"
     * then these words are kept whole on their own line (no truncation).
     * 
     * @param txt
     * @param width
     * @param EOL
     * @return
     */
    public static String wrap(String txt, final int width, final String EOL) {
	StringBuffer result = new StringBuffer(txt.length());
	// Each EOL-separated segment is wrapped on its own, so existing line breaks are kept and never
	// merged. EOL must be non-empty, otherwise this never terminates.
	if (txt.contains(EOL)) {
	    int eolIdx = -1;
	    while ((eolIdx = txt.indexOf(EOL)) != -1) {
		String lineOnLeft = txt.substring(0, eolIdx);
		String wrappedLine = wrap(lineOnLeft, width, EOL);
		result.append(wrappedLine);
		// Puts back the original break once per segment.
		if (!wrappedLine.endsWith(EOL)) {
		    result.append(EOL);
		}
		txt = txt.substring(eolIdx + EOL.length(), txt.length());
	    }
	    result.append(wrap(txt, width, EOL)); // Needed for the remaining part before next #EOL, or txt if there is no more
	    // #EOL
	    return result.toString();
	}
	// separators are kept as tokens
	StringTokenizer st = new StringTokenizer(txt, "\t ,)", true);
	StringBuffer currentLine = new StringBuffer(32);
	while (st.hasMoreTokens()) {
	    String token = st.nextToken();
	    // Example with width 10 and "hello world foo": "hello " holds 6 and adding "world" would
	    // reach 11, so the result is "hello \nworld foo". A token longer than width sits alone on
	    // its line, untruncated.
	    if (currentLine.length() + token.length() > width) {
		// No empty line is emitted when the very first token already exceeds width.
		if (currentLine.length() > 0) {
		    result.append(currentLine);
		    result.append(EOL);
		}
		currentLine = new StringBuffer(32);
	    }
	    // Everything appended to line (no need to trunk text)
	    currentLine.append(token);
	}
	result.append(currentLine);

	return result.toString();
    }

    /**
     * Wrap et met en html
     * 
     * @param txt
     * @param width
     * @return
     */
    public static String wrapToHtml(String txt, final int width) {
	// Text already starting with "<html>" is returned as is, neither wrapped nor escaped.
	if (txt.startsWith("<html>")) {
	    return txt;
	}
	StringBuffer result = new StringBuffer(txt.length());
	result.append("<html>");
	// Wrapping runs on the raw text so width counts visible characters, not entity lengths;
	// escaping afterwards turns the inserted "\n" into <br>.
	result.append(replaceToHtml(wrap(txt, width, "\n")));
	result.append("</html>");
	return result.toString();
    }

    /**
     * @param txt
     * @return wrapToHtml avec a priori 80 caracteres de largeur
     */
    public static String wrapToHtml(String txt) {
	return wrapToHtml(txt, 80);
    }

    /**
     * @param txt
     * @return texte mis en HTML avec replaceToHtml();
     */
    public static String toHtml(String txt) {
	StringBuffer result = new StringBuffer(txt.length() + 14);
	result.append("<html>");
	result.append(replaceToHtml(txt));
	result.append("</html>");
	return result.toString();
    }

    public static String replaceToHtml(String txt) {
	// Angle brackets are escaped first; doing it later would also escape the <br> tags added
	// below.
	txt = txt.replace("<", "&lt;");
	txt = txt.replace(">", "&gt;");
	txt = txt.replace(" ", "&nbsp;");
	txt = txt.replace("\n", "<br>");
	txt = txt.replace("\t", "&nbsp;&nbsp;");
	return txt;

    }

    /**
     * Met chaque ligne dans une ligne de tableau HTML, les tabulations separant les cellules
     * 
     * @param txt
     * @return
     */
    public static String toHtmlTable(String txt) {
	StringBuffer result = new StringBuffer(txt.length() + 14);

	result.append("<html>\n<body>\n<table>\n");
	BufferedReader br = new BufferedReader(new StringReader(txt));
	String line = null;
	try {
	    while ((line = br.readLine()) != null) {
		result.append("<tr>");
		// StringTokenizer skips empty tokens, so consecutive tabs produce no empty cell and later
		// cells shift left.
		StringTokenizer stLine = new StringTokenizer(line, "\t");
		while (stLine.hasMoreTokens()) {
		    String cellString = stLine.nextToken();
		    result.append("<td>");
		    result.append(cellString);
		    result.append("</td>");
		}
		result.append("</tr>\n");
	    }
	} catch (Exception e) { /*impossible */}
	result.append("</table>\n</body>\n</html>\n");

	return result.toString();
    }

    /**
     * Enleve tous les tags HTML, transforme les &tags; en caractere.
     * 
     * @param html
     * @param lineSeparator remplacer les retour de ligne, classiquement " ", ou les "br" du html, mais parfois il peut etre
     *            utile de transformer les TAG <p> en "br" et autre...
     * @return la chaine sans TAG html
     */
    public static String unHtml(String html, String lineSeparator) {
	if(html== null) return null;
	// Line-break and list tags are converted before the generic tag removal, which would otherwise
	// drop them.
	html = html.replace("<br>", lineSeparator);
	html = html.replace("<br/>", lineSeparator);
	html = html.replace("<br />", lineSeparator);
	html = html.replace("<li>", lineSeparator + "   - ");
	html = html.replaceAll("<[^<>]*>", "");
	// Entities are decoded only after tags are stripped, so decoded "<" and ">" are not removed as
	// tags.
	html = html.replace("&lt;", "<");
	html = html.replace("&gt;", ">");
	html = html.replace("&nbsp;", " ");
	html = html.replace("&apos;", "'");
	return html;
    }

    /**
     * Enleve tous les tags HTML, transforme les &tags; en caractere
     * avec un espace comme separateur de ligne
     * 
     * @param html
     * @return html sans TAG
     * @see #unHtml
     */
    public static String unHtml(String html) {
	return unHtml(html, " ");
    }

    /**
     * REMOVE HTML FROM TEXT (chaine qui commence par <html> et qui se termine par </html>)
     * 
     * @param html
     * @return
     */
    public static String removeHtmlHeaderFooter(String html) {
	if(html== null) return null;
	// Removes every occurrence, not only a leading or trailing one; matching is case-sensitive.
	html = html.replace("<html>", "");
	html = html.replace("</html>", "");
	return html;
    }

    /**
     * This method shortens a text by keeping only its first and last characters
     * 
     * @param txt target text
     * @param nbFirst
     * @param nbLast
     * @param completion
     * @return String txt reduced to its nbFirst first and nbLast last characters, joined by completion
     */
    public static String wrap(String txt, final int nbFirst, final int nbLast, final String completion) {
	if (nbFirst <= 0 && nbLast <= 0) {
	    return "";
	} // No possible matching
	int size = txt.length();
	// Text that fits in nbFirst + nbLast characters is returned without the completion.
	if (nbFirst >= size || nbLast >= size || nbFirst + nbLast >= size) {
	    return txt;
	}
	// Example: "abcdefghij" with 3, 2 and "..." gives "abc...ij".
	if (nbFirst > 0 && nbLast > 0) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(txt.substring(0, nbFirst));
	    sb.append(completion);
	    sb.append(txt.substring(size - nbLast, size));
	    return sb.toString();
	} else if (nbFirst > 0) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(txt.substring(0, nbFirst));
	    sb.append(completion);
	    return sb.toString();
	} else {// nbLast > 0
	    StringBuffer sb = new StringBuffer();
	    sb.append(completion);
	    sb.append(txt.substring(size - nbLast, size));
	    return sb.toString();
	}
    }

    /**
     * @param txt
     * @param sep can be any separator: '\n', ':', ';', ','
     * @return le nombre de lignes (nombre de sep + 1), 0 si le texte est vide.
     */
    public static int countLines(final String txt, final char sep) {
	// Every separator adds a line, a trailing one included: "a;b;" with ';' counts 3.
	if (txt == null || txt.isEmpty()) {
	    return 0;
	}
	int line = 1;
	int txtSize = txt.length();
	for (int i = 0; i < txtSize; i++) {
	    if (txt.charAt(i) == sep) {
		line++;
	    }
	}
	return line;
    }
}
