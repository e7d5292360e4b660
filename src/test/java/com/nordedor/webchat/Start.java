/*
 * Runs the launcher activity in Robolectric against the chat server and prints every visible text
 * view as an indented tree. Given -Dsiteid, it also fills -Dlogin and -Dsenha, which default to
 * empty, and presses login. It then prints the toast and the login screen if no activity was
 * started, or the tabbed MainActivity that follows a success.
 */
package com.nordedor.webchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the launcher activity in Robolectric against the chat server stand-in.
 * It prints what the screen shows; given -Dsiteid, -Dlogin and -Dsenha it types them, presses the
 * login button and prints the screen that follows.
 */
public class Start extends Host {

	@Test
	public void start() throws Exception {
		// The session fields start empty, so only storage or the typed values can fill them.
		NordeDorWebChatActivity.GlobalVarSiteId = NordeDorWebChatActivity.usernamelogin = NordeDorWebChatActivity.password = null;
		final Activity login = Robolectric.buildActivity(NordeDorWebChatActivity.class).setup().get();
		print(login);
		if (System.getProperty("siteid") == null) {
			return;
		}
		((EditText) login.findViewById(R.id.etSiteId)).setText(System.getProperty("siteid"));
		((EditText) login.findViewById(R.id.etLogin)).setText(System.getProperty("login", ""));
		((EditText) login.findViewById(R.id.etSenha)).setText(System.getProperty("senha", ""));
		// A missing login or password is typed as empty, which the screen refuses with its toast.
		login.findViewById(R.id.btnLogin).performClick();
		// Waits for either outcome: the screen finishing on success, or any toast on refusal.
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			print(login);
		} else {
			print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		}
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text view prints its hint in parentheses instead of its text.
			System.out.println(indent + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		// Recurses into each child of a ViewGroup, indenting two more spaces per level.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
