/*
 * Builds the commands that set the probability law of every failure mode of an actuator or sensor
 * component, working from the component's properties. updateFailureModes lets the superclass add
 * its commands to the shared CmdArray first. It then appends one command per mode in a fixed
 * order: DU, DU partial test, DU never detected, SU, DD, SD. The per-mode methods branch on the
 * "CompBehavior", "CompNature" and "LawType" properties. Each one picks a pinned constant law with
 * a fixed ComputeBehavior, a constant read from a property, or a law built by SLawUtils from the
 * component's rates and test parameters, and wraps it in a Command through changeLaw. SD and DD
 * are not final, so subclasses may replace them; the other per-mode methods cannot be overridden.
 */
package SIL.Cmd;

import Bool.AraliaOptions;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.FailureModeType;
import Bool.Law.ArlLawManager;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;

import SIL.Doc.LawType;
import SIL.Doc.SCompNature;
import SIL.Doc.SLawUtils;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuSensor.SifComponentBehavior;
import SIL.Doc.SLogFailureMode;

/**
 * Abstract, so only a subclass is built; it narrows getComp below so every per-mode method can
 * call the actuator/sensor getters directly.
 */
public abstract class SCmdUpdateFailureModeActuSensor extends SCmdUpdateFailureMode
{
    ////////////////////////////////////////////////////////////
    public SCmdUpdateFailureModeActuSensor(final Document doc, final SLogComponentActuSensor component)
    {
        super(doc, component);
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected void updateFailureModes(final CmdArray cmds)
    {
        // The superclass commands go in first, so they come before the per-mode commands in the
        // array.
        super.updateFailureModes(cmds);
        cmds.add(this.updateFailureModeDU());
        cmds.add(this.updateFailureModeDUPartial());
        cmds.add(this.updateFailureModeDUNeverDetected());
        cmds.add(this.updateFailureModeSU());
        cmds.add(this.updateFailureModeDD());
        cmds.add(this.updateFailureModeSD());
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected SLogComponentActuSensor getComp() { return (SLogComponentActuSensor)super.getComp(); }

    ////////////////////////////////////////////////////////////
    protected Command updateFailureModeSD()
    {
        // The manager registered under "Aralia" is cast to ArlLawManager to reach createCstLaw; a
        // manager of another type would make this cast throw ClassCastException.
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.SD);

        final SifComponentBehavior compBehavior = (SifComponentBehavior)this.getComp().getTrueProperty("CompBehavior");
        // When the behavior is forced to a DU or DD failure, SD is pinned to a constant 0 law with
        // ComputeBehavior.FALSE, whatever the nature.
        if (compBehavior==SifComponentBehavior.FAILURE_DU || compBehavior==SifComponentBehavior.FAILURE_DD)
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);

        else
        {
            final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");

            // Only an INSTRUM component gets a real SD law; any other nature, null included, falls
            // to the constant 0 law.
            if (compNature!=SCompNature.INSTRUM)
                return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
            else
                return this.changeLaw(fm, SLawUtils.createGLM(this.getEvaluator(), this.getComp().getLambdaSD(), this.getComp().getMu()));
        }
    }

