/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Messages of the engine in English or French ({@link MoKSimulator#setLangage}). The words
 * "error" and "warning" stay in every language: the project sorts the messages by them.
 */
final class MocaMessages {
    private static volatile boolean __french = false;
    private static final Map<String, String[]> MSG = new HashMap<String, String[]>();

    static {
        put("unclosed_comment", "comment not closed", "commentaire non ferm\u00e9");
        put("bad_number", "bad number {0}", "nombre incorrect {0}");
        put("unclosed_quote", "quoted name not closed", "nom entre quotes non ferm\u00e9");
        put("unclosed_string", "string not closed", "cha\u00eene non ferm\u00e9e");
        put("bad_place", "place number expected after #", "num\u00e9ro de place attendu apr\u00e8s #");
        put("bad_char", "unexpected character {0}", "caract\u00e8re inattendu {0}");
        put("unexpected", "syntax error, unexpected {0}, expecting {1}",
            "erreur de syntaxe, {0} inattendu, {1} attendu");
        put("unknown_function", "unknown function {0}", "fonction inconnue {0}");
        put("bad_arity", "function {0} takes {1} argument(s), not {2}",
            "la fonction {0} prend {1} argument(s), pas {2}");
        put("unknown_variable", "unknown variable {0}", "variable inconnue {0}");
        put("unknown_table", "unknown table {0}", "tableau inconnu {0}");
        put("unknown_place", "unknown place #{0}", "place inconnue #{0}");
        put("assign_constant", "{0} is a constant and cannot be assigned",
            "{0} est une constante et ne peut pas \u00eatre affect\u00e9e");
        put("assign_defined", "{0} is defined by a formula and cannot be assigned",
            "{0} est d\u00e9finie par une formule et ne peut pas \u00eatre affect\u00e9e");
        put("index_out", "index {1} out of table {0} (size {2})",
            "indice {1} hors du tableau {0} (taille {2})");
        put("while_loop", "while loop stopped after {0} turns", "boucle while arr\u00eat\u00e9e apr\u00e8s {0} tours");
        put("loop_story", "story {0} : error : loop of firings at one date (max-loop {1})",
            "story {0} : error : boucle de tirs \u00e0 une m\u00eame date (max-loop {1})");
        put("empty_expr", "empty expression", "expression vide");
        put("recursion", "definition of {0} refers to itself", "la d\u00e9finition de {0} fait r\u00e9f\u00e9rence \u00e0 elle-m\u00eame");
        put("not_table", "{0} is not a table", "{0} n''est pas un tableau");
        put("unknown_law", "unknown law {0}", "loi inconnue {0}");
        put("law_params", "law {0} takes {1} parameter(s), not {2}",
            "la loi {0} prend {1} param\u00e8tre(s), pas {2}");
        put("bad_value", "bad value {0}", "valeur incorrecte {0}");
        put("duplicate", "{0} declared twice", "{0} d\u00e9clar\u00e9 deux fois");
        put("tr_error", "tr {0} : {1}", "tr {0} : {1}");
        put("not_enabled", "transition {0} is not enabled", "la transition {0} n''est pas valide");
        put("no_net", "unknown net {0}", "r\u00e9seau inconnu {0}");
        put("no_bank", "no result {0}", "pas de r\u00e9sultat {0}");
        put("parser", "parser {0} not supported by this engine", "parser {0} non trait\u00e9 par ce moteur");
        put("dag_error", "{0}", "{0}");
        put("dag_unknown_param", "unknown parameter {0}", "param\u00e8tre inconnu {0}");
        put("dag_bad_deviate", "{0} expected", "{0} attendu");
        put("dag_bad_param", "law of {0} ({1}) : {2} expected, not {3}",
            "loi de {0} ({1}) : {2} attendu, pas {3}");
        put("dag_law_refused", "law {0} {1}not simulated by this engine : {2}",
            "loi {0} {1}non simul\u00e9e par ce moteur : {2}");
        put("dag_constant_w", "a constant law with a failure frequency (w = {0}) gives no history",
            "une loi constante avec une fr\u00e9quence de d\u00e9faillance (w = {0}) ne donne pas d''histoire");
        put("dag_factor_markov", "a factor multiplies its probability, not the rates of a history",
            "un facteur multiplie sa probabilit\u00e9, pas les taux d''une histoire");
        put("dag_ccf_refused", "ccf {0} : model {1} not simulated by this engine (only BETA and BETAMod)",
            "ccf {0} : mod\u00e8le {1} non simul\u00e9 par ce moteur (seulement BETA et BETAMod)");
        put("dag_loop", "the definition of {0} loops on itself", "la d\u00e9finition de {0} boucle sur elle-m\u00eame");
        put("unknown_cmd", "unknown command {0}", "commande inconnue {0}");
        put("file", "cannot write or read {0}: {1}", "impossible d''\u00e9crire ou de lire {0} : {1}");
        put("bad_bank", "saved result {0} does not match net {1}",
            "le r\u00e9sultat sauv\u00e9 {0} ne correspond pas au r\u00e9seau {1}");
    }

    private static void put(String key, String en, String fr) {
        MSG.put(key, new String[] {en, fr});
    }

    private MocaMessages() {
    }

    static void setLocale(Locale l) {
        __french = l != null && "fr".equals(l.getLanguage());
    }

    static boolean isFrench() {
        return __french;
    }

    static String text(String key, Object... args) {
        String[] m = MSG.get(key);
        String pattern = (m == null) ? key : m[__french ? 1 : 0];
        String[] sargs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            sargs[i] = String.valueOf(args[i]);
        }
        return MessageFormat.format(pattern.replace("'", "''").replace("''''", "''"), (Object[]) sargs);
    }

    /** Error placed in code: {@code line N (char M) : error : text}. */
    static MocaException error(int line, int col, String key, Object... args) {
        return new MocaException("line " + line + " (char " + col + ") : error : " + text(key, args));
    }

    /** Error placed in a net or script: {@code line N : error : text}. */
    static MocaException lineError(int line, String key, Object... args) {
        return new MocaException("line " + line + " : error : " + text(key, args));
    }

    /** Error with no place. */
    static MocaException plain(String key, Object... args) {
        return new MocaException("error : " + text(key, args));
    }
}
