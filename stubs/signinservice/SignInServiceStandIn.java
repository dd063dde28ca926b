package signinservice;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service and the game's own HTTP endpoints: a local HTTP server on
 * 127.0.0.1, on a free port, that answers from each request. It serves
 * <ul>
 * <li>/config: the service configuration, every resource on this server;</li>
 * <li>/current/{identity}/{version}: the user of that session, anonymous for the all-zero
 * identity;</li>
 * <li>/login, /register and their /success pages (plain HTML; /login/success opens a new session
 * in the cookies) and /logout, which ends it;</li>
 * <li>any other path: the game's endpoints, answered with what was received (method, path and
 * query, content type, cookies, body).</li>
 * </ul>
 * On any path, the query parameter status=N answers with that status and setcookie=NAME%3DVALUE
 * sends that cookie. Every answer waits delayMillis first.
 */
public class SignInServiceStandIn extends Dispatcher implements Closeable {

	public static final String LID1_COOKIE = "LID1";
	public static final String IDENTITY_COOKIE = "SessionIdentity";
	public static final String VERSION_COOKIE = "SessionVersion";
	public static final String ANONYMOUS = "00000000-0000-0000-0000-000000000000";

	/** How long every answer waits, for the paths that need a slow answer. */
	public volatile long delayMillis;

	private final MockWebServer server = new MockWebServer();

	public SignInServiceStandIn() throws IOException {
		server.setDispatcher(this);
		server.start(InetAddress.getByName("127.0.0.1"), 0);
	}

	/** The absolute URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + "/" + path;
	}

	@Override
	public void close() {
		server.close();
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		HttpUrl url = request.getUrl();
		List<String> path = url.pathSegments();
		MockResponse.Builder answer = new MockResponse.Builder().headersDelay(delayMillis, TimeUnit.MILLISECONDS);
		if (url.queryParameter("status") != null) {
			answer.code(Integer.parseInt(url.queryParameter("status")));
		}
		if (url.queryParameter("setcookie") != null) {
			answer.addHeader("Set-Cookie", url.queryParameter("setcookie"));
		}
		try {
			switch (path.get(0)) {
				case "config":
					return answer.body(configuration().toString()).build();
				case "current":
					return answer.body(currentUser(path.get(1), path.get(2)).toString()).build();
				case "login":
				case "register":
					if (path.size() > 1 && path.get(1).equals("success")) {
						if (path.get(0).equals("login")) {
							answer.addHeader("Set-Cookie", IDENTITY_COOKIE + "=" + UUID.randomUUID() + "; Path=/")
									.addHeader("Set-Cookie", VERSION_COOKIE + "=1; Path=/");
						}
						return answer.body(page("Signed in")).build();
					}
					return answer.body(page("<form method=\"post\" action=\"" + url(path.get(0) + "/success")
							+ "\"><input name=\"user\"><input type=\"submit\"></form>")).build();
				case "logout":
					return answer.addHeader("Set-Cookie", IDENTITY_COOKIE + "=; Max-Age=0; Path=/")
							.addHeader("Set-Cookie", VERSION_COOKIE + "=; Max-Age=0; Path=/")
							.body("{}").build();
				default:
					return answer.body(request.getMethod() + " " + request.getTarget()
							+ "\nContent-Type: " + request.getHeaders().get("Content-Type")
							+ "\nCookie: " + request.getHeaders().get("Cookie")
							+ "\n\n" + (request.getBody() == null ? "" : request.getBody().utf8())).build();
			}
		} catch (JSONException e) {
			return answer.code(500).body(e.getMessage()).build();
		}
	}

	private JSONObject configuration() throws JSONException {
		JSONObject cookies = new JSONObject()
				.put("LID1CookieName", LID1_COOKIE)
				.put("SessionIdentityCookieName", IDENTITY_COOKIE)
				.put("SessionVersionCookieName", VERSION_COOKIE);
		JSONObject resources = new JSONObject()
				.put("MobileLoginUrl", url("login"))
				.put("MobileLoginSuccessUrl", url("login/success"))
				.put("MobileRegistrationUrl", url("register"))
				.put("MobileRegistrationSuccessUrl", url("register/success"))
				.put("LogoutUrl", url("logout"))
				.put("CurrentUserEndpoint", url("current"));
		JSONObject texts = new JSONObject()
				.put("menu", new JSONObject().put("play", "Play").put("quit", "Quit"))
				.put("shop", new JSONObject().put("buy", "Buy \"Castle\"\nnow"));
		return new JSONObject().put("Cookies", cookies).put("Resources", resources).put("Texts", texts);
	}

	private JSONObject currentUser(String identity, String version) throws JSONException {
		return new JSONObject()
				.put("Identity", identity)
				.put("Version", version)
				.put("Anonymous", identity.equals(ANONYMOUS));
	}

	private String page(String body) {
		return "<html><head></head><body>" + body + "</body></html>";
	}
}
