package Cvt;

/**
 * Comparaison des numéros de version de l'application ("15.17.0.0" : majeur, mineur, révision,
 * construction). Les numéros manquants valent 0; une partie qui n'est pas un nombre est comparée
 * comme texte.
 */
public final class GRIFVersions {

    /** Version de l'application, écrite dans chaque document */
    public static final String CURRENT_VERSION = "15.17.0.0";

    private GRIFVersions() {
    }

    /**
     * Compare deux versions
     * @return un nombre négatif, nul ou positif selon que v1 est antérieure, égale ou postérieure à
     *         v2. Une version nulle ou vide est antérieure à toutes les autres.
     */
    public static int compareTo(String v1, String v2) {
        // Integer.MAX_VALUE compares every part.
        return compareTo(v1, v2, Integer.MAX_VALUE);
    }

    /** Compare les nbParts premières parties de deux versions */
    private static int compareTo(String v1, String v2, int nbParts) {
        boolean empty1 = v1 == null || v1.trim().isEmpty();
        boolean empty2 = v2 == null || v2.trim().isEmpty();
        if (empty1 || empty2)
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        int n = Math.min(Math.max(p1.length, p2.length), nbParts);
        for (int i = 0; i < n; i++) {
            String s1 = i < p1.length ? p1[i].trim() : "0";
            String s2 = i < p2.length ? p2[i].trim() : "0";
            int res;
            try {
                // Numeric comparison, so "15.9" comes before "15.17".
                res = Long.compare(Long.parseLong(s1), Long.parseLong(s2));
            } catch (NumberFormatException e) {
                // If either part is not a number, both are compared as text: "10" comes before
                // "9b".
                res = s1.compareTo(s2);
            }
            if (res != 0)
                return res;
        }
        return 0;
    }

    /**
     * Indique si la version de l'application descend de la version donnée, c'est-à-dire si elle lui
     * est postérieure ou égale (un document écrit par cette version peut être lu).
     * @param version version d'un document, null ou vide pour un document sans version
     * @param full true pour comparer les quatre parties de la version, false pour ignorer le
     *        numéro de construction
     */
    public static boolean isDescendantVersion(String version, boolean full) {
        return isDescendantVersion(CURRENT_VERSION, version, full);
    }

    /**
     * Indique si une version descend d'une version de référence (elle lui est postérieure ou
     * égale).
     * @param version la version testée
     * @param reference la version de référence
     * @param full true pour comparer les quatre parties, false pour ignorer le numéro de
     *        construction
     */
    public static boolean isDescendantVersion(String version, String reference, boolean full) {
        // An empty reference accepts every version. An empty version fails any non-empty
        // reference.
        if (reference == null || reference.trim().isEmpty())
            return true;
        if (version == null || version.trim().isEmpty())
            return false;
        // Three parts ignore the build number.
        return compareTo(version, reference, full ? Integer.MAX_VALUE : 3) >= 0;
    }
}
