/*
 * Builds the Gson instance used by ApiLoader's converters and offers lenient field readers for
 * JsonObject. getJsonParser plugs in ResultParser for the target class, plus UserParser. Each
 * reader fetches the field's string form through getJson2String and converts it. Instead of
 * throwing, it returns a default when the key is missing, the value is not a primitive, or the
 * text does not parse.
 */
package app.gardetec.com.manager;

import app.gardetec.com.manager.modle.Result;
import app.gardetec.com.manager.modle.user.User;
import app.gardetec.com.manager.parser.ResultParser;
import app.gardetec.com.manager.parser.UserParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class JsonProcessor {


	public static Gson getJsonParser(Class cls){


		// Creates a new Gson per call with ResultParser tied to cls, so each API proxy decodes
		// Result for its own entity; dates Gson handles itself use this pattern with a literal Z.
		return new GsonBuilder ().registerTypeAdapter (Result.class,new ResultParser(cls)).setDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").registerTypeAdapter (User.class,new UserParser()).create ();

	}

	/**
	 * A missing key makes get return null so the call throws, and an object or array value makes
	 * getAsString throw; both cases end in the default.
	 */
	public static String getJson2String(JsonObject jsonObject,String key,String defaultValue){
		
		String result = defaultValue;
		try{
			
			result = jsonObject.get (key).getAsString ();
			
		}catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * Works the same way, with an empty string as the default.
	 */
	public static String getJson2String(JsonObject jsonObject,String key){
		
		String result = "";
		try{
			
			result = jsonObject.get (key).getAsString ();
			
		}catch(Exception e){
			
		}
		
		return result;
	}

	/**
	 * Any failure, including one element that is not a primitive, returns the entries read so far;
	 * a missing key or a non-array value gives an empty list.
	 */
	public static List<String> getJson2StringArray(JsonObject jsonObject,String key){
		
		List<String> result = new ArrayList<String> ();
		try{
			
			JsonArray jsonArray = jsonObject.get (key).getAsJsonArray ();


			for(int i = 0 ; i < jsonArray.size () ; i++){

				result.add (jsonArray.get (i).getAsString ());

			}

			
		}catch(Exception e){


		}
		
		return result;	
	}

	/**
	 * Parses the string form, so "12" gives 12, while a missing key (empty string), "3.5" or "abc"
	 * gives 0.
	 */
	public static Integer getJson2Integer(JsonObject jsonObject,String key){
		
		int result = 0;
		
		try{
			
			result = Integer.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	/**
	 * Works the same way, but those failures return defaultValue.
	 */
	public static Integer getJson2Integer(JsonObject jsonObject,String key,int defaultValue){
		
		int result = defaultValue;
		
		try{
			
			result = Integer.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}

	/**
	 * Follows the integer readers; text beyond the long range also falls back to 0.
	 */
	public static Long getJson2Long(JsonObject jsonObject,String key){
		
		long result = 0L;
		try{
			
			result = Long.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	public static Long getJson2Long(JsonObject jsonObject,String key,long defaultValue){
		
		long result = defaultValue;
		try{
			
			result = Long.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	/**
	 * Float parsing accepts both "3.5" and "12"; any failure gives 0.
	 */
	public static Float getJson2Float(JsonObject jsonObject,String key){
		
		float result = 0;
		try{
			
			result = Float.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	public static Float getJson2Float(JsonObject jsonObject,String key,float defaultValue){
		
		float result = defaultValue;
		try{
			
			result = Float.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	public static Double getJson2Double(JsonObject jsonObject,String key){
		
		double result = 0;
		try{
			
			result = Double.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}
	
	public static Double getJson2Double(JsonObject jsonObject,String key,double defaultValue){
		
		double result = defaultValue;
		try{
			
			result = Double.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			

		}
		return result;
		
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case, so a missing key or any
	 * other text gives false rather than an error.
	 */
	public static Boolean getJson2Boolean(JsonObject jsonObject,String key){
		
		boolean result = false;
		try{
			
			result = Boolean.valueOf (JsonProcessor.getJson2String (jsonObject,key));
			
		}catch(Exception e){
			
		}
		return result;
		
	}
	
	/**
	 * A missing key is replaced by the default's own text, so the default comes back, but a
	 * present value such as "yes" still gives false.
	 */
	public static Boolean getJson2Boolean(JsonObject jsonObject,String key,boolean defaultValue){
		
		boolean result = defaultValue;
		try{
			
			result = Boolean.valueOf (JsonProcessor.getJson2String (jsonObject,key,String.valueOf (defaultValue)));
			
		}catch(Exception e){
			
		}
		return result;
		
	}

	/**
	 * Parses the field with the ISO pattern in UTC; a missing or malformed value prints the stack
	 * trace and returns the current time.
	 */
	public static Date getJson2Date(JsonObject jsonObject,String key){
		
		Date result = new Date ();


		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


		try{
			
		
			String time = JsonProcessor.getJson2String (jsonObject,key);
			result = simpleDateFormat.parse(time);

		}catch(Exception e){

			e.printStackTrace();
			
		}
		
		
		return result;
	}

}
