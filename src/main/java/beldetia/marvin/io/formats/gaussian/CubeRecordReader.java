/*
 * Splits a Gaussian Cube stream into records, building two texts for each one. The first is an
 * XYZ-like molecule block made of two "-" lines, the atom count with a zero origin, three zero
 * axis lines and the raw atom lines. The second holds the header and grid lines and is stored as a
 * scalar property under VDATA_PROPKEY. The second text is skipped when skipping, or when the
 * format string contains "M". The expected grid size is the product of the three axis counts,
 * multiplied by the orbital count when the atom count is negative. Grid lines are then read until
 * that many whitespace-separated values have been seen, and endMolecule records the file offsets.
 */
package beldetia.marvin.io.formats.gaussian;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.xyz.XYZRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Reads molecules as MRecords from a Gaussian CUBE format file.
 */
public class CubeRecordReader extends XYZRecordReader {

    public static final String VDATA_PROPKEY = "VOLUMETRIC_DATA";

    private MProgressMonitor progressMonitor = null;
    private boolean collectVolData = true;

    public CubeRecordReader(InputStream is, String fileformat)
            throws IOException {
        super(is, fileformat);
        // Any uppercase "M" in the format string turns off volumetric data, so for example a
        // format string "cube:M" yields records without the grid property.
        collectVolData = !(fileformat != null
                && -1 != fileformat.indexOf("M"));
    }

    /**
     * Set the progress monitor to use during the parsing (e.g. for monitoring
     * the property parsing operations).
     *
     * @param m The progress monitor
     */
    public void setProgressMonitor(MProgressMonitor m) {
        progressMonitor = m;
    }

    /**
     * Parses the next record data and returns the record information.
     *
     * @return the next record; null if EOF
     */
    public MRecord nextRecord() throws MRecordParseException, IOException {
        return readRecord(false);
    }

    public MRecord skipRecord() throws MRecordParseException,
            IOException {
        return readRecord(true);
    }

    private MRecord readRecord(boolean skip) throws MRecordParseException,
            IOException {

        // Both buffers are null when skipping, and the shared append helpers are handed them
        // regardless.
        StringBuffer mb = skip ? null : new StringBuffer();
        StringBuffer volbuf = (skip || !collectVolData)
                ? null
                : new StringBuffer();

        long startpos = getFilePointer();
        int lnr = getLineCount();
        String line = readLine();
//line 1
        if (null == line) {
            return null;
        }
        // A blank or missing header, comment and count line together count as trailing blank lines
        // at end of input, giving null rather than an error.
        boolean headerblank = 0 == line.trim().length();
        appendVolDataLine(volbuf, line);
//line 2
        appendLine(mb, "-");
        line = readLine();
        if (null == line) {
            if (headerblank) {
                return null;
            }
            throw new MRecordParseException(getPosition(),
                    "comment line expected");
        }
        boolean commentblank = 0 == line.trim().length();
        appendVolDataLine(volbuf, line);
//line 3
        appendLine(mb, "-");
        line = readLine();
        if (null == line || 0 == line.trim().length()) {
            if (headerblank && commentblank) {
                return null;
            }
            throw new MRecordParseException(getPosition(),
                    "number of atoms and origo coordinates expected");
        }
        // gridpointcount starts at 1 because it is built up by multiplication.
        int numofatoms = -1, gridpointcount = 1;
        LineSplitter ls = new LineSplitter(line);
        // A negative first token on the count line signals the orbital layout, for example "-3 0.0
        // 0.0 0.0" means 3 atoms plus an orbital line after them.
        boolean orbitals = ls.intValue() < 0;
        numofatoms = Math.abs(ls.intValue());
        appendLine(mb, "" + numofatoms + "\t0.0\t0.0\t0.0");
        // Only the origin part after the atom count goes into the volumetric text.
        appendVolDataLine(volbuf, ls.remainder());
//lines 4,5,6
        for (int i = 0; i < 3; ++i) {
            line = readLine();
            if (null == line) {
                throw new MRecordParseException(getPosition(),
                        "axis line expected");
            }
            // Multiplies the absolute point count of each axis, so axes of 10, 20 and 30 points
            // give 6000 expected values.
            gridpointcount *= Math.abs(new LineSplitter(line).intValue());
            appendVolDataLine(volbuf, line);
            appendLine(mb, "0\t0.0\t0.0\t0.0");
        }
//atoms fetch
        readLines(mb, numofatoms, "atom");
//orbital count and indices after a negative number of atoms
        if (orbitals) {
            line = readLine();
            if (null == line) {
                throw new MRecordParseException(getPosition(),
                        "orbital line expected");
            }
            ls = new LineSplitter(line);
            // The first token of the orbital line is the number of orbitals, so 6000 points with 2
            // orbitals gives 12000 values.
            gridpointcount *= ls.intValue();
            // The tokens after the orbital count are indices, and any still outstanding are read
            // from further lines and discarded, for example "5 1 2 3" leaves 2 to read, while a
            // non-positive remainder reads nothing.
            readGridLines(null, ls.intValue()
                    - new StringTokenizer(ls.remainder()).countTokens());
        }
//grid
        readGridLines(volbuf, gridpointcount);

        // Stays null when volumetric data is not collected, so the record then carries no property
        // container.
        MPropertyContainer mdp = null;
        if (null != volbuf) {
            mdp = new MPropertyContainer();
            mdp.set(VDATA_PROPKEY,
                    MPropHandler.createScalar("VolumetricData",
                            volbuf.toString(),
                            progressMonitor));
        }

        // A null molecule text makes endMolecule treat the record as skipped.
        return endMolecule(null != mb ? mb.toString() : null,
                mdp, startpos, lnr);
    }

