package com.fenvonor.tools.lang;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/** Extended functionality for {@link Vector}. */
public final class VectorTool {

    /** Remove duplicates and null elements in vector. */
    public static final <T> Vector<T> deleteDuplicates(Vector<T> v) {
        if (v == null) {
            return null;
        }
        
        Vector<T> returnValue = new Vector<T>();
        
        for (int i = 0; i < v.size(); i++) {
            T s = v.elementAt(i);
            if (s == null) {
                continue;
            }
            // The linear contains makes this quadratic. The first occurrence wins, so order is
            // kept and null elements are dropped.
            if (!returnValue.contains(s)) {
                returnValue.add(s);
            }
        }
        return returnValue;
    }

    
    /** Delete duplicate objects in a Vector and ignore order meaning that order will change after
     * calling this method. */
    public static final <T> Vector<T> deleteDuplicatesIgnoringOrder(Vector<T> v) {
        if (v == null) {
            return null;
        }

        // TreeSet uses natural ordering, so elements must be mutually Comparable and a null
        // element throws NullPointerException. The result is sorted ascending, and compareTo
        // decides which elements count as duplicates.
        return new Vector<T>(new TreeSet(v));
    }

    
    /** Create new v from given array. */
    public static <T> Vector<T> createVector(T[] objects) {
        if (objects == null) {
            return null;
        }
        
        Vector<T> v = new Vector<T>(objects.length);
        for (int i = 0; i < objects.length; i++) {
            // Null elements are copied unchanged.
            v.add(objects[i]);
        }
        
        return v;
    }

    
    /** Create new v containing given object. */
    public static <T> Vector<T> createVector(T object) {
        // A null object gives null, not an empty vector.
        if (object == null) {
            return null;
        }
        
        Vector<T> v = new Vector<T>();
        v.add(object);
        return v;
    }

    
    /** Return TRUE if given collection is not null and not empty. */
    public static <T> boolean isDefined(Collection<T> v) {
        return v != null && !v.isEmpty();
    }


    /** Return true if v1 contains at least one element of v2. This is also true for the case
     * when both v's are null. Otherwise false is returned if one of the v's is null.
     */
    public static <T> boolean containsAny(Collection<T> v1, Collection<T> v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        
        // An empty v2 gives false.
        for (T t : v2) {
            if (v1.contains(t)) {
                return true;
            }
        }
        
        return false;
    }


    /** Return true if both v's contain same element values in the same order. This is also true
     * for the case that both v's are null;
     * otherwise false is returned if one of the v's is null.
     */
    public static <T> boolean equals(List<T> v1, List<T> v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        if (v1.size() != v2.size()) {
            return false;
        }
        
        // v's contain same value        
        for (int i = 0, size = v1.size(); i < size; i++) {
            T t1 = v1.get(i);
            T t2 = v2.get(i);
            // Two nulls at the same index count as equal.
            if (t1 == null && t2 == null) {
                continue;
            }
            if (t1 == null || t2 == null) {
                return false;
            }
            
            if (!t1.equals(t2)) {
                return false;
            }
        }
        
        return true;
    }


    /** Return true if both v's contain same element values. This is also true
     * for the case that both v's are null;
     * otherwise false is returned if one of the v's is null.
     */
    public static <T> boolean containSameElements(Collection<T> v1, Collection<T> v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }

        // check if every element of v2 is contained in v1
        for (T t : v2) {
            if (!v1.contains(t)) {
                return false;
            }
        }
        // check the other direction as well: [a, b] and [a, a] have the same size, but b is
        // missing in the second. Duplicate counts are not compared, so [a, a, b] and [a, b] count
        // as the same.
        for (T t : v1) {
            if (!v2.contains(t)) {
                return false;
            }
        }
        
        return true;
    }


    /** Diese Methode erhält ein Vector von String entgegen und gibt zurück, ob alle Words
     * gleich sind, wobei null als spezieller Wert
     * behandelt wird und zu einem Résultat von false führt!
     *
     * @param v Vector of String. Die Values müssen
     *          ungleich null sein oder ein komplettes null-v.
     */
    public static boolean valuesEqualAndNotNull(Vector v) {
        // A single non-null element gives true.
        if (v == null || v.size() == 0) {
            return false;
        }

        // unterscheidet die Wörter?
        Object o = v.get(0);
        if (o == null) {
            return false;
        }

        for (int i = 1, size = v.size(); i < size; i++) {
            Object n = v.get(i);

            if (n == null) {
                return false;
            }            
            if (!n.equals(o)) {
                return false;
            }
        }

        return true;
    }

}
