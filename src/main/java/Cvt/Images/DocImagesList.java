package Cvt.Images;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered list of document images with unique ids, plus listeners that are told of changes only
 * when a caller invokes one of the fire methods; adding or removing an image never notifies anyone
 * by itself.
 */
public class DocImagesList
  implements Iterable<DocImage>
{
  /** Valeur de base des id attribues aux nouvelles images*/
  public static int MAX_PROTOTYPE_IMAGE = 50;

  /** la liste*/
  private ArrayList<DocImage> _list;

  /** les listeners*/
  private ArrayList<DocImagesListListener> _listeners;

  /**
   * Constructeur.
   */
  public DocImagesList()
  {
    super();
    _list = new ArrayList<DocImage>();
    _listeners = new ArrayList<DocImagesListListener>();
  }
  
  /**
   * Retourne le nombre d'images.
   */
  public int size()
  {
    return _list.size();
  }
  
  /**
   * Retourne l'image a la position index, ou null.
   */
  public DocImage get(int index)
  {
    if (index >=0 && index < _list.size())
    {
      return _list.get(index);
    }
    return null;
  }
  
  /**
   * Retourne l'image d'identifiant id, ou null.
   */
  public DocImage getWithId(long id)
  {
    for(int i=0; i<_list.size(); i++)
    {
      if ( _list.get(i).getId()== id )
      {
        return _list.get(i);
      }
    }
    return null;
  }
  
  /**
   * Retourne l'image de nom name, ou null.
   */
  public DocImage getWithName(String name)
  {
    for(int i=0; i<_list.size(); i++)
    {
      if ( _list.get(i).getUserKey().equals(name) )
      {
        return _list.get(i);
      }
    }
    return null;
  }
  
  /**
   * Retourne l'image dont les donnees encodees valent data, ou null.
   */
  public DocImage getWithDAta(String data)
  {
    for(int i=0; i<_list.size(); i++)
    {
      if ( _list.get(i).getEncodedImage().equals(data) )
      {
        return _list.get(i);
      }
    }
    return null;
  }
  
  /**
   * Ajoute une image au proro file.
   */
   public boolean addImage(DocImage docImage) {
    assert docImage != null;
    // si l'id n'est pas assigne, on l'assigne
    if ( docImage.getId() == -1L ) {
      long lastId = getLastId();
      docImage.setId(lastId+1);
    }
    else {
      // on verifie que l'id n'est pas deja utilise.
      DocImage existing = getWithId(docImage.getId());
      // An image that already has an id replaces any image with the same id, which keeps ids
      // unique; the new image goes to the end of the list rather than taking the old position.
      if ( existing != null ) {
        // on remplace les caracteristiques
        removeImage(existing);
      }
    }
    return _list.add(docImage);
  }
  
  /**
   * Ajoute une image au proro file.
   */
   public boolean addImage(String fileName, String userKey, String imageData) {
    DocImage docImage = new DocImage(fileName,userKey, imageData);
    return addImage(docImage);
  }
   
   /**
    * Ajoute une image au proro file en conservant son id.
    */
   public boolean addImageKeepingID(DocImage docImage) {
     assert docImage != null;
     // on verifie que l'id n'est pas deja utilise.
     DocImage existing = getWithId(docImage.getId());
     if ( existing != null ) {
       // on remplace les caracteristiques
       removeImage(existing);
     }
     return _list.add(docImage);
   }
   
   /**
    * Ajoute une image au proro file, ou remplace les donnees de l'image de meme nom.
    */
   public boolean addImageKeepingNameAndId(DocImage docImage) {
     assert docImage != null;
     // on verifie que le nom n'est pas deja utilise.
     DocImage existing = getWithName(docImage.getUserKey());
     // When the name already exists, only the encoded data of the existing image is replaced; its
     // id, file name and position stay as they were.
     if ( existing != null ) {
       // on remplace les caracteristiques
       existing.setImageData(docImage.getEncodedImage());
       return true;
     }
     removeImage(existing);
     // Past the check above, existing is always null here, so this add goes through id assignment
     // or replacement by id.
     return addImage(docImage);
   }
  
  /**
   * supprime une image au proro file.
   */
   public boolean removeImage(DocImage docImage) {
    return _list.remove(docImage);
  }
   
  /**
   * supprime une image au proro file.
   */
   public boolean removeImage(long id) {
    Iterator<DocImage> i = _list.iterator();
    while ( i.hasNext() ) {
      DocImage docImage = i.next();
      if ( docImage.getId() == id) {
        return _list.remove(docImage);
      }
    }
   return false;
  }
   
   /**
    * @return le plus grand id des images, au moins MAX_PROTOTYPE_IMAGE
    */
   private long getLastId() {
     // The floor is used even when the list is empty, so assigned ids never fall at or below
     // MAX_PROTOTYPE_IMAGE.
     long lastId = MAX_PROTOTYPE_IMAGE;
     Iterator<DocImage> i = _list.iterator();
     while ( i.hasNext() ) {
       DocImage docImage = i.next();
       if ( docImage.getId() > lastId) {
         lastId = docImage.getId();
       }
     }
     return lastId;
   }
   
    /**
     * Produit les representation XML des images
     */
    public void writeXML(IndentWriter out)
      throws IOException {
      // An empty list writes nothing at all, not even an empty images element.
      if(_list.size() > 0) {
        out.write("<images>");
        out.addIndent(1);
        for(int i=0; i<_list.size(); i++) {
            DocImage image = _list.get(i);
            image.writeXML(out);
        }
        out.addIndent(-1);
        out.write("\n");
        out.write("</images>"+"\n");
      }
    }
    
    @Override
    public DocImagesList clone() {
      DocImagesList clone = new DocImagesList();
      // Each image is cloned, so the copy shares no DocImage with the source; listeners are not
      // copied, see copyListeners.
      clone.copy(this);
      return clone;
    }
   
    
    /**
     * Copie les images de la source.
     */
    public void copy(DocImagesList src) {
      // The list is cleared before copying, so copying from this same list leaves it empty.
      _list.clear();
      for(int i=0; i<src.size(); i++) {
        addImageKeepingID(src.get(i).clone());
      }
    }
    
    /**
     * Copie les listeners de la source.
     */
    public void copyListeners(DocImagesList src) {
      // Shallow copy: the list object is new, but both lists then notify the same listener
      // instances.
      _listeners = (ArrayList<DocImagesListListener>) src._listeners.clone();
    }
   
   /**
    * Ajoute un listener.
    */
   public void addListener(DocImagesListListener listener) {
     // A listener already registered is not added twice, so it is notified once per fire.
     if ( !_listeners.contains(listener) ) {
       _listeners.add(listener);
     }
   }
   
   /**
    * Supprime un listener.
    */
   public void removeListener(DocImagesListListener listener) {
     _listeners.remove(listener);
   }
   
   /**
    * Signale un changement de la liste.
    */
   public void fireImagesListChanged() {
     Iterator<DocImagesListListener> i = _listeners.iterator();
     while ( i.hasNext() ) {
       DocImagesListListener listener = i.next();
       listener.fireImageListChanged();
     }
   }
   
   /**
    * Signale un changement d'image.
    */
   public void fireImageChanged(DocImage img) {
     Iterator<DocImagesListListener> i = _listeners.iterator();
     while ( i.hasNext() ) {
       DocImagesListListener listener = i.next();
       listener.fireImageChanged(img);
     }
   }
   
   /**
    * Signale l'ajout d'une image.
    */
   public void fireImageAdded(DocImage img) {
     Iterator<DocImagesListListener> i = _listeners.iterator();
     while ( i.hasNext() ) {
       DocImagesListListener listener = i.next();
       listener.fireImageAdded(img);
     }
   }
   
   /**
    * Signale la suppression d'une image.
    */
   public void fireImageRemove(DocImage img) {
     Iterator<DocImagesListListener> i = _listeners.iterator();
     while ( i.hasNext() ) {
       DocImagesListListener listener = i.next();
       listener.fireImageRemove(img);
     }
   }
   
   /**
    * Retourne la position de l'image ou -1
    */
   public int indexOf(DocImage img) {
     return _list.indexOf(img);
   }
  
  /**
   * Retourne la position de l'image ou -1
   */
  public int indexOf(long id) {
    for(int i=0; i<_list.size(); i++)
    {
      if ( _list.get(i).getId()== id )
      {
        return i;
      }
    }
   return -1;
  }
  
  
  /**
   * @see java.lang.Iterable#iterator()
   */
  @Override
  public Iterator<DocImage> iterator() {
    return _list.iterator();
  }
   
}
