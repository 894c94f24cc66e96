/*
 * Defines the success result code by combining SUCCEEDED, NONE and two zeros.
 */
package com.ellazo.utils.errors;

public class Code {
    final static public int CODE_SUCCESS = Util.make(Type.SUCCEEDED, Event.NONE, 0, 0);
}
