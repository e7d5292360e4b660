/*
 * Login screen that either skips straight to the tabbed MainActivity when an agent is already
 * stored on the device, or lets the user type a site id, login and password and checks them with
 * UserFunctions.loginUser. The three public static fields hold the session, so it outlives this
 * activity. They are filled from storage on start-up, or from the form just before the request is
 * sent. The request runs on a background thread. Its answer is applied on the UI thread: on
 * success the stored record is replaced and the tabs open, otherwise a toast is shown.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

public class NordeDorWebChatActivity extends Activity {

	/**
	 * Site id of the current session, set from storage in onCreate or from the form when the login
	 * button is pressed.
	 */
	public static String GlobalVarSiteId;
	public static String usernamelogin;
	public static String password;
	private static String KEY_SUCCESS = "success";

	EditText etSiteId, etLogin, etSenha;
	Button blogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Atendente já cadastrado: vai direto para as abas
		UserInfoDataSource datasource = new UserInfoDataSource(this);
		datasource.open();
		// A null user name means no agent is stored. Otherwise the stored site id and password are
		// loaded too, MainActivity is started and this screen finishes before any layout is set.
		usernamelogin = datasource.getUserName();
		if (usernamelogin != null) {
			GlobalVarSiteId = datasource.getSiteId();
			password = datasource.getPassword();
			datasource.close();
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		datasource.close();

		setContentView(R.layout.login);
		etSiteId = (EditText) findViewById(R.id.etSiteId);
		etLogin = (EditText) findViewById(R.id.etLogin);
		etSenha = (EditText) findViewById(R.id.etSenha);
		blogin = (Button) findViewById(R.id.btnLogin);

		final ProgressDialog dialogProgress = new ProgressDialog(this);
		dialogProgress.setMessage("Por favor, aguarde...");
		dialogProgress.setIndeterminate(true);
		dialogProgress.setCancelable(true);

		blogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String siteid = etSiteId.getText().toString().trim();
				final String login = etLogin.getText().toString().trim();
				final String senha = etSenha.getText().toString();
				// Site id and login are trimmed but the password is not, so a password of spaces
				// passes this check. Any empty field stops here with a toast and no request.
				if (siteid.length() == 0 || login.length() == 0 || senha.length() == 0) {
					Toast.makeText(v.getContext(), "Preencha o site id, o login e a senha.", Toast.LENGTH_LONG).show();
					return;
				}
				// O site id primeiro: UserFunctions monta as URLs quando a classe é carregada
				GlobalVarSiteId = siteid;
				usernamelogin = login;
				password = senha;
				dialogProgress.show();
				// The request must run off the main thread, because Android refuses network access
				// there.
				new Thread(new Runnable() {
					public void run() {
						JSONObject json = new UserFunctions().loginUser(login, senha);
						// JSONParser returns an empty JSONObject on any failure, so optString
						// gives "" and the login counts as refused. optString also turns a numeric
						// 1 into "1", so {"success":1} and {"success":"1"} both succeed.
						final boolean sucesso = "1".equals(json.optString(KEY_SUCCESS));
						dialogProgress.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								if (sucesso) {
									UserInfoDataSource datasource = new UserInfoDataSource(NordeDorWebChatActivity.this);
									datasource.open();
									// All stored rows are deleted first, so only the agent that
									// just logged in remains stored.
									datasource.deleteAllSiteId();
									datasource.createUserInfo(siteid, login, senha);
									datasource.close();
									startActivity(new Intent(NordeDorWebChatActivity.this, MainActivity.class));
									finish();
								} else {
									Toast.makeText(NordeDorWebChatActivity.this, "Não foi possível entrar: verifique o site id, o login e a senha.", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}
}
