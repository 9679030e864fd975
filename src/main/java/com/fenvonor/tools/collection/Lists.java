/*
 * Static helpers that build lists and find repeated elements; the private constructor keeps the
 * class from being instantiated.
 */
package com.fenvonor.tools.collection;

import com.fenvonor.tools.lang.ArrayUtils;
import com.fenvonor.tools.lang.VectorTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * List util (java.util.List)
 *
 */
public final class Lists {

	private Lists() {
	}

	public final static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}

	public final static <E> ArrayList<E> newArrayList(int initialCapacity) {
		return new ArrayList<E>(initialCapacity);
	}

	/**
	 * An array that ArrayUtils judges null or empty yields an empty list; trimToSize drops spare
	 * capacity.
	 */
	public final static <E> ArrayList<E> newArrayList(E... elements) {
		final ArrayList<E> list = newArrayList();
		if (ArrayUtils.isNotNullOrEmpty(elements)) {
			list.addAll(Arrays.asList(elements));
		}
		list.trimToSize();
		return list;
	}

	public final static <E> ArrayList<E> newArrayList(Collection<? extends E> collection) {
		return (collection != null) ? new ArrayList<E>(collection) : new ArrayList<E>();
	}

	public final static <E> Vector<E> newVector() {
		return new Vector<E>();
	}

	public final static <T> List getDuplicates(Collection<T> collection) {
		final List<T> duplicatedObjects = new ArrayList<T>();
		if (collection != null) {
			// HashSet whose add records an element already present before adding it, so each
			// repeat occurrence is kept: [a, b, a, a] gives [a, a]. A null collection gives an
			// empty list.
			Set<T> set = new HashSet<T>() {
				@Override
				public boolean add(T e) {
					if (contains(e)) {
						duplicatedObjects.add(e);
					}
					return super.add(e);
				}
			};
			for (T t : collection) {
				set.add(t);
			}
		}
		return duplicatedObjects;
	}
	
	/**
	 * Compares sizes, then checks that first holds every element of second; counts are not
	 * matched, so [a, a, b] and [a, b, b] give true.
	 */
	public final static <T> boolean containsSame(Collection<T> first, Collection<T> second){
		boolean result = false;
		if(first.size() == second.size()){
			result = first.containsAll(second);
		}
		return result;
	}

	public final static <T> boolean hasDuplicates(Collection<T> collection) {
		return !getDuplicates(collection).isEmpty();
	}
	/**
	 * Copies list when VectorTool accepts it, then appends each element not already present;
	 * duplicates already in list stay, so merge([a, a], b, a) gives [a, a, b].
	 */
	public static <E> List<E> merge(List<E> list,E... elements){
		final List<E> result = newArrayList();
		if (VectorTool.isDefined(list)){
			result.addAll(list);
		}
		if(ArrayUtils.isNotNullOrEmpty(elements)){
			for (E element : elements) {
				if (!result.contains(element)){
					result.add(element);
				}
			}
		}
		return result;
	}
}
