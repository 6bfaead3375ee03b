/*
 * Checked exception for card operations that carries a message, a cause or both, each constructor
 * passing its arguments on to Exception.
 */
package com.ralvelor.nfceeapi.ver_4_1_2.service;

import cmb.shield.InstallDex;

//*********************************************************
//Card Exception class
//*********************************************************
public class CardException extends Exception {

		/**
		 * Fixed serialization id, so serialized instances stay readable while this value is kept.
		 */
		private static final long serialVersionUID = -5298933800369298346L;

		public CardException(String message) {
		        super(message);
		        InstallDex.stub();
		}
   
		public CardException(String message, Throwable cause) {
		        super(message, cause);
		}

		public CardException(Throwable cause) {
		        super(cause);
		}
}
