/*
 * Builds Aralia Law objects for component failure models from parameter expressions given as
 * strings. Each factory fetches the manager registered as "Aralia" and, where it takes an
 * evaluator, returns a zero constant law when lambda evaluates to 0. Otherwise it creates a law of
 * a given numeric type and attaches named parameters under fixed ids. evaluate wraps the evaluator
 * and turns a GrifException into NaN. convertTFPToCstLaw builds two GPT built-in expressions
 * through getAlbiExprFromComp that share one mission-time node, samples both up to the max
 * probability time, and returns a constant law only when the ratio of their maxima exceeds a
 * threshold.
 */
package SIL.Doc;

import Bool.AraliaOptions;
import Bool.Law.ArlLawManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;

import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionBuiltIn;
import com.total.albizia.expression.ExpressionConstant;
import com.total.albizia.expression.ExpressionMissionTime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static methods and no fields, so calls share no state beyond the law manager each one
 * looks up by name.
 */
public abstract class SLawUtils {

    /**
     * Returns a constant 0.0 law when lambda evaluates to exactly 0. Otherwise it returns a type
     * 24 law carrying all eleven inputs as named parameters with ids 68 to 78, in signature order
     * from lambda to omegaRepar. Only lambda is evaluated here; the other strings are stored as
     * given.
     */
    public static Law createTPC(
            EvaluateHelper evaluator,
            String lambdaVal,
            String lambdaStarVal,
            String muVal, 
            String tauVal, 
            String thetaVal, 
            String gammaVal, 
            String piVal, 
            String xVal, 
            String sigmaVal, 
            String omegaTestVal,
            String omegaReparVal) {
        // The cast requires the "Aralia" manager to be an ArlLawManager, whose createCstLaw is
        // used below; a manager of another class makes it throw ClassCastException.
        final ArlLawManager lawMng =
                (ArlLawManager)LawManager.getManager("Aralia");
        
        // evaluate yields NaN for an expression that cannot be evaluated, and NaN == 0 is false,
        // so an unevaluable lambda still gets the full parameterised law.
        if (evaluate(evaluator,lambdaVal) == 0)
            return lawMng.createCstLaw(0.0);
        
        Law law = lawMng.createLaw(24);

        // Param nommés
        ParamNamed lbd = new ParamNamed(68,lawMng,lambdaVal);
        ParamNamed lbdStar = new ParamNamed(69,lawMng,lambdaStarVal);
        ParamNamed mu = new ParamNamed(70,lawMng,muVal);
        ParamNamed tau = new ParamNamed(71,lawMng,tauVal);
        ParamNamed teta = new ParamNamed(72,lawMng,thetaVal);
        ParamNamed gamma = new ParamNamed(73,lawMng,gammaVal);
        ParamNamed pi = new ParamNamed(74,lawMng,piVal);
        ParamNamed x = new ParamNamed(75,lawMng,xVal);
        ParamNamed sigma = new ParamNamed(76,lawMng,sigmaVal);
        ParamNamed omegaTest = new ParamNamed(77,lawMng,omegaTestVal);
        ParamNamed omegaRep = new ParamNamed(78,lawMng,omegaReparVal);

        // Each id is given twice, to the parameter's constructor and to setParamWithID, and the
        // code keeps the two equal for every slot.
        law.setParamWithID(68, lbd);
        law.setParamWithID(69, lbdStar);
        law.setParamWithID(70, mu);
        law.setParamWithID(71, tau);
        law.setParamWithID(72,teta);
        law.setParamWithID(73,gamma);
        law.setParamWithID(74,pi);
        law.setParamWithID(75,x);
        law.setParamWithID(76,sigma);
        law.setParamWithID(77,omegaTest);
        law.setParamWithID(78,omegaRep);
        return law;
    }
    
    
    
