package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

/**
 * OMADM session starter. The context is stored but never read here.
 */
public class OMADM {
	private final Context myctx;

	/**
	 * Never throws, although OMADMException is declared.
	 */
	public OMADM(Context ctx) throws OMADMException {
		Log.v("OMADM", "Constructor");
		myctx = ctx;
	}

	/**
	 * Each start method below only logs its own name.
	 */
	public void startCIDC() throws OMADMException {
		Log.v("OMADM", "startCIDC");
	}

	public void startCIFUMO() throws OMADMException {
		Log.v("OMADM", "startCIFUMO");
	}

	public void startCIPRL() throws OMADMException {
		Log.v("OMADM", "startCIPRL");
	}

	public void startHFA() throws OMADMException {
		Log.v("OMADM", "startHFA");
	}
}
