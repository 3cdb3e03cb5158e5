/*
 * Lets the user choose free-flow or guided search while two background jobs run: an optional
 * location load and a reset of the structure tree. The button listeners and the task callbacks set
 * the flags choiceMade, locationReady and dataReady, and each then calls proceedIfReady. The
 * chosen screen therefore opens from whichever of these events comes last, and the progress bar
 * shows while a choice waits for the jobs.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.location.LocationLoadTask;
import za.co.dravidex.thetreeapp.listeners.VoidCallback;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SearchTypeFragment extends FragmentBase {

    public static final String TAG = "SmartSearchSelectLocationTypeFragment";
    LocationLoadTask locationTask;
    AsyncTask<Void, Void, Void> dataTask;
    AlegreyaButton freeFlowButton;
    AlegreyaButton guidedSearchButton;
    ProgressBar progressBar;
    private boolean choiceMade;
    private boolean locationReady;
    private boolean dataReady;
    private boolean freeFlowChosen;

    public SearchTypeFragment() {
    }

    /**
     * Example: a guided tap before the data task ends only shows the progress bar. When
     * onPostExecute later sets dataReady and calls this again, the tree is reset once more on the
     * main thread and GuidedSearchFragment opens.
     */
    private void proceedIfReady() {
        if (choiceMade == true
                ) {
            if (locationReady == true && dataReady == true) {
                progressBar.setVisibility(View.GONE);

                BaseApp.getContainer().getStructureTree().reset();

                if (freeFlowChosen) {
                    ((MainActivity) getActivity()).showFragment(
                            new FreeFlowSearchFragment(),
                            "FreeFlowFragment");
                } else {
                    ((MainActivity) getActivity()).showFragment(
                            new GuidedSearchFragment(),
                            GuidedSearchFragment.FRAGMENT_TAG);
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_smartsearch_select_type,
                container, false);

        freeFlowButton = (AlegreyaButton) root.findViewById(R.id.button_free_flow);
        guidedSearchButton = (AlegreyaButton) root.findViewById(R.id.button_guided_search);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        choiceMade = false;


        locationReady = false;
        // Current and selected locations start a LocationLoadTask for that type. NONE, and any
        // other value, counts as ready at once.
        switch (BaseApp.getContainer().getLocationType()) {
            case CURRENT_LOCATION:
            case SELECTED_LOCATION:
                locationTask = new LocationLoadTask();
                locationTask.setListener(new VoidCallback() {
                    @Override
                    public void onTrigger() {
                        locationReady = true;
                        proceedIfReady();
                    }
                });
                locationTask.execute(BaseApp.getContainer().getLocationType());
                break;
            case NONE:
            default:
                locationReady = true;
                break;
        }

        dataReady = false;
        // The tree reset runs off the main thread; onPostExecute runs on the main thread and
        // proceeds only if the task was not cancelled in onDestroyView.
        dataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                BaseApp.getContainer().getStructureTree().reset();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (isCancelled() == false) {
                    dataReady = true;
                    proceedIfReady();
                }
            }
        }.execute();


        freeFlowButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Before both jobs finish, the last button tapped decides the screen;
                        // after that, the first tap opens it.
                        freeFlowChosen = true;
                        choiceMade = true;
                        proceedIfReady();
                    }

                });

        guidedSearchButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        freeFlowChosen = false;
                        choiceMade = true;
                        proceedIfReady();
                    }

                });

        return root;
    }

    @Override
    public void onDestroyView() {
        if (locationTask != null) {
            // A location task that is still running is cancelled with interruption allowed.
            if (locationTask.getStatus() != AsyncTask.Status.FINISHED) {
                locationTask.cancel(true);
            }
        }

        if (dataTask != null) {
            // cancel(false) does not interrupt a reset that is under way, but it stops the result
            // from reaching proceedIfReady.
            dataTask.cancel(false);
        }

        super.onDestroyView();
    }

    @Override
    protected String getTitleText() {
        return null;
    }
}
