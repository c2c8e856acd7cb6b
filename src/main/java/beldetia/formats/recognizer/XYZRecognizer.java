package beldetia.formats.recognizer;

/**
 * Recognizes the lines of XYZ files.
 */
public class XYZRecognizer {

    /**
     * @return true for an atom line: an element symbol followed by three
     *         numbers
     */
    public static boolean isXYZAtomLine(String line) {
        String[] fields = line.trim().split("\\s+");
        if (fields.length < 4 || !Character.isLetter(fields[0].charAt(0))) {
            return false;
        }
        try {
            for (int i = 1; i < 4; ++i) {
                Double.parseDouble(fields[i]);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
