package beldetia.core.spi;

import beldetia.struc.MProp;

/**
 * Converts properties to their text form.
 */
public interface MPropHandlerIface {

    String convertToString(MProp prop, String format);
}
