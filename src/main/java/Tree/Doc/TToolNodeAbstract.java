package Tree.Doc;

import Bool.Computation.BDDComputeTypes;
import Bool.Doc.WithAllocation;

import Computation.Bank.ResultBank;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolNodeAbstract;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfigurationActive;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Base class for tree nodes drawn as a symbol below a remark rectangle.
 */
public abstract class TToolNodeAbstract extends ToolNodeAbstract implements ToolWithSymbolAndRemark {

    // --------------
    // ATTRIBUTS
    // --------------
 	/**
	 * Rectangle contenant le symbole
	 */
	protected Rectangle2D _symR = new Rectangle2D.Double();


    // --------------------------
    // OPTIONS
    // --------------------------
    public Rectangle2D getSymbolRectangle(){
        // This returns the live rectangle, not a copy; updateRessource changes it in place.
        return _symR;
    }

    public int getSymbolWidth(){
        // These options are stored as Long values; a value of another type fails the cast.
        return ((Long) getOption("Symbol","Width")).intValue();
    }

    public int getSymbolHeight(){
        return ((Long) getOption("Symbol","Height")).intValue();
    }

    public int getSymbolMargeHeight(){
        return ((Long) getOption("Symbol","TopMargin")).intValue();
    }

    public boolean isInfoOnRight(){
        return false;
    }
    // -----------------
    // INFORMATIONS
    // ----------------

    //Retourne les messages à afficher.
    public abstract String getInfo(GetInfoUtils.GetInfoParams params);

    // Verification du contenu
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // The parent's result is ignored; only the outgoing-link count decides the return value.
        super.isCorrect(mess,opts);
        // S'il y a plus d'un lien sortant, alors il y a un bug
        if (getCountNext() > 1) {
            
            mess.addMessage(
                   new GRIFMessageEx(Loggeur.SEVERE, this, getParentPage().getFullName(),
                    ResCvt.getString("DLG_MSG_EVENT_BAD_LINK"))
            );
            
            // More than one outgoing link is reported as severe and makes the node incorrect.
            return false;
        }
        return true;
    }
    
    /**
     * Surcharge de  la méthode getDefaultShapePainCfg.
     * <br> La configuration est en deux temps :
     * <ul>
     * <Li> premier essai : la configuration choisi dépend des valeurs prises.
     * Si la valeur est  réservée, une configuration particuliére est appliquée
     * <li> Sinon, on laisse ToolNodeAbstract choisir la configuration
     * </ul>
     * 
     */
    protected ShapePaintConfiguration getDefaultShapePainCfg(int cfgID) {
        ShapePaintConfigurationActive cfgAlloc =
                (ShapePaintConfigurationActive) getParentDoc().getDocOptions().getProperty(
                getOptionKey(),"RectPaintCfgAlloc");
        ShapePaintConfiguration cfg = super.getDefaultShapePainCfg(cfgID);
        // The allocation style wins only if it is active and the value exceeds the allocation;
        // otherwise the parent's style is used, then the default.
        if (cfgAlloc.isAnActiveShape() && isOverAllocatedValue(getLogical())) {
            return cfgAlloc;
        } else if (cfg != null) {
            return cfg;
        }
        // Sinon, configuration par defaut
        return ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION;
    }
    
    /**
     * @param log le noeud logique
     * @return true si la valeur de realisation est > a la valeur globale allouée 
     */
    protected boolean isOverAllocatedValue(Logical log) {
        if (log==null) return false;
        Document doc = log.getDoc();
        ResultBank result = doc.getResultBank();
        CaseAnalysis ca = result.getLastComputingCaseAnalysis();
        if (ca!=null) {
            Double value=null;
            CATarget myTgt=null;
            // The target is matched on the logical's export name; if none matches, myTgt stays
            // null and is still passed on.
            Collection<CATarget> tgts = ca.getAllTargets(100);
            for (CATarget tgt: tgts) {
                if (tgt.getTargetName().equals(log.getExport())) {
                    myTgt=tgt;
                    break;
                }
            }
            CAResult<CAPoint> point = ca.getCAResult(100, BDDComputeTypes.PR, myTgt);
            if (point==null) return false;
            // The last point's value is compared with the allocation.
            value = (Double) point.getLast().getValue(1,null);
            double allocValue = ((WithAllocation) log).getAllocation();
            // An allocation of 0 or NaN means no allocation, so it never counts as exceeded.
            if (allocValue==0.0 || Double.isNaN(allocValue)) return false;
            else return (value > allocValue);
        } else return false;
    }

	public boolean isResizable() {
		return true;
	}

    /**
     * Change la taille d'un rectangle de remarque
     * @param dx
     * @param dy
     */
	protected void offset(int dx, int dy) {
		// The remark is resized by the given offsets in user units, for example a 100-wide remark
		// with dx 5 becomes 105.
		DescRectAbstract rmk = getRmk();
		// Change la taille du rectangle
		rmk.setWidthUser(rmk.getWidth() + dx);
		rmk.setHeighUser(rmk.getHeight() + dy);
	}
}
