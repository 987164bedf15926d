package Util.Update;

import Util.Collection.Comparator.AlphaNumComparator;
import Util.File.FileCopyUtility;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

/**
 * Reads the remote current version, compares it with _versionFrom and downloads the files Updates
 * lists between _versionFrom and _versionTo for the local OS and architecture.
 */
public class UpdateDownloader {

    protected static final String UPDATE_ENTITY_TO_SEARCH = "<updates";

    private String _versionsUpdateUrl = "";
    protected String _remoteDirUrl = "";

    private String _versionFrom = "1.0.0";
    private String _versionTo = "";

    private String _localSoftwareOS = "win";
    private String _localSoftwareArch = "64";

    private File _newVersionFakeRoot;

    private String _remoteLastVersion = null;

    private boolean _javaUpdated = false;

    private boolean _forPlugins = false;
    /**
     * check if a version is avaible to download and save it on remoteLastVersion instance variable
     * 
     * @return true if a version more recent that this.versionFrom is available, false otherwise
     * @exception IOException if a connexion error occure
     */
    public boolean checkLastUpdateVersion() throws IOException{
	return checkLastUpdateVersion(true);
    }
    /**
     * check if a version is avaible to download and save it on remoteLastVersion instance variable
     * 
     * @param withMsgError whether the user is asked to search a proxy configuration on connection error
     * @return true if a version more recent that this.versionFrom is available, false otherwise
     * @exception IOException if a connexion error occure
     */
    public boolean checkLastUpdateVersion(final boolean withMsgError) throws IOException {

	// Open the updates.xml file for getting in the updates tag the 'current' value
	InputStream stream = DownloadUtils.createFileStream(_versionsUpdateUrl, withMsgError);
	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	String line;

	// Cleared so a value from an earlier call does not survive a failed lookup.
	_remoteLastVersion = null;
	while ((line = br.readLine()) != null) {
	    // Only the first line containing the entity is examined; the loop stops there even when no
	    // version is found on it.
	    if (line.contains(getEntityToSearch())) {

		int idx = line.indexOf("current");
		if (idx != -1) {
		    // Skips "current" plus two characters, the equals sign and the opening quote, so the
		    // attribute must read current="..." on that line. Example: <updates current="2.3.1">
		    // yields "2.3.1".
		    String remoteVersion = line.substring(idx + "current".length() + 2);

		    int endQuoteIdx = remoteVersion.indexOf('"');

		    if (endQuoteIdx != -1) {
			remoteVersion = remoteVersion.substring(0, endQuoteIdx);
			_remoteLastVersion = remoteVersion;
		    }
		}
		break;
	    }
	}
	stream.close();

	// test whether new versions are availables
	if (_remoteLastVersion != null) {
	    // True only if the remote version sorts strictly after _versionFrom; an equal version
	    // gives false.
	    return AlphaNumComparator.getInstance(true).compare(_remoteLastVersion.replace(".", "_"), _versionFrom.replace(".", "_")) > 0;
	} else {
	    // After a failed lookup getRemoteVersion returns "-1" without fetching again.
	    _remoteLastVersion = "-1";
	    throw (new IOException("current version not found"));
	}

    }

    /** 
     * Value to search in the remote xml resours in order to find the currently available remote last version number. 
     * The found version is the available to be on download at the remote site 
     * @return
     */
    protected String getEntityToSearch(){
	return UPDATE_ENTITY_TO_SEARCH;
    }

    public String getRemoteVersion() throws IOException {
	return getRemoteVersion(true);
    }
    /**
     * 
     * @param withMsgErr whether the user is asked to search a proxy configuration on connection error
     * @return The current version remote id
     * @exception IOException if a connexion error occure
     */
    public String getRemoteVersion(final boolean withMsgErr) throws IOException {
	if(_remoteLastVersion != null) {
	    // Any earlier check, successful or not, is reused without a new download.
	    return _remoteLastVersion;//checkLastUpdateVersion() has been called, do not make double work
	}
	checkLastUpdateVersion(withMsgErr);
	return _remoteLastVersion;
    }

