package Cvt.TableLog.Delegates;

import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateInterface;

/**
 * Base des délégués d'un modèle de table de logicals ({@link Cvt.TableLog.ModelTableLogWithDelegates}).
 * Un délégué fournit un bloc de colonnes, avec des indices locaux à partir de 0 ; les lignes
 * sont celles du modèle de base : le nombre de lignes et le logical de chaque ligne lui sont demandés.
 * Le DataManager du délégué est donné par le modèle composé ({@link #setDataManager}).
 */
public abstract class ModelTableLogDelegate extends ModelTableLogAbstract implements ModelTableLogDelegateInterface {

	/** Modèle de base qui donne les lignes. */
	private final ModelTableLogAbstract _baseTableModel;

	/**
	 * @param baseTableModel modèle de base qui donne les lignes (les logicals)
	 */
	public ModelTableLogDelegate(ModelTableLogAbstract baseTableModel) {
		// The delegate belongs to the same application as its base model.
		super(baseTableModel.getAppl());
		_baseTableModel = baseTableModel;
		// The delegate starts on the same data manager as its base; the composed model gives it
		// the new one on each document change.
		_dataManager = baseTableModel.getDataManager();
	}

	/**
	 * @return le modèle de base qui donne les lignes
	 */
	public ModelTableLogAbstract getBaseTableModel() {
		return _baseTableModel;
	}

	@Override
	public int getRowCount() {
		// The row count is always the base's, and no row list is kept here, so the delegate
		// follows base changes at once.
		return _baseTableModel.getRowCount();
	}

	@Override
	public Logical getLogical(int row) {
		return _baseTableModel.getLogical(row);
	}

	@Override
	public int indexOf(Logical log) {
		// Row indices are the base model's, so a logical has the same row in both.
		return _baseTableModel.indexOf(log);
	}
}
