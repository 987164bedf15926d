/*
 * A dialog that edits an attribute's domain, default value, accepted data types and optional
 * constraint, below the name, ID and description header of its base dialog. Public fields carry
 * values in and out: copyToCtrl loads them into the controls, and setCmds must be called before
 * it, as the assert requires. copyFromCtrl reads them back, builds the constraint and then rejects
 * a default value that fails the syntax, domain or constraint check. One enumeration panel exists
 * per domain. updateConstraintPanels swaps the panel for the selected domain into the first tab
 * and shows or enables controls to match the domain and the multiple-lines box.
 */
package Cvt.Att.Box;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.AttConstraintInterval;
import Cvt.Att.Attribut;
import Cvt.Att.Attribut.AttDomain;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Edition des attributs.
 */
public class BoxEditAttribut extends BoxEditLogNameIDDesc
{
	/**
	 * The command list handed to the default-value syntax check; it is undone when that check
	 * throws.
	 */
	private CmdArray				_cmds;
	// Propriétés
	public AttDomain				_domain;
	private JComboBox				_domainCtrl;
	public String					_defValue;
	private CvtJTextField			_defValueCtrl;
	public boolean					_isMultipleLines;
	private CvtJTextArea			_defValueArea;
	private JScrollPane				_jsp;
	private JCheckBox				_multipleLinesCB;
	public List<Integer>			_dataTypes;
	private PanelAttDataTypes		_dataTypesPanel;
	public AttConstraint			_constraint;
	private JCheckBox				_withConstraintCtrl;
	private JTabbedPane				_constraintTabbedPanel;
	/**
	 * One enumeration panel per domain, so switching domains shows each domain's own list and
	 * keeps what was typed in the others while the dialog is open.
	 */
	private Map<AttDomain, PanelAttConstraintEnum> _enumPanels;
	private PanelAttConstraintInterval	_intevalPanel;

	public BoxEditAttribut( Window parent )
	{
		super( parent );
	}

	public void setCmds( CmdArray cmds )
	{
		_cmds = cmds;
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent panelHeader = super.createPanel();
		JComponent panelDefinition = createDefinitionPanel();

		// ****************
		// Data types
		// ****************
		_dataTypesPanel = new PanelAttDataTypes();
		_dataTypesPanel.setBorder( BorderFactory.createTitledBorder( ResCvt.getString( "DLG_ATTRIBUT_DATATYPES" ) ) );

		// ****************
		// Constraint
		// ****************
		JPanel withConstraintPanel = createConstaintPanel();

		// The five sections stack vertically. Only the definition section has vertical weight, so
		// it takes any extra height.
		JPanel panel = new CvtJPanel();
		int grdy = 0;
		panel.add( panelHeader, new GBC( 0, grdy++ ).setInsets( 5, 5, 0, 5 ).setFill( GBC.HORIZONTAL ).setAnchor( GBC.NORTHWEST ).setWeight( 100, 0 ) );
		panel.add( createDescPanel(), new GBC( 0, grdy++ ).setInsets( 0, 5, 0, 5 ).setFill( GBC.HORIZONTAL ).setAnchor( GBC.NORTHWEST ).setWeight( 100, 0 ) );
		panel.add( _dataTypesPanel, new GBC( 0, grdy++ ).setInsets( 0, 5, 0, 5 ).setFill( GBC.HORIZONTAL ).setAnchor( GBC.NORTHWEST ).setWeight( 100, 0 ) );
		panel.add( panelDefinition, new GBC( 0, grdy++ ).setInsets( 0, 5, 5, 5 ).setFill( GBC.BOTH ).setAnchor( GBC.NORTHWEST ).setWeight( 100, 100 ) );
		panel.add( withConstraintPanel, new GBC( 0, grdy ).setInsets( 0, 5, 0, 5 ).setFill( GBC.BOTH ).setAnchor( GBC.NORTHWEST ).setWeight( 100, 0 ) );
		return panel;
	}

	private JPanel createConstaintPanel()
	{
		_enumPanels = new EnumMap<Attribut.AttDomain, PanelAttConstraintEnum>( AttDomain.class );
		for( AttDomain dom : Attribut.AttDomain.values() )
		{
			PanelAttConstraintEnum p = new PanelAttConstraintEnum();
			p.doCreate();
			_enumPanels.put( dom, p );
		}
		_intevalPanel = new PanelAttConstraintInterval();
		_intevalPanel.doCreate();
		_constraintTabbedPanel = new CvtJTabbedPane();
		// The FLOAT panel only fills the first tab at creation; updateConstraintPanels puts in the
		// panel for the selected domain.
		_constraintTabbedPanel.add( AttConstraint.AttConstraintEnum.ENUMERATE.getDesc(), _enumPanels.get( AttDomain.FLOAT ) );
		_constraintTabbedPanel.add( AttConstraint.AttConstraintEnum.INTERVAL.getDesc(), _intevalPanel );
		ToggleBorderLayout toggleBL = new ToggleBorderLayout();
		JPanel withConstraintPanel = new CvtJPanel( toggleBL );
		_withConstraintCtrl = new JCheckBox( ResCvt.getString( "DLG_ATTRIBUT_CONSTRAINT_TITLE" ) );
		ToggleBorderLayout.configureEX( withConstraintPanel, _withConstraintCtrl, _constraintTabbedPanel, 0, false );
		// The domain combo, the multiple-lines box and this box all rerun updateConstraintPanels,
		// so the enabled and visible states always follow the latest choice.
		_withConstraintCtrl.addActionListener( ( e ) -> updateConstraintPanels() );
		return withConstraintPanel;
	}

