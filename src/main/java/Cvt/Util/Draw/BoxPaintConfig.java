/*
 * Dialog that edits a TextPaintConfiguration through a TextPaintConfigurator. Callers set the
 * configuration, preview text and preview background first. copyToCtrl then pushes all three into
 * the configurator, and copyFromCtrl writes the controls back into that same configuration object.
 */
package Cvt.Util.Draw;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Graphics.TextPaintConfiguration;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog to get the paint configuration for text
 */
public class BoxPaintConfig extends BoxDialogEX
{
	//Controls
	TextPaintConfigurator _configurator;
	
	//Datas
    TextPaintConfiguration _configuration;
    String _preview;
    Color _previewBack;

    public BoxPaintConfig(JFrame parent)
    {
        super(parent);
    }

    public BoxPaintConfig(JDialog parent)
    {
        super(parent);
    }
    
    /**
     * Picks the constructor matching the parent's concrete type; any other Window, null included,
     * yields null, so callers must check the result.
     */
    public static final BoxPaintConfig createBoxPaintConfig(Window parent)
    {
    	if (parent instanceof JFrame)
    		return new BoxPaintConfig((JFrame)parent);
    	if (parent instanceof JDialog)
    		return new BoxPaintConfig((JDialog)parent);
    	return null;
    }

    @Override
    protected void doCreate()
    {
        setTitle(ResCvt.getString("DLG_TXTPAINT_TITLE"));

        // Create
    	_configurator = new TextPaintConfigurator();

        // Layout
        JPanel tmp = new JPanel(new GridBagLayout());
        tmp.add(_configurator, new GBC(0, 0).setInsets(15, 10, 10, 10));

        classicInit(tmp);

        setResizable(false);
    }

    /**
     * Read data from controls
     *
     * @throws DialogException if data is wrong
     */
    @Override
    protected void copyFromCtrl() throws DialogException
    {
    	// The configurator fills the instance given to setConfiguration, not a copy.
    	_configurator.writeToConfig(_configuration);
        super.copyFromCtrl();
    }

    /**
     * Update controls with data
     */
    @Override
    protected void copyToCtrl()
    {
    	updateBoxFromConfiguration();
        super.copyToCtrl();
    }

    public TextPaintConfiguration getConfiguration()
    {
        return _configuration;
    }

    public void setConfiguration(TextPaintConfiguration config)
    {
        _configuration = config;
    }
    
    public void updateBoxFromConfiguration()
    {
    	// Preview text and background are set before readConfig; all three come from fields, so
    	// the setters must run before copyToCtrl calls this.
    	_configurator.setPreviewText(_preview);
    	_configurator.setPreviewBack(_previewBack);
    	_configurator.readConfig(_configuration);
    }
    
    /**
     * Set text for preview. Only first line will be taken into account
     * @param preview
     */
    public void setPreviewTxt(String preview)
    {
    	// Limit -1 keeps empty trailing parts; only element 0 is kept, e.g. "Abc\nDef" gives
    	// "Abc". A null argument throws NullPointerException.
    	String[] lines = preview.split("\n", -1);
        _preview = lines[0];
    }

    /**
     * Set background color for preview
     * @param color
     */
    public void setPreviewBackgroundColor(Color color)
    {
    	_previewBack = color;
    }
}
