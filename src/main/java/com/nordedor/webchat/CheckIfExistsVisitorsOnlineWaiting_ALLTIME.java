/*
 * Polls the same visitor-list endpoint as the other waiting-visitors service, without a
 * connectivity check, and records the number of waiting visitors in its own static numvisitantes.
 * onCreate sets the static ativo flag and starts a worker thread that repeats the request. The
 * loop runs until onDestroy or another class clears the flag, and the thread then stops the
 * service. A separate method builds and posts a sound-and-vibration notification that opens
 * MainActivity when tapped.
 */
package com.nordedor.webchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIfExistsVisitorsOnlineWaiting_ALLTIME extends Service implements Runnable {  
    private static final String CATEGORIA = "livro";
    /**
     * Volatile so that a write from another thread is seen by the worker loop. This flag is
     * separate from the one in CheckIfExistsVisitorsOnlineWaiting, so each service is started and
     * stopped on its own.
     */
    protected static volatile boolean ativo = false;
    protected int count;
    protected static int numvisitantes = 0;
    private static String KEY_SUCCESS = "success";
    
    
      
    @Override  
    public IBinder onBind(Intent i)  
    {  
        return null;  
    }  
  
    @Override  
    public void onCreate()  
    {  
        ativo = true;  
          
        // Como o serviço ( service ) roda na mesma thread da aplicação, 
        // devemos criar uma nova para que ele não interrompa / atrapalhe a aplicação. 
        new Thread(this).start();  
      }  
        
    @Override  
    public void onStart(Intent intent, int startId)  
    {  
    }  
  
    @Override  
    public void onDestroy()  
    {  
        ativo = false;  
    }  
      
    @Override  
    public void run()  
    {  
        // Each pass issues the request directly, with no network check in front of it.
        while (ativo)  
        {  
            Log.i(CATEGORIA, "Rodando ListNewVisitor all TIMEE");
            ListNewVisitors();
          
        }  
          
        Log.i(CATEGORIA, "FIM DO SERVICO ALL TIME.");  
          
        stopSelf(); 
    }  
   
    protected void ListNewVisitors() {
    	// The site id is loaded from the database only while the shared static is null, and then
    	// reused on later passes.
    	if(NordeDorWebChatActivity.GlobalVarSiteId==null)
    	{
    		UserInfoDataSource datasource = new UserInfoDataSource(this); 
    		datasource.open();
            NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
            datasource.close();
    	}
    	
    	String listviewvisitorsURL = "http://www.webchat-host.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId+"/android/apiphp/listviewvisitors.php";

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "listnewvisitors"));
    	JSONObject json = new JSONParser().getJSONFromUrl(listviewvisitorsURL,params);

    	try
        {
        	if(json.getString(KEY_SUCCESS)!= null) {
            	String res = json.getString(KEY_SUCCESS);
            	if(Integer.parseInt(res)==1) {
            		JSONArray visitantes = json.getJSONArray("visitantes");
            		// The log lines show the new array size next to the previously stored count
            		// before it is overwritten. For example, two visitors arriving after none log
            		// "ARRAY = 2" and then "N VISITANTES = 0".
            		if (visitantes.length()>0)
            		{
            			Log.i(CATEGORIA, "ARRAY = " + visitantes.length());
                		Log.i(CATEGORIA, "N VISITANTES = " + numvisitantes);
            		}
            		numvisitantes = visitantes.length();
            	}else{
            		// Any success value other than 1 means no visitors, so the count is reset. A
            		// JSONException leaves the count unchanged.
            		numvisitantes = 0;
            	}
            }
        	
    	}catch (JSONException e1) {         
          	Log.e("log_tag", "Error parsing data "+e1.toString());
        }
    	
    }
    
    
    
    /**
     * Builds a notification that auto-cancels when tapped, plays the default sound and vibrates.
     * It is posted under id 0, so each call replaces the previous one rather than adding another.
     */
    public void createNotification(View view) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification noti = new Notification(R.drawable.icon, "Visitante na Fila",
              System.currentTimeMillis());
        // hide the notification after its selected
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_SOUND;

        Intent intent = new Intent(this, MainActivity.class);
        // With request code 0 and flags 0, repeated calls get a matching PendingIntent for the
        // same MainActivity intent.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);
        noti.setLatestEventInfo(this, "Acme Chat | WebChat", "Visitante(s) aguardando atendimento.", activity);
        // The pattern alternates off and on times in milliseconds: wait 100, vibrate 250, wait
        // 100, vibrate 500.
        long[] vibrate = {100,250,100,500};
        noti.vibrate = vibrate;
        notificationManager.notify(0, noti); 

      }
    
    
}
