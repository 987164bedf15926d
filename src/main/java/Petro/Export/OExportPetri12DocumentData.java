package Petro.Export;

import Cvt.Appl;
import Cvt.Import.DocumentProvider;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Petri12.QDoc;

import Petro.Doc.OComponent;
import Petro.Doc.PetroDoc;
import Petro.Util.Compiler.CompileDatasHelper;

import Util.Exception.GrifException;
import Util.File.FileUtility;
import Util.Logging.GRIFMessages;

import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Export Moca ré-entrant et multi-utilisable.
 * 
 * Les données ré-utilisables sont associées à chaque doc petro
 */
public class OExportPetri12DocumentData {

	/**
	 * Document exporté
	 */
	private PetroDoc					_doc;
	private boolean						_simulMode 					= false;
	/** Modèles externes  */
	private final Map<String, QDoc>		_mapProtoModels 			= new HashMap<>();
	private final Map<String, Long>		_mapProtoModelsLastModifiedTimes	= new HashMap<>();
	/** Clipboard */
	private final Clipboard				_clipboard;
	/** Fabriques pour gérer la ré-entrance */
	private final Petri12ToolFactory 	_toolFactory		 	= new Petri12ToolFactory();
	private final OPagesAndGroupsExport _pageFactory			= new OPagesAndGroupsExport();
	private final OToolsExport			_toolsExporter			= new OToolsExport();
	private final OProfilesExport		_profileExporter		= new OProfilesExport();
	/** Exporteurs utilisés */
	private final Map<Class<? extends OComponent>, OComponentExportPetri12>	
										_exporters 				= new HashMap<>();
	/** Compilateur de données */
	private final CompileDatasHelper	_compilHelper			= new CompileDatasHelper();

	/** Identifiant du dernier clipboard créé */
	private static long 				__clipboardUID 			= 1;
	
	/**
	 * Création d'un clipboard unique.
	 * @return clipboard unique
	 */
	private synchronized Clipboard createNewClipboard() {
		// The counter starts at 1 and is incremented before use, so the first clipboard is
		// "ClipExport2", the next "ClipExport3".
		return new Clipboard(
				new StringBuilder()
					.append("ClipExport")
					.append(__clipboardUID+=1)
					.toString()
				);
	}

	private final OExportCache			_exportCache 			= new OExportCache();
	
	/** Constructeur 
	 * @param doc document PetroDoc source 
	 * */
	public OExportPetri12DocumentData(PetroDoc doc) {
		_doc			= doc;
		_clipboard		= createNewClipboard();
	}

	/**
	 * Néttoie les objets réutilisables
	 */
	public void clear() {
		// Loaded proto-models, their times, the profile exporter and the data compiler are kept
		// across clear().
		_exporters      			.clear();
		_toolFactory				.clear();
		_pageFactory				.clear();
		_toolsExporter				.clear();
		_exportCache				.clear();
	}

	/**
	 * Export pour fichiers Petri
	 * 
	 * @param exportToPetriFile si vrai : exportation vers les fichiers Petri
	 */
	public void setExportToPetriFile(boolean exportToPetriFile) { 
		_toolFactory			.setExportToPetriFile(exportToPetriFile);
		_pageFactory			.setExportToPetriFile(exportToPetriFile);
	}

	public Clipboard getClipboard() { return _clipboard; }
	/**
	 * @see Petri12ToolFactory
	 */
	public Petri12ToolFactory 	getToolFactory() { return _toolFactory; }
	/**
	 * @see OPagesAndGroupsExport
	 */
	public OPagesAndGroupsExport getPageFactory() { return _pageFactory; }
	/**
	 * @see OToolsExport
	 */
	public OToolsExport					getSimpleToolFactory() { return _toolsExporter; }

	/**
	 * @see OProfilesExport
	 */
	public OProfilesExport				getProfilesFactory() { return _profileExporter; }

	public CompileDatasHelper			getCompileDatasHelper() { return _compilHelper; }

	/** Cache d'exportation Moca */
	public OExportCache					getExportCache() { return _exportCache; }
	
