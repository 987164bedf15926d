package Cvt.File;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithLogical;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Modèle de la table des fichiers joints à un Logical (une liste de fichiers du document choisie
 * par l'utilisateur) : chemin source, sorte et taille de chaque fichier.
 */
@SuppressWarnings("serial")
public class ModelTableAttachedLogFile extends AbstractTableModel implements TableModelWithLogical {

	private static final int IDX_PATH = 0;
	private static final int IDX_TYPE = 1;
	private static final int IDX_NAME = 2;

	/** Fichiers de la table */
	private final List<Logical> _logicals = new ArrayList<>();

	public ModelTableAttachedLogFile() {
		super();
	}

	/** @return les fichiers de la table, dans leur ordre */
	public List<Logical> getLogicals() {
		return new ArrayList<>(_logicals);
	}

	/** Remplace les fichiers de la table */
	public void setLogicals(List<Logical> logicals) {
		clear();
		addLogicals(logicals);
	}

	/** Ajoute des fichiers à la table (un fichier déjà présent n'est pas répété) */
	public void addLogicals(List<? extends Logical> logicals) {
		if (logicals == null)
			return;
		for (Logical log : logicals) {
			if (log != null && !_logicals.contains(log))
				_logicals.add(log);
		}
		fireTableDataChanged();
	}

	/** Vide la table */
	public void clear() {
		_logicals.clear();
		fireTableDataChanged();
	}

	@Override
	public Logical getLogical(int row) {
		if (row < 0 || row >= _logicals.size())
			return null;
		return _logicals.get(row);
	}

	@Override
	public int getRowCount() {
		return _logicals.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_PATH:
			return ResCvt.getString("DLG_FILE_PATH");
		case IDX_TYPE:
			return ResCvt.getString("DLG_FILE_TYPE");
		case IDX_NAME:
			return ResCvt.getString("GLOBAL_NAME");
		default:
			return "";
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case IDX_TYPE:
			return LogFileType.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		Logical log = getLogical(row);
		if (log == null)
			return null;
		switch (column) {
		case IDX_PATH:
			return String.valueOf(log.getProperty(LogFile.PROP_SRC_PATH));
		case IDX_TYPE:
			return log.getProperty(LogFile.PROP_TYPE);
		case IDX_NAME:
			return String.valueOf(log.getProperty(Logical.PROP_NAME));
		default:
			return null;
		}
	}
}
