package Util.Swing;

import java.util.Locale;

/**
 * Marks, in a text shown by a Swing label, the places where a searched text appears (for instance
 * the filter typed in a combo box).
 */
public final class HtmlHighlighter {

    private HtmlHighlighter() {
    }

    /**
     * Returns the text in HTML with every occurrence of the searched text (whatever its case) in
     * bold, on a yellow background when the row is not selected. A text already in HTML is
     * searched in its visible part only.
     *
     * @param text the text shown
     * @param highlightText the searched text
     * @param isSelected true when the row is selected (its colors are then kept)
     * @return the text to show, unchanged when the searched text is empty or absent
     */
    public static String highlightText(String text, String highlightText, boolean isSelected) {
        if (text == null || highlightText == null || highlightText.isEmpty()) {
            return text;
        }
        String plain = text;
        // An "<html>" prefix is matched in any case.
        if (plain.regionMatches(true, 0, "<html>", 0, 6)) {
            // The original tags are dropped: the result keeps only the visible text, not its
            // formatting.
            plain = plain.replaceAll("(?i)</?html>", "").replaceAll("<[^>]*>", "");
            // "&amp;" is decoded last so "&amp;lt;" becomes the text "&lt;" and not "<".
            plain = plain.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
        }
        // Locale.ROOT keeps the match independent of the default locale.
        String lowerText = plain.toLowerCase(Locale.ROOT);
        String lowerSearch = highlightText.toLowerCase(Locale.ROOT);
        int idx = lowerText.indexOf(lowerSearch);
        if (idx < 0) {
            return text;
        }

        String open = isSelected ? "<b>" : "<b style=\"background-color:#FFFF80\">";
        StringBuilder sb = new StringBuilder("<html>");
        int start = 0;
        while (idx >= 0) {
            // Every piece is escaped since the result is HTML, including text that was decoded
            // above.
            sb.append(escape(plain.substring(start, idx)));
            sb.append(open);
            sb.append(escape(plain.substring(idx, idx + lowerSearch.length())));
            sb.append("</b>");
            // The search resumes after the match, so matches never overlap: "aa" is marked once in
            // "aaa".
            start = idx + lowerSearch.length();
            idx = lowerText.indexOf(lowerSearch, start);
        }
        sb.append(escape(plain.substring(start)));
        sb.append("</html>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
