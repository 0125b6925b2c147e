/*
 * Builds and fills Guava TreeRangeMap instances through its private members, so entries can be
 * stored without the public put's handling of overlaps. The class sits in Guava's package so it
 * can read package-private members such as Range bounds and Cut. Three handles are resolved once,
 * at class load: a lambda calling TreeRangeMap's private putRangeMapEntry, a lambda calling the
 * private RangeMapEntry constructor, and the entriesByLowerBound field. toRangeMap writes into
 * that field's map first and falls back to the public put only when two ranges share a lower bound
 * or overlap.
 */
package com.google.common.collect;

import com.google.common.base.Preconditions;

import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RangeMapUtils {

    private static final Logger log = LoggerFactory.getLogger(RangeMapUtils.class);

    /**
     * These are resolved during class initialization, so if the running Guava build lacks any of
     * these private members, initialization fails and no method here can be used.
     */
    private static final Consumer PUT_METHOD = findPutMethod();
    private static final ConstructorFunction ENTRY_CONSTRUCTOR = findRangeMapEntryConstructor();
    private static final Field ENTRIES_FIELD = findEntriesField();

    /**
     * Callers must keep the new range clear of stored ones, because the public put, which clears
     * the covered span first, is not used.
     */
    public static <K extends Comparable<K>, V> void putUnsafeClosedOpen(final TreeRangeMap<K, V> rangeMap, final Cut<K> lower, final Cut<K> upper, final V value) {
        PUT_METHOD.accept(rangeMap, lower, upper, value);
    }

    /**
     * Both ends use Cut.belowValue, which gives the closed-open range: lower 3 and upper 7 cover
     * values from 3 up to but not including 7.
     */
    public static <K extends Comparable<K>, V> void putUnsafeClosedOpen(final TreeRangeMap<K, V> rangeMap, final K lower, final K upper, final V value) {
        putUnsafeClosedOpen(rangeMap, Cut.belowValue(lower), Cut.belowValue(upper), value);
    }

    public static <K extends Comparable<K>, V> void putUnsafe(final TreeRangeMap<K, V> rangeMap, final Range<K> range, final V value) {
        putUnsafeClosedOpen(rangeMap, range.lowerBound, range.upperBound, value);
    }

    /**
     * A null source is ignored, and entries are copied with no overlap check against what the
     * destination already holds.
     */
    public static <K extends Comparable<K>, V> void putAllUnsafe(final TreeRangeMap<K, V> destRangeMap, final RangeMap<K, V> srcRangeMap) {
        if (srcRangeMap != null) {
            srcRangeMap.asMapOfRanges().forEach((range, value) -> putUnsafe(destRangeMap, range, value));
        }
    }

    /**
     * For disjoint ranges this is one pass that calls rangeFunc and valueFunc once per bean.
     * Otherwise the map is rebuilt with the public put, which calls both functions a second time
     * for each bean.
     */
    public static <T, K extends Comparable<K>, V> TreeRangeMap<K, V> toRangeMap(
            final List<T> beans,
            final Function<T, Range<K>> rangeFunc,
            final Function<T, V> valueFunc
    ) {
        try {
            var rangeMap = TreeRangeMap.<K, V>create();
            var entriesByLowerBound = (NavigableMap<Cut<K>, Entry<Range<K>, V>>) ENTRIES_FIELD.get(rangeMap);

            // Fast path: fill the internal map directly, without merging/splitting ranges
            List<Entry<Range<K>, V>> invalidEntries = null;
            for (final var bean : beans) {
                var range = rangeFunc.apply(bean);
                var value = valueFunc.apply(bean);

                var entry = ENTRY_CONSTRUCTOR.apply(range, value);
                // A non-null result means two beans share a lower bound. The later entry has
                // already replaced the earlier one, so the pair is kept only for logging, and the
                // slow path redoes everything.
                var oldEntry = entriesByLowerBound.put(range.lowerBound, entry);

                if (oldEntry != null) {
                    invalidEntries = Arrays.asList(oldEntry, entry);
                    break;
                }
            }

            // Check that the ranges do not overlap
            if (invalidEntries == null) {
                Entry<Range<K>, V> prevEntry = null;
                Cut<K> prevUpper = null;

                // The internal map iterates in ascending lower-bound order, so comparing each
                // range only with its predecessor's upper cut is enough to find any overlap.
                for (var entryIterator = entriesByLowerBound.values().iterator(); entryIterator.hasNext(); ) {
                    var entry = entryIterator.next();
                    var range = entry.getKey();

                    var lower = range.lowerBound;
                    var upper = range.upperBound;

                    // Touching ranges pass: [1,5) followed by [5,8) compares equal cuts and gives
                    // 0. By contrast, [1,6) followed by [5,8) gives a positive result and sends
                    // the build to the slow path.
                    if (prevUpper != null && prevUpper.compareTo(lower) > 0) {
                        invalidEntries = Arrays.asList(prevEntry, entry);
                        break;
                    }

                    prevEntry = entry;
                    prevUpper = upper;
                }
            }

            // Slow path: rebuild the map through the regular put
            if (invalidEntries != null) {
                System.err.println("Performance issue " + invalidEntries);
                log.warn("Performance issue. Has invalid entries: {}", invalidEntries);
                // The map may already hold entries from the fast path, so it is emptied before the
                // public put reinserts every bean. That put lets later beans override earlier ones
                // where they intersect.
                entriesByLowerBound.clear();
                for (var bean : beans) {
                    var range = rangeFunc.apply(bean);
                    var value = valueFunc.apply(bean);
                    rangeMap.put(range, value);
                }
            }

            return rangeMap;
        } catch (Throwable e) {
            // Any failure, including a checked reflection exception, is rethrown as it is, without
            // wrapping.
            throw sneakyThrow(e);
        }
    }


    @FunctionalInterface
    interface ConstructorFunction<K extends Comparable<K>, V> {
        Entry<Range<K>, V> apply(Range<K> range, V value);
    }

    @FunctionalInterface
    interface Consumer<K extends Comparable<K>, V> {
        void accept(final TreeRangeMap<K, V> rangeMap, final Cut<K> lower, final Cut<K> upper, final V value);
    }

    private static Consumer findPutMethod() {
        try {
            var original = MethodHandles.lookup();
            // IMPL_LOOKUP is the JDK's private full-privilege lookup. Reading it through
            // setAccessible requires java.lang.invoke to be open to this code on module-based
            // JDKs.
            var internal = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
            internal.setAccessible(true);

            var trusted = (MethodHandles.Lookup) internal.get(original);

            // Narrowing the lookup to TreeRangeMap makes the generated lambda link as if from that
            // class, so it can reach the private method.
            var caller = trusted.in(TreeRangeMap.class);

            var method = TreeRangeMap.class.getDeclaredMethod("putRangeMapEntry", Cut.class, Cut.class, Object.class);
            method.setAccessible(true);

            var methodHandle = caller.unreflect(method);
            // The generated Consumer's accept forwards straight to the method handle, so calls run
            // as interface calls rather than reflective invocations. invokeExact on the call
            // site's target returns the instance.
            var metafactory = LambdaMetafactory.metafactory(
                    caller,
                    "accept",
                    MethodType.methodType(Consumer.class),
                    MethodType.methodType(void.class, TreeRangeMap.class, Cut.class, Cut.class, Object.class),
                    methodHandle,
                    methodHandle.type()
            );

            var target = metafactory.getTarget();
            return (Consumer) target.invokeExact();

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static ConstructorFunction findRangeMapEntryConstructor() {
        try {
            var original = MethodHandles.lookup();
            var internal = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
            internal.setAccessible(true);

            var trusted = (MethodHandles.Lookup) internal.get(original);

            var caller = trusted.in(TreeRangeMap.class);

            Class<?> entryClass = null;
            // The nested class is matched by its binary name because, being private, it cannot be
            // named in source here.
            for (var cls : TreeRangeMap.class.getDeclaredClasses()) {
                if ("com.google.common.collect.TreeRangeMap$RangeMapEntry".equals(cls.getName())) {
                    entryClass = cls;
                }
            }
            Preconditions.checkState(entryClass != null, "Class com.google.common.collect.TreeRangeMap$RangeMapEntry not found");

            var constructor = entryClass.getDeclaredConstructor(Range.class, Object.class);
            constructor.setAccessible(true);

            var methodHandle = caller.unreflectConstructor(constructor);

            var metafactory = LambdaMetafactory.metafactory(
                    caller,
                    "apply",
                    MethodType.methodType(ConstructorFunction.class),
                    MethodType.methodType(Entry.class, Range.class, Object.class),
                    methodHandle,
                    methodHandle.type()
            );

            var target = metafactory.getTarget();
            return (ConstructorFunction) target.invokeExact();

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static Field findEntriesField() {
        try {
            var field = TreeRangeMap.class.getDeclaredField("entriesByLowerBound");
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * T is inferred as an unchecked type at call sites, so checked throwables pass through
     * undeclared. The return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
