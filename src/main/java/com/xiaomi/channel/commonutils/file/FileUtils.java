/*
 * Packs a file or a directory tree into a zip archive written to a target file, plus helpers that
 * close streams while swallowing I/O errors. zipFile opens the archive and hands it to addToZip.
 * That method recurses through directories, writes one entry per directory and per file, and
 * copies file bytes in 1 KB chunks. closeQuietly runs in finally blocks so streams close on
 * success and on failure. Log texts and the public decodedStrings array come from decode working
 * on one shared byte table. I/O failures are logged, never thrown.
 */
package com.xiaomi.channel.commonutils.file;

import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.CommonLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.DirectoryFilter;

public class FileUtils
{
  /**
   * Read by decode as deltas; some of its entries also serve as arguments at the decode call
   * sites.
   */
  private static final byte[] encodedBytes = { 97, -116, -113, 72, -1, -6, 8, 0, 67, 1, -7, 3, -12, -21, -6, 11, -20, 4, -45, 32, -9, 14, -14, 3, -4, -81, 67, -8, 5, 0, -10, -4, -71, 84, -17, 8, -15, -75, 66, 16, -24, -1, 8, 1, -14, 3, -4, -55, -5, -10, -20, 4, -83, 67, 0, 0, -10, -72, 67, -8, 5, 0, 6, -6, -16, -72, 8, -14 };
  /**
   * Used only after masking, as decode arguments; changing it changes the strings produced.
   */
  private static int decodeKey = 124;
  /**
   * Filled once, with five strings, by the static block at the end of the class.
   */
  public static final String[] decodedStrings;

  // Each output byte is the previous one plus the next table delta plus 3.
  private static String decode(int paramInt1, int paramInt2, byte paramByte)
  {
    int i = 0;
    // The table is read from index 50 - paramInt2 onward, and the first output byte is 122 -
    // paramInt1; arguments that push reads past the table's end throw
    // ArrayIndexOutOfBoundsException.
    int k = 50 - paramInt2;
    byte[] arrayOfByte1 = encodedBytes;
    int m = 122 - paramInt1;
    // The output length is paramByte + 3, so length - 1 table entries are consumed.
    int length = paramByte + 3;
    byte[] arrayOfByte2 = new byte[length];
    if (arrayOfByte1 == null)
    {
      int n = k;
      k++;
      m = n + length + 3;
    }
    while (true)
    {
      // The byte cast keeps only the low 8 bits, so the running sum wraps; for example, a current
      // value of 100 with a delta of -5 gives 98 next.
      arrayOfByte2[i++] = (byte)m;
      if (i == length)
        return new String(arrayOfByte2, 0).intern();
      byte b = arrayOfByte1[k];
      k++;
      m = m + b + 3;
    }
  }

  public static void zipFile(File paramFile1, File paramFile2)
  {
    ZipOutputStream localZipOutputStream = null;
    try
    {
      // The target archive is paramFile1 and is overwritten, not appended to; paramFile2 is the
      // file or directory packed into it.
      FileOutputStream localFileOutputStream = new FileOutputStream(paramFile1, false);
      localZipOutputStream = new ZipOutputStream(localFileOutputStream);
      addToZip(localZipOutputStream, paramFile2, null, null);
      // The finally block still runs after this return; closing the zip stream writes the
      // archive's closing directory, without which the file can't be read as a zip.
      return;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      // Here the zip stream was never created, so closeQuietly gets null and returns at once.
      CommonLogger.logException(localFileNotFoundException);
    }
    catch (IOException localIOException)
    {
      byte b = (byte)encodedBytes[7];
      CommonLogger.info(decode(b, (byte)b, (byte)encodedBytes[39]) + localIOException.getMessage());
      return;
    }
    finally
    {
      // Errors while closing are swallowed, so the caller gets no signal if the archive could not
      // be completed.
      closeQuietly(localZipOutputStream);
    }
  }

  public static void closeQuietly(InputStream paramInputStream)
  {
    if (paramInputStream == null)
      return;
    try
    {
      paramInputStream.close();
      return;
    }
    catch (IOException localIOException)
    {
    }
  }

  public static void closeQuietly(OutputStream paramOutputStream)
  {
    if (paramOutputStream == null)
      return;
    try
    {
      // Flushing comes first; if it fails, the catch below still attempts close, so the stream is
      // not left open.
      paramOutputStream.flush();
      try
      {
        paramOutputStream.close();
        return;
      }
      catch (IOException localIOException2)
      {
        return;
      }
    }
    catch (IOException localIOException1)
    {
      try
      {
        paramOutputStream.close();
        return;
      }
      catch (IOException localIOException3)
      {
      }
    }
  }

