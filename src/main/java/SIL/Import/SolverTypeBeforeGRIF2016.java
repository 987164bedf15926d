package SIL.Import;

import SIL.Res.ResSIL;
import SIL.SolverType;

import Util.EnumWithDesc;

/**
 * Types of logic solvers of the files written before the 2016 version (DTD version below 12).
 * They are read as such, then converted to the current {@link SolverType}.
 */
public enum SolverTypeBeforeGRIF2016 implements EnumWithDesc {
    /**
     * Each old type maps to the current type with its own number. No constant maps to S_PLC.
     */
    TYPE1("DLG_SIFCOMP_SOLVER_TYPE_TYPE1", SolverType.S_TYPE1),
    TYPE2("DLG_SIFCOMP_SOLVER_TYPE_TYPE2", SolverType.S_TYPE2),
    TYPE3("DLG_SIFCOMP_SOLVER_TYPE_TYPE3", SolverType.S_TYPE3);

    private final String _key;
    private final SolverType _newType;

    private SolverTypeBeforeGRIF2016(String key, SolverType newType) {
        _key = key;
        _newType = newType;
    }

    @Override
    public String getDesc() {
        return ResSIL.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    /**
     * @param old an old type, possibly null
     * @return the current type matching it; the PLC type when the old type is unknown
     */
    public static SolverType convertToSolverType(SolverTypeBeforeGRIF2016 old) {
        // A null old type gives S_PLC, a type that no old constant converts to.
        if (old == null) {
            return SolverType.S_PLC;
        }
        return old._newType;
    }
}
