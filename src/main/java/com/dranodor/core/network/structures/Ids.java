/*
 * Wraps a single int ID that the constructor sets.
 */
package com.dranodor.core.network.structures;

public class Ids {
	public int ID;

    public Ids(int id) {
        ID = id;
    }
}
