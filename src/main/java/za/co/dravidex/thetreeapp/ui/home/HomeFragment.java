/*
 * Builds the home screen: it inflates the layout, binds the navigation buttons and sizes them by
 * one of two layouts chosen by a resource flag. The eight design places each view with absolute
 * margins worked out from screen fractions. The default design gives buttons percentage widths
 * inside linear rows. Resource flags turn on optional parts: a freemium switch and banner, a
 * looping background video, and an upgrade link. A background task waits, then swaps the logo for
 * a promo image if the container holds a promo URL. Feedback goes through the nested dialog, which
 * calls back into this fragment as its target to fill in an email template and send it through a
 * chooser.
 */
package za.co.dravidex.thetreeapp.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.dialogs.CommunityDialog.CommunityDialogBuilder;
import za.co.dravidex.thetreeapp.glossary.GlossaryHelpFragment;
import za.co.dravidex.thetreeapp.help.AdminHelpFragment;
import za.co.dravidex.thetreeapp.help.GenericHtmlFragment;
import za.co.dravidex.thetreeapp.help.HelpFragment;
import za.co.dravidex.thetreeapp.licensing.ProductListFragment;
import za.co.dravidex.thetreeapp.location.LocationTreeListFragment;
import za.co.dravidex.thetreeapp.location.LocationWireframeFragment;
import za.co.dravidex.thetreeapp.settings.SettingsDropdownFragment;
import za.co.dravidex.thetreeapp.treelists.MyTreesFragment;
import za.co.dravidex.thetreeapp.ui.smartsearch.FreeFlowSearchFragment;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.Font1BoldView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;
import za.co.dravidex.thetreeapp.utils.ThreadTask;
import za.co.dravidex.thetreeapp.utils.TreeData;

/**
 * Each button opens its screen through MainActivity.showFragment, and onCreateView must have bound
 * every view field before onActivated, the listeners or either layout method runs.
 */
public class HomeFragment extends FragmentBase
{
    public static final String TAG = "HomeFragment";
    private ImageView switchButton;

    /**
     * Written by whichever layout method runs and read by sizeButton, so it must be set before any
     * button is sized.
     */
    private int screenWidth;
	/**
	 * Fixed dimension added to every percentage-based button width in sizeButton; only
	 * layoutDefaultDesign assigns it, before its first sizeButton call.
	 */
	private float buttonWidthExtra;
    /**
     * Spacer views between buttons; layoutDefaultDesign gives the views in this vector the width
     * it computes as spacetop.
     */
    private Vector<View> row2Gaps = new Vector<View>();
    /**
     * These spacers receive the width computed as spaceBottom.
     */
    private Vector<View> row1Gaps = new Vector<View>();
    private VideoView videoView;
    /**
     * Holds the same params object that layoutDefaultDesign applies to the video view.
     */
    private ViewGroup.LayoutParams videoLayoutParams;
    /**
     * logoView and logoImage are both looked up from the same layout id in onCreateView.
     */
    private ImageView logoView;
    private ImageView logoAddView;
    private ImageView logoImage;
    private TextView poweredByText;

    private View locationButton;
    private Font1BoldView locationText;
    private View smartSearchButton;
    private Font1BoldView smartSearchText;
    private View treeListButton;
    private Font1BoldView treeListText;

    private View glossaryButton;
    private Font1BoldView glossaryText;
    private View settingsButton;
    private Font1BoldView settingsText;
    private View helpButton;
    private Font1BoldView helpText;
    private View myTreesButton;
    private Font1BoldView myTreesText;
    private View contactButton;
    private Font1BoldView contactText;
    private View feedbackButton;
    private Font1BoldView feedbackText;

    @Override
    protected String getTitleText()
    {
        return null;
    }

    @Override
    protected void onActivated()
    {
        // Runs each time the fragment becomes active, so playback resumes and the logo is read
        // from settings again, picking up any logo change made while another screen was shown.
        super.onActivated();
        videoView.start();
        updateLogo();
    }

