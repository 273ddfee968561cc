/*
 * Each instance owns one LuaState, taken from LuaStateFactory by index, and a queue of parse jobs.
 * parse enqueues a URL and a callback, and run takes the jobs one at a time on this thread. A
 * parse alternates between script and HTTP: parsePage calls main, then runRule fetches each rule's
 * URLs and hands every response to the rule's function, until "end" or an err string. Every use of
 * the LuaState goes through synchronized(luaState), so loadScript and setup called from other
 * threads can't interleave with a running parse. The final string becomes either a MediaInfo or a
 * ParseError for the callback.
 */
package com.belravex.videoparser;

import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;
import com.belravex.videoparser.model.TimePoint;
import com.belravex.videoparser.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One Lua VM (the factory's state at index) with its own worker thread. A parse runs the script's
 * rules: main(url) gives a rule, the rule's URL is fetched and its named function called with the
 * page until a rule says "end"; getFinalResult() then gives the result JSON, which becomes a
 * MediaInfo. Errors travel as "err#errno:01xx#errmsg:..." strings.
 */
class LuaVmThread extends Thread {

    private static final String TAG = "LuaVmThread";
    private static final String USER_AGENT = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
    /**
     * Connect and read timeout in ms for each fetched URL.
     */
    private static final int TIME_OUT = 15000;

    private final LuaState luaState;
    /**
     * Each job is {url, callback}; take blocks the thread while the queue is empty.
     */
    private final LinkedBlockingQueue<Object[]> jobs = new LinkedBlockingQueue<Object[]>();
    /**
     * True from a parse call until a job finishes with the queue empty; volatile because run and
     * callers are on different threads.
     */
    private volatile boolean running = false;
    /**
     * Set only once every script file has loaded and cleared at the start of each load, so a
     * failed reload leaves the VM not ready.
     */
    private volatile boolean scriptLoaded = false;

    LuaVmThread(int index) {
        super("LuaVm-" + index);
        setDaemon(true);
        // loadScript refuses a null state, so isReady stays false when no state exists at this
        // index.
        this.luaState = LuaStateFactory.getExistingState(index);
    }

    boolean isRunning() {
        return running;
    }

    boolean isReady() {
        // Also needs the thread to be alive, since only run takes jobs from the queue.
        return scriptLoaded && isAlive();
    }

    /** Queues a parse of url; the result goes to callback from this VM's thread. */
    void parse(String url, ParseCallback callback) {
        // Set before offer, so isRunning is already true when the job can be taken.
        running = true;
        jobs.offer(new Object[]{url, callback});
    }

    @Override
    public void run() {
        while (true) {
            Object[] job;
            try {
                // Interrupting the thread while it waits for a job ends it.
                job = jobs.take();
            } catch (InterruptedException e) {
                return;
            }
            String url = (String) job[0];
            ParseCallback callback = (ParseCallback) job[1];
            String result = parsePage(url);
            // A failed parse still passes an empty MediaInfo to the callback, not null.
            MediaInfo mediaInfo = new MediaInfo();
            ParseCallback.ParseError error = ParseCallback.ParseError.ERROR_PARSER_NOERROR;
            if (result.startsWith("err")) {
                error = toParseError(result);
            } else {
                try {
                    // A result that is not an err string must be the final JSON; bad JSON, such as
                    // a missing or empty urllist, counts as a rule error.
                    mediaInfo = toMediaInfo(result);
                } catch (JSONException e) {
                    Logger.e(TAG, "invalid final result: " + result);
                    error = ParseCallback.ParseError.ERROR_PARSER_RULE;
                }
            }
            // Updated before the callback, so a callback that checks isRunning sees whether more
            // jobs are waiting.
            running = !jobs.isEmpty();
            if (error == ParseCallback.ParseError.ERROR_PARSER_NOERROR) {
                callback.onParseResult(ParseCallback.ParseResult.PARSE_OK, error, mediaInfo, url);
            } else {
                Logger.e(TAG, "parse of " + url + " failed: " + result);
                callback.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, error, mediaInfo, url);
            }
        }
    }

    /** Loads the script file, or every .lua file of the script folder. */
    boolean loadScript(String path) {
        File file = new File(path == null ? "" : path);
        // A directory yields its files; listFiles gives null when the directory can't be read, and
        // that case is refused below.
        File[] scripts = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (luaState == null || scripts == null || !file.exists()) {
            Logger.e(TAG, "no lua script at " + path);
            return false;
        }
        // Sorting by path makes the load order follow the file names.
        Arrays.sort(scripts);
        synchronized (luaState) {
            scriptLoaded = false;
            // Opens the standard Lua libraries before any script runs, on every load.
            luaState.openLibs();
            for (File script : scripts) {
                if (script.isFile() && script.getName().endsWith(".lua")) {
                    // The stack top is restored after each file, so results and error messages
                    // from LdoFile don't pile up.
                    int top = luaState.getTop();
                    if (luaState.LdoFile(script.getAbsolutePath()) != 0) {
                        Logger.e(TAG, "load " + script + " failed: " + luaState.toString(-1));
                        luaState.setTop(top);
                        return false;
                    }
                    luaState.setTop(top);
                }
            }
            scriptLoaded = true;
        }
        return true;
    }

    /** Tells the script the app's Lua architecture version and device. */
    void setup(String version, String device) {
        try {
            // Errors are logged, not thrown; if g_setVersion fails, g_setDevice is not called.
            callFunction("g_setVersion", version);
            callFunction("g_setDevice", device);
        } catch (LuaException e) {
            Logger.e(TAG, "setup failed: " + e.getMessage());
        }
    }

    private String parsePage(String url) {
        // main gets the page URL and returns the first rule as JSON, or an err string.
        String result = call("main", url);
        // Each result is a rule for runRule, whose result is the next one, until "end" or an error.
        while (!result.equals("end")) {
            if (result.startsWith("err")) {
                return result;
            }
            result = runRule(result);
        }
        // Called once the rules end; its result should be the final JSON that toMediaInfo reads.
        result = call("getFinalResult");
        // An empty string, "[]" or "{}" all count as no result and become error 0103.
        if (result.equals("") || result.equalsIgnoreCase("[]") || result.equals("{}")) {
            result = makeErrMsg("0103", "empty json object");
        }
        return result;
    }

    /*
     * A rule: { "nextRule": function, "type": "data"/"check", "protocol": "http", "urls": [..],
     * "method": "get"/"post", "header": {..} }, or nextRule "end", or nextRule "err" with errno,
     * errinfo (and detail). The function gets "1"/"0" (read or not), the body and the response
     * headers as JSON ({"failed": 1} when nothing was read).
     */
    private String runRule(String rule) {
        String result = "";
        try {
            JSONObject jObj = new JSONObject(rule);
            String nextRule = jObj.getString("nextRule");
            // An empty nextRule ends the chain just as "end" does.
            if (nextRule.equals("") || nextRule.equals("end")) {
                return "end";
            }
            if (nextRule.equals("err")) {
                if (jObj.has("detail")) {
                    // detail goes between errno and errmsg in the string; toParseError reads only
                    // the errno part.
                    return makeErrMsg(jObj.getString("errno"), jObj.getString("errinfo"), jObj.getString("detail"));
                }
                return makeErrMsg(jObj.getString("errno"), jObj.getString("errinfo"));
            }
            // getString and getJSONArray throw when a key is missing, and the JSONException catch
            // turns that into 0103.
            String type = jObj.getString("type");
            JSONArray urls = jObj.getJSONArray("urls");
            String method = jObj.getString("method");
            if (urls.length() < 1) {
                return makeErrMsg("0104", "invalid url");
            }
            if (!jObj.getString("protocol").equals("http")) {
                return makeErrMsg("0104", "protocol not supported");
            }
            // A check uses GET whatever method says, while a data rule keeps the rule's method.
            if (type.equals("check")) {
                method = "get";
            } else if (!type.equals("data")) {
                return makeErrMsg("0104", "invalid http method");
            }
            // Urls are tried in order; "subloop" or "[]" moves on to the next one.
            for (int i = 0; i < urls.length(); i++) {
                String[] args = fetch(urls.getString(i), method, jObj.optJSONObject("header"), type.equals("check"));
                // The function gets three strings from fetch: the read flag, the body and the
                // headers as JSON.
                result = call(nextRule, args);
                if (!result.equals("subloop") && !result.equals("[]")) {
                    return result;
                }
            }
        } catch (JSONException e) {
            return makeErrMsg("0103", "invalid json");
        } catch (SocketTimeoutException e) {
            return makeErrMsg("0102", "http time out");
        } catch (Exception e) {
            e.printStackTrace();
            return makeErrMsg("0101", "unknown exception");
        }
        // Reached when every URL gave "subloop" or "[]"; parsePage then hands that text to
        // runRule, where it fails as JSON and becomes 0103.
        return result;
    }

    private String[] fetch(String url, String method, JSONObject header, boolean check) throws JSONException, SocketTimeoutException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            // Upper-cased for setRequestMethod; a method it rejects throws ProtocolException,
            // which the IOException catch below handles.
            con.setRequestMethod(method.toUpperCase());
            // Set before the rule's headers, so a rule header named User-Agent replaces it.
            con.setRequestProperty("User-Agent", USER_AGENT);
            if (header != null) {
                for (Iterator<String> it = header.keys(); it.hasNext(); ) {
                    String key = it.next();
                    con.setRequestProperty(key, header.getString(key));
                }
            }
            if (check) {
                // A check asks only for the first two bytes.
                con.setRequestProperty("Range", "bytes=0-1");
            }
            // getResponseCode sends the request; the headers are collected whatever the status.
            int status = con.getResponseCode();
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped, and a header with
                // several values keeps only its first.
                if (h.getKey() != null) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            // The 206 Partial Content a check usually gets falls in this range, so it counts as
            // read.
            if (status >= 200 && status < 300) {
                return new String[]{"1", readBody(con.getInputStream()), headers.toString()};
            }
            Logger.e(TAG, "got http err when reading " + url + ", status: " + status);
            return new String[]{"0", "", headers.toString()};
        } catch (SocketTimeoutException e) {
            // Rethrown so runRule reports a timeout (0102) instead of an unread page.
            throw e;
        } catch (IOException e) {
            Logger.e(TAG, "could not read " + url + ": " + e);
            // Any other I/O failure, including a malformed URL, gives the script "0" and
            // {"failed": 1} rather than an error, so the script's function decides what happens
            // next.
            return new String[]{"0", "", "{\"failed\": 1}"};
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decodes the whole body as UTF-8, whatever charset the response declares.
        return out.toString("utf-8");
    }

    /** Calls a script function; a Lua error becomes an 0108 error. */
    private String call(String function, String... args) {
        try {
            return callFunction(function, args);
        } catch (LuaException e) {
            // The message names the function: a script without main gives 0108 with "lua error in
            // main: no function main".
            return makeErrMsg("0108", "lua error in " + function + ": " + e.getMessage());
        }
    }

    private String callFunction(String function, String... args) throws LuaException {
        synchronized (luaState) {
            // Restoring the saved top in finally leaves the stack as it was, whether the call
            // returns, fails or finds no function.
            int top = luaState.getTop();
            try {
                luaState.getGlobal(function);
                if (!luaState.isFunction(-1)) {
                    throw new LuaException("no function " + function);
                }
                for (String arg : args) {
                    luaState.pushString(arg);
                }
                // Passes args.length arguments and asks for one result; a nonzero status leaves
                // the Lua error message on top of the stack.
                if (luaState.pcall(args.length, 1, 0) != 0) {
                    throw new LuaException(luaState.toString(-1));
                }
                String result = luaState.toString(-1);
                // A null string from the stack is returned as "".
                return result == null ? "" : result;
            } finally {
                luaState.setTop(top);
            }
        }
    }

    /*
     * The final result: { "curext": format, "cdnType": n, "HEAD": {..}, "urllist": [{ "url",
     * "bittype" }], "points": [{ "type": "head"/"tail", "time": seconds }] }.
     */
    private static MediaInfo toMediaInfo(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        MediaInfo mediaInfo = new MediaInfo();
        // A missing curext or cdnType falls back to "" and 0.
        mediaInfo.format = jo.optString("curext", "");
        mediaInfo.cdnType = jo.optInt("cdnType", 0);
        JSONObject head = jo.optJSONObject("HEAD");
        if (head != null) {
            for (Iterator<String> it = head.keys(); it.hasNext(); ) {
                String key = it.next();
                mediaInfo.getHeaders().put(key, head.getString(key));
            }
        }
        JSONArray urls = jo.getJSONArray("urllist");
        for (int i = 0; i < urls.length(); i++) {
            JSONObject u = urls.getJSONObject(i);
            // Each URL is stored under its bittype, or under "SD" when bittype is absent.
            mediaInfo.addSource(u.optString("bittype", "SD"), u.getString("url"));
        }
        // The first urllist entry becomes the URL to play; an empty list throws JSONException
        // here.
        mediaInfo.setUrl(urls.getJSONObject(0).getString("url"));
        JSONArray points = jo.optJSONArray("points");
        // points is optional, but each point needs both type and time.
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            mediaInfo.getTimePoints().add(new TimePoint(p.getString("type"), p.getLong("time")));
        }
        return mediaInfo;
    }

    /** errno 01xx is ParseError 3001xx (0101 unknown, 0102 timeout, 0103 rule, 0104 io, ...). */
    private static ParseCallback.ParseError toParseError(String err) {
        for (String part : err.split("#")) {
            if (part.startsWith("errno:")) {
                for (ParseCallback.ParseError error : ParseCallback.ParseError.values()) {
                    if (error != ParseCallback.ParseError.ERROR_PARSER_NOERROR
                            && part.substring("errno:".length()).equals(String.format("%04d", error.getCode() - 300000))) {
                        return error;
                    }
                }
            }
        }
        // An err string with an unknown errno, or with none at all, maps to ERROR_PARSER_UNKOWN.
        return ParseCallback.ParseError.ERROR_PARSER_UNKOWN;
    }

    private static String makeErrMsg(String errno, String errinfo) {
        // makeErrMsg("0102", "http time out") gives "err#errno:0102#errmsg:http time out".
        return String.format("err#errno:%s#errmsg:%s", errno, errinfo);
    }

    private static String makeErrMsg(String errno, String errinfo, String detail) {
        return String.format("err#errno:%s#detail:%s#errmsg:%s", errno, detail, errinfo);
    }
}
