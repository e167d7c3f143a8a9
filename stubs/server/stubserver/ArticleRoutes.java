package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Article area: an article's content, an image article's pictures and the pictures themselves, and
 * its comments, computed from the article items of DataRoutes and stubs/server/data/article/article.json.
 * State key: "article.comments.&lt;fileId&gt;" (List of the comments posted to that article).
 */
public class ArticleRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("/getArticleContent", r -> {
            Map<String, Object> a = DataRoutes.article(s, r.intParam("fileId", 0));
            if (a == null) return StubServer.Response.status(404, "no article " + r.param("fileId"));
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("fileId", a.get("fileId"));
            out.put("columnId", r.intParam("fileId", 0) / 1000);
            out.put("title", a.get("title"));
            out.put("publishtime", a.get("publishtime"));
            out.put("shareUrl", a.get("shareUrl"));
            out.put("content", String.valueOf(data(s).get("body")).replace("{{title}}", String.valueOf(a.get("title")))
                    .replace("{{abstract}}", String.valueOf(a.get("attAbstract"))));
            return StubServer.Response.json(DataRoutes.Json.write(out));
        });
        s.route("/getArticleImages", r -> {
            int fileId = r.intParam("fileId", 0);
            Map<String, Object> a = DataRoutes.article(s, fileId);
            if (a == null || !"61".equals(a.get("articleType"))) return StubServer.Response.status(404, "no image article " + fileId);
            List<Object> images = new ArrayList<Object>();
            Map<String, Object> data = data(s);
            for (int i = 1; i <= ((Number) data.get("pictures")).intValue(); i++) {
                Map<String, Object> image = new LinkedHashMap<String, Object>();
                image.put("imageUrl", "articlePicture?fileId=" + fileId + "&index=" + i);
                image.put("title", a.get("title"));
                image.put("abstract", String.format(String.valueOf(data.get("caption")), a.get("title"), i));
                images.add(image);
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("title", a.get("title"));
            out.put("images", images);
            return StubServer.Response.json(DataRoutes.Json.write(out));
        });
        s.route("/articlePicture", r -> DataRoutes.png(s, "article/pictures/", ((r.intParam("index", 1) - 1) % 4 + 1) + ".png"));
        s.route("/getComments", r -> {
            List<Map<String, Object>> all = comments(s, r.intParam("articleId", 0));
            int last = r.intParam("lastCommentId", 0), count = r.intParam("count", 10);
            List<Object> page = new ArrayList<Object>();
            boolean hasMore = false;
            for (Map<String, Object> c : all) {
                if (last > 0 && ((Number) c.get("id")).intValue() >= last) continue;
                if (page.size() == count) {
                    hasMore = true;
                    break;
                }
                page.add(c);
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("totalCount", all.size());
            out.put("hasMore", hasMore);
            out.put("comments", page);
            return StubServer.Response.json(DataRoutes.Json.write(out));
        });
        s.route("/submitComment", r -> {
            String content = r.param("content") == null ? "" : r.param("content").trim();
            int articleId = r.intParam("articleId", 0);
            if (!"POST".equals(r.method) || content.isEmpty() || articleId == 0) {
                return StubServer.Response.json("{\"success\":false}");
            }
            synchronized (s.state) {
                List<Map<String, Object>> all = comments(s, articleId);
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                c.put("id", all.isEmpty() ? 1 : ((Number) all.get(0).get("id")).intValue() + 1);
                c.put("userName", r.param("userName"));
                c.put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                c.put("content", content);
                posted(s, articleId).add(c);
            }
            return StubServer.Response.json("{\"success\":true}");
        });
    }

    /** An article's comments, newest (highest id) first: those of the data, then the posted ones. */
    private static List<Map<String, Object>> comments(StubServer s, int articleId) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> seed = (Map<String, Object>) data(s).get("comments");
        Object n = ((Map<?, ?>) seed.get("counts")).get(String.valueOf(articleId));
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int k = 1; n != null && k <= ((Number) n).intValue(); k++) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("id", k);
            c.put("userName", String.format(String.valueOf(seed.get("user")), k));
            c.put("createTime", String.format(String.valueOf(seed.get("time")), k % 24));
            c.put("content", String.format(String.valueOf(seed.get("content")), k));
            all.add(c);
        }
        all.addAll(posted(s, articleId));
        Collections.reverse(all);
        return all;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> posted(StubServer s, int articleId) {
        return (List<Map<String, Object>>) s.state.computeIfAbsent("article.comments." + articleId,
                k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(StubServer s) throws Exception {
        return (Map<String, Object>) DataRoutes.Json.parse(s.dataText("article/article.json"));
    }
}
