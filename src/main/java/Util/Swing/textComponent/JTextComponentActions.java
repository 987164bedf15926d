package Util.Swing.textComponent;

import Cvt.Action.GrifAbstractAction;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Event.CvtEvent;
import Util.File.FileCopyUtility;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/***
 * Actions classiques d'un JTextComponent:
 * 
 * - Ctrl-L => Permet d'aller à une ligne X.
 * - Ctrl-P => Impression
 * - Ctrl-F => Permet de rentrer une chaine à rechercher
 * - Ctrl-K => Espace le suivant
 * - Shift-Ctrl-K => Espace le précédent
 * 
 * Editer le texte avec l'éditeur systeme
 * (via popup)
 *
 */
public class JTextComponentActions implements JTextComponentDecorator {
	
	private final JTextComponent _textComponent;
	
	public JTextComponentActions(JTextComponent textComponent) {
		_textComponent = textComponent;
		installDecorator();
	}

	@Override
	public void installDecorator() {
		_textComponent.addKeyListener(_actionsKeyListener);
		_textComponent.setComponentPopupMenu(createPopupMenu());
		_textComponent.revalidate();
	}

	@Override
	public void removeDecorator() {
		_textComponent.removeKeyListener(_actionsKeyListener);
		_textComponent.setComponentPopupMenu(null);
		_textComponent.revalidate();
	}
	
