/*
 * Draws an SVG file as a Swing icon. The constructor parses the URL into a Batik graphics node
 * once, and each paint scales that node uniformly to fit the icon size and centers it in the icon
 * area.
 */
package Cvt.Res;

import Cvt.Res.Icon.CvtIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

public class SVGIcon extends CvtIcon {

    private final GraphicsNode _svgIcon;

    /**
     * The width and height go to CvtIcon; parse and build errors propagate, so a failed load
     * produces no icon object.
     */
    public SVGIcon(URL url,double w, double h) throws Exception {

        super(w,h);

        String xmlParser = XMLResourceDescriptor.getXMLParserClassName();

        SAXSVGDocumentFactory df = new SAXSVGDocumentFactory(xmlParser);

        SVGDocument doc = df.createSVGDocument(url.toURI().toString());

        UserAgent userAgent = new UserAgentAdapter();
        DocumentLoader loader = new DocumentLoader(userAgent);
        BridgeContext ctx = new BridgeContext(userAgent, loader);
        ctx.setDynamicState(BridgeContext.DYNAMIC);

        GVTBuilder builder = new GVTBuilder();
        _svgIcon = builder.build(ctx, doc);



    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        // Without Graphics2D the node cannot paint, so only the icon's outline is drawn.
        if( g instanceof Graphics2D == false ) {
            g.drawRect(x, y, getIconWidth(), getIconHeight());
            return;
        }

        // Clears the transform left by the previous paint, because getTransformedBounds combines
        // the node's own transform with the one passed in.
        _svgIcon.setTransform(new AffineTransform());

        double xRatio = getRatioX();
        double yRatio = getRatioY();

		AffineTransform transform = new AffineTransform(xRatio, 0.0, 0.0, yRatio, x, y);

		Rectangle2D finalBound = _svgIcon.getTransformedBounds(transform);

		// shift the scaled drawing so that it is centered in the icon area
		double expectedX = x + (getIconWidth() - finalBound.getWidth()) / 2;
		double expectedY = y + (getIconHeight() - finalBound.getHeight()) / 2;

		// Example: a 32x32 icon over SVG bounds of 100x50 at the origin gives a ratio of 0.32 and
		// a 32x16 drawing. Then expectedY is y+8 and the bound's Y is y, so deltaY is -8 and newY
		// is y+8.
		double deltaX = finalBound.getX() - expectedX;
		double deltaY = finalBound.getY() - expectedY;

		double newX = x - deltaX;
		double newY = y - deltaY;

		transform = new AffineTransform(xRatio, 0.0, 0.0, yRatio, newX, newY);

        Graphics2D g2d = (Graphics2D) g;
        _svgIcon.setTransform(transform);

        _svgIcon.paint((Graphics2D)g);

    }

    /**
     * Takes the smaller of the two fit ratios, so the whole drawing fits while keeping its aspect
     * ratio.
     */
    protected double getRatioX() {

        Rectangle2D svgBound = _svgIcon.getBounds();
        double xRatio = getIconWidth() / svgBound.getWidth();
        double yRatio = getIconHeight() / svgBound.getHeight();

        return Math.min(xRatio, yRatio);

    }

    /**
     * Returns the X ratio so scaling stays uniform unless a subclass overrides one of the two.
     */
    protected double getRatioY() {
        return getRatioX();
    }

}
