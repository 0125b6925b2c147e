/*
 * Wraps an array as a map key whose equality compares elements, either with equals or, in identity
 * mode, by reference.
 */
package ru.ep.utils;

import java.util.Arrays;

public class ArrayHashKey {
    private Object array[];
    private boolean checkIdentity;

    public ArrayHashKey(Object... array) {
        this(false, array);
    }

    public ArrayHashKey(boolean checkIdentity, Object... array) {
        this.checkIdentity = checkIdentity;
        // The array is stored as passed, so its elements must not change while the key sits in a
        // hashed collection.
        this.array = array;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArrayHashKey) {
            ArrayHashKey hashKey = (ArrayHashKey) obj;
            if (!checkIdentity) return Arrays.equals(hashKey.array, array);
            else {
                if (hashKey.array == array)
                    return true;
                else {
                    if (hashKey.array == null || array == null)
                        return false;
                    int length = hashKey.array.length;
                    if (array.length != length)
                        return false;
                    for (int i = 0; i < length; i++) {
                        Object o1 = hashKey.array[i], o2 = array[i];
                        if (o1 != o2)
                            return false;
                    }
                    return true;
                }
            }
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // The hash is content-based even in identity mode. This stays consistent with equals,
        // because elements that are identical are also equal.
        return Arrays.hashCode(array);
    }
}
