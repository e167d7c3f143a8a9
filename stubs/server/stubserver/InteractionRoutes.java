package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Interaction area: the current vote (stubs/server/data/interaction/vote.json) with its counts, a vote
 * for one answer, the upload of a disclosure's attachment and the disclosure form itself.
 * State keys: "interaction.vote.&lt;answerId&gt;" (Integer, votes posted, added to the data's count),
 * "interaction.upload.&lt;fileName&gt;" (byte[], an uploaded attachment), "interaction.disclosures"
 * (List of the forms posted, each a Map of its fields).
 */
public class InteractionRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("/getVote", r -> StubServer.Response.json(DataRoutes.Json.write(vote(s))));
        s.route("/postVote", r -> {
            Map<String, Object> vote = vote(s);
            if (!String.valueOf(vote.get("voteId")).equals(r.param("voteId"))) return StubServer.Response.status(404, "no vote " + r.param("voteId"));
            for (Object q : (List<?>) vote.get("questions")) {
                if (!((Map<?, ?>) q).get("questionId").equals(r.param("questionId"))) continue;
                for (Object a : (List<?>) ((Map<?, ?>) q).get("answers")) {
                    if (((Map<?, ?>) a).get("answerId").equals(r.param("answerId"))) {
                        s.state.merge("interaction.vote." + r.param("answerId"), 1, (x, y) -> (Integer) x + (Integer) y);
                        return StubServer.Response.json(DataRoutes.Json.write(vote(s)));
                    }
                }
            }
            return StubServer.Response.status(404, "no answer " + r.param("answerId") + " to question " + r.param("questionId"));
        });
        s.route("/uploadFile", r -> {
            String name = r.param("fileName");
            if (name == null || !name.matches("[\\w.-]+\\.\\w+") || r.body.length == 0) return StubServer.Response.json("{\"success\":false}");
            s.state.put("interaction.upload." + name, r.body);
            return StubServer.Response.json("{\"success\":true,\"fileName\":\"" + name + "\"}");
        });
        s.route("/postDisclosure", r -> {
            String file = r.param("fileName");
            boolean ok = !blank(r.param("phoneNumber")) && !blank(r.param("content"))
                    && ("0".equals(file) || s.state.containsKey("interaction.upload." + file));
            if (ok) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> list = (List<Map<String, String>>) s.state.computeIfAbsent("interaction.disclosures", k -> new CopyOnWriteArrayList<Map<String, String>>());
                list.add(new java.util.LinkedHashMap<String, String>(r.params));
            }
            return StubServer.Response.json("{\"success\":" + ok + "}");
        });
    }

    /** The vote of the data folder, each answer's count raised by the votes posted to it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> vote(StubServer s) throws java.io.IOException {
        Map<String, Object> vote = (Map<String, Object>) DataRoutes.Json.parse(s.dataText("interaction/vote.json"));
        for (Object q : (List<?>) vote.get("questions")) {
            for (Object a : (List<?>) ((Map<?, ?>) q).get("answers")) {
                Map<String, Object> answer = (Map<String, Object>) a;
                Object posted = s.state.get("interaction.vote." + answer.get("answerId"));
                if (posted != null) answer.put("count", (Integer) answer.get("count") + (Integer) posted);
            }
        }
        return vote;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
