/*
 * Checks that the XYZ import options builder keeps the bond cut-off, per-element connection limit
 * and bond-guessing flag it is given. It also checks that the cube builder returns its own
 * subclass with defaults of a 1.12 cut-off, no limits and no guessing. Finally, it checks the
 * format names and the option pattern read from the annotations by reflection.
 */
package beldetia.marvin.io.formats.gaussian;

import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;
import beldetia.marvin.io.formats.xyz.XYZImportOptions;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.*;

public class ImportOptionsTest {

    @Test
    public void buildAndReadBack() throws Exception {
        XYZImportOptions options = XYZImportOptions.builder().bondCutOff(1.4)
                .addMaximumConnectionRestrictionForElement("C", 4)
                .guessBonds(true).build();
        assertEquals(1.4, options.getCutOff(), 0);
        assertEquals(Collections.singletonMap("C", 4),
                options.getMaxConnectionsOfElements());
        assertTrue(options.isGuessBonds());

        // The cube builder's result is held as the XYZ options type, so the instanceof check shows
        // that the builder yields the subclass.
        XYZImportOptions cube = CubeImportOptions.builder().build();
        assertTrue(cube instanceof CubeImportOptions);
        assertEquals(1.12, cube.getCutOff(), 0);
        assertTrue(cube.getMaxConnectionsOfElements().isEmpty());
        assertFalse(cube.isGuessBonds());

        assertEquals("xyz", XYZImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("cube", CubeImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("{%s%s,}", XYZImportOptions.class.getDeclaredField("maxConnections")
                .getAnnotation(ImportOption.class).string());
    }
}
