package ETree.Tables;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.ModelTableLogWithDelegates;

/**
 * Table of barriers (type 45), with only the basic properties and no page column.
 */
public class EModelTableBarrier extends ModelTableLogWithDelegates {

    /**
     * Create a table model displaying the barriers.
     *
     * @param appl The application containing the document.
     */
    public EModelTableBarrier(Appl appl) {
        super(appl, 45);
    }

    @Override
    protected void addDelegates() {
        addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
    }

}
