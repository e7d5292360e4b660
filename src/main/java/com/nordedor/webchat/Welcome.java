/*
 * Shows the welcome screen and keeps a UserInfoDataSource open while the activity is in the
 * foreground. It reopens the data source in onResume and closes it on pause and on stop. When
 * IsUserRegisterInDataBase is true, leaving the screen finishes the activity.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class Welcome  extends Activity{

 Button btnprosseguir;
 Button btnpushkey;
 TextView tvpushkey;
 String pushkey;
 private UserInfoDataSource datasource;
 Boolean IsUserRegisterInDataBase = false;
 public static final String AUTH = "authentication";

 @Override
 public void onCreate(Bundle savedInstanceState) {	        
	 super.onCreate(savedInstanceState);	
	 setContentView(R.layout.welcome);
	 btnpushkey = (Button) findViewById(R.id.btnPushKey);
	 btnprosseguir = (Button) findViewById(R.id.btnProsseguir);
	 tvpushkey = (TextView) findViewById(R.id.tvPushKey);
	    	
     ProgressDialog dialog = new ProgressDialog(Welcome.this);
     dialog.setTitle("Cadastrando sua Chave");
     dialog.setMessage("Por favor, aguarde...");
     dialog.setIndeterminate(true);
     dialog.setCancelable(true);
        
	 ProgressDialog dialogcheck = new ProgressDialog(Welcome.this);
     dialogcheck.setTitle("Web Chat");
     dialogcheck.setMessage("Checando cadastro...");
     dialogcheck.setIndeterminate(true);
     dialogcheck.setCancelable(true);
	
     // The data source is opened here and again in onResume, which runs right after onCreate, so
     // the database is fetched twice on start.
     datasource =  new UserInfoDataSource (this);     	     
     datasource.open();
        	
 }

 @Override
 protected void onResume() {
        datasource.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	datasource.close();
    	super.onPause();
    	// Finishing after super.onPause means a registered user who leaves this screen does not
    	// come back to it with the back button.
    	if(IsUserRegisterInDataBase)
    	{
    		super.finish();
    	}
    }
    
    @Override
    protected void onStop() {
    	datasource.close();
    	super.onStop();
    	if(IsUserRegisterInDataBase)
    	{
    		super.finish();
    	}
    }
}