    private void updateLogo()
    {
        // Settings may not be loaded yet; the logo then keeps its layout image.
        if(BaseApp.getContainer().settings==null)
            return;
        // An empty logo key means no custom logo, so the layout image stays.
        if(!"".equals(BaseApp.getContainer().settings.getLogoKey()))
        {
            String packageName = BaseApp.getInstance().getPackageName();
            // The drawable is looked up by name at run time; getIdentifier returns 0 when no
            // drawable of that name exists in the package.
            int identifier = getResources().getIdentifier(BaseApp.getContainer().settings.getLogoDrawableName(), "drawable", packageName);
            logoImage.setImageResource(identifier);
        }
    }

    /**
     * Shows the home background at once and starts playback, but the video view only becomes
     * visible after 75000 ms, that is 75 seconds.
     */
    private void startDelayedAnimation()
    {
        videoView.setBackgroundResource(R.drawable.home_bg);
        videoView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                videoView.setVisibility(View.VISIBLE);
            }
        }, 75000L);
        videoView.start();
    }

    /**
     * Every view gets the same Vector, so each member sees the whole group, including views added
     * after it.
     */
    private void addToSameSizeGroup(Font1BoldView v, Vector<Font1BoldView> group)
    {
        group.add(v);
        v.setSameSizeGroup(group);
    }

    private void openLicensingProducts()
    {
        ((MainActivity)getActivity()).showFragment(new ProductListFragment(true), "FragmentLicensingProductList");
    }

    /**
     * Runs at most once per settings object because communityPrompted is set before any check,
     * even when no dialog ends up shown. The stored flag must parse as an integer, since
     * Integer.parseInt throws on text that is not a number. The dialog opens only when the
     * freemium state offers joining and the stored flag is 1; the single & evaluates both sides.
     */
    public void showCommunityPromptIfNeeded()
    {
        if(BaseApp.getContainer().settings==null)
            return;
        if(!BaseApp.getContainer().settings.communityPrompted)
        {
            BaseApp.getContainer().settings.communityPrompted = true;
            FreemiumOptionConfig.FreemiumState freemiumState =
                    BaseApp.getContainer().settings.findFreemiumState(BaseApp.getContainer().settings.getFreemiumId());
            if(freemiumState!=null)
            {
                String value = BaseApp.getContainer().settings.prefs.getValue(freemiumState.communityFlagName);
                int communityFlag = Integer.parseInt(value);
                if(freemiumState.hasJoinComminity & communityFlag ==1)
                {
                    showCommunityDialog(freemiumState);
                }
            }
        }
    }

    /**
     * Yes and No both store "0" in the community flag, while Cancel stores "1", the value
     * showCommunityPromptIfNeeded requires before it offers the dialog again.
     */
    private void showCommunityDialog(final FreemiumOptionConfig.FreemiumState freemiumState)
    {
        CommunityDialogBuilder dialogBuilder = new CommunityDialogBuilder(getMainActivity());
        dialogBuilder.setTitle(freemiumState.communityTitle);
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseApp.getContainer().settings.prefs.setValue(freemiumState.communityFlagName, "0");
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With ACTION_SENDTO, the mailto: data limits the choice to email apps, and
                    // the address goes in EXTRA_EMAIL instead of the URI.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{freemiumState.communityEmail}); // recipients
                    intent.putExtra(Intent.EXTRA_SUBJECT, freemiumState.communitySubject);
                    intent.putExtra(Intent.EXTRA_TEXT, freemiumState.communityBody);
                    // The flag is already "0" here, so a missing mail app still counts as
                    // answered; the exception is swallowed.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // cannot send email for some reason
                }

            }
        });
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApp.getContainer().settings.prefs.setValue(freemiumState.communityFlagName, "0");
                dialog.dismiss();
            }
        });
        dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApp.getContainer().settings.prefs.setValue(freemiumState.communityFlagName, "1");
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Needs every button field bound first, which onCreateView does just before calling this. Each
     * listener builds a fresh fragment and shows it under its own tag.
     */
    private void setButtonListeners()
	{
		treeListButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Resets treeNavigator before opening. The my-trees button does the same; the other
				// buttons leave it.
				BaseApp.getContainer().treeNavigator.reset();
				LocationTreeListFragment llf = new LocationTreeListFragment();
				((MainActivity)getActivity()).showFragment(llf, "LocationTreeList");
			}
		});
        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LocationWireframeFragment wlf = new LocationWireframeFragment(false);
                ((MainActivity)getActivity()).showFragment(wlf, "WFLocationFragment");
            }
        });
		smartSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FreeFlowSearchFragment ffs = new FreeFlowSearchFragment();
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.showFragment(ffs, "FreeFlowFragment");
			}
		});
		glossaryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GlossaryHelpFragment toShow = new GlossaryHelpFragment();
				MainActivity m = (MainActivity) getActivity();
				m.showFragment(toShow, "Glossary");
			}
		});
		myTreesButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BaseApp.getContainer().treeNavigator.reset();
				MyTreesFragment mtf = new MyTreesFragment();
				((MainActivity)getActivity()).showFragment(mtf, "MyTreesFragment");
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity)getActivity()).showFragment(new SettingsDropdownFragment(false), "SettingsFragment");
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                ((MainActivity)getActivity()).showFragment(HelpFragment.withWebHelper(BaseApp.getContainer().getWebViewHelper(getActivity()), false), "HelpAndWelcome");
            }
		});
        contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AdminHelpFragment gf = new AdminHelpFragment();
                ((MainActivity)getActivity()).showFragment(gf, "Admin");
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The target fragment lets the dialog call sendGeneralFeedback or
                // sendProblemReport back on this instance.
                FeedbackDialog dialog = new FeedbackDialog();
                dialog.setTargetFragment(HomeFragment.this, 0);
                dialog.show(getFragmentManager(), "feedbackDialog");
			}
		});
	}

	/**
	 * Loads an HTML template from assets and fills it in by replacing each placeholder label with
	 * the label plus a value; String.replace changes every occurrence. The search line lists node
	 * IDs, then " |", then the descriptions, each followed by a comma: nodes (3, "Leaf") and (7,
	 * "Bark") give "Last search used: 3,7, |Leaf,Bark,". An IOException while reading only prints
	 * a stack trace, and no email is sent.
	 */
	private void sendProblemReport()
    {
        try
        {
            String report = TreeData.readStream(getContext().getAssets().open("doc/Report a problem.htm"));
            AppContainer tt = BaseApp.getContainer();
            List<StructureNode> nodes = tt.getStructureTree().getFilterNodesInOrderAdded();
            StringBuilder search = new StringBuilder("Last search used: ");
            for(StructureNode n:nodes)
            {
                search.append(n.ID); search.append(',');
            }
            search.append(" |");
            for(StructureNode n:nodes)
            {
                search.append(n.description); search.append(',');
            }
            report = report.replace("Last search used:",search.toString());

            // With no current tree the species placeholder stays as bare text.
            FullTreeInformation tree = BaseApp.getContainer().treeNavigator.currentTree;
            if(tree!=null)
            {
                report = report.replace("Last species viewed:",
                        "Last species viewed: " + tree.getTreeId() +
                        "|"+tree.getPrimaryName());
            }
            // currentLocation itself is dereferenced, so it must be non-null; a null latLng only
            // leaves the GPS placeholder as it is.
            LatLng where = tt.currentLocation.latLng;
            if(where!=null)
            {
                report = report.replace("GPS coordinates:",
                        "GPS coordinates: "+where.latitude+","+where.longitude);
            }

            sendEmail("feedback@mail.example","Report a problem",report);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the template unchanged; a failed asset read is printed and nothing is sent.
     */
    private void sendGeneralFeedback()
    {
        try
        {
            String report = TreeData.readStream(getContext().getAssets().open("doc/General Feedback.htm"));
            sendEmail("feedback@mail.example","General Feedback",report);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Places every view with absolute RelativeLayout margins taken as fractions of the screen.
     * Worked for 1080x1920: logoWidth = round(100+540) = 640 and logoLeft = (1080-640)/2 = 220,
     * where the integer division happens before Math.round. Powered-by text sits at top 1728 with
     * height 192, and the logo top is 576. The feedback button is not positioned here.
     */
    private void layoutEightDesign(View inflatedView)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        int screenHeight = size.y;
        Resources resources = getResources();
        int logoWidth = (int) Math.round(100+screenWidth*0.5);
        int logoLeft =  Math.round((screenWidth-logoWidth)/2);

        // Each view gets a fresh RelativeLayout.LayoutParams built from its current params, and
        // the margin setters then override position and size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(poweredByText.getLayoutParams());
        lp.setMargins(0, (int) Math.round(0.9*screenHeight), lp.rightMargin, lp.bottomMargin);
        lp.height = (int) Math.round(0.1*screenHeight);
        poweredByText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(logoImage.getLayoutParams());
        lp.setMargins(logoLeft, (int) Math.round(0.3*screenHeight), lp.rightMargin, lp.bottomMargin);
        lp.width = logoWidth;
        logoImage.setLayoutParams(lp);
        // The switch offset below uses the logo height declared in the layout params, not a
        // measured height.
        int logoHeight = lp.height;

        lp = new RelativeLayout.LayoutParams(switchButton.getLayoutParams());
        // Centres the switch on its declared width; screenWidth/2 and lp.width/2 are integer
        // divisions done before the float casts.
        int switchLeft =  Math.round((float)(screenWidth/2)-(float)(lp.width/2));
        // the switch sits below the logo
        lp.setMargins(switchLeft, (int) Math.round(0.43*screenHeight)+logoHeight, lp.rightMargin, lp.bottomMargin);
        switchButton.setLayoutParams(lp);

        float bothDimensions = (screenWidth+screenHeight);
        // The edge grows with width plus height: for 1080x1920 it is round(20 + 0.03*3000) = 110
        // px.
        int buttonEdge = Math.round(20f + 0.03f* bothDimensions);
		// The horizontal step between columns is 4 or 8 times this value; for 110 it is
		// round(38.5) = 39, so the columns sit 156 and 312 px either side of centre.
		int topBottomGap =  Math.round(buttonEdge*0.35f);

        // For 1080 wide and an edge of 110 this is 540-55 = 485, so the five bottom-row lefts come
        // out at 173, 329, 485, 641 and 797.
        int centerLeftX =  Math.round(screenWidth/2-buttonEdge/2);
        // Bottom-row icons start at 75% of the height and their labels at 80%; for 1920 that is
        // 1440 and 1536.
        int recTop =  (int) Math.round(0.75*screenHeight);
        int textTop =  (int) Math.round(0.80*screenHeight);

        lp = new RelativeLayout.LayoutParams(glossaryButton.getLayoutParams());
		lp.topMargin = recTop;
		lp.leftMargin = centerLeftX;
		lp.width = buttonEdge;
		lp.height=buttonEdge;
		glossaryButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(glossaryText.getLayoutParams());
        lp.leftMargin = centerLeftX;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        // setTextSize(float) is in scaled pixels, so the label size in sp equals the button edge
        // in px.
        glossaryText.setTextSize(buttonEdge);
        glossaryText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(settingsButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX-4*topBottomGap;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        settingsButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(settingsText.getLayoutParams());
        lp.leftMargin = centerLeftX-4*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        settingsText.setTextSize(buttonEdge);
        settingsText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(helpButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX-8*topBottomGap;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        helpButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(helpText.getLayoutParams());
        lp.leftMargin = centerLeftX-8*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        helpText.setTextSize(buttonEdge);
        helpText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(myTreesButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX+4*topBottomGap;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        myTreesButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(myTreesText.getLayoutParams());
        lp.leftMargin = centerLeftX+4*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        myTreesText.setTextSize(buttonEdge);
        myTreesText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(contactButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX+8*topBottomGap;
        lp.width = buttonEdge;
        lp.height = buttonEdge;
        contactButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(contactText.getLayoutParams());
        lp.leftMargin = centerLeftX+8*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height = buttonEdge;
        contactText.setTextSize(buttonEdge);
        contactText.setLayoutParams(lp);

        // The second row sits above the first, at 65% for icons and 70% for labels (1248 and 1344
        // for 1920), and reuses the same column offsets.
        recTop = (int) Math.round(0.65*screenHeight);
        textTop = (int) Math.round(0.7*screenHeight);
        lp = new RelativeLayout.LayoutParams(smartSearchButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        smartSearchButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(smartSearchText.getLayoutParams());
        lp.leftMargin = centerLeftX;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        smartSearchText.setTextSize(buttonEdge);
        smartSearchText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(locationButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX-4*topBottomGap;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        locationButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(locationText.getLayoutParams());
        lp.leftMargin = centerLeftX-4*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        locationText.setTextSize(buttonEdge);
        locationText.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(treeListButton.getLayoutParams());
        lp.topMargin = recTop;
        lp.leftMargin = centerLeftX+4*topBottomGap;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        treeListButton.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(treeListText.getLayoutParams());
        lp.leftMargin = centerLeftX+4*topBottomGap;
        lp.topMargin = textTop;
        lp.width = buttonEdge;
        lp.height=buttonEdge;
        treeListText.setTextSize(buttonEdge);
        treeListText.setLayoutParams(lp);

    }


    /**
     * Sizes buttons as square shares of the screen width inside linear rows, sets the spacer
     * widths between them, and scales the background video so it covers the whole screen.
     */
    private void layoutDefaultDesign(View inflatedView)
	{
		//		Set the size of the buttons depending on the screen size
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		int screenHeight = size.y;

        Resources resources = getResources();

        // Must be read before the first sizeButton call, since every button size adds it.
        buttonWidthExtra = resources.getDimension(R.dimen.home_button_add);

		sizeButton(smartSearchButton, R.integer.home_button_search);
		sizeButton(treeListButton, R.integer.home_button_list);
		sizeButton(feedbackButton, R.integer.home_button_search);

		// The width returned for the base-size buttons also sets the gap limit below.
		float defaultButtonW = sizeButton(locationButton, R.integer.home_button_base_perc);
        sizeButton(glossaryButton, R.integer.home_button_base_perc);
        sizeButton(myTreesButton, R.integer.home_button_base_perc);
        sizeButton(settingsButton, R.integer.home_button_base_perc);
        sizeButton(helpButton, R.integer.home_button_base_perc);
        sizeButton(contactButton, R.integer.home_button_base_perc);

        // Each row width is a fixed dimension plus a percentage of the screen width, both taken
        // from resources.
        float row1Width = resources.getDimension(R.dimen.home_button_row1_add)+
                screenWidth*0.01f*resources.getInteger(R.integer.home_button_row1_base);
        float row2Width = resources.getDimension(R.dimen.home_button_row2_add)+
                screenWidth*0.01f*resources.getInteger(R.integer.home_button_row2_base);

        // Gaps are capped at 35% of a base button. Example: a button of 200 allows 70, but with
        // row1Width 900 on a 1080 screen (1080-900)/4 = 45, so spacetop is 45. The bottom row
        // divides its leftover space by 6 instead of 4.
        float spacetop =  Math.min(defaultButtonW*0.35f,(screenWidth-row1Width)/4f);
        float spaceBottom =  Math.min(defaultButtonW*0.35f,(screenWidth-row2Width)/6f);

        // A single params object, 1 px high, is shared by every gap of a row.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams((int) spacetop, 1);
        for(View v:row2Gaps)
            v.setLayoutParams(spacerParams);
        spacerParams = new LinearLayout.LayoutParams((int) spaceBottom, 1);
        for(View v:row1Gaps)
            v.setLayoutParams(spacerParams);

        Log.i(TAG, "screen "+screenWidth);
        Log.i(TAG, "defaultButtonW "+defaultButtonW);
        Log.i(TAG, "buttonWidthExtra "+buttonWidthExtra);
        Log.i(TAG, "spacetop "+spacetop);
        Log.i(TAG, "spaceBottom "+spaceBottom);

//        size the home animation to the screen, keeping its aspect ratio
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

//        screen aspect ratio
        float screenAR = (1.0f*screenHeight)/screenWidth;
        String string = resources.getString(R.string.home_button_anim_ar);
        // The resource string must hold a number; Float.parseFloat throws otherwise, and nothing
        // here catches it.
        float videoAR = Float.parseFloat(string);
        // A screen taller than the video fills the height; otherwise the width is filled. For
        // 1080x1920 (ratio 1.78) and a ratio of 1.5 this gives h 1920 and w 1280. A ratio of 2.0
        // gives w 1080 and h 2160. Either way the video covers the whole screen and overflows in
        // one dimension.
        if(screenAR>videoAR)
        {
//            fill height
            layoutParams.height = screenHeight;
            layoutParams.width= (int) (screenHeight/videoAR);
        }
        else
        {
//            fill width
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth*videoAR);
        }
        Log.i(TAG, "videoview size h"+layoutParams.height+" w "+layoutParams.width);

        videoView.setLayoutParams(layoutParams);
        // This is the same params object that was just applied to the video view.
        videoLayoutParams = layoutParams;
    }

	/**
	 * The edge is screenWidth*percentage/100 plus buttonWidthExtra; for 1080, 20 and 16 that is
	 * 232. The view gets the truncated int as a square size, centred, and any margins it had from
	 * the layout are replaced. The unrounded float is returned.
	 */
	private float sizeButton(View view, int r)
	{
		int percentage = getResources().getInteger(r);
		float v = screenWidth*percentage*0.01f+buttonWidthExtra;
        int s = (int) (v);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(s, s);
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		Log.i(TAG, "setting button size to "+s);
		return v;
	}


	/**
	 * Uses ACTION_SEND with the message/rfc822 type inside a chooser. FLAG_ACTIVITY_NEW_TASK is
	 * set on the chooser because it is started from a Context. Any failure is only logged.
	 */
	public void sendEmail(String to, String subject, String content)
    {
        Log.i(TAG, "Send email");

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        emailIntent.setType("message/rfc822");
        try
        {
            Intent chooserIntent = Intent.createChooser(emailIntent, "Send feedback...");
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(chooserIntent);
            Log.i(TAG, "Finished creating email intent...");
        }
        catch (Exception e)
        {
            Log.i(TAG,"could not send email..."+e);
        }
    }


	/**
	 * The background task's only work is a 4-second sleep. The promo URL is read in onFinished
	 * after that wait, and if it is null then the default logo stays.
	 */
	private void loadPromo()
	{
		ThreadTask.ThreadTaskRunner.start2(new ThreadTask()
		{
			@Override
			public void onFinished()
			{
				final String promoUrl = BaseApp.getContainer().promoUrl;
				if (promoUrl != null)
				{
					// Hides the default logo and shows the promo view, which opens the URL in a
					// GenericHtmlFragment when tapped.
					logoView.setVisibility(View.GONE);
					logoAddView.setVisibility(View.VISIBLE);
					logoAddView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							GenericHtmlFragment toShow = new GenericHtmlFragment("Promo", promoUrl, true);
							getMainActivity().showFragment(toShow, "GenericHtmlFragment");
						}
					});
				}

			}

			@Override
			public void doWork()
			{
				try
				{
					Thread.sleep(4000L);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}, true);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The view is not attached to the container here; the fragment framework attaches the
		// returned view.
		View inflatedView = inflater.inflate(R.layout.fragment_home, container, false);

        String upgradeUrl = getResources().getString(R.string.upgrade_url);
        poweredByText = (TextView) inflatedView.findViewById(R.id.powered_by);
        // A blank upgrade_url skips the whole upgrade block.
        if(upgradeUrl.trim().length()>0)
        {
            boolean upgradeReady = SettingsStore.isUpgradeReady();
            // The store URL is recorded whether or not the upgrade is ready; only the text and
            // click handler depend on readiness.
            BaseApp.getContainer().storeUrl = upgradeUrl;
            if(upgradeReady)
            {
                poweredByText.setText("Upgrade to new app!");
                poweredByText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        MainActivity ma = (MainActivity)getActivity();
                        ma.showFragment(new UpgradeFragment(),"UpgradeFragment");
                    }
                });
            }
        }


        logoView = (ImageView) inflatedView.findViewById(R.id.init_app_logo);
		logoAddView = (ImageView) inflatedView.findViewById(R.id.init_app_logo_add);
		// The default logo starts visible and the promo view hidden until loadPromo's check, which
		// needs both views bound before it is started.
		logoView.setVisibility(View.VISIBLE);
		logoAddView.setVisibility(View.GONE);

		loadPromo();

		logoImage = (ImageView) inflatedView.findViewById(R.id.init_app_logo);
        boolean freemium = getResources().getBoolean(R.bool.freemium);
		switchButton = (ImageView) inflatedView.findViewById(R.id.btnswitch);
        int visible = View.VISIBLE;
        View freemiumView = inflatedView.findViewById(R.id.home_freemium);
        freemiumView.setVisibility(freemium?visible:View.GONE);
		// Hidden by default and shown only in the freemium build, where both the switch and the
		// banner open the licensing product list.
		switchButton.setVisibility(View.GONE);
		if(freemium)
		{
			switchButton.setVisibility(View.VISIBLE);
			// Only the freemium build applies the custom logo during creation; onActivated applies
			// it for every build.
			updateLogo();

			switchButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openLicensingProducts();
				}
			});
            freemiumView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openLicensingProducts();
                }
            });
		}

		videoView = (VideoView) inflatedView.findViewById(R.id.home_amination);
		boolean useAni = getResources().getBoolean(R.bool.home_anim);
		if(useAni)
		{
			try
			{
				videoView.setVisibility(View.VISIBLE);
				// android.resource URI of the form package/id, naming the video resource by its
				// numeric id within this package.
				String id = "android.resource://" + getContext().getPackageName() + "/2131623956";
				videoView.setVideoURI(Uri.parse(id));
				// Looping is set in onPrepared because the MediaPlayer only exists once the video
				// is prepared.
				boolean loop = getResources().getBoolean(R.bool.home_anim_loop);
				if(loop)
				{
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer mp)
						{
							mp.setLooping(true);
						}
					});
				}
			}
			catch (Exception e)
			{
				// A failure here is printed and the video view is left visible.
				e.printStackTrace();
			}
		}
		else
		{
			// Without the animation a static banner takes the video's place.
			View view = inflatedView.findViewById(R.id.banner);
			view.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
		}

        glossaryButton = inflatedView.findViewById(R.id.button_glossary);
        glossaryText = (Font1BoldView) inflatedView.findViewById(R.id.button_glossary_text);
        settingsButton = inflatedView.findViewById(R.id.button_settings);
        settingsText = (Font1BoldView) inflatedView.findViewById(R.id.button_settings_text);
        helpButton = inflatedView.findViewById(R.id.button_help);
        helpText = (Font1BoldView) inflatedView.findViewById(R.id.button_help_text);
        myTreesButton = inflatedView.findViewById(R.id.button_my_trees);
        myTreesText = (Font1BoldView) inflatedView.findViewById(R.id.button_my_trees_text);
        contactButton = inflatedView.findViewById(R.id.button_contact);
        contactText = (Font1BoldView) inflatedView.findViewById(R.id.button_contact_text);
        feedbackButton = inflatedView.findViewById(R.id.button_feedback);
        feedbackText = (Font1BoldView) inflatedView.findViewById(R.id.button_feedback_text);
        locationButton = inflatedView.findViewById(R.id.button_location);
        locationText = (Font1BoldView) inflatedView.findViewById(R.id.button_location_text);
        treeListButton = inflatedView.findViewById(R.id.button_tree_list);
        treeListText = (Font1BoldView) inflatedView.findViewById(R.id.button_tree_list_text);
        smartSearchButton = inflatedView.findViewById(R.id.button_smart_search);
        smartSearchText = (Font1BoldView) inflatedView.findViewById(R.id.button_smart_search_text);

		// The initial capacity of 8 is only a starting size; the Vector grows as more labels are
		// added.
		Vector<Font1BoldView> views = new Vector<>(8);
        addToSameSizeGroup(glossaryText, views);
        addToSameSizeGroup(settingsText, views);
        addToSameSizeGroup(helpText, views);
        addToSameSizeGroup(myTreesText, views);
        addToSameSizeGroup(contactText, views);
        addToSameSizeGroup(feedbackText, views);
        addToSameSizeGroup(locationText, views);
        addToSameSizeGroup(treeListText, views);
        addToSameSizeGroup(smartSearchText, views);
        addToSameSizeGroup((Font1BoldView) inflatedView.findViewById(R.id.button_help_text2), views);
        addToSameSizeGroup((Font1BoldView) inflatedView.findViewById(R.id.button_contact_text), views);
        addToSameSizeGroup((Font1BoldView) inflatedView.findViewById(R.id.button_feedback_text), views);
        addToSameSizeGroup((Font1BoldView) inflatedView.findViewById(R.id.button_smart_search_text2), views);
        addToSameSizeGroup((Font1BoldView) inflatedView.findViewById(R.id.button_tree_list_text2), views);

        // The gaps must be collected before layoutDefaultDesign, which sets their widths.
        row1Gaps.add(inflatedView.findViewById(R.id.home_gap11));
        row1Gaps.add(inflatedView.findViewById(R.id.home_gap12));
        row1Gaps.add(inflatedView.findViewById(R.id.home_gap13));
        row1Gaps.add(inflatedView.findViewById(R.id.home_gap14));
        row2Gaps.add(inflatedView.findViewById(R.id.home_gap21));
        row2Gaps.add(inflatedView.findViewById(R.id.home_gap22));
        setButtonListeners();

        // The layout style comes from an app resource flag, not from screen size.
        if(BaseApp.getInstance().getResources().getBoolean(R.bool.isEightDesign))
		{
			layoutEightDesign(inflatedView);
		}
		else
		{
			layoutDefaultDesign(inflatedView);
		}

    setHasOptionsMenu(true);
    hasOptionsMenu();
    // Runs last, so any community dialog opens over a fully built home screen.
    showCommunityPromptIfNeeded();
    return inflatedView;
  }

  /**
   * Adds no items; it only delegates to the superclass.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Its target fragment must be a HomeFragment, since both choices cast to it. Index 0 sends
   * general feedback and any other index sends a problem report.
   */
  public static class FeedbackDialog extends DialogFragment
  {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      String[] options = {"General feedback", "Report a Problem"};
      builder.setTitle("Select the type of feedback").setItems(options, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          if(which == 0)
          {
            ((HomeFragment) getTargetFragment()).sendGeneralFeedback();
          }
          else
          {
            ((HomeFragment) getTargetFragment()).sendProblemReport();
          }
        }
      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Cancel only closes the dialog; no email is prepared.
          FeedbackDialog.this.dismiss();
        }
      });
      return builder.create();
    }
  }

}
