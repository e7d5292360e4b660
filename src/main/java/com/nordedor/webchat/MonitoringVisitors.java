/*
 * Shows the monitoring layout; the activity keeps no state and adds no behaviour of its own.
 */
package com.nordedor.webchat;

import android.app.Activity;
import android.os.Bundle;

public class MonitoringVisitors extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitoring);
	
	}
}
