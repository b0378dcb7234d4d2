/*
 * Computes MD5 digests of a file or of a string's UTF-8 bytes and renders them as lowercase
 * hexadecimal. Both md5 methods hash with MessageDigest and pass the digest to toHexString.
 */
package gg.ralvolin.billing.service.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private MD5() {
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * A null array gives an empty string; otherwise each byte yields two characters. For byte
     * 0xA3, (aB >> 4) sign-extends to a negative value, and the & 0x0f mask keeps it in range:
     * 0x0a gives 'a' and the low nibble 3 gives '3', so the result is "a3".
     */
    public static String toHexString(final byte[] b) {
        if (b == null) {
            return "";
        }
        final StringBuilder hexOfHash = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            char high = hexDigits[(aB >> 4) & 0x0f];
            hexOfHash.append(high);
            char low = hexDigits[(aB) & 0x0f];
            hexOfHash.append(low);
        }

        return hexOfHash.toString();
    }

    public static String md5(final File file) throws IOException {
        FileInputStream input = null;
        FileChannel channel = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            channel = input.getChannel();
            // Maps the whole file read-only, from offset 0 to File.length(), so the digest is fed
            // in a single update call.
            ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            messageDigest.update(buffer);
            byte[] hash = messageDigest.digest();
            return MD5.toHexString(hash);

        } catch (final NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException is wrapped unchecked, so callers only handle IOException.
            throw new RuntimeException(e);
        } finally {
            // Both the stream and the channel are closed quietly whether hashing succeeded or
            // threw.
            IOUtil.closeQuietly(input);
            IOUtil.closeQuietly(channel);
        }
    }

    public static String md5(String s) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return toHexString(hash);
    }
}
