package WMDBClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stWMDBCombinReq {
    public stVersions versions;
    /** 1 normal user, 2 VIP. */
    public int richFlagMask;
}