	private JPanel createDefinitionPanel()
	{
		JPanel panel = new JPanel( new GridLayout( 2, 2 ) );
		panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
		_domainCtrl = new JComboBoxForEnum( AttDomain.values() );
		_domainCtrl.addActionListener( ( e ) -> updateConstraintPanels() );
		panel.add( new JLabel( ResCvt.getString( "GLOBAL_DOMAIN" ) ) );
		panel.add( _domainCtrl );
		_defValueCtrl = new CvtJTextField( "" );
		panel.add( new JLabel( ResCvt.getString( "DLG_ATTRIBUT_DEFAULT_VALUE" ) ) );
		panel.add( _defValueCtrl );

		_defValueArea = new CvtJTextArea( 3, 0 );
		_multipleLinesCB = new JCheckBox( ResCvt.getString( "DLG_ATTRIBUT_MULTIPLES_LINES" ) );
		_multipleLinesCB.setToolTipText( ResCvt.getString( "DLG_ATTRIBUT_MULTIPLES_LINES_DESC" ) );
		_multipleLinesCB.addActionListener( ( e ) -> updateConstraintPanels() );
		_jsp = new JScrollPane( _defValueArea );
		// The multi-line editor stays hidden until the domain is STRING and the multiple-lines box
		// is checked.
		_jsp.setVisible( false );
		JPanel multipleLinePanel = new CvtJPanel();
		multipleLinePanel.add( _jsp, new GBC( 0, 0 ).setWeight( 100, 100 ).setFill( GBC.BOTH ).setAnchor( GBC.WEST ) );
		multipleLinePanel.add( _multipleLinesCB, new GBC( 0, 1 ).setWeight( 100, 0 ).setFill( GBC.NONE ).setAnchor( GBC.WEST ) );

		JPanel headerPanel = new CvtJPanel();
		int y = 0;
		headerPanel.add( panel, new GBC( 0, y++ ).setInsets( 0 ).setFill( GridBagConstraints.HORIZONTAL ).setAnchor( GridBagConstraints.NORTHWEST ).setWeight( 100, 0 ) );
		headerPanel.add( multipleLinePanel, new GBC( 0, y++ ).setInsets( 0 ).setFill( GridBagConstraints.BOTH ).setAnchor( GridBagConstraints.WEST ).setWeight( 100, 100 ) );
		return headerPanel;
	}

