package beldetia.formats;

import java.io.InputStream;

/**
 * Stream that the import modules read molecules from.
 */
public class MolInputStream extends PositionedInputStream {

    public MolInputStream(InputStream in) {
        super(in);
    }
}
