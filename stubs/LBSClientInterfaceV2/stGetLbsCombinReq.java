package LBSClientInterfaceV2;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stGetLbsCombinReq {
    public stGPS stGps;
    public int iReqNum;
    public int iAccuracy;
}
