package Petri12.Tables;

import java.util.regex.Pattern;

/**
 * Holds a compiled regex pattern together with a line position and a character position.
 */
class HelpPattern {

    protected Pattern _pattern;
    protected int _linePos;
    protected int _charPos;

    protected HelpPattern(Pattern p, final int l, final int c) {
        _pattern = p;
        _linePos = l;
        _charPos = c;
    }

}
