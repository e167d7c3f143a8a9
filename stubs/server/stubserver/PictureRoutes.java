package stubserver;

import java.nio.file.Files;
import java.util.Map;

/**
 * Pictures area: the video file of a video article (its videoUrl, "/video?fileId=N", as DataRoutes sends it).
 * Every video article plays the same small file, stubs/server/data/pictures/video.mp4.
 */
public class PictureRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("/video", r -> {
            Map<String, Object> a = DataRoutes.article(s, r.intParam("fileId", 0));
            if (a == null || String.valueOf(a.get("videoUrl")).isEmpty()) {
                return StubServer.Response.status(404, "no video " + r.param("fileId"));
            }
            return StubServer.Response.bytes(Files.readAllBytes(s.dataDir().resolve("pictures/video.mp4")), "video/mp4");
        });
    }
}
