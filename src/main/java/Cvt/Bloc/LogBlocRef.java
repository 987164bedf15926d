package Cvt.Bloc;

/**
 * Logique d'un bloc de référence : le bloc qui porte les données (loi, attributs...). Ses
 * répétitions ({@link LogBlocRep}) renvoient à lui.
 */
abstract public class LogBlocRef extends LogBloc {

	/**
	 * Adds no state; the data and its XML are those of LogBloc.
	 */
	public LogBlocRef() {
		super();
	}
}
