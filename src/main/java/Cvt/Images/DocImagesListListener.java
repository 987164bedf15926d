package Cvt.Images;

/**
 * Ecouteur des changements de la liste des images d'un document (voir {@link DocImagesList}).
 */
public interface DocImagesListListener {

	/**
	 * La liste a changé dans son ensemble.
	 */
	void fireImageListChanged();

	/**
	 * Une image de la liste a été modifiée.
	 */
	void fireImageChanged(DocImage img);

	/**
	 * Une image a été ajoutée à la liste.
	 */
	void fireImageAdded(DocImage img);

	/**
	 * Une image a été retirée de la liste.
	 */
	void fireImageRemove(DocImage img);
}
