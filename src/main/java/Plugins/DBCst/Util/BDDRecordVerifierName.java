package Plugins.DBCst.Util;

import Cvt.Res.ResCvt;

import java.util.regex.Pattern;

/**
 * Checks of the names of the db-cst plug-in: the identifier of a database (it is written in the
 * keys of the options and in the documents) and the names of the records, which become names of
 * constants.
 */
public class BDDRecordVerifierName {

    /** The single verifier */
    public static final BDDRecordVerifierName __INSTANCE = new BDDRecordVerifierName();

    /** A name of constant: a letter or "_", then letters, digits, "_" */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    protected BDDRecordVerifierName() {
    }

    /**
     * @param identifier the identifier of a database
     * @return the error, null when the identifier is correct (not empty, no "=", ":", "#", end of
     *         line)
     */
    public String verifyIdentifier(String identifier) {
        // A blank identifier is refused. Trimming applies only to this test; the value itself is
        // not trimmed.
        if (identifier == null || identifier.trim().isEmpty()) {
            return ResCvt.getString("VERIFY_DEFINE_EMPTY");
        }
        for (char c : identifier.toCharArray()) {
            // In properties text these characters split key from value, start a comment or end the
            // line.
            if (c == '=' || c == ':' || c == '#' || c == '\n' || c == '\r') {
                return ResCvt.msgFormat("VERIFY_GLOBAL_NAME_ERROR_MF", identifier);
            }
        }
        return null;
    }

    /**
     * @param name the name of a record
     * @return the error, null when the name may name a constant
     */
    public String verifyRecordName(String name) {
        // The name is trimmed before the match, so surrounding spaces pass and callers must trim
        // before using it.
        if (name == null || !NAME.matcher(name.trim()).matches()) {
            return ResCvt.msgFormat("VERIFY_GLOBAL_NAME_ERROR_MF", name);
        }
        return null;
    }
}
