/*
 * Parses XYZ text into molecules through a shared one-line cursor: readLine loads the next line
 * and resets pos, and the token readers skip whitespace and consume one field each, advancing pos.
 * readMol skips '#' lines, then reads the atom count and a name line with an optional
 * tab-separated energy. It then reads one atom per line as symbol followed by x, y and z, and
 * finally lets bondsFromCoords add bonds. setOptions must run before readMol so that
 * bondsFromCoords exists, and initMolImport must run first to supply the stream.
 */
package beldetia.marvin.io.formats.xyz;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.modules.BondsFromCoords;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;

public class XYZImport extends MolImportModule {

    /**
     * The current line and the read position within it, shared by all token readers; readLine
     * replaces both.
     */
    private String line;
    private int pos, lineNumber;
    protected MolInputStream istream;

    protected BondsFromCoords bondsFromCoords;

    /**
     * Each call creates and configures a new bond calculator. parseOption returns the index after
     * an option it recognised, and when the index is unchanged one character is skipped, so
     * unknown characters are passed over and the loop always ends.
     */
    @Override
    public void setOptions(String opt) {
        bondsFromCoords = new BondsFromCoords();
        bondsFromCoords.initParser();
        if (opt != null) {
            int i = 0;
            while (i < opt.length()) {
                int j = bondsFromCoords.parseOption(opt, i);
                if (j != i) {
                    i = j;
                } else {
                    ++i;
                }
            }
        }
    }

    @Override
    public void initMolImport(MolInputStream istream) throws IOException {
        this.istream = istream;
    }

