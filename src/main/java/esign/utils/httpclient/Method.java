package esign.utils.httpclient;

/**
 * <pre>
 * http请求方法
 * </pre>
 */
public enum Method {
    /**
     * The tests check that each name, uppercased, is the verb of the request built for it.
     */
    Get,
    Post,
    Put,
    Delete
}
