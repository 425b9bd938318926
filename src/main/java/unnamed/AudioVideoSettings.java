/*
 * Holds three on/off flags of a group, each with a setter; only the audio and video flags have
 * getters, so the meeting flag can be set but not read from outside.
 */
package unnamed;

/**
 * A group's audio-video module flags; all off until set.
 */
public final class AudioVideoSettings {
	/**
	 * The fields default to false, so every module starts switched off.
	 */
	private boolean audioEnabled;
	private boolean videoEnabled;
	private boolean meetingEnabled;

	public final void setAudioEnabled(final boolean audioEnabled) {
		this.audioEnabled = audioEnabled;
	}

	public final void setVideoEnabled(final boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public final void setMeetingEnabled(final boolean meetingEnabled) {
		this.meetingEnabled = meetingEnabled;
	}

	public final boolean isAudioEnabled() {
		return this.audioEnabled;
	}

	public final boolean isVideoEnabled() {
		return this.videoEnabled;
	}
}
