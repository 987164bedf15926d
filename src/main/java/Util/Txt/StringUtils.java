package Util.Txt;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for managing {@link String}.
 */
public class StringUtils {

    /**
     * Splits a name into a prefix ending in a non-digit and its trailing digits, e.g. "item12"
     * gives "item" and "12". A name made only of digits does not match.
     */
    private static Pattern _nameAndIDSeparator = Pattern.compile("^(.*[^0-9])([0-9]+)$");
    private static final String UNDERSCORE_SUFFY = "_";

    /**
     * Return a new name, different from the actual name, built from the actual name.
     * 
     * @param actualName
     * @return
     */
    public static String getNewName(final String actualName) {
	// Only the current name is rejected, so the first generated candidate is always accepted.
	AllowedNewName allowedName = new AllowedNewName() {
	    public boolean allowed(final String name) {
		return !name.equals(actualName);
	    }
	};
	return getNewName(actualName, allowedName, _nameAndIDSeparator, UNDERSCORE_SUFFY);
    }
    public static String getNewName(final String actualName, final AllowedNewName allowedNames, //
	    final Pattern specPattern, final String defaultSeparator) {
	// A null checker or an already allowed name leaves the name unchanged.
	if (allowedNames == null || allowedNames.allowed(actualName)) {
	    return actualName;
	}

	Matcher matcher = specPattern.matcher(actualName);
	if (!matcher.matches()) {
	    // A name without trailing digits gets the separator and numbering starting at 2, e.g.
	    // "item" becomes "item_2", then "item_3".
	    return getNewName(actualName + defaultSeparator, 2, allowedNames);
	}
	assert matcher.groupCount() == 2;
	String prefix = matcher.group(1);
	String num = matcher.group(2);
	// Counting resumes after the existing number, e.g. "item12" tries "item13". Digits beyond the
	// int range make parseInt throw NumberFormatException.
	return getNewName(prefix, Integer.parseInt(num) + 1, allowedNames);

    }
    /*
     * get firstPartOfThename+numberSuffy name that has no be used, from startNumber
     * 
     * precond : startNumber>0
     */
    private static String getNewName(final String baseName, final int startIdx, final AllowedNewName allowedNames) {
	String newName = baseName + startIdx;
	long num = startIdx;
	// Loops until the checker accepts a candidate, so allowedNames must not be null here and must
	// accept some name.
	while (!allowedNames.allowed(newName)) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(baseName);
	    sb.append(String.valueOf(num));
	    newName = sb.toString();
	    num++;
	}
	return newName;
    }

    /**
     * Interface for checking if a new name is allowed.
     */
    public static interface AllowedNewName {
	/**
	 * @param name a new name to check
	 * @return <code>true</code> if the name is allowed, <code>false</code> otherwise
	 */
	public abstract boolean allowed(String name);
    }

    /**
     * return greatest common prefix of first and second, an empty string if no common prefix.
     * 
     * @param first
     * @param second
     * @return
     */
    public static String greatestCommonPrefix(final String first, final String second) {
	// Both arguments must be non-null. Example: "abcx" and "abd" give "ab".
	int minLength = Math.min(first.length(), second.length());
	for (int i = 0; i < minLength; ++i) {
	    if (first.charAt(i) != second.charAt(i)) {
		return first.substring(0, i);
	    }
	}
	return first.substring(0, minLength);
    }

    public static String reduceLinesSize(final int max, final String st) {
	// A null text, a text shorter than max or a non-positive max is returned unchanged.
	if (max <= 0 || st == null || st.length() < max) {
	    return st;
	}
	StringBuffer newTxt = new StringBuffer(max);
	// The tokenizer skips empty lines, and every kept line, the last included, ends with "\n".
	StringTokenizer stk = new StringTokenizer(st, "\n");
	while (stk.hasMoreElements()) {
	    String ligne = (String) stk.nextElement();
	    newTxt.append(reduceLineSize(ligne, max));
	    newTxt.append("\n");
	}
	return newTxt.toString();
    }

    public static String reduceLineSize(final String st, final int max) {
	if (st.length() <= max) {
	    return st;
	}
	if (max <= 3) {
	    return st.substring(0, max);
	}
	StringBuffer sb = new StringBuffer(max);
	// The total length stays max, e.g. "abcdefgh" with max 6 gives "abc...".
	sb.append(st.substring(0, max - 3));
	sb.append("...");
	
	return sb.toString();
    }

    /**
     * Double Quote the String
     * 
     * @param txt
     * @return 
     */
    public static String doubleQuote(final String txt) {
	String quoted;
	if (txt == null) {
	    quoted = "\"\"";
	} else if (txt.startsWith("\"") && txt.endsWith("\"")) {
	    quoted = txt;
	} else {
	    quoted = new StringBuilder(txt.length() + 2).append("\"").append(txt).append("\"").toString();
	}
	return quoted;
    }
}
