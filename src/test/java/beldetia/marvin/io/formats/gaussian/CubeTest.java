/*
 * Tests for reading Gaussian cube text: CubeRecordReader splits it into records, CubeImport reads
 * the atoms from a record's text, and VolumetricData holds the grid, which is written back to text
 * and cloned. The first test reads the water sample, the second checks reader errors, and the last
 * two check VolumetricData writing, round-tripping, cloning and rejecting bad grids.
 */
package beldetia.marvin.io.formats.gaussian;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.xyz.XYZTest;
import beldetia.marvin.modules.mprop.VolumetricData;
import beldetia.struc.Molecule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

public class CubeTest {

    /**
     * Three atoms, origin (-2,-2,-2), two points on each axis with step 4, then 2*2*2 = 8 grid
     * values over two lines.
     */
    public static final String CUBE = "Water\nSample grid\n"
            + "    3   -2.0   -2.0   -2.0\n"
            + "    2    4.0    0.0    0.0\n"
            + "    2    0.0    4.0    0.0\n"
            + "    2    0.0    0.0    4.0\n"
            + "    8    8.0    0.0    0.0    0.221665\n"
            + "    1    1.0    0.0    1.430901   -0.88666\n"
            + "    1    1.0    0.0   -1.430901   -0.88666\n"
            + "  0.01  0.02  0.03  0.04  0.05  0.06\n"
            + "  0.07  0.08\n";

    /**
     * A negative atom count, and a line "1 5" placed after the atoms and before the first grid
     * value.
     */
    public static final String ORBITAL = CUBE
            .replace("    3   -2.0", "   -3   -2.0")
            .replace("  0.01", "    1    5\n  0.01");

    /**
     * Lengths read from cube text are expected in units scaled by this factor: atom 1's y of
     * 1.430901 becomes 1.430901 * 0.5291772 = 0.7572.
     */
    static final double BOHR = 0.5291772;

    private static CubeRecordReader reader(String text, String format)
            throws IOException {
        return new CubeRecordReader(new ByteArrayInputStream(
                text.getBytes(StandardCharsets.UTF_8)), format);
    }

