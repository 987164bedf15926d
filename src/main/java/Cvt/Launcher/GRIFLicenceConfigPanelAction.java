package Cvt.Launcher;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;

import Util.Appl.Application;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.IOException;
import java.util.Properties;

public class GRIFLicenceConfigPanelAction {

    /**
     * Open dialog for the config and restart the appplication if needed.
     * 
     * @param appl
     * @param fromLauncher configuration for grif launcher
     */
    public static void changeConfigRestart(Application appl, boolean fromLauncher) {

        // retrieve current properties
        GRIFSetup setup = GRIFSetup.getInstance(fromLauncher);
        // Takes a copy of the properties before editing, because the editor writes into the live
        // setup properties and they must be restorable on cancel or on a failed save.
        Properties oldProps = new Properties();
        oldProps.putAll(setup.getProperties());

        if (!editHaspConfig(appl, setup, fromLauncher)) {
            // On remet les anciennes proprietes
            setup.initConfig(oldProps, fromLauncher);
            return;
        }

        // No restart is done from the launcher or when there is no application. Note that
        // editHaspConfig has already called appl.getFrame(), so a null appl fails earlier.
        if (null == appl || fromLauncher) {
            return;
        }

        // Le redemarrage est requis
        if (appl instanceof Appl) {
            Appl cvt = (Appl) appl;
            // A restart is needed for the new licence settings to take effect. Only an Appl
            // instance can restart.
            Appl.restart(cvt, true);
        }

    }

    private static boolean editHaspConfig(Application appl, GRIFSetup setup, boolean fromLauncher) {

        Properties setupProperties = setup.getProperties();
        boolean netHasp = Boolean.parseBoolean(setupProperties.getProperty("Options.Netkey"));
        boolean netHaspAuto = Boolean.parseBoolean(setupProperties.getProperty("Options.NetIpAuto"));
        String netHaspIp = setupProperties.getProperty("Options.NetIp");
        String licenceType = setupProperties.getProperty("Options.LicenceType",
                GRIFSetup.LicenceType.PACKAGE.name());
        GRIFLicenceConfigPanel panel = new GRIFLicenceConfigPanel();

        // init by hasp option properties
        panel.netHasp = netHasp;
        panel.licenseAuto = netHaspAuto;
        panel.licenseIp = netHaspIp;
        // valueOf throws IllegalArgumentException if the stored licence type is not a LicenceType
        // constant name.
        panel.licenceType = GRIFSetup.LicenceType.valueOf(licenceType);

        DefaultBoxDialogEx box = new DefaultBoxDialogEx(appl.getFrame(), panel);
        if (!box.DoModal()) {
            // Les nouvelles proprietes ne sont pas utilisees (on remet les anciennes)
            return false;
        }

        // These properties are changed only after the dialog is confirmed. A cancel leaves them
        // untouched.
        setupProperties.setProperty("Options.Netkey", String.valueOf(panel.netHasp));
        setupProperties.setProperty("Options.NetIpAuto", String.valueOf(panel.licenseAuto));
        // setProperty throws NullPointerException if the panel's licenseIp is null.
        setupProperties.setProperty("Options.NetIp", panel.licenseIp);
        setupProperties.setProperty("Options.LicenceType", panel.licenceType.name());

        try {
            // Sauvegarde de la nouvelle configutaiton utilisateur
            setup.saveProperties(fromLauncher);

        } catch (IOException e1) {
            Loggeur.log(e1);
            CvtOptionPane.showErrorDialog(null, e1.getMessage());
            // Les nouvelles proprietes ne sont pas enregistre on remet les anciennes
            return false;
        }

        // The user save has already succeeded at this point, so the install copy is made only
        // after a successful user save.
        if (panel.applyForAll) {
            // les nouvelles proprietes sont copiees dans la configuration d'installation
            setup.copyUserPropertiesInInstall(fromLauncher);
        }

        return true;
    }

}
