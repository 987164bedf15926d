package SIL.Doc;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * Nature of a component of a SIF ("CompNature" property). Only instrumented components have
 * failure rates and tests; an action of an operator or a procedure is given by its probability of
 * failure ("OperatorProba"), and a SIF holding one is limited to SIL 0.
 */
public enum SCompNature implements EnumWithDesc {
    /**
     * Each nature carries two resource keys: one for its name and one for its tooltip.
     */
    INSTRUM("DLG_SIFCOMP_NATURE_INSTRUM", "DLG_SIFCOMP_NATURE_INSTRUM_DESC"),
    OPERATOR("DLG_SIFCOMP_NATURE_OPERATOR", "DLG_SIFCOMP_NATURE_OPERATOR_DESC"),
    PROCEDURE("DLG_SIFCOMP_NATURE_PROCEDURE", "DLG_SIFCOMP_NATURE_PROCEDURE_DESC");

    private final String _key;
    private final String _keyTooltip;

    private SCompNature(String key, String keyTooltip) {
        _key = key;
        _keyTooltip = keyTooltip;
    }

    @Override
    public String getDesc() {
        return ResSIL.getString(_key);
    }

    /**
     * @return the explanation of the nature, shown as tooltip
     */
    public String getTooltip() {
        // The key is looked up on each call.
        return ResSIL.getString(_keyTooltip);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    /**
     * Gives the translated text; name() is the stable identifier.
     */
    @Override
    public String toString() {
        return getDesc();
    }
}
