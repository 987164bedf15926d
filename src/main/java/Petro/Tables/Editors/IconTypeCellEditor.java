package Petro.Tables.Editors;

import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.TableModelWithDataManager;

import Petro.Doc.BlocType;
import Petro.Doc.BlocTypeWithIcon;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OToolBloc;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Editeur de cellule du type d'un bloc : liste des types dessinés avec leur icône (types
 * d'équipements tournants), chacun montré avec son icône et sa description.
 */
@SuppressWarnings("serial")
public class IconTypeCellEditor extends ComboBoxCellEditor
{
	/** Type de données des équipements tournants. */
	private static final int ROTATING_MACHINE_TYPE = 80;

	private final TableModelWithDataManager _model;
	private final int _type;

	/**
	 * @param model modèle de la table
	 * @param type type de données des lignes de la table
	 */
	public IconTypeCellEditor(TableModelWithDataManager model, int type)
	{
		super(new DefaultComboBoxModel());
		_model = model;
		_type = type;
		// BasicComboBoxRenderer reuses one label. The icon must be cleared for values without an
		// icon, or the last icon would show.
		_editor.setRenderer(new BasicComboBoxRenderer()
		{
			@Override
			public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof BlocTypeWithIcon)
				{
					lbl.setIcon(OToolBloc.getIcon((BlocTypeWithIcon) value, ToolIcon.IconConfiguration.TREENODE));
					lbl.setText(((BlocType) value).getDesc());
				}
				else
				{
					lbl.setIcon(null);
				}
				return lbl;
			}
		});
	}

	/** Types proposés : ceux, dessinés avec une icône, des blocs du type de données de la table. */
	protected BlocTypeWithIcon[] getTypes()
	{
		// seuls les équipements tournants (table des blocs ou des équipements) ont des types avec icône
		if (_type == ROTATING_MACHINE_TYPE || _type == 20)
			return OLogRotatingMachine.EngineType.values();
		// Other data types get an empty list.
		return new BlocTypeWithIcon[0];
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The list is rebuilt each time editing starts.
		setModel(new DefaultComboBoxModel(getTypes()));
		JComboBox combo = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The combo is disabled when the table model has no data manager. A null table model
		// leaves it enabled.
		combo.setEnabled(_model == null || _model.getDataManager() != null);
		return combo;
	}
}