	private final KeyAdapter _actionsKeyListener = new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
			int key = e.getKeyCode();
			if(!CvtEvent.isCtrlDown(e)) {
				// On ne traite que si CTRL est enfoncé
				return;
			}
			// En fonction de la touche, on lance une action...
			switch(key) {
			case KeyEvent.VK_F:	search();
				break;
			case KeyEvent.VK_K: findNext(e.isShiftDown());
				break;
			case KeyEvent.VK_P:	printAction();
				break;
			case KeyEvent.VK_L:	lineSearch();
				break;
			default: return;
			}
		}
	};

	/***
	 * Construction du menu popup
	 * 
	 * 1- éditer le texte avec l'éditeur systeme
	 */
	protected JPopupMenu createPopupMenu() {
		// 1- éditer le texte avec l'éditeur systeme
		// Action générique associé à un label plus un icône
		JMenuItem editItem = new JMenuItem(new GrifAbstractAction("GLOBAL_EDIT",
				ResIcon.getIcon("Global.Edit")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Edition
				editWithSystemEditor();
			}
		});
		// 2- Recherche de tags
		JMenuItem searchItem = new JMenuItem(new GrifAbstractAction("GLOBAL_FIND") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Recherche
				search();
			}
		});
		// 3- Ajout au popup
		JPopupMenu popup = new JPopupMenu();
		popup.add(editItem);		//1
		popup.add(searchItem);		//2
		// OK
		return popup; 
	}
	
	/***
     * Nombre de lignes comprises dans le composant
     */
    public int getMaxLine() {
    	// Splitting on "\n" with returnDelims=true yields each newline as its own token, so the
    	// count is 1 plus the number of newlines; "a\nb\n" gives 3, and empty text gives 1.
    	StringTokenizer st = new StringTokenizer(_textComponent.getText(), "\n", true);
    	int line=1;
    	while (st.hasMoreTokens()) {
    		String tok = st.nextToken();
	    	if( tok.compareTo("\n")==0) {
	             line++;
	    	}
    	}
    	return line;
    }
    
    /***
     * Retourne la ligne où se trouve la position courante 
     * (suite au dernier setCaretPosition)
     * (ligne commence à 1)
     */
    public int getCaretLine() {
    	// Tokens are consumed until their summed length reaches the caret; a caret on the first
    	// character after a newline counts that newline, so "ab\ncd" with caret 3 gives line 2.
    	StringTokenizer st = new StringTokenizer(_textComponent.getText(), "\n", true);
    	int pos = _textComponent.getCaretPosition();
    	int cpt = 0;
    	int line=1;
    	while ((cpt < pos)) {
    		String tok = st.nextToken();
	    	if( tok.compareTo("\n")==0) {
	             line++;
	    	}
	    	cpt += tok.length();
    	}
    	return line;
    }
    
	/***
	 * retourne la position du du début de la ligne passé en argument
	 * (la 1er ligne commence à 1)
	 * @param line
	 */
	public int getPositionOfLine( int line ) {
	    // Walks tokens until (line - 1) newlines are passed; a line of 1 or less gives 0, and a
	    // line past the end gives the text length, not an error.
	    StringTokenizer st = new StringTokenizer(_textComponent.getText(), "\n",true );
	    int cpt =1;
	    int pos = 0;
	    while( (cpt < line) && (st.hasMoreTokens()) ) {
	      String tok = st.nextToken();
	      if( tok.compareTo("\n")==0) {
	        ++cpt;
	      }
	      pos += tok.length();
	    }
	    return pos;
	  }
	  
	/***
	 * place le curseur en début de ligne
	 * (la 1er ligne commence a 1)
	 * @param line
	 */
	public void setCaretLine( int line) {
		// Line numbers start at 1; a line past the end puts the caret at the end of the text.
		int pos = getPositionOfLine( line );
		_textComponent.setCaretPosition( pos );
	  }
	
	/***
	 *  place le curseur en début de ligne
	 *  (la 1er ligne commence a 1)
	 */
	public void setCaretLine(int line, boolean expands ) {
		int pos = getPositionOfLine( line );
		_textComponent.setCaretPosition( pos );
		if(expands) {
			// Selects from the start of the line to the start of the next one, newline included;
			// on the last line it selects to the end of the text.
			_textComponent.moveCaretPosition( getPositionOfLine( line+1 ) );
		}
	  }
		
	/***
	 *  place le curseur
	 *  (la 1er ligne commence a 1 et le col 0)
	 */
	public void setCaretCoord(int line, int col ) {
		// col is added unchecked, so a col longer than the line moves into the following lines,
		// and setCaretPosition rejects a position past the text length.
		int pos = getPositionOfLine( line );
		pos += col;
		_textComponent.setCaretPosition(pos);
	  }

	/**
	 * The cast throws ClassCastException unless the component is a CvtTextComponent; openFile and
	 * both streams depend on it.
	 */
	private void append(String str) {
		((CvtTextComponent)_textComponent).append(str);
	}
	 
	/** 
	 * Edité le texte localement avec l'éditeur systeme
	 */
	private void editWithSystemEditor() {
		// Copie
		try {
		// The temporary file gets a copy of the text; changes made in the external editor are
		// never read back into the component.
		File tmp = TemporaryFileCreator.createTempFile("tmp", ".txt");
		//Ecriture en mode édition
		FileCopyUtility.copy(_textComponent.getText(), tmp);
		// Edition
		FileUtility.open(tmp);
		} catch(IOException e) {
			Loggeur.log(e);
		}
	}
	
	/***
	 * Texte recherché dans le composant
	 * Initialement null
	 */
	protected String textFind = null;
	
	/***
	 * CTRL+K et Shift-CTRL+K => Permet de positionner le curseur sur une chaine
	 * précédemmment spécifiée.
	 */
	protected void findNext(boolean previous) {
		// No search text yet (Ctrl-F never used or cancelled): only a beep.
		if (textFind==null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		String txt=_textComponent.getText();
		int cur = _textComponent.getCaretPosition();
		int pos=-1;
		if ( previous ) {
			// Stepping back one char keeps the current match from being found again, since a
			// backward match leaves the caret at its end.
			if (cur > 0)
				cur--;
			pos = txt.lastIndexOf(textFind, cur);
			if (pos == -1) {
				// No match before the caret: wraps round to the last match in the text.
				pos = txt.lastIndexOf(textFind);
			}
			if (pos == -1) {
				Toolkit.getDefaultToolkit().beep();
				return;
			} else {
				// Caret goes to the match end and the selection extends back to its start, so the
				// next backward search starts before it.
				_textComponent.setCaretPosition(pos + textFind.length());
				_textComponent.moveCaretPosition(pos);
			}
		} else {
			// Searching forward from the caret, which sits at the end of the previous forward
			// match, moves to the next occurrence.
			pos = txt.indexOf(textFind, cur);
			if (pos == -1) {
				// No match after the caret: wraps round to the first match.
				pos = txt.indexOf(textFind);
			}
			if (pos == -1){
				Toolkit.getDefaultToolkit().beep();
				return;
			} else {
				_textComponent.setCaretPosition(pos);
				_textComponent.moveCaretPosition(pos + textFind.length());
			}
		}
	}
	
	/***
	 * CTRL+F => Recherche
	 */
	private void search() {
		// The previous search text is shown in the prompt; an empty answer counts as a cancel and
		// keeps the old search text.
		String userTxt = (textFind==null)?"":textFind;
		String txt = CvtOptionPane.showInputDialog(_textComponent, 
				ResCvt.getString("DLG_TEXTAREA_FIND")+"("+ userTxt + ")",
				ResCvt.getString("DLG_TEXTAREA_FIND_TITLE"), 
				-1
		);
		if (txt!=null){
			if (txt.length()==0){
				txt=null;
			}
		}
		if (txt==null) return;
		else{
			textFind = txt;
			findNext(false);
		}
	}
	
	/***
	 * CTRL+P => Impression
	 */
	private void printAction(){
	    try{
	    	_textComponent.print();
	    }
	    catch( PrinterException pe) {
	    	Loggeur.log( Loggeur.SEVERE, pe);
	    }
	}
	
	/***
	 * CTRL+L => Permet d'aller à une ligne X.
	 */
	private void lineSearch(){
		int line=-1;
		int max=getMaxLine();
		// Asks again until a number parses; Cancel (null) leaves. Numbers of zero or below are
		// accepted and go to the first line.
		while (line==-1){
			String num=CvtOptionPane.showInputDialog(_textComponent,
					ResCvt.getString("DLG_TEXTAREA_LINE")+"(1.."+max+")",
					ResCvt.getString("DLG_TEXTAREA_LINE_TITLE"), 
					-1
					);
			if (num==null) return;
			try{
				line=Integer.parseInt(num);
			}catch(java.lang.NumberFormatException e){};
		}
		if (line>max){
			line=max;
		}
		//Expends
		setCaretLine(line, !_textComponent.isEditable() );
		return; 
	}
	
	
	public void openFile(File selectedFile) throws IOException {
		if (selectedFile==null) {
			return;
		}
		// Cleared first so the file content replaces the text instead of being added to it.
		_textComponent.setText("");
		FileInputStream in=null;
		try{
			in = new FileInputStream(selectedFile);
	    	// The buffer is sized from available() but at least 1 byte, so an empty or
	    	// unknown-size stream still loops until read returns -1. Each chunk is decoded on its
	    	// own with the default charset, so a multi-byte character split across chunks can be
	    	// garbled.
	    	byte contents[] = new byte[Math.max(in.available(), 1)];
	    	int numBytes=0;
	    	while (numBytes!=-1){
	    		numBytes=in.read(contents);
	    		if (numBytes>0){
	    			append(new String(contents,0,numBytes));
	    		}
	    	}
	    	// Closing here and again in finally is harmless, since closing the stream a second
	    	// time does nothing.
	    	in.close();//pour deverouillé le fichier
	    }
	    finally {
	    	if (in != null) {
	    		in.close();
	    	}
	    }
	}
	
	
	/***
	 * Sauvegarde du JTextComportable dans le fichier passé en argument.
	 * @throws IOException 
	 */
	public void saveFile(File selectedFile) throws IOException {  
		// readLine drops "\r\n" and "\r" as well as "\n", and every line is written with "\n", so
		// the file always ends with a newline and line endings become "\n".
		BufferedReader reader = new BufferedReader(new StringReader(_textComponent.getText()));   
		BufferedWriter writer = new BufferedWriter(new FileWriter(selectedFile));
		String line;   
		while ((line = reader.readLine()) != null)   {   
			writer.write(line);      
			writer.write("\n");    
		}   
		reader.close();
		writer.close();  
	}
	
	protected Writer _writer = null;
	/**
	 * Used to get an writer to log
	 */
	public Writer getWriter() {
		// Created lazily and kept, so every caller shares one Writer that appends to this
		// component.
		if (_writer==null) {
			_writer = new Writer() {
				@Override
				public void write(int b) throws IOException {
					byte[] bytes = new byte[1];
					// Only the low byte is kept, so a char above 0xFF written one at a time is not
					// preserved.
					bytes[0] = (byte) b;
					String newText = new String(bytes);
					JTextComponentActions.this.append(newText);
					// Text is in model and needs to be rendered.
					if (( newText.indexOf('\n')>-1) 
							&& (_textComponent.getSize().width != 0)
					) {
						try {
							// Scroll to the end of the text
							_textComponent.scrollRectToVisible(_textComponent.modelToView(
									_textComponent.getDocument().getLength())
							);
						} catch (javax.swing.text.BadLocationException err) {
							err.printStackTrace();
						}
					}
				}
				@Override
				public void write(char[] cbuf, int off, int len) throws IOException {
					String txt = new String(cbuf, off, len);
					JTextComponentActions.this.append(txt);
					// Text is in model and needs to be rendered.
					if ((txt.indexOf('\n')>-1) 
							&& (_textComponent.getSize().width != 0)
						) {
						try {
							// Scroll to the end of the text
							_textComponent.scrollRectToVisible(_textComponent.modelToView(
									_textComponent.getDocument().getLength())
							);
						} catch (javax.swing.text.BadLocationException err) {
							err.printStackTrace();
						}
					}
				}
				@Override
				public void flush() throws IOException {}
				@Override
				public void close() throws IOException {}
			};
		}
		return _writer;
	}
	
	protected OutputStream _outputstream = null;
	/**
	 * Used to get an outputstream to log from a string txt...
	 */
	public OutputStream getOutputStream() {
		if (_outputstream==null) {
			// Each byte becomes its own String, so multi-byte encodings written byte by byte are
			// split and garbled; whole-array writes are decoded together.
			_outputstream = new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					byte[] bytes = new byte[1];
					bytes[0] = (byte) b;
					String newText = new String(bytes);
					append(newText);
					// Text is in model and needs to be rendered.
					if (( newText.indexOf('\n')>-1) 
							&& (_textComponent.getSize().width != 0)
					) {
						try {
							// Scroll to the end of the text
							_textComponent.scrollRectToVisible(_textComponent.modelToView(
									_textComponent.getDocument().getLength())
							);
						} catch (javax.swing.text.BadLocationException err) {
							err.printStackTrace();
						}
					}
				}
				@Override
				public void write(byte[] data, int off, int len) throws IOException {
					write(Arrays.copyOfRange(data, off, off + len));
				}
				@Override
				public final void write(byte[] data) throws IOException {
					String txt = new String(data);
					append(txt);
					// Text is in model and needs to be rendered.
					if ((_textComponent.getSize().width != 0)) {
						try {
							// Scroll to the end of the text
							_textComponent.scrollRectToVisible(_textComponent.modelToView(
									_textComponent.getDocument().getLength())
							);
						} catch (javax.swing.text.BadLocationException err) {
							err.printStackTrace();
						}
					}
				}
			};
		}
		return _outputstream;
	}
}
