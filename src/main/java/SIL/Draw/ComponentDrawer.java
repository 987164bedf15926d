/*
 * Draws one component as an icon, with a code label, an optional forced-failure mark and a red dot
 * when the component is invalid. setBDDVAriable binds the component, and updateRessources must run
 * before draw: it positions the label from the drawer's bounds and computes the two flags that
 * draw and the tooltip read. The icon is chosen from the component's nature and then its class,
 * and comes from static instances that get new text and size on every call, so all component
 * drawers share and change the same icon objects. The drawer has no children and matches only its
 * own variable.
 */
package SIL.Draw;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;

import Cvt.Logical.Logical;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.ResizableColoredIcon;
import Cvt.Res.Icon.ResizableIcon;
import Cvt.Res.Icon.ToolRectangleIcon;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.Icon.TxtIconAutoFont;
import Cvt.Res.Icon.UserIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import SIL.ActuatorsType;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuatorPrimSec;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;
import SIL.Res.IconWithBackground;
import SIL.Res.IgnoreIcon;
import SIL.Res.ToolActuator;
import SIL.SApplOptionsCreator;
import SIL.UseModeSilSimple;

import Util.EnumWithDesc;
import Util.Graphics.CvtGraphicsState;
import Util.Graphics.FontManager;
import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Produit l'icone d'un composant avec ses valeurs 
 */
public class ComponentDrawer extends DefaultBDDVariableDrawer {

	/**
	 * Bound component; while it is null the label text is empty and updateRessources stops after
	 * the base update.
	 */
	private SLogComponent _comp;
	
	// Texte contenant le code du composant
	private final UtilDrawText _compCodeTxt;
	
	/**
	 * Font size and style used for the code label and for the solver icon text, both obtained
	 * through FontManager.addFont.
	 */
	private final int _fontSizeForCompCode, _fontStyleForCompCode;
	
	/**
	 * Icon sizes in pixels applied by resize; the actuator widths also offset the code label in
	 * updateRessources.
	 */
	static final int DEFAULT_SENSOR_ICON_WIDHT=25;
	static final int DEFAULT_SENSOR_ICON_HEIGHT=25;
    static final int DEFAULT_PRIM_ACTU_ICON_WIDTH = 19;
	static final int DEFAULT_PRIM_ACTU_ICON_HEIGHT = 16;
    static final int DEFAULT_SEC_ACTU_ICON_WIDTH = 15;
    static final int DEFAULT_SEC_ACTU_ICON_HEIGHT = 12;

	/** Contruit un dessinateur de composant avec la police d'affichage du composant */
	public ComponentDrawer(int fontSizeForCompCode, int fontStyleForCompCode) {
		_fontSizeForCompCode=fontSizeForCompCode;
		_fontStyleForCompCode=fontStyleForCompCode;
		
		// The label text is computed from the current component each time it is used. Secondary
		// actuators show only a or b from their index in the group (1 gives a, any other index
		// gives b). Codes of at least six characters that start with the actuator prefix lose
		// their first character, so a six-character code is shown as five.
		_compCodeTxt=new UtilDrawText((g2)->{
		    if (_comp==null)
                return "";
		    else if(_comp instanceof SLogComponentSecActuator) {
                return _comp.getCompCode().getIndexInGroup()== 1 ? "a": "b";
            } else {
                final String code=_comp.getCompCode().getCode();
                if (code.length() >= 6
                        && code.startsWith(SPart.PartID.ACTUATORS.getCodePrefix()))
                    // on enlève le premier caractère du préfixe commun
                    return code.substring(1);
                else
                    return code;
            }
        });
		// Label settings: a one-unit border, alignment codes 1 and 2, and an outline around the
		// text zone.
		_compCodeTxt.setBorder(1);
		_compCodeTxt.setXAlignment(1);
		_compCodeTxt.setYAlignment(2);
		_compCodeTxt.setEncadreZone(true);
	}