    /**
     * Chooses among three laws. When lambda evaluates to 0 it returns the zero constant. When mu
     * evaluates to positive infinity it returns a type 23 law. Otherwise it returns a type 2 law
     * with gamma fixed to "0". Example: lambda 1e-5 and mu 0.1 give type 2 with ids 2, 3 and 4
     * holding "0", lambdaVal and muVal.
     */
    public static Law createGLM(EvaluateHelper evaluator, String lambdaVal,
            String muVal) {
        final ArlLawManager lawMng =
                (ArlLawManager)LawManager.getManager("Aralia");
        
        if (evaluate(evaluator,lambdaVal) == 0)
            return lawMng.createCstLaw(0.0);

        // Only an exact positive infinity takes this branch; a NaN from a failed evaluation falls
        // through to the type 2 law.
        if (evaluate(evaluator,muVal) == Double.POSITIVE_INFINITY) {
            // Same law type 23 and ids 65/66 as createCST, but q is a numeric ParamValue fixed at
            // 0.0 and w is the lambda expression.
            Law law = lawMng.createLaw(23);

            ParamValue q = new ParamValue(65,lawMng,0.0);
            
            ParamNamed w =
                    new ParamNamed(66,lawMng,lambdaVal);
            
            law.setParamWithID(65, q);
            law.setParamWithID(66, w);

            return law;
        }
        
        Law law = lawMng.createLaw(2);

        // Param nommés
        ParamNamed gamma = new ParamNamed(2,lawMng,"0");
        ParamNamed lambda =
                new ParamNamed(3,lawMng,lambdaVal);
        ParamNamed mu = new ParamNamed(4,lawMng,muVal);

        law.setParamWithID(2, gamma);
        law.setParamWithID(3, lambda);
        law.setParamWithID(4, mu);

        return law;
    }
    
    /**
     * Zero-constant short-circuit as above, otherwise a type 1 law whose single named parameter,
     * id 1, holds the lambda expression.
     */
    public static Law createEXP(EvaluateHelper evaluator, String lambdaVal) {
        final ArlLawManager lawMng =
                (ArlLawManager)LawManager.getManager("Aralia");

        if (evaluate(evaluator,lambdaVal) == 0)
            return lawMng.createCstLaw(0.0);
        
        Law law = lawMng.createLaw(1);

        // Param nommés
        ParamNamed lbd =
                new ParamNamed(1,lawMng,lambdaVal);

        law.setParamWithID(1, lbd);
        return law;
    }
    
    /**
     * Takes no evaluator and never short-circuits: q and w are stored as named expressions under
     * ids 65 and 66 of a type 23 law, whatever they contain.
     */
    public static Law createCST(String qVal, String wVal) {
        final ArlLawManager lawMng =
                (ArlLawManager)LawManager.getManager("Aralia");

        Law law = lawMng.createLaw(23);

        // Param nommés
        ParamNamed q =
                new ParamNamed(65,lawMng,qVal);
        ParamNamed w = 
                new ParamNamed(66,lawMng,wVal);

        law.setParamWithID(65, q);
        law.setParamWithID(66, w);
        return law;
    }

    /**
     * Overload that passes "0.0" as w.
     */
    public static Law createCST(String qVal) {
        return createCST(qVal, "0.0");
    }

    /**
     * Returns the evaluator's double for val, or NaN when GrifException is thrown; other
     * exceptions are not caught. Callers compare the result with 0 or with infinity, and NaN fails
     * both comparisons.
     */
    public static final double evaluate(EvaluateHelper evaluator, String val) {
        try {
            return evaluator.evaluate(val);
        } catch (GrifException ex) {
            return Double.NaN;
        }
    }

