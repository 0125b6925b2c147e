/*
 * Three-argument consumer whose curry() yields nested one-argument functions that call accept
 * last.
 */
package ru.ep.utils.functional;

import java.util.function.Consumer;
import java.util.function.Function;

@FunctionalInterface
public interface Consumer3<T1,T2,T3> {
	void accept(T1 t1, T2 t2, T3 t3);
	default Function<T1, Function<T2, Consumer<T3>>> curry(){
		return (t1)-> (t2) -> (t3) -> accept(t1, t2, t3);
	}
}
