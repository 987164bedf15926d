/*
 * Provides a Swing panel for editing one CaseAnalysis: its name, its compute options, a database
 * identifier stored in the case params under "db-cst"/"identifier", and a list of modifier lines.
 * copyToControl loads the name and the case's modifiers into the controls, and copyFromCtrl writes
 * the name and a new ModelModifiers built from the lines back into the case. The database
 * identifier and the compute options are written to the case as soon as their buttons are used,
 * not through copyFromCtrl. The _modifications list and the line panels shown in
 * _modificationsPanel are kept in step, in the same order, by addModification and
 * removeModification.
 */
package Computation.Batch;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Plugins.DBCst.Box.DBPluginConfPanel;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CaseMoficationPanel extends CvtJPanel
{
	/**
	 * Edited copy of the case name; it reaches the case only when copyFromCtrl runs.
	 */
	private final JTextField _caseName;
	/**
	 * Label whose text is read from the case params each time it is painted, so the handlers only
	 * need to repaint it after changing the identifier.
	 */
	private final JLabel _baseModificationUrl;

	private final JPanel _modificationsPanel;
	/**
	 * Line panels in the order they were added; removeModification always takes the last one.
	 */
	private final List<DefaultModifierLinePanel> _modifications;

	private final Document _doc;
	private final CaseAnalysis _ca;
	private final Appl _appl;
	/**
	 * This label and the button below are shown or hidden together by setComputeoptionVisible.
	 */
	private final JLabel _compteOptionsLbl;
	private final JButton _computeOptionsBut;

	/**
	 * Builds grid rows 0 to 2 for name, options and base modification, and row 3 for the scrolled
	 * modifications area spanning both columns; no modifier line is created here, copyToControl
	 * adds them.
	 */
	public CaseMoficationPanel(Document doc, CaseAnalysis ca)
	{
		_doc= doc;
		_appl= doc.getAppl();
		_ca= ca;

		//-----------------------------
		// first row
		//-----------------------------
		_caseName= new CvtJTextField();
		_caseName.setText(ca.getName());
		
		JLabel name= new JLabel(ResCvt.getString("DLG_BATCH_CASE_NAME"));
		add(name, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0d, 0d));
		add(_caseName, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
		
		_compteOptionsLbl = new JLabel(ResCvt.getString("DLG_BATCH_CASE_OPTIONS"));
		add(_compteOptionsLbl, new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0d, 0d));
		_computeOptionsBut = new JButton(ResCvt.getString("GLOBAL_MODIFY") + "...");
		_computeOptionsBut.setBorder(BorderFactory.createBevelBorder(/*BevelBorder.RAISED*/0));
		_computeOptionsBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Opens the case's own options editor at once, so changes do not wait for
				// copyFromCtrl.
				_ca.editOptions(getParentWindow(),_doc);
			}
		});
		add(_computeOptionsBut, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(100, 0));
		
		JLabel baseModification= new JLabel(ResCvt.getString("DLG_BATCH_BASE_MODIFICATION"));
		baseModification.setToolTipText(ResCvt.getString("DLG_BATCH_BASE_MODIFICATION_TOOLTIP"));
		add(baseModification, new GBC(0, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0d, 0d));
		_baseModificationUrl= new JLabel()
			{
				@Override
				public String getText()
				{
					// Falls back to the GLOBAL_NONE text when the case, its params or the stored
					// identifier is null or empty.
					String ret= ResCvt.getString("GLOBAL_NONE");
					if(_ca!=null && _ca.getParams()!=null)
					{
						CAParams caParams= _ca.getParams();
						String id= ((String) caParams.getProperty("db-cst", "identifier"));
						if(id!=null && !id.isEmpty())
							ret= id;
					}
					return ret;
				}
			};
		
		JButton baseModificationBut= new JButton(ResCvt.getString("GLOBAL_MODIFY") + "...");
		baseModificationBut.setBorder(BorderFactory.createBevelBorder(/*BevelBorder.RAISED*/0));
		baseModificationBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				CAParams caParams= _ca.getParams();
				// The dialog starts with displayMode 1 and the currently stored identifier
				// preselected.
				DBPluginConfPanel panel= new DBPluginConfPanel("DB_SELECT_DATABASE");
				panel.displayMode=1;
				panel.selectedDbIdentifier= ((String) caParams.getProperty("db-cst", "identifier"));
				DefaultBoxDialogEx box= new DefaultBoxDialogEx(getParentBox(), panel);
				// A cancelled dialog leaves the stored identifier unchanged.
				if(!box.DoModal())
					return;

				// A null selection is stored as an empty string, which the label then shows as
				// GLOBAL_NONE.
				caParams.setProperty("db-cst", "identifier",
						panel.selectedDbIdentifier==null ? "" : panel.selectedDbIdentifier);
				_baseModificationUrl.repaint();
			}
		});

		JButton removeBut= new JButton(ResIcon.getIcon("REMOVE"));
		removeBut.setToolTipText(ResCvt.getString("GLOBAL_REMOVE"));
		removeBut.setBorder(BorderFactory.createBevelBorder(/*BevelBorder.RAISED*/0));
		removeBut.setPreferredSize(new Dimension(20, 20));
		// Only a left-button click clears the identifier; storing an empty string makes the label
		// fall back to GLOBAL_NONE.
		removeBut.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton()!=MouseEvent.BUTTON1) return;

				CAParams caParams= _ca.getParams();
				caParams.setProperty("db-cst", "identifier", "");
				_baseModificationUrl.repaint();
			}
		});

		JPanel paneUrlButton= new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 0));
		paneUrlButton.add(_baseModificationUrl);
		paneUrlButton.add(baseModificationBut);
		paneUrlButton.add(removeBut);
		add(paneUrlButton, new GBC(1, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0d, 0d));
		paneUrlButton.setToolTipText(ResCvt.getString("DLG_BATCH_BASE_MODIFICATION_TOOLTIP"));

		_modifications= new ArrayList<DefaultModifierLinePanel>();
		this._modificationsPanel= new CvtJPanel();
		_modificationsPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_BATCH_CASE_MODIFICATIONS_TITLE")));

		JLabel addLbl= new JLabel(ResCvt.getString("DLG_BATCH_CASE_MODIFICATIONS_ADD"));

		JButton addBut= new JButton(" + ");
		addBut.setBorder(BorderFactory.createBevelBorder(/*BevelBorder.RAISED*/0));
		addBut.setPreferredSize(new Dimension(20,20));
		addBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addNewModification();				
			}
		});
		
		JButton delBut= new JButton(" - ");
		delBut.setBorder(BorderFactory.createBevelBorder(/*BevelBorder.RAISED*/0));
		delBut.setPreferredSize(new Dimension(20, 20));
		delBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removeModification();				
			}
		});
		

		JLabel delbl= new JLabel(ResCvt.getString("DLG_BATCH_CASE_MODIFICATIONS_REMOVE"));

		JPanel buttonLine= new JPanel();
		buttonLine.add(addLbl,new GBC(0, 0).setAnchor(GBC.EAST).setFill(GBC.NONE));
		buttonLine.add(addBut,new GBC(1,0).setAnchor(GBC.EAST).setFill(GBC.NONE));
		buttonLine.add(delBut,new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.NONE));
		buttonLine.add(delbl,new GBC(3, 0).setAnchor(GBC.WEST).setFill(GBC.NONE));

		// The add/remove button line takes row 0, so modifier lines are placed from row 1
		// downward.
		_modificationsPanel.add(buttonLine,new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(new JScrollPane(_modificationsPanel), new GBC(0, 3, 2, 1).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setInsets(2));
	}

	protected void removeModification()
	{
		// With no lines there is nothing to remove.
		if(_modifications.size()<1)
			return;

		// Removes the most recently added line from both the list and the panel, keeping the two
		// in step.
		DefaultModifierLinePanel removed= _modifications.remove(_modifications.size()-1);
		this._modificationsPanel.remove(removed);
		_modificationsPanel.repaint();

		// While fewer than five lines remain the parent box is repacked; from five on only this
		// panel is revalidated and the scroll pane carries the extra lines.
		if(_modifications.size()<5)
			packParentBox();
		else
			revalidate();
	}

	/**
	 * Does something only when the case's modifier is a ModelModifiers; any other modifier, or
	 * null, adds no line. Each contained modifier becomes a new line appended after any existing
	 * ones.
	 */
	protected void initFromCase()
	{
		ModelModifier modifiers= _ca.getParams().getModelModifier();
		if(modifiers instanceof ModelModifiers)
		{
			ModelModifiers defaultModifiers= (ModelModifiers) modifiers;
			List<DefaultModelModifier> list= defaultModifiers.getModifiers();
			for(DefaultModelModifier defaultModelModifier : list)
			{
				DefaultModifierLinePanel modif= new DefaultModifierLinePanel(_doc.getLogicalManager());
				modif.initFromModifier(defaultModelModifier);
				addModification(modif);
			}
		}
	}

	public void addNewModification()
	{
		DefaultModifierLinePanel modif= new DefaultModifierLinePanel(_doc.getLogicalManager());
		addModification(modif);
	}

	protected void addModification(DefaultModifierLinePanel modif)
	{
		this._modifications.add(modif);
		// The grid row is the list size after adding, so the third line goes to row 3, just below
		// the earlier ones and the button line at row 0.
		this._modificationsPanel.add(modif, new GBC(0, _modifications.size()).setFill(GBC.HORIZONTAL).setInsets(2).setAnchor(GBC.NORTH));

		// Same threshold as in removeModification: repack below five lines, otherwise revalidate
		// only.
		if(_modifications.size()<5)
			this.packParentBox();
		else
			revalidate();
	}

	/**
	 * construit une liste de ModelModifier a partir de la liste des modification
	 * @return une liste de ModelModifier a partir de la liste des modification
	 * @throws DialogException si une modification n'est pas possible à convertir en DefaultModelModifier
	 */
	public List<DefaultModelModifier> getModifier() throws DialogException
	{
		// One modifier per line, in display order; if any line throws, the exception propagates
		// and no list is returned.
		List<DefaultModelModifier> modelModifiers= new ArrayList<DefaultModelModifier>();
		for(DefaultModifierLinePanel modif : _modifications)
		{
			modelModifiers.add(modif.createModelModifier());
		}
		
		return modelModifiers;
	}

	public CaseAnalysis getCase()
	{
		return _ca;
	}

	/**
	 * The name is set before the modifiers are built, so if getModifier throws, the case keeps its
	 * new name and its old modifiers.
	 */
	public void copyFromCtrl() throws DialogException
	{
		_ca.setName(_caseName.getText());
		_ca.getParams().setModelModifier(new ModelModifiers(getModifier()));
	}

	public void copyToControl()
	{
		// Appends lines for the case's modifiers to whatever lines the panel already holds.
		_caseName.setText(_ca.getName());
		initFromCase();
	}

	public void setComputeoptionVisible(boolean visible)
	{
		_compteOptionsLbl.setVisible(visible);
		_computeOptionsBut.setVisible(visible);
	}
}
