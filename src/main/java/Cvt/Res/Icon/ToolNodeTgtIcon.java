package Cvt.Res.Icon;

/**
 * Icon of a target node: a node filled with {@link ToolNodeIcon#TARGET_COLOR}.
 */
public class ToolNodeTgtIcon extends ToolNodeIcon {

	/**
	 * Only the inside colour differs from a plain node; the outline stays OUTLINE_COLOR.
	 */
	public ToolNodeTgtIcon(int w, int h) {
		super(w, h, TARGET_COLOR);
	}
}
