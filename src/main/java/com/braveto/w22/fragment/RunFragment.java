/*
 * Runs a workout screen that times a session, turns live step and heart-rate streaming on a
 * connected device on and off, and plays music from the device's media store. Start, Pause and
 * Stop clicks move a State value and the chronometer, and each change is written to the device
 * through WriteToDevice. Broadcasts received while the fragment is resumed update the step and
 * heart-rate counts, but only in the START state. Stop opens a dialog fragment whose Save button
 * calls back into this fragment, which adds the session's steps to the local database and posts
 * them to the server on a background task. Tracks are loaded once when the view is created, and a
 * Handler loop refreshes the seek bar every 100 ms after a track starts.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.Song;
import com.braveto.w22.utils.Task;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.Utilities;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click, seek-bar, track-completion and network-result listener for its own views;
 * the network callbacks it implements here only log.
 */
public class RunFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    Button start , pause, stop;
    State current_state ;
    DotProgressBar dot_progress_bar;
    Animation animBlink;
    private Chronometer chronometer;
    String type ;
    IntentFilter intentFilter;
    private DynamicReceiver dynamicReceiver;
    private TextView tv_up_data,tv_distance, tv_distance_text, tv_distance_text_mile,tv_distance_text_mile1, tv_calorie,hr;
    private int hrCount, stepsCount;
    long StartTime,TimeBuff,MillisecondTime;
    Handler handler;
    private TextView timer;
    private int Seconds, Minutes;
    private int MilliSeconds;
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    private Utilities utils;
    private int seekForwardTime = 5000;
    private int seekBackwardTime = 5000;
    private int currentSongIndex=-1;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    private    ArrayList <Song> songList;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private ImageView mImgSong;

    private TextView songTotalDurationLabel;
    private ImageButton btnPlay;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private SeekBar songProgressBar;
    private int last_steps = 0;

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.run_fragment, container, false);

         // A fresh view always starts in NONE, so pressing Stop before any Start opens no save
         // dialog.
         current_state = State.NONE;
        type = getActivity().getString(R.string.str_Measurestep);
        // The receiver and its two actions are only built here; onResume registers them and
        // onPause unregisters them.
        dynamicReceiver = new DynamicReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT");
        intentFilter.addAction("com.braveto.connector.DYNAMIC_HR_MEASUREMENT");
        start = (Button) view.findViewById(R.id.start);
        pause = (Button) view.findViewById(R.id.pause);
        stop = (Button) view.findViewById(R.id.stop);
        dot_progress_bar = (DotProgressBar) view.findViewById(R.id.dot_progress_bar);
        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        start.setOnClickListener(this);
        pause.setOnClickListener(this);
        stop.setOnClickListener(this);
        handler = new Handler();
        chronometer = (Chronometer) view.findViewById(R.id.chrono);
        new SimpleDateFormat("kk:mm:ss");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time since the chronometer base.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                // Split into hours, minutes and seconds for hh:mm:ss display.
                int h = (int) (time / 3600000);
                // A worked case: 3,725,000 ms elapsed gives h = 1, m = 125,000 / 60,000 = 2 and s
                // = 5,000 / 1,000 = 5, so the timer shows 01:02:05.
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                timer.setText(hh + ":" + mm + ":" + ss);
            }
        });
        timer = (TextView) view.findViewById(R.id.timer);
        tv_up_data =(TextView) view.findViewById(R.id.tv_detail_stepstotal);
        tv_distance =(TextView) view.findViewById(R.id.tv_detail_steps_distance);
        hr =(TextView) view.findViewById(R.id.tv_detail_steps_kll_day1);
        tv_calorie =(TextView) view.findViewById(R.id.tv_detail_steps_kll_day);
        tv_distance_text =(TextView) view.findViewById(R.id.tv_detail_rangedata_text);
        tv_distance_text_mile =(TextView) view.findViewById(R.id.tv_detail_steps_distance_mile_data);
        tv_distance_text_mile1 =(TextView) view.findViewById(R.id.tv_detail_steps_distance_mile);



        btnPlay = (ImageButton)view. findViewById(R.id.btnPlay);
        btnNext = (ImageButton)view. findViewById(R.id.btnNext);
        btnPrevious = (ImageButton)view. findViewById(R.id.btnPrevious);
        songProgressBar = (SeekBar)view. findViewById(R.id.songProgressBar);
        songTitleLabel = (TextView) view.findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView)view. findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) view.findViewById(R.id.songTotalDurationLabel);
        mImgSong = (ImageView) view.findViewById(R.id.mImgSong);
            
        // Filled once by getSongList below; currentSongIndex points into this list, and -1 means
        // no track has been chosen yet.
        songList = new ArrayList<Song>();

        // A single MediaPlayer serves every track: playSong resets it for each new one, and
        // onDestroy releases it on a background task.
        mp = new MediaPlayer();
        utils = new Utilities();

        songProgressBar.setOnSeekBarChangeListener(this); // Important
        mp.setOnCompletionListener(this); // Important

           getSongList();


        /**
         * Play button click event
         * plays a song and changes button to pause image
         * pauses a song and changes button to play image
         * */
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check for already playing
                if(mp.isPlaying()){
                    if(mp!=null){
                        mp.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.player_play);
                    }
                }else{
                    // Start the first song or resume the current one
                    if(mp!=null){
                        // With no track chosen yet, Play starts the first track; otherwise it
                        // resumes the paused one where it stopped.
                        if (currentSongIndex==-1) {
                            if (songList.size()>0) {
                                playSong(0);
                                currentSongIndex =0;
                                btnPlay.setImageResource(R.drawable.player_pause);


                            }else{
                                MyApplication.getInstance().showToast("You don't have any music to play!");

                            }
                        }
                        else {
                            mp.start();
                            // Changing button image to pause button
                            btnPlay.setImageResource(R.drawable.player_pause);
                        }
                    }
                }
            }
        });

                 /**
                  * Next button click event
                  * plays the next song in the list
                  * */
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An unchosen index counts as 0, so with three tracks and nothing chosen,
                        // Next plays the track at index 1.
                        if (currentSongIndex==-1) {
                            currentSongIndex = 0;
                        }

                        if (currentSongIndex < (songList.size() - 1)) {
                            playSong(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                        } else if (songList.size() == 1) {
                            // play first song
                            playSong(0);
                            currentSongIndex = 0;

                        }else {
                            // At the last of several tracks, or with an empty list, nothing plays
                            // and the index goes back to -1, so the next Play starts again at
                            // track 0.
                            currentSongIndex=-1;
                        }
                    }
                });

         btnPrevious.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Mirrors Next: an unchosen index counts as 0, and from index 0 with several
                 // tracks nothing plays and the index becomes -1.
                 if (currentSongIndex==-1) {
                     currentSongIndex = 0;
                 }

                 if (currentSongIndex > 0) {
                     playSong(currentSongIndex - 1);
                     currentSongIndex = currentSongIndex - 1;
                 }  else if (songList.size() == 1) {
                     // play first song
                     playSong(0);
                     currentSongIndex = 0;

                 }else {
                     currentSongIndex=-1;
                 }
             }
         });

        return view;
    }

    /**
     * Queries every audio row and every album row from external storage, builds one Song per audio
     * row, and appends it to songList without clearing it first.
     */
    public void getSongList() {
        //retrieve song info
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        Cursor albumCursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Both cursors must have at least one row. Album rows are paired with music rows by
        // position only, and the loop ends when the music cursor runs out; tracks past the last
        // album row get no art.
        if(musicCursor!=null && musicCursor.moveToFirst() && (albumCursor!=null && albumCursor.moveToFirst())){

            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
           int artistColumnImage = albumCursor.getColumnIndex
                    (MediaStore.Audio.Albums.ALBUM_ART);


            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // The isAfterLast guard gives a null art path once album rows run out, so the loop
                // continues without reading past the end.
                String thisArtistImage = albumCursor.isAfterLast() ? null : albumCursor.getString(artistColumnImage);

                songList.add(new Song(thisId, thisTitle, thisArtist,thisArtistImage));
                albumCursor.moveToNext();
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
        if (albumCursor != null) {
            albumCursor.close();
        }
    }

    /**
     * Plays the track at songIndex by its MediaStore id, shows "Artist | Title", loads its album
     * art, and restarts the progress loop. Callers set currentSongIndex themselves after this
     * returns.
     */
    public void playSong(int songIndex){

        try {
            // reset returns the player to its idle state, which setDataSource needs before a new
            // track can be loaded.
            mp.reset();
            Song playSong = songList.get(songIndex);
            long currSong = playSong.getID();
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);
            try{
                // A failure here is only logged; prepare and start below still run, and any
                // exception they throw is caught by the outer handlers.
                mp.setDataSource(getActivity(), trackUri);
            }
            catch(Exception e){
                Log.e("MUSIC SERVICE", "Error setting data source", e);
            }

            mp.prepare();
            mp.start();

            // Displaying Song title
            StringBuilder stringBuilder = new StringBuilder();
            // The artist prefix is left out when it is empty or contains "<unknown>", so such
            // tracks show only their title.
            if (!TextUtils.isEmpty(playSong.getArtist()) && !playSong.getArtist().contains("<unknown>")) {
                stringBuilder.append(playSong.getArtist()).append(" | ");
            }
            stringBuilder.append(playSong.getTitle());

            songTitleLabel.setText(stringBuilder.toString());

            try {
                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                // The track's album id is appended to the album-art URI. Any failure to load it, or
                // a null bitmap, falls back to the default image.
                long albumId = -1;
                // The album id comes from the track's own row; if the query returns no row,
                // albumId stays -1 and that id is used to build the art URI.
                Cursor albumIdCursor = getActivity().getContentResolver().query(trackUri,
                        new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null);
                if (albumIdCursor != null) {
                    if (albumIdCursor.moveToFirst()) {
                        albumId = albumIdCursor.getLong(0);
                    }
                    albumIdCursor.close();
                }
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), uri);
                if (bitmap != null){
                    mImgSong.setImageBitmap(bitmap);
                } else {
                    mImgSong.setImageResource(R.drawable.musicdefault);
                }
            } catch (Exception e) {

                Log.e("Exception Occured", e.toString(), e);
                mImgSong.setImageResource(R.drawable.musicdefault);
            }

            // Changing Button Image to pause image
            btnPlay.setImageResource(R.drawable.player_pause);

            // set Progress bar values
            songProgressBar.setProgress(0);
            // With a maximum of 100, the update task sets the bar as a percentage of the track's
            // length.
            songProgressBar.setMax(100);

            // Updating progress bar
            updateProgressBar();

        } catch (IndexOutOfBoundsException e) {
            // An index outside songList, a call in the wrong player state, or a failed prepare
            // ends up here; each is only printed, and the title, art and progress updates are
            // skipped.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



    }


    /**
     * Updates the duration labels and progress bar every 100 ms
     * */
    private Runnable mUpdateTimeTask = new Runnable() {

        // Reads the player's position and duration, shows both as timer text, sets the bar, then
        // posts itself again 100 ms later, so the loop runs until its callbacks are removed.
        public void run() {
            try{
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = (int)(utils.getProgressPercentage(currentDuration, totalDuration));
                songProgressBar.setProgress(progress);

                // Running this thread after 100 milliseconds
                mHandler.postDelayed(this, 100);
            }
            catch(IllegalStateException e){
                // An IllegalStateException, for example once the player has been released, is
                // logged and the task does not post itself again, which ends the loop.
                Log.e("getDuration", e.toString(), e);
            }
        }
    };

    /**
     * Starts the refresh loop; the seek-bar listeners and onDestroy stop it with removeCallbacks.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halts the refresh while the thumb is dragged, so the running task does not move the
        // thumb under the user's finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Converts the 0–100 bar position back into milliseconds of the current track, so the
        // player can seek to it.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * On Song Playing completed
     * plays the next song, or stops after the last one
     * */
    @Override
    public void onCompletion(MediaPlayer mp) {

        // Moves on to the next track in the list; after the last one it shows the play icon and
        // sets the index to -1, so Play starts again from the first track.
        if (currentSongIndex < (songList.size() - 1)) {
            playSong(currentSongIndex + 1);
            currentSongIndex = currentSongIndex + 1;
        }else {


            // Changing button image to play button
            btnPlay.setImageResource(R.drawable.player_play);
            currentSongIndex=-1;

        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the register call in onResume: broadcasts reach the fragment only
        // while it is resumed.
        getActivity().unregisterReceiver(dynamicReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(dynamicReceiver, intentFilter);
    }



    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The activity is read before super.onDestroy, so the background task still has a context
        // to write to the device with.
        final FragmentActivity activity = getActivity();
        // The Task captures whether a session was running at destroy time. The background step
        // stops and releases the player, and only for a running session it sends 0 to the device
        // and clears GlobalData.isDynamic.
        AsyncTaskHelper.execute(new Task(current_state == State.START) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                } catch (Exception e) {

                }
                boolean status = (Boolean) getObject();
                if (status) {
                    WriteToDevice.dynamicStepsHeartRateMeasure(activity, 0);
                    GlobalData.isDynamic = false;
                }
                return null;
            }
        });
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Start moves to START, runs the chronometer from any saved offset, swaps the Start button
        // for Pause, and turns on live measurement.
        if (v == start) {
            current_state = State.START;
            startChronometer();
            start.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            enableDisableDYnamic(true);
        } else if (v == pause) {
            // The button's own label selects the action, so only the exact texts PAUSE and RESUME
            // do anything; any other label reaches the default case and is ignored.
            String txt = ((Button) v).getText().toString();
            switch (txt) {
                case "PAUSE":
                    current_state = State.PAUSE;
                    pauseChrono();
                    pause.setText("RESUME");
                    enableDisableDYnamic(false);
                    break;
                case "RESUME":
                    current_state = State.START;
                    startChronometer();
                    pause.setText("PAUSE");
                    enableDisableDYnamic(true);
                    break;
                default:
                    break;
            }

        } else if (v == stop) {
            // The earlier state is kept before it is overwritten, so the save dialog opens only
            // when Start was pressed at some point, whether the session is now running or paused.
            State previous_state = current_state;
            current_state = State.STOP;
            stopChrono();
            pause.setVisibility(View.GONE);
            start.setVisibility(View.VISIBLE);
            if(previous_state != State.NONE){
                // The dialog opens only if a session was started before.
                showSessionDialog();
            }
            enableDisableDYnamic(false);
        }
    }

    /**
     * Continues the count from the pause offset: pausing after 90 s stores -90,000 ms, and a new
     * base of now minus 90,000 makes the timer resume at 00:01:30.
     */
    private void startChronometer() {
        timer.clearAnimation();
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        chronometer.start();
    }

    private void pauseChrono(){
        timer.startAnimation(animBlink);
        // The offset is stored as base minus now, a negative number, so adding it to the clock in
        // startChronometer moves the base back by the time already counted.
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
    }

    private void stopChrono(){
        timer.clearAnimation();
        // Moving the base to now and clearing the offset makes the next Start count again from
        // 00:00:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        timeWhenStopped = 0;
        chronometer.stop();
    }

    /**
     * Turning on resets the step baseline, shows the waiting dots in place of the heart rate, and
     * asks the device for steps before writing 1. GlobalData.isDynamic follows the write result
     * when turning on, but is always cleared when turning off, even if the write fails. Returns
     * whether the write succeeded.
     */
    public boolean enableDisableDYnamic(boolean isEnable) {
        if(isEnable){

            // With the baseline at 0, the next steps broadcast only sets a new baseline, so steps
            // taken while paused never reach stepsCount.
            last_steps = 0;
            showdotView();
            startMeasureStep();
        }
        boolean writeDynamic = WriteToDevice.dynamicStepsHeartRateMeasure(getActivity(), isEnable ? 1 : 0);
        if(writeDynamic){
            GlobalData.isDynamic = isEnable;
        }
        if(!isEnable){
            GlobalData.isDynamic = false;
        }
        return writeDynamic;
    }

    private boolean startMeasureStep() {
        // Reports success only when WriteToDevice.getSteps returns 1.
        int result = WriteToDevice.getSteps(getActivity());
        return result == 1 ? true : false;
    }
    long UpdateTime = 0L ;
    /**
     * Holds the chronometer offset between a pause and the next start, as base minus elapsed time,
     * so it is 0 or negative.
     */
    long timeWhenStopped = 0L;
    private String TAG = RunFragment.class.getSimpleName();



    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    @Override
    public void onRequestSuccess(JSONObject jsonObject, int requestCode) {

        String message = jsonObject.toString();
        Log.i(TAG, jsonObject.toString());

    }

    @Override
    public void onRequestFail(int requestCode) {

        String error = Integer.toString(requestCode);
        Log.i(TAG, "onRequestFail " + requestCode);
    }

    @Override
    public void onRequestFinish() {

    }


    /**
     * Handles the two live-measurement broadcasts. Each reading is a decimal string extra, and
     * readings that arrive outside the START state are dropped.
     */
    public class DynamicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isInStartState()) {
                if (intent.getAction().equals("com.braveto.connector.DYNAMIC_HR_MEASUREMENT")) {
                    try {
                        // A missing or non-numeric extra throws NumberFormatException, which is
                        // logged, and the broadcast is ignored.
                        hrCount = Integer.parseInt(intent.getStringExtra("HR_MEASUREMENT"));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Invalid HR_MEASUREMENT value", e);
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first heart-rate reading after measuring starts hides the
                            // waiting dots and shows the value field.
                            if (dot_progress_bar.getVisibility() == View.VISIBLE) {
                                dot_progress_bar.setVisibility(View.GONE);
                                hr.setVisibility(View.VISIBLE);
                            }
                            hr.setText(Integer.toString(hrCount));
                        }
                    });
                } else if (intent.getAction().equals("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT")) {
                    int stps;
                    try {
                        stps = Integer.parseInt(intent.getStringExtra("STEPS_MEASUREMENT"));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Invalid STEPS_MEASUREMENT value", e);
                        return;
                    }
                    // The first steps reading, or any reading below the stored one, becomes the
                    // new baseline and leaves stepsCount unchanged. Later readings add their rise
                    // over the baseline and become it: a baseline of 1200 followed by 1350 gives
                    // 150 session steps. If the counter drops to 40, 40 becomes the baseline.
                    if(last_steps == 0 || last_steps > stps){
                        last_steps = stps;
                    }else{
                        stepsCount += stps - last_steps;
                        last_steps = stps;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                        }
                    });

                }
            }
        }
    }
    private void showdotView() {
        dot_progress_bar.setVisibility(View.VISIBLE);
        hr.setVisibility(View.GONE);
    }

    private boolean isInStartState() {
        return current_state == State.START;
    }

    enum State {
        NONE,
        START,
        PAUSE,
        STOP;
    }

    /**
     * Redraws steps, calories and distance from stepsCount. For 1000 steps this shows 41 kcal, 762
     * m and 2498 ft; from 1000 m upward the km and miles labels are set and one-decimal values are
     * shown.
     */
    private void updateUI(){
        tv_up_data.setText(Integer.toString(stepsCount));
        // The constants reduce to about 0.041 kcal per step, so 1000 steps give 41.02, shown as
        // 41.
        int calorie = (int) (4.5 * stepsCount * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);

        // 0.762 m per step
        float distance = (float) (stepsCount * 0.762);

        // Converts metres to kilometres and then to miles: 1524 m gives 0.946 mi, which the
        // one-decimal format shows as 0.9.
        double miles = ((distance / 1000.0f) * 0.621);
        // Below 1000 m, whole metres and whole feet are shown (miles × 5280), and the unit labels
        // are left as they were.
        if (distance < 1000) {
            tv_distance.setText("" + (int) distance);


            String p = (int) (miles * 5280) + "";
            tv_distance_text_mile.setText("" + p);


        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String p = decimalFormat.format((float) (distance / 1000.0f));
            tv_distance_text.setText("" + getResources().getString(
                    R.string.mainclick_utils_kmtext));
            tv_distance.setText("" + p);

            DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
            String p_mile = decimalFormat_mile.format((double) (miles));
            tv_distance_text_mile1.setText("" + getResources().getString(
                    R.string.mainclick_utils_miles));
            tv_distance_text_mile.setText("" + p_mile);
        }
        tv_calorie.setText("" + calorie);
    }


    /**
     * Runs on the background task started by saveSession. It stores a row whose value is the
     * session steps plus the value in the first stored Steps row, then posts only the session
     * steps to the server with request code 101. Without a stored user id it only logs.
     */
    private void saveStepsinDB(int sessionSteps) {
        String userIdStr = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");
        if (!userIdStr.equals("")) {
            int USER_ID = Integer.parseInt(userIdStr);
            ArrayList<Person> persons = new ArrayList<>();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String time = formatter.format(curDate);
            String type = MyApplication.getInstance().getString(R.string.str_Measurestep);
            DBManager dbManager = new DBManager(getActivity().getApplicationContext());
            List<Person> steps = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Steps", 0);

            int total_steps = sessionSteps;
            if (steps.size() > 0) {
                Person p = steps.get(0);
                int value = 0;
                try {
                    // A stored value that cannot be parsed leaves value at 0, so the row then
                    // holds only this session's steps.
                    value = Integer.parseInt(p.measureData);
                } catch (Exception e) {
                }
                total_steps = total_steps + value;
            }

            String dataresult = "" + total_steps;


            Person person = new Person(USER_ID, time,
                    type, dataresult, PrefUtils.getString(MyApplication.getInstance(),"Target",""));
            persons.add(person);
            dbManager.add(persons);
            String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(MyApplication.getInstance());
            // The names and values are paired by position: user id, time, type, session steps, a
            // rating of "1", the latitude and longitude kept in preferences, and the extra field.
            Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]
                            {"userID","measuredate","measuretype","measureData","rating","latitude","longitude","extra"},
                    UserInformationUtils.getUserIDLocal(MyApplication.getInstance()),time,type, "" + sessionSteps,
                            "1",latAndLngFromSp[0], latAndLngFromSp[1], AppUtil.getManualExtra(getActivity()));
            NetWorkAccessTools networkTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());

            // The inline listener only logs each stage of the request, so success or failure
            // changes nothing on screen or in the database.
            networkTools.postRequest(HttpUtil.getURLWithActionNameWrite("add.do"), params, null, 101,
                    new NetWorkAccessTools.RequestTaskListener() {
                        @Override
                        public void onRequestStart(int requestCode) {
                            Log.i(TAG, "onRequestStart " + requestCode);
                        }

                        @Override
                        public void onRequestLoading(int requestCode, long current, long count) {
                            Log.i(TAG, "onRequestLoading " + requestCode);
                        }

                        @Override
                        public void onRequestSuccess(Object o, int requestCode) {
                            Integer responseCode = 0;
                            Log.i(TAG, "onRequestSuccess " + requestCode);
                        }

                        @Override
                        public void onRequestFail(int requestCode) {
                            Log.i(TAG, "onRequestFail " + requestCode);
                        }

                        @Override
                        public void onRequestFinish() {
                            Log.i(TAG, "onRequestFinish ");
                        }

                    });
        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }

    }


    /**
     * Saves only when steps were counted. The count is passed to the background task by value, so
     * clearing stepsCount right after does not change what gets saved.
     */
    private void saveSession(){
        if(stepsCount > 0) {
            AsyncTaskHelper.execute( new Task(stepsCount) {
                @Override
                protected Void doInBackground(Void... params) {
                    saveStepsinDB((Integer) getObject());
                    return null;
                }
            });
            // Clearing the count before the save runs means a second save adds nothing and the
            // next run starts from zero.
            stepsCount = 0;
        }
    }


    public void showSessionDialog() {
        SessionCompleteDialogFragment editDialog = SessionCompleteDialogFragment.newInstance();
        // Setting this fragment as the target lets the dialog's Save button reach saveSession
        // through getTargetFragment.
        editDialog.setTargetFragment(this, 1);
        editDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Shows the end-of-session choice. Save calls back to the target fragment, Discard switches
     * the main activity to its home content, and Close only dismisses the dialog.
     */
    public static class SessionCompleteDialogFragment extends DialogFragment {

        public static SessionCompleteDialogFragment newInstance() {
            SessionCompleteDialogFragment fragment = new SessionCompleteDialogFragment();
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());

            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            // The no-title feature must be requested before setContentView below, which is why it
            // comes first here.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            Rect displayRectangle = new Rect();
            Window window = (getActivity()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // inflate and adjust layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_dialog_session_complete, null);
            // The minimum size comes from the activity's visible frame: on a 1080 × 1920 frame the
            // layout is at least 918 × 960.
            layout.setMinimumWidth((int) (displayRectangle.width() * 0.85f));
            layout.setMinimumHeight((int) (displayRectangle.height() * 0.5f));

            dialog.setContentView(layout);
            // Together with the key listener below, this means only the three buttons can close
            // the dialog.
            dialog.setCanceledOnTouchOutside(false);

            ImageView mtxt_close = (ImageView) dialog.findViewById(R.id.text_close);
            mtxt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView tv = (TextView)dialog.findViewById(R.id.session_details);
            tv.setText("Do you want to save or discard this session?");

            Button discard = (Button) dialog.findViewById(R.id.tv_dialog_discard);
            Button save = (Button) dialog.findViewById(R.id.tv_dialog_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The target can be null, for example after the dialog is restored without its
                    // target, in which case Save only dismisses.
                    RunFragment parent = (RunFragment)getTargetFragment();
                    if(parent != null){
                        parent.saveSession();
                    }
                }
            });

            discard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Fragment newContent = new NewMainContentFramgment();
                    // Assumes the host is a MainActivity; the cast fails for any other activity.
                    MainActivity mainActivity2 = (MainActivity) getActivity();
                    mainActivity2.isShow();
                    GlobalData.isMain = true;
                    boolean Ismenu = true;
                    mainActivity2.switchConent(newContent, Ismenu);

                }
            });

            // Consume all key events, including back
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                // Returning true consumes every key, Back included, so no key closes the dialog.
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            return dialog;
        }


    }
}
