/*
 * Holds only a main method with an empty body, so running it does nothing.
 */
package com.ellazo.utilities.qrcode;

public class QrcodeCreate {

    public static void main(String [] args) {
    }
}
