package SIL.Res;

import Cvt.ApplFrame;

/**
 * Icon of the actuators of the SIF in the lists and the trees: the symbol of a valve in the size of
 * the icons of the application.
 */
public class ToolActuatorIcon extends ToolActuator {

    /**
     * Square, sized by the application's icon size as read when the icon is created.
     */
    public ToolActuatorIcon() {
        super(ApplFrame.getIconSize(), ApplFrame.getIconSize());
    }
}
