/*
 * Turns the open document into a template file. It first refuses when the document forbids saving.
 * Otherwise it shows a shared modal dialog prefilled with the document's name, comment and
 * prototype image, then asks where to save, starting in the user's template directory. It then
 * writes the chosen name and description into the general info, stores a newly chosen image under
 * the prototype id, adds an SVG preview of the current page and saves. Cancelling either dialog
 * undoes the commands collected in a CmdArray and marks the command as without effect; undo and
 * redo do nothing.
 */
package Cvt.Util.Templates;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.GeneralInfo;
import Cvt.Graphic.DrawablePage;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Images.CmdImagesListChangeNoGUI;
import Cvt.Images.DocImage;
import Cvt.Images.DocImagesList;
import Cvt.Images.ImageUtilities;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Util.File.GrifDirectories;

import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;

import java.io.File;

public class CmdCreateTemplate extends Command {

    public CmdCreateTemplate(Document doc) {
        super(doc);
    }
    /**
     * One dialog is shared by all instances and rebuilt whenever the application's refresh code no
     * longer matches the value recorded when it was built.
     */
    private static TemplateCreateBox _dlg = null;
    protected static int _codeRefresh = -1;
    /**
     * Set to the file picked in the save dialog; stays null if firstdo stopped earlier.
     */
    private File templateFile;

    protected TemplateCreateBox getDlg() {
        if ((_dlg == null) || (_doc.getAppl().getCodeRefresh() != _codeRefresh)) {
            _dlg = new TemplateCreateBox(_doc.getAppl().getFrame());
            _codeRefresh = _doc.getAppl().getCodeRefresh();
        }
        return (_dlg);
    }

    @Override
    public void firstdo() {
        // Ask the user the new template Name/desc/image
        // use this name for default saving file
        // Ask user where to save this template
        // save !
        GRIFMessages msgs = new GRIFMessages();
        // Checked before any dialog opens: the messages collected in msgs are shown, and
        // withoutEffect tells the caller nothing changed.
        if (_doc.isSavingForbiden(msgs)) {
            GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentWindowFocusOwner(), msgs);
            withoutEffect = true;
            return;
        }

        GeneralInfo infos = _doc.getGenInfo();
        DocImagesList images = infos.getImages();
        DocImage imageIco = images.getWithId(
                DocImage.PROTOTYPE_IMAGE_ID);

        // Dialog 
        TemplateCreateBox box = getDlg();
        // Collects commands run while the dialog's image panel is in use, so a cancel can roll
        // them back; the image-list change below is appended to it too.
        CmdArray cmds = new CmdArray(_doc);
        box.init(_doc, cmds);
        box.setTemplateName(infos.getName());
        box.setDesc(infos.getComment());
        box.setTemplateImage(imageIco);
        if (!box.DoModal()) {
            cmds.undo();
            withoutEffect = true;
            return;
        }
        // The trimmed name is both the new template name and the default file name, e.g. " Plan "
        // becomes "Plan" and the preselected file "Plan.<ext>".
        String newName = box.getTemplateName().trim();
        String newDesc = box.getDesc();
        imageIco = box.getTemplateImage();
        // The save dialog starts in this application's per-user template directory; a null result
        // means the user cancelled, which is handled like a cancelled first dialog.
        File moduleHomeTemplateForUser = GrifDirectories.getUserTemplateDir(getDoc().getAppl().getID());
        templateFile = new File(newName + "." + getDoc().getExtNameDoc());
        templateFile = FileChooserUtility.chooserSaveAsFile(
                _doc.getAppl().getFrame(), _doc.getExtNameDoc(),
                moduleHomeTemplateForUser, templateFile);
        if (templateFile == null) {
            cmds.undo();
            withoutEffect = true;
            return;
        }

        // Image
        infos.setName(newName);
        infos.setComment(newDesc);
        // An image already carrying PROTOTYPE_IMAGE_ID is the one already stored, so only another
        // image is copied, given that id and put into a cloned list. The list is applied through
        // CmdImagesListChangeNoGUI, and that command is recorded in cmds.
        if ((imageIco != null)
                && (imageIco.getId() != DocImage.PROTOTYPE_IMAGE_ID)) {
            // on doit enregistre cette image forcement!
            imageIco = imageIco.clone();
            imageIco.setId(DocImage.PROTOTYPE_IMAGE_ID);
            DocImagesList newImages = infos.getImages().clone();
            newImages.addImageKeepingID(imageIco);
            CmdImagesListChangeNoGUI cmd = new CmdImagesListChangeNoGUI(
                    _doc, newImages);
            cmd.firstdo();
            cmds.add(cmd);
        }

        // Generate preview
        generatePreview(_doc);

        // SaveIT
        getDoc().save(templateFile, true);
    }

    @Override
    public boolean isUndoable() {
        return (false);
    }

    @Override
    public void redo() {
    }

    @Override
    public void undo() {
    }

    public File getTemplateFile() {
        return templateFile;
    }

    /**
     * Renders the graphic manager's current page to base64 SVG through a DrawablePage and adds it
     * to the document's image list under the fixed PROTOTYPE_PREVIEW_ID. The list is changed
     * directly, not through a command. Returns false and leaves the images untouched when toSVG64
     * yields null.
     */
    static public boolean generatePreview(Document doc) {
        GeneralInfo infos = doc.getGenInfo();
        DocImagesList images = infos.getImages();

        GraphManager grphManager = doc.getGraphicManager();
        Page page = grphManager.getCurrentPage();
        DrawablePage drawable = new DrawablePage(page);
        String image = ImageUtilities.toSVG64(drawable);
        if (image == null) {
            return false;
        }
        DocImage docImage = new DocImage("Preview", "TemplatePreview", image);
        docImage.setId(DocImage.PROTOTYPE_PREVIEW_ID); //On doit sauvegarder quoiqu'il arrive!
        images.addImageKeepingID(docImage);
        return true;
    }
}
