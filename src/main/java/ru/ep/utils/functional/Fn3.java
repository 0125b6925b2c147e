/*
 * Three-argument function; curry() calls apply once all three arguments arrive.
 */
package ru.ep.utils.functional;

import java.util.function.Function;

@FunctionalInterface
public interface Fn3<T1,T2,T3,R> {
	R apply(T1 t1, T2 t2, T3 t3);
	default Function<T1, Function<T2, Function<T3, R>>> curry(){
		return (t1)-> (t2) -> (t3) -> apply(t1, t2, t3);
	}
}
