package Petro.Doc;

import Cvt.Res.Icon.ToolIcon;

/**
 * Kind of bloc drawn with its own icon (the kinds of rotating machines). The icons are created on
 * demand and kept by OToolBloc.getIcon for each use.
 */
public interface BlocTypeWithIcon extends BlocType {

    /** A new icon of this kind. */
    public ToolIcon createIcon();
}
