/*
 * Base for undoable resizing of remarks on graphic elements. firstdo takes the selected elements
 * (or every element of the page when nothing is selected), keeps those having remarks, and records
 * the current user size of remark _idxRmk for each. It then lets the subclass run preProcess and
 * compute a new size per element, and applies the sizes with resizeTools. When the document option
 * requests layout after a resize, a page organise command is run and kept so that undo and redo
 * replay it around the resize.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.WithRmk;

import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.ToolGlueSubTree;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * action pour editer les dimensions des remarques
 */
public abstract class CmdEditRmkDimensionAbstract extends AbstractContextualCommand {
    /**
     * Both maps are keyed by element and filled by firstdo; undo applies the old map and redo
     * applies the new one through resizeTools.
     */
    private Map<WithRmk,Dimension> _oldDims = new HashMap();
    private Map<WithRmk,Dimension> _newDims = new HashMap();
    private TCmdOrganisePage _layoutCmd = null;
    /**
     * Index of the remark used by getRmk(node); it is 0 when the one-argument constructor is used.
     */
    protected final int _idxRmk;

    public CmdEditRmkDimensionAbstract(Document doc){
        this(doc, 0);
    }

    public CmdEditRmkDimensionAbstract(Document doc, int idxRmk){
        super(doc);
        _idxRmk = idxRmk;
    }

    protected final DescRectAbstract getRmk(WithRmk node){
        return node.getRmk(_idxRmk);
    }
    protected final DescRectAbstract getRmk(WithRmk node, int idxRmk){
        return node.getRmk(idxRmk);
    }
    protected final String getRmkProperty(WithRmk node, int idxRmk){
        return node.getRmkProperty(idxRmk);
    }
    protected final int getRmkConfigKey(WithRmk node, int idxRmk){
        return node.getRmkConfigKey(idxRmk);
    }

    @Override
    public void firstdo() {
        populateGraphListIfEmpty();

        // Si pas de selection
        if(_graphsList.isEmpty())
            _graphsList.addAll(_page);
        // On recupere que les remarques
        for(ToolGraph toolGraph:_graphsList){
            if( toolGraph instanceof WithRmk){
                WithRmk toolWithRmk = (WithRmk) toolGraph;
                // debut preparatifs
                _oldDims.put( toolWithRmk,
                      new Dimension(getRmk(toolWithRmk).getWidthUser(),getRmk(toolWithRmk).getHeightUser()) );
            }
        }

        // When no element has remarks, the command is flagged as without effect and nothing is
        // changed.
        if(_oldDims.size()==0) {
            withoutEffect = true;
            return;
        }

        Graphics2D graphics = getView().getGraphics();
        if(! preProcess(_oldDims.keySet(), graphics )){
            withoutEffect = true;
            return;
        }

        // recuperation de la dimension cherche
        Set<WithRmk> oldTools = _oldDims.keySet();
        for(WithRmk tToolWithRmk:oldTools){
            Dimension newDim = getNewDimension(tToolWithRmk, graphics);
            // A single null size stops the whole command before any element is resized, even if
            // sizes were already computed for other elements.
            if(newDim==null) {
                withoutEffect = true;
                return ;
            }
            _newDims.put(tToolWithRmk,newDim );
        }
        resizeTools(_newDims);

        //réorganisation automatique si besoin
        boolean autoLayoutOption = _doc.getDocOptions().isProperty("AutoLayout","AfterResize");
        // Layout is skipped only when exactly one element was resized and it has no previous
        // nodes. For example, resizing a lone node with no predecessors leaves the page as it is,
        // while resizing two elements triggers layout whenever the option is on.
        boolean onlyOneLeaf = false;
        if(_newDims.size()==1){
            ToolNode first = (ToolNode)_newDims.keySet().iterator().next();
            onlyOneLeaf = first.getPrevs().size()==0;
        }
        if(autoLayoutOption && !onlyOneLeaf){
            _layoutCmd = new TCmdOrganisePage(getDoc());
            _layoutCmd.setSelected(_graphsList);
            _layoutCmd.setCurrentPage(_page);
            _layoutCmd.firstdo();
        }
    }

    /**
     * traitement (eventuelement boite dialogue) en preambule par lequel on saura
     * ou non la nouvelle dimension
     */
    protected abstract boolean preProcess( Set<WithRmk> set, Graphics2D g);

    @Override
    public void undo() {
        // Layout is undone before the sizes are restored. This is the reverse of redo and of
        // firstdo, which both resize first and lay out afterwards.
        if(_layoutCmd!=null)_layoutCmd.undo();
        resizeTools(_oldDims);
    }

    @Override
    public void redo() {
        resizeTools(_newDims);
        if(_layoutCmd!=null)_layoutCmd.redo();
    }

    protected void resizeTools(Map<WithRmk, Dimension> map) {
        Graphics2D g = getView().getGraphics();
        Set<Map.Entry<WithRmk, Dimension>> entries = map.entrySet();
        for(Map.Entry<WithRmk, Dimension> entry:entries){
            ToolGraph tg = (ToolGraph) entry.getKey();
            Dimension dim = entry.getValue();

            WithRmk rmk = entry.getKey();
            setNewWidth(rmk, dim.width);
            setNewHeight(rmk, dim.height);

            // For a glued element, the glue is updated instead of the element itself. The clip
            // area is added before and after the update so that both the old and the new extents
            // are repainted, and a subtree glue relocates its group first.
            ToolGlue glue = tg.getGlue();
            if(glue!=null){
                addClipArea(glue);
                if(glue instanceof ToolGlueSubTree){
                    ((ToolGlueSubTree)glue).relocateGroup(g);
                }
                glue.updateRessources(g);
                addClipArea(glue);
            }else {
                addClipArea(tg);
                tg.updateRessources(g);
                addClipArea(tg);
            }
        }
        // A single refresh runs after all the elements have been updated.
        refresh(false);
    }

    // cf la derivee
    protected void setNewWidth(WithRmk rmk, int width){
        getRmk(rmk).setWidthUser(width);
    }

    // cf la derivee
    protected void setNewHeight(WithRmk rmk, int height) {
        getRmk(rmk).setHeighUser(height);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    protected abstract Dimension getNewDimension(WithRmk tool, Graphics2D g);

}
