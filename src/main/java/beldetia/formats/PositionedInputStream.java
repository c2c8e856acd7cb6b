package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads lines and knows how many bytes it has read.
 */
public class PositionedInputStream extends InputStream {

    private final InputStream in;
    private long filePointer;

    public PositionedInputStream(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            ++filePointer;
        }
        return b;
    }

    /**
     * Reads the next line.
     *
     * @return the line without its "\n" or "\r\n", null at the end
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = read()) >= 0 && b != '\n') {
            line.write(b);
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        String s = line.toString("UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * @return the number of bytes read so far
     */
    public long getFilePointer() {
        return filePointer;
    }
}
