/*
 * Lists three barrier modes, each holding a resource key for its localized description, a base
 * name and an optional glyph. getIcon wraps the glyph in an HTML font tag that uses the hexagon
 * font, and returns an empty string for a mode without a glyph, as BARRIER has.
 */
package ETree.Doc;

import Cvt.Res.Fonts.ResFont;

import ETree.Res.ResETree;

import Util.EnumWithDesc;
import Util.WithBaseName;

public enum BarrierMode implements WithBaseName, EnumWithDesc {

    BARRIER("GLOBAL_BARRIER", "Barrier", null),
    ENABLING_EVENT("GLOBAL_BARRIER_ENABLING_EVENT", "EnablingEvt", "⬢"),
    CONDITIONAL_MODIFIER("GLOBAL_BARRIER_CONDITIONAL", "CondModifier", "⬢");

    private String _descKey;
    private String _baseName;
    private String _ico;

    BarrierMode(String descKey, String baseName, String ico) {
	_descKey = descKey;
	_baseName = baseName;
	_ico = ico;
    }

    public String getDesc() {
	return ResETree.getString(_descKey);
    }

    public String getBaseName() {
	return _baseName;
    }

    public EnumWithDesc[] getValues() {
	return values();
    }

    public String getIDRess() {
	return _descKey;
    }

    public String getIcon() {
	if (_ico == null) {
	    return "";
	}
	return "<font face=\"" + ResFont.getFontNameHexagon() + "\" size=\"5\">" + _ico + "</font>&nbsp;";
    }

}
