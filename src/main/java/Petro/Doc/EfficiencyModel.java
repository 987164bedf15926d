package Petro.Doc;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

/**
 * Model of the efficiency of the repairs and maintenances of an ageing equipment: how much of its
 * age a repair removes. "As good as new" resets the age, "as bad as old" keeps it; the
 * intermediate models remove a share (the efficiency) of the age accumulated since the last
 * repair (ARA1) or of the whole age (ARAinf).
 */
public enum EfficiencyModel implements EnumWithDesc {
    /**
     * The declaration order is the code that getValue gives to the models: AGAN 0, ABAO 1, ARA1 2,
     * ARAINF 3. Inserting or reordering constants changes these codes.
     */
    AGAN("DLG_EFFICIENCY_MODEL_AGAN"),
    ABAO("DLG_EFFICIENCY_MODEL_ABAO"),
    ARA1("DLG_EFFICIENCY_MODEL_ARA1"),
    ARAINF("DLG_EFFICIENCY_MODEL_ARAINF");

    /** Model used by default. */
    public static final EfficiencyModel DEFAULT_MODEL = AGAN;

    private final String _desc;

    EfficiencyModel(String desc) {
        _desc = desc;
    }

    /** Code of the model in the Petri12 models of the components. */
    public int getValue() {
        return ordinal();
    }

    /** True when the efficiency of the repairs is used by the model. */
    public boolean withEfficiency() {
        // AGAN and ABAO remove all or none of the age, so no efficiency value applies to them.
        return this == ARA1 || this == ARAINF;
    }

    public String getDescKey() {
        return _desc;
    }

    @Override
    public String getDesc() {
        return ResPetro.getString(_desc);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return getDesc();
    }
}
