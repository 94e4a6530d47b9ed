/*
 * Backend stand-in (see Backend): the hosts besides the main API — api.jobs.example (home banners,
 * the applicant ticker, a user's jobs, famous companies), 203.0.113.20 (QR web login),
 * jobsite.example / preview.example (attachment upload and preview, the about/help/campaign pages,
 * the self-update file, placeholder banner images), the default avatars' image hosts and the WeChat
 * OAuth API (/sns/...).
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Res;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.JobRoutes.esc;
import static stubs.backend.Store.num;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.str;

final class OtherRoutes {

    private static final String PLACEHOLDER = "http://jobsite.example/img/banner.png";

    static Res jobsHost(Req r, String path) {
        Map<String, Object> me = Store.user(r.get("uid"));
        switch (path) {
            case "/v1/getHomeImageList":
            case "/v1/getHomeImage":
                return ok(banners(r.num("userStatus"), me));
            case "/v1/user/getApplicantInfo":
                return ok(ticker(r.num("userStatus")));
            case "/v1/jd/getJdsFromUser": // uid here is the publisher whose jobs are asked for
                return ok(Store.jdViews(Store.jobsOf(r.num("uid"), true), null));
            case "/v1/new/prise":
            case "/v1/prise": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> f : Store.firms(me))
                    l.add(obj("id", f.get("id"), "userinfo", f.get("userinfo"), "count", f.get("count"), "newJd", f.get("newJd")));
                return ok(Store.page(l, r.num("page_num"), r.num("limit")));
            }
            default:
                return Res.notFound();
        }
    }

    /** Campaigns from the data file plus the newest job, company and resume (userStatus 2 worker, 1 boss). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> banners(int userStatus, Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Store.conf.getJSONArray("banners")) {
            Map<String, Object> b = (Map<String, Object>) o;
            if (num(b.get("userStatus")) != userStatus) continue;
            out.add(obj("show_type", b.get("show_type"), "pics", PLACEHOLDER, "href", b.get("href"), "address", "",
                    "title", b.get("title"), "descp", b.get("descp"), "share_img", PLACEHOLDER, "data", new ArrayList<>()));
        }
        if (userStatus == 2) {
            List<Map<String, Object>> js = Store.newest(Store.jobs.values()).stream()
                    .filter(j -> num(j.get("state")) == 1).collect(Collectors.toList());
            if (!js.isEmpty()) out.add(banner("4", js.get(0).get("title"), "", Store.jdView(js.get(0), me)));
            List<Map<String, Object>> fs = Store.firms(me);
            if (!fs.isEmpty()) {
                Map<String, Object> f = fs.get(fs.size() - 1);
                out.add(banner("3", f.get("title"), "", f));
                out.add(banner("2", f.get("title"), ((List<Object>) f.get("users")).get(0), null));
            }
        } else {
            for (Map<String, Object> rs : Store.newest(Store.resumes.values()))
                if (me == null || !me.get("uid").equals(rs.get("uid"))) {
                    out.add(banner("6", rs.get("title"), "", Store.rsView(rs, me, true)));
                    break;
                }
        }
        return out;
    }

    private static Map<String, Object> banner(String showType, Object title, Object address, Map<String, Object> item) {
        List<Object> data = new ArrayList<>();
        if (item != null) data.add(item);
        return obj("show_type", showType, "pics", PLACEHOLDER, "href", "", "address", String.valueOf(address),
                "title", title, "data", data);
    }

    /** Recent events: for workers, jobs posted (type "2") and bosses joined; for bosses, new resumes. */
    private static List<Map<String, Object>> ticker(int userStatus) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (userStatus == 2) {
            for (Map<String, Object> j : Store.jobs.values()) {
                Map<String, Object> b = Store.user(j.get("uid"));
                out.add(obj("type", "2", "cp_sub_name", b.get("cp_sub_name"), "name", b.get("name"), "title", j.get("title"),
                        "created_at", j.get("created_at")));
            }
            for (Map<String, Object> b : Store.users.values())
                if (!str(b.get("boss_at")).isEmpty())
                    out.add(obj("type", "1", "cp_sub_name", b.get("cp_sub_name"), "name", b.get("name"), "title", b.get("title"),
                            "created_at", b.get("boss_at")));
        } else {
            for (Map<String, Object> rs : Store.resumes.values())
                out.add(obj("name", Store.user(rs.get("uid")).get("name"), "title", rs.get("title"),
                        "created_at", rs.get("created_at"), "rs_id", rs.get("id")));
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("created_at"))).reversed());
        return Store.page(out, 0, 10);
    }

    /** 203.0.113.20: the app hands the scanned web-login code and its uid; the web side is logged in. */
    static Res webLogin(Req r) {
        if (!r.has("uid", "qrcode")) return fail(1, "二维码无效");
        if (Store.user(r.get("uid")) == null) return fail(100, "请先登录");
        Store.qrLogins.put(r.get("qrcode"), r.get("uid"));
        return ok(obj("qrcode", r.get("qrcode")), "网页端登录成功");
    }

    static Res jobsite(Req r, String path) {
        if (path.equals("/api/upload") && "jobsite.example".equals(r.host)) return ResumeRoutes.attachment(r);
        if (path.equals("/api/preview")) return ResumeRoutes.preview(r);
        if (path.startsWith("/page/")) {
            Map<String, Object> pg = Store.conf.getJSONObject("pages").getJSONObject(path.substring(6));
            if (pg == null) return Res.notFound();
            return Res.html("<html><head><meta charset=\"utf-8\"><title>" + esc(pg.get("title")) + "</title></head><body><h1>"
                    + esc(pg.get("title")) + "</h1><p>" + esc(pg.get("body")) + "</p></body></html>");
        }
        Map<String, Object> v = Store.conf.getJSONObject("version");
        if (path.equals("/download/" + v.get("file")))
            return Res.bytes("application/octet-stream", str(v.get("content")).getBytes(StandardCharsets.UTF_8));
        if (path.matches("/img/\\w+\\.png")) return placeholder(path, 320, 120, "png");
        return Res.notFound();
    }

    /** The default avatars' and logo's image hosts: a plain square picture for any picture path. */
    static Res defaultPicture(String path) {
        if (!path.matches("/.+\\.(png|jpe?g)")) return Res.notFound();
        return placeholder(path, 96, 96, path.endsWith(".png") ? "png" : "jpeg");
    }

    /** A plain solid-colour picture (PNG or JPEG) standing in for missing art. */
    private static Res placeholder(String name, int w, int h, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(0x3a8ee6 ^ (name.hashCode() & 0x3f3f3f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Res.bytes("image/" + format, out.toByteArray());
    }

    /**
     * WeChat OAuth: a code gives a token and the openid of the WeChat user it was issued to (the WeChat stand-in's
     * one-time code is "<user>_<hex>"), the same for every code of that user; the token gives the user info.
     */
    static Res wechat(Req r, String path) {
        if (path.equals("oauth2/access_token")) {
            // Real WeChat OAuth rejects, with errcode 40029, any code it did not issue or that was
            // already used or has expired. This stub rejects only a missing code and accepts any
            // other string, so a code can be replayed or made up and still yields a token.
            if (!r.has("code")) return Res.json(obj("errcode", 40029, "errmsg", "invalid code"));
            String openid = "o" + Store.md5("openid:" + r.get("code").replaceAll("_[0-9a-f]+$", "")).substring(0, 27);
            String token = Store.token();
            Store.wxTokens.put(token, openid);
            // Nothing here removes a token from wxTokens, so the token keeps working past the 7200
            // seconds it announces. The refresh_token it returns is never stored, and the stub
            // answers no refresh path.
            return Res.json(obj("access_token", token, "expires_in", 7200, "refresh_token", Store.token(), "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", unionid(openid)));
        }
        if (path.equals("userinfo")) {
            String openid = Store.wxTokens.get(r.get("access_token"));
            if (openid == null || !openid.equals(r.get("openid"))) return Res.json(obj("errcode", 40001, "errmsg", "invalid credential"));
            // Real WeChat userinfo also returns province, city, country and privilege. This stub
            // sends only openid, a nickname built from the openid, sex 0, an empty headimgurl and
            // the unionid.
            return Res.json(obj("openid", openid, "nickname", "wx" + openid.substring(1, 7), "sex", 0, "headimgurl", "",
                    "unionid", unionid(openid)));
        }
        // Any other WeChat OAuth path, such as oauth2/refresh_token or auth, gets a plain
        // not-found here, where the real API answers them.
        return Res.notFound();
    }

    private static String unionid(String openid) {
        return "u" + Store.md5("unionid:" + openid).substring(0, 27);
    }
}
