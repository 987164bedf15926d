package Cvt.Logical;

import Cvt.Bloc.LogBlocRef;

/**
 * Logical d'un renvoi : il répète un bloc de référence placé ailleurs, dont il a les données.
 */
public interface LogNodeReport {

    /** @return le bloc de référence, null s'il n'est pas connu */
    LogBlocRef getRef();

    /** Relie le renvoi à son bloc de référence */
    void setConnect(LogBlocRef ref);
}
