/*
 * Four-argument function; curry() nests four one-argument functions, the innermost calling apply.
 */
package ru.ep.utils.functional;

import java.util.function.Function;

@FunctionalInterface
public interface Fn4<T1,T2,T3,T4,R> {
	R apply(T1 t1, T2 t2, T3 t3, T4 t4);
	default Function<T1, Function<T2, Function<T3, Function<T4,R>>>> curry(){
		return (t1)-> (t2) -> (t3) -> (t4) -> apply(t1, t2, t3, t4);
	}
}
