package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.WithRmk;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Option.OptionsTools;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * action  pour editer les dimensions dûne remarque avec un calcul automatiquement en fonction
 * du texte et la maniere dont est selectionnee
 */
public class CmdEditRmkDimensionAuto extends CmdEditRmkDimensionAbstract {
    /**
     * Created anew in each preProcess call; getNewDimension relies on them being set.
     */
    protected InfoProvider _provider;
    protected UtilDrawText _util;

    public CmdEditRmkDimensionAuto(Document doc){
        super(doc);
    }

    public CmdEditRmkDimensionAuto(Document doc, int idxRmk){
        super(doc,idxRmk);
    }

    // recupere le texte de la prop associe
    protected class InfoProvider implements IRecupInfo{
        /**
         * Holds the text to measure. It starts empty and keeps the previous tool's text when a
         * later tool has no logical.
         */
        protected String _desc = "";

        @Override
        public String getInfo(Graphics2D g) {
            return _desc ;
        }
    }

    @Override
    protected boolean preProcess(Set<WithRmk> set, Graphics2D g) {
        _provider = new InfoProvider();
        _util = new UtilDrawText();
        _util.setInfo(_provider);
        _util.setBorder(2);
        _util.setInterLine(0);
        return true;
    }

    // Pour les versions dérivant
    protected Dimension getDimension(WithRmk tool, Graphics2D g){
        return getNewDimensionFromPropTxt(g, tool, _idxRmk);
    }

    /**
     * The text is read from the property of the logical behind the node's source. When the logical
     * has a delegate, the property is read from the delegate instead.
     */
    protected Dimension getNewDimensionFromPropTxt(Graphics2D g, WithRmk tool, int idxRmk) {
        String prop = getRmkProperty(tool, idxRmk); // la prop de concept est cherchee indistinctement dans les deux cas
        DescRectAbstract rmk = getRmk(tool, idxRmk);
        // Recuperation du texte derriere la propriete
        ToolNode tg = (ToolNode) tool;
        ToolNode tgSource = tg.getSource();
        Logical log = tg.getParentDoc().getMediator().getLogical(tgSource);
        if(log!=null){
            if(log instanceof WithLogDelegate){
                _provider._desc = (String) (((WithLogDelegate)log).getLogDelegate()).getProperty(prop);
            }else _provider._desc = (String) log.getProperty(prop);
        }
        // The font settings are applied both to the text tool and to the Graphics2D before
        // measuring, so the size reflects the remark's font.
        TextPaintConfiguration cfg = getConfig(tool, idxRmk);
        cfg.configureDrawText(_util);
        cfg.configureGraphics(g);

        // Redef :
        configureUtil(_util, rmk);
        _util.computeDimension(g);
        return new Dimension((int)_util.getTxtWidth(),(int)_util.getTxtHeight());
    }

    /**
     * Configure la bordure de l'outil de dessin du texte ; redefinissable dans les derivees
     */
    protected void configureUtil(UtilDrawText util, DescRectAbstract rmk){
        // This replaces the fixed border of 2 set in preProcess with the remark's own border.
        _util.setBorder(rmk.getRmk().getBorder());
    }

    protected TextPaintConfiguration getConfig(WithRmk rmk,int idxRmk) {
        int configKey = getRmkConfigKey(rmk, idxRmk);
        return ((ToolGraph)rmk).getFontCfg(configKey);
    }

    /**
     * Each side is the larger of the option default and the measured text. For example, a default
     * of 80x20 with text measuring 120x15 gives 120x20.
     */
    @Override
    protected Dimension getNewDimension(WithRmk tool, Graphics2D g){
        // Recuperation des dimensions par defaut
        ToolGraph tg = (ToolGraph) tool;
        OptionsTools options = _doc.getDocOptions();
        int defaultWidth = options.getIntProperty(tg.getOptionKey(), tool.getRmkOption(_idxRmk, true));
        int defaultHeight = options.getIntProperty(tg.getOptionKey() , tool.getRmkOption(_idxRmk, false));
        // Recuperation via le texte
        Dimension txtDim = getDimension(tool, g);

        return new Dimension( Math.max(defaultWidth,txtDim.width) ,
                        Math.max(defaultHeight,txtDim.height) );
    }

}