    /** Return an Updates XML parsed object */
    public Updates getUpdates() throws IOException {
	Updates updates = new Updates();

	File tmpFile = TemporaryFileCreator.createTempFile("updates", ".xml");
	DownloadUtils.downloadFile(_versionsUpdateUrl, tmpFile, true);
	Loggeur.log(Loggeur.FINEST,FileCopyUtility.readTextFile(tmpFile));

	UpdateXMLHandler handler = createHandler(updates);
	// Parse errors are only logged, so the returned Updates may be partial or empty; download
	// errors still propagate.
	try {
	    handler.process(tmpFile, false);
	} catch (Exception e) {
	    Loggeur.log(e);
	}
	return updates;

    }

    /**
     * Subclasses can supply their own handler.
     */
    protected UpdateXMLHandler createHandler(final Updates updates) {
	return new UpdateXMLHandler(updates);
    }

    /**
     * Download all needed files
     * 
     * @throws IOException
     */
    public boolean download() throws IOException {

	// don't update if current version is up to date
	if (!checkLastUpdateVersion()) {
	    // Reached when the remote version is not newer; a missing version has already thrown.
	    Loggeur.log(Loggeur.INFO,"Update skipped " + _remoteLastVersion);
	    return false;
	}

	assert _localSoftwareArch != null;
	assert _localSoftwareOS != null;

	Updates updates = getUpdates();
	UpdateFileDownloader fileDownloader = new UpdateFileDownloader(_newVersionFakeRoot, _remoteDirUrl);
	fileDownloader.setZipWithMultiplesFiles( _forPlugins );
	Collection<UpdateFile> files = updates.getUpdatesFilesForVersion(_versionFrom, _versionTo);

	for (UpdateFile updateFile : files) {

	    // ensure that this updateFile match with Up Exec OS and Architecture
	    if ((updateFile.getArch()==null || updateFile.getArch().isEmpty() || updateFile.getArch().equals(_localSoftwareArch)) && (updateFile.getOS()==null || updateFile.getOS().isEmpty() || updateFile.getOS().equals(_localSoftwareOS))) {

		// Only files whose arch and OS are empty or match the local ones reach here. The flag is
		// set before the download and this class never resets it.
		if (updateFile.getLocalRelativPath().contains("Bin/Java/")) {
		    _javaUpdated = true;
		}

		// short delay between two downloads
		try {
		    // Pause in milliseconds from the system property grif.update.download.waitingdelay,
		    // 100 by default; an interruption only cuts it short.
		    Thread.sleep(Integer.getInteger("grif.update.download.waitingdelay", 100));
		} catch (InterruptedException e) {
		}

		try {
		    fileDownloader.downloadFile(updateFile);
		} catch (Exception e) {
		    // The first failing file aborts the loop; files already downloaded stay in place.
		    throw new IOException("Error while download file " + fileDownloader.getRemoteURL(updateFile), e);
		}

	    }
	}
	return true;
    }

    public void setVersionFrom(final String version) {
	this._versionFrom = version;
    }
    public void setVersionTo(final String version) {
	this._versionTo = version;
    }

    public void setUpdateURL(final String updateFileURL) {
	this._versionsUpdateUrl = updateFileURL;
    }
    public void setRemoteDirURL(final String remoteDirURL) {
	this._remoteDirUrl = remoteDirURL;
    }

    public void setFakeRoot(final File root) {
	// Checked only when assertions are enabled.
	assert root.isDirectory();
	this._newVersionFakeRoot = root;
    }

    public void setOS(final String os) {
	this._localSoftwareOS = os;
    }

    public void setArch(final String arch) {
	this._localSoftwareArch = arch;
    }

    public void setForPlugins(final boolean forPlugins) {
	this._forPlugins = forPlugins;
    }

    public boolean isJavaUpdated() {
	return this._javaUpdated;
    }

}
