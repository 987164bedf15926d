package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.Document;
import Cvt.GeneralInfo;
import Cvt.Images.DocImage;
import Cvt.Images.DocImagesList;
import Cvt.Launcher.GRIFFileExtension;
import Cvt.Util.Templates.TemplateDocProvider;

import Util.Logging.GRIFMessages;

import java.io.File;

/**
 * Lecture des informations d'un document modèle pour l'index de sa bibliothèque : nom, version,
 * identifiant, auteur, date et commentaire des informations générales du document, et ses images
 * d'icône et d'aperçu.
 */
public class TemplateDocReader {

	/**
	 * Informations d'un document modèle ; une information absente est une chaîne vide
	 * (les images absentes sont null).
	 */
	public static class TemplateInfos {
		public String name = "";
		public String version = "";
		public String pid = "";
		public String author = "";
		public String date = "";
		public String comment = "";
		/** Image d'icône encodée, ou null. */
		public String icon;
		/** Image d'aperçu encodée, ou null. */
		public String preview;
	}

	public TemplateDocReader() {
		super();
	}

	/**
	 * @param file un fichier d'une bibliothèque
	 * @return vrai si c'est un document de l'application courante
	 */
	public boolean isTemplateFile(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		final Appl appl = Appl.getAppl();
		if (appl == null) {
			return false;
		}
		final String ext = GRIFFileExtension.getMainExtension(appl.getID());
		// Matched case-insensitively, with any leading dot of the main extension dropped, so "xyz"
		// and ".XYZ" both match "model.Xyz".
		return ext != null && file.getName().toLowerCase().endsWith("." + ext.toLowerCase().replaceFirst("^\\.", ""));
	}

	/**
	 * @param file le document modèle
	 * @param msgs messages de lecture
	 * @return les informations du modèle, ou null s'il n'a pu être lu
	 */
	public TemplateInfos read(File file, GRIFMessages msgs) {
		// Reads the whole document, entities included. Null means the reasons are in msgs.
		final Document doc = TemplateDocProvider.getInstance().getDoc(msgs, file);
		if (doc == null) {
			return null;
		}
		final TemplateInfos infos = new TemplateInfos();
		final GeneralInfo genInfo = doc.getGenInfo();
		// Without general information, the text fields stay "" and both images stay null.
		if (genInfo != null) {
			infos.name = nonNull(genInfo.getName());
			infos.version = nonNull(genInfo.getVersion());
			infos.pid = nonNull(genInfo.getPid());
			infos.author = nonNull(genInfo.getAuthor());
			infos.date = nonNull(genInfo.getDate());
			infos.comment = nonNull(genInfo.getComment());
			final DocImagesList images = genInfo.getImages();
			if (images != null) {
				final DocImage icon = images.getWithId(DocImage.PROTOTYPE_IMAGE_ID);
				final DocImage preview = images.getWithId(DocImage.PROTOTYPE_PREVIEW_ID);
				// An image that is missing from the list is left null.
				infos.icon = icon == null ? null : icon.getEncodedImage();
				infos.preview = preview == null ? null : preview.getEncodedImage();
			}
		}
		// A template without a name is shown by its file name.
		if (infos.name.isEmpty()) {
			final String fileName = file.getName();
			final int dot = fileName.lastIndexOf('.');
			// The last extension is dropped, so "model.v2.xyz" gives "model.v2". A name without a
			// dot, or whose only dot is at index 0, is kept whole.
			infos.name = dot > 0 ? fileName.substring(0, dot) : fileName;
		}
		return infos;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
