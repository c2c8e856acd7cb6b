/*
 * Reads a Gaussian Cube header into a molecule: it skips two lines, takes the atom count as the
 * first token of the third line, skips three more lines, then reads one line per atom holding an
 * atomic number, one ignored value and three coordinates converted from Bohr to angstroms. It
 * relies on the inherited one-line cursor, where readLine loads a line and readInteger or
 * readCoordinate consume its tokens. It also relies on bondsFromCoords, which setOptions must
 * create before readMol runs.
 */
package beldetia.marvin.io.formats.gaussian;

import beldetia.marvin.io.formats.xyz.XYZImport;
import beldetia.struc.Molecule;

import java.io.IOException;

public class CubeImport extends XYZImport {

    /**
     * Conversion Bohr to angstroms.
     */
    private static final double BOHR_TO_ANGSTROMS_FACTOR = 0.5291772;

    /**
     * Scales a length in Bohr to angstroms, for example 2.0 gives 1.0583544.
     */
    private static double convertAfterImport(double d) {
        return d * BOHR_TO_ANGSTROMS_FACTOR;
    }

    /**
     * Read molecule in Gaussian Cube file format.
     */
    @Override
    public boolean readMol(Molecule mol) throws IOException {

        mol.clearForImport("cube");
        mol.setDim(3);
        // Hitting end of input anywhere in the header means no molecule, so the method returns
        // false instead of throwing.
        if (!skipLines(2)) {
            return false;
        }

        String line3 = readLine();
        if (line3 == null) {
            return false;
        }

        // readLine reset the cursor to the start of line three, so this reads that line's first
        // token.
        int numberOfAtoms = readInteger();
        if (!skipLines(3)) {
            return false;
        }

        for (int i = 0; i < numberOfAtoms; i++) {
            String atomLine = readLine();
            if (atomLine == null) {
                return false;
            }
            int atomicNumber = readInteger();
            readCoordinate(); // skip charge
            double x = convertAfterImport(readCoordinate());
            double y = convertAfterImport(readCoordinate());
            double z = convertAfterImport(readCoordinate());
            mol.reuseAtom(atomicNumber, i).setXYZ(x, y, z);
        }
        // Runs only after every atom slot has been filled, so the molecule ends with exactly
        // numberOfAtoms reused atoms.
        mol.endReuse(numberOfAtoms);
        // Bonds are derived from the converted coordinates, so this must come after the loop.
        bondsFromCoords.calc(mol);

        return true;
    }

    /**
     * Returns false as soon as the stream ends, and returns true at once for a count of zero.
     */
    private boolean skipLines(int linesToSkip) throws IOException {
        for (int i = 0; i < linesToSkip; i++) {
            final String line = readLine();
            if (line == null) {
                return false;
            }
        }
        return true;
    }
}
