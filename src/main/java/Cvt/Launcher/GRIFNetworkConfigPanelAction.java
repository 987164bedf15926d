/*
 * Opens the network configuration dialog over the shared setup properties and writes the result to
 * disk. configure snapshots the properties and calls editNetConfig. editNetConfig fills a
 * GRIFNetworkConfigPanel from the properties, shows it modally, writes the edited values back and
 * saves them. Whenever editNetConfig reports false, configure restores and re-saves the snapshot.
 */
package Cvt.Launcher;

import Cvt.Box.DefaultBoxDialogEx;

import Util.Bean.Password;
import Util.Logging.Loggeur;
import Util.Network.ProxyMode;
import Util.Swing.CvtOptionPane;

import java.io.IOException;
import java.util.Properties;

public class GRIFNetworkConfigPanelAction {

    public static void configure(){
        GRIFSetup __setup = GRIFSetup.getInstance();
        Properties oldProps = new Properties();
        // This is a copy, not a reference. editNetConfig edits the live object, and initConfig
        // clears the live object before putting the snapshot back, so a shared object would lose
        // every entry.
        oldProps.putAll(__setup.getProperties());
        if(!editNetConfig(__setup)){
            __setup.initConfig(oldProps);
        }
    }


    private static boolean editNetConfig(GRIFSetup setup) {

        final Properties setupProperties = setup.getProperties();

        GRIFNetworkConfigPanel panel = new GRIFNetworkConfigPanel();
        // Missing keys fall back to defaults. A stored mode that is not a ProxyMode name, or a
        // port that is not an integer, throws here before the dialog opens.
        panel.mode = ProxyMode.valueOf(setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_MODE, ProxyMode.JAVA.name()));
        panel.useProxy = Boolean.valueOf(setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_USE_PROXY, Boolean.FALSE.toString()));
        panel.address = setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_ADD, "192.168.0.1");
        panel.port = Integer.valueOf(setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_PORT, "80"));
        panel.login = setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_LOGIN, "login");
        panel.password = Password.fromStorage(setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_PASS, ""));
        panel.updateSite = setupProperties.getProperty(GRIFSetup.OPTION_NETWORK_UPDATE_WEBSITE,"https://download.vendor.example");

        DefaultBoxDialogEx box = new DefaultBoxDialogEx(null, panel);
        // When DoModal returns false, no property has been changed yet.
        if (!box.DoModal()) {
            return false;
        }

        // set setup props
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_MODE, panel.mode.name());
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_USE_PROXY, String.valueOf(panel.useProxy));
        // Address, port, login and password are written even when the proxy is off. copyFromCtrl
        // then left them as loaded, so the stored values survive.
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_PROXY_ADD, panel.address);
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_PROXY_PORT, String.valueOf(panel.port));
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_PROXY_LOGIN,panel.login);
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_PROXY_PASS, panel.password.getPasswordForStorage());
        setupProperties.setProperty(GRIFSetup.OPTION_NETWORK_UPDATE_WEBSITE,panel.updateSite);

        //and save it in hard drive
        try {
            setup.saveProperties();
        } catch (IOException e) {
            Loggeur.log(e);
            CvtOptionPane.showErrorDialog(null, e.getMessage());
            return false;
        }
        // applyForAll comes from the panel's superclass. The copy's result is not checked, so true
        // is returned even if the copy fails.
        if (panel.applyForAll) {
            setup.copyUserPropertiesInInstall(false);
        }
        return true;
    }


}
