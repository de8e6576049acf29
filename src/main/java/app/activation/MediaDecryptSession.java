/*
 * Drives one native media-decryption context through SdkInterface. The constructor creates the
 * context and keeps its handle, initDecrypt, updateDecrypt and finishDecrypt each pass that same
 * handle to the SDK, and finalize destroys it. Every step writes a log entry before and after its
 * native call, with numeric markers and the handle in hex. Integer status codes are turned into
 * AstStatus values.
 */
package app.activation;

import static app.activation.Logger2.LOG;

import app.api.results.MediaDecryptResult;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

public class MediaDecryptSession{
  private static final String LOG_TAG  = Logger2.classTag(SdkFacade.class);
  private final SdkInterface sdk = new SdkInterface();
  
  /**
   * Native context handle from createNewMediaDecrypt; it is used by each later call and released
   * only in finalize.
   */
  private long handle;
  
  public MediaDecryptSession(){
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10552)
      .newLine();
    
    handle = sdk.createNewMediaDecrypt();
    
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10553)
      .appendText(Long.toHexString(handle))
      .appendMarkedInt(10554)
      .newLine();
  }
  
  public AstStatus initDecrypt(byte[] content){
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10555)
      .appendText(Long.toHexString(handle))
      .appendMarkedInt(10556)
      .newLine();
    
    int init_status = sdk.initMediaDecrypt(handle, content);
    
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10557)
      .newLine();
    
    return AstStatus.fromStatusCode(init_status);
  }
  
  public MediaDecryptResult updateDecrypt(byte[] encrypted){
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10558)
      .appendText(Long.toHexString(handle))
      .appendMarkedInt(10559)
      .newLine();
    
    ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
    // The native call writes the decrypted bytes into the stream; the stream and the returned
    // status code are then wrapped together as the result.
    int update_status = sdk.updateMediaDecrypt(handle, encrypted, decrypted);
    TokenStatusResult result = new TokenStatusResult(decrypted, update_status);
    
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10560)
      .newLine();
    
    return result;
  }
  
  public AstStatus finishDecrypt(){
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10561)
      .appendText(Long.toHexString(handle))
      .appendMarkedInt(10562)
      .newLine();
    
    int finish_status = sdk.finalMediaDecrypt(handle);
    
    LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10563)
      .newLine();
    
    return AstStatus.fromStatusCode(finish_status);
  }
  
  @Override
  protected void finalize() throws Throwable{
    super.finalize();
    // The native context is released only when the object is garbage-collected; no method here
    // frees it earlier.
    sdk.destroyMediaDecrypt(handle);
  }

}
