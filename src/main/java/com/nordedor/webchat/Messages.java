/*
 * Shows a local message list seeded with two lines and appends whatever is in the text field each
 * time the send button is pressed; the typed text is not sent anywhere. On creation it starts two
 * services by action. The lifecycle callbacks set CheckIfExistsVisitorsOnlineWaiting.ativo to true
 * on start and resume and to false on pause and stop.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class Messages extends Activity {
	
	// Declarando os botões e textos
			Button addButton;
			EditText addField;
			
			/**
			 * Both intents carry only an action plus this app's package; which services answer
			 * them is decided outside this class.
			 */
			Intent it = new Intent("SERVICE_CHECK_VISITORS_ONLINE").setPackage("com.nordedor.webchat");
			Intent it2 = new Intent("SERVICE_REMOVE_VISITORS_ONLINE_FROM_SQLITEDB").setPackage("com.nordedor.webchat");

			// Declarando a Lista que sera utilizada
			private ArrayList<String> items = new ArrayList<String>();
			private ListView list = null;

			// Este adaptador vai servir para conectar as ArrayList a ListView
			private ArrayAdapter<String> adapter = null;

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.messaging);
				
				startService(it);
				startService(it2);

				// Ligando os botões com os componentes

				addButton = (Button) findViewById(R.id.btnSend);
				addField = (EditText) findViewById(R.id.etMessage);
				
				// The adapter wraps this same list, so later appends appear once
				// notifyDataSetChanged is called.
				items.add("Em que posso ajudá-lo?");
				items.add("Funciona no android?");

				adapter = new ArrayAdapter<String>(this, R.layout.dataview, items);
				list = (ListView) findViewById(R.id.ListViewMessage);
				list.setAdapter(adapter);

				addButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						// Adicionando os itens a list
						String newItem = addField.getText().toString();
						// The field is not cleared after adding, and an empty field adds an empty
						// line.
						items.add(newItem);
						
						// Exibir a lista como está atualmente
						adapter.notifyDataSetChanged();
					}
				});

			}

			@Override
			protected void onPause() {
				CheckIfExistsVisitorsOnlineWaiting.ativo = false;
				super.onPause();
			}

			@Override
			protected void onStop() {
				CheckIfExistsVisitorsOnlineWaiting.ativo = false;
				super.onStop();
			}

			@Override
			protected void onResume() {
				CheckIfExistsVisitorsOnlineWaiting.ativo = true;
				super.onResume();
			}

			@Override
			protected void onStart() {
				CheckIfExistsVisitorsOnlineWaiting.ativo = true;
				super.onStart();
			}
}
