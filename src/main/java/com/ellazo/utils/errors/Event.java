/*
 * Numbers the operations a result code can refer to. Synonyms share a value: RETRIEVE, GET and
 * READ are all 5, and DELETE and REMOVE are 7.
 */
package com.ellazo.utils.errors;

public class Event {
    final static public int NONE = 0;
    final static public int REGISTER = 1;
    final static public int LOGIN = 2;
    final static public int LOGOUT = 3;
    final static public int CREATE = 4;

    final static public int RETRIEVE = 5;
    final static public int GET = 5;
    final static public int READ = 5;

    final static public int UPDATE = 6;

    final static public int DELETE = 7;
    final static public int REMOVE = 7;
}
