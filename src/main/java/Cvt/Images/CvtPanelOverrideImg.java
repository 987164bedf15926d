/*
 * Builds a one-row panel: an override checkbox, a label showing the chosen image's name, a " ... "
 * button that opens the document's image selector, and optional zoom-percentage controls.
 * setLabelRessourceKey and setDisplayZoomCtrls must be called before doCreate, which reads them,
 * and setImage needs the checkbox that doCreate creates. init must supply the document and command
 * array before the button is used. Each effective selector command is appended to that array and
 * its selected image becomes the panel image. Unchecking the box clears the image, and checking it
 * with no image opens the selector at once.
 */
package Cvt.Images;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialog;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for managed composed of : (checkbox)override image(label) (image selector button).
 */
public class CvtPanelOverrideImg extends CvtJPanel {
	
	private Document _doc;          // Le document
	
	/**
	 * Receives each image-list command that had an effect; this panel only adds to it.
	 */
	private CmdArray _cmdListModif; 
	private DocImage _image;
	private JLabel _imgNameLabel;
	private JButton _selectImgButton;   // bouton pour choisir une image
	private String _overrideImgLblKey;
	private JCheckBox _overrideImgCheckBox;
	
	/**
	 * Must be set before doCreate; when false the zoom label, unit label and field stay null and
	 * are never touched.
	 */
	private boolean _showZoomCtrls = false;
	
	private JLabel _imgZoomLbl;
	private JLabel _imgZoomUnitLbl;
	public JTextField _zoomCtrl;
	
	public CvtPanelOverrideImg()
    {
		super(new GridBagLayout());
    }
	
	
	
	/**
	 * Set the ressourcekey for the label override image.
	 * 
	 * @param keyTxt the new label ressource key
	 */
	public void setLabelRessourceKey(String keyTxt)
	{
		_overrideImgLblKey = keyTxt;
	}
	
	/**
	 * Set to true to display controls to manage the image zoom level.
	 * 
	 * @param withZoom the new display zoom ctrls
	 */
	public void setDisplayZoomCtrls(boolean withZoom)
	{
		_showZoomCtrls = withZoom;
	}
	
	/**
	 * Inits the panel with a document and a command array.
	 * 
	 * @param doc the document
	 * @param cmds the cmds
	 */
	public final void init(Document doc, CmdArray cmds)
	{
		_doc = doc;
		_cmdListModif = cmds;
	}
	
	/**
	 * Sets the image.
	 * 
	 * @param image the new image
	 */
	public final void setImage(DocImage image)
	{
		this._image = image;
		// When this changes the checkbox state, the change listener also fires, so enabling is
		// done twice before updateFromImage refreshes the label and icon.
		_overrideImgCheckBox.setSelected(_image!=null);
		updateFromImage();
	}
	
	/**
	 * Returns the image.
	 * 
	 * @return the image
	 */
	public final DocImage getImage()
	{
		return _image;
	}
	
	/**
	 * Returns the image zoom.
	 * 
	 * @return the zoom
	 */
	public final double getZoom()
	{
		if (_showZoomCtrls)
		{
			// The field holds a percentage, so "150" gives 1.5; text that is not a number makes
			// parseDouble throw NumberFormatException.
			return Double.parseDouble(_zoomCtrl.getText())/100.0;
		}
		return 1.0;
	}
	
	/**
	 * Sets the zoom.
	 * 
	 * @param zoom the new zoom
	 */
	public final void setZoom(double zoom)
	{
		if (_showZoomCtrls)
		{
			// Stores the factor as a percentage, so 0.5 shows as "50.0".
			_zoomCtrl.setText(String.valueOf(zoom*100.0));
		}
	}
	
