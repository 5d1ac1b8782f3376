/*
 * Turns a saved, URL-style event string into an outgoing body of the form
 * AppId=...&Params=<json>&md5=<hash>. The constructor runs parse, which walks numbered
 * name/type/value triples and sorts the values into string, integer and double maps by type. It
 * then adds a default user id and the current client time, and writes the maps out as grouped JSON
 * arrays. Failures set the error flag instead of throwing, and event is only assigned on success.
 * Static helpers hash text and pull AppId and Params back out of a built event.
 */
package play.war.backoffice.utilities;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ConvertSavedEventForSend
{
	private String event;
	/**
	 * Keys are JSON-escaped names and values are kept as text. A repeated name keeps its last
	 * value.
	 */
	private HashMap<String, String> mapDouble, mapString, mapLong;
	/**
	 * Set by parse or convertForJson and never cleared.
	 */
	private boolean error;
	
	public String getEvent()
	{
		return event;
	}
	
	public boolean isError()
	{
		return error;
	}
	
	/**
	 * Read getEvent only when isError is false; it stays null when the parse fails.
	 */
	public ConvertSavedEventForSend(String saved_string, String defaultUserId)
	{
		mapDouble = new HashMap<String, String>();
		mapString = new HashMap<String, String>();
		mapLong   = new HashMap<String, String>();
		parse(saved_string, defaultUserId);
	}
	
	// Saved string format: p1name=...&p1type=...&p1value=...&p2name=...
	private void parse(String eventString, String defaultUserId)
	{
		try
		{
			String appId = null;
			
			int last_index = 0;
			int index = 1;
			// The index cap bounds the number of triples read. Each triple's markers are searched
			// from the start of the current triple.
			while (last_index < eventString.length() && index < 10000)
			{
				String name_marker = "p" + index + "name=";
				String type_marker = "&p" + index + "type=";
				String value_marker = "&p" + index + "value=";
				int last_name_index  = eventString.indexOf(name_marker, last_index);
				if (last_name_index < 0)
				{
					error = true;
					return;
				}
				int last_type_index  = eventString.indexOf(type_marker, last_index);
				if (last_type_index < 0)
				{
					error = true;
					return;
				}
				int last_value_index = eventString.indexOf(value_marker, last_index);
				if (last_value_index < 0)
				{
					error = true;
					return;
				}
				index += 1;
				// A value runs up to the next triple's name marker, or to the end of the string.
				// For example, in "p1name=a&p1type=String&p1value=x&p2name=..." the value of p1 is
				// "x".
				last_index = eventString.indexOf("&p" + index + "name=");
				if (last_index == -1)
					last_index = eventString.length();
				String p_name = eventString.substring(last_name_index + name_marker.length(), last_type_index);
				String p_type = eventString.substring(last_type_index + type_marker.length(), last_value_index);
				String p_value = eventString.substring(last_value_index + value_marker.length(), last_index);
				
				// The bo_AppId triple is taken out of the JSON and becomes the AppId prefix.
				// Without it the event fails at the appId check below.
				if (p_name.equals("bo_AppId"))
				{
					appId = p_value;
				}
				else
				{
					p_name = convertForJson(p_name);
					
					if (p_type.equals("String"))
					{
						p_value = convertForJson(p_value);
						mapString.put(p_name, p_value);
					}
					else if (p_type.equals("Integer"))
					{
						// Integer-typed values are stored in mapLong and emitted under "i". Any
						// other type string is dropped silently.
						mapLong.put(p_name, p_value);
					}
					else if (p_type.equals("Double"))
					{
						mapDouble.put(p_name, p_value);
					}
				}
			}
			
			// A missing or empty bo_GameUserId is replaced with defaultUserId.
			if (mapString.containsKey("bo_GameUserId"))
			{
				String bo_game_user_id = mapString.get("bo_GameUserId");
				if (bo_game_user_id == null || bo_game_user_id.isEmpty())
				{
					mapString.put("bo_GameUserId", defaultUserId);
				}
			}
			else
			{
				mapString.put("bo_GameUserId", defaultUserId);
			}
			
			// Seconds since the epoch, which replaces any saved bo_ClientTime.
			Integer clientTime = (int) (System.currentTimeMillis() / 1000);
			mapLong.put("bo_ClientTime", clientTime.toString());
			
			// When no bo_AppId triple was seen, the event is marked as failed and stays null.
			if (appId == null)
			{
				error = true;
				return;
			}
			
			StringBuilder json = new StringBuilder();
			json.append("{");
			
			// Each entry becomes its own one-key object, for example
			// {"s":[{"n":"v"}],"i":[{"bo_ClientTime":123}]}. Only strings are quoted; double and
			// integer values are written raw.
			if (mapString.size() > 0)
			{
				json.append("\"s\":[");
				for (Map.Entry<String, String> entry : mapString.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					
					if (key != null && value != null)
						json.append("{\"").append(key).append("\":").append("\"").append(value).append("\"").append("},");
				}
				json.deleteCharAt(json.length() - 1); // delete last ","
				json.append("],");
			}
			
			if (mapDouble.size() > 0)
			{
				json.append("\"d\":[");
				for (Map.Entry<String, String> entry : mapDouble.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					
					if (key != null && value != null)
						json.append("{\"").append(key).append("\":").append(value).append("},");
				}
				json.deleteCharAt(json.length() - 1); // delete last ","
				json.append("],");
			}
			
			if (mapLong.size() > 0)
			{
				json.append("\"i\":[");
				for (Map.Entry<String, String> entry : mapLong.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					
					if (key != null && value != null)
						json.append("{\"").append(key).append("\":").append(value).append("},");
				}
				json.deleteCharAt(json.length() - 1); // delete last ","
				json.append("],");
			}
			
			// Delete last ","
			json.deleteCharAt(json.length() - 1);
			
			json.append("}");
			
			// The hash is taken over the decoded JSON, while Params carries the URL-encoded names
			// and string values from convertForJson.
			String md5Str = URLDecoder.decode(json.toString(), "UTF-8");
			String md5 = ConvertSavedEventForSend.getMD5(md5Str);
			
			// The inserts produce AppId=<id>&Params=<json>&md5=<hash>.
			json.insert(0, "Params=");
			
			json.append("&");
			json.insert(0, "AppId=" + appId + "&");
			
			json.append("md5=").append(md5);
			
			event = json.toString();
		}
		catch (Exception exc)
		{
			error = true;
			Log.log("[ConvertSavedEventForSend][parse] Can't parse saved string. Error = " + exc.getMessage());
		}
	}
	
	/**
	 * Backslashes are doubled before quotes are escaped, so the added escape backslashes are not
	 * doubled again. For example, a"b becomes a\"b and is then encoded as a%5C%22b.
	 */
	private String convertForJson(String source)
	{
		String res = null;
		try
		{
			res = URLDecoder.decode(source);
			res = res.replace("\\", "\\\\");
			res = res.replace("\"", "\\\"");
			res = res.replace("\t", " ");
			res = res.replace("\n", " ");
			res = res.replace("\b", " ");
			res = res.replace("\f", " ");
			res = res.replace("\r", " ");
			res = URLEncoder.encode(res, "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			res =  "UnsupportedEncoding";
			// A value that can't be decoded fails the whole event.
			error = true;
		}
		return res;
	}
	
	public static String getMD5(String input)
	{ 
		try
	    { 
	        // getInstance() method is called with algorithm MD5 
	        MessageDigest md = MessageDigest.getInstance("MD5"); 
	  
	        // digest() method is called 
	        // to calculate message digest of the input string 
	        // returned as array of byte 
	        byte[] messageDigest = md.digest(input.getBytes()); 
	        
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; ++i)
	        {
            	// OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the low two,
            	// so byte 0x0a gives "0a".
            	sb.append(Integer.toHexString((messageDigest[i] & 0xFF) | 0x100).substring(1,3));
	        }
	        return sb.toString();
	    } 
	    catch (Exception e)
	    { 
	        // Returns a fixed marker string instead of throwing.
	        return "NoSuchAlgorithm"; 
	    } 
	}
	
	/**
	 * Expects AppId to come before "&Params=", as parse builds it. A missing marker makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public static String getAppIdFromEvent(String saved_string)
	{
		// saved_string === "AppId=" + AppId + "&" + "Params=" + json + "&" + "md5=" + md5;
		return saved_string.substring(saved_string.indexOf("AppId=") + "AppId=".length(), saved_string.indexOf("&Params="));
	}
	
	public static String getParamsFromEvent(String saved_string)
	{
		// saved_string === "AppId=" + AppId + "&" + "Params=" + json + "&" + "md5=" + md5;
		return saved_string.substring(saved_string.indexOf("Params=") + "Params=".length(), saved_string.indexOf("&md5="));
	}
	
}
