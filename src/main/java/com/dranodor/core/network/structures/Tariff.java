/*
 * Three tariff values as text, each starting as the empty string, with a labelled toString.
 */
package com.dranodor.core.network.structures;

public class Tariff {

    //km
    public String KM = "";

    //час
    public String HR = "";

    public String BD = "";

  @Override public String toString() {
      return String.format("KM=%s, HR=%s, BD=%s", KM, HR, BD);
  }

}
