package Petro.Doc;

import Util.Bean.CvtBool;

/**
 * Resource of the network (repair team, spare parts, common cause failures, timer, statistics,
 * user resource). A resource is not crossed by the flows: it is both a source and a target, and
 * is linked to no component. Its Petri12 model ("prototype") is shared by the components using it.
 */
public abstract class OLogBlocRessource extends OLogBloc implements OComponentWithRdp {

    public OLogBlocRessource() {
        super();
        // Both Src and Tgt are set: a resource counts as a source and as a target.
        setProperty(PROP_SRC, new CvtBool(true));
        setProperty(PROP_TGT, new CvtBool(true));
    }

    /** A resource is common to the process and utility networks. */
    @Override
    public boolean isUtility() {
        // This is always false, whatever the Utility property says. Moving the resource to either
        // network is refused below.
        return false;
    }

    @Override
    public boolean changeToUtilityAllowed() {
        return false;
    }

    @Override
    public boolean changeToProcessAllowed() {
        return false;
    }
}
