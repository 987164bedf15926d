package Cvt.Law;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Mode de saisie d'une loi : simplifié (quelques paramètres usuels) ou avancé (la loi complète et
 * tous ses paramètres).
 */
public enum LawMode implements EnumWithDesc {
    SIMPLIFIED("GLOBAL_LAW_MODE_SIMPLIFIED"),
    ADVANCED("GLOBAL_LAW_MODE_ADVANCED");

    private final String _descKey;

    private LawMode(String descKey) {
        _descKey = descKey;
    }

    @Override
    public String getDesc() {
        // The label is read from the resources on each call, not stored.
        return ResCvt.getString(_descKey);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        // Gives the label, not the constant name. Use name() for a stable key.
        return getDesc();
    }
}
