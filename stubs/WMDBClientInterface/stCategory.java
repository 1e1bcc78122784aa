package WMDBClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stCategory {
    public String id;
    public String name;
    public int priority;
    public String iconUrl;
    public String iconSelectedUrl;
}
