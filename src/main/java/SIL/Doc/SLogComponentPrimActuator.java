package SIL.Doc;

/**
 * Primary actuator of a group of actuators: the first component of the group, whose failure
 * makes the group fail unless the secondary actuators of the group take over.
 */
public class SLogComponentPrimActuator extends SLogComponentActuatorPrimSec {

    public SLogComponentPrimActuator(SComponentCode code) {
        super(code);
    }

    public SLogComponentPrimActuator() {
        this(null);
    }

    @Override
    public SLogComponentPrimActuator clone() {
        // Built empty and then filled by copy, so the clone stays a primary actuator and takes
        // every property of this one.
        SLogComponentPrimActuator clone = new SLogComponentPrimActuator();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getDefaultModelName() {
        return "model-actuator.xml";
    }
}