	/**
	 * Retourne l'exporteur Moca associé au composant
	 * 
	 * @param comp composant
	 * @return exporteur associé au composant
	 */
	public OComponentExportPetri12 getPetri12Exporter(OComponent comp) {
		// Exporters are cached per concrete class, not per component. The first component of a
		// class supplies the exporter reused for all others of that class.
		if(_exporters.containsKey(comp.getClass())) {
			return _exporters.get(comp.getClass());
		}
		OComponentExportPetri12 exporter = comp.getPetri12Exporter();
		_exporters.put(comp.getClass(), exporter);
		return exporter;
	}

	
	/**
	 * Chargement d'un QDoc externe comme base de définition.
	 * Les modèles chargés sont mis en cache tant que le fichier n'est pas modifié.
	 * 
	 * @param modelFileName nom de fichier modèle
	 * @return proto-modèle chargé
	 */
	public QDoc getModel(String modelFileName) throws GrifException {
		
		// The cache below is keyed by this file name, not by the path passed in.
		String fileName = FileUtility.getFileName(modelFileName);
		
		// The user's module home is tried first. getFile() then tries the document directory, the
		// home again, the execution path and the name as given.
		File blocFile = new File(GrifDirectories
				.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath() 
				+ File.separator + fileName);
		if (!blocFile.exists() || !blocFile.isFile()) {
			// sinon rechercher dans les autres répertoires
			blocFile = getFile(fileName) != null ? getFile(fileName) : getFile(modelFileName);
			if(blocFile == null || !blocFile.exists() || !blocFile.isFile()) {
				throw new GrifException(
						ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", fileName));
			}
		}

		QDoc qDocModel = _mapProtoModels.get(fileName);
		if(qDocModel != null) {
			Long lastModified = _mapProtoModelsLastModifiedTimes.get(fileName);
			// A cached model is reused only if the file's modification time equals the one
			// recorded at load. Any other time reloads the file.
			if(blocFile.lastModified() == lastModified) {
				return qDocModel;
			}
		}

		qDocModel = new QDoc();
		qDocModel.setFlag(2);
		qDocModel.setAppl(Appl.getAppl());
		qDocModel.setFile(blocFile);
		qDocModel.initDoc();
		qDocModel.initWithQApplOption();

		// recopie des options Moca du document
		qDocModel.getDocOptions().copy(_doc.getDocOptions().cloneKey("Moca"), true, false);
		
		GRIFMessages msgs = new GRIFMessages();
		DocumentProvider.appendDoc(
				qDocModel,
				blocFile, 
				30,
				msgs);
		// A model with load errors is trashed and never cached. An earlier cached entry for this
		// name stays in place.
		if (msgs.containsErrors()) { 
			qDocModel.trash();
			throw new GrifException(
					ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR") + " : "+ blocFile.toURI().toASCIIString() + "\n" + msgs.getMessages());
		}
		// Both maps are filled together, so every cached model has a recorded time for the check
		// above.
		_mapProtoModels.put(fileName, qDocModel);
		_mapProtoModelsLastModifiedTimes.put(fileName, new Long(blocFile.lastModified()));
		return qDocModel; 
	}
	
	/**
	 * Spécifie si le mode de résolution n'est pas détérministe
	 * @param simulMode mode non déterministe
	 */
	public void setSimulMode(boolean simulMode) {
		_simulMode = simulMode;
	}
	/**
	 * Le mode de résolution n'est pas détérministe
	 */
	public boolean isSimulMode() {
		return _simulMode;
	}	

	/**
	 * Donne le fichier correspondant au chemin.
	 * Le fichier est recherché dans le répertoire du document courant,
	 * puis dans le répertoire des modules de l'utilisateur, puis dans
	 * le répertoire d'exécution du module, puis tel quel.
	 * 
	 * @param path chemin relatif ou absolu vers le fichier
	 * 
	 * @return le fichier ou null.
	 * 
	 */
	public static File getFile(final String path) {
		// tester relativement au document courant
		if (Appl.getAppl().getDocument() != null &&
				Appl.getAppl().getDocument().getFile() != null) {
			File file = new File(
					Appl.getAppl().getDocument().getFile().getParent()
					+ File.separator + path);
			// Each candidate must exist, be a regular file and be readable. Otherwise the next
			// location is tried.
			if (file.exists() && file.isFile() && file.canRead()) {
				return file;
			}
		}
		// rechercher dans home puis dans le répertoire d'exécution du module
		File file = new File(GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID())
				.getAbsolutePath() + File.separator + path);
		if (file.exists() && file.isFile() && file.canRead()) {
			return file;			
		}
		file = new File(GrifDirectories.getModuleExecutionPath()
				+ File.separator + path);
		if (file.exists() && file.isFile() && file.canRead()) {
			return file;			
		}
		// rechercher tel quel
		file = new File(path);
		if (file.exists() && file.isFile() && file.canRead()) {
			return file;			
		}
		return null;
	}
	
	/**
	 * Calcul le chemin relatif de base GRIF du fichier passé en paramètre
	 * 
	 * @param file fichier à traiter
	 * 
	 * @return le chemin relatif par rapport au répertoire du document, sinon
	 * à celui de l'utilisateur, sinon au répertoire d'exécution
	 * (retourne le chemin absolu de file si aucun ne convient,
	 * une chaîne vide si le fichier n'est pas lisible)
	 * 
	 */
	public static String getPathRelative(File file) {
		// A null, missing or unreadable file yields the empty string.
		if(file != null && file.exists() && file.isFile() && file.canRead()) {
			// document courant
			if (Appl.getAppl().getDocument() != null &&
					Appl.getAppl().getDocument().getFile() != null) {
				File fileBase = new File(
								Appl.getAppl().getDocument().getFile().getParent());
				try {
					// relativize() accepts any file with the same root, adding ".." segments if
					// needed. Later bases are tried only when it throws, for example for another
					// drive.
					Path relative = fileBase.toPath().relativize(file.toPath());
					return relative.toString();
				}
				catch (IllegalArgumentException e) { // on cherche à relativiser deux chemins de disques différents
				}
			}
			File fileBase = new File(GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID())
			.getAbsolutePath());
			try {
				Path relative = fileBase.toPath().relativize(file.toPath());
				return relative.toString();
			}
			catch (IllegalArgumentException e) { // on cherche à relativiser deux chemins de disques différents
				fileBase = new File(GrifDirectories.getModuleExecutionPath());
				try {
					Path relative = fileBase.toPath().relativize(file.toPath());
					return relative.toString();
				}
				catch (IllegalArgumentException e2) { // on cherche à relativiser deux chemins de disques différents
					// No base shares a root with the file, so the absolute path is returned.
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	
	}
}
