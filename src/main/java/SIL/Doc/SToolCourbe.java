package SIL.Doc;

import Cvt.Courbe.BoxEditControleur;
import Cvt.Courbe.CourbeControleur;
import Cvt.Graphic.ToolCourbe;

import SIL.Courbe.SBoxEditControleur;

import javax.swing.JFrame;

/**
 * Chart of a SIF: the chart created with the SIF on its page, which shows the results of the SIF
 * (its PFD or PFH over time, against the bands of the SIL). Its edition box can save the chart as
 * the default model of the charts of the new SIF.
 */
public class SToolCourbe extends ToolCourbe {

    /**
     * Type saved with the chart. SToolCourbeUser overrides it, so each kind keeps its own type.
     */
    public static final String XML_TYPE = "scou";

    public SToolCourbe() {
        super();
    }

    @Override
    public Object clone() {
        // A new SToolCourbe rather than super.clone(), so the copy keeps this class; copy fills in
        // its content.
        SToolCourbe clone = new SToolCourbe();
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE;
    }

    @Override
    protected BoxEditControleur createEditBox(CourbeControleur ctrl, JFrame parent) {
        return new SBoxEditControleur(ctrl, parent);
    }
}
