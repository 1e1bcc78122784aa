package LBSClientInterfaceV2;

/**
 * Stand-in for the struct of the same name in the outside JCE/WUP protocol (generated code
 * that can't be had). Public fields as the code reads and writes them; com.qq.jce.wup.UniPacket
 * encodes and decodes them.
 */
public class stWeatherInfo {
    public int iCityCode;
    public String strCityName;
    public int iWeather;
    public int iWind;
    public int iWindForce;
    public int iTempCurr;
    public int iTempMax;
    public int iTempMin;
    public String strSunriseTime;
    public String strSunsetTime;
    public int iPM2p5;
}
