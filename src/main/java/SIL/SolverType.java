package SIL;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * Types of logic solvers ("TypeInstru" of a {@link SIL.Doc.SLogComponentSolver}): solid state
 * logic, distributed control system, programmable logic controller, and the three types of the
 * first versions of the module.
 */
public enum SolverType implements SComponentType {
    /**
     * All solver types share the MISC category, so filtering the database by category does not
     * separate them.
     */
    S_SOLID_STATE("DLG_SIFCOMP_SOLVER_TYPE_SOLID_STATE", InstrumentCat.MISC),
    S_DCS("DLG_SIFCOMP_SOLVER_TYPE_DCS", InstrumentCat.MISC),
    S_PLC("DLG_SIFCOMP_SOLVER_TYPE_PLC", InstrumentCat.MISC),
    S_TYPE1("DLG_SIFCOMP_SOLVER_TYPE_TYPE1", InstrumentCat.MISC),
    S_TYPE2("DLG_SIFCOMP_SOLVER_TYPE_TYPE2", InstrumentCat.MISC),
    S_TYPE3("DLG_SIFCOMP_SOLVER_TYPE_TYPE3", InstrumentCat.MISC);

    private SolverType(String key, InstrumentCat category) {
        _key = key;
        _category = category;
    }

    private final String _key;
    private final InstrumentCat _category;

    @Override
    public String getKey() {
        return _key;
    }

    @Override
    public InstrumentCat getCategory() {
        return _category;
    }

    @Override
    public String getDesc() {
        return ResSIL.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        // Displaying a value shows its localized description rather than the constant name.
        return getDesc();
    }
}
