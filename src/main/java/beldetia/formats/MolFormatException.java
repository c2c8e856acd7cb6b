package beldetia.formats;

import java.io.IOException;

/**
 * Error in the content of a molecule file.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }
}
