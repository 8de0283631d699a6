/*
 * Turns an image into a Base64 string, either from a file or from an image already held in memory.
 * The file path first reads the whole file into memory in 1 KB chunks. Read failures are never
 * thrown; they only cut the data short.
 */
package com.miretra.plugins.sonar.diagrams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class ImageEncoder
{

    public String encodeImage(File imageFile)
    {
        byte[] imageBytes = convertImageToBytes(imageFile);
        byte[] encodedImage = Base64.encodeBase64(imageBytes);
        // Base64 output is pure ASCII, so decoding it with the platform default charset leaves it
        // unchanged.
        return new String(encodedImage);
    }

    /**
     * The same encoding for an image already in memory, such as ImageJoiner.join() returns.
     */
    public String encodeImage(ByteArrayOutputStream image)
    {
        return new String(Base64.encodeBase64(image.toByteArray()));
    }

    private byte[] convertImageToBytes(File imageFile)
    {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream;
        outputStream = new ByteArrayOutputStream();
        try
        {
            inputStream = new FileInputStream(imageFile);

            byte[] imageBytes = new byte[1024];
            int len = 0;
            // read returns -1 at end of file, which ends the loop; a 2500-byte file takes reads of
            // 1024, 1024 and 452 bytes.
            while ((len = inputStream.read(imageBytes)) > 0)
            {
                outputStream.write(imageBytes, 0, len);
            }
            inputStream.close();
        }
        catch (FileNotFoundException ex)
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ex1)
            {
            }
            // A missing file gives the empty array and so an empty string. The IOException and
            // Throwable branches below likewise return whatever bytes were read so far.
            return outputStream.toByteArray();
        }
        catch (IOException ex)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException ex1)
            {
            }
            return outputStream.toByteArray();
        }
        catch (Throwable e)
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ex)
            {
            }
            return outputStream.toByteArray();
        }
        try
        {
            inputStream.close();
        }
        catch (IOException ex)
        {
        }

        return outputStream.toByteArray();
    }
}