    private void readLines(StringBuffer buf, int count, String errinfo)
            throws MRecordParseException,
            IOException {

        for (int i = 0; i < count; ++i) {
            String l = readLine();
            if (null == l) {
                throw new MRecordParseException(getPosition(),
                        errinfo + " line expected");
            }
            appendLine(buf, l);
        }
    }

    /**
     * Subtracts each line's token count, since a line may hold any number of values. An overshoot
     * just leaves remain negative and ends the loop, and a null buffer reads the lines without
     * keeping them.
     */
    private void readGridLines(StringBuffer buf, int remain)
            throws MRecordParseException,
            IOException {

        while (0 < remain) {
            String line = readLine();
            if (null == line) {
                throw new MRecordParseException(getPosition(),
                        "premature and of file: grid line expected");
            }
            appendVolDataLine(buf, line);
            StringTokenizer st = new StringTokenizer(line, " \t\r\n");
            remain -= st.countTokens();
        }
    }

    private static void appendVolDataLine(StringBuffer buf, String s) {
        if (null != buf) {
            buf.append(s);
            buf.append('\n');
        }
    }

    /**
     * Fetches an integer from the beginning of a line,
     * returns the remainder of the line. If there is no
     * integer it throws MRecordParseException.
     */
    private class LineSplitter {

        private int value = 0;
        private String remainder = null;

        /**
         * Takes the first run of non-whitespace characters as the integer and keeps the rest,
         * starting at the whitespace after it, as the remainder; for example "  -2  0.0 1.0" gives
         * -2 and "  0.0 1.0". Blank lines and non-integer tokens throw with the reader's current
         * position.
         */
        LineSplitter(String line) throws MRecordParseException {
            final int n = line.length();
            int i = -1;
            while (++i < n) {
                if (!Character.isWhitespace(line.charAt(i)))
                    break;
            }
            if (i == n) {
                throw new MRecordParseException(getPosition(),
                        line + ": integer expected");
            }
            int j = i;
            while (++j < n) {
                if (Character.isWhitespace(line.charAt(j)))
                    break;
            }
            try {
                value = Integer.parseInt(line.substring(i, j));
            } catch (NumberFormatException nfe) {
                throw new MRecordParseException(getPosition(),
                        line + ": integer expected");
            }
            remainder = line.substring(j);

        }

        int intValue() {
            return value;
        }

        String remainder() {
            return remainder;
        }
    }
}