    /**
     * Replaces the partial test failure mode by a constant law when the ratio
     * between the maxima of the DU expression and of the partial test
     * expression exceeds the threshold; returns null otherwise.
     */
    public static Law convertTFPToCstLaw(
            EvaluateHelper evaluator,
            OptionsToolsInterface opts,
            double threshold,
            String lambda,
            String lambdaPartial,
            String lambdaStar,
            String tau,
            String tauPartial,
            String theta,
            String thetaPartial,
            String gamma,
            String x,
            String xPartial,
            String sigma,
            String omega1,
            String omega2) {
        // threshold == -1 means the approximation option is disabled
        if (threshold == -1) return null;
        // This ExpressionMissionTime is shared by both expressions to set
        // their computation time
        ExpressionMissionTime exprMissTime = new ExpressionMissionTime();
        // We create the expression including partial test
        AlbiExpression albiLawDUPartialTest = getAlbiExprFromComp(
                evaluate(evaluator, lambdaPartial), 
                evaluate(evaluator, lambdaStar), 
                Double.POSITIVE_INFINITY,
                evaluate(evaluator, tauPartial),
                evaluate(evaluator, thetaPartial), 
                evaluate(evaluator, gamma), 
                0.0,
                evaluate(evaluator, xPartial), 
                evaluate(evaluator, sigma), 
                evaluate(evaluator, omega1), 
                evaluate(evaluator, omega2), 
                exprMissTime);
        // and the expression for the DU failure mode
        AlbiExpression albiLawDU = getAlbiExprFromComp(
                evaluate(evaluator, lambda),
                evaluate(evaluator, lambdaStar), 
                Double.POSITIVE_INFINITY,
                evaluate(evaluator, tau),
                evaluate(evaluator, theta), 
                evaluate(evaluator, gamma), 
                0.0,
                evaluate(evaluator, x), 
                evaluate(evaluator, sigma), 
                evaluate(evaluator, omega1), 
                evaluate(evaluator, omega2),
                exprMissTime);
        // Singular points used to find the maxima
        Set<Double> doublesDUPartialTest = new LinkedHashSet<>();
        // LinkedHashSet drops duplicate points while keeping insertion order for the sampling
        // loops; a sorted TreeSet copy is made only for prepareCompute.
        Set<Double> doublesDU = new LinkedHashSet<>();
        // We collect the singular points between 0 and the max probability time
        double maxTimeInH = AraliaOptions.getMaxProbaTime(opts);
        // For example a max probability time of 1e12 or of infinity becomes 2147483647, which then
        // bounds both singular-point searches.
        if (Double.isInfinite(maxTimeInH) || maxTimeInH > Integer.MAX_VALUE) {
            // capped to the int range
            maxTimeInH = Integer.MAX_VALUE; 
        }
        // Both expressions are searched over the same interval [0, maxTimeInH], so their maxima
        // are compared over equal ranges.
        albiLawDUPartialTest.addSingularPoints(doublesDUPartialTest, 0.0, maxTimeInH);
        albiLawDU.addSingularPoints(doublesDU, 0.0, maxTimeInH);
        // The interval end is added explicitly so that it is sampled even when no singular point
        // falls there; the set ignores it if it is already present.
        doublesDUPartialTest.add(maxTimeInH);
        doublesDU.add(maxTimeInH);
        // Any sampled value of -1 or more replaces these starts. A NaN sample makes Math.max
        // return NaN, which in turn makes the ratio test below false and the method return null.
        double maximumDU = -1;
        double maximumDUPartialTest = -1;
        // We compute the maxima
        AlbiProperties.Default props = new AlbiProperties.Default();
        // prepareCompute is called once for each expression, with its sorted points and the shared
        // default properties, before any getValue below.
        albiLawDUPartialTest.prepareCompute(null, new TreeSet<>(doublesDUPartialTest), props);
        albiLawDU.prepareCompute(null, new TreeSet<>(doublesDU), props);
        // Both expressions read the single shared exprMissTime, so each iteration clears the
        // cached value and sets the time just before getValue reads it.
        for (double d : doublesDUPartialTest) {
            albiLawDUPartialTest.clearValue();
            exprMissTime.setTime(d);
            double value = albiLawDUPartialTest.getValue();
            maximumDUPartialTest = Math.max(maximumDUPartialTest, value);
        }
        for (double d : doublesDU) {
            albiLawDU.clearValue();
            exprMissTime.setTime(d);
            double value = albiLawDU.getValue();
            maximumDU = Math.max(maximumDU, value);
        }
        // Now, we create a cst law
        if (maximumDU/maximumDUPartialTest > threshold) {
            // Reached when maximumDU / maximumDUPartialTest exceeds threshold, for example 1e-2 /
            // 1e-4 = 100 > 10. q is then the partial-test maximum as Java prints it, "1.0E-4".
            String qVal = String.valueOf(maximumDUPartialTest);
            // w is built as text from the parenthesized lambdaPartial expression, for example
            // "( lp ) * ( 1 - 1.0E-4 )".
            String wVal = "( " + lambdaPartial + " ) * ( 1 - " + qVal + " )";
            return createCST(qVal, wVal);
        }
        // A ratio at or below threshold, or a NaN ratio, leaves the failure mode as it is and
        // signals this with null.
        return null;
    }