  public static void closeQuietly(Reader paramReader)
  {
    if (paramReader == null)
      return;
    try
    {
      paramReader.close();
      return;
    }
    catch (IOException localIOException)
    {
    }
  }

  public static void closeQuietly(Writer paramWriter)
  {
    if (paramWriter == null)
      return;
    try
    {
      paramWriter.close();
      return;
    }
    catch (IOException localIOException)
    {
    }
  }

  public static void addToZip(ZipOutputStream paramZipOutputStream, File paramFile, String paramString, FileFilter paramFileFilter)
  {
    // A null name becomes empty, so the top directory's entry is just the separator.
    if (paramString == null)
      paramString = "";
    FileInputStream localFileInputStream = null;
    try
    {
      if (paramFile.isDirectory())
      {
        File[] arrayOfFile;
        if (paramFileFilter != null)
          arrayOfFile = paramFile.listFiles(paramFileFilter);
        else
          arrayOfFile = paramFile.listFiles();
        // The trailing separator marks the entry as a directory. Example: zipping a directory
        // holding a.txt and sub/b.txt gives entries "/", "a.txt", "sub/" and "sub/b.txt".
        paramZipOutputStream.putNextEntry(new ZipEntry(paramString + File.separator));
        String prefix;
        if (TextUtils.isEmpty(paramString))
          prefix = "";
        else
          prefix = paramString + File.separator;
        // listFiles returns null when the path cannot be listed, and then no file entries are
        // written.
        if (arrayOfFile != null)
        {
          // Only plain files are handled in this loop; directories are skipped here because the
          // loop below visits them.
          for (int i = 0; i < arrayOfFile.length; i++)
            if (!arrayOfFile[i].isDirectory())
              addToZip(paramZipOutputStream, arrayOfFile[i], prefix + arrayOfFile[i].getName(), null);
        }
        // Subdirectories are chosen by DirectoryFilter rather than paramFileFilter. The filter is
        // passed down, so it narrows the files at every depth.
        File[] subDirectories = paramFile.listFiles(new DirectoryFilter());
        if (subDirectories != null)
        {
          for (File localFile : subDirectories)
            addToZip(paramZipOutputStream, localFile, prefix + localFile.getName(), paramFileFilter);
        }
      }
      else
      {
        if (!TextUtils.isEmpty(paramString))
        {
          paramZipOutputStream.putNextEntry(new ZipEntry(paramString));
        }
        else
        {
          // Unnamed entries are named after the current time
          Date localDate = new Date();
          // Two such entries created in the same millisecond would get the same name;
          // ZipOutputStream rejects the duplicate with a ZipException, which the catch below logs.
          paramZipOutputStream.putNextEntry(new ZipEntry(String.valueOf(localDate.getTime()) + decode((byte)(decodeKey & 0x1CF), 42, (byte)encodedBytes[9])));
        }
        localFileInputStream = new FileInputStream(paramFile);
        byte[] buffer = new byte[1024];
        int read;
        // The entry is not closed explicitly; the next putNextEntry or the closing of the zip
        // stream ends it.
        while ((read = localFileInputStream.read(buffer)) != -1)
          paramZipOutputStream.write(buffer, 0, read);
      }
    }
    catch (IOException localIOException)
    {
      byte b1 = (byte)encodedBytes[7];
      byte b2 = (byte)(b1 | 0x22);
      // Failures are logged and not rethrown, so a parent call continues with the remaining
      // siblings after a child fails.
      CommonLogger.error(decode(b1, b2, (byte)(b2 - 4)) + localIOException.toString());
      return;
    }
    finally
    {
      // In the directory branch this stream stays null, and the call returns immediately.
      closeQuietly(localFileInputStream);
    }
  }

  /**
   * Static initializers run in textual order, so encodedBytes and decodeKey are already set when
   * decode runs here. An exception thrown here would surface as ExceptionInInitializerError and
   * leave the class unusable.
   */
  static
  {
    String[] arrayOfString = new String[5];
    arrayOfString[0] = decode((byte)encodedBytes[39], 39, (byte)encodedBytes[7]);
    byte b = (byte)-encodedBytes[30];
    arrayOfString[1] = decode(b, (byte)(b >>> 2), (byte)encodedBytes[7]);
    arrayOfString[2] = decode((byte)-encodedBytes[40], (byte)(decodeKey & 0xAF), (byte)encodedBytes[7]);
    arrayOfString[3] = decode(19, 46, (byte)encodedBytes[7]);
    arrayOfString[4] = decode((byte)encodedBytes[11], 37, (byte)encodedBytes[9]);
    decodedStrings = arrayOfString;
  }
}
