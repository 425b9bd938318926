/*
 * GroupLog value holding a group's id and name, the log time as a long, the message text and a
 * DateFormatter; all fields are final, set once in the constructor and exposed through getters.
 */
package unnamed;

import com.topcmm.jchat.metadata.GroupLog;

/**
 *A group log entry
 *
 */
public class GroupLogEntry implements GroupLog {
  private final String groupId;
  private final String groupName;
  private final long dateTime;
  private final String message;
  private final DateFormatter groupDateTime;
  
  public GroupLogEntry(String groupId, String groupName, long logTime, String message, DateFormatter fmt){
    this.groupId = groupId;
    this.groupName = groupName;
    this.dateTime = logTime;
    this.message = message;
    this.groupDateTime = fmt;
  }
  public long getDateTime(){
    return dateTime;
  }
  public String getMessage(){
    return message;
  }
  public String getGroupId() {
    return groupId;
  }
  public String getGroupName() {
    return groupName;
  }
  public DateFormatter getGroupDateTime() {
    return groupDateTime;
  }
  
  /**
   * The string form is only the message, so printing or concatenating an entry shows the log text
   * alone.
   */
  @Override
  public String toString(){
    return getMessage();
  }
}
