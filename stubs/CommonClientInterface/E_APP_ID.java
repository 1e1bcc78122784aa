package CommonClientInterface;

/**
 * Stand-in for the JCE enum class of the same name in the outside WUP protocol (generated code
 * that can't be had): the app ids sent in stReqComm.iAppId.
 */
public final class E_APP_ID {
    /** 1003, the appid HttpUtil adds to material requests. */
    public static final E_APP_ID QZONE_ANDROID = new E_APP_ID(1003);

    private final int value;

    private E_APP_ID(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
