/*
 * Builds a Markov expression from a law in a named temporary expression store, verifies it, and
 * reads the first graph's transitions, availability flags and initial probabilities. Transitions
 * are kept as text for getTransitions and as formatted values. When setDisplay(true) was called,
 * they are shown in a read-only square matrix box with state headers that depend on the law ID.
 * The store is deleted in a finally block whatever the outcome, and the command changes nothing in
 * the document, so it cannot be undone.
 */
package Bool.Cmd;

import Bool.Law.LawUtils;
import Bool.Law.MatrixSelectionBox;
import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiExpressionMarkov;
import com.total.albizia.api.AlbiMarkov;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiStoreFactory;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

public class CmdMarkovMatrixDisplay extends Command
{

	private Law law;
	private List<String> transitions;
	private List<String> transitionsEval;
	private boolean display = false;
	
	public CmdMarkovMatrixDisplay(Document doc, Law law)
	{
		super(doc);
		this.law = law;
	}
	

	@Override
	public void firstdo()
	{
		//gestion compil markov
		transitions = new ArrayList<String>();
		transitionsEval = new ArrayList<String>();
		GRIFMessages msgs = new GRIFMessages();
		List<Boolean> available = new ArrayList<Boolean>();
		List<Double> pr0 = new ArrayList<Double>();
		List<AlbiExpression> albiExpressions = new ArrayList<AlbiExpression>();
		
		AlbiStore store = null;
		try {
			// The store is fetched under the same name passed to getAlbiExpression, so the finally
			// block can delete it even when a later check returns early.
			AlbiExpression expression = LawUtils.getAlbiExpression(_doc, law, msgs, "MarkovDisplayMatrix");
			store = (AlbiStore) AlbiStoreFactory.getInstance().getStores()
					.get("MarkovDisplayMatrix");
			
			// Errors collected while building the expression are shown and end the command without
			// effect.
			if (msgs.containsErrors())
			{
				GRIFMessagesBox.showMessages(null, msgs);
				withoutEffect = true;
				return;
			}
			
			if (expression == null || !(expression instanceof AlbiExpressionMarkov))
			{
				withoutEffect = true;
				CvtOptionPane.showErrorDialog(null, "Invalid distribution type");
				return;
			}
			AlbiExpressionMarkov expressionMkv = (AlbiExpressionMarkov) expression;
			AlbiErrorHandler error = new AlbiErrorHandler();
			
			expressionMkv.prepareCompute(store, new TreeSet<AlbiExpression>(), new AlbiProperties.Default());
			
			expressionMkv.verify(error, null);
			// A verification failure is logged and shown, then firstdo returns without setting
			// withoutEffect.
			if (!error.isEmpty())
			{
				Loggeur.log(Level.SEVERE, error.toString());
				CvtOptionPane.showErrorDialog(null, error.toString());
				return;
			}
			
			AlbiMarkov albiMarkStore = expressionMkv.getMarkStore();
			// Transitions come back as one flat list; a null entry keeps a null tip and an empty
			// value, so every position stays aligned with the matrix.
			albiExpressions = albiMarkStore.getTransitionsOfGraph(1);
			DigitsFormater df = getDoc().getDocOptions().getFormater();
			for (AlbiExpression e: albiExpressions){
				if (e == null){
					transitions.add(null);
					transitionsEval.add("");
				} else {
					transitions.add(e.toString());
					transitionsEval.add(df.formatValue(e.getValue()));
				}
			}
			
			List<AlbiExpression> albiAvailable = albiMarkStore.getAvailability(1);
			
			for (AlbiExpression e : albiAvailable){
				// A state counts as available only when its expression evaluates to exactly 1.0;
				// null counts as unavailable.
				available.add(e == null? false : e.getValue() == 1.0? true : false);
			}
			List<AlbiExpression> albiPr0 = albiMarkStore.getInitialProbability(1);
			for (AlbiExpression e : albiPr0){
				// Missing initial probabilities default to 0.
				pr0.add(e == null? 0.d: e.getValue());
			}
		} finally {
			if (store!=null){
				AlbiStoreFactory.getInstance().deleteStore(store);
			}
		}
		
		if (display){
			// The flat transition list is read as a square matrix whose side is its size's square
			// root; for example, 16 transitions give 4 states and a 550 by 260 box.
			int nbStates = (int) Math.sqrt(albiExpressions.size());
			int w = nbStates * 100 + 150;
			int h = nbStates * 40 + 100;
			MatrixSelectionBox box = new MatrixSelectionBox(Appl.getAppl().getCurrentWindowFocusOwner());
			box.setPreferredSize(new Dimension(w,h));
			box.setEditable(false);
			// Diagonal cells show "-" instead of a value.
			box.setDiagNoValue("-");
			box.setValues(transitionsEval);
			box.setTips(transitions);
			box.setColHeaders(getColHeaders(law, albiExpressions));
			box.setRowHeaders(getRowHeaders(law, albiExpressions));
			box.setDigitFormater(getDoc().getDocOptions().getFormater());
			box.setInitialPr(pr0);
			box.setAvailable(available);
			box.DoModal();	
		}
		
	}

