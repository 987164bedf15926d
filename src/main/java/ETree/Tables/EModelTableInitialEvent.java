package ETree.Tables;

import Bool.Tables.ModelTableForFailureMode;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;

/**
 * Modele de table pour l'affichage des evenements initiaux.
 * @see ModelTableForFailureMode
 *
 */
public class EModelTableInitialEvent extends ModelTableForFailureMode {

    /**
     * Constructor.
     * @param appl application
     */
    public EModelTableInitialEvent(Appl appl) {
        super(appl, 40);
    }

    @Override
    protected ModelTableLogDelegate createModelTableLogBasic() {
        return new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE);
    }
}
