/*
 * Lists the law types offered for an item. Each constant holds one resource key for its label and
 * one for its tooltip, and both are looked up through ResCvt when read. toString returns the
 * label, so a constant shows as text in Swing lists. getTypeFromInt maps stored integer codes to
 * constants, with one table for actuators or sensors and one for other items.
 */
package SIL.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;
import Util.Swing.WithToolTip;

public enum LawType implements EnumWithDesc, WithToolTip
{
    /**
     * TESTUNITWORK uses the same tooltip key as TPC.
     */
    TESTUNITWORK("DLG_SIF_LAW_0", "DLG_LAW_ARALIA_TPC_DESC"),
    TESTUNITSTOP("DLG_SIF_LAW_1", "DLG_LAW_ARALIA_TPS_DESC"),
    CST("DLG_SIF_LAW_2", "DLG_LAW_ARALIA_ALD_DESC"),    
    TPC("DLG_SIF_LAW_3", "DLG_LAW_ARALIA_TPC_DESC"),    
    EXP("DLG_SIF_LAW_4", "DLG_LAW_ARALIA_EXP_DESC"),
    LAW_SPEC("DLG_SIF_LAW_5_SPEC", "DLG_SIF_LAW_5_SPEC_TOOLTIP");
    
    protected String _desc;
    protected String _toolTipKey;

    private LawType(String desc, String toolTipKey)
    {
	_desc = desc;
        _toolTipKey = toolTipKey;
    }

    @Override
    public String getDesc()
    {
	return ResCvt.getString(_desc);
    }

    @Override
    public String toString()
    {
        return getDesc();
    }
    
    @Override
    public String getToolTip()
    {
        return ResCvt.getString(_toolTipKey);
    }

    @Override
    public EnumWithDesc[] getValues()
    {
	return values();
    }
    
    public static LawType getTypeFromInt(int id, boolean actuatorOrSensor)
    {
        // For an actuator or sensor, id 2 gives EXP; other items map only 0 and 1. An unknown id
        // trips the assertion when assertions are enabled, and otherwise falls back to
        // TESTUNITSTOP or CST. LAW_SPEC is never returned.
        if(actuatorOrSensor)
        {
            switch (id)
            {
                case 0:
                    return TESTUNITWORK;
                case 1:
                    return TESTUNITSTOP;
                case 2:
                    return EXP;
                default:
                    assert(false);
                    return TESTUNITSTOP;
            }
        }
        else
        {
            switch (id)
            {
                case 0:
                    return CST;
                case 1:
                    return TPC;
                default:
                    assert(false);
                    return CST;
            }
        }
    }
}
