package Petro.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolRotatingMachine;
import Petro.Doc.Connector.OLogConnectConvDiv;

import Util.Logging.Loggeur;

import java.util.HashMap;
import java.util.Map;

/**
 * Mediator of the Petro documents: creates the logical of a new graphic. The logical of a
 * component is found from the kinds of component of the document: each one names the class of
 * its graphic ({@link OComponent#getToolClass()}). A link gets an {@link OLogLink}, an output tag a
 * connector; an input tag has no logical of its own (it shows the output tag it repeats).
 */
public class PetroMediator extends Mediator {

    /** Logical class of each graphic class, filled on demand from the kinds of component. */
    private final Map<Class<?>, Class<? extends Logical>> _logClasses = new HashMap<>();

    public PetroMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
        super(doc, graphManager, logicalManager);
    }

    /**
     * The checks run from the most specific graphics to the generic lookup. Tags, links and
     * rotating machines are never looked up in the kinds of component, and only a graphic that no
     * kind draws falls back to the base mediator.
     */
    @Override
    public Logical createLogical(ToolGraph tg) {
        if (tg instanceof OToolTagInput)
            return null;
        if (tg instanceof OToolTagOutput)
            return createConnectorOfTag();
        if (tg instanceof OToolLink)
            return new OLogLink();
        // A rotating machine takes the engine type of its graphic. When the graphic has no type,
        // the property is left unset.
        if (tg instanceof OToolRotatingMachine) {
            OLogRotatingMachine log = new OLogRotatingMachine();
            OLogRotatingMachine.EngineType type = ((OToolRotatingMachine) tg).getEngineType();
            if (type != null)
                log.setProperty(OLogRotatingMachine.PROP_ENGINE_TYPE, type);
            return log;
        }
        // The logical class needs a constructor with no arguments. If building it fails, the error
        // is logged and null is returned, without trying the base mediator.
        Class<? extends Logical> logClass = getLogicalClass(tg.getClass());
        if (logClass != null) {
            try {
                return logClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Loggeur.log(e);
                return null;
            }
        }
        return super.createLogical(tg);
    }

    /** The logical of an output tag: the connector of the document. */
    protected Logical createConnectorOfTag() {
        return new OLogConnectConvDiv();
    }

    /**
     * The class of the logical drawn by the graphic class, from the kinds of component of the
     * document; null when no kind is drawn by it.
     */
    protected Class<? extends Logical> getLogicalClass(Class<?> toolClass) {
        // Null results are cached too, so each graphic class is searched only once, even when no
        // kind draws it.
        if (_logClasses.containsKey(toolClass))
            return _logClasses.get(toolClass);
        Class<? extends Logical> found = null;
        DataManager mng = getLogicalManager();
        if (mng instanceof PetroManager) {
            PetroManager pMng = (PetroManager) mng;
            // Each logical class of each component type is built once to ask for its graphic
            // class. The first match, in the order of the component types, wins. A manager that is
            // not a PetroManager finds nothing.
            for (int type : pMng.getComponentTypes()) {
                for (LogTypeDefine define : pMng.getLogTypeDefines()) {
                    if (define.getDataType() != type || define.getLogClass() == null)
                        continue;
                    try {
                        Logical log = define.getLogClass().getDeclaredConstructor().newInstance();
                        if (log instanceof OComponent && ((OComponent) log).getToolClass() == toolClass) {
                            found = define.getLogClass();
                            break;
                        }
                    } catch (Exception e) {
                        Loggeur.log(e);
                    }
                }
                if (found != null)
                    break;
            }
        }
        _logClasses.put(toolClass, found);
        return found;
    }
}
