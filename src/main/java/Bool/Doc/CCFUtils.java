/*
 * Builds the failure laws that model common cause failures. createLawOfCCF is the entry point: for
 * beta-total and shock-model-total CCFs it merges the laws of the impacted events into one law
 * through createLawFromImpactedEvents, then scales that law's rate parameters by the beta factor
 * through applyBetaFactorOnCCFLaw; any other CCF type gets a clone of its stored law. Merged rate
 * parameters come from getLambda and computeLambdaOfCCF, which combine the impacted events'
 * parameter texts with the method chosen in the options. The remaining test-law parameters take a
 * min or max across events through applyWorstParam. convertIntoClassicShockModel turns a
 * shock-model-total CCF into a shock model with a lethal and a non-lethal factor.
 */
package Bool.Doc;

import Bool.AraliaOptions;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;
import Bool.Law.PeriodicTestUtils;

import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Law.ParameterMathType;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtMath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

/**
 * Utilitaries method for CCF manipulation
 *
 *
 */
public class CCFUtils {



    /**
     * Builds a new SHOCK_MODEL CCF from a SHOCK_MODEL_TOTAL one. The type is asserted, and the
     * original must have at least one factor, the beta.
     */
    public final static LogCCF convertIntoClassicShockModel(LogCCF original, EvaluateHelper evaluator, OptionsToolsInterface opts){
        LogCCF ccf = new LogCCF();
        // only works for shock model total
        CCFType type = (CCFType) original.getProperty("Type");
        assert type == CCFType.SHOCK_MODEL_TOTAL;
        ccf.setProperty("Type", CCFType.SHOCK_MODEL);
        ccf.setProperty("Name", original.getProperty("Name"));
        // Cloning the logicals and reparenting the copy gives the new CCF its own logicals, so
        // later edits do not reach the original CCF.
        FormatLogicals fl = original.getFLProperty("Logicals").clone();
        fl.setParent(ccf);
        ccf.setProperty("Logicals", fl);
        // get beta
        Factor beta = original.getFactors().get(0);
        // If evaluation throws, the error is only logged and betaValue keeps -1, which then feeds
        // the split below.
        double betaValue = -1;
        try {
            betaValue = evaluator.evaluate(beta.getExpression());
        } catch (GrifException e) {
            Loggeur.log(Level.SEVERE, e.getMessage());
        }
        // create the two factors with the correct lethal and non lethal value
        double coeff = 1. / ((original.getImpactedEvents().size() - 1));
        double betaLethal = coeff * betaValue;
        double betaNonLethal = betaValue - betaLethal;
        Factor factorBetaLethal = new Factor(0, new FormatLogicals(String.valueOf(betaLethal)));
        Factor factorBetaNonLethal = new Factor(0, new FormatLogicals(String.valueOf(betaNonLethal)));
        // create the law
        List<Law> lawsImpacted = original.getImpactedEventsLaws(evaluator);
        // sortParams is false here, so the test times of irregular tests are kept in their
        // gathered order.
        Law generatedLaw = createLawFromImpactedEvents(lawsImpacted, original.getDoc(), evaluator, opts, false);
        ccf.setProperty("Law", generatedLaw);
        // set the factors, order is very important here
        ccf.setFactor(Arrays.asList(factorBetaLethal, factorBetaNonLethal));

        return ccf;
    }

