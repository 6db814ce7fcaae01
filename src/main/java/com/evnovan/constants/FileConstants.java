/*
 * Declares a public class in the constants package with no members.
 */
package com.evnovan.constants;

public class FileConstants {

}
