package WMDBClientInterface;

import java.util.ArrayList;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stWMDBCombinRsp {
    public stVersions curVersions;
    public stRetCodes retures;
    public ArrayList<stCategory> categories;
    public ArrayList<stWatermark> watermarks;
    public ArrayList<stWMResource> wmResources;
    public ArrayList<stAD> ads;
    public ArrayList<stOpDataItem> opData;
}
