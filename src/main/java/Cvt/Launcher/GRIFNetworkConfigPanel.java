/*
 * Builds the network options panel of a configuration dialog and moves proxy settings between its
 * public fields and its Swing controls. copyToCtrl fills the controls from the fields and
 * copyFromCtrl reads them back, so callers set the fields before the panel is shown and read them
 * afterwards. The search button runs automatic proxy detection for the update site on a background
 * thread. The detected settings are applied to the controls on the event thread, and messages
 * logged for ProxyAutoDetec appear in a log area that starts hidden. doCreate creates every
 * control, so it must run before either copy method.
 */
package Cvt.Launcher;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Bean.Password;
import Util.Exception.DialogException;
import Util.Logging.ILogger;
import Util.Logging.Loggeur;
import Util.Network.AutoDetect.ProxyAutoDetec;
import Util.Network.AutoDetect.ResProxy;
import Util.Network.ProxyCfg;
import Util.Network.ProxyMode;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;
import Util.Swing.ToolBarButtonUtils;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class GRIFNetworkConfigPanel extends GRIFConfigPanel {

    /**
     * The public fields are the panel's model, each paired with the control declared after it; in
     * this class only copyFromCtrl assigns them.
     */
    public ProxyMode mode;
    private JComboBoxForEnum _modeCtrl;
    public boolean useProxy;
    private JCheckBox _useProxyCtrl;
    private JPanel _useProxyPanel;
    public String address;
    private CvtJTextField _addressCtrl;
    public int port;
    private CvtJTextField _portCtrl;
    public String login;
    private CvtJTextField _loginCtrl;
    public Password password;
    private JPasswordField _passwordCtrl;
    public String updateSite;
    private CvtJTextField _updateSiteCtrl;
    /**
     * The loading panel and the search button share one grid cell, and showSearchButton and
     * hideSearchButton keep only one of them visible.
     */
    private CvtJPanel _loadingProxyPanel;
    private JButton _searchProxiesButton;
    private JTextArea _logArea;
    private CvtJPanel _logProxyPanel;

    @Override
    public void copyToCtrl() {
        super.copyToCtrl();
        _modeCtrl.setSelectedItem(mode);
        _useProxyCtrl.setSelected(useProxy);
        _addressCtrl.setText(address);
        // The port is shown as decimal text, for example 8080 becomes "8080".
        _portCtrl.setText(String.valueOf(port));
        _loginCtrl.setText(login);
        _passwordCtrl.setText(password.getPassword());
        _updateSiteCtrl.setText(updateSite);

        // This runs last so that it sees the checkbox state just restored from useProxy.
        updateProxyPanel();
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        mode = (ProxyMode) _modeCtrl.getSelectedItem();
        // The proxy counts as used only in MANUAL mode: a ticked checkbox with mode JAVA still
        // gives useProxy false.
        useProxy = _useProxyCtrl.isSelected() && mode == ProxyMode.MANUAL;
        // When the proxy is off, address, port, login and password keep their previous values, and
        // anything typed in those fields is not read.
        if(useProxy) {
            address = _addressCtrl.getText();
            // The long returned by getLong is narrowed to int by the cast.
            port = (int)_portCtrl.getLong();
            login = _loginCtrl.getText();
            password = Password.fromPlain(_passwordCtrl.getPassword());
        }
        updateSite = _updateSiteCtrl.getText();
    }

    /**
     * Enables the proxy panel only in MANUAL mode and, in that mode, fires the checkbox again
     * without changing its final state.
     */
    private void updateProxyPanel() {
        final ProxyMode m = (ProxyMode) _modeCtrl.getSelectedItem();
        _useProxyPanel.setEnabled(m == ProxyMode.MANUAL);
        if(m == ProxyMode.MANUAL) {
            // The flip is undone by doClick(0), which toggles the selection back and fires the
            // checkbox's action listeners, so a ticked box ends ticked but its listeners run
            // again.
            _useProxyCtrl.setSelected(!_useProxyCtrl.isSelected());
            _useProxyCtrl.doClick(0);
        }
    }

    @Override
    public void doCreate() {
        JLabel modeLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_MODE"));
        modeLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_MODE_TOOLTIP"));
        
        // Every ProxyMode constant is offered, and each selection change calls updateProxyPanel.
        _modeCtrl = new JComboBoxForEnum(ProxyMode.values());
        _modeCtrl.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateProxyPanel();
            }
        });

        _useProxyPanel = createProxyPanel();

        JLabel siteLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_UPDATE_WEBSITE"));
        siteLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_UPDATE_WEBSITE_TOOLTIP"));

        _updateSiteCtrl = new CvtJTextField();
        _updateSiteCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_UPDATE_WEBSITE_TOOLTIP"));

        // The rows are: 0 for the mode, the search or loading cell and the log toggle; 1 for the
        // log panel; 2 for the proxy panel; 3 for the update site; 4 for the panel from
        // createConfigPanel. gridy advances after the last cell of each row.
        int gridy = 0;
        this.add(modeLbl, new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        this.add(_modeCtrl, new GBC(1, gridy).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        this.add(createSearchProxyButton(), new GBC(2, gridy).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        // This shares the search button's cell. The loading panel starts hidden, so only the
        // button shows at first.
        this.add(createLoadingPanel(), new GBC(2, gridy).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        JCheckBox displayLogArea = new JCheckBox(ResProxy.getString("DISPLAY_LOG"));
        displayLogArea.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This toggles visibility instead of reading the checkbox. It stays in step only
                // because both start off: the box unticked and the panel hidden.
                _logProxyPanel.setVisible(!_logProxyPanel.isVisible());
                packParentBox();
            }
        });
        this.add(displayLogArea, new GBC(3, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        // This is the only row with vertical weight, so extra height goes to the log area when it
        // is visible.
        this.add(displayLoggerPanel(), new GBC(0, gridy++, 4, 1).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
        this.add(_useProxyPanel, new GBC(0, gridy++, 4, 1).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.BOTH).setWeight(100, 0));
        this.add(siteLbl, new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        this.add(_updateSiteCtrl, new GBC(1, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

        this.add(createConfigPanel(), new GBC(0, gridy++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
    }
    /**
     * Applies a detection result to the controls only; the public fields change when copyFromCtrl
     * runs. A non-null cfg switches to MANUAL with its address and port, for example port 3128
     * shows "3128". A null cfg falls back to JAVA with the proxy unticked.
     */
    private void configureProxyPanel(ProxyCfg cfg) {
        if (cfg != null) {
            _modeCtrl.setSelectedItem(ProxyMode.MANUAL);
            _useProxyCtrl.setSelected(cfg.isUseProxy());
            _addressCtrl.setText(cfg.getProxyAddress());
            _portCtrl.setText(String.valueOf(cfg.getProxyPort()));
            // Credentials are copied only as a pair. If either one is null, both fields are
            // cleared so values from an earlier result do not remain.
            if(cfg.getLogin() != null && cfg.getPassword() != null) {
                _loginCtrl.setText(cfg.getLogin());
                _passwordCtrl.setText(cfg.getPassword());
            }else{
                _loginCtrl.setText("");
                _passwordCtrl.setText("");
            }
        }else{
            _modeCtrl.setSelectedItem(ProxyMode.JAVA);
            _useProxyCtrl.setSelected(false);
        }
        // This runs after the mode change so the panel's enabled state matches the new mode and
        // the checkbox listeners fire.
        updateProxyPanel();
    }
    /**
     * Restores the idle state after a search. hideSearchButton is its mirror and is called before
     * the search thread starts.
     */
    private void showSearchButton(){
        _searchProxiesButton.setVisible(true);
        _loadingProxyPanel.setVisible(false);
        _modeCtrl.setEnabled(true);
        _updateSiteCtrl.setEnabled(true);
    }
    private void hideSearchButton(){
        _searchProxiesButton.setVisible(false);
        _loadingProxyPanel.setVisible(true);
        // The mode and the update site are locked during a search, so the URL the background
        // thread reads and the mode its result sets cannot be changed meanwhile.
        _modeCtrl.setEnabled(false);
        _updateSiteCtrl.setEnabled(false);
    }

    /**
     * Builds the log panel, which starts hidden and is shown or hidden by the log checkbox in
     * doCreate.
     */
    private CvtJPanel displayLoggerPanel(){
        _logArea = new JTextArea(5,10);
        _logArea.setEditable(false);
        // This is called after _logArea is created because the registered logger appends to it.
        initLogger();
        _logProxyPanel = new CvtJPanel();
        _logProxyPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(ResProxy.getString("LOG_PANEL_TITLE")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        _logProxyPanel.add(new JScrollPane(_logArea), new GBC(0,0).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHWEST).setWeight(1000, 1000));
        _logProxyPanel.setVisible(false);
        return _logProxyPanel;
    }

    private void initLogger(){
        // Messages logged for ProxyAutoDetec are also sent to this panel's log area; the
        // registration is made each time doCreate builds the panel.
        Loggeur.setAdditionalLogger(ProxyAutoDetec.class, new ILogger() {
            @Override
            public void log(Level level, String msg) {
                // One line per message, for example "INFO<tab>message", added on the event thread.
                SwingUtilities.invokeLater(() -> _logArea.append(level+"\t"+msg+"\n"));
            }
        });
    }

    private CvtJPanel createLoadingPanel(){
        _loadingProxyPanel = new CvtJPanel();
        JLabel searchingLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_SEARCHING_PROXY"));
        searchingLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_SEARCHING_PROXY_TOOLTIP"));
        // The loading icon is rescaled to 20 by 20 pixels to sit beside the label.
        ImageIcon imageIcon = new ImageIcon(ResIcon.getIcon("LOADING_GIF").getImage().getScaledInstance(20, 20, Image.SCALE_DEFAULT));
        searchingLbl.setIcon(imageIcon);
        _loadingProxyPanel.add(searchingLbl, new GBC(0,0));
        _loadingProxyPanel.setVisible(false);
        return _loadingProxyPanel;
    }

    private JButton createSearchProxyButton(){
        _searchProxiesButton = new JButton();
        _searchProxiesButton.setToolTipText(ResProxy.getString("SEARCH"));
        _searchProxiesButton.setIcon(ResIcon.getIcon("MAGNIFYING_GLASS"));
        ToolBarButtonUtils.configureSize(_searchProxiesButton);
        _searchProxiesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only an empty string is rejected; text made only of spaces still starts a
                // search.
                if(!_updateSiteCtrl.getText().isEmpty()) {
                    hideSearchButton();
                    // The search runs on its own thread, so the dialog stays responsive. The
                    // result is applied and the buttons restored on the event thread, the buttons
                    // even when the search fails.
                    Thread t1 = new Thread(){
                        public void run(){
                            try {
                                // The URL is read on this thread; the field is disabled by now, so
                                // it holds the text checked above.
                                final ProxyCfg cfg = ProxyAutoDetec.searchProxies(getParentWindow(),_updateSiteCtrl.getText());
                                // This is queued before showSearchButton, so the result is applied
                                // before the button returns. If searchProxies throws, only the
                                // restore is queued.
                                SwingUtilities.invokeLater(() -> configureProxyPanel(cfg));
                            } finally {
                                SwingUtilities.invokeLater(() -> showSearchButton());
                            }
                        }
                    };
                    t1.start();
                }else{
                    // An empty update site shows an error dialog and starts no search.
                    JOptionPane.showMessageDialog(GRIFNetworkConfigPanel.this,ResProxy.getString("URL_ERROR_MESSAGE"),ResProxy.getString("URL_ERROR_TITLE"),JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        return _searchProxiesButton;
    }

    /**
     * Builds the address, port, login and password rows under the use-proxy checkbox. The returned
     * panel is the one updateProxyPanel enables or disables.
     */
    private JPanel createProxyPanel() {
        _useProxyCtrl = new JCheckBox(ResCvt.getString("OPTION_NETWORK_USE_PROXY"));
        _useProxyCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_USE_PROXY_TOOLTIP"));

        JLabel addressLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_PROXY_ADDRESS"));
        addressLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_ADDRESS_TOOLTIP"));

        _addressCtrl = new CvtJTextField();
        _addressCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_ADDRESS_TOOLTIP"));

        JLabel portLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_PROXY_PORT"));
        portLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_PORT_TOOLTIP"));

        _portCtrl = new CvtJTextField();
        _portCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_PORT_TOOLTIP"));

        JLabel loginLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_PROXY_LOGIN"));
        loginLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_LOGIN_TOOLTIP"));

        _loginCtrl = new CvtJTextField();
        _loginCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_LOGIN_TOOLTIP"));

        JLabel passwordLbl = new JLabel(ResCvt.getString("OPTION_NETWORK_PROXY_PASSWORD"));
        passwordLbl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_PASSWORD_TOOLTIP"));

        _passwordCtrl = new JPasswordField();
        _passwordCtrl.setToolTipText(ResCvt.getString("OPTION_NETWORK_PROXY_PASSWORD_TOOLTIP"));   

        final CvtJPanel  insidePane = new CvtJPanel();
        // The four rows use gridy 0 to 3, with the label in column 0 and a stretching field in
        // column 1.
        int gridy = 0;
        insidePane.add(addressLbl   ,new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        insidePane.add(_addressCtrl ,new GBC(1, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        insidePane.add(portLbl      ,new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        insidePane.add(_portCtrl    ,new GBC(1, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        insidePane.add(loginLbl     ,new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        insidePane.add(_loginCtrl   ,new GBC(1, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        insidePane.add(passwordLbl  ,new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.NONE).setWeight(0, 0));
        insidePane.add(_passwordCtrl,new GBC(1, gridy++).setAnchor(GridBagConstraints.WEST).setInsets(2,5, 2,5).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

        final CvtJPanel useProxyPanel = new CvtJPanel(new ToggleBorderLayout());
        ToggleBorderLayout.configureEX(useProxyPanel, _useProxyCtrl, insidePane,0,true);
        return useProxyPanel;
    }
}
