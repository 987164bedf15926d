/*
 * Edits a square matrix of values between a null entry, rendered with the depot label, and each
 * geographic zone the data manager holds under kind 54, shown in a Swing table inside a dialog
 * panel. The caller runs init, then doCreate to build the table and model, then copyToCtrl to fill
 * the table from the public values field, and copyFromCtrl to rebuild values from the edited
 * cells. Rows and columns share one title order: the null entry first, then the zones in manager
 * order. The inner Model decides which cells are editable and how labels and the corner header are
 * drawn.
 */
package Petro.Box.Team;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.Associable;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJTableHeader;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Graphics.AntiAliasingUtility;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Swing.Table.TableModelWithHeaderDefines;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OPanelEditTeamZones extends BoxDialogEXPanel {
private CmdArray _cmds;
private DataManager _mng;
/**
 * Input and output of the panel: copyToCtrl reads it and copyFromCtrl replaces it. It holds one
 * entry per row title, and each entry's value is a nested AssocValues of that row's non-zero cells
 * keyed by column title, or null.
 */
public AssocValues values;
private JLabel _noZonesLbl;
private CvtDefaultTableModel _model;
private CvtJXTable _table;

/**
 * Must run before copyToCtrl, which reads the zones from the manager, and before the table asks
 * for completions; cmds is only passed on to the variable checks.
 */
public void init(DataManager mng,CmdArray cmds) {
_mng=mng;
_cmds=cmds;
}

public void doCreate() {
// On prepare notre jpanel
_noZonesLbl=new JLabel(ResPetro.getString("DLG_EDIT_ZONEGEO_NOZONE"));
// on initialise la table
_table=new CvtJXTable(){
	@Override
	protected Collection getAutoCompletionList(int col)
	{
		// Candidates are fetched from the manager on every request, so they follow its current
		// contents.
		return _mng.getCompletionList();
	}
};
// _model is created here, so doCreate must precede copyToCtrl and copyFromCtrl.
_table.activateClipboardPaste();
_model=new Model();
}

public void copyToCtrl() {
// on initialise le model de la table
_model.clearTable();
// Column 0 is the row-label column and the title columns follow it, so title j lives in model
// column j+1.
_model.addColumn(null,null);
// on parcourt les zones géographiques existantes et on les ajoute
int size=_mng.size(54);
// One slot more than the zones, for the leading null entry: with 2 zones, titles is [null, z1,
// z2], which gives 3 rows and 4 model columns.
Object[] titles=new Object[size+1];
{
int k=0;
titles[k++]=null;
for (int i=0;i<size;i++) {
LogZoneGeo zg=(LogZoneGeo) _mng.get(54,i);
titles[k++]=zg;
}
}
for (int i=0;i<titles.length;i++) _model.addColumn(titles[i],null);
for (int i=0;i<titles.length;i++) _model.addRow(titles[i]);
for (int i=0;i<titles.length;i++) {
// values may be null or may lack a row; the null default then makes every cell of that row fall
// back to "0".
AssocValues rowValues=(AssocValues) AssocValues.getAssocValue(values,(Associable) titles[i],null);
for (int j=0;j<titles.length;j++) {
FormatLogicals cellValue=(FormatLogicals) AssocValues.getAssocValue(rowValues,(Associable) titles[j],new FormatLogicals("0"));
_model.setValueAt(cellValue.getFormatedText(),i,j+1);
}
}
_table.setModel(_model);
CvtJTableHeader header=_table.getTableHeader();
// Tall enough for the corner header of column 0, whose labels are drawn at baseline 20.
header.setHeaderHeight(32);
// initialisation
removeAll();
// Without zones the table is not added at all, and only the no-zone label is shown.
if (size>0) {
add(new JLabel(ResPetro.getString("DLG_BLOC_TEAM_ZONEGEO")),new GBC(0,0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100,0).setInsets(2,28,2,0));
add(new CvtJScrollPane(_table),new GBC(0,1).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setWeight(100,100));
} else add(_noZonesLbl,new GBC(0,0).setFill(GBC.HORIZONTAL).setAnchor(GBC.CENTER).setWeight(100,100));
revalidate();
// Re-applies the current enabled state after the child components were replaced.
setEnabled(isEnabled());
}

public void copyFromCtrl() throws DialogException {
int size=_mng.size(54);
// With no zones no table was shown, so values is left as it was.
if (size==0) return;
// Commits any cell still being edited so that getValueAt sees the typed text.
_table.fireEditingStopped();
Object[] titles=new Object[size+1];
{
int k=0;
titles[k++]=null;
for (int i=0;i<size;i++) {
LogZoneGeo zg=(LogZoneGeo) _mng.get(54,i);
titles[k++]=zg;
}
}
// values is replaced before the cells are read, so nothing from its previous content is kept.
values=new AssocValues();
for (int i=0;i<titles.length;i++) {
AssocValues rowValues=new AssocValues();
for (int j=0;j<titles.length;j++) {
// Skips the null-to-null cell, which the model makes read-only.
if (i!=0 || j!=0) {
String cellValue=(String) _model.getValueAt(i,j+1);
// Blank and "0" cells are treated as empty and produce no entry, which matches the "0" default
// used when filling.
if (cellValue!=null && !cellValue.isBlank() && !"0".equals(cellValue)) {
// on vérifie si la variable est un nom valide
ComponentCheck.checkVariable(_mng,_cmds,_table,i,j+1);
// on ajoute la valeur de la cellule
AssocValue val=new AssocValue();
val.setProperty("attribut",FormatLogicals.createUnAttachedFormatLogicals((Logical) titles[j],null));
val.setProperty("value",new FormatLogicals(cellValue));
rowValues.add(val);
}
}
}
AssocValue val=new AssocValue();
val.setProperty("attribut",FormatLogicals.createUnAttachedFormatLogicals((Logical) titles[i],null));
// Every row gets an entry, with a null value when none of its cells held a value.
val.setProperty("value",rowValues.isEmpty() ? null : rowValues);
values.add(val);
}
}

// classe interne
private class Model extends CvtDefaultTableModel implements TableModelWithColumnDefines,TableModelWithHeaderDefines {

	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public String getColumnName(int column) {
		if (column==0) return "";
		else if (column==1) return ResPetro.getString("DLG_EDIT_ZONEGEO_DEPOT");
		else return super.getColumnName(column);
	}

	/**
	 * Column 0 gets a centred renderer in the header colour that shows null as the depot label;
	 * every other column gets a disableable renderer that hides the null-to-null cell when
	 * disabled.
	 */
	public TableCellRenderer getColumnCellRenderer(int col) {
		if (col==0) return new CvtTableCellRenderer() {
			protected String getText(JTable table,Object value,boolean isSelected,boolean hasFocus,int tableRow,int tableColumn) {
				if (value==null) return ResPetro.getString("DLG_EDIT_ZONEGEO_DEPOT");
				else return super.getText(table,value,isSelected,hasFocus,tableRow,tableColumn);
			}
			protected void setPersonalisedComponent(JTable table,Component comp,Object value,boolean isSelected,boolean hasFocus,int tableRow,int tableColumn) {
				super.setPersonalisedComponent(table,comp,value,isSelected,hasFocus,tableRow,tableColumn);
				if (col==0) {
					JLabel lbl=this;
					lbl.setHorizontalAlignment(SwingConstants.CENTER);
					lbl.setBackground(table.getTableHeader().getBackground());
				}
			}
		};
		else return new CvtTableCellRendererDisableable() {
			protected boolean hideValueIfDisable(JTable table,int row,int col) {
				if (row==0 && col==1) return true;
				else return false;
			}
		};
	}

	public TableCellRenderer getColumnHeaderCellRenderer(int column) {
		if (column==0) {
            return new TableCellRenderer() {public Component getTableCellRendererComponent(final JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
					String from=ResCvt.getString("GLOBAL_FROM");
					String to=ResCvt.getString("GLOBAL_TOWARD");
					JComponent comp=new JComponent() {
						public void paintComponent(Graphics g) {
							Graphics2D g2=(Graphics2D) g;
							AntiAliasingUtility.setAA(g2,false,true);
							Rectangle r=getBounds();
							JTableHeader header=table.getTableHeader();
							g.setColor(header.getBackground());
							g.fillRect(0,0,r.width,r.height);
							g.setColor(header.getForeground());
							Font f=header.getFont().deriveFont((float) 10);
							g.setFont(f);
							// The diagonal runs from a fifth of the width at the top to a fifth
							// from the right at the bottom. With width 100 and height 32, the line
							// goes from (20,0) to (80,32), and the two labels are centred on x=20
							// and x=80 at baseline 20.
							int delta=r.width/5;
							g2.draw(new Line2D.Double(0+delta,0,r.width-delta,r.height));
							FontMetrics metrics=g.getFontMetrics();
							int lineWidth=metrics.stringWidth(from);
							g2.drawString(from,delta-lineWidth/2,20);
							lineWidth=metrics.stringWidth(to);
							g2.drawString(to,r.width-delta-lineWidth/2,20);
						}
					};
					comp.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
					return comp;
				}
			};			
		} else return super.getColumnHeaderCellRenderer(column);
	}

	public int getColPreferedSize(int col) {
		return 0;
	}
	public int getColMaxSize(int col) {
		return 0;
	}
	public int getColMinSize(int col) {
		return 0;
	}

	public TableCellEditor getColumnCellEditor(int col) {
		return null;
	}

	public TableCellEditor getCellEditor(int row,int col) {
		return null;
	}

	public TableCellRenderer getCellRenderer(int row,int col) {
		return null;
	}

	/**
	 * Column 0 holds the labels, and row 0, column 1 is the null-to-null cell that copyFromCtrl
	 * skips.
	 */
	public boolean isCellEditable(int row,int column) {
		if (row==0 && column==1) return false;
		else return !(column==0);
	}

}
}
