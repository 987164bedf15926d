package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * <p>Description: Chemin d'un fichier restreint a un repertoire racine. La valeur de l'option est
 * le chemin relatif a la racine, precede du separateur (par exemple "/.models/EmptyBloc.jpp") ; le
 * bouton "..." choisit un fichier sous la racine, avec le filtre donne.</p>
 */
public class OptionItemRestrictedPath extends OptionItemFieldString
{
	/** Repertoire racine des fichiers acceptes. */
	protected final String _rootPath;
	/** Filtre des fichiers proposes, ou null. */
	protected final FileFilter _filter;
	protected JButton _find;

	/**
	 * @param rootPath le repertoire racine
	 * @param filter le filtre des fichiers proposes (null : tous)
	 */
	public OptionItemRestrictedPath(String ongletName, int optionType, String labelName, String key, String id, String rootPath, FileFilter filter)
	{
		super(ongletName, optionType, labelName, key, id);
		_rootPath = rootPath;
		_filter = filter;
	}

	@Override
	public void initPanel()
	{
		_optionComponent = new CvtJTextField(20);
		_find = new JButton("...");
		// The square button is as tall as the text field.
		_find.setPreferredSize(new Dimension(25, 25));
		_find.addActionListener(e -> chooseFile());
		JPanel droite = new CvtJPanel();
		droite.setBorder(new EmptyBorder(0, 0, 0, 0));
		droite.add(_optionComponent, new GBC(0, 0).setFill(GBC.BOTH).setAnchor(GBC.WEST));
		droite.add(_find, new GBC(1, 0).setFill(GBC.VERTICAL).setWeight(0, 0).setAnchor(GBC.EAST));
		// The text field and its button are placed as one component to the right of the label.
		initPanel(droite);
	}

	/**
	 * Choix d'un fichier sous la racine ; un fichier hors de la racine est refuse.
	 */
	private void chooseFile()
	{
		File root = new File(_rootPath);
		JFileChooser chooser = new JFileChooser(root);
		if (_filter != null)
			chooser.setFileFilter(_filter);
		// The current value is resolved under the root to preselect it in the chooser; a file that
		// does not exist is not preselected.
		File current = toFile(((JTextField) _optionComponent).getText());
		if (current != null && current.exists())
			chooser.setSelectedFile(current);
		if (chooser.showOpenDialog(_optionComponent) != JFileChooser.APPROVE_OPTION)
			return;
		// The chooser can navigate outside the root, so the chosen file is checked here and
		// refused if it is not below it.
		String relative = toRelative(chooser.getSelectedFile());
		if (relative == null)
		{
			Util.Swing.CvtOptionPane.showErrorDialog(_optionComponent, ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", _rootPath));
			return;
		}
		((JTextField) _optionComponent).setText(relative);
	}

	/**
	 * @return le fichier designe par une valeur relative a la racine, ou null
	 */
	private File toFile(String relative)
	{
		if (relative == null || relative.trim().isEmpty())
			return null;
		// File(parent, child) joins the two parts, so a value that starts with the separator still
		// resolves under the root. Example: root "/data" with "/.models/EmptyBloc.jpp" gives
		// "/data/.models/EmptyBloc.jpp".
		return new File(_rootPath, relative.trim());
	}

	/**
	 * @return le chemin du fichier relatif a la racine, precede du separateur, ou null s'il n'est pas sous la racine
	 */
	private String toRelative(File file)
	{
		try
		{
			// Canonical paths resolve ".." and links, so a value such as "/../other/x" falls
			// outside the root.
			String root = new File(_rootPath).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Adding the separator stops "/data2/x" from passing for root "/data". The root itself
			// is refused.
			if (!path.startsWith(root + File.separator))
				return null;
			// Keeps the leading separator: "/data/.models/a.jpp" gives "/.models/a.jpp".
			return path.substring(root.length());
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the root.
			return null;
		}
	}

	@Override
	public void verify() throws DialogException
	{
		File f = toFile(((JTextField) _optionComponent).getText());
		// An empty value fails. The file does not have to exist; only the root and the filter are
		// checked.
		if (f == null || toRelative(f) == null)
			throw new DialogException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", ((JTextField) _optionComponent).getText()), _optionComponent);
		// The filter is applied only to an existing regular file.
		if (_filter != null && f.isFile() && !_filter.accept(f))
			throw new DialogException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", f.getPath()), _optionComponent);
	}
}
