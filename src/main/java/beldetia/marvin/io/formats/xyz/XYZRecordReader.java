/*
 * Splits an XYZ stream into raw record texts without parsing atoms. Lines are taken until at least
 * one atom line, as judged by XYZRecognizer, has been seen and a non-atom line follows; that line
 * is pushed back so it starts the next record. nextRecord keeps the text, skipRecord keeps only
 * positions, and endMolecule wraps the start and end file positions and the start line number into
 * an MRecord.
 */
package beldetia.marvin.io.formats.xyz;

import beldetia.formats.recognizer.XYZRecognizer;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

public class XYZRecordReader extends AbstractMRecordReader {

    public XYZRecordReader(InputStream is, String fileformat)
            throws IOException {
        super(is, fileformat);
    }

    @Override
    public MRecord nextRecord() throws MRecordParseException,
                                       IOException {
        long startpos = getFilePointer();
        int lnr = getLineCount();
        boolean inAtoms = false;
        StringBuffer buf = new StringBuffer();
        String line;
        // Lines before the first atom line, such as the count and name lines, stay in the record.
        // For example "3", "water", three atom lines and then "4" ends the record at "4", which is
        // put back.
        while ((line = readLine()) != null) {
            if (XYZRecognizer.isXYZAtomLine(line)) {
                inAtoms = true;
            } else if (inAtoms) {
                putBackLine();
                break;
            }
            appendLine(buf, line);
        }
        // An empty buffer means the stream was already exhausted, so null signals end of input.
        if (buf.length() == 0) {
            return null;
        } else {
            return endMolecule(buf.toString(), startpos, lnr);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MRecord skipRecord() throws MRecordParseException,
                                       IOException {
        long startpos = getFilePointer();
        int lnr = getLineCount();
        boolean inAtoms = false;
        String line = null;
        boolean isnonempty = false;
        while ((line = readLine()) != null) {
            if (XYZRecognizer.isXYZAtomLine(line)) {
                inAtoms = true;
            } else if (inAtoms) {
                putBackLine();
                break;
            }
            isnonempty = true;
        }
        return !isnonempty ? null : endMolecule(null, startpos, lnr);
    }

    /**
     * Ends and returns the current molecule record.
     */
    protected MRecord endMolecule(String molblocktext,
            long overallStartPos,
            int overallStartLineNum) {
        // A kept record gets an empty property container and a skipped record, with null text,
        // gets none.
        return endMolecule(molblocktext, molblocktext == null ? null : new MPropertyContainer(), overallStartPos, overallStartLineNum);
    }

    /**
     * Ends and returns the current molecule record.
     */
    protected MRecord endMolecule(String molblocktext,
            MPropertyContainer properties,
            long overallStartPos,
            int overallStartLineNum) {
        // Passing true tells endRecord that the record text was not kept.
        int[] soffs = endRecord(null == molblocktext);
        long pos = getFilePointer();
        return new MRecord(overallStartPos, pos, overallStartLineNum,
                molblocktext, properties, soffs);
    }
}
