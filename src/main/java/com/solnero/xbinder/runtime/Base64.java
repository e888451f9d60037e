/*
 * base64Binary coding for XBSimpleType, handed on to java.util.Base64. decode accepts XML
 * whitespace between the characters and rejects any other character that is not base64.
 * EncoderOutputStream writes the text of the bytes it gets to a Writer, three bytes at a time;
 * close writes the last, padded group and flushes the Writer, which it leaves open.
 */
package com.solnero.xbinder.runtime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

class Base64 {

    static String encodeBytes(byte[] data, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, offset, bytes, 0, length);
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Replaces the contents of into with the decoded bytes.
     */
    static void decode(String text, XBByteArray into) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
                continue;
            }
            if (!((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '+' || ch == '/' || ch == '=')) {
                throw new XBValidationException("'" + ch + "' is not valid in base64Binary data");
            }
            sb.append(ch);
        }
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(sb.toString());
        } catch (IllegalArgumentException e) {
            throw new XBValidationException("invalid base64Binary data", e);
        }
        into.reset();
        for (int i = 0; i < bytes.length; i++) {
            into.add(bytes[i]);
        }
    }

    static class EncoderOutputStream extends OutputStream {
        private final Writer writer;
        private final byte[] group = new byte[3];
        private int count = 0;

        EncoderOutputStream(Writer writer) {
            this.writer = writer;
        }

        @Override
        public void write(int b) throws IOException {
            group[count++] = (byte) b;
            if (count == 3) {
                writeGroup();
            }
        }

        private void writeGroup() throws IOException {
            writer.write(encodeBytes(group, 0, count));
            count = 0;
        }

        @Override
        public void close() throws IOException {
            if (count > 0) {
                writeGroup();
            }
            writer.flush();
        }
    }
}
