package Cvt.Res.Icon;

/**
 * Icon of a source node: a node filled with {@link ToolNodeIcon#SOURCE_COLOR}.
 */
public class ToolNodeSrcIcon extends ToolNodeIcon {

	/**
	 * Only the inside colour differs from a plain node; the outline stays OUTLINE_COLOR.
	 */
	public ToolNodeSrcIcon(int w, int h) {
		super(w, h, SOURCE_COLOR);
	}
}