	private List<String> getRowHeaders(Law law, List<AlbiExpression> albiExpressions)
	{
		// For law IDs 50, 51 and 53, rows are no failure, then failure of 1 up to nbStates-2, then
		// system failure; 4 states give no failure 1, failure of 1 at 2, failure of 2 at 3 and
		// system failure 4.
		int nbStates = (int) Math.sqrt(albiExpressions.size());
		switch (law.getID())
		{
		case 50:
		case 51:
		case 53:
			
			List<String> headers = new ArrayList<String>();
			headers.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_NO_FAILURE") + " : 1");
			for (int i=2; i<nbStates; i++){
				headers.add(ResCvt.msgFormat("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_FAILURE_OF",i-1) + " : " +i);
			}
			headers.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_SYSTEM_FAILURE") + " : " +nbStates);
			return headers;
		// For IDs 52 and 54, failure and reconfiguration rows alternate after the first two. With
		// 6 states: no failure 1, reconfig 2, then the loop adds failure of 1 at 3 and reconfig 4
		// and stops at i=5, then X=(6-2)/2=2 gives failure of 2 at 5 and system failure 6.
		case 52:
		case 54:
			List<String> headers2 = new ArrayList<String>();
			headers2.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_NO_FAILURE") + " : 1");
			headers2.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_RECONFIG") + " : 2");
			for (int i=3; i<nbStates-2; i+=2){
				int X = i/2;
				headers2.add(ResCvt.msgFormat("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_FAILURE_OF",X) + " : " + i);
				headers2.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_RECONFIG") + " : " + (i+1));
			}
			int X = (nbStates-2)/2;
			headers2.add(ResCvt.msgFormat("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_FAILURE_OF",X) + " : " + (nbStates-1));
			headers2.add(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_ROW_SYSTEM_FAILURE") + " : " + nbStates);
			return headers2;
		// Any other law ID gets no row headers.
		default:
			return null;
		}
	}
	
	private List<String> getColHeaders(Law law, List<AlbiExpression> albiExpressions){
		// Column headers are plain state numbers 1 to nbStates for the same law IDs, and null for
		// any other.
		int nbStates = (int) Math.sqrt(albiExpressions.size());
		switch (law.getID()){
		case 50:
		case 51:
		case 53:
		case 52:
		case 54:
			List<String> headers = new ArrayList<String>();
			for (int i=1; i<=nbStates; i++){
				headers.add(""+i);
			}
			return headers;
		default:
			return null;
		}
	}


	@Override
	public void undo()
	{
		// do nothing
	}

	@Override
	public void redo()
	{
		// do nothing
	}

	@Override
	public boolean isUndoable()
	{
		// Nothing in the document changes, so undo and redo do nothing.
		return false;
	}
	
	/**
	 * Must be called before firstdo for the box to appear; otherwise firstdo only fills the
	 * transitions for getTransitions.
	 */
	public void setDisplay(boolean display){
		this.display = display;
	}
	/**
	 * Null until firstdo runs, and empty if firstdo stopped on an error before reading the graph.
	 */
	public List<String> getTransitions(){
		return transitions;
	}
}
