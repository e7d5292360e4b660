/*
 * Polls the chat-list endpoint for the logged-in agent about once per second, while the static
 * ativo flag is true and a Wi-Fi or mobile network is connected. It stores how many entries come
 * back in the static numChatsIstate2. onCreate raises the flag and starts the worker thread, and
 * onDestroy or another class clears it to end the loop. When the loop ends, the thread closes its
 * data source and stops the service. The site id comes from the shared static in
 * NordeDorWebChatActivity, loaded from the database on first use.
 */
package com.nordedor.webchat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMyOnGoingChats extends Service implements Runnable {  
    private static final String CATEGORIA = "livro";
	private UserInfoDataSource datasource;
    /**
     * Volatile because Configuration and onDestroy write it from the main thread while the worker
     * reads it on each pass.
     */
    protected static volatile boolean ativo = false;
    protected int count;
    /**
     * Static, so the latest count outlives a service instance. It is left unchanged when the
     * response fails to parse.
     */
    protected static int numChatsIstate2 = 0;
    private static String KEY_SUCCESS = "success";
      
    @Override  
    public IBinder onBind(Intent i)  
    {  
        Log.i(CATEGORIA, "ExemploServico.onBind()");  
          
        return null;  
    }  
  
    @Override  
    public void onCreate()  
    {  
        Log.i(CATEGORIA, "ExemploServico.onCreate()");  
          
        ativo = true;  
          
        // Como o serviço ( service ) roda na mesma thread da aplicação, 
        // devemos criar uma nova para que ele não interrompa / atrapalhe a aplicação. 
        new Thread(this).start();  
      }  
        
    @Override  
    public void onStart(Intent intent, int startId)  
    {  
        Log.i(CATEGORIA, "ExemploServico.onStart()");  
    }  
  
    @Override  
    public void onDestroy()  
    {  
        ativo = false;  
          
        Log.i(CATEGORIA, "ExemploServico.onDestroy()");  
    }  
      
    @Override  
    public void run()  
    {  
        datasource = new UserInfoDataSource(this);
		datasource.open();
		// The data source opened just above stays open for as long as the loop runs and is closed
		// only after it exits.
		while (ativo)  
        {  
            Log.i(CATEGORIA, "Rodando ListNewVisitor");
            if (haveNetworkConnection()) 
            {
            	CheckMyUsersOnState2();
            }
            // The one-second sleep runs whether or not a request was made, so an offline device
            // also re-checks connectivity roughly once per second.
            aguardaUmSegundo();
        }  
          
        Log.i(CATEGORIA, "ExemploServico fim.");  
        datasource.close();
        stopSelf(); 
    }  
  
    
    /**
     * Returns true if any reported Wi-Fi or mobile network is connected; other network types do
     * not count.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
    
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))     
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
    
    /**
     * An interrupt only prints the stack trace and returns early. It does not clear ativo, so the
     * loop continues.
     */
    private void aguardaUmSegundo()  
    {  
        try  
        {  
            Thread.sleep(1000);  
        }  
        catch (InterruptedException e)  
        {  
            e.printStackTrace();  
        }  
    }
    
    
    protected void CheckMyUsersOnState2() {
    	// The database is consulted only when the shared site id is still null.
    	if(NordeDorWebChatActivity.GlobalVarSiteId==null)
    	{
    		UserInfoDataSource datasource = new UserInfoDataSource(this); 
    		datasource.open();
            NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
            datasource.close();
    	}
    	
    	String listviewchatURL = "http://www.webchat-host.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId+"/android/apiphp/listviewchat.php";

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "listChats"));
    	// Unlike the visitor poll, this request also carries the login name cached in
    	// NordeDorWebChatActivity as agentid.
    	params.add(new BasicNameValuePair("agentid", NordeDorWebChatActivity.usernamelogin));
    	JSONObject json = new JSONParser().getJSONFromUrl(listviewchatURL,params);

    	try
        {
        	if(json.getString(KEY_SUCCESS)!= null) {
            	String res = json.getString(KEY_SUCCESS);
            	// A success value of "1" stores the length of the visitantes array, so two entries
            	// give 2, and any other number stores 0. A JSONException is only logged.
            	if(Integer.parseInt(res)==1) {
            		JSONArray visitantes = json.getJSONArray("visitantes");
            		for (int i = 0; i < visitantes.length(); ++i) 
                    {
            			JSONObject rec = visitantes.getJSONObject(i);
                    }
            		numChatsIstate2 = visitantes.length();
            	}else{
            		numChatsIstate2= 0;
            	}
            }
        	
    	}catch (JSONException e1) {         
          	Log.e("log_tag", "Error parsing data "+e1.toString());
        }
    	
    }
    
    
}
