/*
 * A settings screen for logging in to the sighting sync server, turning automatic sync on or off
 * and starting a full sync. The fragment holds the container's SightingServerSyncer and is its
 * listener while active; onServiceResult receives the outcomes, updates loggedIn on a login result
 * and redraws. updateViews sets the controls' text and visibility from loggedIn and the auto-sync
 * setting, so it runs after each state change. Logging in stores the typed email and password as
 * syncer settings and starts a sync, and the login result comes back later through
 * onServiceResult.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SightingSyncFragment extends FragmentBase implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "SightSync";
	/**
	 * Read once when the class loads, from the application instance rather than the fragment, so
	 * no attached activity is needed.
	 */
	private static final String registerUrl = BaseApp.getInstance().getResources().getString(R.string.sync_register);

	private static final int SERVICE_LOGIN = 1;
	private static final int SERVICE_SYNC = 2;
	private static final int SERVICE_REGISTER = 3;
	/**
	 * Local view of the login state, corrected from the syncer in updateViews and from results in
	 * onServiceResult.
	 */
	private boolean loggedIn;
	private TextView emailEdit;
	private TextView passwordEdit;
	
	private TextView syncAllButton;
	private TextView registerButton;
	private TextView infoText;
	private TextView loginButton;
	private TextView emailLabel;
	private TextView passwordLabel;
	ToggleButton autoSyncSwitch;
	
	
	SightingServerSyncer syncer;
	AppContainer appContainer;
	
	public static boolean isBlank(String s)
	{
		// Null, empty and whitespace-only strings all count as blank.
		return s == null || s.trim().length() == 0;  
	}
	
	public SightingSyncFragment() {
		// The syncer is taken from the app container once, at construction.
		appContainer = BaseApp.getContainer();
		syncer = appContainer.getSyncer();
	}


	@Override
	protected CharSequence getTitleText() {
		return "Sighting Server Settings";
	}

	private void updateViews()
	{
		boolean isOn = SightingServerSyncer.isAutoSyncEnabled();
		
		// Set the switch only when it differs, since setChecked fires onCheckedChanged, which
		// saves the setting, redraws and may start a sync.
		if (isOn != autoSyncSwitch.isChecked())
			autoSyncSwitch.setChecked(isOn);
		
		// if we think we are logged in, but the server refuses us
		if (loggedIn && !syncer.isLoggedIn())
			// switch to non-logged in view
			loggedIn = false;
		
		
		// Sync-all is offered only when logged in and auto sync is off.
		syncAllButton.setVisibility(!isOn && loggedIn? View.VISIBLE: View.GONE);
		
		loginButton.setText(loggedIn? "LOGOUT" : "LOGIN");	
		String label = "Email Address";
		// When logged in, the label greets the stored user name and the credential fields are
		// hidden below.
		if (loggedIn)
		{
			String userName = SightingServerSyncer.getSetting("usr");
			label = "You are logged in as " + userName;			
		}
		
		emailLabel.setText(label);
		registerButton.setText(loggedIn? "VISIT WEBSITE" : "REGISTER");
		emailEdit.setVisibility(loggedIn?View.GONE: View.VISIBLE);
		passwordEdit.setVisibility(loggedIn?View.GONE: View.VISIBLE);
		passwordLabel.setVisibility(loggedIn?View.GONE: View.VISIBLE);
		
		
		infoText.setText(syncer.getStatusText());
		
	}
	
	@Override
	protected void onActivated() {
		// The fragment is the syncer's listener only while active; onDeactivated clears it, so
		// results while inactive do not reach these views.
		syncer.setListener(this);
	}

	@Override
	protected void onDeactivated() {
		syncer.setListener(null);
	}
	public void onServiceResult(SightingServerSyncer.Service service, boolean success, String message) {
	
		
		// Only a LogInRequest result changes loggedIn, but every result redraws, so the status
		// text updates for the other services too.
		switch (service) {
		case LogInRequest:
			loggedIn = success;
			break;
		default:
			break;
		}
		
		updateViews();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The auto-sync choice is saved before the redraw, and turning it on starts a sync at
		// once.
		SightingServerSyncer.setAutoSync(isChecked);
		
		updateViews();
		
		if (isChecked)
			syncer.sync();
	}
	
	@Override
	public void onClick(View view) {
		
		// This local shadows the syncer field and is fetched from the container again.
		SightingServerSyncer syncer = BaseApp.getContainer().getSyncer();
				
		if (view == syncAllButton)
			syncer.syncAll();
		
		else if (view == registerButton)
		{
			// Both REGISTER and VISIT WEBSITE open registerUrl through an ACTION_VIEW intent.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
			startActivity(i);
		}
		else if (view == loginButton)
		{
			if (loggedIn)
			{
				// Logging out only changes local state; no request goes to the server.
				loggedIn = false;
				updateViews();
			}
			else 
			{
				String email = emailEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				
				// The credentials are stored under "usr" and "pwd" and a sync is started; loggedIn
				// is not changed here but waits for a LogInRequest result.
				SightingServerSyncer.putSetting("usr", email);
				SightingServerSyncer.putSetting("pwd", password);
				
				infoText.setText("sending login request...");
				
				syncer.sync();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_sighting_sync, container, false);
		
		emailLabel = (TextView)rootView.findViewById(R.id.sync_email_label);
		passwordLabel = (TextView)rootView.findViewById(R.id.sync_pw_label);
		emailEdit = (TextView)rootView.findViewById(R.id.sync_email_edit);
		passwordEdit = (TextView)rootView.findViewById(R.id.sync_password_edit);
		
		syncAllButton = (TextView)rootView.findViewById(R.id.sync_sync_all);
		loginButton = (TextView)rootView.findViewById(R.id.sync_login);
		registerButton = (TextView)rootView.findViewById(R.id.sync_register);
		infoText = (TextView)rootView.findViewById(R.id.sync_info);
		autoSyncSwitch = (ToggleButton)rootView.findViewById(R.id.sync_auto_switch);
		
		// get user name from previous usage
		String userName = SightingServerSyncer.getSetting("usr");
		
		// Prefill the fields only with non-blank saved values, so empty settings leave the fields
		// as inflated.
		if (!isBlank(userName))
			emailEdit.setText(userName);
		
		String password = SightingServerSyncer.getSetting("pwd");
		if (!isBlank(password))
			passwordEdit.setText(password);
		
		
		// Start from the syncer's own login state and draw the views before the listeners are
		// attached, so the first setChecked in updateViews does not fire onCheckedChanged.
		loggedIn = syncer.isLoggedIn();
		updateViews();	
		
		syncAllButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		autoSyncSwitch.setOnCheckedChangeListener(this);
		
		return rootView;
	}
}
