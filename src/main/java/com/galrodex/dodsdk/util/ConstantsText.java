/*
 * Declares an empty public class that has no fields or methods.
 */
package com.galrodex.dodsdk.util;

public class ConstantsText {
}
