package com.qx.wz.net;

public class POPClientPolicy implements Cloneable {
    /**
     * These defaults are mutable and only affect policies created after a change.
     */
    public static int DEFAULT_PORT = Integer.getInteger("qx.pop.port", 8000);

    public static int DEFAULT_SSL_PORT = 443;

    /**
     * Shared default instance created when the class loads.
     */
    public static POPClientPolicy CLIENT_POLICY;

    static {
        CLIENT_POLICY = new POPClientPolicy();
    }

    /**
     * Service Host.
     */
    public String serverHost = null;

    /**
     * Service Port.
     */
    public int port = DEFAULT_PORT;

    public int sslPort = DEFAULT_SSL_PORT;

    /**
     * app key
     */
    public String appKey;

    public String appSecret;

    /**
     * device id
     */
    public String deviceId;

    public byte[] signingKey;

    /**
     * Set true then the timestamp would be sent from client.
     */
    public boolean requestSendTimestamp = false;

    /**
     * physical layer network protocol, HTTPS over is TLS/SSL, HTTP over TCP
     */
    public boolean useSSL = false;

    /**
     * payload application protocol, by default, it's "pb".
     */
    public String protocol = "pb";

    /**
     * This property tells whether to compress the message' body.
     */
    public boolean responseCompress = true;

    /**
     * The size threshold for compressing the request body, the default value is -1.
     */
    public int requestCompressThreshold = -1;

    public static final String PROTOCOL_REST = "rest";
    public static final String PROTOCOL_STRING = "string";
    public static final String PROTOCOL_BINARY = "binary";

    /**
     * the connect timeout value in milliseconds, the default value is 15 seconds.
     */
    public int connTimeout = 15000;

    /**
     * the read timeout value in milliseconds, the default value is 10 seconds.
     */
    public int readTimeout = 10000;

    /**
     * the write request package and read response timeout value in milliseconds, the
     * default value is 60 seconds.
     */
    public int timeout = 60000;


    /**
     * httpClient request Method,by default,it's Post.
     */
    public String method = "POST";
    /**
     * httpClient request queryStringCharset,by default,it's GB18030.
     */
    public String queryStringCharset = "GB18030";
    /**
     * httpClient request contentCharset,by default,it's UTF-8.
     */
    public String contentCharset = "UTF-8";


    /**
     * if we use signature in request,by default,it's true.
     */
    public boolean useSignture = true;

    public boolean refreshCache = true;

    public UserTokenProvider userTokenProvider;


    /**
     * serverHost comes from WzSdkSwitcher, not this policy. The signingKey array is shared.
     * timeout, refreshCache and userTokenProvider are copied from this policy.
     */
    @Override
    public POPClientPolicy clone() {
        POPClientPolicy newObj = newPolicy();
        newObj.serverHost = WzSdkSwitcher.getInstance().getServerHost();
        newObj.port = this.port;
        newObj.sslPort = this.sslPort;
        newObj.appKey = this.appKey;
        newObj.appSecret = this.appSecret;
        newObj.signingKey = this.signingKey;
        newObj.requestSendTimestamp = this.requestSendTimestamp;
        newObj.useSSL = this.useSSL;
        newObj.protocol = this.protocol;
        newObj.responseCompress = this.responseCompress;
        newObj.requestCompressThreshold = this.requestCompressThreshold;
        newObj.connTimeout = this.connTimeout;
        newObj.readTimeout = this.readTimeout;
        newObj.timeout = this.timeout;
        newObj.refreshCache = this.refreshCache;
        newObj.userTokenProvider = this.userTokenProvider;
        newObj.method = this.method;
        newObj.queryStringCharset = this.queryStringCharset;
        newObj.contentCharset = this.contentCharset;
        newObj.useSignture = this.useSignture;
        newObj.deviceId = this.deviceId;
        return newObj;
    }

    /**
     * Subclasses override this so clone returns their own type.
     */
    protected POPClientPolicy newPolicy() {
        return new POPClientPolicy();
    }

}
