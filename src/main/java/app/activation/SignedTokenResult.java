/*
 * Holds the result of token creation. At construction it copies the bytes of the output stream
 * once and maps the native int status to an AstStatus. Equality compares the status by identity
 * and the data by content, and hashCode combines the same two fields, so equal results hash alike.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import core.bridge.api.app.services.model.results.SignedTokenData;

/**
 * Container for the result of a createToken call, bundling result data with status code.
 */
public class SignedTokenResult implements SignedTokenData
{
	/* --- Member fields -----------------------------------------------------------------------------------------------*/
	private final byte[] data;
	private final AstStatus status;
	
	/* --- Init --------------------------------------------------------------------------------------------------------*/
	public SignedTokenResult(ByteArrayOutputStream data, int status)
	{
		// toByteArray returns a copy, so later writes to the stream do not change this result.
		this.data = data.toByteArray();
		this.status = AstStatus.fromCode(status);
	}
	
	/* --- Implementation of the interface <SignedTokenData> -----------------------------------------------------------*/
	@Override
	public byte[] getData()
	{
		// Returns the internal array itself, so changes by the caller show up in this result.
		return this.data;
	}
	
	@Override
	public AstStatus getStatus()
	{
		return this.status;
	}
	
	/* --- Misc functionality ------------------------------------------------------------------------------------------*/
	@Override
	public boolean equals (Object o)
	{
		if (!(o instanceof SignedTokenResult))
		{
			return false;
		}
		SignedTokenResult other = (SignedTokenResult) o;
		return ((other.status == this.status) && (Arrays.equals(other.data, this.data)));
	}
	
	@Override
	public int hashCode()
	{
		// Combines the content hash of the data with the status hash, using 0 for a null status.
		return 31 * Arrays.hashCode(this.data) + (this.status == null ? 0 : this.status.hashCode());
	}
	
	@Override
	public String toString()
	{
		// Only the status is printed, so token bytes never appear where toString is logged, as in
		// createToken.
		return status.toString();
	}
}
