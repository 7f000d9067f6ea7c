package com.pelrirel.music.ringtone.media;

// The player screen's control of MediaOutService; repeat modes cross it as MediaRepeatModes ints.
interface player {
	void stop();
	boolean isPlaying();
	void resume();
	void pause();
	int getPlayingPosition();
	int getDuration();
	void destroy();
	boolean isPaused();
	void playNext();
	void playPrew();
	void setShuffle(boolean Shuffle);
	boolean getShuffle();
	void seek(int Pos);
	void setRepeatMode(int RepeatMode);
	int getRepeatMode();
	String getNowPlaying();
	String getTrackName();
	String getArtistName();
	String getGenre();
	int getAlbumID();
	boolean isRawFile();
}
