package ETree.Courbe.riskmatrix;

import Bool.Doc.LogMatrixModel;

import Computation.Case.CAParams;
import Computation.Case.CAResult;

import Util.DigitsFormater;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Classe de configuration pour la matrice de risque
 */

public class JFreeChartRiskMatrixConfig
{
    public NumberFormat formatRisk;
    public NumberFormat formatFreq;
    /*
     * Unités associées au nombre. L'unité vaut NoUnit si l'unité n'a pas été indiquée (PEUT IMPORTE)
     */
    public CvtUnit unitX;
    public CvtUnit unitY;

    // attributs généraux définissant la matrice

    //les couleurs de la matrice : matrixModel
    public String name;
    /**
     * Transparency used when drawing the matrix colors.
     */
    public float matrixAlpha;
      //Options pour la matrice

    public boolean displayUncertainty;

    /***
     * Indique si la matrice est en bornes automatiques ou non : Si les bornes sont automatiques alors les bornes (xMin, ...) sont ignorées
     * Si les bornes sont indiquées (false ) alors les bornes sont prises dans les attributs xMin, xMax, yMin et yMax
     * IMPORTANT : ceci est un booleen et non un boolean null
     */
    public boolean boundsAuto;

    //les bornes de la matrice		matrixModel.
    public double xMin;		// si non unite : réel non logarithmé
    public double xMax;
    public double yMin;
    public double yMax;

    public boolean displayXAxisValue = true;
    public int fontSize;
    public double xFontRotation;
    public boolean freqNull;
    public boolean centerConsequences = false;
    /**
     * Consequence
     */
    //quoi sur les consequences :
    public int csqDisplay;
    /**
     * Values of csqDisplay. PanelConsequenceConfig falls back to CSQ_DISPLAY_NAME when no radio
     * button is selected.
     */
    public static final int CSQ_DISPLAY_NOTHING = 0;
    public static final int CSQ_DISPLAY_NAME = 1;
    public static final int CSQ_DISPLAY_ID = 2;
    public int csqSize;
    public int csqStyle;
    public boolean csqColor;
    public int csqSquareSize;
    /**
     * Point shape codes for consequences.
     */
    public static final int SQUAREPOINTS = 1;
    public static final int OVALPOINTS = 2;
    public boolean activateComp;

    /**
     * Composants
     */
    public boolean allPts;
    public float threshold;
    public Color arrowColor;
    public float arrowWidth;
    /**
     * Position constants.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int RIGHT = 2;
    public static final int LEFT = 3;
    /**
     * Inner (non-static) class, so instances need an enclosing config. Use
     * newJFreeChartRiskMatrixDataConfig to create one from outside.
     */
    public class JFreeChartRiskMatrixDataConfig
    {
        public CAResult result;
        public int pointsSize;
        public int pointsType;
        public Color pointsColor;
        public CAParams options;
        public String legend;
    }
    public JFreeChartRiskMatrixDataConfig newJFreeChartRiskMatrixDataConfig()
    {
        return new JFreeChartRiskMatrixDataConfig();
    }
    public LogMatrixModel matrixModel;
    public ArrayList<JFreeChartRiskMatrixDataConfig> datasConfig;

    /**
     * Constructeur par défaut.
     */
    public JFreeChartRiskMatrixConfig()
    {
        // Units default to NO_UNIT rather than null, and both number formats get a DigitsFormater,
        // so readers can use them without a null check.
        centerConsequences = false;
        unitX =  NoUnit.NO_UNIT;
        unitY =  NoUnit.NO_UNIT;
        datasConfig = new ArrayList<JFreeChartRiskMatrixDataConfig>();
        formatRisk = new DigitsFormater();
        formatFreq = new DigitsFormater();
    }
}
