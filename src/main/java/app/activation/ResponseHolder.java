/*
 * Mutable holder for a response's status code, message and payload, filled through setters and
 * read through getters; fields left unset stay 0 or null.
 */
package app.activation;

public class ResponseHolder
{
	private int statusCode;
	
	private String message;
	
	private byte[] payload;

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}
	
	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getMessage()
	{
		return this.message;
	}

	public byte[] getPayload()
	{
		return this.payload;
	}
}
