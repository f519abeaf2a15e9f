/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hex. `sha1Hex` digests the text's
 * ISO-8859-1 bytes, and `toHex` writes two characters per digest byte, so the result is always 40
 * characters.
 */
package com.hp.HPPOSManager.theme;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
    public static String sha1Hex( String sha1 ) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
        crypt.update( sha1.getBytes( "iso-8859-1" ) );
        return toHex( crypt.digest() );
    }

    private static String toHex( byte[] bytes ) {
        StringBuilder sb = new StringBuilder();

        for( byte b: bytes ) {
            // Runs twice per byte, high nibble first and then low nibble. For example, byte 0x3F
            // gives i=3 and then i=15.
            for( int i = (b >>> 4) & 0x0f, j = 0 ; j < 2 ; i = b & 0x0f, j++ ) {
                // Values 0–9 are offset from '0', and 10–15 from 'a' minus 10. So 3 becomes '3'
                // and 15 becomes 'f'.
                sb.append( (char)( i + ( i >= 0 && i <= 9 ? '0' : 'a' - 10 ) ) );
            }
        }

        return sb.toString();
    }
}
