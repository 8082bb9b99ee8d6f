/*
 * Implementers report the current version and date as strings.
 */
package com.SoldeBex.Shared;

public interface IChangeLog {
  static class ChangeLogRelease {
      

  }

  // change log elements
  public String currentVersion();

  public String currentDate();

}
