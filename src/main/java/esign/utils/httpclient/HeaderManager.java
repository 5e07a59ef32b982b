/*
 * Holds a map of default header names and values and copies them onto HttpClient requests.
 * HttpClientUtil reaches applyHeaders through HttpConfig while it builds requests. createRequest
 * builds a request for a Method value and adds these headers to it.
 */
package esign.utils.httpclient;

import esign.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpMessage;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * header设置管理器
 * </pre>
 */
public class HeaderManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderManager.class);

    /**
     * 缺省的header设置内容
     */
    private Map<String, String> headers = new HashMap<>();

    public void putHeader(final String key, final String value) {
        headers.put(key, value);
    }

    /**
     * 向指定的httpRequest设置header
     *
     * @param method method
     * @return method with header
     */
    public HttpMessage applyHeaders(final HttpMessage method) {
        for (String key : headers.keySet()) {
            // Entries whose key or value is blank or empty are skipped, not sent.
            if (StringHelper.isBlank(key) || key.equals("") || StringHelper.isBlank(headers.get(key))
                    || headers.get(key).equals("")) {
                continue;
            }
            // addHeader appends, so applying the same manager twice to one request duplicates each
            // header.
            method.addHeader(key, headers.get(key));
        }
        return method;
    }

    public HttpMessage createRequest(final Method type, final String url) {
        switch (type) {
            case Get:
                return applyHeaders(new HttpGet(url));
            case Post:
                return applyHeaders(new HttpPost(url));
            case Put:
                return applyHeaders(new HttpPut(url));
            case Delete:
                return applyHeaders(new HttpDeleteRequest(url));
            default:
                LOGGER.error("invalid method. type:{}", type);
                // Unrecognised types are logged and get a POST with no URI.
                return applyHeaders(new HttpPost());
        }
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, not a copy, so changes made through it affect later requests.
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // The map replaces the field by reference; a null map makes applyHeaders throw
        // NullPointerException.
        this.headers = headers;
    }

}
