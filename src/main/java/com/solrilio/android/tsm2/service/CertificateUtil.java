/*
 * Finds an installed package by exact name through PackageManager and works with the signatures
 * that lookup returns. One path parses the first signature into an X.509 certificate. The static
 * path SHA-1 hashes every signature and packs the 20-byte digests end to end into one array. Both
 * paths scan the whole installed-package list and share no state, so each call queries the package
 * manager again.
 */
package com.solrilio.android.tsm2.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cmb.shield.InstallDex;

import java.io.ByteArrayInputStream;
import java.security.AccessControlException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;

public class CertificateUtil {
  public CertificateUtil()
  {
    InstallDex.stub();
  }

  /**
   * Parses encoded bytes with a fresh X.509 CertificateFactory; malformed bytes reach the caller
   * as CertificateException.
   */
  private static Certificate decodeCertificate(byte[] encoded)
    throws CertificateException
  {
    return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
  }

  /**
   * Returns the first signing certificate of packageName, or null when no installed package has
   * that name or it has no signatures; packageName must be non-null because equals is called on
   * it.
   */
  private Certificate getAPKPCert(PackageManager packageManager, String packageName)
    throws CertificateException, NoSuchAlgorithmException, AccessControlException
  {
    PackageInfo packageInfo = null;
    Iterator iterator = packageManager.getInstalledPackages(4416).iterator();
    while (true)
    {
      boolean bool = iterator.hasNext();
      if (!bool)
      {
        // Reset so that running off the end of the list yields null rather than the last package
        // inspected.
        packageInfo = null;
        break;
      }
      packageInfo = (PackageInfo)iterator.next();
      bool = packageName.equals(packageInfo.packageName);
      if (bool)
        break;
    }
    if (packageInfo == null)
      return null;
    Signature[] signatures = packageInfo.signatures;
    // Only index 0 is decoded; any further signatures are ignored.
    if (0 < signatures.length)
    {
      return decodeCertificate(signatures[0].toByteArray());
    }
    return null;
  }

  /**
   * Returns null when the package is not found, has no signatures array, SHA1 is unavailable or a
   * digest fails; an empty signatures array gives a zero-length result.
   */
  public static byte[] retrieveHashsOfAPKCerts(PackageManager packageManager, String packageName)
  {
    PackageInfo packageInfo = null;
    Iterator iterator = packageManager.getInstalledPackages(4416).iterator();
    while (true)
    {
      boolean bool = iterator.hasNext();
      if (!bool)
      {
        packageInfo = null;
        break;
      }
      packageInfo = (PackageInfo)iterator.next();
      bool = packageName.equals(packageInfo.packageName);
      if (bool)
        break;
    }
    if (packageInfo != null)
      if (packageInfo.signatures != null)
      {
        MessageDigest messageDigest;
        try
        {
          messageDigest = MessageDigest.getInstance("SHA1");
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException)
        {
          noSuchAlgorithmException.printStackTrace();
          return null;
        }
        // offset marks where the next digest lands: with two signatures the first fills bytes 0 to
        // 19 and the second 20 to 39, giving 40 bytes.
        int offset = 0;
        // one 20-byte SHA-1 hash per signature, concatenated
        byte[] hashes = new byte[packageInfo.signatures.length * 20];
        Signature[] signatures = packageInfo.signatures;
        int count = signatures.length;
        for (int j = 0; j < count; ++j)
        {
          byte[] signatureBytes = signatures[j].toByteArray();
          int length = signatureBytes.length;
          messageDigest.update(signatureBytes, 0, length);
          try
          {
            // Writing the digest into the buffer also resets the MessageDigest, so the next update
            // starts a new hash instead of extending this one.
            messageDigest.digest(hashes, offset, 20);
            offset += 20;
          }
          catch (DigestException digestException)
          {
            digestException.printStackTrace();
            return null;
          }
        }
        return hashes;
      }
    return null;
  }
}
