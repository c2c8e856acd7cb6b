/*
 * Prints the molecules of an XYZ or Gaussian Cube file given on the command line, with an optional
 * options string as the second argument. A record reader splits the file into records, and each
 * record's text is fed as a fresh stream to a matching import module. For each molecule read, it
 * prints the atoms with their coordinates, the bonds by atom index and order, and the volumetric
 * grid size when the record carries one.
 */
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.marvin.io.formats.gaussian.CubeImport;
import beldetia.marvin.io.formats.gaussian.CubeRecordReader;
import beldetia.marvin.io.formats.xyz.XYZImport;
import beldetia.marvin.io.formats.xyz.XYZRecordReader;
import beldetia.marvin.modules.mprop.VolumetricData;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an XYZ or Gaussian Cube file record by record and prints its
 * molecules. Usage:
 * java -cp target/classes examples/ReadMolecules.java FILE [OPTIONS]
 */
public class ReadMolecules {

    public static void main(String[] args) throws Exception {
        // The format is chosen only from the file name's ending, so a Cube file not named ".cube"
        // is read as XYZ; running it with no arguments throws here.
        boolean cube = args[0].endsWith(".cube");
        String options = args.length > 1 ? args[1] : null;
        // For example, "a.cube" with options "f1.4" gives "cube:f1.4", and "a.xyz" with no options
        // gives "xyz".
        String format = (cube ? "cube" : "xyz")
                + (options == null ? "" : ":" + options);
        try (InputStream in = new FileInputStream(args[0])) {
            AbstractMRecordReader reader = cube
                    ? new CubeRecordReader(in, format)
                    : new XYZRecordReader(in, format);
            MolImportModule module = cube ? new CubeImport() : new XYZImport();
            MRecord record;
            while ((record = reader.nextRecord()) != null) {
                // Options are set before initMolImport for every record, in the order
                // MolImportModule asks for.
                module.setOptions(options);
                module.initMolImport(new MolInputStream(new ByteArrayInputStream(
                        record.getString().getBytes(StandardCharsets.UTF_8))));
                Molecule mol = module.createMol();
                // False means the record's stream held no molecule, so nothing is printed for it.
                if (!module.readMol(mol)) {
                    continue;
                }
                System.out.println("molecule: " + mol.getName());
                for (int i = 0; i < mol.getAtomCount(); ++i) {
                    MolAtom a = mol.getAtom(i);
                    System.out.printf("  atom %d %s %.4f %.4f %.4f%n", i,
                            a.getSymbol(), a.getX(), a.getY(), a.getZ());
                }
                for (int i = 0; i < mol.getBondCount(); ++i) {
                    MolBond b = mol.getBond(i);
                    System.out.printf("  bond %d-%d order %d%n",
                            mol.indexOf(b.getAtom1()), mol.indexOf(b.getAtom2()),
                            b.getType());
                }
                // A record may have no property container, and the container may have no grid
                // under the Cube key, so both give null.
                VolumetricData grid = record.getPropertyContainer() == null ? null
                        : (VolumetricData) record.getPropertyContainer()
                                .get(CubeRecordReader.VDATA_PROPKEY);
                if (grid != null) {
                    System.out.printf("  grid %d x %d x %d%n",
                            grid.size[0], grid.size[1], grid.size[2]);
                }
            }
        }
    }
}
