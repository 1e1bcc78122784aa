package LBSClientInterfaceV2;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stGetPoiInfoReq {
    public stGPS stGps;
    public String strKeyWord;
    /** Search radius in metres. */
    public int iDistance;
    /** 1-based. */
    public int iPage;
    public int iNum;
    public int iAccuracy;
}
