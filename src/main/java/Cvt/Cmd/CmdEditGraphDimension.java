/*
 * Records an undoable change of a ToolNode's position and/or size. Constructors take the old
 * values from the node and the new values from arguments or from another node, with -1 marking a
 * pair that must be left alone. firstdo applies the change through redo, and undo writes the old
 * pair back. Both then recompute the node's resources and refresh every view.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolNode;

/**
 * action justifiant du undo/redo pour changer les dimensions d un toolnode
 */
public class CmdEditGraphDimension extends Command {

    private final ToolNode _node;
    // si -1 indique qu il ne faut pas les modifer
    private double _oldX,_newX,_oldY,_newY,_oldW,_newW,_oldH,_newH;

    public CmdEditGraphDimension(Document doc,ToolNode node){
        super(doc);
        _node = node;
        // Both the X/Y pair and the W/H pair start at -1, so a command built with this constructor
        // alone changes nothing on undo or redo.
        _oldX = _oldY = _oldW = _oldH = -1;
        _newX = _newY = _newW = _newH = -1;
    }

    public CmdEditGraphDimension(Document doc,ToolNode node,
                                 double oldX,double newX,
                                 double oldY,double newY,
                                 double oldW,double newW,
                                 double oldH,double newH){
        this(doc,node);
        _oldX = oldX;
        _newX = newX;
        _oldY = oldY;
        _newY = newY;

        _oldW = oldW;
        _newW = newW;
        _oldH = oldH;
        _newH = newH;
    }

    public CmdEditGraphDimension(Document doc,ToolNode node,double w,double h){
        // Position arguments are -1, so only the size changes; e.g. resizing a 100x50 node to
        // 200x80 stores old 100/50 and new 200/80 and leaves X/Y untouched.
        this(doc,node,-1,-1,-1,-1,node.getWidth(),w,node.getHeight(),h);
    }
    public CmdEditGraphDimension(Document doc,ToolNode node,double x,double y,double w,double h){
        this(doc,node,node.getX(),x,node.getY(),y,node.getWidth(),w,node.getHeight(),h);
    }
    public CmdEditGraphDimension(Document doc,ToolNode src,ToolNode newSrc){
        this(doc,src,src.getX(),newSrc.getX(),src.getY(),newSrc.getY(),
                src.getWidth(),newSrc.getWidth(),src.getHeight(),newSrc.getHeight());
    }

    @Override
    public void firstdo() {
        redo();
    }

    @Override
    public void undo() {
        // A pair is applied only when both of its values differ from -1; if either is -1 the whole
        // pair is skipped, and a requested value of exactly -1 is treated as unset.
        if(_oldX != -1 && _oldY != -1){
            _node.setCoord(_oldX,_oldY);
        }
        if(_oldW != -1 && _oldH != -1){
            _node.setWidth(_oldW);
            _node.setHeight(_oldH);
        }
        // Resources are recomputed with a null graphics argument after the geometry has changed
        // and before the views redraw.
        _node.updateRessources(null);

        getView().updateAllView();
    }

    @Override
    public void redo() {
        if(_newX != -1 && _newY != -1){
            _node.setCoord(_newX,_newY);
        }
        if(_newW != -1 && _newH != -1){
            _node.setWidth(_newW);
            _node.setHeight(_newH);
        }
        _node.updateRessources(null);

        getView().updateAllView();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }
}