	@Override
	public void updateRessources(Graphics2D g) {
		super.updateRessources(g);
		
		if (_comp==null)
			return;
		
		// The component font is set only to measure the label, then the original font is put back
		// so later drawers are not affected.
		Font originalFont=g.getFont();
		g.setFont(FontManager.addFont(_fontSizeForCompCode, _fontStyleForCompCode));
		_compCodeTxt.computeDimension(g);
		
			// The label position depends on the component kind: primary actuators place it one
			// pixel right of the 19-pixel icon, secondary actuators exactly at the 15-pixel icon
			// edge, and sensors at the drawer's right edge, raised by a third of the label height.
			if (_comp instanceof SLogComponentPrimActuator) {
				_compCodeTxt.setCoord(getX()+DEFAULT_PRIM_ACTU_ICON_WIDTH+1, getY());
			}
			else if (_comp instanceof SLogComponentSecActuator) {
				_compCodeTxt.setCoord(getX()+DEFAULT_SEC_ACTU_ICON_WIDTH, getY());
			}
			else if (_comp instanceof SLogComponentSensor) {
				final double yLo=getY()-_compCodeTxt.getHeight()/3.0;
				_compCodeTxt.setCoord(getX()+ getWidth(), yLo);
			}
			else {
				_compCodeTxt.setCoord(getX(), getWidth());
			}
			
		// The label height is forced to the drawer height whatever the measured text height.
		_compCodeTxt.forceHeight(getHeight());
		g.setFont(originalFont);
		
		// Forced failure is flagged only for actuator or sensor components whose CompBehavior
		// property is anything other than DEFAULT.
		if (!(_comp instanceof SLogComponentActuSensor))
			_forcedFailure=false;
		else {
			SLogComponentActuSensor.SifComponentBehavior behavior=(SLogComponentActuSensor.SifComponentBehavior) _comp.getTrueProperty("CompBehavior");
			_forcedFailure=behavior!= SLogComponentActuSensor.SifComponentBehavior.DEFAULT;
		}
		// Invalid is set only in simple use mode: a component counts as valid only when it is
		// locked and, if the INS600 option is forced, its locked file passes the INS600 check.
		final boolean simplMode= UseModeSilSimple.isCurrent(_comp.getDoc());
		final boolean isLocked=_comp.getBoolProperty("Lock");
		
		final boolean bddOk=isLocked && (
				!SApplOptionsCreator.FORCE_USE_OF_INS600() || SApplOptionsCreator.isINS600((String)_comp.getProperty("LockedFile")));
		_invalid=simplMode && !bddOk;
	}

	// Une petite icone qui superpose qu'il y a une panne forcée sur le composant
	private static final Icon _forcedFailureIco=new IgnoreIcon(12, 2, 1);
	private boolean _forcedFailure=false;
	private boolean _invalid=false;
	
	@Override
	public void draw(Component comp, Graphics2D g) {
		// The graphics state is saved first and restored at the end, so the font and colour
		// changes made here do not leak to other drawers.
		final CvtGraphicsState state= CvtGraphicsState.saveState(g);
		g.setFont(FontManager.addFont(_fontSizeForCompCode, _fontStyleForCompCode));
		ResizableColoredIcon icon = getIcon(_comp);
		if (icon != null) {
			// Ghost or disabled components are tinted with the disabled colour on screen only;
			// when printGraphics reports printing, the icon keeps its own colours.
			final boolean desable=isGhost() || !isEnable();
			icon.setColor(!printGraphics(g) && desable ? COL_DESABLE : null);
			icon.paintIcon(comp, g, (int)getX(), (int)getY());
		}
		if (!isGhost() && isSelected() && icon != null) {	// Si sélectionné on affiche aussi des pointillés pour entourer en plus la sélection
			// The dashed selection frame sits 2 pixels outside the icon on each side, so a 25 by
			// 25 sensor icon gets a 29 by 29 frame.
			Rectangle2D rect = new Rectangle2D.Double(getX()-2, getY()-2, icon.getIconWidth()+4, icon.getIconHeight()+4);
			drawDashedRectangle(g, rect);
		}
	    // Ghosts and solvers get no code label.
	    if (!isGhost() && !(_comp instanceof SLogComponentSolver))
	        _compCodeTxt.drawText(g);
	    
		if (_forcedFailure)
			_forcedFailureIco.paintIcon(null, g, (int)(getMaxX()-10), (int)getY());
		
		if (_invalid) {
			g.setColor(new Color(179, 0, 0));
			// The 8-pixel red dot is centred on the bottom-left corner of the drawer.
			g.fillOval((int)getX()-4, (int)getMaxY()-4, 8, 8);
		}
		CvtGraphicsState.restoreState(g, state);
	}