    @Test
    public void recordReaderGivesAtomsAndGridThatCubeImportReads()
            throws Exception {
        // The value -1 records each initProgressMonitor call, so the list shows the start and then
        // the values in the order they arrive.
        final List<Integer> progress = new ArrayList<>();
        CubeRecordReader reader = reader(CUBE, "cube");
        reader.setProgressMonitor(new MProgressMonitor() {
            public void initProgressMonitor(String title, int min, int max) {
                progress.add(-1);
            }

            public void setProgressValue(int value) {
                progress.add(value);
            }
        });
        MRecord record = reader.nextRecord();
        assertNull(reader.nextRecord());

        List<Molecule> mols = XYZTest.read(new CubeImport(), null,
                record.getString());
        assertEquals(1, mols.size());
        Molecule mol = mols.get(0);
        assertEquals(3, mol.getAtomCount());
        assertEquals(8, mol.getAtom(0).getAtno());
        assertEquals(0.7572, mol.getAtom(1).getY(), 1e-4);
        assertEquals(2, mol.getBondCount());

        VolumetricData data = (VolumetricData) record.getPropertyContainer()
                .get(CubeRecordReader.VDATA_PROPKEY);
        assertEquals(-2 * BOHR, data.origo[0], 1e-5);
        assertEquals(4 * BOHR, data.step[1], 1e-5);
        assertArrayEquals(new int[] {2, 2, 2}, data.size);
        // The first grid index varies fastest: value k, counted from 0, sits at [k%2][k/2%2][k/4],
        // so 0.02 is at [1][0][0] and 0.05 at [0][0][1].
        assertEquals(0.02f, data.grid[1][0][0], 0f);
        assertEquals(0.03f, data.grid[0][1][0], 0f);
        assertEquals(0.05f, data.grid[0][0][1], 0f);
        assertEquals(-1, (int) progress.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        assertNull(reader(CUBE, "cube:M").nextRecord().getPropertyContainer());
        // The sample is ASCII, so its character count equals its byte count, which is where the
        // second record starts.
        CubeRecordReader twice = reader(CUBE + CUBE, "cube");
        assertNull(twice.skipRecord().getString());
        assertEquals(CUBE.length(), twice.nextRecord().getStartPosition());

        // Skipping the first orbital record must consume its extra line, or the second record's
        // grid would not start at 0.01.
        CubeRecordReader orbitals = reader(ORBITAL + ORBITAL, "cube");
        orbitals.skipRecord();
        data = (VolumetricData) orbitals.nextRecord().getPropertyContainer()
                .get(CubeRecordReader.VDATA_PROPKEY);
        assertEquals(0.01f, data.grid[0][0][0], 0f);
        assertEquals(0.08f, data.grid[1][1][1], 0f);
    }

    @Test
    public void recordReaderErrorsNameTheLine() throws Exception {
        String[][] cases = {
            {CUBE.substring(0, CUBE.indexOf("    1    1.0")), "line 7: atom line expected"},
            {CUBE.substring(0, CUBE.indexOf("  0.07")), "line 10: premature"},
            {CUBE.replace("    3   -2.0", "  3.5   -2.0"), "integer expected"}
        };
        for (String[] c : cases) {
            try {
                reader(c[0], "cube").nextRecord();
                fail(c[1]);
            } catch (MRecordParseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }

    @Test
    public void volumetricDataWritesCubeTextAndClones() throws Exception {
        VolumetricData data = (VolumetricData) reader(CUBE, "cube")
                .nextRecord().getPropertyContainer()
                .get(CubeRecordReader.VDATA_PROPKEY);
        Locale locale = Locale.getDefault();
        // The German locale writes decimal commas, so a text that parses back shows the numbers do
        // not depend on the default locale.
        Locale.setDefault(Locale.GERMANY);
        String text;
        try {
            text = data.toString();
        } finally {
            // The default locale is restored even on failure, so later tests are unaffected.
            Locale.setDefault(locale);
        }
        assertEquals(text, data.convertToString("cube", 0));
        VolumetricData back = new VolumetricData(text);
        assertEquals(data.origo[2], back.origo[2], 1e-5);
        assertArrayEquals(data.size, back.size);
        assertEquals(0.08f, back.grid[1][1][1], 1e-7);

        // Changing the copy leaves the original's grid and origin unchanged, so both arrays must
        // be copied.
        VolumetricData copy = (VolumetricData) data.cloneProp();
        copy.grid[1][1][1] = 1;
        copy.origo[0] = 1;
        assertEquals(0.08f, data.grid[1][1][1], 0f);
        assertEquals(-2 * BOHR, data.origo[0], 1e-5);
        // 0.07 is value 6 = 0 + 2*1 + 4*1, the position [0][1][1] in the copy.
        assertEquals(0.07f, copy.grid[0][1][1], 0f);
    }

    @Test
    public void volumetricDataRejectsBadGrid() {
        // A grid with no atoms, origin 0, and two points of step 1 on each axis, holding 8 values.
        String grid = "t\nc\n0 0 0\n2 1 0 0\n2 0 1 0\n2 0 0 1\n1 2 3 4 5 6 7 8\n";
        // The three cases are an axis with 0 points, an axis with 9 points needing 2*2*9 = 36
        // values when only 8 are given, and a word where a number should be.
        String[] inputs = {
            grid.replace("2 0 1 0", "0 0 1 0"),
            grid.replace("2 0 0 1", "9 0 0 1"),
            grid.replace("5 6", "five 6")
        };
        for (String input : inputs) {
            try {
                new VolumetricData(input);
                fail(input);
            } catch (MolFormatException expected) {
            }
        }
    }
}
