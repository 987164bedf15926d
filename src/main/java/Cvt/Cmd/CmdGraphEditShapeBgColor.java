package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.ToolRectangleIcon;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Swing.CvtColorChooser;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

/** This class changes the background color of the shapes
 * of a list of tool graphs. It asks for the new color through a dialog box,
 * or, if setAskCfgObject(false) was called, takes the "last used" color.
 */
public class CmdGraphEditShapeBgColor extends CmdGraphEditShape implements CmdGraphEditCfg{

	/** Construction d'une commande de modification de rectangle
	 * Il faudra ensuite appeler setNewCfgObject 
	 * ou laisser la boite gérer.
	 */
	public CmdGraphEditShapeBgColor (Document doc, List<ToolGraph> tgs){
		super(doc, tgs);
		init();		
	}

	/** Construction d'une commande de modification de rectangle
	 * Il faudra ensuite appeler setNewCfgObject 
	 * ou laisser la boite gérer.
	 */
	public CmdGraphEditShapeBgColor (Document doc, ToolGraph tg){
		super(doc, tg);
		init();
	}

	/** Construction d'une commande de modification de rectangle dans la tool graphique courante.
	 */
	public CmdGraphEditShapeBgColor (Document doc){ 
		super(doc);
		init();
	}
	
	private void init(){
		// Starts from the colour shown on the shared icon, used when setNewCfgObject is not
		// called.
		_newBgColor = LAST_USED_COLOR_ICON.getBackgroundColor();
	}

	private boolean _askColor = true;
	
	@Override
	public void setAskCfgObject (boolean askColor){ 
		_askColor = askColor;
	}
	

	private Color _newBgColor = Color.BLACK;
	
	@Override
	public void setNewCfgObject (Object cfgObj){
		_newBgColor = (Color)cfgObj;
	}
	
	@Override
	protected boolean prepare(ShapePaintConfiguration exempleCfg) {
		if (_askColor){
			// The dialog opens on the current background colour of the sample configuration.
			Color selectedColor = CvtColorChooser.showDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_SHAPEPAINT_BACKGROUND_COLOR"), exempleCfg.getBackgroundColor());
			if (selectedColor == null){ //annulation
				return false;
			}
			else{
				_newBgColor = selectedColor;
				// Remembered for later runs that do not ask, through setAskCfgObject(false).
				__lastUsedColor = _newBgColor;
			}
		}
		else{
			_newBgColor = __lastUsedColor;
		}
		// The shared icon always shows the colour last applied, for menus and buttons.
		LAST_USED_COLOR_ICON.setBackgroundColor(_newBgColor);
		return true;
	}

	@Override
	protected ShapePaintConfiguration getNewConfiguration(ShapePaintConfiguration oldCfg){
		ShapePaintConfiguration newCfg = oldCfg.clone();
		// Only the background colour changes; outline colour, stroke, width, corners and shape are
		// kept.
		newCfg.setDatas(oldCfg.getColor(), _newBgColor, newCfg.getStrokeStyle(), newCfg.getWidth(), newCfg.getRoundedRect(), newCfg.getShape());
		return newCfg;
	}
	
	/**
	 * Shared by all instances; white is used until a colour is chosen.
	 */
	public static Color __lastUsedColor = Color.WHITE;
	
	@Override
	public void setLastUsedCfgObject(Object cfgObj){
		__lastUsedColor = (Color) cfgObj;
		LAST_USED_COLOR_ICON.setBackgroundColor((Color) cfgObj);
	}
	
	public static ToolRectangleIcon LAST_USED_COLOR_ICON = new ToolRectangleIcon(
			new ShapePaintConfiguration(null, Color.WHITE, 0, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE), 
			ApplFrame.getIconSize(), ApplFrame.getIconSize());

	@Override
	public Icon createIcon(Object cfgObj) {
		// A clone, so the shared last-used icon is not changed.
		ToolRectangleIcon newIcon = LAST_USED_COLOR_ICON.clone();
		newIcon.setBackgroundColor((Color) cfgObj);
		return newIcon;
	}

}
