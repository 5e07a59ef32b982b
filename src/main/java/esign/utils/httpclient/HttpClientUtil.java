/*
 * Static helpers that send HTTP requests through Apache HttpClient and return the response as text
 * or a Gson JsonObject. Each request method builds a request with createEntityRequest or
 * createGetRequest, which apply the config's header manager. It then attaches a form, multipart,
 * JSON or raw form body and passes the request to executeText. executeText gets a client from the
 * shared pool, requires status 200 and reads the body as UTF-8. Overloads without an HttpConfig
 * pass a new default one. postRequest and putRequest use a plain HttpURLConnection and ignore the
 * pool, config and headers.
 */
package esign.utils.httpclient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esign.utils.StringHelper;
import esign.utils.exception.BusinessException;
import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.http.FormPart;
import esign.utils.httppool.HttpPool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * HttpClient基础工具类
 * </pre>
 */
public abstract class HttpClientUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * One pool shared by every call in the process; each execution asks it for a client built from
     * that call's config.
     */
    private static final HttpPool pool = new HttpPool();

    /**
     * Response bodies and multipart text parts always use this charset, whatever
     * HttpConfig.getEncoding says; the config encoding governs only the other request bodies.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 发送json数据，返回json数据
     *
     * @param meth    Get/Post/Put/...
     * @param url     target url
     * @param content form data
     * @return result json
     * @throws BusinessException HttpClientException
     */
    public static JsonObject requestForm(final Method meth, final String url, final JsonObject content)
            throws BusinessException {
        // A fresh default config means UTF-8 request bodies, no header manager and no credentials.
        return requestForm(meth, url, content, new HttpConfig());
    }

    /**
     * 发送json数据，返回json数据
     *
     * @param meth    Get/Post/Put/...
     * @param url     target url
     * @param content form data
     * @return result json
     * @throws BusinessException HttpClientException
     */
    public static String requestFormText(final Method meth, final String url, final JsonObject content)
            throws BusinessException {
        return requestFormText(meth, url, content, new HttpConfig());
    }

    /**
     * 发送包含扩展实体的json数据，返回json数据
     *
     * @param meth    Get/Post/Put/...
     * @param url     target url
     * @param content form data
     * @param extend  extend entities
     * @return result json
     * @throws BusinessException httpClientException
     */
    public static JsonObject requestMultipart(final Method meth, final String url,
                                              final JsonObject content, final List<FormPart> extend)
            throws BusinessException {
        return requestMultipart(meth, url, content, extend, new HttpConfig());
    }

    /**
     * 发送原始json数据，返回json数据
     *
     * @param meth    Get/Post/Put/...
     * @param url     target url
     * @param content json object
     * @return result json
     * @throws BusinessException HttpClientException
     */
    public static JsonObject requestJson(final Method meth, final String url,
                                         final JsonObject content) throws BusinessException {
        return requestJson(meth, url, content, new HttpConfig());
    }

    /**
     * 发送HttpGet请求
     *
     * @param meth get
     * @param url  target url
     * @return json data
     * @throws BusinessException HttpClientException
     */
    public static JsonObject sendRequest(final Method meth, final String url) throws BusinessException {
        return sendRequest(meth, url, new HttpConfig());
    }

    /*
     * form/multipart/json/text
     */
    public static JsonObject requestForm(final Method meth, final String url,
                                         final JsonObject content, final HttpConfig config) throws BusinessException {
        // Headers from the config are applied here, before the entity is attached.
        HttpEntityEnclosingRequestBase req = createEntityRequest(meth, url, config);

        UrlEncodedFormEntity entity;
        try {
            // Each JSON field becomes one form pair, so {"a":1,"b":"x"} is sent as a=1&b=x,
            // percent-encoded in the config's encoding; an unknown encoding name ends as an
            // InternalService error.
            entity = new UrlEncodedFormEntity(toNameValuePairs(content), config.getEncoding());
        } catch (UnsupportedEncodingException e) {
            throw ErrorsDiscriptor.InternalService.e(e);
        }
        req.setEntity(entity);
        return executeJson(req, config);
    }

    public static String requestFormText(final Method meth, final String url,
                                         final JsonObject content, final HttpConfig config) throws BusinessException {
        HttpEntityEnclosingRequestBase req = createEntityRequest(meth, url, config);

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(toNameValuePairs(content), config.getEncoding());
        } catch (UnsupportedEncodingException e) {
            throw ErrorsDiscriptor.InternalService.e(e);
        }
        req.setEntity(entity);
        // Same form body as requestForm, but the response text is returned without JSON parsing.
        return executeText(req, config);
    }

    public static String getText(final String url, HttpConfig config) throws BusinessException {
        // Only Method.Get makes createGetRequest build a request for this URL.
        return executeText(createGetRequest(Method.Get, url, config), config);
    }

    public static JsonObject requestMultipart(final Method meth, final String url,
                                              final JsonObject content, final List<FormPart> extend,
                                              final HttpConfig config) throws BusinessException {
        HttpEntityEnclosingRequestBase req = createEntityRequest(meth, url, config);

        HttpEntity entity = buildMultipart(content, extend);
        req.setEntity(entity);
        return executeJson(req, config);
    }

    public static JsonObject requestJson(final Method meth, final String url,
                                         final JsonObject content, final HttpConfig config) throws BusinessException {
        HttpEntityEnclosingRequestBase req = createEntityRequest(meth, url, config);

        HttpEntity entity;
        try {
            // content.toString() yields compact JSON; the bytes and the Content-Type charset both
            // come from the config, e.g. application/json; charset=UTF-8.
            entity = new ByteArrayEntity(content.toString().getBytes(config.getEncoding()),
                    ContentType.create(ContentType.APPLICATION_JSON.getMimeType(), config.getEncoding()));
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("unsupport encoding.", e);
            throw ErrorsDiscriptor.InternalService.e(e);
        }
        req.setEntity(entity);
        return executeJson(req, config);
    }

    public static JsonObject requestFormParam(final Method meth, final String url,
                                              final String urlParam) throws BusinessException {
        return requestFormParam(meth, url, urlParam, new HttpConfig());
    }

    public static JsonObject sendRequest(final Method meth, final String url, HttpConfig config)
            throws BusinessException {
        // Although this takes a Method, only Get yields a request for this URL; any other value is
        // logged and replaced by a GET without a URI.
        return executeJson(createGetRequest(meth, url, config), config);
    }

    /*
     * execute
     */
    private static JsonObject executeJson(final HttpUriRequest req, final HttpConfig config)
            throws BusinessException {
        // Parses the whole body and casts it, so malformed text makes Gson throw, and a body whose
        // top level is an array or primitive fails the cast with ClassCastException; neither is
        // wrapped in BusinessException, since both happen outside executeText.
        return (JsonObject) new JsonParser().parse(executeText(req, config));
    }

    private static String executeText(final HttpUriRequest req, final HttpConfig config) throws BusinessException {
        CloseableHttpClient cli = null;
        InputStream stm = null;
        try {
            cli = pool.createClient(config);
            HttpResponse resp = cli.execute(req);
            // The stream is fetched before the status check so that, even when checkStatus throws,
            // the finally block can still close it.
            stm = getResponseStream(resp);
            checkStatus(resp);
            return readStream(stm);
        } catch (BusinessException e) {
            LOGGER.error("http client execute failed.", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("http client execute failed.", e);
            throw ErrorsDiscriptor.ExternalService.e(e);
        } finally {
            // Runs on success and failure alike; stm is still null when the failure came before
            // the entity was reached.
            closeQuietly(cli, stm);
        }
    }

    /**
     * Only the stream is closed here, and a close failure is logged rather than thrown, so it
     * cannot replace the result or the original exception of executeText.
     */
    private static void closeQuietly(final CloseableHttpClient cli, final InputStream stm)
            throws BusinessException {
        if (null != stm) {
            try {
                stm.close();
            } catch (IOException e) {
                LOGGER.error("stream close failed and then close the connection.", e);
            }
        }
    }

    private static String readStream(final InputStream stream) throws BusinessException {
        BufferedReader reader = null;
        try {
            // readLine strips line terminators, so a body of "{" newline "a":1 newline "}" comes
            // back as one line with the breaks removed; harmless for JSON but it changes
            // multi-line text.
            reader = new BufferedReader(new InputStreamReader(stream, Charset.forName(DEFAULT_ENCODING)));
            StringBuffer sb = new StringBuffer();

            String line;
            while (null != (line = reader.readLine())) {
                sb.append(line);
            }
            return sb.toString();

        } catch (Exception e) {
            // Read failures map to InternalService, and executeText rethrows them unchanged
            // instead of turning them into ExternalService.
            throw ErrorsDiscriptor.InternalService.e(e);
        } finally {
            try {
                if (null != reader)
                    reader.close();
            } catch (IOException e) {
            }
        }
    }

    private static void checkStatus(final HttpResponse resp) throws BusinessException {
        // Only exactly 200 passes: a 201 or 204, like any redirect or error status, throws
        // ExternalServiceNetwork carrying the code.
        if (HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
            return;
        }
        LOGGER.error("http execute failed. code:{}", resp.getStatusLine().getStatusCode());

        throw ErrorsDiscriptor.ExternalServiceNetwork.e(resp.getStatusLine().getStatusCode());
    }

    private static InputStream getResponseStream(final HttpResponse resp) throws BusinessException {
        try {
            // The BusinessException for a missing entity is itself caught by the catch below and
            // wrapped again as ExternalService.
            if (null == resp.getEntity()) {
                LOGGER.error("there is no json data in body.");
                throw ErrorsDiscriptor.ExternalService.e();
            }
            return resp.getEntity().getContent();
        } catch (Exception e) {
            LOGGER.error("http execute failed.", e);
            throw ErrorsDiscriptor.ExternalService.e(e);
        }
    }

    private static HttpEntityEnclosingRequestBase createEntityRequest(final Method method, final String url,
                                                                      final HttpConfig conf) {
        HttpEntityEnclosingRequestBase req;
        // Get has no case here, so a Get, like any unknown type, is logged and becomes a POST
        // without a URI instead of a request to url.
        switch (method) {
            case Post:
                req = new HttpPost(url);
                break;
            case Put:
                req = new HttpPut(url);
                break;
            case Delete:
                req = new HttpDeleteRequest(url);
                break;
            default:
                LOGGER.error("invalid method. type:{}", method);
                req = new HttpPost();
                break;
        }

        // Without a header manager no extra headers are added.
        if (null == conf.getHeaderMgmt())
            return req;

        conf.getHeaderMgmt().applyHeaders(req);
        return req;
    }

    private static HttpGet createGetRequest(final Method method, final String url, final HttpConfig conf) {
        HttpGet req;
        switch (method) {
            case Get:
                req = new HttpGet(url);
                break;
            default:
                LOGGER.error("invalid method. type:{}", method);
                req = new HttpGet();
                break;
        }

        if (null == conf.getHeaderMgmt())
            return req;

        conf.getHeaderMgmt().applyHeaders(req);
        return req;
    }

    /**
     * <pre>
     * convert from json to name/value pair collection
     * </pre>
     *
     * @param input {@link JsonObject}
     * @return list with {@link NameValuePair}
     */
    private static List<NameValuePair> toNameValuePairs(final JsonObject input) {
        // Each value is flattened with getAsString, so values are expected to be JSON primitives;
        // the number 1 becomes "1" and a string keeps its text without quotes.
        Set<Map.Entry<String, JsonElement>> set = input.entrySet();
        List<NameValuePair> params = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : set) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue().getAsString()));
        }
        return params;
    }

    /**
     * <pre>
     * build multipart data from json and extend data
     * </pre>
     *
     * @param input  formdata
     * @param extend extend entity(file)
     * @return {@link HttpEntity}
     */
    private static HttpEntity buildMultipart(final JsonObject input, final List<FormPart> extend) {
        // Plain fields are added first as UTF-8 text/plain parts, then the extend parts in list
        // order; a null extend list throws NullPointerException at the second loop.
        MultipartEntityBuilder multi = MultipartEntityBuilder.create();
        Set<Map.Entry<String, JsonElement>> set = input.entrySet();
        for (Map.Entry<String, JsonElement> item : set) {
            StringBody stringBody = new StringBody(item.getValue().getAsString(),
                    ContentType.TEXT_PLAIN.withCharset(Charset.forName(DEFAULT_ENCODING)));
            multi.addPart(item.getKey(), stringBody);
        }

        for (FormPart item : extend) {
            ContentBody body = null;
            // FILE values must be path strings and FILE_STREAM values byte arrays, or the casts
            // throw ClassCastException.
            switch (item.getType()) {
                case FILE:
                    body = new FileBody(new File((String) item.getValue()));
                    break;
                case FILE_STREAM:
                    // The empty string is passed as the part's file name.
                    body = new ByteArrayBody((byte[]) item.getValue(), ContentType.APPLICATION_OCTET_STREAM, "");
                    break;
                default:
                    break;
            }
            multi.addPart(item.getName(), body);
        }

        return multi.build();
    }

    /**
     * <pre>
     *     接收请求，将请求转发
     * </pre>
     *
     * @param url   请求地址
     * @param param 请求参数
     */
    public static String postRequest(final String url, final String param) throws IOException {
        String result = null;
        // Bypasses the pool, HttpConfig and header manager; param is written as UTF-8 bytes
        // unchanged, so it must already be in the form the server expects.
        URL myurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        OutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(param.getBytes(DEFAULT_ENCODING));
        BufferedReader reader;

        try {
            // HttpURLConnection throws from getInputStream for statuses of 400 and above, so an
            // error response is logged and yields null, not its body.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), DEFAULT_ENCODING));
        } catch (IOException e) {
            LOGGER.error("PostResponse failed.", e);
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        String line;

        // Lines are joined without terminators, as in readStream.
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        reader.close();

        if (buffer != null) {
            result = buffer.toString();
        }

        return result;
    }

    /**
     * <pre>
     *     接收请求，将请求转发,put请求
     * </pre>
     *
     * @param url   请求地址
     * @param param 请求参数
     */
    public static String putRequest(final String url, final String param) throws IOException {
        String result = null;
        URL myurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("PUT");
        // A blank param sends no body at all.
        if (!StringHelper.isBlank(param)) {
            OutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(param.getBytes(DEFAULT_ENCODING));
        }
        BufferedReader reader;
        // Reading the status forces the request to be sent. A status of 400 or more returns the
        // error body text (empty when there is none), unlike postRequest, which returns null.
        int code = conn.getResponseCode();
        if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), DEFAULT_ENCODING));
            } catch (IOException e) {
                LOGGER.error("putResponse failed.", e);
                return null;
            }
        } else {
            InputStream error = conn.getErrorStream();
            if (error == null) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(error, DEFAULT_ENCODING));
        }
        StringBuffer buffer = new StringBuffer();
        String line;

        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        reader.close();

        if (buffer != null) {
            result = buffer.toString();
        }

        return result;
    }

    /**
     * <pre>
     *     发送url参数数据，返回json数据
     * </pre>
     *
     * @param method   Get/Post/Put/...
     * @param url      target url
     * @param urlParam(key1=vlue1&key2=value2.....)
     * @return result json
     * @throws BusinessException HttpClientException
     */
    public static JsonObject requestFormParam(final Method method, final String url, final String urlParam,
                                              final HttpConfig config) throws BusinessException {
        // urlParam is sent byte for byte as the body, so the caller must pass it already encoded,
        // e.g. "a=1&b=x%20y"; only the Content-Type names the config's charset.
        HttpEntityEnclosingRequestBase req = createEntityRequest(method, url, config);

        HttpEntity entity;
        try {
            entity = new ByteArrayEntity(urlParam.getBytes(config.getEncoding()),
                    ContentType.create(ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), config.getEncoding()));
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("unsupport encoding.", e);
            throw ErrorsDiscriptor.InternalService.e(e);
        }
        req.setEntity(entity);
        return executeJson(req, config);
    }
}
