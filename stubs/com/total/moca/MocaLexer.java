/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts net text or code into tokens (see MocaNetReader for the syntax). Each token keeps its line
 * and column (both from 1) for the error messages.
 */
final class MocaLexer {

    static final int NUM = 1;
    static final int NAME = 2;
    static final int PLACE = 3;
    static final int STR = 4;
    static final int OP = 5;
    static final int EOF = 6;

    static final class Token {
        final int type;
        final String text;
        final double num;
        final int line;
        final int col;
        final boolean quoted;

        Token(int type, String text, double num, int line, int col, boolean quoted) {
            this.type = type;
            this.text = text;
            this.num = num;
            this.line = line;
            this.col = col;
            this.quoted = quoted;
        }

        boolean is(String op) {
            return type == OP && text.equals(op);
        }

        /** Unquoted name equal to a word (keywords are never quoted). */
        boolean isWord(String w) {
            return type == NAME && !quoted && text.equals(w);
        }

        @Override
        public String toString() {
            switch (type) {
                case EOF:
                    return "end of text";
                case STR:
                    return "\"" + text + "\"";
                case PLACE:
                    return "#" + text;
                default:
                    return quoted ? "'" + text + "'" : text;
            }
        }
    }

    private static final String[] OPS = {"=>", "==", "!=", "<=", ">=", "&&", "||", ">>",
        "(", ")", "[", "]", "{", "}", ",", ";", ":", ".", "+", "-", "*", "/", "%", "!", "&", "|",
        "<", ">", "=", "?", "^"};

    private MocaLexer() {
    }

    /**
     * Tokens of a text whose first line has number firstLine and whose first character is in
     * column firstCol.
     */
    static List<Token> tokenize(String text, int firstLine, int firstCol) throws MocaException {
        List<Token> out = new ArrayList<Token>();
        int line = firstLine;
        int col = firstCol;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\n') {
                line++;
                col = 1;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i++;
                col++;
                continue;
            }
            if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                if (end < 0) {
                    throw MocaMessages.error(line, col, "unclosed_comment");
                }
                for (int k = i; k < end + 2; k++) {
                    if (text.charAt(k) == '\n') {
                        line++;
                        col = 1;
                    } else {
                        col++;
                    }
                }
                i = end + 2;
                continue;
            }
            if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/') {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
                continue;
            }
            int startLine = line;
            int startCol = col;
            if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                int j = i;
                while (j < n && Character.isDigit(text.charAt(j))) {
                    j++;
                }
                if (j < n && text.charAt(j) == '.' && !(j + 1 < n && Character.isLetter(text.charAt(j + 1))
                        && text.charAt(j + 1) != 'e' && text.charAt(j + 1) != 'E')) {
                    j++;
                    while (j < n && Character.isDigit(text.charAt(j))) {
                        j++;
                    }
                }
                if (j < n && (text.charAt(j) == 'e' || text.charAt(j) == 'E')) {
                    int k = j + 1;
                    if (k < n && (text.charAt(k) == '+' || text.charAt(k) == '-')) {
                        k++;
                    }
                    if (k < n && Character.isDigit(text.charAt(k))) {
                        while (k < n && Character.isDigit(text.charAt(k))) {
                            k++;
                        }
                        j = k;
                    }
                }
                String s = text.substring(i, j);
                double v;
                try {
                    v = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    throw MocaMessages.error(line, col, "bad_number", s);
                }
                out.add(new Token(NUM, s, v, startLine, startCol, false));
                col += j - i;
                i = j;
                continue;
            }
            if (Character.isLetter(c) || c == '_') {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
                    j++;
                }
                out.add(new Token(NAME, text.substring(i, j), 0, startLine, startCol, false));
                col += j - i;
                i = j;
                continue;
            }
            if (c == '\'' || c == '`') {
                int end = text.indexOf(c, i + 1);
                int nl = text.indexOf('\n', i + 1);
                if (end < 0 || (nl >= 0 && nl < end)) {
                    throw MocaMessages.error(line, col, "unclosed_quote");
                }
                out.add(new Token(NAME, text.substring(i + 1, end), 0, startLine, startCol, true));
                col += end + 1 - i;
                i = end + 1;
                continue;
            }
            if (c == '"') {
                int end = text.indexOf('"', i + 1);
                if (end < 0) {
                    throw MocaMessages.error(line, col, "unclosed_string");
                }
                String s = text.substring(i + 1, end);
                out.add(new Token(STR, s, 0, startLine, startCol, false));
                for (int k = i; k <= end; k++) {
                    if (text.charAt(k) == '\n') {
                        line++;
                        col = 1;
                    } else {
                        col++;
                    }
                }
                i = end + 1;
                continue;
            }
            if (c == '#') {
                int j = i + 1;
                while (j < n && text.charAt(j) == ' ') {
                    j++;
                }
                int k = j;
                while (k < n && Character.isDigit(text.charAt(k))) {
                    k++;
                }
                if (k == j) {
                    throw MocaMessages.error(line, col, "bad_place");
                }
                String s = text.substring(j, k);
                out.add(new Token(PLACE, s, Double.parseDouble(s), startLine, startCol, false));
                col += k - i;
                i = k;
                continue;
            }
            String op = null;
            for (String o : OPS) {
                if (text.startsWith(o, i)) {
                    op = o;
                    break;
                }
            }
            if (op == null) {
                throw MocaMessages.error(line, col, "bad_char", String.valueOf(c));
            }
            out.add(new Token(OP, op, 0, startLine, startCol, false));
            col += op.length();
            i += op.length();
        }
        out.add(new Token(EOF, "", 0, line, col, false));
        return out;
    }
}
