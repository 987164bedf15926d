/*
 * Writes EnumWithDesc values, sorted by name, either as a DocBook itemizedlist with one listitem
 * per value or as plain text with one description per line. Both outputs go through getOrderedSet,
 * so input order does not matter. main prints the English descriptions of the SensorsType values
 * to standard output.
 */
package Cvt.Help;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import SIL.Res.ResSIL;
import SIL.SensorsType;

import Util.EnumWithDesc;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class EnumWithDescValueList {

	public static void toDocBook(Appendable code, EnumWithDesc[] _values, boolean compact, boolean emphasis) throws IOException {
		SortedSet<EnumWithDesc> sortedEnum = getOrderedSet(_values);
		// Compact spacing only changes the opening tag; the closing tag is the same either way.
		if (compact) {
			code.append("<itemizedlist spacing=\"compact\">");
		} else {
			code.append("<itemizedlist>");
		}
		code.append("\n");
		for (EnumWithDesc enumWithDesc : sortedEnum) {
			addItem(code, enumWithDesc, emphasis);
			code.append("\n");
		}
		code.append("</itemizedlist>\n\n");

	}

	/**
	 * Add the XML code to an item of the enum
	 *
	 * @param out
	 * @param value
	 * @param emphaseWithGuiLabel
	 * @throws IOException
	 */
	public static void addItem(Appendable out, EnumWithDesc value, boolean emphaseWithGuiLabel) throws IOException {
		// For a value named ABC with description D and emphasis on, this writes the listitem and
		// para opening on one line, then ABC inside guilabel tags followed by " : D" on the next
		// line, then the closing tags.
		out.append("  <listitem><para>\n    ");
		if (emphaseWithGuiLabel) {
			out.append("<guilabel>");
		}
		out.append(value.name());
		if (emphaseWithGuiLabel) {
			out.append("</guilabel>");
		}
		out.append(" : ");
		out.append(value.getDesc());
		out.append("\n  </para></listitem>");
	}

	/**
	 * Returns a sorted list with the identifier as key.
	 *
	 * @param _values
	 */
	public static SortedSet<EnumWithDesc> getOrderedSet(EnumWithDesc[] _values) {
		// Values that share a name compare equal, so the TreeSet keeps only the first of them.
		TreeSet<EnumWithDesc> sortedEnum = new TreeSet<>(new Comparator<EnumWithDesc>() {

			@Override
			public int compare(EnumWithDesc o1, EnumWithDesc o2) {
				return o1.name().compareTo(o2.name());
			}
		});
		sortedEnum.addAll(Arrays.asList(_values));
		return sortedEnum;
	}

	public static void toText(Appendable code, EnumWithDesc[] _values)
			throws IOException {
		SortedSet<EnumWithDesc> enums = getOrderedSet(_values);
		for (EnumWithDesc enumWithDesc : enums) {
			code.append(enumWithDesc.getDesc());
			code.append("\n");
		}
	}

	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		try {
			// The SIL bundle and the English locale are set up before toText reads the
			// descriptions.
			Appl.getResourceBundles().add(ResSIL.RESOURCES);
			ResCvt.updateLocale(new Locale("en"));

			toText(sb, SensorsType.values());
			sb.append("\n");
			System.out.println(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
