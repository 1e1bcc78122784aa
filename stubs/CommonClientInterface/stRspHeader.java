package CommonClientInterface;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stRspHeader {
    /** 0 = ok. */
    public int iRet;
    public String sErrmsg;
}