	@Override
	public void setBDDVAriable(SBDDVariable sensor) {
		// The cast throws ClassCastException for a variable that is not an SLogComponent; null
		// passes and unbinds the drawer.
		_comp=(SLogComponent)sensor;
	}

	
	@Override
	public void updateStructure() {
		// The enabled state is reset first, then the component is disabled when it has a boolean
		// reference, so a referenced component is drawn greyed.
		super.setEnable(true, true);
		
		if (_comp==null)
			return;
		
		final BooleanReference ref=BooleanReferenceUtils.getBooleanReference(_comp);
		setEnable(ref==null, false);
	}
	
	@Override
	public boolean contains(SBDDVariable var) {
		// Identity comparison: only this exact component object matches.
		return _comp==var;
	}

	@Override
	public BDDVariableDrawer getDrawer(SBDDVariable var) {
		if (_comp==var)
			return this;
		return null;
	}

	@Override
	public BDDVariableDrawer getDrawer(double x, double y, boolean alloweDesabled) {
		// Hit testing for actions respects the enabled filter, whereas getSelection below ignores
		// it and matches on position alone.
		if (!enableActions(alloweDesabled))
			return null;
		
		if (contains(x, y))
			return this;
		return null;
	}

	@Override
	public BDDVariableDrawer getSelection(double x, double y) {
		if (contains(x, y))
			return this;
		return null;
	}

	@Override
	public SBDDVariable getSBDDVariable() {
		return _comp;
	}
	
	@Override
	public String toString() {
		return String.valueOf(_comp);
	}
	
