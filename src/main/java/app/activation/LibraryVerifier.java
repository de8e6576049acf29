package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LibraryVerifier
{

	static final String tag = Logger2.classTag(LibraryVerifier.class);

	public static final byte[] publicKeyBytes = new byte[] {
		0x00 // placeholder: DER-encoded X.509 RSA public key
	};
	
	static
	{
		ClassEntryFactory.initialize();
	}
	
	public static final long	CHUNK_SIZE = (1024 * 8);	
	
	/**
	 * Queries the loader maps to get path of loaded libnb
	 * @param mapsFile file 
	 * @return path to currently loaded libnb module
	 * @throws IOException 
	 */
	private static String findLibraryPath(File mapsFile) throws IOException
	{
		String path = "";
		FileReader fileReader = new FileReader(mapsFile);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
        while ((line = reader.readLine()) != null)
        {
        	if (line.endsWith("libnb.so") && line.contains(SdkContextHolder.INSTANCE.getContext().getPackageName()))
        	{
        		// found it
        		path = line.substring(line.lastIndexOf(" ")+1, line.length());
        		break;
        	}
        }	
        reader.close();
        return path;
	}
	
	/**
	 * <p>Increments given counter by 1.</p>
	 * @param counter byte[]
	 * @param offset offset
	 */
	static void incrementCounter(byte[] counter, int offset)
	{
		counter[offset] = (byte)(counter[offset] + 1);
		if (counter[offset] == 0 && offset != 0)
		{
			incrementCounter(counter, offset -1);
		}
	}
	
	/**
	 * Applies specified block with counter mode encryption
	 * @param block data being encrypted
	 * @param counterBlock encrypted counter block
	 * @param output output buffer
	 * @param outputPosition position of the current block; at the end of the data only the remaining part is processed
	 */
	private static void xorBlock(byte[] block, byte[] counterBlock, byte[] output, int outputPosition)
	{
		int part = (outputPosition + 16 > output.length ) ? output.length - outputPosition : 16;
		for( int i = 0; i < part; i++)
		{
			output[outputPosition + i] = (byte)(counterBlock[i] ^ block[outputPosition + i]); 
		}
	}

	public static boolean verifyLibraryIntegrity() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
        // this will use /proc/self/maps to find the location of libnb. 
			File mapsFile = new File("/proc/self/maps");
			if (!mapsFile.exists())
			{
				throw new IOException("Could not find proc maps file");
			}
	        // read proc file for library path
			String libPath = findLibraryPath( mapsFile );
			
			File libnb = new File(libPath);
			if (!libnb.exists())
			{
				throw new IOException("Could not find libnb file");
			}

			PublicKey publicKey;
			KeyFactory keyFactory;
	        try
	        {
	        	keyFactory = KeyFactory.getInstance("RSA");
	        	
	        }
	        catch (NoSuchAlgorithmException e)
	        {
	        	keyFactory = KeyFactory.getInstance("RSA", "BC");
	        }
	        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
	        publicKey = keyFactory.generatePublic(publicKeySpec);
			
	        InputStream libnbStream = new FileInputStream( libnb );
	        
			MessageDigest md = MessageDigest.getInstance("SHA256");
			
			// hash the complete library
			long len = libnb.length(); // complete file
			// the last 256 bytes are for signature
			len -= 256;
			// hash the stream in chunks
			while (len > 0)
			{
				long chunkSize = Math.min(len, CHUNK_SIZE);
				len -= chunkSize;
				byte[] chunk = readFully(libnbStream, (int)chunkSize);
				md.update(chunk);
			}
			byte[] digest = md.digest();
			// read signature
			byte[] digestSig = readFully(libnbStream, 256);
			libnbStream.close();
			
			// Init asym cipher and decrypt signature
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] decryptedDigest = cipher.doFinal(digestSig);
			
			byte[] digest2 = new byte[32];
			// extract the digest from signature and compare these
			System.arraycopy(decryptedDigest, decryptedDigest.length - 32, digest2, 0, 32);
			
			return Arrays.equals(digest, digest2);

	}
	
    /**
     * <p>Reads exactly the given number of bytes. Throws an IOException if it could not read as many bytes as expected.</p>
     * @param in InputStream to read from
     * @param num Number of bytes to read.
     * @return filled buffer
     * @throws IOException IO Excp
     */
    private static byte[] readFully(InputStream in, int num) throws IOException
    {
        byte[] buffer = new byte[num];

        int totalRead = 0;

        while (totalRead < buffer.length)
        {
            int retVal = in.read(buffer, totalRead, buffer.length - totalRead);
            if (retVal < 0)
            {
                break;
            }
            totalRead = totalRead + retVal;
        }

        if (totalRead < buffer.length)
        {
            throw new IOException("read failed");
        }
        return buffer;
    }   
    
    public static byte[] transform(final byte[] inSig, final byte[] message, byte data[])
    {
        return applyKeystream(inSig, message, data);
    }
    
    /**
     * <p>Applies a rolling counter as decryption/encryption step to the given data with the given seed and key.</p>
     * @param key Key
     * @param seed Seed (initial vector)
     * @param data Data
     * @return Decrypted data.
     */
    public static byte[] applyKeystream(final byte[] key, final byte[] seed, final byte[] data)
    {
			final BlockCipher blockCipher = new BlockCipher();
			blockCipher.init(true, key);
			
			byte[] counter = Arrays.copyOf(seed, seed.length);

			byte[] newData = new byte[data.length];
			byte[] outputBlock = new byte[16];

			for (int position = 0; position <= data.length; position = position + 16)
			{
				// first fill output with encrypted counter block
				blockCipher.processBlock(counter, 0, outputBlock, 0);
				// then apply current block, ie xor the block and store it
				xorBlock(data, outputBlock, newData, position);
				// increment counter
				incrementCounter(counter, counter.length - 1);
			}                        
			return newData;    	
    }
}
