package beldetia.marvin.util;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Interface of the older molecule import modules.
 */
public interface MolImportIface {

    /**
     * Starts the import from a stream with the module's options.
     */
    void initMolImport(MolInputStream is, String options) throws IOException;

    /**
     * Reads the next molecule into mol.
     *
     * @return false at the end of the file
     */
    boolean readMol(Molecule mol) throws IOException;

    Molecule createMol();

    /**
     * Skips to the next molecule.
     *
     * @return false if the module cannot skip
     */
    boolean skipToNext();
}