    private static final ShapePaintConfiguration NORMAL_CFG=new ShapePaintConfiguration(
            Color.BLACK, Color.WHITE, 0, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
    private static final ShapePaintConfiguration SELECTED_CFG=new ShapePaintConfiguration(
            Color.RED, Color.WHITE, 0, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
	
	/**
	 * Background shapes: an ellipse for sensors, and a rectangle for actuators, the process icon
	 * and the fallback rectangle icon.
	 */
	private static ShapePaintConfiguration SENSOR_BG=new ShapePaintConfiguration
            (Color.BLACK, Color.WHITE, 0, 1, false, ShapePaintConfiguration.ShapeEnum.ELIPSE);
    private static ShapePaintConfiguration ACTUATOR_BG=new ShapePaintConfiguration
            (Color.BLACK, Color.WHITE, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);

    private static CvtIcon __processIcon= new IconWithBackground(ResIcon.getSvgIcon("PAGE_WRITTEN"), ACTUATOR_BG, .88);
	private static CvtIcon __operatorIcon= new UserIcon();

	// Les icônes sont mémorisées et resizable (oui ce n'est pas top)
	private static final IconWithBackground __sensorsIcon=new IconWithBackground(
	        new TxtIcon("", 0, 0), SENSOR_BG, 1);
	/**
	 * Every drawer reuses these objects and rewrites their text, colour and size just before
	 * painting, so each must be set up immediately before its paint call.
	 */
	private static final IconWithBackground __actusIcon=new IconWithBackground(
	        new TxtIcon("", 0, 0), ACTUATOR_BG, 1);
	private static final TxtIconAutoFont __solverIcon=new TxtIconAutoFont("SOLVER", 60, 35);

	private static final ToolActuator __valveIcon=new ToolActuator();
	private static final ToolRectangleIcon __rectIcon=new ToolRectangleIcon(ACTUATOR_BG);
	
	private final ResizableColoredIcon getIcon(SLogComponent comp) {
		ResizableColoredIcon icon;
		// Nature takes priority over class: operators and procedures get their fixed icons
		// whatever their component type, and any other nature goes through getInstrumentIcon.
		SCompNature nature= (SCompNature) comp.getTrueProperty("CompNature");
		if (nature==SCompNature.OPERATOR) 
			icon= __operatorIcon;
		else if (nature==SCompNature.PROCEDURE)
			icon= __processIcon;
		else {
			icon=getInstrumentIcon(comp);
		}
		// resize changes only sensors and actuators, so other kinds keep whatever size the shared
		// icon was last given.
		resize(icon, comp);
		return icon;
	}


	private ResizableColoredIcon getInstrumentIcon(SLogComponent comp) {
	    final ResizableColoredIcon instrumIcon;
		if (comp instanceof SLogComponentSolver) {
            // Solver icon settings are applied again on each call because the icon object is
            // shared.
            __solverIcon.setBackgroundColor(null);
            __solverIcon.setInset(2);
            __solverIcon.setOutline(true);
            __solverIcon.setFont("Dialog", _fontSizeForCompCode, _fontStyleForCompCode);
            instrumIcon= __solverIcon;
		}
		else if (comp instanceof SLogComponentSensor) {
            ((TxtIcon)__sensorsIcon.getIcon()).setText(((SLogComponentSensor)comp).getInstrumTypeCode());
            instrumIcon= __sensorsIcon;
		}
		else if (comp instanceof SLogComponentPrimActuator || comp instanceof SLogComponentSecActuator) {
            // Primary and secondary actuators show the valve drawing when their TypeInstru type is
            // a valve type, and otherwise a rectangle holding their instrument type code.
            ActuatorsType typeInstrum = (ActuatorsType) comp.getTrueProperty("TypeInstru");
            if (typeInstrum.isValveType()) {
                instrumIcon= __valveIcon;
            } else {
                ((TxtIcon) __actusIcon.getIcon()).setText(((SLogComponentActuatorPrimSec) comp).getInstrumTypeCode());
                instrumIcon= __actusIcon;
            }
		}
		else
		    instrumIcon= __rectIcon;
		return instrumIcon;
	}
	
	/** Redimensionne l'icone fournie selon le type du composant. */
	private void resize(ResizableIcon icon, SLogComponent comp) {
		if (comp instanceof SLogComponentSensor) {
			icon.setIconWidth(DEFAULT_SENSOR_ICON_WIDHT);
			icon.setIconHeight(DEFAULT_SENSOR_ICON_HEIGHT);
		}
	    else if (comp instanceof SLogComponentPrimActuator) {
            icon.setIconWidth(DEFAULT_PRIM_ACTU_ICON_WIDTH);
            icon.setIconHeight(DEFAULT_PRIM_ACTU_ICON_HEIGHT);
        }
        else if (comp instanceof SLogComponentSecActuator) {
            icon.setIconWidth(DEFAULT_SEC_ACTU_ICON_WIDTH);
            icon.setIconHeight(DEFAULT_SEC_ACTU_ICON_HEIGHT);
        }
	}

	@Override
	public Collection<BDDVariableDrawer> getChildren() {	// Les composants n'ont jamais de sous drawers
		// A new empty list is returned on each call, so callers get their own list.
		return new ArrayList<BDDVariableDrawer>();
	}
	
	@Override
	protected String getToolTipSBDDVariable(SBDDVariable logSelected) {
		SLogComponent comp=(SLogComponent)logSelected;
		StringBuilder sb=new StringBuilder();
		sb.append(comp.getUserUnderstandableName());
		sb.append("\n");
		// When the component is invalid, the tooltip holds only the name followed by the
		// not-locked message.
		if (_invalid)
			sb.append(ResCvt.getString("DLG_MODE_SILSIMPLE_COMP_NOTLOCKED"));
		else {
			// Components with no reference, or referencing another component, show their nature,
			// plus the instrument type for INSTRUM; otherwise the tooltip shows an arrow and the
			// referenced logical's name, or nothing more when the reference is not a Logical.
			if (comp.getBooleanReference()==null || comp.getBooleanReference() instanceof SLogComponent) {
				SCompNature nature= (SCompNature) comp.getTrueProperty("CompNature");
				sb.append(nature.getDesc());
				if (nature==SCompNature.INSTRUM) {
					
					EnumWithDesc typeProp=(EnumWithDesc) comp.getTrueProperty("TypeInstru");
				    sb.append(" : ");
					sb.append(typeProp.getDesc());
				} 
			} else {
				BooleanReference ref=comp.getBooleanReference();
				Logical trueLog=ref instanceof Logical ? (Logical)ref : null;
				if (trueLog!=null) {
					sb.append(" -> ");
					sb.append(trueLog.getUserUnderstandableName());
				}
			}
		}
		return sb.toString();
	}
}
