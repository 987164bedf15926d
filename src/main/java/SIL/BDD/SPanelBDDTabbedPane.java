package SIL.BDD;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tables of a component database in tabs: its sensors, its actuators and its solvers. The
 * tables are those of the provider of the manager of the database given; a tab is known by the
 * identifier of its table ("DLG_BDD_SENSORS", "DLG_BDD_ACTUATORS", "DLG_BDD_SOLVERS").
 */
public class SPanelBDDTabbedPane extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The identifiers of the tables, in the order of the tabs. */
    public static final String[] PANEL_IDS = { "DLG_BDD_SENSORS", "DLG_BDD_ACTUATORS", "DLG_BDD_SOLVERS" };

    private final String _bddMngID;
    private final JTabbedPane _tabs = new JTabbedPane();
    /**
     * Kept parallel to the tabs: index i here is tab i. Tables missing from the provider are
     * skipped, so a tab index cannot be mapped through PANEL_IDS.
     */
    private final List<String> _ids = new ArrayList<String>();

    /**
     * @param bddMngID the identifier of the manager of the database
     *        ({@link SManagerBDDConnexion#getInstance(String)})
     */
    public SPanelBDDTabbedPane(String bddMngID) {
        super(new BorderLayout());
        _bddMngID = bddMngID;
        add(_tabs, BorderLayout.CENTER);
    }

    /**
     * Builds the tabs from the tables of the provider of the database.
     *
     * @param withIcons true to show the icons of the kinds of component in the tabs
     */
    public void init(boolean withIcons) {
        // init may be called again; tabs and ids are cleared together so they stay parallel.
        _tabs.removeAll();
        _ids.clear();
        BDDProvider provider = SManagerBDDConnexion.getInstance(_bddMngID).getProvider();
        // Without a provider the panel has no tab, and getSelectedTabID returns null.
        if (provider == null) {
            return;
        }
        Appl appl = Appl.getAppl();
        for (String id : PANEL_IDS) {
            SPanelBDD panel = provider.getBDDPanel(appl, id);
            if (panel == null) {
                continue;
            }
            _tabs.addTab(ResCvt.getString(id), withIcons ? getIcon(id) : null, panel);
            _ids.add(id);
        }
    }

    private static Icon getIcon(String id) {
        switch (id) {
            case "DLG_BDD_SENSORS":
                // The sensor icon comes from a new instance; the other two come from static
                // fields.
                return new SLogComponentSensor().getDisplayedIcon();
            case "DLG_BDD_ACTUATORS":
                return SLogComponentPrimActuator.componentIcon;
            case "DLG_BDD_SOLVERS":
                return SLogComponentSolver.componentIcon;
            default:
                return null;
        }
    }

    /**
     * @param panelID the identifier of the table to show
     */
    public void setSelectedTab(String panelID) {
        int idx = _ids.indexOf(panelID);
        // An unknown identifier, or a table the provider did not give, leaves the selection
        // unchanged.
        if (idx >= 0) {
            _tabs.setSelectedIndex(idx);
        }
    }

    /** @return the identifier of the table shown (null: none) */
    public String getSelectedTabID() {
        int idx = _tabs.getSelectedIndex();
        // The check also covers -1, which is returned when there is no tab.
        return (idx >= 0 && idx < _ids.size()) ? _ids.get(idx) : null;
    }
}
