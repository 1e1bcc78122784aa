package CommonClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stReqComm {
    public int iAppId;
    public int iPlat;
    public String sAppVersion;
    public String sDeviceName;
    public String sOSVersion;
    public String sDeviceID;
    public String sUid;
}
