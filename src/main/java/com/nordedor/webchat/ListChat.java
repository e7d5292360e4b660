/*
 * Shows the chats the server lists for the logged-in agent and keeps that list current by polling.
 * onCreate makes sure the site id is loaded. It then fetches the list once on a worker thread
 * through CheckMyUsersOnState2 and hands the reply to AtualizaLista on the main thread through
 * AtualizaListaNaInterface. After that it starts two services and the run loop. run compares the
 * count from the last shown reply with a count kept by CheckMyOnGoingChats and refetches only when
 * they differ. The lifecycle methods share the on flag and the services' ativo flags: clearing on
 * stops the loop at its next tick, and onResume starts a single new one.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ListChat extends Activity implements Runnable {
	
	/**
	 * Key of the reply field whose value must parse to 1 before the visitantes array is read.
	 */
	private static String KEY_SUCCESS = "success";

	private ListView listView;

	/**
	 * Created and shown in onCreate and dismissed by the first fetch thread when its reply
	 * arrives; without a network no fetch starts and it stays up, cancelable by the user.
	 */
	protected ProgressDialog listaChatDialog;

	String text;
	private Handler handler;
	/**
	 * Gate for the run loop: a tick reposts itself only while this is true.
	 */
	private boolean on;
	/**
	 * Length of the last non-null reply shown by AtualizaLista; run compares it with
	 * CheckMyOnGoingChats.numChatsIstate2 to decide whether to refetch.
	 */
	private int numChatsComStado2;
	String usernamelogin = null;

	/**
	 * Static, so every instance of this activity shares it; the first fetch thread writes it.
	 */
	protected static JSONArray respostaCheckMyUsersOnState2;

	/**
	 * Backing list shared with every UserItemAdapter created here; AtualizaLista clears and
	 * refills it in place rather than replacing it.
	 */
	ArrayList<UserRecord> users = new ArrayList<UserRecord>();
	/**
	 * Intents for the two polling services, limited to this package by setPackage; onCreate and
	 * onResume both start them.
	 */
	Intent it = new Intent("SERVICE_CHECK_VISITORS_ONLINE").setPackage("com.nordedor.webchat");
	Intent it2 = new Intent("SERVICE_CHECK_MYONGOING_CHATS").setPackage("com.nordedor.webchat");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listvisitors);

		/*
		 * Verifica se variável global siteID existe
		 */
		if (NordeDorWebChatActivity.GlobalVarSiteId == null) {
			// Loaded once from local storage when the shared static is empty, because every
			// request URL is built from it.
			UserInfoDataSource datasource = new UserInfoDataSource(ListChat.this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		listaChatDialog = new ProgressDialog(this);
		listaChatDialog.setTitle("Por favor, aguarde...");
		listaChatDialog.setMessage("Estamos buscando os seus atendimentos");
		listaChatDialog.setIndeterminate(true);
		listaChatDialog.setCancelable(true);
		Toast.makeText(getApplicationContext(), "Acessando servidor...", Toast.LENGTH_SHORT).show();
		// Shown before the network check, so it appears even when no fetch follows.
		listaChatDialog.show();

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListChat.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			// The fetch runs off the main thread. It stores the reply in the static field, dismisses
			// the dialog and then shows the reply in the list on the main thread.
			new Thread(new Runnable() {
				public void run() {
					respostaCheckMyUsersOnState2 = CheckMyUsersOnState2();
					listaChatDialog.dismiss();
					AtualizaListaNaInterface(respostaCheckMyUsersOnState2);
				}
			}).start();
		}
		

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListChat.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			try {
				// This passes whatever the static field holds at this moment, until the fetch above
				// replaces it.
				AtualizaLista(respostaCheckMyUsersOnState2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		listView = (ListView) findViewById(R.id.ListViewId);
		// Binds another adapter over the same users list that AtualizaLista may have just bound,
		// so both show the same rows.
		listView.setAdapter(new UserItemAdapter(this, android.R.layout.simple_list_item_1, users));

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListChat.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			// Started here only with a network; onResume starts them again without that check.
			startService(it);
			startService(it2);
		}	

		on = true;

		//Verifica a rede
		if (!haveNetworkConnection()) {
			Toast.makeText(ListChat.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

		} else {
			// onResume, which follows onCreate, removes this pending first tick and posts its own,
			// so only one loop runs.
			handler = new Handler();
			handler.post(ListChat.this);
		}

	}

	/**
	 * Blocking network call, so both callers run it off the main thread. It posts tag listChats
	 * and the agent id from NordeDorWebChatActivity.usernamelogin, not from this class's
	 * usernamelogin field. It returns the visitantes array only when success parses to 1. Any
	 * other value, or a JSONException while reading the reply, gives null.
	 */
	protected JSONArray CheckMyUsersOnState2() {
		
		/*
		 * Verifica se a variavel globa siteID existe
		 */
		if (NordeDorWebChatActivity.GlobalVarSiteId == null) {
			UserInfoDataSource datasource = new UserInfoDataSource(ListChat.this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//URLs
		String listviewchatURL = "https://www.chatservice.example/wc/" + NordeDorWebChatActivity.GlobalVarSiteId
				+ "/android/apiphp/listviewchat.php";
		
		JSONObject json;
		
		JSONArray visitantes = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Building Parameters
		params.add(new BasicNameValuePair("tag", "listChats"));
		params.add(new BasicNameValuePair("agentid", NordeDorWebChatActivity.usernamelogin));

		json = new JSONParser().getJSONFromUrl(listviewchatURL, params);

		try {

			// org.json's getString throws for a missing key instead of returning null, so a reply
			// without success ends in the catch and the method returns null.
			if (json.getString(KEY_SUCCESS) != null) {
				String res = json.getString(KEY_SUCCESS);
				if (Integer.parseInt(res) == 1) {

					visitantes = json.getJSONArray("visitantes");
				} else {
					visitantes =null;
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());

		}

		return visitantes;

	}

	/**
	 * Must run on the main thread because it touches the ListView. A non-null array sets
	 * numChatsComStado2 to its length and adds one UserRecord per entry; for example, 3 entries
	 * give a count of 3 and 3 rows. Each entry needs userName, referer and ltoken; a missing key
	 * throws partway and leaves the rows added so far. Null only empties the list and keeps the
	 * previous count.
	 */
	public void AtualizaLista(JSONArray visitantes) throws JSONException {
		
		if (visitantes != null) {

			numChatsComStado2 = visitantes.length();

			users.clear();

			listView = (ListView) findViewById(R.id.ListViewId);
			// The new adapter wraps the same users list, so the records added below, after
			// setAdapter, are the ones it shows.
			listView.setAdapter(new UserItemAdapter(this, android.R.layout.simple_list_item_1, users));

			for (int i = 0; i < visitantes.length(); i++) {

				JSONObject e = visitantes.getJSONObject(i);

				users.add(new UserRecord(e.getString("userName"), e
						.getString("referer"), e.getString("ltoken")));

			}

		} else {

			users.clear();

			listView = (ListView) findViewById(R.id.ListViewId);
			listView.setAdapter(new UserItemAdapter(this, android.R.layout.simple_list_item_1, users));
		}


	}

	/**
	 * Shows visitantes with AtualizaLista on the main thread, from the threads that fetch it.
	 */
	private void AtualizaListaNaInterface(final JSONArray visitantes) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					AtualizaLista(visitantes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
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
	 * Polling tick on the main thread, repeated every 3000 ms while on is true. Example: after a
	 * reply with 2 chats the count is 2; if CheckMyOnGoingChats.numChatsIstate2 reads 3, a refetch
	 * starts, and its AtualizaLista sets the count to the new reply's length.
	 */
	public void run() {

		if (on) {
			Log.i("CHECK ON GOING CHATS"," "+CheckMyOnGoingChats.numChatsIstate2);
			int check = CheckMyOnGoingChats.numChatsIstate2;
			
			//Verifica se existe chat com status 2
			if (numChatsComStado2!=check) {

				Log.i("TROCOUUUUU", "TROCOOOOOOOOOOOOOOOOOOOOOOOUUUUU");
				// Until that refetch's AtualizaLista runs, the count holds
				// CheckIfExistsVisitorsOnlineWaiting.numvisitantes, and if the reply is null the
				// next tick compares that value.
				numChatsComStado2 = CheckIfExistsVisitorsOnlineWaiting.numvisitantes;
	
				//Verifica a rede
				if (!haveNetworkConnection()) {
					Toast.makeText(ListChat.this, "Sem acesso a Internet!", Toast.LENGTH_LONG).show();

				} else {
					// The fetch runs off the main thread; the list is updated on the main thread.
					new Thread(new Runnable() {
						public void run() {
							AtualizaListaNaInterface(CheckMyUsersOnState2());
						}
					}).start();
				}
			}
			// Reposted whether or not a refetch started, so the loop runs until on is cleared.
			handler.postDelayed(this, 3000);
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
		on = false;

		super.onStop();
	}

	@Override
	protected void onResume() {

		// Runs after onCreate on first start and again on every return to the foreground, so the
		// services and all flags are set each time.
		startService(it);
		startService(it2);
		on = true;
		CheckIfExistsVisitorsOnlineWaiting.ativo=true;
		CheckMyOnGoingChats.ativo = true;
		// Polling restarts here after onPause cleared on, as the only loop.
		if (handler != null) handler.removeCallbacks(this);
		handler = new Handler();
		handler.post(this);

		Toast.makeText(ListChat.this.getApplicationContext(), "Atualizando a lista,aguarde...", Toast.LENGTH_LONG).show();
		super.onResume();


	}

	@Override
	protected void onStart() {
		// Sets on ahead of onResume, which is where the loop itself is posted.
		on=true;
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

		AlertDialog.Builder builder = new AlertDialog.Builder(ListChat.this);

		public UserItemAdapter(Context context, int textViewResourceId,
				ArrayList<UserRecord> users) {
			super(context, textViewResourceId, users);
			this.users = users;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given, otherwise inflates itemchatlist; any
			// of the three TextViews missing from the row is simply left unset.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.itemchatlist, null);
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

			// A tap opens MessageChat with this position's token and username as extras, taken
			// from the record captured when the row was bound.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("############", "Items " + user.token);

					Toast.makeText(ListChat.this.getApplicationContext(), "Iniciando Chat...", Toast.LENGTH_LONG).show();

					Intent it_ListChat = new Intent(ListChat.this, MessageChat.class);


					it_ListChat.putExtra("TokenDoChat",user.token.toString());
					it_ListChat.putExtra("UsernameDoChat", user.username);

					startActivity(it_ListChat);

				}
			});
			
			v.setOnTouchListener(new View.OnTouchListener() {

		         @Override
		         public boolean onTouch(View v, MotionEvent event) {
		        	 // Returns false so the touch is not consumed and the click listener above
		        	 // still fires.
		        	 v.setBackgroundColor(Color.DKGRAY);
		                 return false;
		         }
		    });

			return v;
		}

	}
}
