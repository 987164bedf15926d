package Plugins.Beta61508.Enum;

import Plugins.Beta61508.Res.ResBetaPlugin;

import Util.EnumWithDesc;

/**
 * The two common cause factors of IEC 61508-6 annex D: β for the undetected dangerous failures
 * (DU) and βD for the detected ones (DD).
 */
public enum BetaFailureType implements EnumWithDesc {
    /** Dangerous undetected failures: factor β, from the score S = X + Y */
    DU(ResBetaPlugin.BETA_BETA_FAILURE_TYPE_DU),
    /** Dangerous detected failures: factor βD, from the score SD = X (Z + 1) + Y */
    DD(ResBetaPlugin.BETA_BETA_FAILURE_TYPE_DD);

    /**
     * Only the resource key is held. The text is looked up on each getDesc call, and toString
     * returns that text.
     */
    private final String _descKey;

    private BetaFailureType(String descKey) {
        _descKey = descKey;
    }

    @Override
    public String getDesc() {
        return ResBetaPlugin.getString(_descKey);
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
