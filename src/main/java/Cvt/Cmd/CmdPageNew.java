package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.BoxSelectObject;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Icon;

/**
 * To create a new page.
 * The page will be empty.
 */
public class CmdPageNew extends Command {

    /** The new page. */
    protected Page _newPage;
    
    /** Should the new page be the current one? */
    protected boolean _changePage = true;
    
    /** The new page dimension. */
    protected Dimension _sizePage;
    
    /**
     * Constructeur.
     *
     * @param doc             le document
     */
    public CmdPageNew(Document doc) {
        this(doc, false);
    }

    /**
     * Constructeur.
     *
     * @param doc             le document
     * @param changePage             Should the new page be the current one?
     */
    public CmdPageNew(Document doc, boolean changePage) {
        super(doc);
        _changePage = changePage;
    }

    /**
     * Constructeur.
     *
     * @param doc             le document
     * @param changePage             Should the new page be the current one?
     * @param sizePage             The dimensions of the new page.
     */
    public CmdPageNew(Document doc, boolean changePage, Dimension sizePage) {
    	this(doc, changePage);
        _sizePage = sizePage;
    }

    /**
     * This method returns true : this command is undoable
     *
     * @return true : this command is undoable
     */
    @Override
    public boolean isUndoable() {
        return true;
    }

    /** The type of the default page, if needed. */
    private int _defaultType = -1;

    /**
     * first do.
     */
    @Override
    public void firstdo() {
    	final List<DataManager> mngs = _doc.getLogicalManager().getSubManagers();
    	// The type is asked for only once, so a redo or a type set by setDefaultType skips the
    	// dialog.
    	if (_defaultType == -1) {
    		// With no sub-managers the type comes from the main logical manager; with exactly one,
    		// it is used without asking.
    		if (mngs == null) {
    			_defaultType = _doc.getLogicalManager().getType();
            } else if (mngs.size() == 1) {
    			_defaultType = mngs.get(0).getType();
            } else {
            	
                final BoxSelectPageType box = new BoxSelectPageType(_doc, mngs);
                box.setVisible(true);
                
                final DataManager mng = box.getObject();
        		final int mngType = (mng!=null)?mng.getType():-1;
                // A cancelled dialog returns no manager and ends the command with no effect.
                if (mngType == -1) {
                    // Permet de sortir sur Annuler de la boite de dialogue
                    withoutEffect = true;
                    return;
                }
        		_defaultType = mngType;
            } 

    	}
        
        _newPage = new Page(_doc);
		_newPage.setMngType(_defaultType);
		if (_sizePage != null) {
			_newPage.setSize(_sizePage);
		}
		if (mngs != null) {
			
			final String pageName = _doc.getPagePrefix(_defaultType);
			if (pageName != null) {
				_newPage.setName(pageName);
			}
			
			DataManager mng = null;
			// The manager is looked up again by type; if none matches, mng stays null and the next
			// call fails.
			for (DataManager subManager : mngs) {
				if (subManager.getType() == _defaultType) {
					mng = subManager; break;
				}
			}
			
			final int[] dataTypes = mng.getRenamableLogTypes();
			if ((dataTypes != null) && (dataTypes.length > 0)) {
				// Affiche le panneau d'édition du premier type renommable
				_doc.getAppl().displayTabbedPanelEdit(dataTypes[0]);
			}
		}
		
		// The page is built before this prompt, but cancelling here leaves it unadded.
		final Object[] types = _doc.getGraphicManager().choosePageType(_defaultType);
		if (types == null) {
			// Permet de sortir sur Annuler de la boite de dialogue
			withoutEffect = true;
			return;
		}
        // The first element is taken as the chosen page type, an Integer.
        final int newPgType = ((Integer)types[0]).intValue();
        
        _newPage.setPageType (newPgType);
        _doc.getGraphicManager().addPage(_newPage);
        if (_changePage) {
            _doc.setCurrentPage(_newPage);
        }
        _doc.setModified(true);
    }

    /**
     * undo.
     */
    @Override
    public void undo() {
        _doc.getGraphicManager().removePage(_newPage);
        if (_changePage) {
            // Undo returns to the page recorded in _page rather than the one current before the
            // command.
            _doc.setCurrentPage(_page);
        }
        _doc.setModified(true);
    }

    /**
     * redo.
     */
    @Override
    public void redo() {
       _doc.getGraphicManager().addPage(_newPage);
        if (_changePage) {
            _doc.setCurrentPage(_newPage);
        }
        _doc.setModified(true);
    }
    
    /**
     * Set the default type of the page.
     * @param defaultType default type of the page.
     */
    public void setDefaultType(int defaultType) {
    	_defaultType = defaultType;
    }
    
    /**
     * @return The new Page or null
     */
    public Page getNewPage() {
    	return _newPage;
    }
    
    /** 
     * select the type page
     */
    class BoxSelectPageType extends BoxSelectObject<DataManager> {

        /** 
         * Creation d'un bouton pour le type de la page
         */
        public class ManagerButtonPageType extends ManagerButton<DataManager> {

            public ManagerButtonPageType(DataManager object, BoxSelectObject selectionDialog) {
                super(object, selectionDialog);
            }

            @Override
            public String getTextBtn() {
                return ResCvt.getString(_objButton.getModelName());
            }

            @Override
            public Icon getIcon() {
                return _objButton.getDoc().getIcon(_objButton.getType(), 0);
            }

            @Override
            public void doAction() {
                BoxSelectPageType.this.setObject(_objButton);
            }

            }
        
        /**
         * Constructeur .
         * @param doc - Document
         * @param objects - managers du document  
         */
        public BoxSelectPageType(Document doc, List<DataManager> objects) {
            super(doc, objects);
        }

        @Override
        public ManagerButton createManagerButton(DataManager object, BoxSelectObject selectBox) {
            return new ManagerButtonPageType(object, selectBox);
        }

        @Override
        public String getTitle() {
            return ResCvt.getString("MENU_TOOLS_PAGE_NEW");
        }

        @Override
        public String getSelectionLabel() {
            return ResCvt.getString("DLG_PAGE_TYPE_SELECTION");
        }
        
    }

}
