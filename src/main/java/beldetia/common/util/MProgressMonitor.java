package beldetia.common.util;

/**
 * Receives the progress of a long operation; the caller hands one in.
 */
public interface MProgressMonitor {

    /**
     * Starts a progress between min and max.
     */
    void initProgressMonitor(String title, int min, int max);

    void setProgressValue(int value);
}
