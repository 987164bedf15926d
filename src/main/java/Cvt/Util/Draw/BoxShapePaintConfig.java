/*
 * Dialog that edits a ShapePaintConfiguration through a ShapePaintConfigurator, with optional
 * round-rectangle support. The configurator works on a clone, and only copyFromCtrl adopts its
 * result.
 */
package Cvt.Util.Draw;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Dialog to get shape props for paint configuration
 */
public class BoxShapePaintConfig extends BoxDialogEX
{
    private ShapePaintConfigurator _configurator;
    private ShapePaintConfiguration _configuration;
    private boolean _canUseRoundRect = true;

    public BoxShapePaintConfig(Window parent)
    {
        super(parent);
    }

    @Override
    public String getTitle()
    {
        return ResCvt.getString("DLG_SHAPEPAINT_TITLE");
    }

    @Override
    protected void doCreate()
    {
        // The flag is read here at creation, so setCanUseRoundRect must be called before doCreate
        // runs to affect the constructor.
        _configurator = new ShapePaintConfigurator(_canUseRoundRect);

        GBC gbcLine;

        // Layout
        JPanel tmp = new JPanel(new GridBagLayout());
        gbcLine = new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100.0, 100.0).setInsets(5);
        tmp.add(_configurator, gbcLine);

        classicInit(tmp);

        setResizable(false);
    }

    @Override
    protected void copyToCtrl()
    {
        // Requires setConfiguration to have run, or this throws NullPointerException. Edits go to
        // the clone, so the caller's object stays untouched if the dialog is cancelled.
        _configurator._configuration = _configuration.clone();
        _configurator.copyToCtrl();
        _configurator.setCanUseRoundRect(_canUseRoundRect);
        super.copyToCtrl();
    }

    @Override
    protected void copyFromCtrl() throws DialogException
    {
        _configurator.copyFromCtrl();
        // Replaces the held reference, so getConfiguration then returns the configurator's
        // instance rather than the one given to setConfiguration.
        _configuration = _configurator._configuration;
        super.copyFromCtrl();
    }

    public ShapePaintConfiguration getConfiguration()
    {
        return _configuration;
    }

    public void setConfiguration(ShapePaintConfiguration config)
    {
        _configuration = config;
    }

    public void setCanUseRoundRect(boolean canUseRoundRect) {
        _canUseRoundRect = canUseRoundRect;
    }
}
