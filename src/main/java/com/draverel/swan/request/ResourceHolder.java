package com.draverel.swan.request;

import java.io.File;

/**
 * Pairs a value with its file and name; factories create one per parameter.
 */
public class ResourceHolder<E> {
	E value;
	File file;
	String name;


	public static interface ResourceHolderFactory<T> {
		public ResourceHolder<T> create(T param);
	}
}