    /**
     * Overload that sets start time t0 to "0.0".
     */
    public static Law createTPS(EvaluateHelper evaluator, String lambdaVal,
            String tauVal) {
        return createTPS(evaluator, lambdaVal, tauVal, "0.0");
    }

    /**
     * Creates a TPS law, or a zero constant law when lambda evaluates to 0.
     *
     * @return the law
     */
    public static Law createTPS(EvaluateHelper evaluator, String lambdaVal,
            String tauVal, String t0Val) {
        final ArlLawManager lawMng =
                (ArlLawManager)LawManager.getManager("Aralia");

        if (evaluate(evaluator,lambdaVal) == 0)
            return lawMng.createCstLaw(0.0);
        
        // Type 6 law with lambda, tau and t0 as named parameters under ids 20, 21 and 22; only
        // lambda was evaluated, for the zero check above.
        Law law = lawMng.createLaw(6);

        // Param nommés
        ParamNamed lbd = new ParamNamed(20,lawMng,lambdaVal);
        ParamNamed tau = new ParamNamed(21,lawMng,tauVal);
        ParamNamed t0 = new ParamNamed(22,lawMng,t0Val);

        law.setParamWithID(20, lbd);
        law.setParamWithID(21, tau);
        law.setParamWithID(22, t0);

        return law;
    }

    /**
     * Position in the parameter list carries each value's meaning, so callers pass values in
     * signature order. The returned expression holds exprMissTime itself, through which the caller
     * sets the evaluation time, as convertTFPToCstLaw does.
     */
    public static AlbiExpression getAlbiExprFromComp(
            double lambdaDU,
            double lambdaDUStar,
            double mu,
            double tau,
            double theta,
            double gamma,
            double pi,
            double x,
            double sigma,
            double omega1,
            double omega2,
            ExpressionMissionTime exprMissTime) {
        // Builds the GPT built-in expression from the component parameters
        List<Expression> listParams = new ArrayList<>();
        // On an empty list the explicit indices match append order, so slots 0 to 10 follow the
        // signature from lambdaDU to omega2.
        listParams.add(0, new ExpressionConstant(lambdaDU));
        listParams.add(1, new ExpressionConstant(lambdaDUStar));
        listParams.add(2, new ExpressionConstant(mu));
        listParams.add(3, new ExpressionConstant(tau));
        listParams.add(4, new ExpressionConstant(theta));
        listParams.add(5, new ExpressionConstant(gamma));
        listParams.add(6, new ExpressionConstant(pi));
        listParams.add(7, new ExpressionConstant(x));
        listParams.add(8, new ExpressionConstant(sigma));
        listParams.add(9, new ExpressionConstant(omega1));
        listParams.add(10, new ExpressionConstant(omega2));
        // Add a mission time as 12th parameter
        ((List) listParams).add(11, exprMissTime);
        // The raw List view used just above skips the generic check on List<Expression> when
        // exprMissTime is inserted as the twelfth entry.
        return new ExpressionBuiltIn(ExpressionBuiltIn.Type.GPT, listParams);
    }

 }
