package Util.Swing;

import Util.Txt.TextWrapper;

import javax.swing.JLabel;

/**
 * Label whose text may hold carriage returns ('\n'): each one starts a new line.
 */
public class JCRLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * @param text the text, with '\n' between the lines
     */
    public JCRLabel(String text) {
        super(text);
    }

    @Override
    public void setText(String text) {
        // Only text with a '\n' is converted; a text already starting with "<html>" in any case is
        // kept as it is.
        if (text != null && text.indexOf('\n') >= 0 && !text.regionMatches(true, 0, "<html>", 0, 6)) {
            text = TextWrapper.toHtml(text);
        }
        super.setText(text);
    }
}
