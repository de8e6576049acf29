/*
 * Lists five callback points, named for unchecked exceptions, each carrying a fixed integer code
 * from 1 to 5 that getCode returns.
 */
package app.activation;

public enum UncheckedExceptionSite{
  UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN(1),
  UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END(2),
  UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END(3),
  UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END(4),
  UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END(5);
  
  int code;
  
  private UncheckedExceptionSite(int code){
    this.code = code;
  }
  
  public int getCode(){
    return this.code;
  }
}
