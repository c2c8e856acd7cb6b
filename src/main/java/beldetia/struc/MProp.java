package beldetia.struc;

/**
 * Base of the properties kept in an {@link MPropertyContainer}.
 */
public abstract class MProp {

    public abstract Object getPropValue();

    public abstract String getPropType();

    public abstract String getPropXSDType();

    /**
     * @return a deep copy of the property
     */
    public abstract MProp cloneProp();

    /**
     * @return the property in the given format
     */
    public abstract String convertToString(String format, int options);
}
