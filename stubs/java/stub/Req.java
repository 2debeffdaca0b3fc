// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// one parsed request: URL query, url-encoded form, JSON body, multipart text fields and files.
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

    private record Part(String name, String fileName, byte[] bytes) {
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final String path;
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final List<Part> files = new ArrayList<>();
    private JsonObject json;

    Req(String path, String rawQuery, String contentType, byte[] body) {
        this.path = path;
        parseUrlEncoded(rawQuery, query);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart without boundary");
            }
            parseMultipart(body, m.group(1));
            if (form("req_json") != null) {
                json = JsonParser.parseString(form("req_json")).getAsJsonObject();
            }
        } else if (type.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public String path() {
        return path;
    }

    public String query(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    /** A field of a url-encoded body (or a text part of a multipart body); null if absent. */
    public String form(String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    /** Every value of a repeated field, in the order sent (name as sent, e.g. "txtInvNoArr[]"); empty if absent. */
    public List<String> formList(String name) {
        return form.getOrDefault(name, List.of());
    }

    /** The JSON body, or the req_json part of a multipart body; null when neither. */
    public JsonObject json() {
        return json;
    }

    public byte[] file(String part) {
        List<byte[]> all = files(part);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<byte[]> files(String part) {
        List<byte[]> all = new ArrayList<>();
        for (Part p : files) {
            if (p.name().equals(part)) {
                all.add(p.bytes());
            }
        }
        return all;
    }

    public String fileName(String part) {
        for (Part p : files) {
            if (p.name().equals(part)) {
                return p.fileName();
            }
        }
        return null;
    }

    private static void parseUrlEncoded(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    // Parts are separated by CRLF--boundary; a CRLF is put in front so the first one matches the same way.
    private void parseMultipart(byte[] body, String boundary) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        byte[] headerEnd = {'\r', '\n', '\r', '\n'};
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int after = at + delimiter.length;
            if (after + 1 < all.length && all[after] == '-' && all[after + 1] == '-') {
                break;
            }
            int headersStart = indexOf(all, crlf, after) + 2;
            int headersStop = indexOf(all, headerEnd, headersStart - 2);
            int next = indexOf(all, delimiter, headersStop + 4);
            if (headersStart < 2 || headersStop < 0 || next < 0) {
                throw new IllegalArgumentException("broken multipart body");
            }
            String headers = new String(all, headersStart, Math.max(0, headersStop - headersStart), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headersStop + 4, next);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = NAME.matcher(disposition);
            Matcher fileName = FILE_NAME.matcher(disposition);
            if (name.find()) {
                if (fileName.find()) {
                    files.add(new Part(name.group(1), fileName.group(1), content));
                } else {
                    form.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }
}
