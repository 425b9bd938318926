/*
 * Accepts a multipart HTTP upload and writes its content to a path chosen by the subclass. The
 * constructor checks or creates the data directory first. handle then checks the group, parses the
 * body, and applies the filename check, the optional filter and the subclass's type check in turn;
 * the first failure is logged and stops the upload. The connection's state ends as 0 for an empty
 * request and 2 after any other handled one.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * Upload Handler
 * 
 */
public abstract class UploadHandler extends BaseUploadHandler {
  private static Logger logger = Logger.getLogger(UploadHandler.class);
  private MultipartFormParser parser;
  private ResultFilter filter;
  protected String dataPath;
  
  public UploadHandler(MultipartFormParser parser, ResultFilter filter, String dataPath){
    this.parser = parser;
    this.filter = filter;
    // The directory is checked before dataPath is stored, so an unusable path makes the
    // constructor throw.
    ensureDataPath(dataPath);
    this.dataPath = dataPath; 
  }
  
  protected abstract boolean isAcceptedType(HttpRequest request, Outcome result);
  
  protected abstract String resolveSavePath(HttpRequest request, Outcome result);

  
  public final void handle(Connection source, Object message) {
    HttpRequest request = (HttpRequest)message;
    // A missing or non-numeric Content-Length throws here, outside the try, so it skips both the
    // logging and the state update below.
    int len = Integer.parseInt(request.getHeader("Content-Length"));
    
    // An empty body sets state 0 and returns without parsing.
    if(len == 0){
      source.setState(0);
      return;
    }
    
    try {
      if(!isGroupValid(request)){
        throw new Exception("permission denied");
      }

      Outcome result = parser.parseMultipart(request);
      if(result.getError() != null) {
        // A parser error is rethrown as it is and reaches the same catch as the other checks.
        throw result.getError(); 
      }else{
        if (!isValidFileName(result.getKey()))
          throw new Exception("not a valid filename");
        // The optional filter runs before the subclass's isAcceptedType; a null filter skips it.
        if (filter != null && !filter.accept(result)) {
          throw new Exception("file type not in accept list or file content over the max file size limit");
        }
        if(!isAcceptedType(request, result))
          throw new Exception("file type not in accept list");
        String path = resolveSavePath(request, result);
        save(result, path);
      }
    }catch (Exception ex) {
      LogHub.getInstance().log(new LogEvent(
          new LogSource(logger), "Upload failed:" + ex, 
          2));
    } finally {
      // Runs after success and after every logged failure, so the caller sees no exception and the
      // state is 2 in both cases.
      source.setState(2);
    }
  }
  
  /**
   * Throws unchecked when an existing path lacks read or write permission, when it cannot be
   * created, or when the new directory's index.html cannot be created; the thrown exception has no
   * message, so only the log says which case occurred.
   */
  protected static void ensureDataPath(String dataPath) {
    Exception ed = null;
    File df = new File(dataPath);
    if (df.exists()) {
      boolean cr = df.canRead();
      boolean cw = df.canWrite();
      if (!cr && !cw) {
        ed = new Exception();
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Data path: " + dataPath + " can't read and write", 2));
        throw sneakyThrow(ed);
      }else if (!cr) {
        ed = new Exception();
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Data path: " + dataPath + " can't read", 2));
        throw sneakyThrow(ed);
      } else if (!cw) {
        ed = new Exception();
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Data path: " + dataPath + " can't write", 2));
        throw sneakyThrow(ed);
      }
    } else {
      // mkdir creates only the last path element, so a missing parent directory also fails here.
      if (!df.mkdir()) {
        ed = new Exception();
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Data path: " + dataPath + " can't create", 2));
        throw sneakyThrow(ed);
      }else{
      	
        // Only a freshly created directory gets an empty index.html; an existing directory is left
        // as it is.
        df = new File(dataPath + ChatApp.separator + "index.html");
        try{
          if(!df.createNewFile()){
            ed = new Exception();
            LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Can not create index.html file", 2));
            throw sneakyThrow(ed);
          }
        }catch(IOException ioe){
          throw sneakyThrow(ioe);
        }
      }
    }
  }

  /**
   * Writes result.getValue().toString() to savePath, replacing any existing file there.
   */
  private void save(Outcome result, String savePath) throws Exception{
    DataOutputStream localfile = null;
    System.out.println("save..........");
    try{
      FileOutputStream fos = new FileOutputStream(savePath);
      System.out.println("save.........." + savePath);
      System.out.println("save content.........." + result.getValue().toString());
      localfile = new DataOutputStream(fos);
      // writeBytes writes one byte per char, its low eight bits; e.g. 'A' becomes 0x41.
      localfile.writeBytes(result.getValue().toString());
      localfile.flush();
    }catch(Exception e){
      System.out.println("save error.........." + e);
      throw e;
    }finally{
      // Closing the DataOutputStream also closes fos; an exception while closing is ignored.
      try{
      if (localfile !=null) localfile.close();
      }catch(IOException e){
        
      }
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged; callers
    // write "throw sneakyThrow(e)" to satisfy the compiler.
    throw (T) thrown;
  }
}
