/*
 * Holds a three-dimensional grid of float values with its origin, three axis vectors, per-axis
 * step and dimensions, and converts between this object and Gaussian Cube text. The text
 * constructor runs the inner Parser, which walks the string with one shared cursor through two
 * comment lines, the origin, three axis lines and the grid values, writing straight into the
 * enclosing object's fields; the geometry is then rescaled from bohr to ångström. toString does
 * the reverse: it scales the geometry back to bohr and appends the values built by
 * convertGridToString. Axis counts are stored in reverse order in size, so the first axis line
 * fills size[2], which is the outermost loop both when reading and when writing. Grid values
 * themselves are never rescaled.
 */
package beldetia.marvin.modules.mprop;

import beldetia.common.util.MProgressMonitor;
import beldetia.core.spi.MPropHandlerIface;
import beldetia.formats.MolFormatException;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MProp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VolumetricData extends MProp {

    private static final String SEP = "\t";

    private static final String COMMENT_1 = "Gaussian Cube file with atom data.";
    private static final String COMMENT_2 = "No surface data provided.";

    /**
     * The two factors are reciprocals (0.5291772 × 1.889726 ≈ 1), so parsing and then calling
     * toString gives back the bohr geometry up to float rounding.
     */
    private static final float BOHR_TO_ANGSTROMS_FACTOR = 0.5291772f;
    private static final float ANGSTROMS_TO_BOHR_FACTOR = 1.889726f;

    public String comment1;
    public String comment2;
    /**
     * After parsing, origo, axes and step hold ångström values; axes[i] is the vector of the i-th
     * axis line and step[i] copies its diagonal component.
     */
    public float[] origo;
    public float[][] axes;
    public float[] step;

    /**
     * Indexed grid[x][y][z] with dimensions size[0], size[1], size[2].
     */
    public float grid[][][];
    public int[] size;

    /**
     * Builds a one-point grid with identity axes and unit steps.
     */
    public VolumetricData() {
        comment1 = COMMENT_1;
        comment2 = COMMENT_2;
        origo = new float[3];
        axes = new float[3][3];
        step = new float[3];
        size = new int[3];
        initDefaults();
    }

    public VolumetricData(String text) throws MolFormatException {
        this(text, null);
    }

    /**
     * A null monitor is allowed. No defaults are set because the parser assigns every field; any
     * format error leaves the constructor as a MolFormatException.
     */
    public VolumetricData(String text, MProgressMonitor monitor) throws MolFormatException {
        comment1 = COMMENT_1;
        comment2 = COMMENT_2;
        origo = new float[3];
        axes = new float[3][3];
        step = new float[3];
        size = new int[3];
        Parser parser = new Parser(text, monitor);

        parser.parse();

        // Only origin, steps and axes are converted; the grid values stay as read.
        convertFromBohr();
    }

    /**
     * Keeps the given array references and takes size from the grid's dimensions, so grid[0][0]
     * must exist. No unit conversion is applied, unlike the text constructor.
     */
    public VolumetricData(float axes[][], float step[],
                          float origin[],
                          float grid[][][]) {
        this.comment1 = COMMENT_1;
        this.comment2 = COMMENT_2;
        this.axes = axes;
        this.step = step;
        this.origo = origin;
        this.grid = grid;
        this.size = new int[3];
        size[0] = grid.length;
        size[1] = grid[0].length;
        size[2] = grid[0][0].length;
    }

    private void initDefaults() {
        comment1 = COMMENT_1;
        comment2 = COMMENT_2;
        size[0] = 1;
        size[1] = 1;
        size[2] = 1;
        axes[0][0] = 1.0f;
        axes[1][1] = 1.0f;
        axes[2][2] = 1.0f;

        step[0] = 1.0f;
        step[1] = 1.0f;
        step[2] = 1.0f;

        grid = new float[1][1][1];
        grid[0][0][0] = 0.0f;
    }

    private static float convertBeforeExport(float value) {
        return value * ANGSTROMS_TO_BOHR_FACTOR;
    }

    private void convertFromBohr() {
        scale(BOHR_TO_ANGSTROMS_FACTOR);
    }

    /**
     * Multiplies the origin, the three steps and all nine axis components by coef.
     */
    private void scale(float coef) {
        for (int i = 0; i < 3; ++i) {
            origo[i] *= coef;
            step[i] *= coef;

            for (int j = 0; j < 3; ++j) {
                axes[i][j] *= coef;
            }
        }
    }

    /**
     * Reads Gaussian Cube formatted text into the enclosing instance.
     */
    class Parser {

        /**
         * Cursor shared by every reader; each readInt and readFloat consumes one token and then
         * the whitespace after it.
         */
        int pos = 0;
        String text = null;
        int length = 0;

        MProgressMonitor monitor = null;

        Parser(String text, MProgressMonitor monitor) {
            this.text = text;
            this.length = text.length();
            this.monitor = monitor;
        }

        void parse() throws MolFormatException {
            startProgress();
            readComments();
            // readLine leaves pos at the start of the third line, which may begin with spaces;
            // readFloat needs pos on a token, because from whitespace endOfToken yields an empty
            // token that fails to parse.
            pos = skipWhitespace();
            readOrigin();
            setProgress(5);
            readAxes();
            setProgress(10);
            readGrid();
            setProgress(100);
        }

        void readComments() throws MolFormatException {
            comment1 = readLine();
            comment2 = readLine();
        }

        void readOrigin() throws MolFormatException {
            origo[0] = readFloat();
            origo[1] = readFloat();
            origo[2] = readFloat();
        }

        void readAxes() throws MolFormatException {
            for (int i = 0; i < 3; ++i) {
                int begin = pos;
                int count = readInt();
                // Zero is rejected, and so is Integer.MIN_VALUE, because Math.abs would return it
                // unchanged and still negative.
                if (count == 0 || count == Integer.MIN_VALUE) {
                    throw new MolFormatException(count + " - invalid grid size at position: " + begin);
                }
                // The count's sign is dropped.
                size[2 - i] = Math.abs(count); // reversed order in Gaussian Cube Format
                axes[i][0] = readFloat();
                axes[i][1] = readFloat();
                axes[i][2] = readFloat();
                // Example: the line "40 0.2 0 0" at i = 0 gives size[2] = 40, axes[0] = {0.2, 0,
                // 0} and step[0] = 0.2, before the bohr scaling.
                step[i] = axes[i][i];
            }
        }

        void readGrid() throws MolFormatException {
            long points = (long) size[0] * size[1] * size[2];
            // every grid value takes at least one character plus a separator
            if (points > ((long) (length - pos) + 1) / 2) {
                throw new MolFormatException("Grid size " + size[2] + " x " + size[1] + " x " + size[0]
                        + " exceeds the available data at position: " + pos);
            }
            grid = new float[size[0]][size[1]][size[2]];
            // Integer division: with size[2] = 30 the step is 3 and the last plane reports 97
            // before parse sets 100; above 90 planes it is 0 and progress stays at 10.
            int progressStep = 90 / size[2];

            // The text lists values with z outermost and x innermost, which this nesting follows.
            for (int z = 0; z < size[2]; ++z) {
                for (int y = 0; y < size[1]; ++y) {
                    for (int x = 0; x < size[0]; ++x) {
                        grid[x][y][z] = readFloat();
                    }
                }

                setProgress(10 + z * progressStep);
            }
        }

        private int endOfToken() {
            int p = pos;

            while (p < length && !Character.isWhitespace(text.charAt(p))) {
                ++p;
            }

            return p;
        }

        private int skipWhitespace() {
            int p = pos;

            while (p < length && Character.isWhitespace(text.charAt(p))) {
                ++p;
            }

            return p;
        }

        private int endOfLine() {
            int p = pos;

            while (p < length && text.charAt(p) != '\n') {
                ++p;
            }

            return p;
        }

        /**
         * At the end of the text the token is empty, so parsing fails and a MolFormatException
         * reports the position.
         */
        private int readInt() throws MolFormatException {
            int begin = pos;
            pos = endOfToken();

            int value = 0;
            try {
                value = Integer.parseInt(text.substring(begin, pos));
            } catch (NumberFormatException e) {
                throw new MolFormatException(text.substring(begin, pos) + " - integer expected at position: " + begin);
            }

            pos = skipWhitespace();
            return value;
        }

        private float readFloat() throws MolFormatException {
            int begin = pos;
            pos = endOfToken();

            float value = 0f;
            try {
                value = Float.parseFloat(text.substring(begin, pos));
            } catch (NumberFormatException e) {
                throw new MolFormatException(text.substring(begin, pos) + " - float expected at position: " + begin);
            }

            pos = skipWhitespace();
            return value;
        }

        /**
         * Stops only at '\n', so a preceding '\r' stays in the returned line; at the end of the
         * text it returns the rest without moving past it.
         */
        private String readLine() throws MolFormatException {
            int begin = pos;
            pos = endOfLine();
            String line = text.substring(begin, pos);
            if (pos < length) ++pos; // skip '\n' char
            return line;
        }

        private void startProgress() {
            if (monitor != null) {
                monitor.initProgressMonitor("Reading volumetric data", 0, 100);
            }
        }

        private void setProgress(int percent) {
            if (monitor != null) {
                monitor.setProgressValue(percent);
            }
        }
    }

    @Deprecated
    public String convertToString(String format, int options) throws IllegalArgumentException {
        // Delegates to the property handler implementation
        MPropHandlerIface mph = (MPropHandlerIface) MarvinModule.load("beldetia.marvin.io.MPropHandlerUtil");
        return mph.convertToString(this, format);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(comment1 + "\n" + comment2);
        sb.append("\n" + convertBeforeExport(origo[0]) + SEP + convertBeforeExport(origo[1]) + SEP + convertBeforeExport(origo[2]));
        // The first axis line carries size[2], mirroring how readAxes stored it.
        sb.append("\n" + size[2] + SEP + convertBeforeExport(axes[0][0]) + SEP + convertBeforeExport(axes[0][1]) + SEP + convertBeforeExport(axes[0][2]));
        sb.append("\n" + size[1] + SEP + convertBeforeExport(axes[1][0]) + SEP + convertBeforeExport(axes[1][1]) + SEP + convertBeforeExport(axes[1][2]));
        sb.append("\n" + size[0] + SEP + convertBeforeExport(axes[2][0]) + SEP + convertBeforeExport(axes[2][1]) + SEP + convertBeforeExport(axes[2][2]));
        sb.append("\n");
        sb.append(convertGridToString());

        return new String(sb);
    }

    public String convertGridToString() {
        StringBuffer sb = new StringBuffer();
        // Locale.US keeps '.' as the decimal separator whatever the default locale is.
        DecimalFormat df = new DecimalFormat("0.00000E00",
                new DecimalFormatSymbols(Locale.US));

        int column = 0;

        // the reversed order in Gaussian Cube Format
        for (int z = 0; z < size[2]; ++z) {
            for (int y = 0; y < size[1]; ++y) {
                for (int x = 0; x < size[0]; ++x) {
                    // Values above zero get two spaces and the rest one, so "-2.00000E00" and "
                    // 1.50000E00" line up; zero gets " 0.00000E00".
                    sb.append((grid[x][y][z] > 0)? "  ":" ");
                    sb.append(df.format(grid[x][y][z]));

                    ++column;
                    // Six values per output line, counted across planes, so a line may span a y or
                    // z boundary.
                    if (column == 6) {
                        column = 0;
                        sb.append("\n");
                    }
                }
            }
        }

        // Ends the block with a newline when the value count is not a multiple of six.
        if (sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        return sb.toString();
    }

    public Object getPropValue() {
        return this;
    }

    public String getPropType() {
        return "VolumetricData";
    }

    public String getPropXSDType() {
        return "ENTITY";
    }

    /**
     * Deep copy: fresh arrays are filled element by element, so the clone shares no arrays with
     * this object.
     */
    public MProp cloneProp() {
        VolumetricData d = new VolumetricData();

        d.comment1 = comment1;
        d.comment2 = comment2;

        for (int i = 0; i < origo.length; ++i) {
            d.origo[i] = origo[i];
        }

        for (int i = 0; i < axes.length; ++i) {
            for (int j = 0; j < axes[i].length; ++j) {
                d.axes[i][j] = axes[i][j];
            }
        }

        for (int i = 0; i < step.length; ++i) {
            d.step[i] = step[i];
        }

        for (int i = 0; i < size.length; ++i) {
            d.size[i] = size[i];
        }

        // Allocated from size, while the copy loops follow the source grid's own lengths.
        d.grid = new float[size[0]][size[1]][size[2]];

        for (int i = 0; i < grid.length; ++i) {
            for (int j = 0; j < grid[i].length; ++j) {
                System.arraycopy(grid[i][j], 0, d.grid[i][j], 0, grid[i][j].length);
            }
        }

        return d;
    }
}
