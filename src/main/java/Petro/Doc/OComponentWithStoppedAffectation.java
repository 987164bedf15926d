package Petro.Doc;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri.Doc.PLogCst;

import Petro.Export.OExportLastStoppedComponentAffectation;
import Petro.Export.OExportUtils;

import Util.Bean.CvtLong;

/**
 * Component able to stop the outputs: when it stops an output, the output memorises the
 * identifier of the component as "last stopped component" (see
 * Petro.Export.OExportLastStoppedComponentAffectation).
 */
public interface OComponentWithStoppedAffectation extends OComponentWithRdp {

    /** Name of the constant holding the identifier of the component. */
    public default String getVarNameID() {
        // The constant is named from the component's model, with the suffix "ID".
        return OExportUtils.getVarNameFromRdp((Logical) this, "ID");
    }

    /**
     * Identifier of the component in the exported model: its number among the components able to
     * stop the outputs (see OExportLastStoppedComponentAffectation.indexOf).
     */
    public default long getComponentID() {
        return OExportLastStoppedComponentAffectation.indexOf((Logical) this);
    }

    /**
     * Defines, in the exported model, the constant holding the identifier of the component: the
     * one of the model of the component is set, else a new one is created.
     */
    public default void defineID(DataManager qMng) {
        String name = getVarNameID();
        // Three outcomes: an existing constant gets its "Init" overwritten, a missing one is
        // created, and any other logical with that name is left untouched.
        Logical log = qMng.findByName(101, name);
        if (log instanceof PLogCst) {
            // Overwriting "Init" on every export keeps the number in line with the current order
            // of the components.
            log.setProperty("Init", new CvtLong(getComponentID()));
        } else if (log == null) {
            PLogCst cst = OExportUtils.createCst(name, CvtDomain.INT, new CvtLong(getComponentID()));
            OExportUtils.addToManager(qMng, cst);
        }
    }
}
