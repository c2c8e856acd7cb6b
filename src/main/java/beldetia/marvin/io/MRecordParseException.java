package beldetia.marvin.io;

/**
 * Error while splitting a file into records.
 */
public class MRecordParseException extends Exception {

    /**
     * @param position the line number where the error was found
     */
    public MRecordParseException(int position, String message) {
        super("line " + position + ": " + message);
    }
}
