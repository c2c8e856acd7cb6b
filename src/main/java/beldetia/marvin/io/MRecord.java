package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * One record of a file: its text, its properties and where it stands in the
 * file.
 */
public class MRecord {

    private final long startPosition, endPosition;
    private final int startLineNumber;
    private final String string;
    private final MPropertyContainer propertyContainer;
    private final int[] lineOffsets;

    /**
     * @param string the record's text, null for a skipped record
     * @param lineOffsets where each line of the text starts
     */
    public MRecord(long startPosition, long endPosition, int startLineNumber,
            String string, MPropertyContainer propertyContainer,
            int[] lineOffsets) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startLineNumber = startLineNumber;
        this.string = string;
        this.propertyContainer = propertyContainer;
        this.lineOffsets = lineOffsets;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    /**
     * @return the number of lines before the record
     */
    public int getStartLineNumber() {
        return startLineNumber;
    }

    public String getString() {
        return string;
    }

    public MPropertyContainer getPropertyContainer() {
        return propertyContainer;
    }

    public int[] getLineOffsets() {
        return lineOffsets;
    }
}
