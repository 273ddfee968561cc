/*
 * Resolves a video page URL into playable stream information by posting it to a cloud parsing
 * server and acting on the JSON array that comes back. Parser resets the shared state, calls
 * InteractiveWithApi, and turns a successful reply into MediaInfo by way of UrlJsonInfo.
 * InteractiveWithApi can fill a parameter map through parseParam and getParamValue, which fetch
 * other pages and pull values out by regex. It then either substitutes those values into the reply
 * or posts again for a follow-up page. The params and soucehtmlMap maps and the request counter
 * carry state across these nested calls, and setParse lets another caller ask the chain to stop.
 */
package com.quadarix.middleware.urlparser.cloundparser;

import android.content.Context;

import com.quadarix.middleware.IParseResult;
import com.quadarix.middleware.beans.HotPointInfo;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.beans.MovieInfo;
import com.quadarix.middleware.beans.UrlInfo;
import com.quadarix.middleware.urlparser.IUrlParserAdapter;
import com.quadarix.middleware.utils.NetWorkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：云解析服务器<br>
 * 描述：解析云服务器返回数据，转换成统一格式（UrlJsonInfo），并抽取URL信息转换成MediaInfo返回.<br>
 * <p>基类：无
 * <p>补充：适配器类
 */
public class CloundParser implements IUrlParserAdapter{
    Context mContext;
    public static final String TAG="CloundParser";
	/**
	 * Marker returned for server failures, a 404 or 999 status, too many requests or an empty
	 * reply array; Parser treats it like the other two markers, as a failed parse.
	 */
	private static final String SERVER_ERROR="-9";
	private String JSON_ERROR="-10";
	private String STOP_PARSE="STOPED";
	/**
	 * Parameters gathered from "param" objects; they are posted with every server request and fill
	 * the ${name} placeholders in the reply, and they are cleared once a reply is accepted.
	 */
	private HashMap<String,String> params=new HashMap<String, String>();
	/**
	 * Cache of fetched source pages keyed by their URL, so several parameters drawn from one page
	 * need only one download.
	 */
	private HashMap<String,String> soucehtmlMap=new HashMap<String, String>();
	/**
	 * Static, so the count is shared by every instance of this class.
	 */
	private static int requesttime=0;//请求次数
	private final static int PLAYFLAG_0=0;//跳转到直接播放链接
	private final static int PLAYFLAG_1=1;//返回相关信息自己填写
	private final static int PLAYFLAG_2=2;//跳转到下一个page
	private final static int PARAM_RULE_0=0;//1. 直接构造
	private final static int PARAM_RULE_1=1;//2. 先请求 page 页面，然后从返回的结果中抽出相应字段
	private final static int PARAM_RULE_2=2;//3. 从上个解析结果中直接取得
   

	private final static String PARAM_RULE_1_VALUESOURCE_BODY="body";//page页面内容
	private final static String PARAM_RULE_1_VALUESOURCE_HEAD="head";//返回http头文件内容
	private final static String PARAM_RULE_1_VALUEMODE_REG="reg";//正则表达式
	private final static String PARAM_RULE_1_VALUEMODE_JSON="json";//根据jsonPath提取
	private final static String PARAM_RULE_1_VALUEMODE_ALL="all";//所有内容
	private final static String PARAM_RULE_0_MAC="MAC";//设备mac地址
	private final static String PARAM_RULE_0_UA="UA";//设备UserAgent
	private final static String PARAM_RULE_0_IP="IP";//设备IP地址
	private String UserAgent="Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.12 (KHTML, like Gecko) Maxthon/3.0 Chrome/18.0.966.0 Safari/535.12";
	private int REQUEST_METHOD_POST=1;//post 请求
	private int PARSETO_PLAY=0;//不调用解析，直接播放
	/**
	 * Set through setParse to ask a running parse to stop; each place that honours it clears it
	 * again through stopParse, so one request stops one chain.
	 */
	private boolean stopParse=false;

	/**
	 * Page URL from the latest reply item; it keeps its earlier value when an item has no "page"
	 * field, and it is what a PLAYFLAG_2 reply posts next.
	 */
	private String page="";