	public void doCreate()
	{
		// The label text comes from the resource key, so setLabelRessourceKey has to be called
		// first.
		_overrideImgCheckBox = new JCheckBox(ResCvt.getString(_overrideImgLblKey));
		_imgNameLabel = new CvtJLabel((_image == null) ? "" : _image.getUserKey());
		
		_selectImgButton = new JButton(" ... ");
		_selectImgButton.setBorder(BorderFactory.createEtchedBorder());
		_selectImgButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The nearest BoxDialog ancestor becomes the selector's parent; the command uses
				// its JDialog constructor because that parent is not a JFrame, and passing the
				// current image preselects it.
				CmdImagesListChange cmd = new CmdImagesListChange(_doc, (JDialog)SwingUtilities.getAncestorOfClass(BoxDialog.class, CvtPanelOverrideImg.this));
				cmd.setSelectedImage(_image);
				cmd.firstdo();
				// A cancelled selector leaves nothing to record or apply.
				if (cmd.noEffect())
				{
					return;
				}
				else
				{
					_cmdListModif.add(cmd);
					// If the selector returns no selection, the previous image is kept.
					if (cmd.getSelectedImage() != null)
					{
						_image = cmd.getSelectedImage();
						updateFromImage();
					}
				}
			}
		});

		_overrideImgCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_overrideImgCheckBox.isSelected() && _image == null)
				{
					// Checking the box with no image opens the selector immediately; doClick(0)
					// runs the button's action listener without a visible press delay.
					_selectImgButton.doClick(0);
				}
			}
		});
		
		
		_overrideImgCheckBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				boolean select = _overrideImgCheckBox.isSelected();
				if (_showZoomCtrls)
				{
					_imgZoomLbl.setEnabled(select);
					_imgZoomUnitLbl.setEnabled(select);
					_zoomCtrl.setEnabled(select);
				}
				_imgNameLabel.setEnabled(select);
				_selectImgButton.setEnabled(select);
				// Unchecking drops the image, so getImage returns null afterwards.
				if(!select)
				{
					_image = null;
					updateFromImage();
				}
			}
		});
		
		if (_showZoomCtrls)
		{
			_imgZoomLbl = new CvtJLabel(ResCvt.getString("DLG_EDIT_PANEL_ZOOM_IMG"));
			_imgZoomUnitLbl = new CvtJLabel(ResCvt.getString("DLG_EDIT_PANEL_ZOOM_IMG_UNIT"));
			_zoomCtrl = new CvtJTextField(4);
		}
		
		// Layout
		int x = 0;
		add(_overrideImgCheckBox, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0.0, 0));
		add(_imgNameLabel,        new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0.0, 0));
		add(_selectImgButton,     new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0.0, 0));
		if (_showZoomCtrls)
		{
			add(_imgZoomLbl,      new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5,2,5,2).setWeight(0.0, 0));
			add(_zoomCtrl,        new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5,2,5,2).setWeight(0.0, 0));
			// The large weight on the last component takes all spare width, keeping the controls
			// packed to the left.
			add(_imgZoomUnitLbl,  new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5,2,5,2).setWeight(100.0, 0));
		}
		
		// With an image, this selection fires the change listener, which enables the label, button
		// and zoom controls.
		_overrideImgCheckBox.setSelected(_image != null);
		if(_image!=null)
		{
			_selectImgButton.setIcon(_image.getImageIcon(null, 30, 30));
			_selectImgButton.setText("");
		}
	}
	
	/**
	 * Syncs enabled state with the checkbox and shows either the placeholder text or the name plus
	 * a 30x30 icon; validate re-lays out because the button size changes.
	 */
	private void updateFromImage()
	{
		boolean select = _overrideImgCheckBox.isSelected();
		if (_showZoomCtrls)
		{
			_imgZoomLbl.setEnabled(select);
			_imgZoomUnitLbl.setEnabled(select);
			_zoomCtrl.setEnabled(select);
		}
		_selectImgButton.setEnabled(select);
		_imgNameLabel.setEnabled(select);
		if(_image==null)
		{
			_selectImgButton.setText(" ... ");
			_selectImgButton.setIcon(null);
			_imgNameLabel.setText("");
		}
		else
		{
			_imgNameLabel.setText(_image.getUserKey());
			_selectImgButton.setIcon(_image.getImageIcon(null, 30, 30));
			_selectImgButton.setText("");
		}
		validate();
	}
	
	
	/**
	 * Returns the JCheckbox.
	 * 
	 * @return the JCheckbox
	 */
	public JCheckBox getOverrideImgCheckBox()
	{
		return _overrideImgCheckBox;
	}
}
