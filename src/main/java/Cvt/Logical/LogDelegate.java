package Cvt.Logical;

/**
 * Marque les Logicals qui peuvent servir de délégué à d'autres ({@link WithLogDelegate}) : la vue
 * présente à leur place le Logical qui les utilise lorsqu'il est unique
 * ({@link Cvt.Util.WithLogDelegateUtils#getLogWithDelegates(Logical)}).
 */
public interface LogDelegate {
}
