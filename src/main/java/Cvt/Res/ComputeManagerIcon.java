package Cvt.Res;

import Computation.ComputeDriver;
import Computation.ComputeDriverListener;
import Computation.ComputeManager;

import Cvt.Appl;

import Util.Action.Action;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Manage the tool bar icon for the computation manager window.
 * This icon representatives the different possible colors:
 * 	- green for no computation                            
 *  - yellow if a computation is running                
 *  - red if a computation failed
 */
public class ComputeManagerIcon implements Icon,ComputeDriverListener {
	/**
	 * The three colored icons are loaded once, when the class is first used, so the resource
	 * bundles must be readable by then.
	 */
	private static final Icon __ico_green = ResIcon.getIcon(ResIcon.COMPUTE_MANAGER_GREEN);
	private static final Icon __ico_yellow = ResIcon.getIcon(ResIcon.COMPUTE_MANAGER_YELLOW);
	private static final Icon __ico_red = ResIcon.getIcon(ResIcon.COMPUTE_MANAGER_RED);
	
	/** representative icon */
	private static Icon __ico = null;
	/** parent component to repaint the icon */
	private Component _parent;
	
	/** Default ctor: register this as a computation listener (only one time) */
	public ComputeManagerIcon(Component c){
		_parent = c ;
		// The state icon is static and shared by every instance. Only the first instance registers
		// as a listener, so only that instance's parent is repainted on status changes.
		if(__ico==null){
			final ComputeManager computeManager = Appl.getAppl().getComputeManager();
			computeManager.addComputeListener(this);
			// Green until the first status change, matching the "no computation" state.
			__ico = __ico_green;
		}
	}
	
	/**
	 * Paint and size always follow the current shared state icon, so all instances show the same
	 * color.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		__ico.paintIcon(c,g,x,y);
	}
	@Override
	public int getIconWidth() {
		return __ico.getIconWidth();
	}
	@Override
	public int getIconHeight() {
		return __ico.getIconHeight();
	}

	@Override
	public void actionProgress(Action action, ComputeDriver.ActionInfo infos) {
	}
	/**
	 * Priority is errors over running: one failed action keeps the icon red even while others
	 * still run.
	 */
	@Override
	public void statusChanged(Action action, ComputeDriver.ActionInfo infos) {
		final ComputeManager computeManager = Appl.getAppl().getComputeManager();
		if(computeManager.getNbErrorsActions()>0){
			__ico = __ico_red;
		}else if(computeManager.getNbRunningActions()>0){
			__ico = __ico_yellow;
		}else{
			__ico = __ico_green;
		}
		// Repaint is needed because the Icon object itself never changes, only the image it
		// delegates to.
		_parent.repaint();
	}
	@Override
	public void computesFrozen() {
	}
	@Override
	public void computesUnFrozen() {
	}
}
