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

/** This class changes the outline color of the shapes
 * of a list of tool graphs. It asks for the new color through a dialog box,
 * or, if setAskCfgObject(false) was called, takes the "last used" color.
 */
public class CmdGraphEditShapeOutlineColor extends CmdGraphEditShape implements CmdGraphEditCfg{

	/** Construction d'une commande de modification de rectangle
	 * Il faudra ensuite appeler setNewCfgObject 
	 * ou laisser la boite gérer.
	 */
	public CmdGraphEditShapeOutlineColor (Document doc, List<ToolGraph> tgs){
		super(doc, tgs);
		init();
	}

	/** Construction d'une commande de modification de rectangle
	 * Il faudra ensuite appeler setNewCfgObject 
	 * ou laisser la boite gérer.
	 */
	public CmdGraphEditShapeOutlineColor (Document doc, ToolGraph tg){
		super(doc, tg);
		init();
	}

	/** Construction d'une commande de modification de rectangle dans la tool graphique courante.
	 */
	public CmdGraphEditShapeOutlineColor (Document doc){ 
		super(doc);
		init();
	}
	
	private void init(){
		// Starts from the colour shown on the shared icon, used when setNewCfgObject is not
		// called.
		_newColor = LAST_USED_COLOR_ICON.getColor();
	}

	private boolean _askColor = true;
	@Override
	public void setAskCfgObject (boolean askColor){ 
		_askColor = askColor;
	}
	
	private Color _newColor = Color.BLACK;
	@Override
	public void setNewCfgObject (Object cfgObj){
		_newColor = (Color)cfgObj;
	}
	
	@Override
	protected boolean prepare(ShapePaintConfiguration exempleCfg) {
		if (_askColor){
			// The dialog opens on the current outline colour of the sample configuration.
			Color selectedColor = CvtColorChooser.showDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_SHAPEPAINT_BORDER_COLOR"), exempleCfg.getColor());
			if (selectedColor == null){ //annulation
				return false;
			}
			else{
				_newColor = selectedColor;
				// Remembered for later runs that do not ask, through setAskCfgObject(false).
				__lastUsedColor = _newColor;
			}
		}
		else{
			_newColor = __lastUsedColor;
		}
		// The shared icon always shows the colour last applied.
		LAST_USED_COLOR_ICON.setColor(_newColor);
		return true;
	}

	@Override
	protected ShapePaintConfiguration getNewConfiguration(ShapePaintConfiguration oldCfg){
		ShapePaintConfiguration newCfg = oldCfg.clone();
		// Only the outline colour changes; background, stroke, width, corners and shape are kept.
		newCfg.setDatas(_newColor, newCfg.getBackgroundColor(), newCfg.getStrokeStyle(), newCfg.getWidth(), newCfg.getRoundedRect(), newCfg.getShape());
		return newCfg;
	}
	
	/**
	 * Shared by all instances; black is used until a colour is chosen.
	 */
	public static Color __lastUsedColor = Color.BLACK;
	
	@Override
	public void setLastUsedCfgObject(Object cfgObj){
		__lastUsedColor = (Color) cfgObj;
		LAST_USED_COLOR_ICON.setColor((Color) cfgObj);
	}
	
	public static ToolRectangleIcon LAST_USED_COLOR_ICON = new ToolRectangleIcon(
			new ShapePaintConfiguration(Color.BLACK, 0, 2, false), 
			ApplFrame.getIconSize(), ApplFrame.getIconSize());

	@Override
	public Icon createIcon(Object cfgObj) {
		// A clone, so the shared last-used icon is not changed.
		ToolRectangleIcon newIcon = LAST_USED_COLOR_ICON.clone();
		newIcon.setColor((Color) cfgObj);
		return newIcon;
	}

}
