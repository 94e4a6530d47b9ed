// Stands in for LeanCloud's cloud: the IM accounts (_User) that AVUser logs in to, kept in memory.
package stubs.backend.im;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ImAccounts {
    /** objectId -> {objectId, username, password, createdAt, name?, avatar?}; guarded by ImAccounts.class. */
    static final Map<String, JSONObject> users = new LinkedHashMap<>();

    /** The IM account for username (the app uses mobile / MD5(mobile)); the same username keeps its objectId. */
    public static synchronized String create(String username, String password) {
        JSONObject u = byName(username);
        if (u == null) {
            u = new JSONObject();
            u.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            u.put("username", username);
            u.put("createdAt", System.currentTimeMillis());
            users.put(u.getString("objectId"), u);
        }
        u.put("password", password);
        return u.getString("objectId");
    }

    /** The name and avatar other clients read from the account (AVUser.getString) to show a chat partner. */
    public static synchronized void setProfile(String username, String name, String avatar) {
        JSONObject u = byName(username);
        if (u != null) {
            u.put("name", name);
            u.put("avatar", avatar);
        }
    }

    private static String system;

    /** The server's own account that notices come from: it has no user name, so nobody logs in to it. */
    static String system() {
        if (system == null) {
            system = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            users.put(system, new JSONObject().fluentPut("objectId", system).fluentPut("name", "系统消息")
                    .fluentPut("avatar", "").fluentPut("createdAt", System.currentTimeMillis()));
        }
        return system;
    }

    static JSONObject byName(String username) {
        for (JSONObject u : users.values())
            if (username.equals(u.getString("username")))
                return u;
        return null;
    }
}
