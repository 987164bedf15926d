/*
 * Static helpers that write format-logical and law properties as XML fragments to an IndentWriter.
 * A value that is null or equal to the given default is left out. A single FL goes in a propfl
 * element and a law in a proplaw element, each with propName as its name attribute. A list of FLs
 * goes inside an element named after the lowercased propName.
 */
package Cvt.Util.Xml;

import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.List;

public abstract class LogXMLUtils extends XMLUtils {

	public static final void writeFLProperty(IndentWriter out, String propName, String defaultTxt, FormatLogicals fl) throws IOException {
		// Nothing at all is written when the check fails, not even an empty propfl element.
		if (fl != null && fl.getText() != null && !fl.getText().equals(defaultTxt)) {
			out.append("<propfl name=\"");
			out.append(propName);
			out.append("\">");
			fl.writeExternalXML(out);
			out.append("</propfl>\n");
		}
	}

	public static final void writeFLProperties(IndentWriter out, String propName, String defaultTxt, List<FormatLogicals> fls) throws IOException {
		out.write("<" + propName.toLowerCase() + ">\n");
		// The matching addIndent(-1) before the closing tag places the children one level deeper.
		// An empty or fully skipped list still writes the opening and closing tags.
		out.addIndent(1);
		for (FormatLogicals fl : fls) {
			if (fl == null) {
				continue;
			}
			String txt = fl.getText();

			if (txt != null && !fl.getText().equals(defaultTxt)) {
				fl.writeExternalXML(out);
				out.write("\n");
			} else {
				// ne devrait pas arriver si le FL porte encore des logiciels
				List<Logical> logs = fl.getLogicals();
				// This is checked only when assertions are enabled; otherwise the FL is dropped
				// without notice.
				assert logs == null || logs.isEmpty() :
						"l'enregistrement du FL pour la prori\u00e9t\u00e9 " + propName + " ne sera pas effectu\u00e9 : il est probablement mal compil\u00e9";
			}
		}
		out.addIndent(-1);
		out.write("</" + propName.toLowerCase() + ">\n");
	}

	public static final void writeFLProperty(IndentWriter out, String propName, FormatLogicals fl) throws IOException {
		LogXMLUtils.writeFLProperty(out, propName, "", fl);
	}

	/**
	 * Unlike the overload that takes a default, this one always writes, so law must be non-null.
	 */
	public static final void writeLawProperty(IndentWriter out, String propName, Law law) throws IOException {
		out.append("<proplaw name=\"");
		out.append(propName);
		out.append("\">");
		law.writeExternalXML(out);
		out.append("</proplaw>\n");
	}

	public static final void writeLawProperty(IndentWriter out, String propName, Law law, Law defaultLaw) throws IOException {
		if (law != null && !law.equals(defaultLaw)) {
			out.append("<proplaw name=\"");
			out.append(propName);
			out.append("\">");
			law.writeExternalXML(out);
			out.append("</proplaw>\n");
		}
	}
}
