/*
 * Shows one chat conversation, identified by the token passed in the starting intent, and lets the
 * agent send messages and close the chat through a remote endpoint. A Handler runs the activity
 * every five seconds. Each run, when the on flag is set, calls ReceiveMessage with LastMessageId
 * so that only newer messages are appended to the users list behind the ListView. Network calls
 * run on worker threads, and every change to users and the adapter is made back on the UI thread.
 * The on flag is cleared while the message field has focus and in onPause and onStop, which pauses
 * polling without stopping the loop.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChat extends Activity implements Runnable {

	// Declarando os botões e textos
	Button addButton;
	Button voltar;
	Button finalizar;
	EditText addField;
	String text;
	private ListView listView;
	TextView tvListChat;
	private Handler handler;
	private boolean on;
	private String username;
	private String token;
	/**
	 * True until the first successful receive. That first response fills the list with messages
	 * from both sides, and later responses add only client messages.
	 */
	private boolean mostraListaPrimeiraVez = true;
	private String LastMessageSendByButton;
	private static String KEY_SUCCESS = "success";
	Button EncerrarChamadoButton;
	String usernamelogin = null;
	ArrayList<UserRecord> users = new ArrayList<UserRecord>();
	private ArrayAdapter<UserRecord> adapter = null;
	private int QtdItemsLista = 0;
	/**
	 * Highest message id handled so far, sent as messageid in each receive request; it is 0 before
	 * the first response.
	 */
	private int LastMessageId = 0;
	private int numChatsComStado2 = 0;


	/**
	 * setPackage limits this action-only intent to this app's package, which startService requires
	 * for service intents on Android 5.0 and later.
	 */
	Intent it = new Intent("SERVICE_CHECK_VISITORS_ONLINE").setPackage("com.nordedor.webchat");
	Intent it2 = new Intent("SERVICE_CHECK_MYONGOING_CHATS").setPackage("com.nordedor.webchat");

	/**
	 * One chat line as shown by UserItemAdapter: username gets the sender label "Cliente" or
	 * "Atendente", referer gets the message text, and token gets the local time formatted as
	 * HH:mm.
	 */
	public class UserRecord {
		public UserRecord(String _username, String _referer, String _token) {
			this.username = _username;
			this.referer = _referer;
			this.token = _token;

		}
		public String username = null;
		public String referer = null;
		public String token = null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listchat);

		final ProgressDialog dialogFinalizaChat = new ProgressDialog(this);
		dialogFinalizaChat.setMessage("Por favor, aguarde...");
		dialogFinalizaChat.setIndeterminate(true);
		// Cancelable, so the user can dismiss the spinner while the close request is still
		// running; the result of the request is handled either way.
		dialogFinalizaChat.setCancelable(true);

		startService(it);
		startService(it2);

		// Ligando os botões com os componentes

		addButton = (Button) findViewById(R.id.btnSend);
		voltar = (Button) findViewById(R.id.btnVoltar);
		finalizar = (Button) findViewById(R.id.btnFinalizar);
		addField = (EditText) findViewById(R.id.etMessage);
		listView = (ListView) findViewById(R.id.ListViewId);
		tvListChat = (TextView) findViewById(R.id.tvListChat);


		adapter = new UserItemAdapter(MessageChat.this, android.R.layout.simple_list_item_1, users);
		listView.setAdapter(adapter);



		Intent it_ListChat = getIntent();
		if(it_ListChat != null )
		{
			// The token identifies the chat in every request below; if the extra is absent it
			// stays null.
			token = it_ListChat.getStringExtra("TokenDoChat");
		}
		if(it_ListChat != null )
		{
			username = it_ListChat.getStringExtra("UsernameDoChat");
			if(username != null )
			{
				tvListChat.setText(username);
			}
		}

		Log.i("Antes do primeiro RM", ""+LastMessageId);
		// Fetches the conversation once before the polling loop starts; with LastMessageId at 0,
		// every returned entry counts as new.
		ReceiveMessage(LastMessageId);
		Log.i("Depois do primeiro RM", ""+LastMessageId);

		//*** THREAD PRINCIPAL ***//
		on = true;
		handler = new Handler();
		handler.post(this);


		Toast.makeText(getApplicationContext(), "Buscando mensagens no servidor...", 
				Toast.LENGTH_SHORT).show();


		// Typing suspends polling: run keeps rescheduling itself but skips the request while the
		// field has focus, and losing focus turns polling back on.
		addField.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus) {
					on = false;
				}
				if(!hasFocus) {
					on = true;
				}
			}
		}
				);

		// A click on a field that already has focus fires no focus change, so polling is also
		// switched off here.
		addField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				on = false;
				
			}
		});
		
		
		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Pegando os textos dos campos e armazenando
				// em seus Respectivos Strings
				LastMessageSendByButton = addField.getText().toString();
				final String mensagem = LastMessageSendByButton;

				String currentTimeString = new SimpleDateFormat("HH:mm").format(new java.util.Date());

				// The sent message is shown at once, with the agent label and the device's current
				// time, before the server replies. After the first load ReceiveMessage skips agent
				// messages, so it is not listed twice.
				users.add(new UserRecord("Atendente", LastMessageSendByButton, currentTimeString) );

				/**
				 * Runnable -> É como se fosse "Processos Background"
				 */
				Runnable r = new Runnable() {
					public void run() {
						SendMessage(mensagem);
					}
				};


				// Threads -> Jogando o Runnable para execução no Thread (linha de execução)
				new Thread(r).start();


				// Exibir a lista como está atualmente
				addField.setText("");
				adapter.notifyDataSetChanged();
				// Keeps the count in step with the local append; the next successful receive
				// overwrites it with the server's array length.
				QtdItemsLista = QtdItemsLista + 1;
				// Clearing focus also fires the focus listener, which sets on to true, so polling
				// resumes after a send.
				addField.clearFocus();
				on = true;
				
				InputMethodManager imm = (InputMethodManager) MessageChat.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addField.getWindowToken(), 0);
			}
		});

		voltar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		finalizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MessageChat.this);
				builder.setMessage("Deseja finalizar este atendimento?").setCancelable(false)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogFinalizaChat.show();

						// finalizaAtendimento blocks on the network, so it runs off the main
						// thread. finish and the toast are posted back with runOnUiThread because
						// they touch the UI.
						new Thread(new Runnable() {
							public void run() {
								final boolean finalizado = finalizaAtendimento();
								dialogFinalizaChat.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										if (finalizado) {
											finish();
										} else {
											Toast.makeText(MessageChat.this, "Não foi possível finalizar o atendimento.", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}).start();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();
			}
		});


	} // FIM DO ONCREATE

	/**
	 * Asks the server to close the chat, sending tag finaliza and the chat token. Returns true
	 * only when the response's success field parses to 1; a JSONException is logged and gives
	 * false. Called from a worker thread.
	 */
	protected boolean finalizaAtendimento() {
		/***************************************

			RECUPERAÇÃO DO GLOBAL_VAR_USER_SITE_ID 
			CASO A APLICAÇÃO SEJA FECHADA E DELETE 
			A APLICAÇÃO DA MEMÓRIA.

		 ****************************************/
		if(NordeDorWebChatActivity.GlobalVarSiteId == null) {
			// The site id is read from the local store only when the static copy is null, and the
			// result is written back to the static field for later calls.
			UserInfoDataSource datasource = new UserInfoDataSource(this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//PEGAR O IP DO CONFIGURATION CASO PRECISE ATUALIZAR ESTA URL
		final  String URL = "https://www.chat-host.example/wc/"+NordeDorWebChatActivity.GlobalVarSiteId+"/android/apiphp/finalizaAtendimento.php";

		JSONObject json;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("tag", "finaliza"));
		params.add(new BasicNameValuePair("token", token));

		json = new JSONParser().getJSONFromUrl(URL,params);

		try {  
			if(json.getString(KEY_SUCCESS) != null) {  
				String res = json.getString(KEY_SUCCESS);
				return Integer.parseInt(res) == 1;
			}
		} catch (JSONException e) {  
			Log.e("log_tag", "Error parsing data " + e.toString());  
		}  
		return false;
	}

	/**
	 * Posts one message with tag send, the agent id from NordeDorWebChatActivity.usernamelogin,
	 * the chat token and the text. It runs on a worker thread, so the failure toast is posted with
	 * runOnUiThread. A success value other than 1 and a JSONException both show the same toast,
	 * and the message already appended to the list stays there.
	 */
	protected void SendMessage(String mensagem) {
		/***************************************

			RECUPERAÇÃO DO GLOBAL_VAR_USER_SITE_ID 
			CASO A APLICAÇÃO SEJA FECHADA E DELETE 
			A APLICAÇÃO DA MEMÓRIA.

		 ****************************************/
		if(NordeDorWebChatActivity.GlobalVarSiteId == null) {
			UserInfoDataSource datasource = new UserInfoDataSource(this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//PEGAR O IP DO CONFIGURATION CASO PRECISE ATUALIZAR ESTA URL
		final  String TrocaDeMensagensURL = "https://www.chat-host.example/wc/"+NordeDorWebChatActivity.GlobalVarSiteId+"/android/apiphp/trocademensagem.php";

		JSONObject json;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("tag", "send"));
		params.add(new BasicNameValuePair("agentid", NordeDorWebChatActivity.usernamelogin));
		params.add(new BasicNameValuePair("token", token)); 
		params.add(new BasicNameValuePair("msg", mensagem));

		json = new JSONParser().getJSONFromUrl(TrocaDeMensagensURL,params);

		try {  
			if(json.getString(KEY_SUCCESS) != null) {  
				String res = json.getString(KEY_SUCCESS);
				int success = Integer.parseInt(res);
				// Falha ao enviar: avisa na thread da interface
				if(success != 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MessageChat.this, "Não foi possível enviar a mensagem ao servidor.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		} catch (JSONException e) {  
			Log.e("log_tag", "Error parsing data " + e.toString());  
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MessageChat.this, "Não foi possível enviar a mensagem ao servidor.", Toast.LENGTH_LONG).show();
				}
			});
		}  

	}

	/**
	 * Requests the chat's messages with tag receive and the given id. The fetch runs on a new
	 * thread and the reply is handled on the UI thread, while the URL and params are built on the
	 * caller's thread before the worker starts.
	 */
	protected void ReceiveMessage(int MessageId) {
		/***************************************

			RECUPERAÇÃO DO GLOBAL_VAR_USER_SITE_ID 
			CASO A APLICAÇÃO SEJA FECHADA E DELETE 
			A APLICAÇÃO DA MEMÓRIA.

		 ****************************************/
		if(NordeDorWebChatActivity.GlobalVarSiteId == null) {
			UserInfoDataSource datasource = new UserInfoDataSource(this);
			datasource.open();
			NordeDorWebChatActivity.GlobalVarSiteId = datasource.getSiteId();
			datasource.close();
		}

		//PEGAR O IP DO CONFIGURATION CASO PRECISE ATUALIZAR ESTA URL
		final  String TrocaDeMensagensURL = "https://www.chat-host.example/wc/"+NordeDorWebChatActivity.GlobalVarSiteId+"/android/apiphp/trocademensagem.php";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("tag", "receive"));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("messageid", String.valueOf(MessageId))); 
		// A requisição roda fora da thread principal; a resposta é lida na thread da interface
		new Thread(new Runnable() {
			public void run() {
				final JSONObject json = new JSONParser().getJSONFromUrl(TrocaDeMensagensURL,params);
				// Parsing and list changes are posted to the UI thread, so users and the adapter
				// are only changed there.
				runOnUiThread(new Runnable() {
					public void run() {
						try {  
							if(json.getString(KEY_SUCCESS) != null) {  
								String res = json.getString(KEY_SUCCESS);
								int success = Integer.parseInt(res);
								if(success==1) {


									final JSONArray conversa = json.getJSONArray("conversa");


									// First load: each entry whose id is above LastMessageId is
									// added, agentId 0 as "Cliente" and any other as "Atendente",
									// and LastMessageId takes each entry's id in turn, ending at
									// the last one. For example, starting from 0 with entries 3
									// and 5, both are added and LastMessageId ends at 5.
									if (mostraListaPrimeiraVez == true) 
									{
										for(int i=0; i < conversa.length(); i++){
											JSONObject e = conversa.getJSONObject(i);
											Log.i("Loop MS dentro do RM MESSAGE ID", ""+LastMessageId);
											if(LastMessageId < e.getInt("messageid")) {

												String currentTimeString = new SimpleDateFormat("HH:mm").format(new java.util.Date());

												if(e.getInt("agentId") == 0) {
													users.add(new UserRecord("Cliente", e.getString("tmessage"), currentTimeString));
												}
												else {
													users.add(new UserRecord("Atendente", e.getString("tmessage"), currentTimeString));
												}
											}
											LastMessageId = e.getInt("messageid");
											Log.i("Loop MS dentro do RM", ""+e.getInt("messageid"));
										}
										mostraListaPrimeiraVez  = false;
										Log.i("Passei no primeiro if", "");
										adapter.notifyDataSetChanged();

									} else {

										Log.i("Passei no segundo if", "PASSEI NO IF");
										Log.i("VAR QTD ITEMS LISTA", " " + QtdItemsLista);
										Log.i("QTD online", " " + (QtdItemsLista+conversa.length()));

										// This holds whenever the array has at least one entry; an
										// empty array skips both the loop and the refresh.
										if (QtdItemsLista < (QtdItemsLista+conversa.length())) {


											// Later polls add only entries that are newer than
											// LastMessageId and have agentId 0, because the send
											// button already appended the agent's messages.
											// LastMessageId still advances for every newer entry.
											// For example, from 5 with entries 5, 6 (agentId 0)
											// and 7 (agentId 2), only 6 is added and LastMessageId
											// becomes 7.
											for(int i=0; i < conversa.length(); i++){
												JSONObject e = conversa.getJSONObject(i);
												if(LastMessageId < e.getInt("messageid")) {

													String currentTimeString = new SimpleDateFormat("HH:mm").format(new java.util.Date());

													if(e.getInt("agentId") == 0) {
														users.add(new UserRecord("Cliente", e.getString("tmessage"), currentTimeString));}
													LastMessageId = e.getInt("messageid");
												}
											}
											Log.i("Message ID depois do FOR", ""+LastMessageId);
											adapter.notifyDataSetChanged();
										}
									} 
									// Stores the size of the latest array, replacing any count
									// added by sends.
									QtdItemsLista = conversa.length();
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

	@Override
	public void run() {
		if (on) {
			Log.i("Rodando RUN do CHAT", "rodando...");
			ReceiveMessage(LastMessageId);
		}
		handler.postDelayed(this, 5000);
	}

	@Override
	protected void onPause() {
		// Clearing on stops requests while the activity is hidden; the static ativo flags are
		// cleared along with it.
		CheckIfExistsVisitorsOnlineWaiting.ativo = false;
		CheckMyOnGoingChats.ativo = false;
		on = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		CheckIfExistsVisitorsOnlineWaiting.ativo = false;
		CheckMyOnGoingChats.ativo = false;
		on = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		on = true;
		CheckIfExistsVisitorsOnlineWaiting.ativo = true;
		CheckMyOnGoingChats.ativo = true;
		// onCreate already posted run, so pending callbacks are removed before posting to keep a
		// single five-second loop.
		handler.removeCallbacks(this);
		handler.post(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		on = true;
		CheckIfExistsVisitorsOnlineWaiting.ativo = true;
		CheckMyOnGoingChats.ativo = true;
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		on = false;
		// Removing the callback is what ends the polling loop, since run reschedules itself every
		// time.
		handler.removeCallbacks(this);
	}

	/**
	 * Renders users into rows of itemmessaginglist, reusing convertView when the list passes one
	 * in.
	 */
	public class UserItemAdapter extends ArrayAdapter<UserRecord> { 

		private ArrayList<UserRecord> users;

		AlertDialog.Builder builder = new AlertDialog.Builder(MessageChat.this);

		public UserItemAdapter(Context context, int textViewResourceId, ArrayList<UserRecord> users) {
			super(context, textViewResourceId, users);
			this.users = users;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {

				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.itemmessaginglist, null); 
			}

			// Rows alternate between the two colours by position parity: position 3 gives 3 % 2 =
			// 1, the second colour.
			final int[] colors = new int[] { Color.parseColor("#FFFFFF"), Color.parseColor("#ebebeb") };
			final int colorPos = position % colors.length;
			v.setBackgroundColor(colors[colorPos]);

			final UserRecord user = users.get(position);
			if (user != null) {

				TextView username = (TextView) v.findViewById(R.id.username);
				TextView referer = (TextView) v.findViewById(R.id.referer);
				TextView hora = (TextView) v.findViewById(R.id.hora);


				if (username != null) {

					username.setText(user.username);

				}  
				if (referer != null) {

					referer.setText(user.referer);

				} 
				// hora shows the token field, which holds the HH:mm time set when the record was
				// created.
				if (hora != null) {

					hora.setText(user.token);

				} 
			}
			return v;
		}
	}
}