    @Override
    public boolean readMol(Molecule mol) throws IOException {
        try {
            String line = null, commentline;
            // Lines whose trimmed text starts with '#' are skipped, and the loop stops at the
            // first blank or other line.
            do {
                if ((line = readLine()) == null) {
                    return false;
                }
                commentline = line.trim();
            } while (commentline.length() != 0 && commentline.charAt(0) == '#');
            int natoms = -1;
            String energy = null;
            String comment = "";
            // A blank first significant line yields no molecule; otherwise the atom count is read
            // from its first token.
            if (commentline.length() > 0) {
                natoms = readInteger();
                if (natoms < 0) {
                    throw new MolFormatException(
                            "Atom count is negative: " + natoms);
                }
                if ((commentline = readLine()) == null) {
                    throw new MolFormatException(
                            "Cannot read molecule name line in XYZ file"
                    );
                }
                // Text before the first tab becomes the name. After the tab, only a value that
                // parses as a double becomes Energy, so "water\t-76.4" gives the name "water" and
                // Energy "-76.4", while a non-numeric tail is dropped.
                int tabind = commentline.indexOf('\t');
                if (tabind < 0) {
                    tabind = commentline.length();
                } else {
                    String e = commentline.substring(tabind + 1).trim();
                    if (e.length() != 0) {
                        try {
                            Double.valueOf(e);
                            energy = e;
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
                comment = commentline.substring(0, tabind).trim();
                line = readLine();
            } else {
                return false;
            }
            mol.clearForImport("xyz");
            mol.setName(comment);
            if (energy != null) {
                mol.setProperty("Energy", energy);
            }
            mol.setDim(3);
            String[] symbol = new String[1];
            int ord = 0;
            // Stops after the natoms-th atom without reading another line, so the first line of
            // the next molecule is left unread, or stops early when the input ends.
            for (;; ord++) {
                if (line == null) {
                    break;
                }
                int number = readAtomSymbol(symbol);
                double x = readCoordinate(), y = readCoordinate(), z = readCoordinate();
                MolAtom atom = mol.reuseAtom(number, ord);
                atom.setForSpecIsotopeSymbol(symbol[0]);
                atom.setXYZ(x, y, z);
                if (ord >= natoms - 1 && natoms >= 0) {
                    line = null;
                } else {
                    line = readLine();
                }
            }
            // Fewer atom lines than the stated count, for example 2 of 3, is reported as
            // truncation.
            if (natoms >= 0 && natoms != ord) {
                throw new MolFormatException(
                        "File truncated, only " + ord + " atoms be read from "
                        + natoms
                );
            }
            mol.endReuse(ord);
            // calculate bonds based on coords
            bondsFromCoords.calc(mol);
            return true;
        } catch (NumberFormatException e) {
            throw new MolFormatException("Invalid number");
        }
    }

    @Override
    public Molecule createMol() {
        return new Molecule();
    }

    /**
     * Moves pos to the next character that is not a space, tab, CR or LF, or to the line end.
     */
    protected void readws() {
        int i;
        for (i = pos; i < line.length(); ++i) {
            char ch = line.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                pos = i;
                return;
            }
        }
        pos = i;
    }

    /**
     * Returns the index of the next whitespace character at or after pos, or the line length,
     * without moving pos.
     */
    protected int findWordEnd() {
        int len = line.length(), i;
        for (i = pos; i < len; ++i) {
            char ch = line.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
                return i;
            }
        }
        return i;
    }

    /**
     * symbolptr is a one-element out-parameter. The symbol is tried first as the uppercased first
     * letter plus at most one following character, then as that letter plus the rest of the token
     * in lowercase, then, for tokens of two or more characters, as the letter alone. For example
     * "CL" tries "CL" and then "Cl", and "Hx" falls back to "H". An empty token returns 0 and a
     * null symbol.
     */
    private int readAtomSymbol(String[] symbolptr) {
        readws();
        int i = pos, j = findWordEnd();
        if (i < j) {
            // Check if symbol is one-letter or two-letter
            String symbol = line.substring(i, i + 1).toUpperCase();
            int mlen = j > i + 2 ? i + 2 : j;
            symbol += line.substring(i + 1, mlen);
            int number = MolAtom.numOf(symbol);
            symbolptr[0] = symbol;
            if (number == 0) {
                // lowercase fix: try to identify second letter lowercase
                symbol = symbol.substring(0, 1)
                        + line.substring(i + 1, j).toLowerCase();
                number = MolAtom.numOf(symbol);
                symbolptr[0] = symbol;
            }
            if (number == 0 && mlen == i + 2) {
                // check one letter symbol
                symbolptr[0] = symbol = symbol.substring(0, 1);
                number = MolAtom.numOf(symbol);
            }
            pos = j;
            return number;
        } else {
            symbolptr[0] = null;
            return 0;
        }
    }

    /**
     * Throws when the line has no further token or the token is not an integer, and otherwise
     * advances pos past it.
     */
    protected int readInteger() throws IOException {
        readws();
        int i = pos, j = findWordEnd();
        if (i < j) {
            try {
                String field = line.substring(i, j);
                pos = j;
                return Integer.valueOf(field);
            } catch (NumberFormatException e) {
                throw new MolFormatException("Cannot read an integer");
            }
        }
        throw new MolFormatException("Integer missing");
    }

    protected double readCoordinate() throws IOException {
        return readCoordinate(false);
    }

    /**
     * When the current line has no more fields and wrap is set, one further line is loaded and
     * read without wrapping, so a value can continue on the next line but never skips two lines.
     */
    protected double readCoordinate(boolean wrap) throws IOException {
        readws();
        int i = pos, j = findWordEnd();
        if (i < j) {
            try {
                String field = line.substring(i, j);
                pos = j;
                return Double.valueOf(field);
            } catch (NumberFormatException e) {
                throw new MolFormatException("Cannot read a coordinate");
            }
        }
        if (wrap && readLine() != null) {
            return readCoordinate(false);
        } else {
            throw new MolFormatException("Coordinate missing");
        }
    }

    /**
     * Moving to a new line always resets pos to 0, so tokens are read from the start of that line.
     */
    protected String readLine() throws IOException {
        ++lineNumber;
        pos = 0;
        return line = istream.readLine();
    }
}
