/*
 * Declares two column-name string constants; interface fields are implicitly public, static and
 * final.
 */
package com.solroren.quotes.utils;

public interface BaseColumns {
	String _ID = "_id";
	String _COUNT = "_count";
}
