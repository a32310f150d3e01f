/*
 * Turns a Serializable object into a string of letters and back, so objects can be kept as
 * preference text. Java serialization produces the bytes; toHex writes two letters per byte, high
 * half first, and fromHex reverses it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Serializer {
    /**
     * Serialize Object
     *
     * @param obj
     */
    public static String serialize(Serializable obj) {
        // A null object gives an empty string, and a serialization failure gives null.
        String hex = "";
        try {
            if (obj == null) {
                hex = "";
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                oos.close();

                hex = toHex(baos.toByteArray());
            }
        } catch (Exception e) {
            hex = null;
        }

        return hex;
    }

    // encodes each half-byte as a letter from 'a' to 'p'
    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            // Example: byte 0x3F gives 'a'+3 and 'a'+15, so "dp"; the 0xF mask makes negative
            // bytes encode the same way.
            sb.append((char) (((data[i] >> 4) & 0xF) + 'a'));
            sb.append((char) (((data[i]) & 0xF) + 'a'));
        }

        return sb.toString();
    }

    /**
     * Deserialize Object
     *
     * @param s
     */
    public static Object deserialize(String s) {
        // Null, empty or undecodable input, including an odd length, returns null.
        Object obj = null;

        try {
            if (s != null && s.length() != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(fromHex(s));
                ObjectInputStream ois = new ObjectInputStream(bais);

                obj = ois.readObject();
            }
        } catch (Exception e) {
        }

        return obj;
    }

    private static byte[] fromHex(String x) {
        byte[] value = new byte[x.length() / 2];

        for (int i = 0; i < x.length(); i += 2) {
            int c1 = x.charAt(i);
            // Each pair rebuilds one byte: "dp" gives 3 shifted to 48, plus 15, so 63.
            value[i / 2] = (byte) ((c1 - 'a') << 4);

            int c2 = x.charAt(i + 1);
            value[i / 2] += (byte) (c2 - 'a');
        }

        return value;
    }

}
