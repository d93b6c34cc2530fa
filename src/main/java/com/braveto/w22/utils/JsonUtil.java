/*
 * Turns JSON response strings and streams into status codes, typed objects and small maps. Most
 * methods read the top-level object with org.json, take statusCode plus an info, data or other
 * field, and pass that field's JSON text to JsonUtilDeserialize, which maps it with a shared
 * Jackson ObjectMapper. The stream methods use the same mapper's tree model directly, parseOneDay
 * uses Gson, and dayForWeek is a weekday helper. Results come back as maps keyed by fixed strings
 * such as statusCode and data, so callers must read those exact keys. Failures mostly end in a
 * printed stack trace, sometimes a toast through UIToastUtil, and a null or default return instead
 * of an exception.
 */
package com.braveto.w22.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.w22.constant.StatusCodeBean;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

	/**
	 * Shared with JsonUtilDeserialize, so the stream parsers below also skip JSON properties that
	 * the target class lacks, as configured there.
	 */
	private static ObjectMapper objectMapper = JsonUtilDeserialize.getInstance();
	/**
	 * Text shown as a toast by the parsers that report failures to the user.
	 */
	private static String NETWORKEXCEPTION="Data anomalies, please try again later";

	/**
	 * 解析不带statusCode的httpresponse
	 * @param Activity
	 * @param result
	 * @param typeRef
	 * @return
	 */
	public static <T> Map<String,Object> parseHttpTypeReference(Activity Activity,String result,TypeReference<T> typeRef) throws JSONException{
		// Expects an object with a date array and an info array. The result maps lenth to the info
		// count, datedata to the date elements as strings, and data0, data1 and so on to each info
		// element deserialized separately with typeRef. For example, an info of two objects gives
		// lenth 2, data0 and data1. An element that fails to map is stored as null, because
		// deserialize catches its own errors.
		JSONTokener jsonTokener=new JSONTokener(result);
		Map<String,Object>map = null;
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			map=new HashMap<String,Object>();
			ArrayList<String> listdata=new ArrayList<String>();
			// getJSONArray throws JSONException when the key is missing or is not an array, so a
			// response without date goes to the catch and the whole result is null.
			if (jo.getJSONArray("date")!=null) {
				for (int k = 0; k < jo.getJSONArray("date").length(); k++) {
					listdata.add(jo.getJSONArray("date").get(k).toString());
				}
			}
			map.put("lenth", jo.getJSONArray("info").length());
			map.put("datedata", listdata);
			// Each element is turned back into JSON text and deserialized on its own, so typeRef
			// describes one element, not the list.
			for (int i = 0; i < jo.getJSONArray("info").length(); i++) {
				String request = jo.getJSONArray("info").get(i).toString();
				System.out.println(request);
				T typeReferenceResult = JsonUtilDeserialize.deserialize(Activity,request,typeRef);
				map.put("data"+i, typeReferenceResult);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
 }

	/**
	 * Same result and failure rules as the Activity overload above, but it takes any Context, so
	 * it can run where no Activity exists.
	 */
	public static <T> Map<String,Object> parseHttpTypeReference(Context Activity,String result,TypeReference<T> typeRef) throws JSONException{
		JSONTokener jsonTokener=new JSONTokener(result);
		Map<String,Object>map = null;
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			map=new HashMap<String,Object>();
			ArrayList<String> listdata=new ArrayList<String>();
			if (jo.getJSONArray("date")!=null) {
				for (int k = 0; k < jo.getJSONArray("date").length(); k++) {
					listdata.add(jo.getJSONArray("date").get(k).toString());
				}
			}
			map.put("lenth", jo.getJSONArray("info").length());
			map.put("datedata", listdata);
			for (int i = 0; i < jo.getJSONArray("info").length(); i++) {
				String request = jo.getJSONArray("info").get(i).toString();
				System.out.println(request);
				T typeReferenceResult = JsonUtilDeserialize.deserialize(Activity,request,typeRef);
				map.put("data"+i, typeReferenceResult);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
 }
	/**
	 * 解析带statusCode的httpresponse
	 * @param result
	 * @param typeRef
	 * @return
	 */
	public static <T> Map<String,Object> parseHttpReference(Activity Activity,String result,TypeReference<T> typeRef) throws JSONException{
		// Expects statusCode and an info array. The whole array is deserialized at once, so
		// typeRef should describe the collection. The map holds statusCode and data, where data is
		// null when mapping fails.
		JSONTokener jsonTokener=new JSONTokener(result);
		Map<String,Object>map = null;
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			int statusCode = jo.getInt("statusCode");
			String request = jo.getJSONArray("info").toString();
			T typeReferenceResult = JsonUtilDeserialize.deserialize(Activity,request,typeRef);
			map=new HashMap<String,Object>();
			map.put("statusCode", statusCode);
			map.put("data", typeReferenceResult);
		}catch (JSONException e) {
			UIToastUtil.setToast(Activity, NETWORKEXCEPTION);
			Log.i("parseHttpTypeReference JSONException", "\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
			e.printStackTrace();

		}
		return map;
	}
	/**
	 * 解析包含单个对象或null的httpresponse
	 * @param result
	 * @param clazz
	 * @return
	 */
	public static <T> Map<String,Object> parseHttpClazz(Activity Activity,String result,Class<T> clazz){
		// Expects statusCode and an info field holding one object or JSON null. It returns
		// statusCode and data, or null after a toast when the structure does not match.
		JSONTokener jsonTokener=new JSONTokener(result);
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			int statusCode =jo.getInt("statusCode");
			String res=jo.getString("info");
			Map<String,Object> map = new HashMap<String, Object>();
			// org.json's getString renders a JSON null as the text null, which is how an empty
			// info is detected before getJSONObject would throw.
			if (res.equals("null")) {
				map.put("statusCode", statusCode);
				map.put("data", null);
			}else {
				String request = jo.getJSONObject("info").toString();
				Log.i("parseHttpClazz request", request);
				T clazzResult=JsonUtilDeserialize.deserialize(Activity,request, clazz);
				if(clazzResult==null){
					Log.i("parseHttpClazz clazz", "");
				  }else {
					Log.i("parseHttpClazz clazz", clazzResult.toString());
				}
				map.put("statusCode", statusCode);
				map.put("data", clazzResult);
			}
			return map;
		} catch (JSONException e) {
			UIToastUtil.setToast(Activity, NETWORKEXCEPTION);
			e.printStackTrace();
			}
		return null;
	  }


	/**
	 * Only a statusCode equal to StatusCodeBean.VERSION_NOT_LASTEST makes the method read the data
	 * field. Any other code still gives a map with that statusCode and a null data. Parse errors
	 * give null with no toast.
	 */
	public static <T> Map<String,Object> parseHttpClazzForApp(Context Activity,String result,Class<T> clazz){

		JSONTokener jsonTokener=new JSONTokener(result);
		Map<String,Object> map = null;
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			int statusCode =jo.getInt("statusCode");
			if (statusCode== StatusCodeBean.VERSION_NOT_LASTEST) {
				String res=jo.getString("data");
				map = new HashMap<String, Object>();
				if (res.equals("null")) {
					map.put("statusCode", statusCode);
					map.put("data", null);
				}else {
					String request = jo.getJSONObject("data").toString();
					Log.i("parseHttpClazz request", request);
					T clazzResult=JsonUtilDeserialize.deserialize(Activity,request, clazz);
					if(clazzResult==null){
						Log.i("parseHttpClazz clazz", "");
					  }else {
						Log.i("parseHttpClazz clazz", clazzResult.toString());
					}
					map.put("statusCode", statusCode);
					map.put("data", clazzResult);
				}
			}else {
				map = new HashMap<String, Object>();
				map.put("statusCode", statusCode);
				map.put("data", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
			}
		return map;
	  }



	/**
	 * Returns the statusCode field, or 0 after a toast when the text is not an object with an
	 * integer statusCode.
	 */
	public static int parseHttpStatusCode(Context context,String result){
		
		JSONTokener jsonTokener=new JSONTokener(result);
		int statusCode=0;
		try {
			
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			statusCode=jo.getInt("statusCode");
		} catch (JSONException e) {
			e.printStackTrace();
			UIToastUtil.setToast(context, NETWORKEXCEPTION);
			e.printStackTrace();
		}
		return statusCode;
	  }
	
	/**
	 * Returns the shorturl field only when statusCode is 1. Other codes and parse errors give
	 * null, and errors also show a toast.
	 */
	public static String parseHttpStringData(Context context,String result){
		
		JSONTokener jsonTokener=new JSONTokener(result);
		 String shareString=null;
		try {
			
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			int statusCode=jo.getInt("statusCode");
			if (statusCode==1) {
				shareString=jo.getString("shorturl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UIToastUtil.setToast(context, NETWORKEXCEPTION);
			e.printStackTrace();
		}
		return shareString;
	  }


	/**
	 * Status 1 flattens the first element of the userdetail array and the first element of the sos
	 * array into one string map. Status 2 or any other code returns null. Every listed key is read
	 * with getString, so a single missing key fails the whole parse, shows a toast and returns
	 * null.
	 */
	public static Map<String,String> parseHttpStringMapData(Activity context, String result){

		JSONTokener jsonTokener=new JSONTokener(result);
		Map<String,String> datamap=new HashMap<String, String>();
		try {
			JSONObject jo=(JSONObject) jsonTokener.nextValue();
			int status=jo.getInt("statusCode");
			if (status==1) {
				JSONArray  jsonarruser = jo.getJSONArray("userdetail");
				Log.i("userdetail", jsonarruser.toString());
				JSONObject objectuser = jsonarruser.getJSONObject(0);
				datamap.put("hand", objectuser.getString("hand"));
				datamap.put("height", objectuser.getString("height"));
				datamap.put("weight", objectuser.getString("weight"));
				datamap.put("weightcom", objectuser.getString("weightcom"));
				datamap.put("heightcom", objectuser.getString("heightcom"));

				JSONArray  jsonarrsos = jo.getJSONArray("sos");
				Log.i("sos", jsonarrsos.toString());
				JSONObject objectsos = jsonarrsos.getJSONObject(0);

				datamap.put("sosUserName2", objectsos.getString("sosUserName2"));
				datamap.put("sosUserName1", objectsos.getString("sosUserName1"));
				datamap.put("sosUserName3", objectsos.getString("sosUserName3"));
				datamap.put("sosPhoneNumber1", objectsos.getString("sosPhoneNumber1"));
				datamap.put("sosPhoneNumber2", objectsos.getString("sosPhoneNumber2"));
				datamap.put("sosPhoneNumber3", objectsos.getString("sosPhoneNumber3"));
			}else if (status==2) {
				datamap=null;
			}
			else {
				datamap=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UIToastUtil.setToast(context, NETWORKEXCEPTION);
			e.printStackTrace();
			datamap=null;
		}
		return datamap;
	  }

	/**
	 * Reads info as a long and returns it under id beside statusCode. On failure a toast is shown
	 * and null is returned.
	 */
	public static Map<String,Object> parseHttpSingleData(Activity context, String result){
		JSONTokener tokener=new JSONTokener(result);
		Map<String,Object> map = null;
		try {
			JSONObject jo=(JSONObject) tokener.nextValue();
			int statusCode=jo.getInt("statusCode");
			long id=jo.getLong("info");
			map = new HashMap<String, Object>();
			map.put("statusCode",statusCode);
			map.put("id", id);
		}catch (JSONException e) {
			UIToastUtil.setToast(context, NETWORKEXCEPTION);
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 解析包含单个对象或null的httpresponse
	 * @param ins
	 * @param clazz
	 * @return
	 */
	public static <T> T parseBeanHttpResponse(InputStream ins, Class<T> clazz) {

		// Jackson's path returns a missing node rather than null, and getIntValue gives 0 for it,
		// so a response without statusCode takes the 0 branch. Only status 1 with a non-null clazz
		// maps the content field. Every other case, and any read error, returns null.
		JsonNode rootNode;
		T clazzResult = null;
		try {
			rootNode = objectMapper.readTree(ins);
			JsonNode statusNode = rootNode.path("statusCode");
			if (statusNode.getIntValue() == 0) {

			} else if (statusNode.getIntValue() == 1) {
				if (clazz != null)
					clazzResult = objectMapper.readValue(rootNode.path("content"), clazz);

			}
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clazzResult;
	}

	/**
	 * 解析包含多个对象或null的httpresponse
	 * 
	 * @param ins
	 * @param typeReference
	 *            (new TypeReference<List<T>>(){} ) 如果为空,返回值为null
	 * @return
	 */
	public static <T> List<T> parseBeanListHttpResponse(InputStream ins, TypeReference<T> typeReference) {

		// Uses the same status rules as parseBeanHttpResponse, mapping content through
		// typeReference and casting the result to List. A null typeReference, a status other than
		// 1 or a read error gives null.
		JsonNode rootNode;
		try {
			rootNode = objectMapper.readTree(ins);
			JsonNode statusNode = rootNode.path("statusCode");
			if (statusNode.getIntValue() == 0) {

			} else if (statusNode.getIntValue() == 1) {
				if (typeReference != null)
					return (List) objectMapper.readValue(rootNode.path("content"), typeReference);

			}
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the statusCode of the streamed object: 0 when the field is absent or not numeric,
	 * and -1 when the stream cannot be read or parsed.
	 */
	public static int parseStrHttpResponse(InputStream ins) {
		JsonNode rootNode;
		try {
			rootNode = objectMapper.readTree(ins);
			Log.i("intvalue", rootNode.getIntValue() + "");
			JsonNode statusNode = rootNode.path("statusCode");
			Log.i("intvalue", statusNode.getIntValue() + "");
			return statusNode.getIntValue();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Unlike the other string parsers, this one lets JSONException propagate when statusCode is
	 * missing.
	 */
	public static int parseStrHttpResponse(String result) throws JSONException {
		JSONTokener jsonTokener=new JSONTokener(result);
		int value=((JSONObject)jsonTokener.nextValue()).getInt("statusCode");
		System.out.println("parseStrHttpResponse value:"+value);
		return value;
	}

	/**
	 * Requires info to be a number as well as statusCode, and either one missing throws
	 * JSONException. Only statusCode is returned; the id is just logged.
	 */
	public static int parseRegisterStrHttpResponse(String result) throws JSONException {
		JSONTokener jsonTokener=new JSONTokener(result);
		JSONObject jo=(JSONObject) jsonTokener.nextValue();
		int value=jo.getInt("statusCode");
		long id=jo.getLong("info");
		Log.i("JsonUtil parseRegisterStrHttpResponse",""+id);
		System.out.println("parseRegisterStrHttpResponse value:"+value+id);
		return value;
	}

	/**
	 * info must be an array, or JSONException propagates. A mapping failure inside deserialize
	 * returns null rather than throwing.
	 */
	public static <T> T parseTypeReferenceHttpResponse(String result,
			TypeReference<T> typeRef) throws JSONException {
		JSONTokener jsonTokener=new JSONTokener(result);
		String clazzJson=((JSONObject)jsonTokener.nextValue()).getJSONArray("info").toString();
		return JsonUtilDeserialize.deserialize(clazzJson,typeRef);
	}

	/**
	 * info must be an array, or JSONException propagates, and its text is mapped to clazz. A
	 * mapping failure returns null.
	 */
	public static <T> T parseClazzHttpResponse(String result,
			Class<T> clazz) throws JSONException {
		JSONTokener jsonTokener=new JSONTokener(result);
		String clazzJson=((JSONObject)jsonTokener.nextValue()).getJSONArray("info").toString();
		return JsonUtilDeserialize.deserialize(clazzJson,clazz);
	}
	
	/**
	 * Maps the whole string to clazz with a new Gson instance on each call, so Gson's field rules
	 * apply and no status wrapper is unwrapped.
	 */
	public static <T> T parseOneDay(String Jsonresult,Class<T> clazz){
		Gson gson=new Gson();
		T fromJson = gson.fromJson(Jsonresult, clazz);
		  return fromJson;
	  }

	//判断是星期几(pTime为表示时间字符串,如：2012-03-15)
	public static int dayForWeek(String pTime) throws Exception {
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives Sunday 0 through
		// Saturday 6; a Thursday, Calendar value 5, returns 4. Text that does not match yyyy-MM-dd
		// makes parse throw ParseException to the caller.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		return c.get(Calendar.DAY_OF_WEEK)-1;
	}

}
