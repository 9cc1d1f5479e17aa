/*
 * Holds the word table's name, which the database helper also passes to its base class.
 */
package com.elberio.englishmyanmardictionary.provider;

public class DictionaryTable {

	public static String TABLE_NAME = "naingdictionary";
}
