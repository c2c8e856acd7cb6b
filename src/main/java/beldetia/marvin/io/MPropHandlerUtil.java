package beldetia.marvin.io;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

/**
 * Gives the text form of properties; for VolumetricData, its Cube text.
 */
public class MPropHandlerUtil implements MPropHandlerIface {

    @Override
    public String convertToString(MProp prop, String format) {
        return prop.toString();
    }
}