	//通过post 请求返回云服务器信息
	public String InteractiveWithApi(String url, int serverstutas,int requestmethod){
		String result=SERVER_ERROR;
		if(stopParse){
			stopParse();
			result=STOP_PARSE;
		}
		else{
			// The counter grows across recursive calls, and the fifth call in one chain returns
			// SERVER_ERROR and resets it; so at most four requests go out, for example an initial
			// post followed by three PLAYFLAG_2 hops.
			requesttime++;
			if(requesttime>=5)
			{
				requesttime=0;
				return result;
			}
			// If URLEncoder throws, result stays SERVER_ERROR, because the assignment to it is
			// never reached.
			try {
				url="http://cloud-parser.example/getUrl?page="+URLEncoder.encode(url,"UTF-8");
				// The collected params travel with the POST, so values found for an earlier reply
				// reach the server on the follow-up request.
				result=RequestUrl.getResponseByMethod(url,params,REQUEST_METHOD_POST);
				if (!stopParse) {
					if (result.equals("Error")) {
						return SERVER_ERROR;
					} else {
						JSONArray json = new JSONArray(result);
						if (stopParse) {
							stopParse();
							return STOP_PARSE;
						}
						// Every path through the loop body returns, so only the first array
						// element is acted on; an empty array falls through to SERVER_ERROR below.
						for (int i = 0; i < json.length(); i++) {
							JSONObject item = json.getJSONObject(i);
							if (item.has("page")) {
								page = item.getString("page");
							}
							if (item.has("status")) {
								int status = item.getInt("status");
								if (status == 404 || status == 999) {
									return SERVER_ERROR;
								}
							}
							if (item.has("playFlag")) {
								int playFlag = item.getInt("playFlag");
								// Direct play: the reply is returned unchanged and the state is
								// reset for the next parse.
								if (playFlag == PLAYFLAG_0) {
									requesttime=0;
									params.clear();
									soucehtmlMap.clear();
									return result;
								} else if (playFlag == PLAYFLAG_1) {
									if (item.has("param")) {
										JSONObject param = item.getJSONObject("param");
										boolean pass = parseParam(param);
										if (!pass) {
											return SERVER_ERROR;
										}
										result=replaceParame(result);
										// A placeholder still present means some parameter had no
										// collected value, so the reply is rejected.
										if (result.contains("${")) {
											return JSON_ERROR;
										}else{
											requesttime=0;
											params.clear();
											soucehtmlMap.clear();
											return result;
										}
									} else {
										return JSON_ERROR;
									}
								} else if (playFlag == PLAYFLAG_2) {
									if (item.has("param")) {
										JSONObject param = item.getJSONObject("param");
										// Whatever parameters were stored here are posted with the
										// next request for page, whether or not parseParam
										// returned true.
										parseParam(param);
										return InteractiveWithApi(page,REQUEST_METHOD_POST,PARSETO_PLAY);
									} else {
										return JSON_ERROR;
									}
								} else {
									return JSON_ERROR;
								}
							} else {
								// With no playFlag the reply is returned as it is, but params and
								// the source cache are kept.
								requesttime=0;
								return result;
							}


						}
						return SERVER_ERROR;

					}
				} else {
					stopParse();
					result = STOP_PARSE;
				}

			}catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
				// A reply that is not a JSON array, or an item field of the wrong type, ends as
				// JSON_ERROR.
				result=JSON_ERROR;
			}

		}


