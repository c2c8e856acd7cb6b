/*
 * Tests XYZ import on small text inputs: molecule names, energy, isotopes and guessed bonds,
 * errors on bad input, the bond options, and the record reader that splits a file into molecules.
 * The static stream, read and WATER members are reused by other test classes. read sets the
 * options, binds the module to a UTF-8 stream, then creates and fills molecules until readMol
 * returns false. Each call builds a fresh importer, so options and input never carry over between
 * cases.
 */
package beldetia.marvin.io.formats.xyz;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class XYZTest {

    /**
     * Three-atom water block: a count line, a name line, then one element symbol and three
     * coordinates per atom. It is all ASCII, so its length also serves as a byte offset.
     */
    public static final String WATER = "3\nwater\nO 0 0 0.1173\n"
            + "H 0 0.7572 -0.4692\nH 0 -0.7572 -0.4692\n";

    public static MolInputStream stream(String text) {
        return new MolInputStream(new ByteArrayInputStream(
                text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads all molecules of the text as a caller does.
     */
    public static List<Molecule> read(MolImportModule module, String options,
            String text) throws IOException {
        module.setOptions(options);
        module.initMolImport(stream(text));
        List<Molecule> mols = new ArrayList<>();
        Molecule mol;
        // A new molecule is created before each read, and the loop stops at the first false
        // result, so that last unfilled molecule is never added.
        while (module.readMol(mol = module.createMol())) {
            mols.add(mol);
        }
        return mols;
    }

    @Test
    public void readsEveryMoleculeWithNameEnergyIsotopesAndBonds()
            throws IOException {
        // The input starts with a comment line before the first count, uses a tab between the name
        // and the energy, writes a deuterium atom as D and chlorine as CL. The assertions show D
        // read as atomic number 1 with mass number 2, and CL read as 17.
        List<Molecule> mols = read(new XYZImport(), null, "# comment\n"
                + "3\nwater\t-76.4\nO 0 0 0.1173\nD 0 0.7572 -0.4692\n"
                + "H 0 -0.7572 -0.4692\n2\nhydrogen chloride\nH 0 0 0\nCL 0 0 1.27\n");
        assertEquals(2, mols.size());
        Molecule water = mols.get(0);
        assertEquals("water", water.getName());
        assertEquals("-76.4", water.getProperty("Energy"));
        assertEquals(1, water.getAtom(1).getAtno());
        assertEquals(2, water.getAtom(1).getMassno());
        // Both of water's bonds start at the oxygen, atom 0, as the loop below checks.
        assertEquals(2, water.getBondCount());
        for (int i = 0; i < 2; ++i) {
            assertSame(water.getAtom(0), water.getBond(i).getAtom1());
        }
        Molecule hcl = mols.get(1);
        assertEquals("hydrogen chloride", hcl.getName());
        assertEquals(17, hcl.getAtom(1).getAtno());
        assertEquals(1, hcl.getBondCount());
    }

    @Test
    public void badInputGivesMolFormatException() throws IOException {
        // A negative atom count, fewer atom lines than the count promises, and a non-numeric
        // coordinate must each throw MolFormatException; fail is reached only if reading returns
        // normally.
        String[] inputs = {
            "-1\nnegative\n",
            "3\ntruncated\nO 0 0 0\nH 0 0 1\n",
            "1\nletter\nO 0 a 0\n"
        };
        for (String input : inputs) {
            try {
                read(new XYZImport(), null, input);
                fail(input);
            } catch (MolFormatException expected) {
            }
        }
    }

    @Test
    public void bondOptions() throws IOException {
        // Option f sets the cut-off. O–H is about 0.958 and H–H is 1.5144 in WATER, so 0.5 forms
        // no bonds and 2.5 forms all three. Adding H1 in the braced form limits each hydrogen to
        // one connection, which leaves the two O–H bonds.
        assertEquals(0, read(new XYZImport(), "f0.5", WATER).get(0).getBondCount());
        assertEquals(3, read(new XYZImport(), "f2.5", WATER).get(0).getBondCount());
        Molecule limited = read(new XYZImport(), "{f2.5,H1,}", WATER).get(0);
        assertEquals(2, limited.getBondCount());

        // Option b assigns bond orders and charges: two double bonds in carbon dioxide, a single
        // C–C bond with three implicit hydrogens on each carbon, a +1 charge on the ammonium
        // nitrogen, and a triple bond in nitrogen.
        List<Molecule> mols = read(new XYZImport(), "b",
                "3\ncarbon dioxide\nC 0 0 0\nO 0 0 1.16\nO 0 0 -1.16\n"
                + "2\nethane carbons\nC 0 0 0\nC 0 0 1.54\n"
                + "5\nammonium\nN 0 0 0\nH .583 .583 .583\nH -.583 -.583 .583\n"
                + "H -.583 .583 -.583\nH .583 -.583 -.583\n"
                + "2\nnitrogen\nN 0 0 0\nN 0 0 1.1\n");
        Molecule co2 = mols.get(0);
        assertEquals(2, co2.getBond(0).getType());
        assertEquals(2, co2.getBond(1).getType());
        Molecule ethane = mols.get(1);
        assertEquals(1, ethane.getBond(0).getType());
        assertEquals(3, ethane.getAtom(0).getImplicitHcount());
        assertEquals(3, ethane.getAtom(1).getImplicitHcount());
        assertEquals(1, mols.get(2).getAtom(0).getCharge());
        assertEquals(3, mols.get(3).getBond(0).getType());
    }

    @Test
    public void recordReaderSplitsMolecules() throws Exception {
        String second = "2\nhydrogen\nH 0 0 0\nH 0 0 0.74\n";
        String third = "1\nneon\nNe 0 0 0\n";
        XYZRecordReader reader = new XYZRecordReader(new ByteArrayInputStream(
                (WATER + second + third).getBytes(StandardCharsets.UTF_8)), "xyz");
        MRecord first = reader.nextRecord();
        assertEquals(WATER, first.getString());
        assertEquals(0, first.getStartPosition());
        assertEquals(WATER.length(), first.getEndPosition());
        // Start offsets of the five water lines: "3\n" is 2 characters, "water\n" is 6, and the
        // oxygen line is 13, giving 0, 2, 8 and 21. The first hydrogen line is 19 characters, so
        // the last line starts at 40.
        assertArrayEquals(new int[] {0, 2, 8, 21, 40}, first.getLineOffsets());
        // Skipping a record still returns a record object, but without its text.
        assertNull(reader.skipRecord().getString());
        MRecord last = reader.nextRecord();
        assertEquals(third, last.getString());
        assertEquals(WATER.length() + second.length(), last.getStartPosition());
        // Nine lines precede the neon record (five for water, four for hydrogen), so a start line
        // number of 9 counts from zero.
        assertEquals(9, last.getStartLineNumber());
        assertNull(reader.nextRecord());
        // A single record's text is by itself a complete input for XYZImport.
        assertEquals("water", read(new XYZImport(), null, first.getString())
                .get(0).getName());
    }
}
