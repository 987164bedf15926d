package Petro.Simul;

import Cvt.Box.BoxParseFileError;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;
import Petri12.Simul.QLaunchSimuAction;

import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;

import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Launch of the interactive simulation of a Petro document: the network exported from the
 * document is written and loaded by the Moca engine, which goes to its initial state, and the
 * simulation of the Petro document is created on it (the Petro manager keeps it, see
 * {@link PetroManager#createSimulator(QNetManager, MocaSimulator)}). The errors of the engine are
 * shown with the text of the network.
 */
public class OLaunchSimuAction extends QLaunchSimuAction {

	private final PetroDoc _petroDoc;

	/**
	 * These flags are volatile because they are read through isLaunched, isFinished and isStopped
	 * while launchAction may be running.
	 */
	private volatile boolean _launchedO = false;
	private volatile boolean _finishedO = false;
	private volatile boolean _stoppedO = false;
	private volatile boolean _resultOKO = false;

	/**
	 * @param petroDoc the Petro document simulated
	 * @param qDoc the network exported from it
	 * @param errorDlg box showing the errors of the engine
	 */
	public OLaunchSimuAction(final PetroDoc petroDoc, final QDoc qDoc, final BoxParseFileError errorDlg) {
		super(qDoc, errorDlg);
		_petroDoc = petroDoc;
	}

	public PetroDoc getPetroDoc() {
		return _petroDoc;
	}

	@Override
	public void launchAction() {
		_launchedO = true;
		File out = null;
		try {
			// The network goes through a temporary file because the engine is created from a file
			// path.
			out = TemporaryFileCreator.createTempFile("Moca", ".mk12");
			// The writer is closed before the engine opens the file, so the buffered text is
			// complete when it is read.
			try (Writer w = new BufferedWriter(new FileWriter(out), 4096)) {
				writeModel(w);
			}
			// A stop is checked between steps, and returning here still goes through the finally
			// block.
			if (_stoppedO)
				return;
			final MocaSimulator sim = createMocaSimulator(out.getAbsolutePath());
			sim.goInitialState();
			if (_stoppedO)
				return;
			final PetroManager petroMng = (PetroManager) _petroDoc.getLogicalManager();
			// The Petro manager keeps the simulator, and the result counts as OK only once it is
			// attached.
			petroMng.createSimulator((QNetManager) _doc.getLogicalManager(), sim);
			_resultOKO = true;
		} catch (MocaException e) {
			// The error is shown before the finally block deletes the file, so the network text is
			// still there to show.
			showError(out, e.getMessage());
		} catch (IOException | RuntimeException e) {
			Loggeur.log(e);
			showError(out, e.toString());
		} finally {
			if (out != null)
				out.delete();
			// finished is set on every path, including a stop or an error, so waiters are not left
			// hanging.
			_finishedO = true;
		}
	}

	@Override
	public boolean isLaunched() {
		return _launchedO;
	}

	@Override
	public boolean isFinished() {
		return _finishedO;
	}

	@Override
	public boolean isResultOK() {
		// A stop that comes in after success still makes the result count as not OK.
		return _resultOKO && !_stoppedO;
	}

	@Override
	public String getActionName() {
		return "OLaunchSimuAction";
	}

	@Override
	public void requestStop() {
		// The local flag is set before the superclass is told, so launchAction sees the stop at
		// its next check.
		_stoppedO = true;
		super.requestStop();
	}

	@Override
	public boolean isStopped() {
		return _stoppedO;
	}
}