		return result;

	}
	@Override
	public void init(Context context) {
		mContext=context;

	}
	@Override
	public IParseResult Parser(String url, int serverstatusflag){
		// Each parse starts with no requests counted and no params or pages kept from an earlier one.
		requesttime=0;
		params.clear();
		soucehtmlMap.clear();
		final String result=InteractiveWithApi(url,PLAYFLAG_0,0);
		// Anything other than the three marker strings is taken as server JSON and built into a
		// UrlJsonInfo.
		if(result!=SERVER_ERROR&&result!=JSON_ERROR&&result!=STOP_PARSE){
			UrlJsonInfo ui=Json2Object.buildObject(result);
			final MediaInfo mediaInfo=new MediaInfo();
			MovieInfo minfo=new MovieInfo();
			minfo.setFromPage(url);
			// The media type comes from the reply's extension, and the source page is the URL that
			// was asked for.
			minfo.setMediaType(ui.getCurext());
			mediaInfo.setmInfo(minfo);
			ArrayList<UrlInfo> urlInfos=new ArrayList<UrlInfo>();
			for(Urlbean bean:ui.getUrllist() ){
				UrlInfo urlInfo=new UrlInfo();
				urlInfo.setDuration(bean.getDuration());
				urlInfo.setBitType(bean.getBittype());
				// Only the first segment URL of each quality is kept, so each Urlbean must hold at
				// least one Durlbean or get(0) throws.
				urlInfo.setUrl(bean.getDurlbeanlist().get(0).getUrl());
				urlInfo.setBitrate(bean.getBitrate());
				urlInfos.add(urlInfo);
			}
			mediaInfo.setuInfos(urlInfos);
			ArrayList<HotPointInfo> hInfos=new ArrayList<HotPointInfo>();
			for(Points p:ui.getPoints()){
				HotPointInfo hot=new HotPointInfo();
				hot.setInfo(p.getInfo());
				hot.setTime(p.getTime());
				hot.setType(p.getType());
				hInfos.add(hot);
			}
			mediaInfo.sethInfos(hInfos);
			// Success reports error code 0 and parser status 0.
			return new IParseResult() {
				@Override
				public MediaInfo getMediaInfo() {
					return mediaInfo;
				}

				@Override
				public int getErrCode() {
					return 0;
				}

				@Override
				public int getParserStatus() {
					return 0;
				}

			};
		}
		else{
			// Any failure marker yields no MediaInfo, error code -2 and parser status 1, with no
			// sign of which marker caused it.
			return new IParseResult(){
				@Override
				public MediaInfo getMediaInfo() {
					return null;
				}

				@Override
				public int getErrCode() {
					return -2;
				}

				@Override
				public int getParserStatus() {
					return 1;
				}

			};
		}
	}
	/**
	 * Copies every collected parameter into a fresh BasicHttpParams as string name/value pairs.
	 */
	private BasicHttpParams setHttParam(){
		BasicHttpParams httpParameters = new BasicHttpParams(); 
		for(Map.Entry<String,String> entry:params.entrySet()){

			httpParameters.setParameter(entry.getKey().toString(), entry.getValue().toString());
		}
		return httpParameters; 

	}

	//解析param参数
	public boolean parseParam(JSONObject item){
		// Each key of the param object names one parameter whose value is a rule object; the first
		// failure ends the loop with false, and an empty object, for which getNames gives null,
		// counts as success.
		String[] names=getNames(item);
		try {
			for(int j=0;names!=null&&j<names.length;j++){
				JSONObject obj=item.getJSONObject(names[j].toString());
				boolean setparam=getParamValue(obj,names[j]);
				if(!setparam){return false;}
			}
		} catch (JSONException e) {
			// A value that is not a JSON object lands here and fails the whole set.
			e.printStackTrace();
			return false;
		}
		return true;

	}
	//设置参数
	public boolean getParamValue(JSONObject param,String key){
		// Returns false when "rule" is missing, when a rule-1 value mode is json or unknown, or
		// when a regex yields an empty value; any other rule number stores nothing and still
		// returns true.
		try {
			if(param.has("rule")){
				int rule=param.getInt("rule");
				if(rule==PARAM_RULE_1){//先请求 page 页面，然后从返回的结果中抽出相应字段
					String source=param.getString("source");
					String valueMode=param.getString("valueMode");
					if(valueMode.equals(PARAM_RULE_1_VALUEMODE_JSON)){
						return false;
					}else if(valueMode.equals(PARAM_RULE_1_VALUEMODE_REG)){
						String value=param.getString("value");
						if(stopParse){
							stopParse();
							return false;
						}
						// "0" from the cache lookup means this source has not been fetched during
						// the current chain.
						String souehtml=getSourceHtml(source);
						if(souehtml.equals("0")){
							String value_str="";
							if(stopParse){
								stopParse();
								return false;
							}
							souehtml=RequestUrl.getResponseDefult(source);
							if(stopParse){
								stopParse();
								return false;
							}
							value_str=paramValueFromRegex(souehtml, value);
							// When the main page gives no match, the backup page is tried, but its
							// body is not cached.
							if(value_str==""||value_str==null){
								if(param.has("sourceBakup")){
									value_str=paramValueFromRegex(RequestUrl.getResponseDefult(param.getString("sourceBakup")), value);
								}
							}
							// Only the main source body is cached, under the source URL, even when
							// the value came from the backup.
							soucehtmlMap.put(source, souehtml);
							params.put(key, value_str);
							// An empty value is still stored under the key before false is
							// returned.
							if(value_str.equals("")){
								return false;
							}
						}else{
							String value_str=paramValueFromRegex(souehtml, value);
							if(value_str==""||value_str==null){
								if(param.has("sourceBakup")){
									souehtml=RequestUrl.getResponseDefult(param.getString("sourceBakup"));
									value_str=paramValueFromRegex(souehtml, value);
								}
							}
							params.put(key, value_str);
							if(value_str.equals("")){
								return false;
							}
						}
					}else if(valueMode.equals(PARAM_RULE_1_VALUEMODE_ALL)){
						// Mode "all" stores the whole response body of source as the value and
						// never fails on its content.
						String value=RequestUrl.getResponseDefult(source);
						params.put(key,value);
					}else{
						return false;
					}
				}
				// Rule 2 copies the literal value from the rule object.
				if(rule==PARAM_RULE_2){//从上个参数解析之后取值
					String value=param.getString("value");
					params.put(key, value);
				}
				if(rule==PARAM_RULE_0){//直接构造
					String value=param.getString("value");
					// MAC and UA fill the parameter; any other value leaves it unset, so a
					// matching ${key} would stay in the reply and the reply would be rejected.
					if(value.equals(PARAM_RULE_0_MAC)){
						params.put(key, NetWorkUtil.getMacAddress(null));
					}
					if(value.equals(PARAM_RULE_0_UA)){
						params.put(key, UserAgent);
					}
					if(value.equals(PARAM_RULE_0_IP)){
					}
				}
				return true;
			}else{
				return false;
			}
		} catch (JSONException e1) {
			return false;
		}
	}
	//获取之前获取过的资源html，如果之前没有获取过则返回"0"。
	private String getSourceHtml(String key){
		// Linear scan of the cache; a cached body that is literally "0" would read as not fetched.
		String str="0";
		for(Map.Entry<String,String> entry:soucehtmlMap.entrySet()){
			if(entry.getKey().toString().equals(key)){
				str=entry.getValue().toString();
			}
		}

		return str;
	} 

	//根据正则表达式取值
	public String paramValueFromRegex(String soucehtml,String regex){
		// Returns capture group 1 of the last match, or "" when nothing matches; for example html
		// "id=1;id=2" with regex "id=(\\d)" gives "2". The regex needs at least one group, or
		// group(1) throws.
		String value="";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(soucehtml);
		while (m.find()) {
			value= m.group(1);
		}
		return value;
	}
	//替换掉参数中的参数
	public String replaceParame(String result){
		// Every collected key is tried, for example key vid with value 123 turns each "${vid}"
		// into "123"; placeholders with no collected key are left in place.
		for(Map.Entry<String,String> entry:params.entrySet()){
			result=	result.replace("${"+entry.getKey().toString()+"}", entry.getValue().toString());
		}
		return result;
	}
	//获取json到names值,即{}名字
	public static String[] getNames(JSONObject jo){
		// Returns the keys in the JSONObject's own iteration order, or null for an empty object.
		int length=jo.length();
		if(length==0){return null;}
		Iterator i=jo.keys();
		String[] names =new String[length] ;
		int j=0;
		while (i.hasNext()){

			names[j]=i.next().toString();
			j++;
		}
		return names;
	}
	/**
	 * Passing true asks the running parse to stop at its next check, and the chain then returns
	 * STOP_PARSE or a failed parameter.
	 */
	public void setParse(boolean state){
		this.stopParse=state;
	}

	/**
	 * Clears the stop request once it has been honoured, so the next parse runs normally.
	 */
	private void stopParse(){
		this.stopParse=false;
	}

}
