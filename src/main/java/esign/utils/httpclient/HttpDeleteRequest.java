/*
 * A DELETE request built on the entity-enclosing base, so a body can be attached; the String
 * constructor parses its argument with URI.create.
 */
package esign.utils.httpclient;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {

  public static final String METHOD = "DELETE";

  @Override
  public String getMethod() {
    return METHOD;
  }

  public HttpDeleteRequest(String uri) {
    super();
    setURI(URI.create(uri));
  }

  public HttpDeleteRequest(final URI uri) {
    super();
    setURI(uri);
  }

  public HttpDeleteRequest() {
    super();
  }

}
