/*
 * Adds an active flag to the shape paint configuration and carries it through XML attributes, the
 * comma-separated options text, cloning and equality. Each override calls the parent first and
 * then handles the flag, so the flag always comes after all parent output. Every constructor with
 * arguments goes through the overridden setDatas, which resets the flag to false.
 */
package Cvt.Util.Draw;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

/**
 * A shape configuration that can be marked as active.
 *
 *
 */
public class ShapePaintConfigurationActive extends ShapePaintConfiguration{

    private boolean _isActive;

    public ShapePaintConfigurationActive() {
    }

    public ShapePaintConfigurationActive(Color borderColor, int strokeStyle, int width, boolean roundedRect) {
        super(borderColor,null,strokeStyle,width,roundedRect,ShapePaintConfiguration.ShapeEnum.RECTANGLE);
    }

    public ShapePaintConfigurationActive(Color borderColor, int strokeStyle, int width, boolean roundedRect,ShapePaintConfiguration.ShapeEnum shape) {
        super(borderColor,null,strokeStyle,width,roundedRect,shape);
    }

    public ShapePaintConfigurationActive(Color borderColor,Color backgroundColor,int strokeStyle, int width, boolean roundedRect,ShapePaintConfiguration.ShapeEnum shape) {
        super(borderColor,backgroundColor,strokeStyle,width,roundedRect,shape);
    }

    public void setDatas(Color borderColor,Color backgroundColor,int strokeStyle,int width,boolean roundedRect,ShapeEnum shape) {
        super.setDatas(borderColor,backgroundColor,strokeStyle,width,roundedRect,shape);
        // Resetting here means that reconfiguring an existing object through setDatas also clears
        // an active state set earlier.
        _isActive=false;
    }

    public boolean isAnActiveShape() {
        return _isActive;
    }

    public void setActiveShape(boolean isActive) {
        _isActive=isActive;
    }

    protected void writeExternalXMLDefault(IndentWriter out,int id) throws IOException {
        super.writeExternalXMLDefault(out,id);
        // The parent leaves its last attribute value without a closing quote, so this leading
        // quote closes it, and writeExternalXML then closes the isActive value.
        out.write("\" isActive=\"");out.write(String.valueOf( _isActive));
    }

    public void readExternalXML(Map attribMap,XMLHelperReader helper) throws NumberFormatException, SAXParseException {
        super.readExternalXML(attribMap,helper);
        // Unlike the parent's optional color and shape attributes, isActive is read without first
        // checking that it is present.
        _isActive=helper.getBoolAttribut(attribMap,"isActive");
    }

    public String getOptionsTxt() {
        StringBuffer out=new StringBuffer(super.getOptionsTxt());
        out.append(",");
        // For example, an active rounded shape with a black border, no background, stroke style 0
        // and width 1 gives "null,-16777216,true,0,1,true"; the shape kind is not part of this
        // text.
        out.append(String.valueOf( _isActive));
        return out.toString();
    }

    protected void readFromOptionsTxtDefault(StringTokenizer st)throws Exception {
        super.readFromOptionsTxtDefault(st);
        // If this sixth token is missing, readFromOptionsTxt catches the exception, and the fields
        // the parent already read keep their new values.
        _isActive=(new Boolean(st.nextToken())).booleanValue();
    }


    public ShapePaintConfigurationActive clone() {
        // The copy goes through setDatas, which clears _isActive, so the flag is copied afterwards.
        ShapePaintConfigurationActive copy=new ShapePaintConfigurationActive(_color,_backgroundColor,_strokeStyleIdx,_width,_roundedRect,_shape);
        copy._isActive=_isActive;
        return copy;
    }

    public boolean equals(Object o) {
        if (this==o) return true;
        if (!(o instanceof ShapePaintConfigurationActive)) return false;
        if (!super.equals(o)) return false;

        final ShapePaintConfigurationActive that = (ShapePaintConfigurationActive)o;

        if (_isActive!=that._isActive) return false;

        return true;
    }

    }
