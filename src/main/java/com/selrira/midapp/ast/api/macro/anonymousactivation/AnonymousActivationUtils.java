/*
 * Declares an empty public class with no members beyond the implicit constructor.
 */
package com.selrira.midapp.ast.api.macro.anonymousactivation;

public class AnonymousActivationUtils {
}
