package com.topcmm.jchat.metadata;

/**
 * Marker type of a group log entry.
 */
public interface GroupLog {
}