    ////////////////////////////////////////////////////////////
    protected final Command updateFailureModeSU()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.SU);

        final SifComponentBehavior compBehavior = (SifComponentBehavior)this.getComp().getTrueProperty("CompBehavior");
        // The same forced-behavior rule as SD applies: a forced DU or DD failure pins SU to 0 with
        // ComputeBehavior.FALSE.
        if (compBehavior==SifComponentBehavior.FAILURE_DU || compBehavior==SifComponentBehavior.FAILURE_DD)
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);

        else {
            final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");

            if (compNature!=SCompNature.INSTRUM)
                return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
            else {
                // The law type chooses the shape. EXP uses only lambdaSU. TESTUNITSTOP passes mu
                // as "Infinity", pi as "0" and x as "1". TESTUNITWORK passes the component's mu
                // and pi with x still "1". These positions match the TPC argument order lambda,
                // lambdaStar, mu, tau, teta, gamma, pi, x, sigma, omegaTest, omegaReparation.
                final LawType lt = (LawType)this.getComp().getTrueProperty("LawType");

                if (lt==LawType.EXP)
                    return this.changeLaw(fm, SLawUtils.createEXP(this.getEvaluator(), this.getComp().getLambdaSU()));
                else if (lt==LawType.TESTUNITSTOP)
                    return this.changeLaw(fm, SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaSU(), this.getComp().getLambdaStarSU(),
                            "Infinity", this.getComp().getTau(), this.getComp().getTeta(), this.getComp().getGamma(), "0", "1", this.getComp().getSigma(),
                            this.getComp().getOmegaTest(), this.getComp().getOmegaReparation()));
                else if (lt==LawType.TESTUNITWORK)
                    return this.changeLaw(fm, SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaSU(), this.getComp().getLambdaStarSU(),
                            this.getComp().getMu(), this.getComp().getTau(), this.getComp().getTeta(), this.getComp().getGamma(), this.getComp().getPi(),
                            "1", this.getComp().getSigma(), this.getComp().getOmegaTest(), this.getComp().getOmegaReparation()));
                else
                    assert(false);

                // Any other law type, null included, ends here; with assertions on the assert
                // throws first, otherwise null is returned to updateFailureModes.
                return null;
            }
        }
    }

    ////////////////////////////////////////////////////////////
    protected Command updateFailureModeDD()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DD);

        final SifComponentBehavior compBehavior = (SifComponentBehavior)this.getComp().getTrueProperty("CompBehavior");
        // DD is the mirror case: a forced DU failure pins DD to 0 and FALSE, while a forced DD
        // failure pins it to 1 and TRUE.
        if (compBehavior==SifComponentBehavior.FAILURE_DU)
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
        else if (compBehavior==SifComponentBehavior.FAILURE_DD)
            return this.changeLaw(fm, lawMng.createCstLaw(1.0), ComputeBehavior.TRUE);

        else {
            final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");

            if (compNature!=SCompNature.INSTRUM)
                return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
            else
                return this.changeLaw(fm, SLawUtils.createGLM(this.getEvaluator(), this.getComp().getLambdaDD(), this.getComp().getMu()));
        }
    }

    ////////////////////////////////////////////////////////////
    protected final Command updateFailureModeDU()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DU);

        final SifComponentBehavior compBehavior = (SifComponentBehavior)this.getComp().getTrueProperty("CompBehavior");
        // A forced DU failure pins DU to 1 with ComputeBehavior.TRUE, and a forced DD failure pins
        // it to 0 with FALSE.
        if (compBehavior==SifComponentBehavior.FAILURE_DU)
            return this.changeLaw(fm, lawMng.createCstLaw(1.0), ComputeBehavior.TRUE);
        else if (compBehavior==SifComponentBehavior.FAILURE_DD)
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);

        else {
            final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");

            if (compNature!=SCompNature.INSTRUM)
                return this.changeLaw(fm, SLawUtils.createCST(String.valueOf(this.getComp().getTrueProperty("OperatorProba"))));
            else
            {
                // The same three law types as SU are used, but with the DU rates from
                // getLambdaDU(false, false) and getLambdaStarDU(false). Here the TPC x argument
                // comes from the component's getX rather than a fixed "1".
                final LawType lt = (LawType)this.getComp().getTrueProperty("LawType");

                if (lt==LawType.EXP)
                    return this.changeLaw(fm, SLawUtils.createEXP(this.getEvaluator(), this.getComp().getLambdaDU(false, false)));
                else if (lt==LawType.TESTUNITSTOP)
                    return this.changeLaw(fm, SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaDU(false, false),
                            this.getComp().getLambdaStarDU(false), "Infinity", this.getComp().getTau(), this.getComp().getTeta(),
                            this.getComp().getGamma(), "0", this.getComp().getX(), this.getComp().getSigma(), this.getComp().getOmegaTest(),
                            this.getComp().getOmegaReparation()));
                else if (lt==LawType.TESTUNITWORK)
                    return this.changeLaw(fm, SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaDU(false, false),
                            this.getComp().getLambdaStarDU(false), this.getComp().getMu(), this.getComp().getTau(), this.getComp().getTeta(),
                            this.getComp().getGamma(), this.getComp().getPi(), this.getComp().getX(), this.getComp().getSigma(), this.getComp().getOmegaTest(),
                            this.getComp().getOmegaReparation()));
                else
                    assert(false);

                // Reached only for a law type other than the three handled above, after the assert
                // when assertions are enabled.
                return null;
            }
        }
    }

    ////////////////////////////////////////////////////////////
    protected final Command updateFailureModeDUNeverDetected()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DU_NEVER_DETECTED);

        // This mode gets a real law only when proof test coverage is not perfect; otherwise it is
        // pinned to 0 and FALSE below.
        if (this.getComp().withProofTestCoverageNotPerfect())
        {
            // The rate is taken as getLambdaDU(false, true), which differs from the flags used for
            // the tested DU modes.
            final String lambda = this.getComp().getLambdaDU(false, true);
            Law law = null;

            // With a lifetime set, the TPS law uses that lifetime as its period.
            if (this.getComp().withLifeTime())
                law = SLawUtils.createTPS(this.getEvaluator(), lambda, this.getComp().getLifeTime());
            else
            {
                // Math.nextUp gives the smallest double strictly above the maximum probability
                // time; for example 10.0 becomes 10.000000000000002. That value is passed for both
                // TPS time arguments.
                final double maxTime = Math.nextUp(AraliaOptions.getMaxProbaTime(this._doc.getDocOptions()));
                law = SLawUtils.createTPS(this.getEvaluator(), lambda, String.valueOf(maxTime), String.valueOf(maxTime));
            }
            return this.changeLaw(fm, law);
        }

        else
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
    }

    ////////////////////////////////////////////////////////////
    protected final Command updateFailureModeDUPartial()
    {
        Law law = null;
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DU_PARTIAL_TEST);

        // This mode ignores CompBehavior and CompNature; without partial tests it is pinned to 0
        // and FALSE.
        if (!this.getComp().withTestPartials())
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);

        else {
            final LawType lt = (LawType)this.getComp().getTrueProperty("LawType");
            if (lt==LawType.TESTUNITSTOP)
            {
                // The "SimplifyPartialStroking" option under "ComputeResults" is the threshold
                // given to the constant-law conversion below.
                final double valueSimplificationThreshold = this.getDoc().getDocOptions().
                    getFloatProperty("ComputeResults", "SimplifyPartialStroking");
   
                // The conversion is tried first, using both the full-test and partial-stroking
                // parameters; a null result means no constant law was produced.
                law = SLawUtils.convertTFPToCstLaw(this.getEvaluator(), this.getDoc().getDocOptions(), valueSimplificationThreshold,
                        this.getComp().getLambdaDU(false, false), this.getComp().getLambdaDU(true, false), this.getComp().getLambdaStar(), this.getComp().getTau(),
                        this.getComp().getTauPartialStroking(), this.getComp().getTeta(), this.getComp().getTetaPartialStroking(), this.getComp().getGamma(), this.getComp().getX(),
                        this.getComp().getXPartialStroking(), this.getComp().getSigma(),this.getComp().getOmegaTest(), this.getComp().getOmegaReparation());
   
                // The fallback TPC uses the partial-stroking tau, teta and x with
                // getLambdaDU(true, false), and fixes mu at "Infinity" and pi at "0", as in the
                // other stop-mode laws.
                if (law==null)
                    law = SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaDU(true, false),
                            this.getComp().getLambdaStarDU(true), "Infinity", this.getComp().getTauPartialStroking(), this.getComp().getTetaPartialStroking(),
                            this.getComp().getGamma(), "0", this.getComp().getXPartialStroking(), this.getComp().getSigma(), this.getComp().getOmegaTest(),
                            this.getComp().getOmegaReparation());
          
                return this.changeLaw(fm, law);
            }

            else if (lt==LawType.TESTUNITWORK)
            {
                // In work mode no conversion is tried; the TPC uses the component's mu and the
                // partial-stroking pi.
                return this.changeLaw(fm, SLawUtils.createTPC(this.getEvaluator(), this.getComp().getLambdaDU(true, false),
                    this.getComp().getLambdaStarDU(true), this.getComp().getMu(), this.getComp().getTauPartialStroking(), this.getComp().getTetaPartialStroking(),
                    this.getComp().getGamma(), this.getComp().getPiPartialStroking(), this.getComp().getXPartialStroking(), this.getComp().getSigma(),
                    this.getComp().getOmegaTest(), this.getComp().getOmegaReparation()));                     
            }
            else
                assert(false);

            // EXP and every other law type reach here, because only the two test-unit types are
            // handled for partial tests.
            return null;
        }
    }

}
