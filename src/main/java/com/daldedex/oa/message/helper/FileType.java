/*
 * Tells whether a filesystem entry is a plain file or a directory.
 */
package com.daldedex.oa.message.helper;

public enum FileType {
	FILE, DIRECTORY
}
