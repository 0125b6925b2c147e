/*
 * Function of two primitive doubles returning an R, without boxing.
 */
package ru.ep.utils.functional;

@FunctionalInterface
public interface DoubleBiFunction<R> {
	R apply(double t1, double t2);
}
