package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paper area (original-style server): the journals of a parent column with their issues, covers,
 * and each issue's data package, a zip built at request time from stubs/server/data/paper
 * (issue.pdf and the issue.xml template) with entries named after the package.
 */
public class PaperRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("/getJournals", r -> {
            List<Object> journals = new ArrayList<Object>();
            List<?> data = (List<?>) journals(s).get(String.valueOf(r.intParam("parentColumnId", 0)));
            for (Object o : data == null ? List.of() : data) {
                Map<?, ?> j = (Map<?, ?>) o;
                List<Object> issues = new ArrayList<Object>();
                for (Object io : (List<?>) j.get("issues")) {
                    Map<?, ?> i = (Map<?, ?>) io;
                    String cover = StubServer.BASE + "/paper/cover?name=" + i.get("cover");
                    Map<String, Object> issue = new LinkedHashMap<String, Object>();
                    issue.put("issueID", i.get("issueID"));
                    issue.put("issueName", i.get("issueName"));
                    issue.put("publishedDate", i.get("publishedDate"));
                    issue.put("coverPath_Max", cover);
                    issue.put("coverPath_Medium", cover);
                    issue.put("coverPath_Min", cover);
                    issue.put("dataPackageURL", StubServer.BASE + "/paper/package/" + i.get("issueID") + ".zip");
                    issue.put("dataPackageSize", pack(s, j, i).length);
                    issues.add(issue);
                }
                Map<String, Object> journal = new LinkedHashMap<String, Object>();
                journal.put("journalID", j.get("journalID"));
                journal.put("journalName", j.get("journalName"));
                journal.put("coverPath", StubServer.BASE + "/paper/cover?name=" + j.get("cover"));
                journal.put("issues", issues);
                journals.add(journal);
            }
            return StubServer.Response.json(DataRoutes.Json.write(Map.of("journals", journals)));
        });
        s.route("/paper/cover", r -> DataRoutes.png(s, "paper/covers/", r.param("name")));
        // one exact route per issue's package (the app takes the PDF's name from the package's file name)
        try {
            for (Object jl : journals(s).values()) {
                for (Object jo : (List<?>) jl) {
                    Map<?, ?> j = (Map<?, ?>) jo;
                    for (Object io : (List<?>) j.get("issues")) {
                        Map<?, ?> i = (Map<?, ?>) io;
                        s.route("/paper/package/" + i.get("issueID") + ".zip",
                                r -> StubServer.Response.bytes(pack(s, j, i), "application/zip"));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<?, ?> journals(StubServer s) throws IOException {
        return (Map<?, ?>) DataRoutes.Json.parse(s.dataText("paper/journals.json"));
    }

    /** The issue's package: &lt;issueID&gt;.pdf and &lt;issueID&gt;.xml (fixed entry times, so its size is known beforehand). */
    private static byte[] pack(StubServer s, Map<?, ?> journal, Map<?, ?> issue) throws IOException {
        String name = String.valueOf(issue.get("issueID"));
        String xml = s.dataText("paper/issue.xml").replace("{{journalName}}", String.valueOf(journal.get("journalName")))
                .replace("{{issueName}}", String.valueOf(issue.get("issueName")))
                .replace("{{publishedDate}}", String.valueOf(issue.get("publishedDate"))).replace("{{pdf}}", name + ".pdf");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, name + ".pdf", Files.readAllBytes(s.dataDir().resolve("paper/issue.pdf")));
            entry(zip, name + ".xml", xml.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(1370044800000L);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
