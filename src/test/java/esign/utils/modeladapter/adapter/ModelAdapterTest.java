/*
 * Tests ModelAdapter end to end against a local API server. The tests check model resolution and
 * the first sync, a refused notify address, rejected lookups, each outcome of the notify address
 * check, the token cache under concurrent writes, where each request method places the auth
 * fields, and the signed submit form. Tests share the resolved models, the token cache and
 * ProjectConfig, so each one saves the tokens it needs itself.
 */
package esign.utils.modeladapter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServerStub;
import esign.util.constant.ErrorMessages;
import esign.utils.ConfigReader;
import esign.utils.Md5Util;
import esign.utils.PropertiesConfig;
import esign.utils.bean.ResultBean;
import esign.utils.exception.BusinessException;
import esign.utils.http.FormPart;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.impl.ModelSyncTask;
import esign.utils.modeladapter.impl.OpenApiInitializer;
import esign.utils.modeladapter.impl.ProjectConfig;
import esign.utils.modeladapter.model.ModelDefinition;
import esign.utils.modeladapter.model.ModelRequest;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the API server stand-in on the port of systemconfig.properties' asynchNotifyUrl.
 * ModelAdapter is a singleton whose sync timer starts once per JVM, so initialize runs once here.
 */
public class ModelAdapterTest {

	private static final String PROJECT = "proj-1";
	private static final String SECRET = "secret-1";
	private static final String NOTIFY_URL = "http://app.example/notify";

	private static final ModelDefinition POST = new ModelDefinition("/doc/sign", Method.Post);
	private static final ModelDefinition GET = new ModelDefinition("/doc/query", Method.Get);
	/**
	 * Capacity 10 bounds the stored sync results; add throws when the queue is full, and
	 * ModelSyncTask catches and logs that.
	 */
	private static final BlockingQueue<String> syncs = new ArrayBlockingQueue<>(10);

	private static HttpServer server;
	private static String apisUrl;
	private static String endpoint;
	/**
	 * Captured right after initialize, because checkNotifyUrl in another test overwrites
	 * ProjectConfig's notify url and test order is not fixed.
	 */
	private static String notifyUrlAfterInit;
	private static final ModelAdapter adapter = ModelAdapter.getInstance();

