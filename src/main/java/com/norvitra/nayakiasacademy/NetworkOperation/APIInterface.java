package com.norvitra.nayakiasacademy.NetworkOperation;

/**
 * The Retrofit service of the backend. The screens call the backend through ServiceHandler, so it
 * declares no call yet.
 */
public interface APIInterface {
}
