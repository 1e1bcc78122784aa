package LBSClientInterfaceV2;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stPoiInfo {
    public String strName;
    public String strCountry;
    /** Category code x 10000. */
    public int iType;
    public stGPS stGps;
}
