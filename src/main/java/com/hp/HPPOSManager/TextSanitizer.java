package com.hp.HPPOSManager;

/**
 * Cleans a help text before it is sent as the "comments" of a help request. The request travels
 * as XML: the SOAP layer escapes markup such as "<" and "&", but characters that XML 1.0 does not
 * allow at all (control characters other than tab, line feed and carriage return, and unpaired
 * surrogates) would make the whole request unreadable for the server, so they are dropped.
 */
public class TextSanitizer {

    /**
     * Returns the text without the characters XML cannot carry; everything else, line breaks and
     * surrounding spaces included, is kept as typed.
     */
    public String sanitize(String text) {
        StringBuilder clean = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
                    || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                    || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                    || codePoint >= 0x10000) {
                clean.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return clean.toString();
    }
}
