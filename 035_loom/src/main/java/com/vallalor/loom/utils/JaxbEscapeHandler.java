package com.vallalor.loom.utils;

import java.io.IOException;
import java.io.Writer;

import org.glassfish.jaxb.core.marshaller.CharacterEscapeHandler;

/**
 * Escapes marshalled XML text so that it survives any output encoding, US-ASCII included: the XML
 * markup characters become entities, and every character outside ASCII becomes a numeric
 * character reference (e.g. &#xe9;).
 */
public final class JaxbEscapeHandler implements CharacterEscapeHandler {
    public static final JaxbEscapeHandler INSTANCE = new JaxbEscapeHandler();

    private JaxbEscapeHandler() {
    }

    @Override
    public void escape(char[] ch, int start, int length, boolean isAttVal, Writer out) throws IOException {
        int end = start + length;
        for (int i = start; i < end; i++) {
            char c = ch[i];
            switch (c) {
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write(isAttVal ? "&quot;" : "\"");
                    break;
                default:
                    if (c < 0x80) {
                        out.write(c);
                    } else {
                        int codePoint = Character.codePointAt(ch, i, end);
                        out.write("&#x" + Integer.toHexString(codePoint) + ";");
                        i += Character.charCount(codePoint) - 1;
                    }
            }
        }
    }
}
