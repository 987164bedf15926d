/*
 * Lets the user edit a caller-supplied DocImagesList through a JTable backed by
 * DocImagesTableModel, with a JImagePanel preview below it in a vertical split. The panel keeps
 * the list it is given and changes it directly, so the caller's list reflects every add and
 * remove. The selection listener and the table model listener both copy the selected row's image
 * into _imageSelected and the preview. Table rows map one-to-one to list positions, which is why
 * each change to the list is followed by fireTableDataChanged before a row is selected again.
 */
package Cvt.Images;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.File.FileChooserUtility;
import Util.ImageFileFilter;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ImagesPanel
    extends CvtJPanelWithTitleAndIcon {
    // PANELS
    // le panel de preview
    private JImagePanel _preview;
    // le tableau des images
    private JTable _table;
    // la table model du tableau
    private DocImagesTableModel _imagesTableModel;
    // les boutons d'actions
    private JButton _add;
    private JButton _remove;
    //L'image selectionnee
    private DocImage _imageSelected;
    // La liste
    private DocImagesList _imagesList;
    

    /**
     * Constructeur.
     */
    public ImagesPanel(DocImagesList imagesList) {
        super();
        // la liste des images du prototype
        _imagesList = imagesList;
        // titre
        setKeyTitle("GLOBAL_IMAGES");
        // preview
        _preview = new JImagePanel();
        // le tableau des images
        _imagesTableModel = new DocImagesTableModel(_imagesList);
        _table = new JTable(_imagesTableModel);
        // Runs after any model change, for example the model's setValueAt or fireTableDataChanged,
        // so the preview shows the image now stored at the selected row.
        _imagesTableModel.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
                int idx = _table.getSelectedRow();
                if ( idx >= 0 ) {
                    _imageSelected = _imagesList.get(idx);
                    // DocImagesList.get returns null for an index outside the list, and the
                    // preview is then cleared.
                    if(_imageSelected == null) {
                        _preview.setImage((Image)null);
                    } else {
                        _preview.setImage(_imageSelected.getFullImage());
                    }
                }
            }
            
        });
        
        // listener double click
        _table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                // Reacts only to a double click with the left button; single clicks are left to
                // the selection listener.
                if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2)
                {
                    int row = _table.getSelectedRow();
                    if (row < 0)
                    {
                        return;
                    }
                    // The chooser opens in the folder of the file last used for the selected
                    // image, which the selection listener has already stored in _imageSelected.
                    String currentDir = new File(_imageSelected.getLastFile()).getParent();
                    File selectedFile = FileChooserUtility.chooserOpenFileChooser(ImagesPanel.this,
                            new ImageFileFilter(), currentDir);
                    if (selectedFile == null)
                    { // cancel
                        return;
                    }
                    if ( !isGoodImage(selectedFile)) {
                      CvtOptionPane.showMessageDialog(ImagesPanel.this, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
                      return;
                    }
                    // The new path goes through the table model at the clicked cell, and the
                    // model's change event then refreshes the preview.
                    _table.setValueAt(selectedFile.getPath(),
                        row, _table.getSelectedColumn());
                }
            }
        });

        // selection listener
        ListSelectionModel selMod = _table.getSelectionModel();
        // With single selection, getSelectedRow is the only selected row, so each handler can
        // treat it as the current image.
        selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selMod.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int idx = _table.getSelectedRow();
                if ( idx >= 0 ) {
                    _imageSelected = _imagesList.get(idx);
                    _preview.setImage(_imageSelected.getFullImage());
                }
            }

        });
        // The selection listener is registered before this call, so selecting row 0 also loads the
        // first image into the preview.
        if ( _table.getRowCount() > 0 ) {
            selMod.setSelectionInterval(0, 0);
        }
        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.setPreferredSize(new Dimension(200, 200));
        
        // les boutons
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        _add = new JButton(ResIcon.getIcon("ADD_NEW"));
        _add.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Returns null when the dialog is cancelled; otherwise it returns the chosen files as
            // an array.
            File selectedFile[] = FileChooserUtility.chooserOpenFilesChooser(
                                    ImagesPanel.this,
                                    new ImageFileFilter(),
                                    null,
                                    true);
                    
                    if (selectedFile == null) { // cancel
                        return;
                    }

                    // Files are added in order. A file that fails isGoodImage stops the loop, and
                    // the files added before it stay in the list.
                    for(int i=0;i<selectedFile.length;i++) {
                      if ( !isGoodImage(selectedFile[i])) {
                        // erreur, le fichier n'est pas une image correcte
                        CvtOptionPane.showMessageDialog(ImagesPanel.this, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
                        return;
                      }
                      
                      // on ajoute l'image a la liste d'images
                      DocImage img = new DocImage();
                      img.initializeFromFile(selectedFile[i]);
                      _imagesList.addImage(img);
                      // The table is refreshed before the new row is selected, so the new row
                      // exists in the table. addImage appends to the end, so with three images the
                      // new one is at index 3 and that row is selected.
                      _imagesTableModel.fireTableDataChanged();
                      _table.getSelectionModel().setSelectionInterval(_imagesList.size()-1, _imagesList.size()-1);
                    }
          }
        });
        // la bordure
        _add.setBorder(BorderFactory.createEtchedBorder());
        _add.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
        // suppression
        _remove = new JButton(ResIcon.getIcon("REMOVE"));
        _remove.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if ( _imageSelected != null ) {
              _imagesList.removeImage(_imageSelected);
              _imageSelected = null;
              // This reads the row that was selected before the refresh. If the last of three rows
              // (index 2) was removed and the row count already shows two, idx drops to 1 so the
              // selection moves to the row above.
              int idx = _table.getSelectedRow();
              if ( idx >= _table.getRowCount() ) {
                idx--;
              }
              _imagesTableModel.fireTableDataChanged();
              _table.getSelectionModel().setSelectionInterval(idx, idx);
            }
          }
        });
        // la bordure
        _remove.setBorder(BorderFactory.createEtchedBorder());
        _remove.setToolTipText(ResCvt.getString("GLOBAL_REMOVE"));
        // affichage
        buttonsPanel.add(_add, new GBC(0, 0).setAnchor(GBC.EAST).
                                          setFill(GBC.NONE).
                                          setWeight(0,0).
                                          setInsets(0,5,0,5));
        buttonsPanel.add(_remove, new GBC(1, 0).setAnchor(GBC.EAST).
                                        setFill(GBC.NONE).
                                        setWeight(0,0).
                                        setInsets(0,5,0,5));

        JPanel imagesListSubPanel = new JPanel(new GridBagLayout());
        imagesListSubPanel.add(buttonsPanel, new GBC(0, 0).setAnchor(GBC.EAST).
                               setFill(GBC.NONE).
                               setWeight(0, 0).setInsets(3));
        imagesListSubPanel.add(scrollPane, new GBC(0, 1).setAnchor(GBC.WEST).
                               setFill(GBC.BOTH).setInsets(3));
        CvtSplitPane _jSplit = new CvtSplitPane(CvtSplitPane.VERTICAL_SPLIT, imagesListSubPanel, _preview);
        _jSplit.setOneTouchExpandable(true);
        // Gives the image list 40% of the split's height and the preview the rest.
        _jSplit.setDividerLocation(0.4);
        this.add(_jSplit, new GBC(0, 0).setAnchor(GBC.WEST).
                        setFill(GBC.BOTH));

    }

    /**
     * Retourne l'image selectionnée
     * @return DocImage
     */
    public DocImage getSelectedImage() {
      // Returns null after a removal until another row is selected.
      return _imageSelected;
    }
    
    /**
     * Selectionne l'image dans la liste
     * @param img DocImage
     */
    public void setSelectedImage(DocImage img) {
      // The lookup uses the image's id, not the object itself, so a different DocImage object with
      // the same id selects the stored image's row. Selecting it fires the selection listener,
      // which updates the preview.
      int idx = _imagesList.indexOf(img.getId());
      if ( idx >= 0 && idx < _imagesList.size()) {
        _table.getSelectionModel().setSelectionInterval(idx, idx);
      }
    }
    
    private boolean isGoodImage(File selectedFile) {
      // The type is worked out from the file name only, using the JDK's file name map, and the
      // file's contents are not read. For example "logo.png" maps to image/png and is accepted,
      // while a name the map does not know gives null and is rejected.
      FileNameMap fileNameMap = URLConnection.getFileNameMap();
      String mimeType = fileNameMap.getContentTypeFor(selectedFile.getAbsolutePath());
      if ( mimeType != null && (mimeType.equals("image/gif") ||
          mimeType.equals("image/png") ||
          mimeType.equals("image/jpg") ||
          mimeType.equals("image/jpeg")) ) {
        return true;
      }
    return false;
    }

}
