/*
 * A connector block whose size and icon come from a shared icon cache unless a document image
 * applies, and which spreads the endpoints of its links across its own height. getRealPtSrc and
 * getRealPtDst find this block's logical through the document's mediator. They then locate the
 * neighbour at the other end of the link, first in the "AvalOrder" or "AmontOrder" list property
 * and otherwise in the next or previous node list, and place the endpoint at that position. In
 * "simul" document mode with a simulator present, drawing, tooltip text and the displayed image
 * come from the simulator's data for the logical. Property editing runs as an undoable command.
 */
package Flex.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Images.DocImage;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.ToolIcon;

import Flex.Cmd.UCmdEditConnectGeneric;

import Petro.Doc.OToolBloc;
import Petro.Doc.OToolConnect;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Res.Blocs.Misc.UserBloc;
import Petro.Res.ResPetro;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.OSimulator;

import Util.Txt.TextWrapper;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class UToolConnectGeneric extends OToolConnect {

    @Override
    public void initialize() {
        super.initialize();
        // Set after super.initialize() so this value is the one left in place.
        _fixedImgSize = true;
    }

    @Override
    public boolean isTopBotommArrivingLinks() {
        return false;
    }

    @Override
    public boolean isTopBotommOutgoingLinks() {
        return false;
    }

    @Override
    public String getXMLType() {
        return "conex-gen";
    }

    @Override
	public Object clone() {
		UToolConnectGeneric clone = new UToolConnectGeneric();
		// The clone is built empty and then takes all its state from this block through copy().
		clone.copy(this);

		return clone;
	}

    @Override
    public void setProperties() {
        Document doc = getParentDoc();
        UCmdEditConnectGeneric cmd = new UCmdEditConnectGeneric(doc, this);
        // The command is applied once before it is registered, so the undo stack only holds edits
        // that were actually performed.
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }  
    
    /**
     * Static cache shared by every instance, filled lazily with one icon per configuration.
     */
    private static Map<ToolIcon.IconConfiguration, ToolIcon> _iconMap = new HashMap<ToolIcon.IconConfiguration, ToolIcon>();

    /**
     * The first call for a configuration builds and configures a UserBloc and stores it; later
     * calls with an equal configuration return that same instance.
     */
    public static ToolIcon getIcon(ToolIcon.IconConfiguration cfg) {
        ToolIcon icon = _iconMap.get(cfg);
        if (icon == null) {
            icon = new UserBloc();
            icon.configure(cfg);
            _iconMap.put(cfg, icon);
        }
        return icon;
    }

    /**
     * Single lookup point for the size, tree-node and drawing code, so overriding it changes the
     * icon everywhere at once.
     */
    protected ToolIcon getBlocsIcon(ToolIcon.IconConfiguration cfg) {
        return getIcon(cfg);
    }    

    @Override
    public int getRectWidth() {
        // A document image, when one applies, decides the size; otherwise the TOOLGRAPH icon does,
        // and the base size is used only if that icon is null.
        if (getDocImageToDisplay() != null) {
            return getImageWidth();
        }

        Icon icon = getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH);

        return (icon == null) ? super.getRectWidth() : icon.getIconWidth();
    }

    @Override
    public int getRectHeight() {
        if (getDocImageToDisplay() != null) {
            return getImageHeight();
        }

        Icon icon = getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH);

        return (icon == null) ? super.getRectHeight() : icon.getIconHeight();
    }

    @Override
	public Icon getDisplayedIcon() {
        if (getDocImageToDisplay() != null) {
            return super.getDisplayedIcon();
        }

        // The tree uses the TREENODE configuration, while sizing and drawing use TOOLGRAPH.
        Icon icon = getBlocsIcon(ToolIcon.IconConfiguration.TREENODE);

        return (icon == null) ? super.getDisplayedIcon() : icon;
    }

	@Override
	public int getDraw() {
		return 3;
	}

    @Override
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
        // recupere le logical source du tooldir
        if (m_ParentDoc == null) {
            // Without a document or a logical there is nothing to order against, so the unadjusted
            // source point is returned.
            return _pointSrc;
        }        

        Mediator med = m_ParentDoc.getMediator();
        ULogConnectGeneric log = (ULogConnectGeneric) med.getLogical(this);
        if (log == null) {
            return _pointSrc;
        }        

        // recupere le logical relatif au tooldir askingtool
        ToolNode askingTool = askingLink.getDestination();
        // When the other end is a ToolReport, the logical of the report's source is used, so the
        // link is matched to the real neighbour.
        Logical askingLog = (askingTool instanceof ToolReport) ? med.getLogical(askingTool.getSource()) : med.getLogical(askingTool);

        List<LogNode> avals = log.getNextNodes();
        // Only links to a downstream neighbour of this logical get a spread point.
        if ((askingLog == null) || !avals.contains(askingLog)) {
            return _pointSrc;
        } else {
            // An explicit order in "AvalOrder" takes precedence; a neighbour missing from it falls
            // back to its index in the next-node list.
            List<Logical> flNodes = log.getFLProperty("AvalOrder").getLogicals();
            int idx = -1;

            if (flNodes != null) {
                idx = flNodes.indexOf(askingLog);
            }

            if (idx == -1) {
                idx = avals.indexOf(askingLog);
            }

            if (idx == -1) {
                return _pointSrc;
            }

            double h = getRectHeight();
            // Slots divide the height into size+1 gaps, e.g. height 60 with two downstream nodes
            // gives r = 20, so index 0 sits at y+20 and index 1 at y+40, clear of the top and
            // bottom edges.
            double r = h / (avals.size() + 1);
            
            // Working on a copy keeps the stored source point unchanged; only its y is moved, x is
            // kept.
            Point2D pt = (Point2D) _pointSrc.clone();
            pt.setLocation(pt.getX(), getY() + r * (idx + 1));
            return pt;
        }
    }

    @Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
        // recupere le logical source du tooldir
        if (m_ParentDoc == null) {
            return _pointDst;
        }

        Mediator med = m_ParentDoc.getMediator();
        ULogConnectGeneric log = (ULogConnectGeneric) med.getLogical(this);
        if (log == null) {
            return _pointDst;
        }

        // recupere le logical relatif au tooldir askingtool
        ToolNode askingTool = askingLink.getSource();
        Logical askingLog = (askingTool instanceof ToolReport) ? med.getLogical(askingTool.getSource()) : med.getLogical(askingTool);

        // Mirror of the source case, using upstream neighbours, the "AmontOrder" property and the
        // destination point.
        List<LogNode> amonts = log.getPreviousNodes();
        if ((askingLog == null) || !amonts.contains(askingLog)) {
            return _pointDst;
        } else {
            List<Logical> flNodes = log.getFLProperty("AmontOrder").getLogicals();

            int idx = -1;

            if (flNodes != null) {
                idx = flNodes.indexOf(askingLog);
            }

            if (idx == -1) {
                idx = amonts.indexOf(askingLog);
            }

            if (idx == -1) {
                return _pointDst;
            }

            double h = getRectHeight();
            // Same spacing as the source side, e.g. height 90 with two upstream nodes gives r =
            // 30, so slots sit at y+30 and y+60.
            double r = h / (amonts.size() + 1);

            Point2D pt = (Point2D) _pointDst.clone();
            pt.setLocation(pt.getX(), getY() + r * (idx + 1));
            return pt;
        }
    }

    @Override
    protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
        PetroDoc doc = (PetroDoc) m_ParentDoc;

        boolean simulMode = "simul".equals(doc.getDocMode());

        // With a simulator present, simulation drawing replaces the normal image or icon path
        // entirely, which is why the method returns right after it.
        if (simulMode) {
            PetroManager mng = (PetroManager) doc.getLogicalManager();
            OSimulator sim = mng.getSimulator();

            if (sim != null) {
                drawForSimul(g, log, sim, drawingInfo);
                return;
            }
        }

        if (getDocImageToDisplay() != null) {
			// The image is centred horizontally on the alignment bounds and its top is placed at
			// the block's y.
			double cx = m_alignBounds.getCenterX() - getImageWidth() / 2.0;
			double cy = _y;
			g.drawImage(getBufferedImg(), null, (int) cx, (int) cy);
		} else {
            ToolIcon icon = getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH);
			icon.paintIcon(getView(), g, (int) _x, (int) _y, getShapePaintCfg(0));
		}

		// Info text is drawn after the image or icon so it appears on top of it.
		drawInfo(g);
	}    

    protected void drawForSimul(Graphics2D g, Logical log, OSimulator sim, DrawingInfos drawingInfo) {
        // Shares the bloc simulation drawing with OToolBloc, passing the TOOLGRAPH icon, then adds
        // the info text as the normal path does.
        OToolBloc.drawBlocForSimul(g, log, sim, this, getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH), drawingInfo);
        drawInfo(g);
    }
    
    @Override
    public String getInfo(boolean forToolTip) {
        if (m_ParentDoc == null) {
            return "";
        }

        // Construit l'info associee au bloc. Si forTooltip vaut true,
        // cette info est complete.
        // Sinon, l'info n'est affichee que si elle est active ainsi
		// que les
        // Caracteristiques associees (CF options)
        StringBuffer sb = new StringBuffer(64);

        Mediator mediator = getParentDoc().getMediator();
        ULogConnectGeneric log = (ULogConnectGeneric) mediator.getLogical(this);

        if (log == null) {
            // No logical means no properties to show, so the result is empty rather than partial.
            return "";
        }

        // Id
        if (forToolTip && ((ViewOrToolTipOption) getOption("Bloc", "Id")).getValue(forToolTip)) {
            // Reached only for tooltips, because the Id condition also requires forToolTip; an
            // empty ID adds nothing.
            String key = log.getProperty("ID").toString();

            if (key.length() > 0) {
                sb.append(key);
                sb.append("\n");
            }
        }

		// Name
		if (((ViewOrToolTipOption) getOption("Bloc", "Name")).getValue(forToolTip)) {
            String key = log.getExport();

            if (key.length() > 0) {
				// limite le nb de caract associes au libelle
				if (!forToolTip && isOption("Bloc", "LimitedCharactersActivate")) {
					// Truncation applies only outside tooltips, so tooltips always show the full
					// name; the option values are read as Long and narrowed to int.
					int nbFirst = ((Long) getOption("Bloc", "LimitedCharactersNbFirst")).intValue();
					int nbLast = ((Long) getOption("Bloc", "LimitedCharactersNbLast")).intValue();

					sb.append(TextWrapper.wrap(key, nbFirst, nbLast, "..."));
					sb.append("\n");
				} else {
					sb.append(key);
					sb.append("\n");
				}
			}
		}

		// Desc
		if (((ViewOrToolTipOption) getOption("Bloc", "Desc")).getValue(forToolTip)) {
			String key = log.getProperty("Desc").toString();

			if (key.length() > 0) {
				sb.append(key);
				sb.append("\n");
			}
		}

		//*************************************************************************
		//simulation
		//*************************************************************************
		boolean simulMode = "simul".equals(m_ParentDoc.getDocMode());

		// Simulation details are appended last, after Id, name and description.
		if (simulMode) {
			PetroManager mng = (PetroManager) m_ParentDoc.getLogicalManager();
			OSimulator sim = mng.getSimulator();
			if (sim != null) {
				getInfoSimulation(sb, forToolTip, sim, log);
			}
		}
		//*************************************************************************

		// ces infos apparaitront dans un tooltip : ne pas oublier les balises
		// html
		if (forToolTip) {
			// Newlines become <br> inside <html> tags so the Swing tooltip renders one item per
			// line.
			String ret = sb.toString();
			StringBuffer sbTooltip = new StringBuffer();
			sbTooltip.append("<html>");
			sbTooltip.append(ret.replace("\n", "<br>"));
			sbTooltip.append("</html>");

			return sbTooltip.toString();
		}

		return sb.toString();
	}

	public void getInfoSimulation(StringBuffer sb, boolean forToolTip, OSimulator sim, ULogConnectGeneric log) {
		//information uniquements si tootlip == true
		if (forToolTip) {
			{
				SimDataOComponentWithAttributs data = sim.getSimData(log, SimDataOComponentWithAttributs.class);

				if (data.hasState()) {
					sb.append(ResPetro.getString("DLG_SIMUL_STATE"));
					sb.append(" : ");
					sb.append((data.getComponentState() == null) ? "?" : data.getComponentState().getDesc());
					sb.append("\n");
				}
			}
		}		
	}

	@Override

    public DocImage getDocImageToDisplay() {
        // Outside simul mode the base image is used; in simul mode with no logical, null is
        // returned even if the base has an image.
        if (m_ParentDoc == null) {
            return null;
        }

        boolean simulMode = "simul".equals(m_ParentDoc.getDocMode());
        if (simulMode == false) {
            return super.getDocImageToDisplay();
        }

        ULogConnectGeneric log = (ULogConnectGeneric) m_ParentDoc.getMediator().getLogical(this);
        if (log == null) {
            return null;
        }

        PetroManager mng = (PetroManager) m_ParentDoc.getLogicalManager();
        OSimulator sim = mng.getSimulator();

        if (sim == null) {
            return super.getDocImageToDisplay();
        } else {
            // cherche l'icone en fonction du simdata
            SimDataOComponentWithAttributs data = sim.getSimData(log, SimDataOComponentWithAttributs.class);

            // The simulator's icon is used only when its data reports one and it is non-null;
            // every other case falls back to the base image.
            if (data.hasIcon() == false) {
                return super.getDocImageToDisplay();
            } else {
                DocImage img = data.getIcon();
                return img != null ? img : super.getDocImageToDisplay();
            }

        }
    }
}
