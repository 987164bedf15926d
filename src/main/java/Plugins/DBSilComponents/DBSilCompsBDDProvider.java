/*
 * Keeps the SIL components database path and connection flag as string application options, and
 * hands out database panels from the shared panel manager. Every read and write goes through
 * getProperty or setProperty. These join the key and id with '$' into one option name, then use
 * either the options given to setOptions or the plugin singleton's options.
 */
package Plugins.DBSilComponents;

import Cvt.Appl;
import Cvt.ApplProperties;

import Plugins.DBSilComponents.Box.DBSilCompsPanelBDDMng;

import SIL.BDD.BDDProvider;
import SIL.BDD.SPanelBDD;

public class DBSilCompsBDDProvider implements BDDProvider {

    /**
     * When non-null, replaces the plugin singleton's options for every read and write.
     */
    private ApplProperties _cachedProps;

    @Override
    public String getBDDCurrentPath() {
        return getProperty(DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CURRENT_PATH);
    }

    @Override
    public void setBDDCurrentPath(String path) {
        setProperty(DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CURRENT_PATH, path);
    }

    @Override
    public boolean isBDDConnected() {
        // Boolean.valueOf gives false for a null or any value other than "true" (ignoring case),
        // so an unset flag reads as disconnected.
        return Boolean.valueOf(getProperty(DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CONNECTED));
    }

    @Override
    public void setBDDConnected(boolean connected) {
        setProperty(DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CONNECTED, connected);
    }

    @Override
    public SPanelBDD getBDDPanel(Appl appl, String panelID) {
        return DBSilCompsPanelBDDMng.getPanelBDDMng().getPanel(appl, panelID);
    }

    @Override
    public String getProperty(String key, String id) {
        return getOptions().getProperty(key + "$" + id);
    }

    @Override
    public void setProperty(String key, String id, Object obj) {
        // Values are stored as text; for example, setBDDConnected(true) stores "true", which
        // isBDDConnected parses back.
        getOptions().setProperty(key + "$" + id, String.valueOf(obj));
    }
    
    private ApplProperties getOptions(){
        if (_cachedProps != null) 
            return _cachedProps;
        return DBSilCompsPlugin.getInstance().getOptions();
    }

    public void setOptions(ApplProperties cachedOptions) {
        _cachedProps = cachedOptions;
    }

    @Override
    public BDDProvider.Mode getMode() {
        return BDDProvider.Mode.MULTI;
    }
    
}
