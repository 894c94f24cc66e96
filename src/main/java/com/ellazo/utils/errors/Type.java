/*
 * Numbers the outcome kinds a result code can carry, from 0 for success up to 11. FAILED, FAILURE
 * and ERROR all share 1, so once one of them is encoded it cannot be told apart from the others.
 */
package com.ellazo.utils.errors;

public class Type {
    final static public int SUCCEEDED = 0;
    final static public int FAILED = 1;
    final static public int FAILURE = 1;
    final static public int ERROR = 1;
    final static public int INVALID = 2;    //unrecognized
    final static public int MISMATCH = 3;
    final static public int REQUIRED = 4;
    final static public int NOT_FOUND = 5;
    final static public int EXISTED = 6;
    final static public int NOT_LOGIN = 7;
    final static public int EXPIRED = 8;
    final static public int BLOCKED = 9;
    final static public int EXCEEDED = 10;
    final static public int NOT_SPECIFIED = 11;
}
