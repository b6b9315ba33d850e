/*
 * Holds AcceptAllHostnameVerifier, a HostnameVerifier whose verify returns true for any hostname
 * and session.
 */
package com.talbemex.hyuvms.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class Verifiers {
    public static class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    } // classAcceptAllHostnameVerifier

}
