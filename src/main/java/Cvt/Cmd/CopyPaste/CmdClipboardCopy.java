package Cvt.Cmd.CopyPaste;

import Cvt.Document;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Util.Logging.Loggeur;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *  Classe pour la copie de la sélection dans le clipboard.
 *  Cette copie est interne à l'application
 */
public class CmdClipboardCopy extends CmdClipboardSelection {

    private final Clipboard _clipboard;
    /** On copie l'image de la page dans le Clipboard du système */
    private boolean _copyImgToSystemClipBoard = true ;

    public CmdClipboardCopy(Document doc) {
        // Without an explicit clipboard the application's internal clipboard is used, not the
        // system one.
        this(doc, doc.getAppl().getClipboard()); // Clipboard de l'application
    }

    public CmdClipboardCopy(Document doc, Clipboard clipboard) {
        super(doc);
        _clipboard = clipboard;
    }

    public void setCopyImgToSystemClipBoard(boolean copyImg){
        _copyImgToSystemClipBoard = copyImg ;
    }

    @Override
    public boolean isUndoable(){
        return false ;
    }

    @Override
    public void firstdo(){
        // The page image goes to the system clipboard before selection starts, independently of
        // the internal copy.
        if(_copyImgToSystemClipBoard)
            copyToSystemClipBoard();
        resetFlag();
        this.select();
        memorizeData() ;
        memorizedExtended();
        // Memorization must finish, including the extended graphics, before the selection is
        // published to the clipboard.
        _clipboard.setContents(_infoSelect, null) ;
    }
    
    @Override
    protected boolean isToMemorized(ToolGraph grf){
        // A link is copied only if both its ends are copied too, so a pasted link never dangles;
        // on the current page it must also be selected itself.
        boolean isToCopy = grf.getFlag() == _flag ;
        if(isToCopy && grf instanceof ToolLink){
            /** Sur la page courante, seuls les liens sélectionnés sont pris */
            if(grf.getParentPage() == _page && !grf.isSelected())
                return false ;
            ToolLink lk = (ToolLink)grf ;
            ToolNode src = lk.getSource();
            ToolNode dst = lk.getDestination();
            return isToMemorized(src) && isToMemorized(dst) ;
        }
        return isToCopy ;
    }


    /**
     * Si un graphique associé à une variable logique utilisée par la sélection n'est pas présent dans la sélection,
     * alors on l'ajoute.
     */
    private void memorizedExtended(){
        // Graphics of logicals used by the selection but not selected are added so the copy stays
        // self-contained.
        Set<Logical> logicalUsed = _infoSelect.findLogicalUsed(false);
        Map<Page,Set<ToolGraph>> grphToAdd = new HashMap<Page,Set<ToolGraph>>();
        Mediator med = getDoc().getMediator();
        /** A remplir: ajout des ToolGraphs non memorisés */
        for(Logical used : logicalUsed){
            ToolGraph originGrf = med.getGraph(used);
            if(originGrf != null){
                /** Si le graphique est déjà dans la liste on ne l'ajoute pas */
                InfoGraph info = _infoSelect.findInfoGraph(originGrf);
                if(info == null){
                    // Graphics are grouped per page so each page's index table is built only once.
                    Set<ToolGraph> set = grphToAdd.computeIfAbsent(originGrf.getParentPage(), k -> new HashSet<ToolGraph>());
                    set.add(originGrf);
                }
            }
        }
        /** On répartit les Tgrfs sur les pages concernées */
        grphToAdd.forEach((page,set) -> {
            InfoPage iPg = _infoSelect.getInfoPage(page);
            if(iPg == null){
                iPg = new InfoPage(page);
                _infoSelect.add(iPg);
            }
            InfoPage infoPage = iPg;
            // Maps each graphic to its position on the page to avoid a linear search per added
            // graphic.
            Map<ToolGraph,Integer> pageIndexesCache = new HashMap<ToolGraph,Integer>() ;
            int size = page.size() ;
            for(int i = 0;i < size;i++){
                ToolGraph grf = page.graphAt(i);
                pageIndexesCache.put(grf, i);
            }
            set.forEach(tg -> {
                
                InfoGraph iGrf = infoPage.add(pageIndexesCache.get(tg),tg);
                iGrf._log = med.getLogical(tg) ; // encore auncune modifs !
                // Marked as not chosen by the user, so it can be told apart from the real
                // selection.
                iGrf._userSelection = false ;   // pas une information utilisateur
                       
                /** Spécifique à ToolNode */
                if(tg instanceof NodeReport){
                   iGrf._obs = ((NodeReport)tg).getObserved();
                }
            });
        });
    }
    
    
    /******************* Partie image dans le clipboard du système ***************************/
    
     /**
     * Copie l'image de la page dans le clipboard du système
     */
    protected final void copyToSystemClipBoard() {
        /** On copie l'image de la totalité de la page, et pas seulement de la zone sélectionnée */
        BufferedImage image = _doc.getGraphicManager().getCurrentPage().getImage(true, 2.0);
        copyImageToSystemClipBoard(image);
    }

    /**
     * Copier une image dans le presse-papier système
     *
     * @param image l'image qui doit aller dans le clipboard système.
     */
    public static void copyImageToSystemClipBoard(BufferedImage image) {
        // A null image is ignored; the system clipboard is set on a separate thread so a slow
        // clipboard does not block the caller.
        if(image != null) {
            final TransferableImage t = new TransferableImage(image);
            Thread t2 = new Thread("System Clipboard") {

                        @Override
                public void run() {
                    try {
                        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                        clipboard.setContents(t, null);
                    } catch(Throwable e) {
                        Loggeur.log(e);
                    }
                }

            } ;
            t2.start();
        }
    }


    @Override
    public void redo(){}
    @Override
    public void undo(){}
}
