/*
 * Builds the table model for state logicals by registering column delegates in a fixed order:
 * name, character, law, law parameters, script result, attribute values, descriptions, source,
 * remark and factors. The name and character columns edit through dedicated modifier commands, and
 * every other column uses its delegate's default behaviour. For Omega25 script results, a text
 * result is shown only if it names a known NPOmegaType, and any other text becomes NaN. When an
 * add or remove event involves a logical whose data type is a link, the whole table is refreshed
 * instead of being handled event by event.
 */
package Risk.Tables;

import Bool.Computation.BDDComputeTypes;
import Bool.Law.ParameterMathTypeArl;
import Bool.Tables.Delegates.ModelTableBoolLawParamDelegate;
import Bool.Tables.Delegates.ModelTableLogFactorDelegate;
import Bool.Tables.Delegates.ModelTableLogLawDelegate;
import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropDesc;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogWithDelegates;

import ETree.Cmd.ECmdLogModifierNameWithConseq;
import ETree.Doc.StateCharacter;

import Risk.Cmd.DCmdLogModifierStateCharacter;
import Risk.Computation.DComputeHelper;
import Risk.Computation.Omega25.Omega25Utils;
import Risk.Doc.DLogState;

import Util.Exception.GrifException;

public class DModelTableStates extends ModelTableLogWithDelegates implements
		ModelTableWithScriptItemResultProvider {

	public static final String MODEL_KEY_ER_WAVG = "Freq";

	public DModelTableStates(final Appl appl) {
		super(appl, 300);
	}

	@Override
	protected void addDelegates() {
		// Basic delegate without paging: column 1 is edited through ECmdLogModifierNameWithConseq,
		// built from the new value's string form, and every other column is delegated to the
		// parent. A null logical is rejected before the DLogState cast.
		this.addDelegate(new ModelTableLogBasic(this,
				ModelTableLogBasic.PageColCfg.NO_PAGE) {
			@Override
			public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int c)
					throws GrifException {
				if (c == 1) {
					if (log == null) {
						throw new IllegalArgumentException("Can't create modification commande for a null Logical");
					}
					return new ECmdLogModifierNameWithConseq(this.getDoc(),
							(DLogState) log, item.toString());
				}
				return super.getModificationCommand(item, log, c);
			}
		});
		// Every edit of the character column builds a DCmdLogModifierStateCharacter, casting the
		// row to DLogState and the value to StateCharacter, so both must be of those types.
		this.addDelegate(new ModelTableLogPropEnum(this, "DLG_STATE_CHAR",
				"Character", StateCharacter.class) {
			@Override
			public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int c) {
				return new DCmdLogModifierStateCharacter(this.getDoc(),
						(DLogState) log, (StateCharacter) item);
			}
		});
		this.addDelegate(new ModelTableLogLawDelegate(this, true));
		// Exposes the LAMBDA and PERIOD law parameters, but the empty default-column array means
		// none of these columns is shown until the user adds it.
		this.addDelegate(new ModelTableBoolLawParamDelegate(this, "Law",
				ParameterMathTypeArl.LAMBDA, ParameterMathTypeArl.PERIOD) {
			@Override
			public int[] getDefaultCols() {
				return new int[0];
			}
		});
		// Script column, registered under the key "ScriptTableModel". Each logical's engine id is
		// the variable name that DComputeHelper derives from its export, with an empty prefix.
		this.addDelegate("ScriptTableModel",
				new ModelTableScriptDelegate(this, createUFIAvgScript()) {
					@Override
					protected String getEngineId(final Logical log) {
						return DComputeHelper.getVariableName("", log
								.getExport());
					}

                    @Override
                    public Object getValueAt(final int rowIndex, final int columnIndex) {
                        // When the current script computes Omega25, the row's script result is
                        // recomputed before it is read. A String result is validated with valueOf,
                        // and an unknown or null name falls into the catch and yields NaN.
                        // Non-text results, and all results of other scripts, go to the parent's
                        // getValueAt.
                        if (isOmega25Script()) {
                            final Logical log = this.getLogical(rowIndex);
                            updateScriptResult(log);
                            final Object result = _scriptResult.getResultObject();
                            if (result instanceof String) {
                                try {
                                    // Only keep the text result if it names a known Omega25 type
                                    Omega25Utils.NPOmegaType.valueOf((String) result);
                                    return result;
                                } catch (IllegalArgumentException | NullPointerException e) {
                                    return Double.NaN;
                                }
                            }
                        }
                        return super.getValueAt(rowIndex, columnIndex);
                    }

                    // Element 1 of the result path holds the computation type, and it is compared
                    // by reference to OMEGA25. The method returns false when there is no script
                    // result yet or the result has no path.
                    private final boolean isOmega25Script() {
                        if (_scriptResult != null && _scriptResult.getResultPath() != null) {
                            final Object cmptType = _scriptResult.getResultPath()[1];
                            return cmptType == BDDComputeTypes.OMEGA25;
                        }
                        return false;
                    }
				});
		this.addDelegate(new ModelTableAttValuesDelegate(this, new int[] {
				300, 44 }));
		this.addDelegate(new ModelTableLogPropDesc(this, "DLG_CCE_DESC",
				"CCEDescription"));
		this.addDelegate(new DModelTableLogPropSource(this, "GLOBAL_SOURCE",
				"datasource"));
		this.addDelegate(new ModelTableLogPropDesc(this, "GLOBAL_REMARK",
				"remark"));
		this.addDelegate(new ModelTableLogFactorDelegate(this));

	}

	// //////////////////
	// Event Handler //
	// //////////////////

	@Override
	public void added(final LogEvent... evts) {
		// A link change triggers fireTableDataChanged, a full refresh that replaces the parent's
		// incremental handling of these events.
		if (this.linkChanged(evts))
			this.fireTableDataChanged();
		else
			super.added(evts);
	}

	@Override
	public void removed(final LogEvent... evts) {
		if (this.linkChanged(evts))
			this.fireTableDataChanged();
		else
			super.removed(evts);
	}

	/**
	 * Returns true at the first event whose logical is non-null and whose data type the
	 * DataManager reports as a link. Events without a logical are skipped, and an empty array
	 * gives false.
	 */
	private boolean linkChanged(final LogEvent... evts) {
		final DataManager mng = this.getDataManager();
		for (final LogEvent evt : evts) {
			final Logical log = evt.getLogical();
			if (log != null && mng.isLink(log.getDataType())) {
				return true;
			}
		}
		return false;
	}

}
