package SIL.Draw;

/**
 * Drawer de la partie des actionneurs pour le draw. Semblable à la version capteur.
 */
class ActuatorsChanelDrawer extends SensorsChanelDrawer {

    private final static int NB_MAX_COMPONENTS= 3;

    @Override
    protected int nbComponentToDisplay() {
        // Caps the number of components shown per actuator channel at three, whatever the channel
        // holds.
        return NB_MAX_COMPONENTS; 
    }
    
    public ActuatorsChanelDrawer() {
        super();

        addAction(new AddActionDrawable("ACTION_ADD_ACTUATOR"));
    }

    @Override
    protected BDDVariableDrawer createSonDrawer() {
        // Unlike the sensor channel, each son of an actuator channel is drawn as a group.
        return new GroupDrawer();
    }

    @Override
    protected double getDefaultWidth() {
        return 54;
    }
}
