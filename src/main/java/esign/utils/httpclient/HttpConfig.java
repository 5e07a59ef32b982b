/*
 * Carries the settings for one HTTP call, built by chaining setters for retry, proxy, protocol
 * type and encoding that return this. HttpClientUtil reads the encoding for request bodies and the
 * header manager when building requests, and hands the whole config to the pool. Credentials, auth
 * scope and header manager have void setters, so they are set in separate statements.
 */
package esign.utils.httpclient;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;

/**
 * <pre>
 * http方法调用时，传入config依赖的辅助数据
 * </pre>
 */
public class HttpConfig {
    /**
     * HttpError时重试次数
     */
    private int retry;

    /**
     * 代理设置ip
     */
    private String proxyIp;

    /**
     * 代理设置port
     */
    private int proxyPort;

    /**
     * 代理设置协议
     */
    private String httpType;

    /**
     * 设置字符集
     */
    private String encoding = "UTF-8";

    /**
     * 设置基本认证信息
     */
    private Credentials credentials = null;

    /**
     * AuthScope.ANY matches any host, port and realm.
     */
    private AuthScope authScope = AuthScope.ANY;

    /**
     * header设置管理器
     */
    private HeaderManager headerMgmt = null;

    /**
     * 初始化，配置必须项
     */
    public HttpConfig() {
        this.retry = 0;
    }

    /**
     * 复制自身，不复制credentials, headerManager.
     *
     * @return copy from myself
     */
    public HttpConfig copy() {
        // Credentials, authScope and the header manager go back to their defaults: null or ANY.
        return new HttpConfig().setRetry(this.retry).setProxyIp(this.proxyIp).setProxyPort(this.proxyPort)
                .setHttpType(this.httpType).setEncoding(this.encoding);
    }

    public int getRetry() {
        return retry;
    }

    public HttpConfig setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public String getProxyIp() {
        return proxyIp;
    }

    public HttpConfig setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
        return this;

    }

    public int getProxyPort() {
        return proxyPort;
    }

    public HttpConfig setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public String getHttpType() {
        return httpType;
    }

    public HttpConfig setHttpType(String httpType) {
        this.httpType = httpType;
        return this;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * The name must be a charset Java supports, or HttpClientUtil fails to build request bodies
     * with an InternalService error.
     */
    public HttpConfig setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public AuthScope getAuthScope() {
        return authScope;
    }

    public void setAuthScope(AuthScope authScope) {
        this.authScope = authScope;
    }

    public HeaderManager getHeaderMgmt() {
        return headerMgmt;
    }

    public void setHeaderMgmt(HeaderManager headerMgmt) {
        this.headerMgmt = headerMgmt;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() instead of calling super.clone(), so it never throws
        // CloneNotSupportedException and, like copy, drops credentials, auth scope and header
        // manager.
        return this.copy();
    }
}
