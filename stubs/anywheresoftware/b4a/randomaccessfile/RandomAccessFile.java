// Stand-in for the B4A library RandomAccessFile: reading bytes at a position.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;

public class RandomAccessFile {
    private java.io.RandomAccessFile file;

    /** Byte order applies to number reads; bytes are read as they stand. */
    public void Initialize2(String dir, String file, boolean readOnly, boolean littleEndian) throws IOException {
        this.file = new java.io.RandomAccessFile(new java.io.File(dir, file), readOnly ? "r" : "rw");
    }

    public long getSize() throws IOException {
        return file.length();
    }

    /** Reads length bytes at position into buffer from start; the count read. */
    public int ReadBytes(byte[] buffer, int start, int length, long position) throws IOException {
        file.seek(position);
        return file.read(buffer, start, length);
    }

    public void Close() throws IOException {
        file.close();
    }
}
