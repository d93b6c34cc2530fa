/*
 * Holds the one Jackson ObjectMapper used for JSON mapping and wraps its read and write calls so
 * they never throw. The mapper is built lazily on the first getInstance call and set to skip JSON
 * properties that the target type lacks. Every serialize and deserialize overload goes through
 * getInstance, and JsonUtil takes the same instance for its tree parsing. The deserializers return
 * null, and serialize returns the writer's current text, when Jackson fails.
 */
package com.braveto.w22.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtilDeserialize {

    /**
     * Created once by getInstance and not replaced afterwards.
     */
    private static ObjectMapper objectMapper;

    /**
     * synchronized so that concurrent first callers cannot each build a mapper. The
     * unknown-property setting is applied before the new instance is returned.
     */
    public static synchronized ObjectMapper getInstance(){
        if(objectMapper==null){
            objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return objectMapper;
        }
        return objectMapper;
    }

    /**
     * Writes object into a StringWriter. On a generation, mapping or IO error the stack trace is
     * printed and whatever was written so far is returned.
     */
    public static String serialize( Object object ) {
        Writer write = new StringWriter();
        try {
    	getInstance().writeValue( write, object );
        } catch ( JsonGenerationException e ) {
            e.printStackTrace();
        } catch ( JsonMappingException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return write.toString();
    }

    /**解析函数，使用org-codehaus-jackson格式，不用谷歌的
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T deserialize( String json, Class<T> clazz ) {
    	// Any exception, including one from a malformed string, is caught and logged, which leaves
    	// null as the result.
    	T ret = null;
        try {
        	ret = getInstance().readValue( json, clazz );
        } catch ( Exception e ) {
            e.printStackTrace();
            Log.i(" Gson","JsonParseException when serialize object to json");
        }
        return ret;
    }

    /**
     * Same mapping as the two-argument class overload, with a different log tag on failure.
     */
    public static <T>T deserialize( Activity activity,String json, Class<T> clazz){
        T ret = null;
        try {
        	ret = getInstance().readValue( json, clazz );
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
		}
        return ret;
    }

    public static <T>T deserialize( Context activity,String json, Class<T> clazz){
        T ret = null;
        try {
        	ret = getInstance().readValue( json, clazz );
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
		}
        return ret;
    }

    /**
     * typeRef carries the full generic type, such as a List of a bean, which a Class object cannot
     * express. Failures are logged and printed, and null is returned.
     */
    public static <T> T deserialize( Activity activity,String json, TypeReference<T> typeRef) {
        T obj = null;
        try {
        	obj = (T) getInstance().readValue( json, typeRef );
        } catch (Exception e) {
        	Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
        	 e.printStackTrace();
         }
        return obj;
    }

    public static <T> T deserialize( Context activity,String json, TypeReference<T> typeRef) {
        T obj = null;
        try {
        	obj = (T) getInstance().readValue( json, typeRef );
        } catch (Exception e) {
        	Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
        	 e.printStackTrace();
         }
        return obj;
    }

    /**
     * A JsonParseException returns null without printing anything, while mapping and other IO
     * errors print a stack trace first.
     */
    public static <T> T deserialize( String json, TypeReference<T> typeRef ) {
        T obj = null;
        try {
        	obj = (T) getInstance().readValue( json, typeRef );
        } catch ( JsonParseException e ) {
        } catch ( JsonMappingException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return obj;
    }
}
