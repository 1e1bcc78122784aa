package WMDBClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stAD {
    public int appid;
    public String title;
    public String content;
    public String coverUrl;
    public int mode;
    public int onOff;
    public String wmId;
    public String wmPackageUrl;
    public String packageUrl;
    public int packageVersion;
    public int positionId;
    public boolean isUpdated;
    public int version;
}
