/*
 * Plays a playlist of music assets one track at a time, cross-fading between them, through a
 * single lazily created manager. The constructor loads the track list from tracks.json in the
 * resources base folder, or writes a built-in list, then starts a timer that calls update every 30
 * ms. Public calls such as startPlayback and switchTrack only choose a track and place it in
 * nextQueuedTrack. On the timer thread, update opens, starts, fades and stops the players. Both
 * sides synchronize on the manager, and pausing cancels the timer so nothing advances until
 * resumePlayback recreates it.
 */
package com.fenvovo.nightsky;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundManager
{
	/**
	 * Tracks in file order; playback selects them by their order value, not by list position.
	 */
	private ArrayList<Track> tracks = new ArrayList<Track>();
	/**
	 * Order value of the selected track, or -1 while playback is stopped; startPlayback,
	 * pausePlayback and resumePlayback test it.
	 */
	private int currentTrackIndex = -1;
	/**
	 * Track last selected; playTrack compares against it so selecting the same track again is
	 * ignored.
	 */
	private Track currentTrack = null;
	/**
	 * Track whose player is currently sounding; only update starts it or moves another track into
	 * it.
	 */
	private Track currentQueuedTrack = null;
	/**
	 * Selected track waiting for update to fade out currentQueuedTrack and start it.
	 */
	private Track nextQueuedTrack = null;
	/**
	 * Wall-clock seconds of the previous update tick; 0 means no tick yet, so the first step is 0.
	 */
	private double lastUpdateTime = 0;
	/**
	 * Volume of currentQueuedTrack, kept between 0 and 1.
	 */
	private float currentFade = 0;
	private Timer updateTimer = null;
	private boolean paused = false;

	/**
	 * One playlist entry's settings plus, while it plays, its own MediaPlayer; player is null
	 * whenever the track is stopped or its file failed to open.
	 */
	public class Track
	{
		private String name;
		private String path;
		private int order;
		private boolean enabled;
		private MediaPlayer player;

		public Track(String trackName, String trackPath, int trackOrder, boolean enabledTrack)
		{
			name = trackName;
			path = trackPath;
			order = trackOrder;
			enabled = enabledTrack;
		}

		/**
		 * If a key is missing or has the wrong type, the exception is logged and the fields not
		 * yet read keep their defaults: null name or path, order 0, disabled.
		 */
		public Track(JSONObject jsonObject)
		{
			try
			{
				name = jsonObject.getString("name");
				path = jsonObject.getString("path");
				order = jsonObject.getInt("order");
				enabled = jsonObject.getBoolean("enabled");
			}
			catch (Exception exception)
			{
				Log.e("SoundManager", "Invalid JSON for track: " + exception.getMessage());
			}
		}

		public void setName(String trackName)
		{
			name = trackName;
		}

		public String getName()
		{
			return name;
		}

		public void setPath(String trackPath)
		{
			path = trackPath;
		}

		public String getPath()
		{
			return path;
		}

		public void setOrder(int trackOrder)
		{
			order = trackOrder;
		}

		public int getOrder()
		{
			return order;
		}

		public void enable()
		{
			enabled = true;
		}

		public void disable()
		{
			enabled = false;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public void setVolume(float value)
		{
			if (player != null)
				player.setVolume(value, value);
		}

		/**
		 * Opens a new player on each call; createMediaPlayer returns it prepared at volume 0, so
		 * the track starts silent and update fades it in. On failure player stays null, the track
		 * reports position and duration 0, and once faded in update treats it as ended and queues
		 * the next one.
		 */
		public void play()
		{
			player = getInstance().createMediaPlayer(path);

			if (player != null)
				player.start();
		}

		public void stop()
		{
			if (player != null)
			{
				player.stop();
				// The null marks the track stopped for isStopped and turns the other player calls
				// into no-ops.
				player.release();
				player = null;
			}
		}

		public void pause()
		{
			if (player != null)
				player.pause();
		}

		public void resume()
		{
			if (player != null)
				player.start();
		}

		public double getPosition()
		{
			// MediaPlayer reports milliseconds, so 90500 becomes 90.5 seconds.
			return player == null ? 0 : player.getCurrentPosition() / 1000.0;
		}

		public double getDuration()
		{
			return player == null ? 0 : player.getDuration() / 1000.0;
		}

		public int getProgress()
		{
			// Percentage played, e.g. 45 s of 180 s gives 25.
			return player == null ? 0 : (int)(getPosition() / getDuration() * 100);
		}

		public boolean isPlaying()
		{
			return player == null ? false : player.isPlaying();
		}

		public boolean isPaused()
		{
			// True whenever a player exists but is not running, which also covers a track that has
			// reached its end.
			return player == null ? false : player.isPlaying() == false;
		}

		public boolean isStopped()
		{
			return player == null;
		}

		public void rewind(int progress)
		{
			// Maps a 0 to 100 percentage onto milliseconds, e.g. 50 on a 200000 ms track seeks to
			// 100000.
			if (player != null)
				player.seekTo((int)(player.getDuration() * (progress / 100.0)));
		}

		/**
		 * Writes the same keys the JSON constructor reads, so saved files load back; returns null
		 * if serialization throws.
		 */
		public JSONObject toJSON()
		{
			JSONObject jsonObject = null;

			try
			{
				jsonObject = new JSONObject();
				jsonObject.put("name", name);
				jsonObject.put("path", path);
				jsonObject.put("order", order);
				jsonObject.put("enabled", enabled);
			}
			catch (Exception exception)
			{
				Log.e("SoundManager", "Unable to serialize track: " + exception.getMessage());
				jsonObject = null;
			}

			return jsonObject;
		}
	}

	private static SoundManager instance = null;

	/**
	 * Synchronized so two threads asking at once cannot build two managers, each with its own
	 * timer.
	 */
	public static synchronized SoundManager getInstance()
	{
		if (instance == null)
			instance = new SoundManager();

		return instance;
	}

	private SoundManager()
	{
		String tracksInfoPath = ResourcesManager.getInstance().getBaseFolder() + "/tracks.json";
		File trackInfoFile = new File(tracksInfoPath);
		boolean tracksLoaded = false;

		if (trackInfoFile.exists())
		{
			try
			{
				// Reads the whole file into one string first, because JSONArray parses complete
				// text.
				BufferedReader reader = new BufferedReader(new FileReader(trackInfoFile));
				StringBuilder builder = new StringBuilder();

				while (true)
				{
					String line = reader.readLine();

					if (line != null)
						builder.append(line).append("\n");
					else
						break;
				}

				reader.close();

				JSONArray tracksJSON = new JSONArray(builder.toString());

				for (int i = 0; i < tracksJSON.length(); i++)
					tracks.add(new Track(tracksJSON.getJSONObject(i)));

				tracksLoaded = true;
			}
			catch (Exception exception)
			{
				Log.e("SoundManage", "Unable to read tracks info from file: " + exception.getMessage());
			}
		}

		// A missing file or any failure above leaves tracksLoaded false and installs the built-in
		// list, orders 0 to 6, all enabled, then saves it for the next start.
		if (tracksLoaded == false)
		{
			tracks.add(new Track("Space Walk", "music/SpaceWalk.mp3", 0, true));
			tracks.add(new Track("Orbiting the Station", "music/OrbitingTheStation.mp3", 1, true));
			tracks.add(new Track("Tiny Orbital Suite", "music/TinyOrbitalSuite.mp3", 2, true));
			tracks.add(new Track("Inner Space", "music/InnerSpace.mp3", 3, true));
			tracks.add(new Track("Taste the Space (from Night Sky 2 app)", "music/TasteTheSpace.mp3", 4, true));
			tracks.add(new Track("Ypsilon (from the original The Night Sky app)", "music/Ypsilon.mp3", 5, true));
			tracks.add(new Track("This Is Earth", "music/ThisIsEarth.mp3", 6, true));

			saveTracks();
		}
		
		// The first tick runs at once, then every 30 ms on the timer's own thread.
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				update();
			}
		}, 0, 30);
	}

	public void startPlayback()
	{
		// Only starts from the stopped state; calling it during playback does nothing.
		if (currentTrackIndex == -1)
			playNextTrack();
	}

	public void stopPlayback()
	{
		synchronized (this)
		{
			// A pause cancelled the timer that starts the next track, so it ends here first.
			resumePlayback();

			currentTrackIndex = -1;
			currentFade = 0;
			currentTrack = null;
			
			if (currentQueuedTrack != null)
				currentQueuedTrack.stop();
			currentQueuedTrack = null;
			
			if (nextQueuedTrack != null)
				nextQueuedTrack.stop();
			nextQueuedTrack = null;
		}
	}

	public void pausePlayback()
	{
		synchronized (this)
		{
			// Pausing before playback starts, or pausing twice, is ignored. With the timer
			// cancelled, no fade or track change happens while paused.
			if (currentTrackIndex != -1)
				if (paused == false)
				{
					paused = true;
					updateTimer.cancel();
					updateTimer = null;

					if (currentQueuedTrack != null)
						currentQueuedTrack.pause();
					if (nextQueuedTrack != null)
						nextQueuedTrack.pause();
				}
		}
	}

	public void resumePlayback()
	{
		synchronized (this)
		{
			if (currentTrackIndex != -1)
				if (paused == true)
				{
					paused = false;

					if (currentQueuedTrack != null)
						currentQueuedTrack.resume();
					if (nextQueuedTrack != null)
						nextQueuedTrack.resume();

					updateTimer = new Timer();
					updateTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							update();
						}
					}, 0, 30);
				}
		}
	}

	private void playNextTrack()
	{
		synchronized (this)
		{
			// Without this check searchNextTrackIndex would recurse forever looking for an enabled
			// track.
			if (hasEnabledTracks() == false)
			{
				stopPlayback();

				return;
			}

			if (currentTrackIndex == -1)
				currentTrackIndex = 0;
			else
			{
				// Steps past the current track and wraps, e.g. with 7 tracks order 6 goes to 0.
				currentTrackIndex++;

				if (currentTrackIndex >= tracks.size())
					currentTrackIndex = 0;
			}

			// Skips disabled tracks, e.g. if order 4 is disabled, 4 becomes 5.
			currentTrackIndex = searchNextTrackIndex(currentTrackIndex);
			// With one track enabled the next track is the current one, which must restart too.
			currentTrack = null;
		}

		// Runs outside the lock; playTrack takes it again itself.
		playTrack(findTrackForIndex(currentTrackIndex));
	}

	private void playTrack(Track track)
	{
		synchronized (this)
		{
			// Selecting the current track again does nothing. switchTrack and playNextTrack clear
			// currentTrack first, so there the track always restarts.
			if (currentTrack != track)
			{
				// Only queues the track; a later update tick fades out the sounding track and
				// starts this one.
				nextQueuedTrack = track;
				currentTrackIndex = track.getOrder();
				currentTrack = track;
				nextQueuedTrack.setVolume(0.0f);
			}
		}
	}

	public void switchTrack(Track track)
	{
		// Stopping clears both queued tracks, so update starts the new track at once instead of
		// fading the old one out first.
		stopPlayback();
		playTrack(track);
	}

	private Track findTrackForIndex(int index)
	{
		Track track = null;

		for (int i = 0; i < tracks.size(); i++)
			if (tracks.get(i).getOrder() == index)
			{
				track = tracks.get(i);
				break;
			}

		return track;
	}

	private int searchNextTrackIndex(int lastTrackIndex)
	{
		// Searches from lastTrackIndex, wrapping at the list size; it ends only because
		// playNextTrack first checks hasEnabledTracks.
		int nextTrackIndex = lastTrackIndex;

		if (findTrackForIndex(nextTrackIndex).isEnabled() == false)
		{
			nextTrackIndex++;

			if (nextTrackIndex >= tracks.size())
				nextTrackIndex = 0;

			nextTrackIndex = searchNextTrackIndex(nextTrackIndex);
		}

		return nextTrackIndex;
	}

	private boolean hasEnabledTracks()
	{
		boolean enabledTracks = false;

		for (int i = 0; i < tracks.size(); i++)
			if (tracks.get(i).isEnabled())
			{
				enabledTracks = true;
				break;
			}

		return enabledTracks;
	}

	private MediaPlayer createMediaPlayer(String path)
	{
		MediaPlayer mediaPlayer = new MediaPlayer();

		try
		{
			// The asset descriptor can point into a larger file, so its offset and length select
			// just this track's bytes; the descriptor may be closed once setDataSource returns.
			AssetFileDescriptor file = ResourcesManager.getInstance().openAsset(path);

			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			// prepare blocks until the file is ready, and Track.play calls this from update, so
			// the timer thread waits here.
			mediaPlayer.prepare();
			mediaPlayer.setVolume(0, 0);
		}
		catch (Exception exception)
		{
			// The partly built player is released and null returned.
			Log.e("SoundManager", "Unable to open music file: " + exception.getMessage());
			mediaPlayer.release();
			mediaPlayer = null;
		}

		return mediaPlayer;
	}

	public void saveTracks()
	{
		// Overwrites tracks.json with the whole current list in list order.
		JSONArray tracksJSON = new JSONArray();

		for (int i = 0; i < tracks.size(); i++)
			tracksJSON.put(tracks.get(i).toJSON());

		try
		{
			String tracksInfoPath = ResourcesManager.getInstance().getBaseFolder() + "/tracks.json";
			File trackInfoFile = new File(tracksInfoPath);
			FileWriter outputFile = new FileWriter(trackInfoFile);

			outputFile.write(tracksJSON.toString());
			outputFile.close();
		}
		catch (Exception exception)
		{
			Log.e("SoundManage", "Unable to write tracks info to file: " + exception.getMessage());
		}
	}

	private synchronized void update()
	{
		// Step in seconds since the previous tick, about 0.03 normally.
		double currentTime = System.currentTimeMillis() / 1000.0;
		double deltaTime = lastUpdateTime == 0 ? 0 : currentTime - lastUpdateTime;
		lastUpdateTime = currentTime;

		// Branches in order: start a queued track when nothing sounds, cross-fade when a track is
		// queued, fade in, and queue the next track once within 0.5 s of the end.
		if (nextQueuedTrack != null && currentQueuedTrack == null)
		{
			currentQueuedTrack = nextQueuedTrack;
			nextQueuedTrack = null;
			currentQueuedTrack.play();
		}
		else if (nextQueuedTrack != null)
		{
			// Fades at 2 units per second, so full volume falls silent in 0.5 s, about 0.06 per 30
			// ms tick.
			currentFade -= deltaTime * 2;

			if (currentFade <= 0)
			{
				// The old player is released before the new one starts, and currentFade restarts
				// at 0 for the fade-in.
				currentQueuedTrack.stop();
				currentFade = 0;
				currentQueuedTrack = nextQueuedTrack;
				nextQueuedTrack = null;
				currentQueuedTrack.play();
			}
			else
				currentQueuedTrack.setVolume(currentFade);
		}
		else if (currentQueuedTrack != null && currentFade < 1.0f)
		{
			// Fades in at the same rate, clamped at 1.
			currentFade += deltaTime * 2;

			if (currentFade > 1.0f)
				currentFade = 1.0f;

			currentQueuedTrack.setVolume(currentFade);
		}
		else if (currentQueuedTrack != null && currentQueuedTrack.getPosition() >= currentQueuedTrack.getDuration() - 0.5)
			playNextTrack();
	}

	public Track[] getTracksList()
	{
		// Returns a new array, but each element is the live Track, so enabling or disabling it
		// changes which tracks playNextTrack picks.
		return tracks.toArray(new Track[tracks.size()]);
	}
}
