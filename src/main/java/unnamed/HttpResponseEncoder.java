/*
 * Serializes an HttpResponse into a single IoBuffer for MINA. It writes the status line, the
 * headers and then the body, and the caller sees one write per response.
 */
package unnamed;

import java.nio.charset.CharsetEncoder;

import org.apache.asyncweb.common.HttpResponse;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

import com.topcmm.core.http.StatusHttpResponse;

public final class HttpResponseEncoder implements ProtocolEncoder
{
	private final CharsetEncoder encoder = HttpEncodingUtil.CHARSET.newEncoder();

	public final void encode(IoSession session, Object message, ProtocolEncoderOutput output) throws Exception
	{
		// The CharsetEncoder is a field reused by every call, so it is reset before each new
		// response.
		encoder.reset();
		HttpResponse response = (HttpResponse)message;
		IoBuffer buffer;
		(buffer = IoBuffer.allocate(512)).setAutoExpand(true);
		// The status line and headers are left out only for a StatusHttpResponse whose flag is
		// nonzero; the body is written in every case.
		if(!(response instanceof StatusHttpResponse) || ((StatusHttpResponse)response).getFlag() == 0)
		{
			buffer.putString(response.getProtocolVersion().toString(),encoder);
			// Byte 32 is the ASCII space that separates protocol version, status code and reason
			// phrase.
			buffer.put((byte)32);
			HttpEncodingUtil.writeString(buffer,String.valueOf(response.getStatus().getCode()));
			buffer.put((byte)32);
			HttpEncodingUtil.writeString(buffer,response.getStatusReasonPhrase());
			HttpEncodingUtil.writeNewline(buffer);
			HttpEncodingUtil.writeHeaders(response,buffer,encoder);
		}
		HttpEncodingUtil.writeBody(response,buffer);
		// flip sets the limit to the bytes written and the position to 0, so the output reads the
		// whole response.
		buffer.flip();
		output.write(buffer);
	}

	public final void dispose(IoSession session)
	{
	}
}
