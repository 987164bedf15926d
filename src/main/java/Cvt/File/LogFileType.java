package Cvt.File;

import Cvt.File.Wrapper.WrapperFile;
import Cvt.File.Wrapper.WrapperImg;
import Cvt.File.Wrapper.WrapperTxt;
import Cvt.Res.ResCvt;

import Util.EnumWithDesc;
import Util.IconUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sorte d'un fichier du document ({@link LogFile}) : elle décide de sa présentation dans les
 * rapports (une image est dessinée, un texte est recopié ligne à ligne, les autres fichiers ne
 * sont que cités).
 */
public enum LogFileType implements EnumWithDesc {
	/** Fichier texte */
	TEXT("DLG_FILE_TYPE_TEXT"),
	/** Image */
	IMAGE("DLG_FILE_TYPE_IMAGE"),
	/** Autre fichier */
	OTHER("DLG_FILE_TYPE_OTHER");

	/** Extensions des fichiers texte */
	private static final List<String> TEXT_EXTENSIONS = Arrays.asList("txt", "csv", "log", "xml", "ini", "properties", "htm", "html");

	private final String _descKey;

	private LogFileType(String descKey) {
		_descKey = descKey;
	}

	@Override
	public String getDesc() {
		// Looked up at each call, so the text follows the current resources.
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	@Override
	public String toString() {
		// Tables and lists show the localized description; name() still gives the constant name.
		return getDesc();
	}

	/** @return une nouvelle présentation pour un fichier de cette sorte, null s'il n'en a pas */
	public WrapperFile createWrapper() {
		switch (this) {
		case TEXT:
			return new WrapperTxt();
		case IMAGE:
			return new WrapperImg();
		default:
			return null;
		}
	}

	/** @return la sorte d'un fichier, d'après son extension */
	public static LogFileType fromFile(File file) {
		if (file == null)
			return OTHER;
		String name = file.getName();
		// Only the last extension counts: "a.tar.gz" gives "gz". ".txt" gives "txt".
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return OTHER;
		// Locale.ROOT keeps lowercasing independent of the default locale.
		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		// Images are tested first. Their extensions may come with or without a leading dot and are
		// matched ignoring case.
		for (String imgExt : IconUtils.getImageFileExtension()) {
			if (imgExt != null && ext.equalsIgnoreCase(imgExt.startsWith(".") ? imgExt.substring(1) : imgExt))
				return IMAGE;
		}
		// TEXT_EXTENSIONS are lowercase, like ext.
		if (TEXT_EXTENSIONS.contains(ext))
			return TEXT;
		return OTHER;
	}
}
