/*
 * Builds Apache HttpClient clients that draw their connections from one pooled connection manager
 * per HttpPool instance. createClient runs initPool under the instance lock the first time it is
 * called. initPool registers the plain and TLS socket factories, sizes the pool from totalMax and
 * routeMax, and fixes the request timeouts. Each client then gets its own retry handler, and
 * optionally credentials and a proxy, from the HttpConfig passed in. The pool size and timeout
 * fields are read only by initPool.
 */
package esign.utils.httppool;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.BusinessException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.timeunit.TimeUnit;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All clients from one instance share a single connection manager, built on the first createClient
 * call; setters called after that have no effect on the pool. Closing a client leaves the shared
 * manager open.
 */
public class HttpPool {

	//连接池最大并发连接数
	private int totalMax = 5;
	//单路由最大并发数
	private int routeMax = 1;
	//连接超时
	private int connectTimeout = defaultTimeout;
	//请求超时
	private int requestTimeout = defaultTimeout;
	//socket超时
	private int socketTimeout = defaultTimeout;

	//默认超时
	private static final int defaultTimeout 		= (int) TimeUnit.SECOND.unit(30).milliTick();

	private static final Logger logger = LoggerFactory.getLogger(HttpPool.class);

	//连接池
	private PoolingHttpClientConnectionManager connectionManager;
	//请求配置
	private RequestConfig requestConfig;



	/**
	 * Both limits go to the connection manager unchecked when the pool is first built; the
	 * timeouts keep their defaults.
	 */
	public HttpPool(int totalMax,int routeMax) {
		this.totalMax = totalMax;
		this.routeMax = routeMax;
	}
	public HttpPool() {}



	/**
	 * 创建httpClient
	 * @param conf 客户端配置
	 * @return 客户端
	 * @throws BusinessException
	 */
	public CloseableHttpClient createClient(HttpConfig conf) throws BusinessException{
		CloseableHttpClient httpClient = null;
		// The lock makes the null check and initPool one step, so concurrent first calls build a
		// single manager. If initPool throws, connectionManager stays null and the next call tries
		// again.
		synchronized (this) {
			//检查是否初始化了工具
			if (connectionManager == null) {
				initPool();
			}
			// The request config is the one built at init time, so every client shares its
			// timeouts; only the retry count, credentials and proxy vary per HttpConfig. conf must
			// not be null, because its getters are called here.
			HttpClientBuilder builder = HttpClients.custom()
					.setConnectionManager(connectionManager)
					.setConnectionManagerShared(true)
					.setDefaultRequestConfig(requestConfig)
					.setRetryHandler(new RetryHandler(conf.getRetry()));
			//认证
			if(null != conf.getCredentials()){
				CredentialsProvider provider = new BasicCredentialsProvider();
				provider.setCredentials(conf.getAuthScope(), conf.getCredentials());
				builder.setDefaultCredentialsProvider(provider);
			}
			//代理设置
			if(!StringUtils.isEmpty(conf.getProxyIp()) && 0 != conf.getProxyPort()){
				builder.setProxy(new HttpHost(conf.getProxyIp(), conf.getProxyPort()));
				builder.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
			}
			httpClient = builder.build();
		}
		return httpClient;
	}

	/**
	 * 使用默认配置创建客户端
	 * @return 客户端
	 * @throws BusinessException
	 */
	public CloseableHttpClient createClient() throws BusinessException{
		// Uses a freshly constructed HttpConfig, so its defaults decide the retry count,
		// credentials and proxy.
		return createClient(new HttpConfig());
	}

	private void initPool() throws BusinessException {
		// The registry must exist before the manager, because the manager takes it in its
		// constructor; the request config is built last, from the current timeout fields.
		Registry<ConnectionSocketFactory> facs = createSocketFactoryRegistry();
		connectionManager = createConnectionManager(facs, totalMax, routeMax);
		requestConfig = buildRequestConfig(connectTimeout, requestTimeout,socketTimeout);
	}

	/**
	* @Title: buildRequestConfig
	* @Description: 创建配置
	 */
	private RequestConfig buildRequestConfig(int connectTimeout,int requestTimeout,int socketTimeout) {
		return RequestConfig.custom().setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(requestTimeout)
				.setSocketTimeout(socketTimeout)
				.build();
	}

	/**
	 * 
	* @Title: createConnectionManager
	* @Description: 创建连接池
	 */
	private PoolingHttpClientConnectionManager createConnectionManager(
			Registry<ConnectionSocketFactory> socketFactoryRegistry,int totalMax,int routeMax) {
		// maxTotal caps connections across all hosts and defaultMaxPerRoute caps each host. With
		// the defaults of 5 and 1, two parallel requests to the same host run one at a time, and
		// the second waits up to the connection request timeout for a free connection.
		PoolingHttpClientConnectionManager mgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		mgr.setMaxTotal(totalMax);
		mgr.setDefaultMaxPerRoute(routeMax);
		return mgr;
	}

	/**
	 * 
	* @Title: createSocketFactoryRegistry
	* @Description: 注册Socket工厂
	 */
	private Registry<ConnectionSocketFactory> createSocketFactoryRegistry() throws BusinessException {
		SSLContext sslContext;
		try {
			// No key or trust material is loaded into the builder, so the resulting context falls
			// back on the JVM's default certificate handling.
			sslContext = new SSLContextBuilder().build();
		} catch (Exception e) {
			logger.error("create ssl context failed.",e);
			// Any failure to build the context is logged and rethrown as a BusinessException,
			// which aborts initPool before the manager is assigned.
			throw ErrorsDiscriptor.InternalService.e(e);
		}
		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(sslContext);
		// Only the http and https schemes are registered, so a request with any other scheme has
		// no socket factory.
		return RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", fac)
				.build();
	}

	/**
	 * 请求重试策略
	 *
	 */
	private class RetryHandler implements HttpRequestRetryHandler {

		private int retryCount;

		public RetryHandler(int retry) {
			this.retryCount = retry;
		}

		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			// executionCount is the number of attempts already made. With a retry of 3, failures
			// on attempts 1 and 2 are retried and a failure on attempt 3 is not, so there are at
			// most three attempts; a retry of 0 or 1 means no retries. Every IOException is
			// treated the same, whatever its type or the request method.
			if (executionCount < retryCount) {
				return true;
			}
			return false;
		}
	}

	
	/**
	 * Like the other setters, this only changes the value initPool reads, so it must be called
	 * before the first createClient.
	 */
	public void setTotalMax(int totalMax) {
		this.totalMax = totalMax;
	}


	public void setRouteMax(int routeMax) {
		this.routeMax = routeMax;
	}


	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}


	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}


	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

}
