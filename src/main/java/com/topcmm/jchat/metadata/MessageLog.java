package com.topcmm.jchat.metadata;

/**
 * A message log entry: a group log entry with a sender.
 */
public interface MessageLog {
	String getFromUserName();
}
