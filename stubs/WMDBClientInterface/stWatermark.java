package WMDBClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stWatermark {
    public String id;
    public String categoryId;
    public String name;
    public String thumbUrl;
    public String packageUrl4Android;
    public String packageUrl4iPhone;
    public float miniSupportVersion;
    /** 2 = VIP only, 0 = everyone. */
    public int mask;
    public int version;
    public int priority;
}
