package com.nordedor.webchat;

import android.app.Application;

public class Utils extends Application {
	// Google Cloud Messaging Variables
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";// ID do projeto Android
														// cadastrado no
														// console do Google
	public static boolean notificationReceived = false;
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";
}
