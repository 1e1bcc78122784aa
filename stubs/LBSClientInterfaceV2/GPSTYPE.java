package LBSClientInterfaceV2;

/**
 * Stand-in for the JCE enum class of the same name in the outside LBS protocol (generated code
 * that can't be had): the coordinate system of stGPS.eType.
 */
public final class GPSTYPE {
    /** China's offset ("Mars") coordinates, as the map SDK reports them. */
    public static final GPSTYPE GPS_MARS = new GPSTYPE(1);

    private final int value;

    private GPSTYPE(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
