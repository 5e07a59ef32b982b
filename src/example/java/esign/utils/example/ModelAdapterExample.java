/*
 * Drives the ModelAdapter singleton from start to finish against a local API server. Two model
 * definitions, one POST and one GET, are passed to initialize along with the project id and
 * secret, the apis base address, the return and notify addresses and a listener that prints each
 * sync outcome. One account's token is then cached. Each request method is called in turn with
 * requests from the helper, one of them carrying a byte attachment, and every answer is printed.
 */
package esign.utils.example;

import esign.utils.EventListener;
import esign.utils.http.FormPart;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.adapter.ModelAdapter;
import esign.utils.modeladapter.model.ModelDefinition;
import esign.utils.modeladapter.model.ModelRequest;

import java.nio.charset.StandardCharsets;

/**
 * 示例：对接stubs/中的API服务替身(README中的启动命令)，初始化ModelAdapter并调用各请求方法
 */
public class ModelAdapterExample {

	public static void main(String[] args) throws Exception {
		ModelDefinition sign = new ModelDefinition("/doc/sign", Method.Post);
		ModelDefinition query = new ModelDefinition("/doc/query", Method.Get);
		EventListener listener = new EventListener() {
			@Override
			public void onSync(Exception error) {
				System.out.println("sync: " + (error == null ? "ok" : error.getMessage()));
			}
		};
		ModelAdapter adapter = ModelAdapter.getInstance();
		adapter.initialize(new ModelDefinition[] {sign, query}, "demo-project", "demo-secret", "http://localhost:18090",
				"http://localhost:8080/return", "http://localhost:8080/notify", listener);
		// Saved before the requests below, all of which name this same account.
		adapter.saveToken("alice", "token-of-alice");

		System.out.println("postJson: " + adapter.postJson("alice", request(sign)));
		System.out.println("getRequest: " + adapter.getRequest("alice", request(query)));
		System.out.println("postFormRequest: " + adapter.postFormRequest("alice", request(sign)));
		System.out.println("getJsonRequest: " + adapter.getJsonRequest("alice", request(sign)));
		ModelRequest withFile = request(sign);
		// FILE_STREAM takes the part's content as a byte array, here eight bytes of text.
		withFile.getExtends().add(new FormPart("file", FormPart.Type.FILE_STREAM, "%PDF-1.4".getBytes(StandardCharsets.UTF_8)));
		System.out.println("getRequestWithExtends: " + adapter.getRequestWithExtends("alice", withFile));
		System.out.println("buildSubmitUrl:\n" + adapter.buildSubmitUrl("alice", request(sign)));
	}

	/**
	 * Puts the document id in both the JSON body and the URL parameters, so the id is present
	 * whichever of the two a request method sends.
	 */
	private static ModelRequest request(ModelDefinition model) {
		ModelRequest request = new ModelRequest(model);
		request.getJson().addProperty("docId", "1001");
		request.addParamOptional("docId", "1001");
		return request;
	}
}
