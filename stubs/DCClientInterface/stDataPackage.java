package DCClientInterface;

import java.util.HashMap;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stDataPackage {
    public HashMap<String, String> numData;
    public HashMap<String, String> strData;
}
