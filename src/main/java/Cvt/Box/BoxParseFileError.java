package Cvt.Box;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * Boite d'erreur de lecture d'un fichier genere (par exemple le fichier d'entree d'un moteur) : le
 * message d'erreur est affiche au-dessus du fichier numerote, et la ligne designee par le message
 * (trouvee par {@link #getLineRegex()}) est surlignee et montree.
 */
public class BoxParseFileError extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private JLabel _messageLbl;
	private JTextArea _area;
	private String _message = "";
	private String _content = "";
	/** Ligne en erreur (a partir de 1), ou -1. */
	private int _errorLine = -1;

	/**
	 * @param parent la fenetre parente
	 */
	public BoxParseFileError(Window parent)
	{
		super(parent);
	}

	/**
	 * @return l'expression qui trouve le numero de ligne dans le message d'erreur
	 */
	protected String getLineRegex()
	{
		return "[Ll]ine\\s*:?\\s*([0-9]+)";
	}

	/**
	 * @return le groupe de {@link #getLineRegex()} qui contient le numero de ligne
	 */
	protected int getGroupLine()
	{
		return 1;
	}

	/**
	 * Donne le titre de la boite par sa cle de ressource.
	 */
	public void setIdTitle(String titleKey)
	{
		setTitle(ResCvt.getString(titleKey));
	}

	/**
	 * Prepare la boite : lit le fichier et cherche la ligne en erreur dans le message.
	 * @param file le fichier lu
	 * @param errorMessage le message d'erreur de la lecture
	 * @throws IOException si le fichier ne peut etre lu
	 */
	public void prepareArea(File file, String errorMessage) throws IOException
	{
		_message = errorMessage == null ? "" : errorMessage;
		// \r?\n accepts both line endings. The limit of -1 keeps trailing empty lines, so
		// numbering matches the file, including an empty last line after a final newline.
		String[] lines = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()).split("\r?\n", -1);
		StringBuilder sb = new StringBuilder();
		int width = String.valueOf(lines.length).length();
		for (int i = 0; i < lines.length; i++)
		{
			sb.append(String.format("%" + width + "d  ", i + 1));
			sb.append(lines[i]);
			if (i < lines.length - 1)
				sb.append('\n');
		}
		_content = sb.toString();
		_errorLine = -1;
		Matcher m = Pattern.compile(getLineRegex(), Pattern.MULTILINE).matcher(_message);
		if (m.find())
		{
			try
			{
				// A number too large for int, or a missing group, leaves no line to highlight.
				_errorLine = Integer.parseInt(m.group(getGroupLine()));
			}
			catch (RuntimeException e)
			{
				_errorLine = -1;
			}
		}
		// If the box is already built, show the new content now.
		if (_area != null)
			copyToCtrl();
	}

	@Override
	protected void doCreate()
	{
		_messageLbl = new JLabel();
		_messageLbl.setBorder(new EmptyBorder(5, 5, 5, 5));
		_messageLbl.setForeground(Color.RED.darker());
		_area = new JTextArea(20, 80);
		_area.setEditable(false);
		_area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, _area.getFont().getSize()));
		JScrollPane scroll = new JScrollPane(_area);
		scroll.setPreferredSize(new Dimension(700, 400));
		_root.add(_messageLbl, BorderLayout.NORTH);
		_root.add(scroll, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, false);
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// The label renders HTML, so & and < are escaped to show literally, & first so the
		// entities made for < are not escaped again. Newlines become line breaks.
		_messageLbl.setText("<html>" + _message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
		_area.setText(_content);
		_area.getHighlighter().removeAllHighlights();
		_area.setCaretPosition(0);
		// A line number outside the file highlights nothing and leaves the view at the top.
		if (_errorLine > 0 && _errorLine <= _area.getLineCount())
		{
			try
			{
				int start = _area.getLineStartOffset(_errorLine - 1);
				int end = _area.getLineEndOffset(_errorLine - 1);
				_area.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(Color.PINK));
				final int caret = start;
				// Deferred so scrolling happens after the area is laid out. Before that
				// modelToView2D can give null or a useless rectangle.
				SwingUtilities.invokeLater(() -> {
					_area.setCaretPosition(caret);
					try
					{
						java.awt.geom.Rectangle2D r = _area.modelToView2D(caret);
						if (r != null)
							_area.scrollRectToVisible(r.getBounds());
					}
					catch (BadLocationException e)
					{
						_area.setCaretPosition(0);
					}
				});
			}
			catch (BadLocationException e)
			{
				_area.setCaretPosition(0);
			}
		}
	}
}
