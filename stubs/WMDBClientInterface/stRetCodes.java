package WMDBClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stRetCodes {
    /** Per section: 1 = with data, 0 = without data. */
    public int retWatermark;
    public int retWMResource;
    public int retAD;
    public int retOperation;
}
