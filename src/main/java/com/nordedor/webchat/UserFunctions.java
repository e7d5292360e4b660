/*
 * Sends the login, push-key and logout requests to the chat service and hands back the JSON that
 * the shared JSONParser returns. Each request is a form of name/value pairs whose "tag" names the
 * action. Every call goes to a URL built from the site id held by NordeDorWebChatActivity.
 */
package com.nordedor.webchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	private JSONParser jsonParser;
	
    /**
     * These URLs are static, so they are built once when the class is first loaded; a site id set
     * on GlobalVarSiteId after that point does not change them.
     */
    private static String loginURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId + "/android/apiphp/index.php";
    private static String savePushKeyURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId + "/android/apiphp/savepushkey.php";
    private static String logoutURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId + "/android/apiphp/logout.php";
    
    private static String login_tag = "login";
    private static String savePushkey_tag = "savepushkey";
    private static String logout_tag = "logout";
    
	public UserFunctions(){
		jsonParser = new JSONParser();
	}
	/**
	 * The login and password go unchanged into the request body, and the result comes straight
	 * from getJSONFromUrl with no check here.
	 */
	public JSONObject loginUser(String login, String password){
    	// Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", login_tag));
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("password", password));
        JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
        return json;
    }
    /**
     * Sends the login together with the pushkey under the savepushkey tag. The reply is returned
     * as is.
     */
    public JSONObject savePushKey(String login, String pushkey){
    	// Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", savePushkey_tag));
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("pushkey", pushkey));
        JSONObject json = jsonParser.getJSONFromUrl(savePushKeyURL, params);
            return json;
   }
    /**
     * Only the tag and the login are sent, so the server decides from the login alone which
     * session to end.
     */
    public JSONObject logoutUser(String login){
    	// Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", logout_tag));
        params.add(new BasicNameValuePair("login", login));
        
    	JSONObject json = jsonParser.getJSONFromUrl(logoutURL, params);
            return json;
   }


}
