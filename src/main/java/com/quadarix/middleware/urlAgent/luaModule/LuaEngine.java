/*
 * Runs a pool of Lua interpreters that turn a page into a final JSON result through a chain of
 * rule steps, fetching the URLs each step asks for. GetInstance builds the single engine and its
 * VM list once. Init sets the script path on every VM and then initializes each one, and
 * SetAppInfo and SetTimeBase push the same values into every VM. PaserPage claims a free VM and
 * calls its main function, then hands each returned JSON rule to runRule until a step says end or
 * an error string appears. runRule fetches the rule's URLs over one HTTP session and feeds each
 * response to the Lua function the rule names; errors travel as strings that begin with err.
 */
package com.quadarix.middleware.urlAgent.luaModule;

import android.util.Log;

import com.a.a.a.e;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaEngine {

    private final String TAG = "LuaEngine";
    /**
     * Created lazily by GetInstance, with no locking.
     */
    public static LuaEngine ins = null;
    LuaVm[] LuaVmList = null;                       // lua实例列表
    /**
     * Read by the constructor to size the pool, so changing it after the instance exists leaves
     * the array length as it was.
     */
    public static int luaVm_count = 3;              // 并行解析的lua实例, 默认 3
    private int luaVm_curIndex = 0;
    private String version = "";
    private String device = "";
    private String src_path = "";
    /**
     * Copied onto each VM in init, before that VM is initialized.
     */
    private boolean encrypted = false;
    private boolean debug = false;

    /**
     * Volatile so that a StopParse call from another thread is seen by a PaserPage loop already
     * running.
     */
    private volatile boolean needStop = false;
    private boolean ready = false;


    private  LuaEngine()
    {
        initLuaVmList();
    }

    public static LuaEngine GetInstance()
    {
        if (ins == null)
        {
            ins = new LuaEngine();
        }
        return ins;
    }


    public static interface AlbumInterface
    {
        public Object getAlbum(String albumid,String src,String type,String video_type);
    }

    /**
     * Takes effect only if called before the first GetInstance, since the pool is built once in
     * the constructor.
     */
    public static void SetLuaVmNum(int num)
    {
        luaVm_count = num;
    }

    private void initLuaVmList()
    {
        //创建并注册 LuaState
        for (int i = 0; i < luaVm_count; ++i )
        {

            // Each pass creates a new LuaState and registers it with the factory; CloseLua later
            // removes entries by the same indices, 0 up to count minus 1.
            LuaState lua = LuaStateFactory.newLuaState();
            LuaStateFactory.insertLuaState(lua);
        }

        LuaVmList = new LuaVm[luaVm_count];
        for (int i = 0; i < LuaVmList.length; ++i)
            LuaVmList[i] = new LuaVm(i);
        luaVm_curIndex = 0;
    }

    private boolean init()
    {
        showLog(TAG, "lua init");
        for (int i = 0; i < LuaVmList.length; ++i)
        {
            if (encrypted)
                LuaVmList[i].encrypted = true;
            // Stops at the first VM that fails and returns false; VMs earlier in the list stay
            // initialized.
            if (LuaVmList[i].init() == false)
                return false;
        }
        return true;
    }

    public boolean Init(String path)
    {
        // The path reaches every VM before any of them is initialized.
        setPath(path);
        return init();
    }
    
	public boolean CheckConf(String table)
    {
        // Only the first VM is asked.
        return LuaVmList[0].checkConf(table);
    }

    public void SetAppInfo(String version, String device) //设置应用信息
    {
        this.version = version;
        this.device = device;
        setAppInfo();
    }

    public void SetTimeBase(int timeBase)
    {
        // The timebase reaches Lua as its decimal string, so 30 becomes "30".
        String[] args = new String[]{String.valueOf(timeBase)};

        for (int i = 0; i < luaVm_count; ++i)
        {
            callFunction(LuaVmList[i], "g_setTimebase", args);
        }
    }

    //通知解析函数
    public void StopParse()
    {
        // Checked only between rule steps in PaserPage. The first parse that sees it clears it and
        // returns an empty string, so one call stops one parse.
        needStop = true;
    }

    //关闭 vm
    public void CloseLua()
    {
        showLog(TAG, "close all lua vm");
        for (int i = 0; i < LuaVmList.length; ++i)
        {
            LuaVmList[i].closeVm();
            LuaStateFactory.removeLuaState(i);
        }
    }

    //解析函数
    public String PaserPage(String html, int vid_type)  //传入vid_type参数
    {

        LuaVm vm;
        String cur_res;
        // The engine lock makes the claim atomic, so two parses never get the same VM. With 3 VMs
        // all busy, the call returns error 0109 at once instead of waiting.
        synchronized (this)
        {
            int index;
            for (index = 0; index < luaVm_count; ++index)
            {
                if (LuaVmList[index].running == false)
                    break;
            }

            if (index >= luaVm_count)
            {
                cur_res = makeErrMsg("0109", "not enough lua vm");
                Log.e(TAG, cur_res);
                return cur_res;
            }
            vm = LuaVmList[index];
            vm.running = true;
        }

        // One session per parse: cookies last across all rule steps of this parse, while runRule
        // clears the headers at each step.
        EasyHttpSession session = new EasyHttpSession();
        session.clearCookie();

        String[] args = new String[]{html};

        // main turns the page into the first rule JSON, or into end or an err string.
        cur_res = callFunction(vm, "main", args);
        while(true)
        {
            if (cur_res.equals("end"))
            {
                if (cur_res.startsWith("err"))
                {
                    showErr(TAG, cur_res);
                    vm.running = false;
                    return cur_res;
                }
                else
                    break;
            }
            else
            {
                // needStop is checked only while steps remain; a stop that arrives after the last
                // step stays set and ends the next parse at its first step.
                if (needStop)
                {
                    needStop = false;
                    vm.running = false;
                    return "";
                }
            }
            if (cur_res.startsWith("err"))
            {
                showErr(TAG, cur_res);
                vm.running = false;
                return cur_res;
            }
            else
            {
                showLog(TAG, cur_res);
                // The next rule comes from the Lua function named by the current rule, after that
                // rule's URLs are fetched.
                cur_res = runRule(vm, cur_res, session);
            }
        }
        cur_res = callFunction(vm, "getFinalResult", null);
        synchronized (this)
        {
            // The reload runs under the lock after the parse's last Lua call, while this VM is
            // still marked running, so no other parse can claim it mid-reload.
            if (vm.needUpdate)
                vm.init();
        }

        showLog(TAG, cur_res);
        // An empty string, an empty array or an empty object each become error 0103, so callers
        // only need to test for a leading err.
        if (cur_res.equals("") || cur_res.equalsIgnoreCase("[]") || cur_res.equals("{}"))
            cur_res = makeErrMsg("0103", "empty json object");
        // Every return after the claim clears running, which puts the VM back in the pool.
        vm.running = false;

        return cur_res;
    }

    private void setAppInfo()
    {
        Log.i("luajava version", version);
        Log.i("luajava device", device);
        String[] params;

        for (int i = 0; i < luaVm_count; ++i)
        {
            LuaVm vm = LuaVmList[i];
            params = new String[]{version};
            // Version and device reach every VM as single-string arguments.
            callFunction(vm, "g_setVersion", params);
            params = new String[]{device};
            callFunction(vm, "g_setDevice", params);
        }
    }

    //路径设置
    private void setPath(String path)
    {
        for (int i = 0; i < LuaVmList.length; ++i)
            LuaVmList[i].setPath(path);
    }

    //取回调函数返回值
    /*
    本地返回 json串, 格式如下:
    { 'nextRule':.., 'type':'data/check', 'protocol':'http/iqiyiHessian', 'urls':[..], 'method':'get/post', 'header':{..}}
	network出错返回:
    { 'failed':1 }
	*/

    private String runRule(LuaVm vm, String json_str, EasyHttpSession session)  //session用来分享session
    {
        String res = "";
        System.gc();

        if (session == null)
        {
            return makeErrMsg("0109", "run time err, null pointer");
        }

        try {
            JSONObject jObj = new JSONObject(json_str);
            // getString throws JSONException for a missing key, which ends the step as error 0103
            // below.
            String nextRule = jObj.getString("nextRule");
            if (nextRule.equals("") || nextRule.equals("end"))
                return "end";

            // An error reported by Lua is passed through with its errno and errinfo, plus detail
            // when present. For example, errno 0105 with errinfo bad id gives
            // err#errno:0105#errmsg:bad id.
            if (nextRule.equals("err"))
            {
                if (jObj.has("detail"))
                    return makeErrMsg(jObj.getString("errno"), jObj.getString("errinfo"), jObj.getString("detail"));
                else
                    return makeErrMsg(jObj.getString("errno"), jObj.getString("errinfo"));
            }

            // Headers are cleared at each step so one rule's headers do not carry into the next.
            session.clearHeader();

            String type = jObj.getString("type");
            JSONArray urls = jObj.getJSONArray("urls");

            String protocol = jObj.getString("protocol");
            String httpMethod = jObj.getString("method");
            if (urls.length() < 1)
                return makeErrMsg("0104", "invalid url");

            // URLs are tried in order. A Lua answer of subloop or [] moves on to the next URL, and
            // any other answer ends the step; if every URL gives one of those two, the last one is
            // returned.
            for (int ui = 0; ui < urls.length(); ++ ui)
            {
                String url;
                url = urls.getString(ui);
                String[] args = {};
                if (protocol.equals("http"))
                {

                    showLog(TAG, "url: " + url);
                    if (jObj.has("header"))
                    {
                        JSONObject header = jObj.getJSONObject("header");
                        for (Iterator it = header.keys(); it.hasNext();)
                        {
                            String key = it.next().toString();
                            String val = header.getString(key);
                            // Header names are matched without regard to case against user-agent
                            // and version, which have their own setters; every other header goes
                            // through setHeader.
                            if (key.toLowerCase().equals("user-agent"))
                                session.setUserAgent(val);
                            else if (key.toLowerCase().equals("version"))
                                session.setVersion(val);
                            else
                                session.setHeader(key, val);
                        }
                    }
                    if (type.equals("data"))
                        session.setMethod(httpMethod);
                    else if (type.equals("check"))
                    {
                        // A check step always uses GET and asks for only the first two bytes, so
                        // it gets the status and headers without the full body.
                        session.setMethod("get");
                        session.setHeader("Range", "bytes=0-1");
                    }
                    else
                    {
                        return makeErrMsg("0104", "invalid http method");
                    }

                    HttpResponse httpResponse = session.getResponse(url);
                    int status = session.getStatus(httpResponse);
                    // The Lua function receives three strings: a 1 or 0 success flag, the body,
                    // and the serialized response headers.
                    if (status >= 200 && status < 300)
                    {
                        String str_html = session.getContent(httpResponse);
                        args = new String[]{"1", str_html, session.getSerializedHeader(httpResponse)};
                        showLog(TAG, String.format("html len = %d", str_html.length()));
                    }
                    else
                    {
                        showErr(TAG, String.format("got http err when reading %s, status: %d", url, status));
                        args = new String[]{"0", "", ""};
                        // A status of 600 gets the fixed failed marker in place of headers; any
                        // other non-2xx status still passes its headers on.
                        if (status != 600)
                            args[2] = session.getSerializedHeader(httpResponse);
                        else
                            args[2] = "{\"failed\": 1}";
                    }

                }
                else if (protocol.equals("iqiyiHessian"))
                {
                    // Reads albumid, tvId and epiStr from the rule's data object for the remote
                    // call.
                    JSONObject iqiyiData = jObj.getJSONObject("iqiyiData");
                    String hessianRes = getHessianContent(url, iqiyiData.getString("albumid"), iqiyiData.getString("tvId"), iqiyiData.getString("epiStr"));
                    if (hessianRes.startsWith("err"))
                    {
                        showErr(TAG, "hessian err: " + hessianRes);
                        args = new String[]{"0", "", ""};
                    }
                    else
                    {
                        showLog(TAG, String.format("hessian len = %d", hessianRes.length()));
                        args = new String[]{"1", hessianRes, ""};
                    }
                    // Whatever the outcome, the third argument is overwritten with the hessian
                    // marker.
                    args[2] = "{\"hessian\": 1}";
                    showLog("LuaEngine getHessianContent", hessianRes);
                }
                else
                    return makeErrMsg("0104", "protocol not supported");

                res = callFunction(vm, nextRule, args);

                if (res.equals("subloop") || res.equals("[]"))
                {
                    continue;
                }
                else
                {
                    return res;
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            // A malformed rule or missing key becomes 0103, a socket timeout 0102, and any other
            // exception 0101.
            return makeErrMsg("0103", "invalid json");
        } catch (SocketTimeoutException e)
        {
            e.printStackTrace();
            return makeErrMsg("0102", "http time out");
        } catch (Exception e)
        {
            e.printStackTrace();
            return makeErrMsg("0101", "unknown exception");
        }
        return res;
    }

    /**
     * Builds an AlbumInterface proxy for the URL through the factory and calls getAlbum with the
     * album id, tvId, epiStr and a fixed "0". Any exception leaves album null, which yields error
     * 0101; otherwise the result's toString is returned.
     */
    private String getHessianContent(String url, String albumid, String src, String type)
    {
        e factory = new e();
        Object album;
        try
        {
            showLog(TAG, "url: " + url + ", aid: " + albumid + ", tid: " + src + ", epi: " + type);
            factory.a(false);
            AlbumInterface alb = (AlbumInterface) factory.a(
                    AlbumInterface.class, url);
            album = alb.getAlbum(albumid, src, type, "0");
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
            album = null;
        } catch (Exception e)
        {
            e.printStackTrace();
            album = null;
        }
        return album != null ? album.toString() : makeErrMsg("0101", "hessian call failed");
    }

    //封装调用lua函数
    private String callFunction(LuaVm vm, String function, String[] args)
    {
        String ret = "";
        // vmNo is used only in the null-VM message.
        int vmNo = (luaVm_curIndex + luaVm_count) % luaVm_count;
        try
        {
            if (vm != null)
            {
                // A LuaException is printed and leaves ret empty. In PaserPage an empty step
                // result then goes to runRule, which rejects it as invalid JSON.
                ret = vm.callFunction(function, args);
            }
            else
            {
                return makeErrMsg("0109", String.format("null pointer to lua vm, index: %d", vmNo));
            }
        } catch (LuaException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    //日志输出
    private void showErr(String TAG, String str)
    {
        // Output appears only when debug is true, as in showLog.
        if (debug)
        {
            Log.e(TAG, str);
        }
    }

    //日志输出
    private void showLog(String TAG, String str)
    {
        if (debug)
        {
            Log.i(TAG, str);
        }
    }

    //标准错误传递格式封装函数
    //detail字段为错误细节
    private String makeErrMsg(String errno, String errinfo)
    {
        // For example, 0103 and invalid json give err#errno:0103#errmsg:invalid json, which begins
        // with the err prefix that PaserPage tests for.
        return String.format("err#errno:%s#errmsg:%s", errno, errinfo);
    }

    private String makeErrMsg(String errno, String errinfo, String detail)
    {
        // Detail is placed before errmsg, for example err#errno:0105#detail:x#errmsg:bad id.
        return String.format("err#errno:%s#detail:%s#errmsg:%s", errno, detail, errinfo);
    }
}
