/*
 * Shows a login/logout screen whose visible button follows the static connected flag. Login and
 * logout run against the server on a background thread while a progress dialog is shown.
 * Credentials come from static fields in NordeDorWebChatActivity and are filled from the local
 * database when missing. The two polling services' ativo flags are cleared while this screen is
 * created or in front, and set again when it is paused. After each request, the UI thread swaps
 * the buttons to match the updated connected value.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends Activity {
	Button blogout,blogin;
	/**
	 * Static and initially true, so the screen starts with logout visible until a successful
	 * logout sets it false. The value is shared by every instance of this activity.
	 */
	protected static Boolean connected = true;
	private static String KEY_SUCCESS = "success";

    @Override
    public void onCreate(Bundle configuration) 
    {
        super.onCreate(configuration);
        setContentView(R.layout.configuration);
        // Clearing the flags makes any running polling loop exit on its next check and stop its
        // service.
        CheckIfExistsVisitorsOnlineWaiting.ativo = false;
        CheckMyOnGoingChats.ativo = false;
        final ProgressDialog dialogProgress = new ProgressDialog(this);
        dialogProgress.setMessage("Por favor, aguarde...");
        dialogProgress.setIndeterminate(true);
        dialogProgress.setCancelable(true);
        
        blogout = (Button) findViewById(R.id.btnLogout);
        blogin = (Button) findViewById(R.id.btnLogin);
        // Exactly one button is visible at a time. INVISIBLE keeps the hidden button's layout
        // space.
        if(connected)
        {
        	blogin.setVisibility(View.INVISIBLE);
        	blogout.setVisibility(View.VISIBLE);
        }else{
        	blogin.setVisibility(View.VISIBLE);
        	blogout.setVisibility(View.INVISIBLE);
        }
        
        blogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogProgress.show();
				new Thread(new Runnable() {
                    public void run() {
                    	doLogout();
                    	dialogProgress.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the UI thread because view visibility must be changed
                                // there. If logout failed, connected is unchanged and the same
                                // buttons stay shown.
                                blogin.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
				            	blogout.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
                            }
                        });
                    }
                }).start();
			}
		});
        
        blogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogProgress.show();
				// Without a connection no thread is started. The dialog is shown and dismissed at
				// once, and a toast explains why.
				if(!haveNetworkConnection()) 
				{
					Toast.makeText(v.getContext(),
							"Sem acesso a Internet!", Toast.LENGTH_LONG)
							.show();	
					dialogProgress.dismiss();
            	}else {
            		new Thread(new Runnable() {
	                    public void run() {
	                    	doLogin();
	                    	dialogProgress.dismiss();
		                        runOnUiThread(new Runnable() {
		                            public void run() {
		                            	blogin.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
		                            	blogout.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
		                            }
		                        });
	                    }
	                }).start();
            		
            	}
			}
		});
    }
    
    private void doLogin() 
    {
    	
    	// If either credential is missing, both are reloaded from the database, overwriting the
    	// one that was present.
    	if(NordeDorWebChatActivity.usernamelogin==null || NordeDorWebChatActivity.password==null ) 
    	{
    		UserInfoDataSource datasource = new UserInfoDataSource(this);
    		datasource.open();
            NordeDorWebChatActivity.usernamelogin = datasource.getUserName();
            NordeDorWebChatActivity.password = datasource.getPassword();
            datasource.close();
    	}
    	String login = NordeDorWebChatActivity.usernamelogin;
        String password = NordeDorWebChatActivity.password;
        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.loginUser(login, password);
        try {
    	    if(json.getString(KEY_SUCCESS) != null) {
    	        String res = json.getString(KEY_SUCCESS); 
    	        // connected becomes true only on success "1". Any other response leaves it
    	        // unchanged, so a failed login keeps the login button visible.
    	        if(Integer.parseInt(res) == 1){
    	        	connected = true;
    	        }
    	    }
    	} catch (JSONException e) {
    	    e.printStackTrace();
    	}
    }
    
    private void doLogout() 
    {
    	
    	// Logout needs only the user name, so the password is not loaded here.
    	if(NordeDorWebChatActivity.usernamelogin==null) 
    	{
    		UserInfoDataSource datasource = new UserInfoDataSource(this);
    		datasource.open();
            NordeDorWebChatActivity.usernamelogin = datasource.getUserName();
            datasource.close();
    	}
    	String login = NordeDorWebChatActivity.usernamelogin;
        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.logoutUser(login);
        try {
    	    if(json.getString(KEY_SUCCESS) != null) {
    	        String res = json.getString(KEY_SUCCESS); 
    	        // Success "1" clears connected; other values leave it as it was.
    	        if(Integer.parseInt(res) == 1){
    	        	connected = false;
    	        }
    	    }
    	} catch (JSONException e) {
    	    e.printStackTrace();
    	}
    }
    
    /**
     * Uses the same rule as the polling services: true if any Wi-Fi or mobile network reports
     * connected.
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

    @Override
    protected void onResume() {
		// Runs on every return to the foreground, including right after onCreate, so the polling
		// loops stay off while this screen is visible.
		CheckIfExistsVisitorsOnlineWaiting.ativo = false;
		CheckMyOnGoingChats.ativo = false;
		super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Setting the flags only changes the shared fields. A service whose loop has already
    	// exited does not resume until it is created again, and its onCreate sets the flag itself.
    	CheckIfExistsVisitorsOnlineWaiting.ativo = true;
        CheckMyOnGoingChats.ativo = true;
		super.onPause();
    }
    
    @Override
    protected void onStop() 
    {
    	super.onStop();
    }
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    
}
