package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Cmd.OCmdEditBlocUtilityOutput;
import Petro.Doc.OToolBloc;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Graphic of the outputs of the utility network (OLogBlocUtilityOutput).
 */
public class OToolBlocUtilityOutput extends OToolBloc
{
    /** Icons shared by the graphics, one for each use. */
    private static final Map<ToolIcon.IconConfiguration, ToolIcon> ICONS = new HashMap<>();

    /** Drawing of the utility blocs: green background. */
    public static final ShapePaintConfiguration UTILITY_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(180, 230, 180), 0, 1,
            false, ShapePaintConfiguration.ShapeEnum.POLYGONE);

    public OToolBlocUtilityOutput()
    {
        super();
    }

    /** The icon of these blocs for the use. */
    public static ToolIcon getIcon(ToolIcon.IconConfiguration cfg)
    {
        // One icon per configuration, built under this lock so that two callers never create two.
        synchronized (ICONS)
        {
            ToolIcon icon = ICONS.get(cfg);
            if (icon == null)
            {
                // The default drawing is set before configure(cfg). Unlike OToolBlocProcessOutput,
                // this OutputIcon gets UTILITY_CFG. That constant has the same values as the one
                // in OToolBlocUtilityInput but is a separate object.
                icon = new OutputIcon().setDefaultCfg(UTILITY_CFG);
                icon.configure(cfg);
                ICONS.put(cfg, icon);
            }
            return icon;
        }
    }

    @Override
    protected ToolIcon getBlocsIcon(ToolIcon.IconConfiguration cfg)
    {
        return getIcon(cfg);
    }

    @Override
    public Object clone()
    {
        OToolBlocUtilityOutput clone = new OToolBlocUtilityOutput();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getXMLType()
    {
        // Distinct from "blocpo" of the process outputs.
        return "blocuo";
    }

    /** Opens the edition of the bloc; the command is undoable. */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        if (doc == null)
            return;
        // Applied once, then kept for undo.
        Command cmd = new OCmdEditBlocUtilityOutput(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }
}
