/*
 * Tests the XyzImport and CubeImport importers of this package, which take their options as the
 * second argument to initMolImport. They reuse input text from XYZTest and CubeTest. The XYZ case
 * follows two molecules through one stream, checking names, bonds, atoms and start and end
 * positions. The cube case checks that option V attaches a VolumetricData property with the title,
 * comment, origin, axes, inversion flags, grid size and values. Without V no such property is set.
 */
package beldetia.marvin.modules;

import beldetia.marvin.io.formats.gaussian.CubeTest;
import beldetia.marvin.io.formats.xyz.XYZTest;
import beldetia.struc.Molecule;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

public class OlderModulesTest {

    @Test
    public void xyzImportKeepsFilePositions() throws IOException {
        String second = "1\nneon\nNe 0 0 0\n";
        XyzImport module = new XyzImport();
        // Null means no options. Positions below equal String lengths because the text is ASCII.
        module.initMolImport(XYZTest.stream(XYZTest.WATER + second), null);
        Molecule water = module.createMol();
        assertTrue(module.readMol(water));
        assertEquals("water", water.getName());
        assertEquals(2, water.getBondCount());
        assertEquals(0, water.getStartPosition());
        assertEquals(XYZTest.WATER.length(), water.getEndPosition());
        Molecule neon = module.createMol();
        assertTrue(module.readMol(neon));
        assertEquals(XYZTest.WATER.length(), neon.getStartPosition());
        assertEquals(10, neon.getAtom(0).getAtno());
        // A third read finds no more input and returns false.
        assertFalse(module.readMol(module.createMol()));
    }

    @Test
    public void cubeImportKeepsGridWithV() throws IOException {
        // Negates one grid count in the CUBE sample; the assertions show this appears as
        // axisInverted[1] = 1 while gridSize still holds 2 for that axis.
        String inverted = CubeTest.CUBE.replace("    2    0.0    4.0", "   -2    0.0    4.0");
        CubeImport module = new CubeImport();
        module.initMolImport(XYZTest.stream(inverted), "V");
        Molecule mol = module.createMol();
        assertTrue(module.readMol(mol));
        assertEquals(0.7572, mol.getAtom(1).getY(), 1e-4);
        assertEquals(2, mol.getBondCount());
        // The molecule's end position covers the whole file, grid values included.
        assertEquals(inverted.length(), mol.getEndPosition());
        VolumetricData data = (VolumetricData) mol.getPropertyObject(
                VolumetricData.PROPERTY_KEY);
        assertEquals("Water", data.title);
        assertEquals("Sample grid", data.comment);
        assertEquals(-2f, data.origin[0], 0f);
        assertEquals(4f, data.axes[2][2], 0f);
        assertArrayEquals(new int[] {0, 1, 0}, data.axisInverted);
        assertArrayEquals(new int[] {2, 2, 2}, data.gridSize);
        assertEquals(0.05f, data.grid[0][0][1], 0f);

        module = new CubeImport();
        // The orbital sample is read with V as well; its first grid value is expected to be 0.01.
        module.initMolImport(XYZTest.stream(CubeTest.ORBITAL), "V");
        mol = module.createMol();
        assertTrue(module.readMol(mol));
        data = (VolumetricData) mol.getPropertyObject(VolumetricData.PROPERTY_KEY);
        assertEquals(0.01f, data.grid[0][0][0], 0f);

        module = new CubeImport();
        // The same cube read without V still yields the molecule but stores no grid.
        module.initMolImport(XYZTest.stream(CubeTest.CUBE), null);
        mol = module.createMol();
        assertTrue(module.readMol(mol));
        assertNull(mol.getPropertyObject(VolumetricData.PROPERTY_KEY));
    }
}