	/**
	 * Rules applied here: BOOL, or STRING with multiple lines, disables the constraint box. The
	 * tabs are enabled only when the box is both enabled and checked. Only INT and FLOAT enable
	 * the interval tab. For example, STRING with multiple lines shows the text area, hides the
	 * single-line field and forces the first tab.
	 */
	private void updateConstraintPanels()
	{
		AttDomain domain = (AttDomain)_domainCtrl.getSelectedItem();
		_constraintTabbedPanel.setComponentAt( 0, _enumPanels.get( domain ) );
		boolean isBool = domain == AttDomain.BOOL;
		boolean multipleLines = domain == AttDomain.STRING && _multipleLinesCB.isSelected();
		boolean constaintAuthorized = !isBool && !multipleLines;
		_withConstraintCtrl.setEnabled( constaintAuthorized );
		_constraintTabbedPanel.setEnabled( constaintAuthorized && _withConstraintCtrl.isSelected() );
		boolean withInterval = domain == AttDomain.INT || domain == AttDomain.FLOAT;
		_constraintTabbedPanel.getComponentAt( 1 ).setEnabled( withInterval );
		if( !withInterval )
			_constraintTabbedPanel.setSelectedIndex( 0 );
		boolean isString = domain == AttDomain.STRING;

		_multipleLinesCB.setVisible( isString );
		_jsp.setVisible( multipleLines );
		_defValueCtrl.setVisible( !multipleLines );
		revalidate();
		// Showing or hiding editors changes the preferred size, so the dialog is re-packed.
		pack();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		assert _cmds != null;

		// Only one of the two editors holds the default value; the other is cleared so that stale
		// text is not read back later.
		if( _isMultipleLines )
		{
			_multipleLinesCB.setSelected( true );
			_defValueArea.setText( _defValue );
			_defValueCtrl.setText( "" );
		}
		else
		{
			_multipleLinesCB.setSelected( false );
			_defValueCtrl.setText( _defValue );
			_defValueArea.setText( "" );
		}

		// datatypes
		_dataTypesPanel.init( _mng, _dataTypes );
		_dataTypesPanel.doCreate();
		_dataTypesPanel.copyToCtrl();

		// constraint
		for( Entry<AttDomain, PanelAttConstraintEnum> entry : _enumPanels.entrySet() )
		{
			AttDomain domain = entry.getKey();
			PanelAttConstraintEnum enumPanel = entry.getValue();
			AttConstraint constraint = null;
			// The BOOL panel always receives BOOL_CONSTRAINT. Only the panel for the attribute's
			// current domain receives its constraint; the others get null and start with an empty
			// list.
			if( domain == AttDomain.BOOL )
				constraint = AttConstraint.BOOL_CONSTRAINT;
			else if( domain == _domain )
				constraint = _constraint;
			enumPanel.init( _mng, constraint, domain );
			enumPanel.copyToCtrl();
		}
		_intevalPanel.init( _mng, _constraint );
		_intevalPanel.copyToCtrl();
		if( _constraint != null )
		{
			switch( _constraint.getAttConstraintEnum() )
			{
			case ENUMERATE:
				_constraintTabbedPanel.setSelectedIndex( 0 );
				break;
			case INTERVAL:
				_constraintTabbedPanel.setSelectedIndex( 1 );
				break;
			default:
				break;
			}
		}
		else
			_constraintTabbedPanel.setSelectedIndex( 0 );

		// The domain and checkbox are set only after every panel is loaded, so the final update
		// sees the complete state.
		_domainCtrl.setSelectedItem( _domain );
		_withConstraintCtrl.setSelected( _constraint != null );
		// Mise à jour des panels après l'affectation des valeurs
		updateConstraintPanels();

	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		_domain = (AttDomain)_domainCtrl.getSelectedItem();
		_dataTypesPanel.copyFromCtrl();
		_dataTypes = _dataTypesPanel.getDataTypes();

		// The constraint is reset first, so an unchecked or disabled box really yields no
		// constraint.
		_constraint = null;

		if( _domain != AttDomain.BOOL )
		{
			// The isEnabled check matters because a box left checked while disabled, as with
			// multi-line STRING, must not produce a constraint.
			if( _withConstraintCtrl.isSelected() && _withConstraintCtrl.isEnabled() )
			{
				// The first tab builds an enumeration from the current domain's panel; the second
				// builds an interval from the min and max values and their inclusion flags.
				if( _constraintTabbedPanel.getSelectedIndex() == 0 )
				{
					PanelAttConstraintEnum enumPanel = _enumPanels.get( _domain );
					enumPanel.copyFromCtrl();
					_constraint = new AttConstraintEnumerate( enumPanel.getDatas() );
				}
				else
				{
					_intevalPanel.copyFromCtrl();
					_constraint = new AttConstraintInterval( _intevalPanel.minValue, _intevalPanel.minInclude, _intevalPanel.maxValue, _intevalPanel.maxInclude );
				}
			}
		}
		else
			_constraint = AttConstraint.BOOL_CONSTRAINT;

		// The multi-line text counts only for STRING. If the domain was changed while the box
		// stayed checked, the single-line field is read instead.
		if( _domain == AttDomain.STRING && _multipleLinesCB.isSelected() )
		{
			_defValue = _defValueArea.getText();
			_isMultipleLines = true;
		}
		else
		{
			_defValue = _defValueCtrl.getText();
			_isMultipleLines = false;
		}
		// The default value is checked in order: syntax through the domain's helper, then domain
		// compatibility, then the constraint. Each failure raises a DialogException aimed at the
		// default-value field.
		boolean syntaxOK = false;
		try
		{
			syntaxOK = _domain.getEvaluateHelper().verifySyntax( _mng, _cmds, true, _defValue );
		}
		catch( GrifException e )
		{
			// Before the error is reported, the command list is undone so that commands added
			// during the failed check do not remain.
			_cmds.undo();
			throw new DialogException( e.getMessage(), _defValueCtrl );
		}
		if( !syntaxOK )
			throw new DialogException( ResCvt.getString( "GLOBAL_SYNTAX_ERROR" ) + " : " + _defValue, _defValueCtrl );
		boolean matchDomain = Attribut.verifyDomain( _mng.getDoc(), _domain, new FormatLogicals( _defValue ) );
		if( !matchDomain )
			throw new DialogException( ResCvt.getString( "DLG_ATTRIBUT_VALUE_DOMAIN_INCOMPATIBLE" ) + " : " + _defValue, _defValueCtrl );

		if( _constraint != null && !_constraint.match( _defValue ) )
			throw new DialogException( ResCvt.msgFormat( "DLG_ATTRIBUT_CONSTRAINT_VERIFY", _constraint.toString(), _defValue ), _defValueCtrl );
	}

	@Override
	public String getJavaHelpID()
	{
		// The help topic opened for this dialog.
		return "AideSaisie.Attributs";
	}

}
