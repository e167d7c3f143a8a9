package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Account area: register, log in, log out. Users (login name -> MD5 password, as the app sends it)
 * are kept in state "account.users", sessions (cookie value -> login name) in "account.sessions".
 */
public class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("/register", r -> {
            String name = r.param("loginName"), password = r.param("password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                return StubServer.Response.json("{\"result\":\"1\",\"info\":\"账号或密码不能为空\"}");
            }
            if (users(s).putIfAbsent(name, password) != null) {
                return StubServer.Response.json("{\"result\":\"1\",\"info\":\"账号" + name + "已被注册\"}");
            }
            return StubServer.Response.json("{\"result\":\"0\",\"info\":\"注册成功\"}");
        });
        // The body is empty unless the name and MD5 password match a user; with a match the session
        // cookie comes too, unless the request's cookie already holds a session of that user.
        s.route("/login", r -> {
            String name = r.param("userName");
            if (name == null || r.param("password") == null || !r.param("password").equals(users(s).get(name))) {
                return StubServer.Response.text("");
            }
            StubServer.Response ok = StubServer.Response.json("{\"result\":\"0\",\"userName\":\"" + name + "\"}");
            String kept = session(r);
            if (kept != null && name.equals(sessions(s).get(kept))) {
                return ok;
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions(s).put(session, name);
            ok.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            return ok;
        });
        s.route("/logout", r -> {
            String session = session(r);
            if (session != null) {
                sessions(s).remove(session);
            }
            return StubServer.Response.text("success");
        });
    }

    /** The session the request's cookie names, or null. */
    private static String session(StubServer.Request r) {
        String cookie = r.exchange.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring("JSESSIONID=".length()) : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> users(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> sessions(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("account.sessions", k -> new ConcurrentHashMap<String, String>());
    }
}
