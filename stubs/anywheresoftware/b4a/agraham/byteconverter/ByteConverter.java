// Stand-in for the B4A library ByteConverter.
package anywheresoftware.b4a.agraham.byteconverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteConverter {
    private ByteOrder order = ByteOrder.BIG_ENDIAN;

    public void setLittleEndian(boolean littleEndian) {
        order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    public short[] ShortsFromBytes(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(order).asShortBuffer().get(shorts);
        return shorts;
    }
}
