/*
 * Builds the table model for logicals of data type 107 from column delegates: ID, Name, Desc and
 * AutoName, followed by an Args delegate. New rows are TIME_VALUE profiles with their ID and a
 * column count of 2.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropAutoName;
import Cvt.TableLog.Delegates.ModelTableLogPropDesc;
import Cvt.TableLog.Delegates.ModelTableLogPropID;
import Cvt.TableLog.Delegates.ModelTableLogPropName;
import Cvt.TableLog.ModelTableLogImports;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petri12.Doc.QLogTabProfils;

import Util.Bean.CvtLong;

public class QModelTableTabProfil extends ModelTableLogWithDelegates implements ModelTableLogImports
{
    public static final int IDX_ID = 0;
    public static final int IDX_NAME = 1;
    public static final int IDX_DESC = 2;
    public static final int IDX_ARGS = 3;
    
    public QModelTableTabProfil(Appl appl)
    {
        super(appl, 107);
    }

    @Override
    protected void addDelegates()
    {
        addDelegate(new ModelTableLogPropID(this));
        addDelegate(new ModelTableLogPropName(this));
        addDelegate(new ModelTableLogPropDesc(this));
        addDelegate(new ModelTableLogPropAutoName(this));
        addDelegate(createDelegateArgs());        
    }    
    
    /**
     * Overridable factory, so a subclass can supply a different Args delegate without changing
     * addDelegates.
     */
    protected ModelTableLogDelegate createDelegateArgs()
    {
        return new QModelTableTabProfilsArgs(this);
    }
            
    @Override
    public Logical createNewLog(long id)
    {
        QLogTabProfils tab = new QLogTabProfils(QLogTabProfils.ProfilsType.TIME_VALUE);
        tab.setProperty("ID", new CvtLong(id));
        tab.setProperty("colcount", new CvtLong(2L)); // un tableau à deux colonnnes par défaut
        return tab;
    }
}
