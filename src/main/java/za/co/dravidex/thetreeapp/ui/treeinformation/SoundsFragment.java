/*
 * Lists the recorded sounds of the tree currently held by the app's tree navigator and plays
 * whichever one the user taps. refreshContent resets the player and fetches the tree's sound spec.
 * It then extracts each non-zero sound id to a file in a scratch folder and fills the shared
 * sounds list that SoundAdapter displays. Tapping a row calls playSound, which loads that file
 * into the one MediaPlayer and binds the MediaController through SoundPlayerControl, which
 * forwards every control call to that same player. onCreateView creates the adapter, player and
 * controller before it calls refreshContent, because refreshContent and playSound both use them;
 * onDestroy releases the player.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.enums.Direction;
import za.co.dravidex.thetreeapp.listeners.OnSwipeTouchListener;
import za.co.dravidex.thetreeapp.listeners.SwipeListener;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class SoundsFragment extends TreeviewFragmentBase implements SurfaceHolder.Callback {


    private static final String LOG_TAG = "SoundsFragment";
    private SoundAdapter adapter;
    private MediaPlayer mediaPlayer;
    private ArrayList<SoundEntry> sounds = new ArrayList<SoundEntry>();
    /**
     * Position in sounds of the entry loaded into mediaPlayer, or -1 for none; the adapter
     * highlights this row and playSound uses it to avoid reloading the same entry.
     */
    int selectedIndex = -1;
    private MediaController mediaController;
    private ImageView iconImage;
    /**
     * Set by refreshContent from the tree's sound count; entries with id 0 are skipped later, so
     * the list can be empty even when this is false.
     */
    boolean noSounds;
    private Toast toast;
    /**
     * True from becoming visible until deactivation, so that a refresh while visible shows the
     * toast again once noSounds has been recomputed for the new tree.
     */
    private boolean pendingToast;


    /**
     * Creates the temp_sound folder under the app files dir if needed and deletes every file
     * already in it, so each refresh starts from an empty folder and sounds extracted for earlier
     * trees do not pile up; listFiles returns null when the path is not a readable directory,
     * hence the check.
     */
    private File getTempSoundDir() {
        File dir = new File(getContext().getFilesDir(), "/temp_sound/");
        dir.mkdirs();
        Log.d(LOG_TAG, "temp dir:" + dir);
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                Log.d(LOG_TAG, "deleting old file:" + file);
                file.delete();
            }
        }
        return dir;
    }

    private void playSound(int index){
        mediaController.show();
        // show runs before this check, so tapping the already selected row only reveals the
        // controls without restarting playback.
        if(index == selectedIndex) return; //we are already playing that one
        selectedIndex = index;
        // Redraws the list so the highlight moves to the new row before loading starts.
        adapter.notifyDataSetChanged();
        File soundFile = sounds.get(index).file;
        try {
            FileInputStream inputStream = new FileInputStream(soundFile);
            // reset returns the player to its idle state, which setDataSource requires after an
            // earlier prepare or start.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(inputStream.getFD());
            mediaPlayer.prepare();
            // The caller owns the descriptor; closing it once setDataSource and prepare have
            // returned does not stop playback.
            inputStream.close();
            mediaPlayer.start();
            // A new control is bound and show called again so the bar picks up the new sound's
            // duration and position.
            mediaController.setMediaPlayer(new SoundPlayerControl());
            mediaController.show();
        }
        catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a missing or unreadable file, the selection is cleared so no
            // row stays highlighted and tapping the row again retries.
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }


    private void showNoRecordingToast() {
        if(noSounds) {
            // The toast is kept so refreshContent can cancel it when the tree changes.
            toast = Toast.makeText(getMainActivity(), "No recording", Toast.LENGTH_LONG);
            toast.show();

        }
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        // Hides the controls and stops playback, and clears pendingToast so a refresh while hidden
        // does not pop up the toast.
        mediaController.hide();
        mediaPlayer.reset();
        pendingToast=false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if(isVisible) {
            // Arms the toast for later refreshes and shows it at once using the current noSounds
            // value.
            pendingToast=true;
            showNoRecordingToast();
        }
    }

    @Override
    protected void refreshContent() {
        // Everything from the previous tree is cleared first (toast, selection, list, playback) so
        // nothing of it stays playing or highlighted; with no current tree it goes home and leaves
        // the list empty.
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
        selectedIndex = -1;
        sounds.clear();
        mediaPlayer.reset();
        FullTreeInformation treeInfo = BaseApp.getContainer().treeNavigator.currentTree;
        File tempSoundDir;
        if (treeInfo == null){
            getMainActivity().showHomeFragment();
            return;
        }
        loadImage(iconImage, treeInfo.getIconImageId());

        // Must run before extraction below, since it empties the folder the new files are written
        // into.
        tempSoundDir = getTempSoundDir();
        String soundsSpec = TreeService.getSounds(treeInfo.getTreeId());
        Log.d(LOG_TAG, "Loading sounds. spec:" + soundsSpec);

        // The spec is stored on the tree info first; the count, ids and captions below are read
        // back from that object.
        treeInfo.setSoundsIds(soundsSpec);
        // iterate through the available sounds (some may be 0)
        int numberOfSounds = treeInfo.getNumSounds();
        noSounds = numberOfSounds == 0;
        if(pendingToast) {
            showNoRecordingToast();
        }
        // Example: three slots with ids 12, 0, 7 add two entries at list positions 0 and 1, so
        // list positions need not match slot indexes.
        for (int i = 0; i < numberOfSounds; i++) {
            int soundId = treeInfo.getSoundId(i);
            if (soundId != 0) {
                String caption = treeInfo.getSoundCaption(i);
                Log.d(LOG_TAG, "adding caption:" + caption);
                File file = TreeData.treeSoundFiles.extractToFile(soundId, tempSoundDir);
                SoundEntry soundEntry = new SoundEntry(soundId, caption, file);
                sounds.add(soundEntry);
            }
        }
        // The adapter wraps this same sounds list, so a notify is all it needs.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the views, the single MediaPlayer and the MediaController, then calls
        // refreshContent last because it relies on adapter, mediaPlayer and iconImage being set.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater
                .inflate(R.layout.fragment_sounds, container, false);
        iconImage = (ImageView) rootView.findViewById(R.id.soundIconImg);
        sizeImageToScreen(iconImage);
        setHasOptionsMenu(true);
        ListView listView = (ListView) rootView.findViewById(R.id.soundList);
        adapter = new SoundAdapter(getContext());
        listView.setAdapter(adapter);

        mediaPlayer = new MediaPlayer();

        mediaController = new MediaController(getContext());
        OnSwipeTouchListener touchListener = new OnSwipeTouchListener();
        touchListener.setSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe(View v, Direction direction) {
                // The boolean passed is true only for a left swipe.
                TreeNavigator.navigateTree(direction==Direction.LEFT);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v,
                                                               MotionEvent event) {
                                            mediaController.show();
                                            touchListener.onTouch(v, event);
                                            // Returning false lets the list still scroll and
                                            // handle clicks. The touch reveals the controls and feeds the swipe detector.
                                            return false;
                                        }
                                    }

        );
        MediaController.MediaPlayerControl control = new SoundPlayerControl();
        mediaController.setMediaPlayer(control);
        // The controller bar is positioned against the parent container passed in, not the
        // inflated root.
        mediaController.setAnchorView(container);

        refreshContent();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; it cannot be used after this.
        mediaPlayer.release();
    }

    /**
     * Holds one extracted sound. The constructor splits a caption at its first colon into a title,
     * shown on the top line via toString, and a caption for the bottom line. "Call:Morning song"
     * gives title "Call" and caption "Morning song"; "Call:x" (colon at 4, length 6, 4 < 4 fails)
     * leaves caption null; without a colon the whole text is the title and caption stays null.
     */
    private class SoundEntry {
        int soundId;
        String caption;
        String title;
        private File file;

        public SoundEntry(int id, String caption, File file) {
            int colPos = caption.indexOf(':');
            if (colPos >= 0) {
                this.title = caption.substring(0, colPos);
                if (colPos < caption.length() - 2)
                    this.caption = caption.substring(colPos + 1);
            } else
                this.title = caption;
            this.soundId = id;
            this.file = file;
        }

        @Override
        public String toString() {
            return title;
        }
    }


    private class SoundAdapter extends ArrayAdapter<SoundEntry> {

        public SoundAdapter(@NonNull Context context) {
            // Backed by the fragment's own sounds list; ArrayAdapter writes each entry's toString,
            // the title, into sound_caption_top.
            super(context, R.layout.list_item_sound, R.id.sound_caption_top, sounds);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // super fills the title; the bottom line is hidden when there is no caption. The click
            // listener is set on every bind because recycled rows come back with a different
            // position.
            View row = super.getView(position, convertView, parent);
            final SoundEntry soundEntry = sounds.get(position);
            TextView captionText = (TextView) row.findViewById(R.id.sound_caption_bottom);
            if (soundEntry == null || soundEntry.caption == null) {
                captionText.setVisibility(View.GONE);
            } else {
                captionText.setText(soundEntry.caption);
                captionText.setVisibility(View.VISIBLE);
            }
            if (position == selectedIndex) {
                row.setBackgroundColor(getResources().getColor(R.color.c6_h1));
            } else row.setBackgroundColor(getResources().getColor(R.color.White));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(position);
                }
            });
            return row;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Lets MediaController drive the shared mediaPlayer: each query and command forwards to it.
     * All three capability checks return true, so pause and seek buttons are offered, and
     * buffering is reported as 0.
     */
    private class SoundPlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer.getAudioSessionId();
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mediaPlayer.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        @Override
        public void pause() {
            mediaPlayer.pause();

        }

        @Override
        public void seekTo(int pos) {
            mediaPlayer.seekTo(pos);

        }

        @Override
        public void start() {
            mediaPlayer.start();
        }

    }

}