    /**
     * Create the law to use on for CCF according to the failures in param
     * @param sortParams a boolean indicating whether test times should be sorted to avoid overriding
     *                   other test times exceeding tau
     */
    public static Law createLawFromImpactedEvents(List<Law> lawsImpacted, Document doc,  EvaluateHelper evaluator, OptionsToolsInterface opts, boolean sortParams){
        // This evaluator, built on the document's logical manager, is used only to resolve test
        // times. The evaluator passed in serves the other parameters.
        EvaluateHelper evaluatorForTimesOfTest = ArlLawManager.getEvaluator(doc.getLogicalManager());
        ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");
        EngineManager engine = ComputeManager.getEngine("arnica");
        // An empty list trips the assertion, and with assertions disabled it yields a constant law
        // of 0.
        if ( lawsImpacted.isEmpty() ) {
            assert false: "Une CCF sans \u00e9l\u00e9ments vraiment impact\u00e9 ne devrait pas \u00eatre g\u00e9n\u00e9r\u00e9. Utiliser isUsefull avant";
            return lawMng.createCstLaw(0.);
        }
        // Only the first impacted law's kind is checked to choose the shape of the merged law. The
        // other laws only supply parameter values.
        Law law0 = lawsImpacted.get(0) ;
        Law newLawCCF = null;
        int law0ID = law0.getID();
        if (ArlLawManager.isTestLaw(law0)) {
            // Periodic or shifted tests give law 24, with one period and one first-test time
            // derived from all impacted laws. Irregular tests give law 29, with an explicit list
            // of test times bounded by the max probability time option and stored under parameter
            // ID 96.
            if(!PeriodicTestUtils.isIrregularShiftedTest(lawsImpacted, evaluatorForTimesOfTest, opts)) { // periodic or shifted test
                newLawCCF = lawMng.createLaw(24);
                // generate T0 & Period of the new law
                String[] tauTeta = PeriodicTestUtils.getTauTetaString(lawsImpacted, opts, engine, evaluatorForTimesOfTest);
                int tauParamID = newLawCCF.getParamID(ParameterMathTypeArl.PERIOD);
                ParamNamed tau = new ParamNamed(tauParamID, lawMng, tauTeta[0]);
                newLawCCF.setParamWithID(ParameterMathTypeArl.PERIOD, tau);
                int t0ParamID = newLawCCF.getParamID(ParameterMathTypeArl.T0);
                ParamNamed t0 = new ParamNamed(t0ParamID, lawMng, tauTeta[1]);
                newLawCCF.setParamWithID(ParameterMathTypeArl.T0, t0);
            } else { // irregular test
                newLawCCF = lawMng.createLaw(29);
                ParamNamed testTimes= PeriodicTestUtils.getTestTimesParamNamed(lawMng, lawsImpacted, AraliaOptions.getMaxProbaTime(opts), engine, evaluatorForTimesOfTest, false, sortParams);
                newLawCCF.setParamWithID(96, testTimes);
            }
            // lambda, lambda star
            createNewParam(newLawCCF, ParameterMathTypeArl.LAMBDA, lawMng, evaluator, opts, lawsImpacted);
            createNewParam(newLawCCF, ParameterMathTypeArl.LAMBDA_STAR, lawMng, evaluator, opts, lawsImpacted);
            // With SimplifyTestParam, the parameters below are fixed instead of merged: MU becomes
            // Infinity, GAMMA, PI and both OMEGAs become 0, and X and SIGMA become 1.
            if(opts.isProperty("Bool", "SimplifyTestParam")) {
                int muParamID = newLawCCF.getParamWithID(ParameterMathTypeArl.MU).getID();
                newLawCCF.setParamWithID(muParamID, new ParamNamed(muParamID, lawMng, "Infinity"));
                newLawCCF.setParamValue(ParameterMathTypeArl.GAMMA, 0.0);
                newLawCCF.setParamValue(ParameterMathTypeArl.PI, 0.0);
                newLawCCF.setParamValue(ParameterMathTypeArl.X, 1.0);
                newLawCCF.setParamValue(ParameterMathTypeArl.SIGMA, 1.0);
                newLawCCF.setParamValue(ParameterMathTypeArl.OMEGA1_TEST, 0.0);
                newLawCCF.setParamValue(ParameterMathTypeArl.OMEGA2_REP, 0.0);
            } else {
                // Without that option, each parameter takes the min or max of the impacted laws'
                // values, as chosen per parameter. With evaluate set to false the results stay
                // symbolic expressions.
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.MU, "min", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.GAMMA, "max", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.X, "min", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.PI, "max", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.SIGMA, "min", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.OMEGA1_TEST, "max", evaluator, false, engine);
                applyWorstParam(lawsImpacted, newLawCCF, ParameterMathTypeArl.OMEGA2_REP, "max", evaluator, false, engine);
            }
        } else if (ArlLawManager.isConstantLaw(law0ID)) {
            // For constant laws a fresh constant law is created, and both PROBA and W are then
            // merged from the impacted laws.
            newLawCCF = ((ArlLawManager)LawManager.getManager("Aralia")).createCstLaw(0.,0.);
            // proba
            createNewParam(newLawCCF, ParameterMathTypeArl.PROBA, lawMng, evaluator, opts, lawsImpacted);
            // W
            createNewParam(newLawCCF, ParameterMathTypeArl.W, lawMng, evaluator, opts, lawsImpacted);
        } else if (law0ID == 1 || law0ID == 2 || law0ID == 7) {
            // For law IDs 1, 2 and 7, the first law is cloned so that its other parameters are
            // kept, and only LAMBDA is replaced by the merged expression.
            newLawCCF = law0.clone();
            // Lambda
            createNewParam(newLawCCF, ParameterMathTypeArl.LAMBDA, lawMng, evaluator, opts, lawsImpacted);
        } else {
            // Any other law kind trips the assertion and returns null.
            assert false ;
            return null;
        }

