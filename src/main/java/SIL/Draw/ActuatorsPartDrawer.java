/*
 * Reuses the sensor part drawer layout, but fills each channel slot with an actuator channel
 * drawer.
 */
package SIL.Draw;

/**
 * Drawer pour la partie des actionneurs.
 */
public class ActuatorsPartDrawer extends SensorsPartDrawer {

    public ActuatorsPartDrawer(int nbChanelToDisplay) {
        super(nbChanelToDisplay);
    }

    @Override
    protected SensorsChanelDrawer createSonDrawer() {
        return new ActuatorsChanelDrawer();
    }
}
