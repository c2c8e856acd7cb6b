package beldetia.marvin.io.formats;

import beldetia.formats.PositionedInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the readers that split a file into records, reading it line by
 * line.
 */
public abstract class AbstractMRecordReader {

    private final PositionedInputStream in;
    private String lastLine;
    private long lastLineStart;
    private boolean lineBack;
    private int lineCount;
    private final List<Integer> lineOffsets = new ArrayList<>();

    /**
     * @param fileformat the format string, read by the subclasses
     */
    public AbstractMRecordReader(InputStream is, String fileformat)
            throws IOException {
        in = new PositionedInputStream(is);
    }

    /**
     * @return the next record, null at the end of the file
     */
    public abstract MRecord nextRecord() throws MRecordParseException,
                                                IOException;

    /**
     * Steps over the next record.
     *
     * @return the record without its text, null at the end of the file
     */
    public abstract MRecord skipRecord() throws MRecordParseException,
                                                IOException;

    /**
     * @return the byte offset of the next line to be read
     */
    public long getFilePointer() {
        return lineBack ? lastLineStart : in.getFilePointer();
    }

    /**
     * @return the number of lines read so far
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * @return where the reader is: its line number
     */
    protected int getPosition() {
        return lineCount;
    }

    /**
     * @return the next line without its terminator, null at the end
     */
    protected String readLine() throws IOException {
        if (lineBack) {
            lineBack = false;
        } else {
            lastLineStart = in.getFilePointer();
            lastLine = in.readLine();
        }
        if (lastLine != null) {
            ++lineCount;
        }
        return lastLine;
    }

    /**
     * Puts the last line back: the next {@link #readLine()} gives it again.
     */
    protected void putBackLine() {
        lineBack = true;
        --lineCount;
    }

    /**
     * Appends the line and "\n" to the record's text; nothing for a null
     * buffer.
     */
    protected void appendLine(StringBuffer buf, String line) {
        if (buf != null) {
            if (buf.length() == 0) {
                lineOffsets.clear();
            }
            lineOffsets.add(buf.length());
            buf.append(line).append('\n');
        }
    }

    /**
     * Closes the current record.
     *
     * @return where each line of the record's text starts, null for a
     *         skipped record
     */
    protected int[] endRecord(boolean skipped) {
        if (skipped) {
            return null;
        }
        int[] offsets = new int[lineOffsets.size()];
        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = lineOffsets.get(i);
        }
        return offsets;
    }
}
