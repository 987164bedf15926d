package Cvt.Law;

import Util.Math.CvtDimension;

/**
 * Signification mathématique d'un paramètre de loi (taux de défaillance, période de test,
 * probabilité ...), indépendante de la loi qui le porte. Elle est associée aux paramètres par
 * {@link LawManager#setParamMathType(int, ParameterMathType)} et permet de retrouver le paramètre
 * d'une loi quel que soit son identifiant ({@link Law#getParamWithID(ParameterMathType)}).
 */
public interface ParameterMathType {

    /**
     * Valeur neutre du paramètre : celle qui ne change pas le résultat lorsqu'une loi ne porte pas
     * ce paramètre (0 pour un taux, 1 pour un facteur ...).
     */
    double getNeutralValue();

    /**
     * Dimension physique du paramètre, qui fixe les unités dans lesquelles il peut être saisi.
     */
    default CvtDimension getDimension() {
        // Types that do not override this get CvtDimension.OTHER, and that dimension then decides
        // which units the parameter can be entered in.
        return CvtDimension.OTHER;
    }
}
