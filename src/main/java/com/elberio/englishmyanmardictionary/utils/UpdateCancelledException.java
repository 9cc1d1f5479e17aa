/*
 * Thrown inside WordUpdateService's import to abort a cancelled update and roll it back.
 */
package com.elberio.englishmyanmardictionary.utils;

public class UpdateCancelledException extends Exception {
}