        return newLawCCF ;
    }

    /** Apply the beta factor on the lambda parameters of the CCF law
     */
    public static Law applyBetaFactorOnCCFLaw(int lawID,  String betaStr, Law law, EvaluateHelper evaluator, OptionsToolsInterface opts) {
        // Scales the rate-type parameters of law in place and returns the same object, or null for
        // an unsupported kind. The test-law check looks at law itself, while the other branches go
        // by lawID.
        ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");
        if (ArlLawManager.isTestLaw(law)) {
            // lambda, lambda star
            // mu stay unchanged
            applyBetaOnLambdaParam(betaStr, law, ParameterMathTypeArl.LAMBDA, lawMng, evaluator, opts);
            applyBetaOnLambdaParam(betaStr, law, ParameterMathTypeArl.LAMBDA_STAR, lawMng, evaluator, opts);
        } else if (ArlLawManager.isConstantLaw(lawID)) {
            // proba
            applyBetaOnLambdaParam(betaStr, law, ParameterMathTypeArl.PROBA, lawMng, evaluator, opts);
            // W
            applyBetaOnLambdaParam(betaStr, law, ParameterMathTypeArl.W, lawMng, evaluator, opts);
        } else if (lawID == 1 || lawID == 2 || lawID == 7) {
            // Lambda
            applyBetaOnLambdaParam(betaStr, law, ParameterMathTypeArl.LAMBDA, lawMng, evaluator, opts);
        } else {
            assert false;
            return null;
        }
        return law;
    }
    /**
     * Create law for CCF.
     * @param sortParams a boolean indicating whether test times should be sorted to avoid overriding
     *                   other test times exceeding tau
     */
    public static Law createLawOfCCF(LogCCF ccf, EvaluateHelper evaluator, OptionsToolsInterface opts, boolean sortParams) {
        // The type decides the path: total types build a law from the impacted events, while the
        // others clone the law stored on the CCF.
        CCFType type =  (CCFType) ccf.getProperty("Type");
        List<Law> lawsOfImpacted = ccf.getImpactedEventsLaws(evaluator);
        // With RemoveUnusedCCF, a CCF with no impacted laws, or with its "Desable" flag set,
        // yields null. Without the option, an empty list reaches createLawFromImpactedEvents,
        // which asserts.
        if(opts.isProperty("Bool", "RemoveUnusedCCF")) {
            if( lawsOfImpacted.isEmpty() || ccf.isBoolProperty("Desable"))
                return null ;
        }
        if (type == CCFType.BETA_TOTAL || type == CCFType.SHOCK_MODEL_TOTAL) {
            Law newLaw = createLawFromImpactedEvents(lawsOfImpacted, ccf.getDoc(), evaluator, opts,  sortParams);
            // The beta string is a number when evaluation succeeds, and otherwise the
            // parenthesized expression text.
            String betaCCF = getParamBetaString(ccf, evaluator);
            ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");
            if (lawsOfImpacted.isEmpty()) {
                assert false : "Une CCF sans \u00e9l\u00e9ments vraiment impact\u00e9 ne devrait pas \u00eatre g\u00e9n\u00e9r\u00e9. Utiliser isUsefull avant";
                return lawMng.createCstLaw(0.);
            }
            Law law0 = lawsOfImpacted.get(0);
            int law0ID = law0.getID();
            // law0ID comes from the same first impacted law that chose the shape of newLaw, so the
            // scaled parameters match the ones that were merged.
            newLaw = applyBetaFactorOnCCFLaw(law0ID, betaCCF, newLaw, evaluator, opts);
            assert (ArlLawManager.isCorrectParam(ccf, newLaw, opts, new GRIFMessages()) );

            return newLaw;
        } else {
            // A clone is returned so that callers can change the law without touching the one
            // stored on the CCF.
            Law law = (Law)ccf.getProperty("Law");
            // For other types of CCF
            return law.clone();
        }
    }

    private static void createNewParam(Law newLawCCF, ParameterMathType paramLambdaID, LawManager lawMng, EvaluateHelper evaluator, OptionsToolsInterface opts, List<Law> impactedLaws){
        // The merged expression replaces the existing parameter under the same parameter ID.
        String lambda = getLambda(impactedLaws, opts, paramLambdaID);
        Param newLambda = new ParamNamed(newLawCCF.getParamWithID(paramLambdaID).getID(), lawMng, lambda);
        newLawCCF.setParamWithID(paramLambdaID, newLambda);
    }

    /**
     * Prefixes the current parameter text with beta. For example, beta "0.1" and lambda "1e-5"
     * give "0.1*1e-5", while lambda "min(a,b)" gives "0.1*(min(a,b))".
     */
    private static void applyBetaOnLambdaParam(String betaValue, Law newLawCCF, ParameterMathType paramLambdaID, LawManager lawMng, EvaluateHelper evaluator, OptionsToolsInterface opts){
        EngineManager albiziaEngine = Appl.getAppl().getComputeManager().getEngineManager("arnica");
        String lambdaComps = newLawCCF.getParamWithID(paramLambdaID).toString(evaluator, false, albiziaEngine);
        Param newLambda;
        // When CvtFloat.isNull accepts the rendered text, the parameter becomes the plain value 0
        // instead of a product.
        if (CvtFloat.isNull(lambdaComps)){
            newLambda = new ParamValue(newLawCCF.getParamWithID(paramLambdaID).getID(), lawMng, 0.);
        } else {
            StringBuilder newLambdaString = new StringBuilder();
            newLambdaString.append(betaValue);
            newLambdaString.append('*');
            // Parentheses are added only around text that is not a plain number, so that beta
            // multiplies the whole compound expression.
            if(isComplexParam(lambdaComps)) {
                newLambdaString.append('(');
                newLambdaString.append(lambdaComps);
                newLambdaString.append(')');
            } else
                newLambdaString.append(lambdaComps);
            newLambda = new ParamNamed(newLawCCF.getParamWithID(paramLambdaID).getID(), lawMng, newLambdaString.toString());
        }
        newLawCCF.setParamWithID(paramLambdaID, newLambda);
    }

    /**
     * Returns false when the trimmed text parses as a double through CvtNumber.parseDouble, and
     * true otherwise. A null or empty string throws.
     */
    private final static boolean isComplexParam(String param) {
        if(param == null || param.isEmpty())
            throw new IllegalArgumentException("isComplexParam called with null/empty param");
        final String result = param.trim();
        try {
            CvtNumber.parseDouble(result);
            return false;
        } catch (final NumberFormatException error) {
            return true;
        }
    }


    /**
     * Replaces one parameter with the min/max/other function of that parameter across all failure
     * laws, keeping its ID.
     */
    private static void applyWorstParam(List<Law> failures, Law newLawCCF, ParameterMathType paramLambdaID, String worstFuntion, EvaluateHelper evaluator, boolean evaluate, EngineManager engine){
        int paramID = newLawCCF.getParamWithID(paramLambdaID).getID();
        String worstParamExpr = getFct(worstFuntion, failures, paramLambdaID, evaluator, evaluate, engine);
        newLawCCF.setParamWithID(paramID, new ParamNamed(paramID, newLawCCF.getManager(), worstParamExpr));
    }

    /**
     * Collects each impacted law's parameter text as written for the Albizia engine, skipping laws
     * that lack the parameter.
     */
    public static String getLambda(List<Law> impactedLaws, OptionsToolsInterface opts, ParameterMathType paramType) {
        List<String> lambdasOfImpacteds = new ArrayList <String>();
        EngineManager albiziaEngine = Appl.getAppl().getComputeManager().getEngineManager("arnica");
        for(Law law : impactedLaws){
            Param lambdaParam = law.getParamWithID(paramType);
            if(lambdaParam != null){
                StringBuilder sb = new StringBuilder();
                try {
                    // A write error is only logged, and whatever was written so far is still
                    // added.
                    lambdaParam.writeForEngine(sb, null, false, albiziaEngine);
                } catch (IOException e) {
                    Loggeur.log(e);
                }
                lambdasOfImpacteds.add(sb.toString());
            }
        }
        // With no values, LAMBDA_STAR and W default to "0". Other parameter types go on to
        // computeLambdaOfCCF with an empty list.
        if (lambdasOfImpacteds.isEmpty()) {
            if (paramType == ParameterMathTypeArl.LAMBDA_STAR)
                return "0";
            else if (paramType == ParameterMathTypeArl.W)
                return "0";
        }
        // The merge method comes from the "LambdaDCCComputation" option.
        LambdaComputationMethod method = (LambdaComputationMethod) opts.getProperty("Bool", "LambdaDCCComputation");
        return computeLambdaOfCCF(method, lambdasOfImpacteds);

    }

    /**
     * Each method delegates to CvtMath to build a text expression. An unlisted method returns
     * "NaN", and a null method makes the switch throw NullPointerException.
     */
    public static String computeLambdaOfCCF(LambdaComputationMethod method, Collection<String> lambdasImpacted) {
        switch (method) {


            case  MIN : return CvtMath.minFctString(lambdasImpacted);


            case  MAX : return CvtMath.maxFctString(lambdasImpacted);


            case  AVG :  return CvtMath.avgFctString(lambdasImpacted);


            case  AVGGEOM :  return CvtMath.avgGeomFctString(lambdasImpacted);


            case  AVGQUAD :  return CvtMath.avgQuadraFctString(lambdasImpacted);


            default           : return String.valueOf(Double.NaN);
        }
    }
    /**
     * Retrieve beta factor value
     */
    public static String getParamBetaString(LogCCF ccf, EvaluateHelper evaluator) {
        // Only beta-total, beta-factor and shock-model-total types are accepted; any other type
        // throws IllegalAccessError. The beta always comes from the first factor.
        CCFType type = ccf.getCCFType();
        if(type != CCFType.BETA_TOTAL && type != CCFType.BETA_FACTOR && type != CCFType.SHOCK_MODEL_TOTAL )
            throw new IllegalAccessError("CCF type must be either betaTotal, BetaFactor, or ShockModelTotal");
        final Factor factorParam = ccf.getFactors().get(0);
        final FormatLogicals betaExpr = factorParam.getExpression();
        // With an evaluator, the numeric value is returned. If evaluation fails, the error is
        // shown and the method falls back to the parenthesized formatted text, which is also what
        // a null evaluator gets.
        if (evaluator != null) {
            try {
                final double val = evaluator.evaluate(betaExpr);
                return String.valueOf(val);
            } catch (GrifException e) {
                GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(), e);
            }
        }

        return AlbiziaEngineManager.parenthesis(betaExpr.getFormatedText());
    }

    private static String getFct(String functionName, List<Law> failures, ParameterMathType paramType,
                                 EvaluateHelper evaluator, boolean evaluate, EngineManager engine){
        // "min" and "max" have dedicated builders, and any other name is passed to CvtMath.fct as
        // a generic function.
        if (functionName.equals("min"))
            return CvtMath.minFctString(toParamList(failures, paramType, evaluator, evaluate, engine));
        else if (functionName.equals("max"))
            return CvtMath.maxFctString(toParamList(failures, paramType, evaluator, evaluate, engine));
        else
            return CvtMath.fct(functionName, toParamList(failures, paramType, evaluator, evaluate, engine));
    }

    /**
     * A law lacking the parameter contributes the parameter type's neutral value, so the list has
     * one entry per failure law.
     */
    private static List<String> toParamList(List<Law> failures, ParameterMathType paramType,
                                            EvaluateHelper evaluator, boolean evaluate, EngineManager engine){
        List<String> params = new ArrayList<String>();
        // One builder is reused across all laws and cleared before each write.
        StringBuilder sb = new StringBuilder();
        try{
            for (Law l : failures) {
                Param p = l.getParamWithID(paramType);
                if (p == null) {
                    params.add(String.valueOf(paramType.getNeutralValue()));
                }else{
                    sb.setLength(0);
                    p.writeForEngine(sb, evaluator, evaluate, engine);
                    params.add(sb.toString());
                }
            }
        } catch (IOException e) {
            Loggeur.log(e);
            assert false;
            return new ArrayList<String>();
        }
        return (params);
    }
}
