/*
 * Path option: a text field paired with a button that opens a file chooser and writes the chosen
 * file's absolute path into the field. Value handling comes from OptionItemFieldString, and
 * properties are handled by a PropertyUtilityPath of type CMD.
 */
package Cvt.Option;

import Util.File.FileChooserUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class OptionItemPath extends OptionItemFieldString
	{
	protected JButton _find;


	public OptionItemPath(String ongletName, int optionType, String labelName, String key, String id)
		{
		super(ongletName,optionType, labelName, key, id);
		}

	@Override
	public void initPanel()
		{
		_optionComponent = new CvtJTextField(20);
		_find = new JButton("...");
		// Fixed 25x25 size keeps the button small beside the field.
		_find.setPreferredSize(new Dimension(25, 25));
		setListenerOnFindButton();
		JPanel droite = new CvtJPanel();
		droite.setBorder(new EmptyBorder(0, 0, 0, 0));

		droite.add(_optionComponent, new GBC(0, 0).setFill(GBC.BOTH).setAnchor(GBC.WEST));

		droite.add(_find, new GBC(1, 0).setFill(GBC.VERTICAL).setWeight(0, 0).setAnchor(GBC.EAST));

		initPanel(droite);
		}

	protected void setListenerOnFindButton()
		{
		_find.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent e)
				{
				// The chooser opens only when an option provider is set and it returns tools for
				// this option type; otherwise the click does nothing.
				if (_optionProvider == null)return;
				if (_optionProvider.getOptionsTools(_optionType) == null)return;

				File file = FileChooserUtility.chooserOpenFile(_optionComponent, null, null);
				// A null file, as when the chooser is cancelled, leaves the field unchanged.
				if (file != null)
					(((JTextField)_optionComponent))
					.setText(file.getAbsolutePath());
				}
			});

		}

	@Override
	protected PropertyUtility createPropertyUtility()
		{
		return new PropertyUtilityPath(this,true, PropertyUtilityPath.PathType.CMD, false);
		}
	
	}
