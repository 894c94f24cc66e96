/*
 * Declares an empty class with no fields or methods.
 */
package com.ellazo.utils.errors;

public class Message {
}