	@BeforeClass
	public static void initialize() throws Exception {
		endpoint = new PropertiesConfig("systemconfig.properties").getProperty("asynchNotifyUrl");
		int port = URI.create(endpoint).getPort();
		// The server listens on the notify endpoint's port, so the same server answers both the
		// apis lookups and the notify checks.
		server = ApiServerStub.start(port, PROJECT, SECRET);
		apisUrl = "http://localhost:" + port;
		adapter.initialize(new ModelDefinition[] {POST, GET}, PROJECT, SECRET, apisUrl, "http://app.example/return", NOTIFY_URL,
				error -> syncs.add(error == null ? "ok" : error.getMessage()));
		notifyUrlAfterInit = ProjectConfig.getNotifyUrl();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void initializeResolvesEveryModelAndStartsTheSync() throws Exception {
		// The lookup answer puts /open in front of each model path.
		assertEquals(apisUrl + "/open/doc/sign", POST.getUrl());
		assertEquals(apisUrl + "/open/doc/query", GET.getUrl());
		assertEquals(PROJECT, ProjectConfig.getProjId());
		assertEquals(NOTIFY_URL, notifyUrlAfterInit);
		// Waits up to ten seconds for the first timer run to report success.
		assertEquals("ok", syncs.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aRefusedNotifyUrlStopsInitialize() {
		try {
			// This overload takes no listener; the malformed notify address must fail with 1000081
			// and the URL-format message.
			adapter.initialize(new ModelDefinition[] {new ModelDefinition("/x", Method.Post)}, PROJECT, SECRET, apisUrl,
					null, "not-a-url");
			fail("a refused notifyUrl must stop initialize");
		} catch (BusinessException e) {
			assertEquals(1000081, e.getCode());
			assertEquals("错误的URL格式", e.getMessage());
		}
	}

	@Test
	public void aRejectedLookupFailsAndTheSyncTellsTheListener() throws Exception {
		ModelDefinition[] models = {new ModelDefinition("/y", Method.Post)};
		try {
			// A wrong secret produces a signature the server rejects with 1000112.
			new OpenApiInitializer(models).init(PROJECT, "wrong-secret", apisUrl);
			fail("a wrong signature must be rejected");
		} catch (BusinessException e) {
			assertEquals(1000112, e.getCode());
		}
		BlockingQueue<Exception> errors = new ArrayBlockingQueue<>(1);
		// run is called directly rather than through a timer. An unknown project reaches the
		// listener as 6000001, and the model url stays null because urls are written only after a
		// zero errCode.
		new ModelSyncTask(models, "no-such-project", SECRET, apisUrl, errors::add).run();
		assertEquals(6000001, ((BusinessException) errors.poll()).getCode());
		assertNull(models[0].getUrl());
	}

	@Test
	public void checkNotifyUrlAnswersEachOutcome() throws Exception {
		// An https address is accepted and stored in ProjectConfig; an ftp address is refused with
		// the URL-format code.
		ResultBean ok = ModelAdapter.checkNotifyUrl("https://app.example/n2", endpoint);
		assertEquals(0, ok.getErrCode());
		assertEquals("https://app.example/n2", ProjectConfig.getNotifyUrl());

		ResultBean refused = ModelAdapter.checkNotifyUrl("ftp://app.example/n3", endpoint);
		assertEquals(1000081, refused.getErrCode());
		assertEquals("错误的URL格式", refused.getMsg());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// A check endpoint on a closed port gives 3025, whose message must come from
		// ErrorMessages.
		ResultBean failed = ModelAdapter.checkNotifyUrl(NOTIFY_URL, "http://localhost:" + closedPort + "/notify/check");
		assertEquals(3025, failed.getErrCode());
		assertEquals(ErrorMessages.getMessage(3025), failed.getMsg());
		assertNotNull(failed.getMsg());

		// With no check endpoint configured, the result is 3029.
		ResultBean unconfigured = ModelAdapter.checkNotifyUrl(NOTIFY_URL, null);
		assertEquals(3029, unconfigured.getErrCode());
		assertNotNull(unconfigured.getMsg());
	}

	@Test
	public void tokenCacheKeepsOneTokenAnAccount() throws Exception {
		adapter.saveToken("bob", "t-bob");
		// An empty token is not kept, so carol ends up with none.
		adapter.saveToken("carol", "");
		adapter.saveTokenAndEquipId("dave", "t-dave", "equip-dave");
		assertTrue(adapter.hasToken("bob"));
		assertFalse(adapter.hasToken("carol"));
		assertEquals("t-dave", adapter.getToken("dave"));
		assertEquals("t-bob", adapter.removeToken("bob"));
		assertFalse(adapter.hasToken("bob"));

		// Four threads each save 50000 distinct accounts at the same time. Every account must be
		// present afterwards, which fails if concurrent saves lose entries.
		Thread[] savers = new Thread[4];
		for (int t = 0; t < savers.length; t++) {
			String prefix = "user" + t + "-";
			savers[t] = new Thread(() -> {
				for (int i = 0; i < 50000; i++) {
					adapter.saveToken(prefix + i, "t");
				}
			});
			savers[t].start();
		}
		for (Thread saver : savers) {
			saver.join();
		}
		for (int i = 0; i < 50000 * savers.length; i++) {
			// Rebuilds each saved name from the thread index and loop index; i = 7 with four
			// threads gives user3-1.
			String account = "user" + i % savers.length + "-" + i / savers.length;
			assertTrue(account, adapter.hasToken(account));
		}
		adapter.clearAllTokens();
		// After clearAllTokens, nothing is left, so dave's token is gone too.
		assertFalse(adapter.hasToken("dave"));
		assertNull(adapter.getToken("dave"));
	}

	@Test
	public void eachRequestCarriesTheAuthWhereItsMethodPutsIt() throws Exception {
		// Saved here rather than relied on from another test, because the token test clears all
		// tokens and test order is not fixed.
		adapter.saveTokenAndEquipId("alice", "t-alice", "equip-1");

		// postJson puts token, md5 and equipId into the JSON body.
		JsonObject echo = adapter.postJson("alice", request(POST));
		assertReached(echo, "POST", "/doc/sign");
		assertAuth(echo.getAsJsonObject("json"));

		// getRequest sends the same three fields as query parameters.
		echo = adapter.getRequest("alice", request(GET));
		assertReached(echo, "GET", "/doc/query");
		assertAuth(echo.getAsJsonObject("query"));

		// postFormRequest puts the auth in the query and keeps the body to the caller's fields,
		// with no token.
		echo = adapter.postFormRequest("alice", request(POST));
		assertAuth(echo.getAsJsonObject("query"));
		assertEquals("1001", echo.getAsJsonObject("json").get("docId").getAsString());
		assertFalse(echo.getAsJsonObject("json").has("token"));

		// getJsonRequest posts to the sign path with the auth fields in the form.
		echo = adapter.getJsonRequest("alice", request(POST));
		assertReached(echo, "POST", "/doc/sign");
		assertAuth(echo.getAsJsonObject("form"));

		ModelRequest withFile = request(POST);
		withFile.getExtends().add(new FormPart("file", FormPart.Type.FILE_STREAM, "%PDF-1.4".getBytes(StandardCharsets.UTF_8)));
		// For multipart requests the server echoes each part's length: the token, a 32-character
		// md5 hex, the equip id, and the 8 attachment bytes.
		JsonObject parts = adapter.getRequestWithExtends("alice", withFile).getAsJsonObject("parts");
		assertEquals("t-alice".length(), parts.get("token").getAsInt());
		assertEquals(32, parts.get("md5").getAsInt());
		assertEquals("equip-1".length(), parts.get("equipId").getAsInt());
		assertEquals(8, parts.get("file").getAsInt());
	}

	/**
	 * Puts docId only in the JSON body, so any auth fields the server echoes were added by the
	 * adapter.
	 */
	private static ModelRequest request(ModelDefinition model) {
		ModelRequest request = new ModelRequest(model);
		request.getJson().addProperty("docId", "1001");
		return request;
	}

	private static void assertReached(JsonObject echo, String method, String path) {
		assertEquals(0, echo.get("errCode").getAsInt());
		assertEquals(method, echo.get("method").getAsString());
		assertEquals("/open" + path, echo.get("path").getAsString());
	}

	private static void assertAuth(JsonObject fields) {
		assertEquals("t-alice", fields.get("token").getAsString());
		// md5 is the digest of the default equip id from systemconfig.properties followed by the
		// token, not of the per-account equip id.
		assertEquals(Md5Util.md5(ConfigReader.getDefaultEquipId() + "t-alice"), fields.get("md5").getAsString());
		assertEquals("equip-1", fields.get("equipId").getAsString());
	}

	@Test
	public void submitFormCarriesASignatureTheServerAccepts() throws Exception {
		adapter.saveToken("alice", "t-alice");
		String html = adapter.buildSubmitUrl("alice", request(POST));
		// The form's method attribute is the lowercase post.
		assertTrue(html, html.startsWith("<form action=\"" + POST.getUrl() + "\" method=\"post\">"));

		JsonObject fields = new JsonObject();
		// Gathers every hidden input back into a JsonObject so the form can be replayed.
		Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"/>").matcher(html);
		while (input.find()) {
			fields.addProperty(input.group(1), input.group(2));
		}
		assertEquals("t-alice", fields.get("token").getAsString());
		assertEquals(PROJECT, fields.get("projectId").getAsString());
		assertEquals("1001", fields.get("docId").getAsString());
		// Posting the fields to the lookup endpoint checks that the server accepts a signature
		// covering all of them, token and docId included.
		JsonObject verdict = HttpClientUtil.requestForm(Method.Post, apisUrl + "/openapi/url", fields);
		assertEquals(0, verdict.get("errCode").getAsInt());

		// An account with no cached token yields a form without a token field.
		html = adapter.buildSubmitUrl("no-token", request(POST));
		assertFalse(html, html.contains("name=\"token\""));
	}
}
