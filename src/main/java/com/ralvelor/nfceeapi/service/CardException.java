/*
 * Checked exception for card failures, carrying a message, an underlying cause or both, each
 * passed straight to Exception.
 */
package com.ralvelor.nfceeapi.service;

import cmb.shield.InstallDex;

public class CardException
  extends Exception
{
  private static final long mSerialVersionUID = 945149106070548293L;

  public CardException(String message)
  {
    super(message);
    InstallDex.stub();
  }

  public CardException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public CardException(Throwable cause)
  {
    super(cause);
  }
}
