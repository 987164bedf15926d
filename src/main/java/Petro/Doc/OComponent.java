package Petro.Doc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Export.OComponentExportPetri12;
import Petro.Util.ConditionUser.OModelVar;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;

import java.util.List;

/**
 * Component of a Petro network (bloc or connector). Every implementation is a
 * {@link Cvt.Logical.Logical}: PetroLogDefineFactory instantiates it by reflection and casts it.
 * A component lives on a process page or on a utility page; the boolean property "Utility"
 * tells which.
 */
public interface OComponent {

    /** Property "Utility" (CvtBool): true when the component belongs to the utility network. */
    public static final String PROP_UTILITY = "Utility";

    /** Data type of the logical (one per kind of component). */
    public int getDataType();

    /** Class of the graphic tool drawing this component. */
    public Class getToolClass();

    /** XML tag of the component. */
    public String getXMLKey();

    /** Resource key of the name of this kind of component. */
    public String getComponentTypeKeyName();

    /** Export name of the component (its name). */
    public String getExport();

    /** Document holding the component. */
    public Document getDoc();

    /**
     * These accessors match those of Logical, which every implementation is, so the default
     * methods of the sub-interfaces can use them.
     */
    public Object getProperty(String key);

    public Object setProperty(String key, Object value);

    public Boolean getBoolProperty(String key);

    public FormatLogicals getFLProperty(String key);

    /** Checks the component, the messages are added to mess. */
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts);

    /** True when the component belongs to the utility network. */
    public boolean isUtility();

    /** The exporter building the Petri12 model of this component. */
    public OComponentExportPetri12 getPetri12Exporter();

    /** True when this component may be moved to a utility page. */
    public boolean changeToUtilityAllowed();

    /** True when this component may be moved to a process page. */
    public boolean changeToProcessAllowed();

    /** True when the component offers variables to the model data (conditions) of the others. */
    public boolean withModelVar();

    /** Variables offered to the model data (conditions) of the other components. */
    public List<OModelVar> getModelVar();

    /** Command editing the component (double click, menu). */
    public Command getCmdEditProvider(Document doc, Object source);
}
