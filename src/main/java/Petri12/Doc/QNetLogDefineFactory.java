/*
 * Redefines each logical type of the parent Petri-net factory with a Petri12 table model. Each
 * override starts from the parent's definition, wraps it in LogTypeDefineBuilder, replaces only
 * the table model class and builds the result, so every other setting comes from the parent.
 */
package Petri12.Doc;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import Petri.Doc.PNetLogDefineFactory;

import Petri12.Tables.QModelTableCst;
import Petri12.Tables.QModelTablePlace;
import Petri12.Tables.QModelTableStat;
import Petri12.Tables.QModelTableTab;
import Petri12.Tables.QModelTableTabProfil;
import Petri12.Tables.QModelTableTrans;
import Petri12.Tables.QModelTableVar;

/**
 * Seven creator methods are overridden, one for each of constants, places, transitions, variables,
 * tables, table profiles and statistics, each following the same pattern.
 */
public class QNetLogDefineFactory extends PNetLogDefineFactory {

    @Override
    protected LogTypeDefine createLogCst() {
        return new LogTypeDefineBuilder(super.createLogCst()).setTableModel(QModelTableCst.class).createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createPlace() {
        return new LogTypeDefineBuilder(super.createPlace()).setTableModel(QModelTablePlace.class).createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createTrans() {
        return new LogTypeDefineBuilder(super.createTrans()).setTableModel(QModelTableTrans.class).createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createVars() {
        return new LogTypeDefineBuilder(super.createVars()).setTableModel(QModelTableVar.class).createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createTabs() {
        return new LogTypeDefineBuilder(super.createTabs()).setTableModel(QModelTableTab.class).createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createTabsProfil() {
        return new LogTypeDefineBuilder(super.createTabsProfil())
                .setTableModel(QModelTableTabProfil.class)
                .createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createStat() {
        return new LogTypeDefineBuilder(super.createStat()).setTableModel(QModelTableStat.class).createLogTypeDefine();
    }
}
