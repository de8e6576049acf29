/*
 * Pairs three named errors with their numeric codes, which getCode returns.
 */
package app.activation;

public enum ErrorCode
{
	NATIVE_NULL_PARAMETER(4),
	INVALID_URL_FORMAT(1000),
	TRUSTED_CERTS_PEM_READ_ERROR(1001);
	
	public int code;
	
	ErrorCode(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
