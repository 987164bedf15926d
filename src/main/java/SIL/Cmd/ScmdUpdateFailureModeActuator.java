/*
 * Concrete actuator variant of the actuator/sensor failure-mode update. It narrows getComp to
 * SLogComponentActuatorPrimSec, and its updateFailureModes only delegates to the superclass, so it
 * adds exactly the inherited per-mode commands.
 */
package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Document;

import SIL.Doc.SLogComponentActuatorPrimSec;

public class ScmdUpdateFailureModeActuator extends SCmdUpdateFailureModeActuSensor
{
    ////////////////////////////////////////////////////////////
    public ScmdUpdateFailureModeActuator(final Document doc, final SLogComponentActuatorPrimSec component)
    {
        super(doc, component);
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected SLogComponentActuatorPrimSec getComp() { return (SLogComponentActuatorPrimSec)super.getComp(); }

    ////////////////////////////////////////////////////////////
    @Override
    protected void updateFailureModes(final CmdArray cmds)
    {
        super.updateFailureModes(cmds);
    }

}
