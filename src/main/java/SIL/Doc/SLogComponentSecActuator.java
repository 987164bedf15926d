package SIL.Doc;

/**
 * Secondary actuator of a group of actuators (sub-actuator "a" or "b" of the code): it acts with
 * the primary actuator of its group, with its own common cause failures between the secondary
 * actuators (beta2).
 */
public class SLogComponentSecActuator extends SLogComponentActuatorPrimSec {

    public SLogComponentSecActuator(SComponentCode code) {
        super(code);
    }

    public SLogComponentSecActuator() {
        this(null);
    }

    @Override
    public SLogComponentSecActuator clone() {
        // Built with no code and then filled by copy, so the clone stays a secondary actuator and
        // takes every property of this one.
        SLogComponentSecActuator clone = new SLogComponentSecActuator();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getDefaultModelName() {
        return "model-actuator-sec.xml";
    }
}
