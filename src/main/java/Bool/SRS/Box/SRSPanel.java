/*
 * Builds the dialog panel that edits an SRS logical through a set of delegated modifier panels
 * plus two extra tabs, one for attribute values and one for assumptions. doCreate builds the
 * delegates and registers them with addModifier, then calls doCreateModifiers, then lays out an
 * optional name/ID panel above a tabbed pane. setLogical swaps a WithSRS logical for the SRS it
 * holds, so every later copy works on that SRS. copyToCtrl refills the two extra tabs on each call
 * with either an editor or a plain label, and copyFromCtrl writes back only the tabs for which an
 * editor is enabled.
 */
package Bool.SRS.Box;

import Bool.Res.ResAralia;
import Bool.SRS.WithSRS;

import Cvt.Att.Box.PanelEditAttValues;
import Cvt.Box.Modifiers.PanelLogModifierNameID;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogLightAbstract;
import Cvt.TableLog.PanelEditLogSet;

import SIL.Ihm.UI.CmdRegisterForBox;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SRSPanel extends PanelLogModifierWithDelegates {

    /**
     * When true, the name/ID controls are disabled after each copyToCtrl of that panel and
     * automatic name updates are skipped. It is set through setLockedNameID and is read again on
     * each copy.
     */
    private boolean _isNameIDLocked;
    /**
     * Created in doCreate. It holds the six delegate tabs followed by the attributes tab and the
     * assumptions tab.
     */
    protected JTabbedPane _tabbedPanels;

    private PanelEditAttValues _panelAtts;
    /**
     * The containers stay in the tab pane for the panel's whole life. Only their content is
     * swapped in copyToCtrl, so tab positions never change.
     */
    private JPanel _panelAttsContainer;
    private PanelEditLogSet _panelAssumptions;
    private JPanel _panelAssumptionsContainer;

    public final void setLockedNameID(boolean isLocked) {
        _isNameIDLocked = isLocked;
    }

    /**
     * Overridable factory for the name/ID panel. doCreate accepts a null return, in which case no
     * name/ID panel is registered or laid out.
     */
    protected PanelLogModifierNameID createPanelLogModifierNameID() {
        return new PanelLogModifierNameID() {
            @Override
            public void copyToCtrl() {
                super.copyToCtrl();
                // This runs after super has filled the controls, so a locked name and ID are still
                // shown but cannot be edited.
                if (SRSPanel.this._isNameIDLocked) {
                    _ctrlAutomaticName.setEnabled(false);
                    _ctrlName.setEnabled(false);
                    _ctrlID.setEnabled(false);
                }
            }

            @Override
            protected void updateName() {
                // Skipping the update keeps automatic naming from overwriting a locked name.
                if (!SRSPanel.this._isNameIDLocked) {
                    super.updateName();
                }
            }
        };
    }

    @Override
    public void doCreate() {
        PanelLogModifierNameID panelIdt = createPanelLogModifierNameID();
        SRSPanelModifierInformations panelInfo = new SRSPanelModifierInformations();
        SRSPanelModifierDescription panelDesc = new SRSPanelModifierDescription();
        SRSPanelModifierDefinition panelDef = new SRSPanelModifierDefinition();
        SRSPanelModifierRequirements panelReq = new SRSPanelModifierRequirements();
        SRSPanelModifierResults panelRes = new SRSPanelModifierResults();
        SRSPanelModifierCyber panelCyber = new SRSPanelModifierCyber();

        _panelAtts = new PanelEditAttValues();
        _panelAtts.doCreate();
        _panelAttsContainer = new CvtJPanel();

        _panelAssumptions = createPanelAssumptions();
        _panelAssumptions.doCreate();
        _panelAssumptionsContainer = new CvtJPanel();

        if (panelIdt != null) {
            addModifier(panelIdt);
        }
        addModifier(panelDef);
        addModifier(panelInfo);
        addModifier(panelDesc);
        addModifier(panelReq);
        addModifier(panelRes);
        addModifier(panelCyber);

        // This is called only after every addModifier call, so all delegates are registered first:
        // seven, or six when no name/ID panel exists.
        doCreateModifiers();

        // Tab order differs from registration order: Definition is registered before Information
        // but is shown as the third tab.
        _tabbedPanels = new JTabbedPane();
        _tabbedPanels.add(panelInfo.getTitle(), panelInfo);
        _tabbedPanels.add(panelDesc.getTitle(), panelDesc);
        _tabbedPanels.add(panelDef.getTitle(), panelDef);
        _tabbedPanels.add(panelReq.getTitle(), panelReq);
        _tabbedPanels.add(panelRes.getTitle(), panelRes);
        _tabbedPanels.add(panelCyber.getTitle(), panelCyber);
        _tabbedPanels.add(ResCvt.getString("GLOBAL_ATTRIBUTS"), _panelAttsContainer);
        _tabbedPanels.add(ResCvt.getString("GLOBAL_ASSUMPTIONS"), _panelAssumptionsContainer);

        // The row counter puts the name/ID panel at row 0 and the tabs at row 1, or the tabs at
        // row 0 when there is no name/ID panel. Only the tab row has vertical weight, so it takes
        // all extra height.
        int y = 0;
        if (panelIdt != null) {
            add(panelIdt,
                    new GBC(0, y++).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        }
        add(_tabbedPanels,
                new GBC(0, y++).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100, 100));

        setPreferredSize(new Dimension(700, 640));
    }

    /**
     * Builds the assumptions editor. Its table shows one row per logical, with the Name, Desc and
     * Info properties under localized headers.
     */
    private PanelEditLogSet createPanelAssumptions() {
        return new PanelEditLogSet() {
            @Override
            protected ModelTableLogLightAbstract createModel() {
                ModelTableLogLightAbstract model = new ModelTableLogLightAbstract() {
                    @Override
                    protected Object[] getColumnIdentifiers() {
                        return new Object[]{
                            ResCvt.getString("GLOBAL_NAME"),
                            ResCvt.getString("GLOBAL_DESCRIPTION"),
                            ResCvt.getString("GLOBAL_INFORMATION")
                        };
                    }

                    @Override
                    protected Object[] getRowValues(Logical log) {
                        return new Object[]{
                            log.getProperty("Name"),
                            log.getProperty("Desc"),
                            log.getProperty("Info")
                        };
                    }
                };
                return model;
            }
        };
    }

    /**
     * True when the logical manager of the current logical's document collects at least one
     * attribute for 55. It needs _log to be set, so it only works after setLogical.
     */
    private boolean withAttributs() {
        return !_log.getDoc().getLogicalManager().collectAttributs(55).isEmpty();
    }

    /**
     * True when the document's logical manager is not empty for 110. It is re-evaluated on every
     * copy in both directions.
     */
    private boolean withAssumptions() {
        return !_log.getDoc().getLogicalManager().isEmpty(110);
    }

    @Override
    public void setLogical(Logical log) {
        // For example, given a WithSRS logical, every delegate edits getSRS() rather than the
        // logical passed in. Any other logical is edited as is.
        if (log instanceof WithSRS) {
            super.setLogical(((WithSRS) log).getSRS());
        } else {
            super.setLogical(log);
        }
    }

    @Override
    public void copyToCtrl() {
        super.copyToCtrl();

        Component attInside;
        if (withAttributs()) {
            // The attribute editor gets the manager, the register's command array, the attribute
            // definitions for the logical's data type, and the current Atts property as
            // AssocValues.
            _panelAtts.init(_mng, ((CmdRegisterForBox) _cmdRegister).getCmdArray(), _mng.collectAttributs(_log.getDataType()), (AssocValues) _log.getProperty("Atts"));
            _panelAtts.copyToCtrl();
            attInside = _panelAtts;
        } else {
            attInside = new JLabel(ResAralia.getString("SRS_NO_ATTRIBUTES_TO_DISPLAY"));
        }
        // removeAll comes first so repeated copyToCtrl calls do not stack components. revalidate
        // makes the container lay out its new child.
        _panelAttsContainer.removeAll();
        _panelAttsContainer.add(attInside, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
        _panelAttsContainer.revalidate();

        Component assInside;
        if (withAssumptions()) {
            FormatLogicals fl = _log.getFLProperty("hypothesisSRS");
            // When the hypothesisSRS property is missing or holds no logicals, the editor is given
            // an empty list, which clears rows left from a previous logical.
            if (fl != null && fl.getLogicals() != null) {
                _panelAssumptions.init(_mng, fl, 110);
            } else {
                _panelAssumptions.init(_mng, new ArrayList(), 110);
            }
            assInside = _panelAssumptions;
        } else {
            assInside = new JLabel(ResAralia.getString("SRS_NO_ASSUMPTIONS_TO_DISPLAY"));
        }
        _panelAssumptionsContainer.removeAll();
        _panelAssumptionsContainer.add(assInside, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
        _panelAssumptionsContainer.revalidate();

    }

    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();

        // The same test as in copyToCtrl decides whether to write back, so only a tab that showed
        // an editor is saved.
        if (withAttributs()) {
            _panelAtts.copyFromCtrl();
            CmdEditVarAralia.changeAttValue(_log, _panelAtts.getValues(), ((CmdRegisterForBox) _cmdRegister).getCmdArray());
        }

        if (withAssumptions()) {
            // The table rows are wrapped in an unattached FormatLogicals for this logical. The
            // command is run at once with firstdo and then appended to the register's command
            // array, and this happens on every save while assumptions are enabled.
            FormatLogicals fl = FormatLogicals.createUnAttachedFormatLogicals(_panelAssumptions.getLogicals(), _log);
            CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_log.getDoc(), _log, "hypothesisSRS", fl);
            cmd.firstdo();
            ((CmdRegisterForBox) _cmdRegister).getCmdArray().add(cmd);
        }
    }
}
