package beldetia.marvin.modules;

/**
 * Volumetric data container.
 * 
 * <p>Grid points are read in z, y, x order: <pre>
 * for(int i = 0; i < data.gridSize[2]; i++) {
    for(int j = 0; j < data.gridSize[1]; j++) {
       for(int k = 0; k < data.gridSize[0]; k++) {
          data.grid[k][j][i] = (float) <data>;
        }
     }
  }</pre>
 */
public class VolumetricData {
 
  public static final String PROPERTY_KEY = "VOLUMETRIC_DATA";
  private static final String DEFAULT_TITLE = "Gaussian Cube file with atom data.";
  private static final String DEFAULT_COMMENT = "No surface data provided.";
  public static final int MODE_PLAIN = 0;
  public static final int MODE_SCALED = 1;
  
  public String title = null;
  public String comment = null;
  public float[] origin= new float[3];
  public float[][] axes = new float[3][3];
  public int[] axisInverted = {0, 0, 0};
  public float[][][] grid = null;
  /**
   * Index 0 holds the count from the last axis line of the file, index 2 the count from the first.
   */
  public int[] gridSize = new int[3];
 
  /**
   * Gives a 1x1x1 grid holding zero; origin and off-diagonal axis entries are left unchanged.
   */
  public void reset() {
     title = DEFAULT_TITLE;
     comment = DEFAULT_COMMENT;
     gridSize[0] = 1;
     gridSize[1] = 1;
     gridSize[2] = 1;
     axes[0][0] = 1.0f;
     axes[1][1] = 1.0f;
     axes[2][2] = 1.0f;
     grid = new float[gridSize[0]][gridSize[1]][gridSize[2]];
     grid[0][0][0] = 0f;
  }
}
