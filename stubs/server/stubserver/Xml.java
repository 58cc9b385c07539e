/* Part of the stand-in web server (see StubServer): builds the XML replies the app parses. */
package stubserver;

import java.util.Map;

final class Xml {

    private Xml() {
    }

    static String esc(Object value) {
        return String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Appends <tag>value</tag> for each pair of the map. */
    static StringBuilder tags(StringBuilder sb, Map<String, ?> fields) {
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        return sb;
    }

    /** A status reply: <response><data><status/><message/>…extra…</data></response>. */
    static String data(String status, String message, Map<String, ?> extra) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><data><status>")
                .append(esc(status)).append("</status><message>").append(esc(message)).append("</message>");
        if (extra != null) tags(sb, extra);
        return sb.append("</data></response>").toString();
    }

    static String status(String status, String message) {
        return data(status, message, null);
    }

    /** A list reply: one <Recharge> element per row. */
    static String list(Iterable<? extends Map<String, ?>> rows) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
        for (Map<String, ?> row : rows) {
            tags(sb.append("<Recharge>"), row).append("</Recharge>");
        }
        return sb.append("</response>").toString();
    }

    /** <name>…one tag per field…</name>. */
    static String element(String name, Map<String, ?> fields) {
        return tags(new StringBuilder("<").append(name).append('>'), fields).append("</").append(name).append('>').toString();
    }

    /** A status reply followed, in the same document, by more elements (e.g. <Recharges2> and <Recharge> rows). */
    static String data(String status, String message, Map<String, ?> extra, String more) {
        String reply = data(status, message, extra);
        return reply.substring(0, reply.lastIndexOf("</response>")) + more + "</response>";
    }
}
