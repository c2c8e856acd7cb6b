package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolFormatException;
import beldetia.marvin.modules.mprop.VolumetricData;
import beldetia.struc.MProp;

/**
 * Builds properties from their text.
 */
public class MPropHandler {

    /**
     * Builds the property of the named type from its text.
     *
     * @throws IllegalArgumentException for an unknown type
     */
    public static MProp createScalar(String type, String text,
            MProgressMonitor monitor) throws MolFormatException {
        if ("VolumetricData".equals(type)) {
            return new VolumetricData(text, monitor);
        }
        throw new IllegalArgumentException("Unknown property type: " + type);
    }
}
