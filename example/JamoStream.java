import com.tf.speller.codes.JohabCodec;

/**
 * Turns the text of its arguments into the speller's jamo stream, prints the stream in hex, and
 * turns the stream back into text.
 */
public class JamoStream {

    public static void main(String[] args) {
        JohabCodec codec = JohabCodec.getInstance();
        String text = String.join(" ", args);
        char[] chars = new char[text.length() + 1];
        text.getChars(0, text.length(), chars, 0);

        byte[] stream = codec.convertCharsToBytes(chars, new byte[2 * chars.length]);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; stream[i] != 0; ++i) {
            hex.append(String.format("%02X ", stream[i] & 0xff));
        }
        System.out.println(hex.toString().trim());

        char[] back = codec.decodeBytesToChars(stream, new char[chars.length]);
        int length = 0;
        while (back[length] != 0) {
            ++length;
        }
        System.out.println(new String(back, 0, length));
    }
}
