/*
 * Shows the visitors the server reports as waiting and lets the agent take one. ListNewVisitors
 * fetches the list on a worker thread and refills users on the main thread. run polls every 5000
 * ms and calls ListNewVisitors again whenever numvisitantesonline differs from the count kept by
 * CheckIfExistsVisitorsOnlineWaiting. Tapping a row asks for confirmation, then calls
 * AtenderCliente on a worker thread and, depending on its result, switches to tab 1 of
 * MainActivity's tab host or shows a notice. The on flag gates the loop: onPause and onStop clear
 * it, and onResume starts a single new one.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVisitors extends Activity implements Runnable {
	
	/**
	 * Key of the reply field whose value must parse to 1 before a reply is treated as successful.
	 */
	private static String KEY_SUCCESS = "success";

	private ListView listView;

	String text;
	private Handler handler;
	/**
	 * Gate for the run loop: a tick reposts itself only while this is true.
	 */
	private boolean on;
	/**
	 * Length of the last successful list reply; run overwrites it with the service's count before
	 * it refetches.
	 */
	private int numvisitantesonline;
	protected static boolean clienteSendoAtendido = false;

	/**
	 * Backing list shared with each UserItemAdapter created here; it is cleared and refilled in
	 * place.
	 */
	ArrayList<UserRecord> users = new ArrayList<UserRecord>();
	/**
	 * Intent for the visitor-polling service, limited to this package; onCreate and onResume both
	 * start it.
	 */
	Intent it = new Intent("SERVICE_CHECK_VISITORS_ONLINE").setPackage("com.nordedor.webchat");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listvisitors);


		/*
		 * Verifica se variável global siteID existe
		 */
		if (NordeDorWebChatActivity.GlobalVarSiteId == null) {
			// Loaded from local storage when the shared static is empty, because every request URL
			// is built from it.
			UserInfoDataSource datasource = new UserInfoDataSource(ListVisitors.this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListVisitors.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			// Returns at once; the rows arrive later on the main thread.
			ListNewVisitors();

			startService(it);
		}

		listView = (ListView) findViewById(R.id.ListViewId);
		listView.setAdapter(new UserItemAdapter(this, android.R.layout.simple_list_item_1, users));

		on = true;

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListVisitors.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			handler = new Handler();
			// onResume, which follows onCreate, removes this pending first tick and posts its own,
			// so only one loop runs.
			handler.post(ListVisitors.this);
		}

	}

	/**
	 * Asks listviewvisitors.php for visitors, sending only tag listnewvisitors. The reply is read
	 * on the main thread. Success 1 refills users from visitantes and sets numvisitantesonline to
	 * its length. Any other value empties the list and leaves the count unchanged. A JSONException
	 * is only logged, which keeps whatever rows were already added.
	 */
	protected void ListNewVisitors() {
		
		/*
		 * Verifica se a variavel global siteID existe
		 */
		if (NordeDorWebChatActivity.GlobalVarSiteId == null) {
			UserInfoDataSource datasource = new UserInfoDataSource(ListVisitors.this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//URLs
		String listviewvisitorsURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId
				+ "/android/apiphp/listviewvisitors.php";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Building Parameters
		params.add(new BasicNameValuePair("tag", "listnewvisitors"));

		// The request runs off the main thread; the reply is read on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// Blocking request, which is why it runs on this worker thread and not the main
				// one.
				final JSONObject json = new JSONParser().getJSONFromUrl(listviewvisitorsURL, params);
				runOnUiThread(new Runnable() {
					public void run() {
						try {

							if (json.getString(KEY_SUCCESS) != null) {
								String res = json.getString(KEY_SUCCESS);
								if (Integer.parseInt(res) == 1) {

									JSONArray visitantes = json.getJSONArray("visitantes");

									numvisitantesonline = visitantes.length();

									users.clear();

									listView = (ListView) findViewById(R.id.ListViewId);
									// The new adapter wraps users itself, so the rows added after
									// it is set are the ones shown.
									listView.setAdapter(new UserItemAdapter(ListVisitors.this, android.R.layout.simple_list_item_1, users));

									for (int i = 0; i < visitantes.length(); i++) {

										JSONObject e = visitantes.getJSONObject(i);

										users.add(new UserRecord(e.getString("userName"), e
												.getString("referer"), e.getString("ltoken")));

									}
								} else {

									users.clear();

									listView = (ListView) findViewById(R.id.ListViewId);
									listView.setAdapter(new UserItemAdapter(ListVisitors.this, android.R.layout.simple_list_item_1, users));

								}
							}
						} catch (JSONException e) {
							Log.e("log_tag", "Error parsing data " + e.toString());

						}
					}
				});
			}
		}).start();

	}

	/**
	 * Blocking network call, run from the confirmation dialog on a worker thread. If either the
	 * site id or the login name is missing, it reloads both from storage. It then posts the token
	 * together with the login name. It returns false when success parses to 1, true for any other
	 * value, and the initial false after a JSONException.
	 */
	protected boolean AtenderCliente(String token) {
		boolean sendoatendido = false;
		/*
		 * Verifica se a variavel global e usernamelogin existe
		 */
		if ((NordeDorWebChatActivity.GlobalVarSiteId == null)
				|| (NordeDorWebChatActivity.usernamelogin == null)) {
			UserInfoDataSource datasource = new UserInfoDataSource(ListVisitors.this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			NordeDorWebChatActivity.usernamelogin = datasource.getUserName();
			datasource.close();
		}

		//URLs
		String atenderclienteURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId
				+ "/android/apiphp/atendercliente.php";
		
		JSONObject json;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Building Parameters
		params.add(new BasicNameValuePair("tag", "atendercliente"));
		params.add(new BasicNameValuePair("usernamelogin", NordeDorWebChatActivity.usernamelogin));
		params.add(new BasicNameValuePair("token", token));

		json = new JSONParser().getJSONFromUrl(atenderclienteURL, params);

		try {

			if (json.getString(KEY_SUCCESS) != null) {
				String res = json.getString(KEY_SUCCESS);
				if (Integer.parseInt(res) == 1) {
					sendoatendido=false;
				} else {
					sendoatendido=true;
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());

		}
		return sendoatendido;
	}

	/**
	 * True when any network reported as WIFI or MOBILE is connected; networks with other type
	 * names are ignored.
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
	 * Polling tick on the main thread, repeated every 5000 ms while on is true. Example: the last
	 * reply held 2 visitors and the service now counts 3; the count becomes 3 and ListNewVisitors
	 * refetches, and that reply then sets the count to its own length.
	 */
	public void run() {

		if (on) {
			Log.i("NUMEROVISITANTEONLINE"," "+numvisitantesonline);
			Log.i("CHECKVISITORSONLINE"," "+CheckIfExistsVisitorsOnlineWaiting.numvisitantes);
			int check = CheckIfExistsVisitorsOnlineWaiting.numvisitantes;
			if (numvisitantesonline!=check) {	
				

				
				numvisitantesonline = CheckIfExistsVisitorsOnlineWaiting.numvisitantes;
				
			

				
				//Verifica a rede
				if (!haveNetworkConnection()) {
					Toast.makeText(this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();
					// Clearing on here still lets the repost below happen once; that next tick
					// then stops, and only onResume restarts the loop.
					on = false;
				}else {
					ListNewVisitors();
					
				}
			}
			// Reposted whether or not a fetch started.
			handler.postDelayed(this, 5000);
		}
	}

	@Override
	protected void onPause() {
		// Clearing on stops the loop at its next tick; the two service classes' ativo flags are
		// cleared along with it.
		CheckIfExistsVisitorsOnlineWaiting.ativo=false;
		CheckMyOnGoingChats.ativo = false;
		on = false;

		super.onPause();


	}

	@Override
	protected void onStop() {
		CheckIfExistsVisitorsOnlineWaiting.ativo=false;
		CheckMyOnGoingChats.ativo = false;
		on= false;

		super.onStop();
	}

	@Override
	protected void onResume() {

		// Restarts the service and a fresh polling loop, the only one, after onPause cleared on.
		startService(it);
		on= true;
		CheckIfExistsVisitorsOnlineWaiting.ativo=true;
		CheckMyOnGoingChats.ativo = true;
		// Removes any tick still queued on the old handler, so ticks from onCreate or an earlier
		// resume don't run beside the new loop.
		if (handler != null) handler.removeCallbacks(this);
		handler = new Handler();
		handler.post(this);

		Toast.makeText(ListVisitors.this.getApplicationContext(), "Atualizando a lista, aguarde...", Toast.LENGTH_SHORT).show();
		super.onResume();


	}

	@Override
	protected void onStart() {
		// Unlike onResume, this leaves on as it is; the loop is started from onResume.
		CheckIfExistsVisitorsOnlineWaiting.ativo=true;
		CheckMyOnGoingChats.ativo = true;

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A tick already queued sees on as false and stops without reposting.
		on=false;

	}

	/**
	 * One row of the list, holding the userName, referer and ltoken values from one reply entry.
	 */
	public class UserRecord {

		public String username;
		public String referer;
		public String token;

		public UserRecord(String username, String referer, String token) {
			this.username = username;
			this.referer = referer;
			this.token = token;

		}
	}

	/**
	 * View dos itens do ArrayList dentro da ListView
	 */
	public class UserItemAdapter extends ArrayAdapter<UserRecord> {

		/**
		 * The same list object the activity passes in, read by position in getView.
		 */
		private ArrayList<UserRecord> users;

		AlertDialog.Builder builder = new AlertDialog.Builder(ListVisitors.this);

		public UserItemAdapter(Context context, int textViewResourceId, ArrayList<UserRecord> users) {
			super(context, textViewResourceId, users);
			this.users = users;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			final ProgressDialog dialogFinalizaChat = new ProgressDialog(ListVisitors.this);
			dialogFinalizaChat.setMessage("Por favor, aguarde...");
			dialogFinalizaChat.setIndeterminate(true);
			dialogFinalizaChat.setCancelable(true);

			// Reuses the recycled row view when one is given, otherwise inflates itemvisitorlist;
			// any of the three TextViews missing from the row is left unset.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.itemvisitorlist, null);

			}

			final UserRecord user = users.get(position);

			if (user != null) {
				TextView username = (TextView) v.findViewById(R.id.username);
				TextView referer = (TextView) v.findViewById(R.id.referer);
				TextView token = (TextView) v.findViewById(R.id.token);
				if (username != null) {

					username.setText(user.username);

				}

				if (referer != null) {

					referer.setText("Local: " + user.referer);

				}
				if (token != null) {

					token.setText("Token: " + user.token);

				}

			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("############", "Items " + user.token);
					
					// There is one builder per adapter, so each tap replaces the message and
					// buttons left by the previous row before showing the dialog.
					builder.setMessage("Deseja incluir " + user.username + " na sua lista de atendimento?")
					.setCancelable(false)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
	
							// A false result covers both an accepted assignment and an unreadable
							// reply, and in either case the view switches to tab 1. The request runs
							// off the main thread.
							new Thread(new Runnable() {
								public void run() {
									// The worker thread blocks on the request; the result is then
									// read back on the main thread, because the tab host and the
									// Toast need it.
									final boolean sendoatendido = AtenderCliente(user.token);
									runOnUiThread(new Runnable() {
										public void run() {
											if (!sendoatendido) {
												MainActivity.tabHost.setCurrentTab(1);
											}else{
												Toast.makeText(ListVisitors.this.getApplicationContext(), "Este cliente já está sendo atendido. Em breve sairá da lista ChatCenter", Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}).start();
							
						}
					})
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						// Choosing Não does nothing beyond closing the dialog.
						public void onClick(DialogInterface dialog, int id) {
	
						}
	
					});
	
					builder.show();
				}
			});
			
			v.setOnTouchListener(new View.OnTouchListener() {
				
				 @Override
			     public boolean onTouch(View v, MotionEvent event) {
					 // Returns false so the touch is not consumed and the click listener still
					 // receives the tap.
					 v.setBackgroundColor(Color.WHITE);
			         return false;
			     }
			});

			return v;
}

	}
}
