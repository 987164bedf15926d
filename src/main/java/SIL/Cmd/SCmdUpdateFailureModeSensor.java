package SIL.Cmd;

import Bool.Doc.FailureModeType;

import Cvt.Cmd.Command;
import Cvt.Document;

import SIL.Doc.SCompNature;
import SIL.Doc.SLawUtils;
import SIL.Doc.SLogComponentActuSensor.SifComponentBehavior;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogFailureMode;

/**
 * Sensor variant. In a chanel whose detected failures trip the function ("S"), a detected
 * dangerous failure of a sensor makes a spurious trip, except the part of them that is only
 * alarmed ("DCAlarmedOnly", in % of the detected failures): only that part stays a dangerous
 * failure (DD); the other part is added to the safe detected failures (SD).
 */
public class SCmdUpdateFailureModeSensor extends SCmdUpdateFailureModeActuSensor
{
    ////////////////////////////////////////////////////////////
    public SCmdUpdateFailureModeSensor(final Document doc, final SLogComponentSensor component)
    {
        super(doc, component);
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected SLogComponentSensor getComp() { return (SLogComponentSensor)super.getComp(); }

    ////////////////////////////////////////////////////////////
    /** @return the part of the detected failures only alarmed, between 0 and 1 (as an expression) */
    private String getAlarmedOnlyFraction()
    {
        // DCAlarmedOnly is in percent: 30 gives "(30 / 100)", that is 0.3. Its expression is
        // parenthesised so that a formula stays one operand.
        return "(" + this.getComp().getTrueExpr(SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY, true) + " / 100)";
    }

    ////////////////////////////////////////////////////////////
    private boolean isTripOnDetected()
    {
        // Values in effect: a sensor declared identical to another one takes that one's behavior
        // and nature.
        final SifComponentBehavior compBehavior = (SifComponentBehavior)this.getComp().getTrueProperty("CompBehavior");
        final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");
        // The trip on detection applies only to an instrument in a chanel of mode S whose behavior
        // is not forced to a DU or a DD failure.
        return this.getComp().isInSModeChanel() && compNature==SCompNature.INSTRUM
            && compBehavior!=SifComponentBehavior.FAILURE_DU && compBehavior!=SifComponentBehavior.FAILURE_DD;
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected Command updateFailureModeDD()
    {
        // Outside a tripping chanel, the DD law is that of the actuator and sensor base.
        if (!this.isTripOnDetected())
            return super.updateFailureModeDD();

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DD);
        // Only the alarmed part stays DD: with lambdaDD 1e-6 and DCAlarmedOnly 30, DD becomes
        // 3e-7.
        final String lambdaDD = "(" + this.getComp().getLambdaDD() + ") * " + this.getAlarmedOnlyFraction();
        return this.changeLaw(fm, SLawUtils.createGLM(this.getEvaluator(), lambdaDD, this.getComp().getMu()));
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected Command updateFailureModeSD()
    {
        // Outside a tripping chanel, the SD law is that of the actuator and sensor base.
        if (!this.isTripOnDetected())
            return super.updateFailureModeSD();

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.SD);
        // The rest of DD joins SD: with lambdaSD 2e-6, lambdaDD 1e-6 and DCAlarmedOnly 30, SD
        // becomes 2.7e-6. DD plus SD stays 3e-6, and both laws use the same mu.
        final String lambdaSD = "(" + this.getComp().getLambdaSD() + ") + (" + this.getComp().getLambdaDD() + ") * (1 - "
            + this.getAlarmedOnlyFraction() + ")";
        return this.changeLaw(fm, SLawUtils.createGLM(this.getEvaluator(), lambdaSD, this.getComp().getMu()));
    }
}
