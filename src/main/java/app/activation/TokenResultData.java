/*
 * Holds a generic data result. At construction it copies the bytes written to an output stream and
 * maps the native int status to an AstStatus. Two results are equal when their statuses are the
 * same constant and their arrays hold the same bytes.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import core.bridge.api.app.services.model.results.DataResult;

/**
 * Container for the result of a method, bundling result data with status code.
 */
public class TokenResultData implements DataResult
{
	/* --- Member fields -----------------------------------------------------------------------------------------------*/
	private final byte[] data;
	private final AstStatus status;
	
	/* --- Init --------------------------------------------------------------------------------------------------------*/
	public TokenResultData(ByteArrayOutputStream data, int status)
	{
		// toByteArray copies the stream contents, so later writes to the stream are not seen here.
		this.data = data.toByteArray();
		this.status = AstStatus.fromCode(status);
	}
	
	/* --- Implementation of the interface <DataResult> ----------------------------------------------------------------*/
	@Override
	public byte[] getData()
	{
		// The internal array is returned directly, not copied.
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
		if (!(o instanceof TokenResultData))
		{
			return false;
		}
		TokenResultData other = (TokenResultData) o;
		// Status is compared by identity, which matches enum constants; data is compared byte by
		// byte.
		return ((other.status == this.status) && (Arrays.equals(other.data, this.data)));
	}
	
	@Override
	public String toString()
	{
		// Only the status is shown, which keeps the data bytes out of any text output.
		return status.toString();
	}
}
