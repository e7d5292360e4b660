/*
 * Hosts the app's three tabs, each running its own activity from an intent, and keeps a badge on
 * the tab bar in step with the count in CheckIfExistsVisitorsOnlineWaiting.numvisitantes. A
 * Handler re-posts run every second while the on flag is true. The lifecycle callbacks set that
 * flag together with the static ativo flags of CheckIfExistsVisitorsOnlineWaiting and
 * CheckMyOnGoingChats.
 */
package com.nordedor.webchat;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity extends TabActivity implements Runnable {
	
	protected static TabHost tabHost;
	static int tab = -1;
	BadgeView badge;
	private boolean on;
	private Handler handler;
	int numvisitantestab;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		tabHost = getTabHost();
		setTabs();
		tabHost.setCurrentTab(0);

		TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
		badge = new BadgeView(this, tabs, 0);
		badge.setBadgePosition(2);
		badge.setBackgroundResource(R.drawable.badge_ifaux);
		badge.setTextSize(16);

		on = true;
		handler = new Handler();
		handler.post(this);

	}

	/**
	 * Tabs are added in this order, so their indices are 0, 1 and 2, and run depends on indices 0
	 * and 1 when it decides whether to show the badge.
	 */
	public void setTabs() {
		addTab("Chat Center", R.drawable.tab_chatcenter, ListVisitors.class);
		addTab("Chats", R.drawable.tab_chatlist, ListChat.class);
		addTab("Logout", R.drawable.tab_logout, Configuration.class);
	}

	public void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
		// Passing the tab widget as parent with attachToRoot false gives the indicator proper
		// layout parameters without attaching it, since the TabHost adds it itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * While on is true, checks the current tab and reschedules itself 1000 ms later; once on is
	 * false it only logs, so the loop ends. On tab 1 with a count of 3 the badge shows "3" on
	 * orange, and with a count of 0 it is hidden. On tab 2 the badge is left as it was.
	 */
	public void run() {

		// LOOPING PARA TODO PUBLICO DA TELA
		if (on == true){
			
			/********* BADGE TAB CHAT *********/
			if((tabHost.getCurrentTab() == 1) ) {			
				if(CheckIfExistsVisitorsOnlineWaiting.numvisitantes!=0) {

					// toggle is called only when the badge is not visible, so a badge that is
					// already shown is not flipped off.
					if(!badge.isShown()) {
						badge.toggle();
					}
					
					badge.show();
					badge.setText(String.valueOf(CheckIfExistsVisitorsOnlineWaiting.numvisitantes));
					badge.setBadgeBackgroundColor(Color.parseColor("#ff7f00"));
					Log.i("BADGE BOOOOLEAN", "estou passando por aqui!!!");
					Log.i("CHECK BOOOOLEAN", " "+CheckIfExistsVisitorsOnlineWaiting.numvisitantes);

				}else {
					badge.hide();


				}
			}
			/********* FIM BADGE TAB CHAT *********/
			/***************************************************************/
			if((tabHost.getCurrentTab() == 0) ) {
				badge.hide();
				Log.i("BADGE HIIIIIIIDE", "estou passando por aqui!!!");
			}
			handler.postDelayed(this, 1000);

		}else{
			Log.i("BADGE esleeeeeeee", "estou passando por aqui!!!");
		}
	}
	@Override
	protected void onStop() {
		// Clearing on ends the loop at its next run rather than removing the pending callback.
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
		// onCreate has already posted run, so pending callbacks are removed first to keep a single
		// one-second loop.
		handler.removeCallbacks(this);
		
		handler.post(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		on = false;
	}
	
	protected void onStart() {
		super.onStart();
		on = true;
		CheckIfExistsVisitorsOnlineWaiting.ativo = true;
		CheckMyOnGoingChats.ativo = true;
	}
}
