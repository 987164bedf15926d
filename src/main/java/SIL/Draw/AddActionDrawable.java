/*
 * Draws a plus-sign action button and, when it is clicked, adds one child variable under the
 * selected channel or part. Painting reads the base class configuration value to choose grey or
 * green strokes. The click handler checks the current child count against the maximum, shows a
 * limit dialog when it is full, and records the collected commands as one undo step only when a
 * child was actually created.
 */
package SIL.Draw;

import Cvt.Cmd.CmdArray;
import Cvt.Document;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Ihm.SArch.SChanelPanel;
import SIL.Ihm.SArch.SPartPanel;
import SIL.Res.ResSIL;

import Util.Swing.CvtOptionPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

public class AddActionDrawable extends ActionDrawable {

	public static final String ACTION_KEY = "ADD";

	public AddActionDrawable(String tipKey) {
		super(ACTION_KEY, tipKey);
	}

	/**
	 * {@inheritDoc}
	 */
	public void paint(Component comp, Graphics2D g2) {
		boolean mouseover = mouseover(comp, g2);
		paintBackground(comp, g2, mouseover);

		// The 4-unit margin keeps both strokes inside the button; for a 20-unit-high button the
		// vertical stroke runs from y+4 to y+16.
		double dy = 4.0; // marge
		Line2D line1 = new Line2D.Double(_x+_w/2.0, _y+dy, _x+_w/2.0, _y+_h-dy);
		Line2D line2 = new Line2D.Double(_x+dy, _y+_h/2.0, _x+_w-dy, _y+_h/2.0);
		// A configuration other than 0 or 1 leaves the stroke and paint already on the graphics
		// context.
		if (getConf()==0) {
            g2.setStroke(new BasicStroke(2));
		    g2.setPaint(Color.GRAY);
		} else if (getConf()==1) {
            g2.setStroke(new BasicStroke(2));
		    if (mouseover)
		        g2.setPaint(new Color(0, 102, 0));
		    else
		        g2.setPaint(new Color(0, 153, 0));
		}
		g2.draw(line1);
		g2.draw(line2);
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(Document doc, MouseEvent event, SBDDVariable varSelection) {
		LogSILBDDVariable var = (LogSILBDDVariable) varSelection;
		CmdArray cmds=new CmdArray(doc);
		LogSILBDDVariable createdVar=null;
		if (var instanceof SChanel) {
			// The part identifier is read from the channel's parent, so the channel is expected to
			// sit under a part carrying a partid property.
			SPart.PartID partid=(SPart.PartID)var.getParent().getProperty("partid");

			final int sonsCount=((SChanel)var).getTrueSonsCount();
			if (sonsCount<((SChanel)var).getMaxSonsNumber())
				createdVar=SChanelPanel.createSon(doc, cmds, (SChanel) var, partid, sonsCount);
			else
				CvtOptionPane.showMessageDialog(doc.getAppl().getCurrentModal(), ResSIL.getString("DLG_LIMIT_OF_SONS_IS_REACHED"));
		} else if (var instanceof SPart) {
			SPart part = (SPart) var;
			final int sonsCount= part.getTrueSonsCount();
			if (sonsCount< part.getMaxSonsNumber())
                createdVar= SPartPanel.createSon(doc, cmds, part, sonsCount);
			else
                CvtOptionPane.showMessageDialog(doc.getAppl().getCurrentModal(), ResSIL.getString("DLG_LIMIT_OF_SONS_IS_REACHED"));
		}
		// When nothing was created (limit reached, or a selection that is neither channel nor
		// part), the command array is dropped, so no empty undo step is recorded.
		if (createdVar==null)
			return;
		doc.addCommandUndo(cmds);
	}
}
